package com.heytap.common

/**
 * Reads [key] from the memory cache, else from [loader]; only a non-empty load is cached.
 */
class DatabaseCacheLoader<T>(
    private val cache: HeyUnionCache<T>,
    private val key: String,
    private val loader: () -> List<T>
) {
    fun get(): List<T> = cache.source(loader).key(key).get()
}
