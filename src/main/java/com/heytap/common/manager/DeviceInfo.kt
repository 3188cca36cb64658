/*
 * Supplies device details: a carrier or Wi-Fi label for the active connection, a numeric id below
 * 100000 hashed from an identifier source, and the IP stack of the non-loopback addresses.
 * getAdgId caches its source in a volatile field. It reads that field without locking and fills it
 * under a lock, first from a lazily computed open id and otherwise from the client id. On Wi-Fi,
 * getCarrierName uses getWifiSsid and falls back to the provider set through setGslbKeyProvider.
 * Failures are logged and become fixed fallback strings or zero instead of being thrown.
 */
package com.heytap.common.manager

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import com.heytap.baselib.utils.ClientIdUtils
import com.heytap.common.Logger
import com.heytap.common.iinterface.IDevice
import com.oplus.stdid.sdk.StdIDSDK
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.NetworkInterface
import kotlin.math.abs

internal class DeviceInfo(
    private val context: Context,
    private val logger: Logger,
    adgValid: String = ""
) :
    IDevice {

    companion object {

        private val TAG: String = DeviceInfo::class.java.simpleName

        @JvmField
        val UNKNOWN_TEXT = "unknown"

        @JvmField
        val ZERO_TEXT = "0"

        @JvmField
        val MAX_LENGTH = 15

        private const val MCS_SUFFIX = ".mcs"
        private const val INI_SUFFIX = ".ini"

        private val MCS_MSG_FILE = "mcs_msg$INI_SUFFIX"
        private const val CLIENT_ID_KEY = "clientId"

        const val CARRIER_CM = "cm"
        const val CARRIER_CU = "cu"
        const val CARRIER_CT = "ct"
        const val CARRIER_OTHER = "ot"

        const val NETWORK_BGP = "bgp"
        const val NETWORK_WIFI_TAG = "wifi"

        @JvmField
        val NONE_TEXT = "none"

        @JvmField
        val UNKNOWN_CARRIER = "unknown"

        val WIFI_TEXT = "wifi"

        @JvmField
        val MOBILE_TEXT = "mobile"

        /**
         * Mutable values held in the companion, so every instance shares the same pair; both start
         * as NONE_TEXT.
         */
        var defaultCarrier: String = NONE_TEXT
        var defaultNetwork: String = NONE_TEXT

        const val NETWORK_ERROR = -1
        const val ERROR_CODE_DEFAULT = -101
        const val ERROR_CODE_ALT = -101
        const val UNKNOWN_CODE = -1

        const val LEVEL_1 = 1
        const val LEVEL_2 = 2
        const val LEVEL_3 = 3
        const val LEVEL_4 = 1
        const val LEVEL_5 = 2
        const val LEVEL_6 = 3
        const val LEVEL_7 = 4
        const val LEVEL_8 = 5
        const val LEVEL_9 = 6
        const val LEVEL_10 = 7
        const val LEVEL_11 = 8
        const val LEVEL_12 = 9
        const val LEVEL_13 = 10
        const val LEVEL_14 = 11
        const val LEVEL_15 = 12
        const val LEVEL_16 = 13
        const val LEVEL_17 = 14
        const val LEVEL_18 = 15
    }

    /**
     * Source for getAdgId. A non-empty constructor value skips every identity lookup, and once the
     * field is non-empty, calls hash it without taking the lock; volatile makes the locked write
     * visible to that unlocked read.
     */
    @Volatile
    private var adgSource: String = adgValid

    private val lock = Any()


    /**
     * Calls f with the context and takes b(context) only when g returns true; any Throwable is
     * logged and yields null. The lazy delegate computes this once per instance, so a null result
     * is kept and never retried.
     */
    private val heyTapIdLazy = lazy<String?> {
        try {
            StdIDSDK.f(context)
            if (StdIDSDK.g()) {
                return@lazy StdIDSDK.b(context)
            }
        } catch (e: Throwable) {
            logger.d(TAG, "heytap openid error", e)
        }
        null
    }

    /**
     * Fallback label used on Wi-Fi when no SSID can be read; it stays null until
     * setGslbKeyProvider is called.
     */
    private var gslbKeyProvider: (() -> String)? = null

    /**
     * @return  wifi时返回ssid或wifi，移动网络时返回sim运营商名称或mobile，无网络时返回unknown
     */
    @SuppressLint("MissingPermission")
    override
    /**
     * Beyond the documented cases, an empty SSID first tries the GSLB key provider, and an empty
     * provider value still gives WIFI_TEXT. An error while reading the SSID yields WIFI_TEXT,
     * while any other error yields MOBILE_TEXT.
     */
    fun getCarrierName(): String? {
        try {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = manager.activeNetworkInfo
            if (info != null) {
                val netType = info.type

                return if (netType == ConnectivityManager.TYPE_WIFI) {
                    try {
                        val ssid = getWifiSsid(context)
                        if (ssid.isEmpty()) {
                            gslbKeyProvider?.invoke()?.run {
                                ifEmpty {
                                    WIFI_TEXT
                                }
                            } ?: WIFI_TEXT
                        } else {
                            ssid
                        }
                    } catch (t: Throwable) {
                        logger.d(TAG, "get ssid error", t)
                        WIFI_TEXT
                    }
                } else {
                    val tManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    if (tManager.simOperatorName == null || tManager.simOperatorName.isEmpty()) {
                        MOBILE_TEXT
                    } else {
                        tManager.simOperatorName
                    }
                }
            } else {
                return UNKNOWN_CARRIER
            }
        } catch (e: Throwable) {
            logger.w(TAG, "getCarrierName--Exception", e)
            return MOBILE_TEXT
        }
    }

    /**
     * 返回adg来源字符串的哈希值对100000取模的结果
     */
    override
    /**
     * Example: if the source hashes to -123456789, abs gives 123456789, and the remainder mod
     * 100000 is 56789, which is returned as the string "56789".
     */
    fun getAdgId(): String {
        val hashLimit = 100000
        if (adgSource.isNotEmpty()) {
            logger.d(TAG, "adgSource is $adgSource")
            return "${abs(adgSource.hashCode()) % hashLimit}"
        }
        var adgId: String
        // Lookups run one caller at a time, but adgSource is not rechecked inside the lock, so a
        // caller that waited repeats them.
        synchronized(lock) {
            var adg = getHeyTapId()
            when {
                adg.isNullOrEmpty() -> {
                    try {
                        adg = ClientIdUtils.getClientId(context)
                    } catch (e: Throwable) {
                        logger.d(TAG, "heytap getClientId error", e)
                    }
                    logger.d(TAG, "get adg from clientIdUtils $adg")
                }
                else -> {
                    logger.d(TAG, "get adg from  openid duid $adg")
                }
            }
            // Only a non-empty id is cached; when both sources fail, adgSource stays empty and
            // every later call repeats the lookups.
            if (!adg.isNullOrEmpty()) {
                adgSource = adg
            }
            adg = adg ?: ""
            adgId = "${abs(adg.hashCode()) % hashLimit}"
        }

        return adgId
    }

    @SuppressLint("MissingPermission")
    @SuppressWarnings("DEPRECATION")
    fun getWifiSsid(context: Context): String {
        @Suppress("DEPRECATION")
        when {
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.O -> {
                val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifiManager.connectionInfo
                return wifiInfo.ssid.replace("\"", "")
            }
            Build.VERSION.SDK_INT in (Build.VERSION_CODES.O + 1)..Build.VERSION_CODES.Q -> {
                (context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager?)?.apply {
                    if (activeNetworkInfo?.isConnected == true) {
                        if (activeNetworkInfo?.extraInfo != null) {
                            return activeNetworkInfo?.extraInfo?.replace("\"", "") ?: ""
                        }
                    }
                }
            }
        }

        return ""
    }


    override fun setGslbKeyProvider(provider: () -> String) {
        gslbKeyProvider = provider
    }

    override val ipStack: Int
        get() = try {
            val addresses = NetworkInterface.getNetworkInterfaces().toList()
                .flatMap { it.inetAddresses.toList() }.filter { !it.isLoopbackAddress && !it.isLinkLocalAddress }
            (if (addresses.any { it is Inet4Address }) 1 else 0) + (if (addresses.any { it is Inet6Address }) 2 else 0)
        } catch (e: Exception) {
            0
        }

    /**
     * Returns the lazily computed open id, so the SDK calls run only on the first access.
     */
    fun getHeyTapId(): String? {
        return heyTapIdLazy.value
    }
}
