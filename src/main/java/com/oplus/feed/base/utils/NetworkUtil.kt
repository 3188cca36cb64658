/*
 * Maps the device's active connection to small integer codes. getNetworkType checks the active
 * network's capabilities and hands cellular networks to getMobileNetworkType, which classifies the
 * radio technology through the older NetworkInfo API. The codes are -1 for no network or an
 * unvalidated one, 0 for an unknown transport, 1 for Wi-Fi, and 2 to 6 for cellular generations.
 */
package com.oplus.feed.base.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager

object NetworkUtil {

    /**
     *
     * 获取网络类型
     * @param context 上下文
     * @return int
     *         -1. 无网络或网络未验证
     *          0. Unknown
     *          1. Wifi
     *          其他. 移动网络类型，见getMobileNetworkType
     *
     */
    fun getNetworkType(context: Context?): Int {
        var netType = -1
        if (context == null) {
            return -1
        }
        val manager = context.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as? ConnectivityManager? ?: return -1
        val activeNetwork = manager.activeNetwork ?: return -1
        val networkCap = manager.getNetworkCapabilities(activeNetwork) ?: return -1
        // Both the internet and validated capabilities are required, so a network still being
        // checked yields -1. Wi-Fi is tested before cellular, so a network that reports both
        // transports returns 1.
        return if (networkCap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            networkCap.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        ) {
            if (networkCap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                1
            } else if (networkCap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                getMobileNetworkType(manager)
            } else {
                0
            }
        } else {
            netType
        }
    }

    /**
     * 获取移动网络类型
     * @param manager ConnectivityManager
     * @return int
     *          2. 未知
     *          3. 2G
     *          4. 3G
     *          5. 4G
     *          6. 5G
     */
    fun getMobileNetworkType(manager: ConnectivityManager): Int {
        var netType = 2
        try {
            // A null info, a non-mobile type such as Wi-Fi, an unlisted subtype or any exception
            // all leave the default of 2. For example, subtype NETWORK_TYPE_LTE maps to 5 and
            // NETWORK_TYPE_HSPA maps to 4.
            val netInfo = manager.activeNetworkInfo
            if (netInfo == null) {
                return 2
            }
            netType = when (netInfo.type) {
                ConnectivityManager.TYPE_WIFI -> netType
                ConnectivityManager.TYPE_MOBILE -> when (netInfo.subtype) {
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_IDEN,
                    TelephonyManager.NETWORK_TYPE_GSM -> 3

                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_UMTS,
                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_HSUPA,
                    TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_EVDO_B,
                    TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_HSPAP -> 4

                    TelephonyManager.NETWORK_TYPE_LTE -> {
                        5
                    }

                    TelephonyManager.NETWORK_TYPE_NR -> 6
                    else -> netType
                }

                else -> netType
            }
        } catch (e: Exception) {
        }
        return netType
    }
}
