package com.heytap.common

import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * Runs [loader] when [isExpired] says the data is stale: [get] on the calling thread,
 * [loadAsync] on the shared executor.
 */
class RequestDataLoader<T>(
    private val loader: () -> List<T>,
    private val isExpired: () -> Boolean
) {
    fun get(): List<T> = if (isExpired()) loader() else emptyList()

    fun loadAsync() {
        HeyCenter.DEFAULT_EXECUTOR.execute { get() }
    }
}
