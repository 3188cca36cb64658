package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import androidx.annotation.Keep

/**
 * Per-app upload strategy and switches from remote config; the defaults apply until it arrives.
 */
@Keep
data class AppConfigEntity(
    var uploadIntervalCount: Int = 20,
    var uploadIntervalTime: Long = 2 * 60 * 1000L,
    var hashUploadIntervalCount: Int = 20,
    var hashTimeFrom: Long = 0L,
    var hashTimeUntil: Long = 10 * 60 * 1000L,
    var balanceSwitch: Boolean = true,
    var balanceHeadSwitch: Long = 0L,
    var enableFlush: Boolean = true,
    var disableNetConnectedFlush: Boolean = false,
    var enableHLog: Boolean = false,
    /** JSON array of test devices, see DeviceInfo. */
    var testDeviceList: String = ""
)
