/*
 * Tracks, through one process-wide instance, the config ids that have a download in progress.
 * begin adds an id and end removes it; the set is concurrent, so isRunning can be called from any
 * thread.
 */
package com.oplus.nearx.cloudconfig.datasource.task

import java.util.concurrent.ConcurrentHashMap

/**
 * The configs whose package is being downloaded.
 */
class LogicDispatcher private constructor() {
    private val running = ConcurrentHashMap.newKeySet<String>()

    fun isRunning(configId: String): Boolean = running.contains(configId)

    internal fun begin(configId: String) = running.add(configId)

    internal fun end(configId: String) = running.remove(configId)

    companion object {
        private val instance = LogicDispatcher()

        fun getInstance(): LogicDispatcher = instance
    }
}
