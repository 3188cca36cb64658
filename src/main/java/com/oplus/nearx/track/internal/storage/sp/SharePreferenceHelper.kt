/*
 * Opens the SDK's preferences once, on first use, under a name built from the sanitized process
 * name.
 */
package com.oplus.nearx.track.internal.storage.sp

import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.utils.ProcessUtil

/**
 * The SDK's preferences, one file per process.
 */
object SharePreferenceHelper {

    /**
     * The first access needs GlobalConfigHelper's context, or it throws IllegalStateException.
     */
    private val preferences: ISharePrefercence by lazy {
        SharePreferenceImpl(GlobalConfigHelper.context, "track_sp_" + ProcessUtil.getSanitizedProcessName())
    }

    fun getSp(): ISharePrefercence = preferences

    fun getSharedPreferences(): ISharePrefercence = preferences
}
