package com.heytap.common

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

/**
 * A string-keyed memory cache of lists. The memory view reads and writes entries directly; the
 * loader views answer from memory and otherwise run their loader on the calling thread, keeping
 * a non-empty result.
 */
class HeyUnionCache<T> private constructor() {

    private val entries = ConcurrentHashMap<String, List<T>>()

    private val memory = object : MemCache<T> {
        override fun get(key: String): List<T> = entries[key] ?: emptyList()

        override fun put(key: String, value: List<T>) {
            entries[key] = value
        }

        override fun remove(key: String) {
            entries.remove(key)
        }
    }

    interface MemCache<T> {
        fun get(key: String): List<T>
        fun put(key: String, value: List<T>)
        fun remove(key: String)
    }

    inner class Source(private val loader: () -> List<T>) {
        fun key(key: String) = KeyedSource(key, loader)
    }

    inner class KeyedSource(private val key: String, private val loader: () -> List<T>) {
        fun get(): List<T> = get(key)

        operator fun get(key: String): List<T> = entries[key]?.takeIf { it.isNotEmpty() }
            ?: loader().also { if (it.isNotEmpty()) entries[key] = it }
    }

    fun memoryCache(): MemCache<T> = memory

    fun source(loader: () -> List<T>) = Source(loader)

    companion object {
        /** Loads run on the caller's thread; the executor is where callers run their own async work. */
        fun <T> create(@Suppress("UNUSED_PARAMETER") executor: ExecutorService) = HeyUnionCache<T>()

        fun <T> build() = HeyUnionCache<T>()
    }
}
