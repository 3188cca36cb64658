/*
 * Reports the device's current connection through ConnectivityManager: a coarse none/mobile/WiFi
 * code, a generation label such as "4G", a connected flag, and a one-time registration of a
 * default-network callback that notifies an OnNetConnectListener. getNetworkTypeName first asks
 * isNetworkConnected, then maps the active network's type and mobile subtype through
 * getNetworkGeneration to a label. Registration state lives in the shared networkCallback field,
 * so only the first registerNetworkCallback call takes effect. When network info is missing, most
 * methods fall back to none, false or "UNKNOWN".
 */
package com.oplus.nearx.track.internal.utils

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 *
 *
 * 网络判断工具类
 */
@Suppress("UNUSED_VARIABLE", "UNUSED_PARAMETER", "UNCHECKED_CAST", "RedundantSuppression") object NetworkUtil {
    private const val TAG = "NetworkUtil"
    private const val WIFI_LABEL = "WIFI"
    private const val MOBILE_LABEL = "MOBILE"

    /**
     * Coarse codes returned by getActiveNetworkType; isWifiNetwork compares against
     * NETWORK_TYPE_WIFI.
     */
    private const val NETWORK_TYPE_NONE = 0
    private const val NETWORK_TYPE_MOBILE = 1
    private const val NETWORK_TYPE_WIFI = 2

    /**
     * Classes produced by getNetworkGeneration. NETWORK_CLASS_WIFI is negative, so it does not
     * coincide with any TelephonyManager network-type value fed through the same when.
     */
    private const val NETWORK_CLASS_WIFI = -101
    private const val NETWORK_CLASS_UNKNOWN = 0
    private const val NETWORK_CLASS_2_G = 1
    private const val NETWORK_CLASS_3_G = 2
    private const val NETWORK_CLASS_4_G = 3
    private const val NETWORK_CLASS_5_G = 4

    @Retention(AnnotationRetention.SOURCE)
    annotation class NetworkType {
        companion object
    }

    /**
     * Called by NetworkCallbackImpl.onAvailable and by NetworkStateReceiver when connectivity
     * changes.
     */
    interface OnNetConnectListener {
        fun onNetConnected()
    }
    /**
     * @return Returns the type of the active network.
     */
    @SuppressLint("MissingPermission") fun getActiveNetworkType(context: Context?): Int { var connectivityType: Int = NETWORK_TYPE_NONE
        context?.run {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val netInfo = cm?.activeNetworkInfo
            netInfo?.run {
                val netTypeName = typeName
                when {
                    WIFI_LABEL.equals(netTypeName, ignoreCase = true) -> connectivityType = NETWORK_TYPE_WIFI
                    MOBILE_LABEL.equals(netTypeName, ignoreCase = true) -> connectivityType = NETWORK_TYPE_MOBILE
                    else -> { /* default NETWORK_TYPE_NONE */  }
                }
            }
        }
        return connectivityType
    }

    /**
     * @param context Activity Context.
     * @return network type WIFI 2G 3G 4G 5G ,return "UNKNOWN" if no net or the type is unknown.
     */
    fun getNetworkTypeName(context: Context): String { var netType = "UNKNOWN"
        // Without a connection the method returns "UNKNOWN" without reading the network type at
        // all.
        if (isNetworkConnected(context)) {
            // type holds either a telephony subtype (for mobile) or NETWORK_CLASS_WIFI, so a
            // single value can go to getNetworkGeneration; it stays unknown for other connection
            // types or after an exception.
            var type = TelephonyManager.NETWORK_TYPE_UNKNOWN
            try {
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = cm.activeNetworkInfo
                val cmType = networkInfo?.type
                logger.debug(TAG, "getNetworkType type=[${networkInfo?.type}], subtype=[${networkInfo?.subtype}], =[${networkInfo?.subtypeName}]")
                if (cmType != null) {
                    when {
                        cmType == ConnectivityManager.TYPE_MOBILE -> {
                            type = networkInfo?.subtype ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
                        }
                        cmType == ConnectivityManager.TYPE_WIFI -> { type = NETWORK_CLASS_WIFI }

                    }
                }

            } catch (ex: Exception) {
                logger.error(TAG, "getNetworkType error=[${ex.getStackMsg()}]")
            }
            // E.g. a mobile network with subtype NETWORK_TYPE_LTE maps to NETWORK_CLASS_4_G and
            // yields "4G"; WiFi passes through as NETWORK_CLASS_WIFI and yields "WIFI".
            when (getNetworkGeneration(type)) {
                NETWORK_CLASS_WIFI -> netType = "WIFI"
                NETWORK_CLASS_2_G -> netType = "2G"
                NETWORK_CLASS_3_G -> netType = "3G"
                NETWORK_CLASS_4_G -> netType = "4G"
                NETWORK_CLASS_5_G -> netType = "5G"
                NETWORK_CLASS_UNKNOWN -> netType = "UNKNOWN"
            }
        }
        return netType
    }

    /**
     * 将系统返回的不同网络TYPE类型转换为内部的四种类型网络类型的一种
     *
     * @param networkType 系统返回的网络TYPE类型
     * @return  内部的四种类型网络类型的一种
     */
    private fun getNetworkGeneration(networkType: Int): Int {
        // Subtypes not listed, including NETWORK_TYPE_UNKNOWN, fall to NETWORK_CLASS_UNKNOWN.
        return when (networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS // 1
                , TelephonyManager.NETWORK_TYPE_EDGE // 2
                , TelephonyManager.NETWORK_TYPE_CDMA // 4
                , TelephonyManager.NETWORK_TYPE_1xRTT // 7
                , TelephonyManager.NETWORK_TYPE_IDEN -> NETWORK_CLASS_2_G
            TelephonyManager.NETWORK_TYPE_UMTS // 3
                , TelephonyManager.NETWORK_TYPE_EVDO_0 // 5
                , TelephonyManager.NETWORK_TYPE_EVDO_A // 6
                , TelephonyManager.NETWORK_TYPE_HSDPA // 8
                , TelephonyManager.NETWORK_TYPE_HSUPA // 9
                , TelephonyManager.NETWORK_TYPE_HSPA // 10
                , TelephonyManager.NETWORK_TYPE_EVDO_B // 12
                , TelephonyManager.NETWORK_TYPE_EHRPD // 14
                , TelephonyManager.NETWORK_TYPE_HSPAP -> NETWORK_CLASS_3_G
            TelephonyManager.NETWORK_TYPE_LTE -> NETWORK_CLASS_4_G
            TelephonyManager.NETWORK_TYPE_NR -> NETWORK_CLASS_5_G
            // WiFi arrives as the value set in getNetworkTypeName rather than as a telephony
            // subtype, and is passed through unchanged.
            NETWORK_CLASS_WIFI -> NETWORK_CLASS_WIFI
            else -> NETWORK_CLASS_UNKNOWN
        }
    }

    /**
     * 通过系统API实时检测当前是否有网络连接有效
     *
     * @param context 上下文对象
     */
    @SuppressLint("MissingPermission") fun isNetworkConnected(context: Context): Boolean {
        var result = false
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val networkInfo = connectivityManager?.activeNetworkInfo
            // Either isAvailable or isConnected is enough; a null network info counts as not
            // connected, as does any exception during the lookup.
            if(networkInfo?.run { isAvailable || isConnected } == true) {
                result = true
            }
        } catch (ex: Exception) {
            logger.error(TAG, "isNetworkConnected exception")
        }
        return result
    }

    /**
     * To judge is WifiNetwork.
     */
    fun isWifiNetwork(context: Context?): Boolean {
        if (context == null) {
            logger.error(TAG, "isWifiNetwork, context is null, return it.")
            return false
        }
        // Relies on the typeName check in getActiveNetworkType, not on the generation mapping used
        // by getNetworkTypeName.
        return NETWORK_TYPE_WIFI == getActiveNetworkType(context)
    }

    /**
     * 注册网络状态回调（只注册一次）
     * @param context Activity Context.
     * @param connectListener OnNetConnectListener
     */
    fun registerNetworkCallback(context: Context, connectListener: OnNetConnectListener) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (null == networkCallback) {
            // The callback is stored before registering, so later calls do nothing even with a
            // different listener; if the service is null the field is still set and nothing is
            // registered.
            networkCallback = NetworkCallbackImpl(connectListener)
            connectivityManager?.registerDefaultNetworkCallback(networkCallback!!)
            logger.debug("TrackUpload", "Register ConnectivityManager")
        }
    }

    /**
     * Shared by all calls on this object; only registerNetworkCallback assigns it, and nothing
     * here resets it to null.
     */
    private var networkCallback: NetworkCallbackImpl? = null

    /**
     * Forwards CONNECTIVITY_ACTION broadcasts to mListener; until mListener is set, a broadcast
     * only logs.
     */
    private class NetworkStateReceiver : BroadcastReceiver() {
        var mListener: OnNetConnectListener? = null

        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null) return
            val action = intent?.action
            // Other actions are ignored; the connection state is only logged, so the listener is
            // notified whether the network came up or went down.
            if (ConnectivityManager.CONNECTIVITY_ACTION == action) {
                logger.debug("TrackUpload", "The network status changes, upload data. NetworkConnectedStatus = " + isNetworkConnected(context))
                mListener?.onNetConnected()
            }
        }
    }

    /**
     * Only onAvailable forwards to the listener; capability changes and loss are logged and
     * nothing more.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP) internal class NetworkCallbackImpl(connectListener: OnNetConnectListener?) : ConnectivityManager.NetworkCallback() {
        private var mListener: OnNetConnectListener?=null

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            logger.debug("TrackUpload", "onAvailable is calling, The network status changes, upload data.")
            // Called each time the system reports a default network available, so the listener can
            // fire more than once.
            mListener?.onNetConnected()
        }

        /**
         * 只有在面向客户端应用的 network capabilities 发生改变时被调用。
         */
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            logger.debug("TrackUpload", "onCapabilitiesChanged is calling.")
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            logger.debug("TrackUpload", "onLost is calling.")
        }

        /**
         * The constructor argument is stored here; with a null listener onAvailable only logs.
         */
        init {
            mListener = connectListener
        }
    }
}
