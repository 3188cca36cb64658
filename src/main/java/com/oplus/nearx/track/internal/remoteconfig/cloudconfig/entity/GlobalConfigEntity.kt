package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import androidx.annotation.Keep

/**
 * Backup upload hosts shared by every app id.
 */
@Keep
data class GlobalConfigEntity(
    var bizBackupDomain: String = "",
    var techBackupDomain: String = "",
    var balanceBackupHost: String = ""
)
