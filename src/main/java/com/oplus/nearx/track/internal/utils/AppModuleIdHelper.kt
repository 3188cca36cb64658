/*
 * Holds one app id, visible across threads through a volatile field; it reads 0 until
 * setAppModuleId is called.
 */
package com.oplus.nearx.track.internal.utils

/**
 * Remembers the host app's own app id, whose TrackApi is the default instance.
 */
object AppModuleIdHelper {

    @Volatile
    private var appModuleId: Long = 0L

    @JvmStatic
    fun setAppModuleId(appId: Long) {
        appModuleId = appId
    }

    @JvmStatic
    fun getAppModuleId(): Long = appModuleId
}
