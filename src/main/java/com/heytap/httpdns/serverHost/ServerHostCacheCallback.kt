/*
 * Takes the asynchronously loaded server host list, groups it by preset host and stores each group
 * in the manager's memory cache; manager must be assigned first.
 */
package com.heytap.httpdns.serverHost

import com.heytap.common.CacheAsyncCallback

class ServerHostCacheCallback : CacheAsyncCallback<ServerHostInfo> {
    lateinit var manager: ServerHostManager
    override fun onResult(data: List<ServerHostInfo>) {
        data.forEach { serverHostInfo ->
            data.groupBy { it.presetHost }.forEach { entry ->
                manager.cache.memoryCache().put(entry.key, entry.value)
            }
        }
    }
}
