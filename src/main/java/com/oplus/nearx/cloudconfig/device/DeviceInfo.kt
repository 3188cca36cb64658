/*
 * Collects device facts when constructed: the language tag, the SDK level, and the operator name
 * from the telephony service. getNetworkType instead reads the active connection each time it is
 * called.
 */
package com.oplus.nearx.cloudconfig.device

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import java.util.Locale

class DeviceInfo(context: Context) {
    val language: String = Locale.getDefault().toLanguageTag()
    val osVersionCode: Int = Build.VERSION.SDK_INT
    /**
     * Empty when the telephony service can't be had.
     */
    val operator: String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName ?: ""

    companion object {
        /**
         * "WIFI", "MOBILE", another connected type's name, or "UNKNOWN" when not connected.
         */
        @Suppress("DEPRECATION")
        fun getNetworkType(context: Context): String {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val info = manager?.activeNetworkInfo
            // For example, an active Ethernet connection gives its type name in upper case,
            // ETHERNET.
            return when {
                info == null || !info.isConnected -> "UNKNOWN"
                info.type == ConnectivityManager.TYPE_WIFI -> "WIFI"
                info.type == ConnectivityManager.TYPE_MOBILE -> "MOBILE"
                else -> info.typeName.uppercase(Locale.ROOT)
            }
        }
    }
}
