/*
 * Collects device, user and app facts for event heads. Each getter reads its source on every call,
 * and most turn a missing or failing value into an empty string or zero instead of null or an
 * exception. The context comes from GlobalConfigHelper on each use, and only the installation GUID
 * is stored between calls.
 */
package com.oplus.nearx.track.internal.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Process
import android.telephony.TelephonyManager
import com.heytap.common.util.SystemProperty
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper
import java.util.Locale
import java.util.UUID

/**
 * Device and app facts for event heads, read from Build, PackageManager, TelephonyManager and
 * system properties.
 */
object PhoneMsgUtil {

    private const val ROM_VERSION_KEY = "ro.build.version.oplusrom"
    private const val REGION_MARK_KEY = "ro.vendor.oplus.regionmark"

    private val context: Context get() = GlobalConfigHelper.context

    fun getClientId(): String = GlobalConfigHelper.getStdIdManager().getClientId()

    fun getClientType(): String = "android"

    /**
     * Empty when the id manager has no std id yet.
     */
    fun getOUID(): String = GlobalConfigHelper.getStdIdManager().getStdId()?.ouid ?: ""

    fun getDUID(): String = GlobalConfigHelper.getStdIdManager().getStdId()?.duid ?: ""

    /** A random id made once per installation. */
    @Synchronized
    fun getAppGUID(): String {
        // Synchronized so two first calls in one process cannot each make and store a different
        // id; later calls return the stored value.
        val sp = SharePreferenceHelper.getSp()
        return sp.getString("app_uuid", null) ?: UUID.randomUUID().toString().also {
            sp.putString("app_uuid", it)
        }
    }

    /**
     * Android gives each user a range of 100000 uids, so uid 1010123 belongs to user 10.
     */
    fun getMultiUserId(): Int = Process.myUid() / 100000

    fun getBrand(): String = Build.BRAND ?: ""

    fun getDeviceModel(): String = Build.MODEL ?: ""

    fun getPlatform(): String = Build.HARDWARE ?: ""

    fun getColorOSVersion(): String = getOsVersion() ?: ""

    fun getAndroidRomVersion(): String = Build.DISPLAY ?: ""

    fun getAndroidVersion(): String = Build.VERSION.RELEASE ?: ""

    fun getOsVersion(): String? = SystemProperty.get(ROM_VERSION_KEY).ifEmpty { null }

    /** True when the OS version is 11.3 or later. */
    fun isOsVersion11_3(): Boolean {
        // Takes every run of digits in the ROM version. "V11.3" gives [11, 3] and is true, "12"
        // gives major 12 with minor 0 and is true, and "11.2.1" is false; an unset property
        // returns false.
        val parts = Regex("\\d+").findAll(getOsVersion() ?: return false).map { it.value.toInt() }.toList()
        val major = parts.getOrElse(0) { 0 }
        val minor = parts.getOrElse(1) { 0 }
        return major > 11 || (major == 11 && minor >= 3)
    }

    fun getCarrier(ctx: Context): String = try {
        (ctx.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName ?: ""
    } catch (e: Exception) {
        ""
    }

    fun getRegionMarker(): String = SystemProperty.get(REGION_MARK_KEY)

    fun getRegionCode(): String = Locale.getDefault().country

    private fun packageInfo(): PackageInfo? = try {
        // Any failure gives null, so the version getters below report "" and 0.
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: Exception) {
        null
    }

    fun getAppVersionName(): String = packageInfo()?.versionName ?: ""

    fun getAppVersionCode(): Long = packageInfo()?.longVersionCode ?: 0L

    fun getAppVersion(): Any = getAppVersionName()

    fun getAppName(): String = try {
        context.applicationInfo.loadLabel(context.packageManager).toString()
    } catch (e: Exception) {
        ""
    }
}
