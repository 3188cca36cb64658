/*
 * Turns connectivity broadcasts into a network type report and, when configs are still pending, a
 * new checkUpdate(true).
 */
package com.oplus.nearx.cloudconfig.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.device.DeviceInfo

/**
 * On a connectivity change, reports the network type and checks again when the last check left
 * configs behind: state 0 (failed) on any network, state 1 (Wi-Fi only) on Wi-Fi.
 */
class NetStateChangeReceiver(private val ctrl: CloudConfigCtrl, private val dirConfig: DirConfig) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        val networkType = DeviceInfo.getNetworkType(context)
        ctrl.getStateListener().onNetworkTypeChanged(networkType)
        val pending = dirConfig.lastCheckState == 0 || (dirConfig.lastCheckState == 1 && networkType == "WIFI")
        // No check starts while the type is "UNKNOWN"; e.g. last state 0 with "UNKNOWN" only
        // reports the type.
        if (pending && networkType != "UNKNOWN") ctrl.checkUpdate(true)
    }
}
