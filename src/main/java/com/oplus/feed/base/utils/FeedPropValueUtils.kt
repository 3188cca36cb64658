/*
 * Reads system properties through CommonUtils.getSystemProperty and keeps the OTA, display, ROM
 * and region values in propCache so that later calls skip the property read. Every getter catches
 * exceptions and logs a warning. It then falls back to an empty string, or to the default region
 * for getRegionMark. getProp reads the property fresh on each call and never touches the cache.
 */
package com.oplus.feed.base.utils

import android.os.Build
import android.text.TextUtils
import com.oplus.feed.base.log.LogUtils

object FeedPropValueUtils {

    private val logTag = "FeedPropValueUtils"

    /**
     * Keyed by property name. Region values found through any fallback property are stored under
     * regionMarkKey, whichever property supplied them.
     */
    private var propCache: MutableMap<String, String> = HashMap()

    @JvmStatic
    fun getProp(key: String): String {
        // Uncached: each call reads the property again, and a read that throws gives an empty
        // string.
        return try {
            CommonUtils.getSystemProperty(key)
        } catch (e: Exception) {
            LogUtils.logWarn(logTag, "getString error:${e.message}")
            ""
        }
    }

    private val otaKey = "ro.build.version.ota"

    @JvmStatic
    fun getOtaVersion(): String {
        try {
            // A cache hit returns without a property read. On a miss the fresh value is stored
            // even if it is empty, but an empty entry still fails this check, so an empty property
            // is read again on every call.
            val ota = propCache[otaKey]
            if (!TextUtils.isEmpty(ota)) {
                return ota!!
            }
            val otaValue = CommonUtils.getSystemProperty(otaKey)
            propCache[otaKey] = otaValue
            return otaValue
        } catch (e: Exception) {
            LogUtils.logWarn(logTag, "getString error:${e.message}")
            return ""
        }
    }

    private val displayIdKey = "ro.build.display.id"

    @JvmStatic
    fun getDisplayId(): String {
        try {
            val displayId = propCache[displayIdKey]
            if (!TextUtils.isEmpty(displayId)) {
                return displayId!!
            }
            val displayIdValue = CommonUtils.getSystemProperty(displayIdKey)
            propCache[displayIdKey] = displayIdValue
            return displayIdValue
        } catch (e: Exception) {
            LogUtils.logWarn(logTag, "getString error:${e.message}")
            CommonUtils.getVersion()
            return ""
        }
    }

    private val opporomKey = "ro.build.version.opporom"
    private val oplusRomKey = "ro.build.version.oplusrom"


    /**
     * 新SDK读取ro.build.version.oplusrom
     * 否则读取ro.build.version.opporom
     */
    @JvmStatic
    fun getRomVersion(): String {
        // A cached ROM value under either key wins, with the oplus key checked first, before the
        // SDK test runs. On a miss only one of the two properties is read, chosen by isNewerSdk,
        // and it is cached under its own key.
        try {
            val oplusRomVersion = propCache[oplusRomKey]
            val oppoRomVersion = propCache[opporomKey]

            if (!TextUtils.isEmpty(oplusRomVersion)) {
                return oplusRomVersion!!
            } else if (!TextUtils.isEmpty(oppoRomVersion)) {
                return oppoRomVersion!!
            }

            if (isNewerSdk()) {
                val romVersion = CommonUtils.getSystemProperty(oplusRomKey)
                propCache[oplusRomKey] = romVersion
                return romVersion
            } else {
                val oprom = CommonUtils.getSystemProperty(opporomKey)
                propCache[opporomKey] = oprom
                return oprom
            }
        } catch (e: Exception) {
            LogUtils.logWarn(logTag, "getString error:${e.message}")
            return ""
        }
    }


    private val regionMarkKey = "ro.vendor.oplus.regionmark"
    private val vendorRegionMarkKey = "ro.vendor.oplus.regionmark"
    private val pipelineRegionKey = "ro.oplus.pipeline.region"
    private val pipelineKey = "ro.oplus.pipeline_key"

    @JvmStatic
    fun getRegionMark(): String {
        try {
            val regionMark = propCache[regionMarkKey]
            if (!TextUtils.isEmpty(regionMark)) {
                return regionMark!!
            }
            // Tries four properties in turn and moves on while the value is null or blank. A value
            // from any of them is cached under regionMarkKey, so a region first found via
            // pipelineRegionKey is served from the cache on the next call.
            var region = CommonUtils.getSystemProperty(regionMarkKey)
            if (region.isNullOrBlank()) {
                region = CommonUtils.getSystemProperty(vendorRegionMarkKey)
            }
            if (region.isNullOrBlank()) {
                region = CommonUtils.getSystemProperty(pipelineRegionKey)
            }
            if (region.isNullOrBlank()) {
                region = CommonUtils.getSystemProperty(pipelineKey)
            }
            // When every property is blank, the default region is returned without being cached,
            // so the whole chain of reads repeats on the next call.
            if (region.isNullOrBlank()) {
                return RegionUtil.getDefaultRegion()
            }
            propCache[regionMarkKey] = region
            return region
        } catch (e: Exception) {
            LogUtils.logWarn(logTag, "getString error:${e.message}")
            return RegionUtil.getDefaultRegion()
        }
    }

    /**
     * sdk 21 androidr之后为新SDK，否则为老SDK
     *
     */
    private fun isNewerSdk() = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
        // True only when the platform is above Q and CommonUtils.getVersion() exceeds LOLLIPOP.
        // Any Throwable from that call gives false, which makes getRomVersion read opporomKey.
        try {
            CommonUtils.getVersion() > Build.VERSION_CODES.LOLLIPOP
        } catch (e: Throwable) {
            false
        }
    } else {
        false
    }

    private const val localeKey = "persist.sys.locale"
    private val lcdDensityKey = "ro.sf.lcd_density"
    private val qemuLcdDensityKey = "qemu.sf.lcd_density"

}
