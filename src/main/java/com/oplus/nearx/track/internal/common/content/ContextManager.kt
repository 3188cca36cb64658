/*
 * Keeps one TrackApi per app id in a concurrent map and creates each one lazily on first lookup.
 * It also exposes the app ids that are stored in the common database.
 */
package com.oplus.nearx.track.internal.common.content

import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.storage.db.TrackCommonDbManager
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import java.util.concurrent.ConcurrentHashMap

/**
 * @Description 管理多appid问题
 */
internal object ContextManager {

    val trackApiCache = ConcurrentHashMap<Long, TrackApi>()

    /**
     * On a miss, the lock-free read in getTrackApi falls through to here. The lock plus the
     * re-check mean that concurrent first callers for one id build only a single TrackApi and
     * never replace an existing entry.
     */
    @Synchronized
    private fun getOrCreateTrackApi(appId: Long): TrackApi {
        if (trackApiCache[appId] == null) {
            val trackApi = TrackApi(appId)
            trackApiCache.putIfAbsent(appId, trackApi)
        }
        return trackApiCache[appId]!!
    }

    fun getTrackApi(appId: Long): TrackApi {
        return trackApiCache[appId] ?: getOrCreateTrackApi(appId)
    }

    fun getTrackApiConfig(appId: Long, callback: (config: AppConfig?) -> Unit) {
        getTrackApi(appId).getAppConfig {
            callback(it)
        }
    }

    val appIds: Array<Long>?
        get() = TrackCommonDbManager.commonDao.queryAppIds()
}
