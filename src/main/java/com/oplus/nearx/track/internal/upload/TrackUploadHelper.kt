package com.oplus.nearx.track.internal.upload

import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.remoteconfig.IRemoteConfig
import com.oplus.nearx.track.internal.remoteconfig.RemoteGlobalConfigManager

internal object TrackUploadHelper {
    /**
     * Any data type other than BIZ or TECH returns an empty string.
     */
    fun getBackupDomainByType(dataType: Int): String {
        return when (dataType) {
            DataType.BIZ.value -> // BIZ
                RemoteGlobalConfigManager.getBizBackupDomain()
            DataType.TECH.value -> // TECH
                RemoteGlobalConfigManager.getTechBackupDomain()
            else -> ""
        }
    }

    /**
     * BIZ reads the app's biz domain and TECH its tech domain. Other types return an empty
     * string.
     */
    fun getDomainByType(dataType: Int, remoteConfigManager: IRemoteConfig): String {
        return when (dataType) {
            DataType.BIZ.value -> // BIZ
                remoteConfigManager.getBizDomain()
            DataType.TECH.value -> // TECH
                remoteConfigManager.getTechDomain()
            else -> ""
        }
    }
}
