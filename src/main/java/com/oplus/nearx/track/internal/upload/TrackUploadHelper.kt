package com.oplus.nearx.track.internal.upload

import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.remoteconfig.IRemoteConfig
import com.oplus.nearx.track.internal.remoteconfig.RemoteGlobalConfigManager

internal object TrackUploadHelper {
    /**
     * Any data type other than BIZ or TECH returns an empty string.
     */
    fun getGlobalConfigByType(dataType: Int): String {
        return when (dataType) {
            DataType.BIZ.value -> // BIZ
                RemoteGlobalConfigManager.getBizGlobalConfig()
            DataType.TECH.value -> // TECH
                RemoteGlobalConfigManager.getTechGlobalConfig()
            else -> ""
        }
    }

    /**
     * BIZ reads the global config version and TECH reads the app config version. Other types
     * return an empty string.
     */
    fun getRemoteConfigByType(dataType: Int, remoteConfigManager: IRemoteConfig): String {
        return when (dataType) {
            DataType.BIZ.value -> // BIZ
                remoteConfigManager.getGlobalConfigVersion()
            DataType.TECH.value -> // TECH
                remoteConfigManager.getAppConfigVersion()
            else -> ""
        }
    }
}
