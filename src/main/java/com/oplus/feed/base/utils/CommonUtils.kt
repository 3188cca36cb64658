/*
 * Reads the version, system properties and availability through an optional IUtilsProxy set by
 * setProxy. It also builds a "language-country;region" string from the context's locale and a
 * region value. DeviceBrandUtils decides where the region comes from: one brand reads a single
 * property, and the others go through a chain of property lookups that ends in RegionUtil.
 */
package com.oplus.feed.base.utils

import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils

import androidx.core.os.ConfigurationCompat

import com.oplus.compat.utils.util.UnSupportedApiVersionException

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import kotlin.jvm.Throws

internal object CommonUtils {

    @JvmField
    public var proxy:IUtilsProxy? = null

    @JvmStatic
    public fun getVersion():Int{
        // With no proxy set through setProxy, the version is 0, the version name and properties are
        // empty, and hasFeature is false.
        return proxy?.getVersionCode() ?:0
    }

    @JvmStatic
    public fun getVersionName():String{
        return proxy?.getVersionName() ?:""
    }


    @JvmStatic
    public fun getLanguageRegion(context: Context?): String {
        if (null == context) {
            return ""
        }
        val region: String?
        if (DeviceBrandUtils.isOnePlus()) {
            region = FeedPropValueUtils.getProp("persist.sys.oem.region")
        } else {
            region = getRegionInternal()
        }
        return finishLanguageRegion(context,region)
    }


    private fun getRegionInternal(): String? {
        // The first property is read only when the proxy reports availability, and an empty result
        // falls through to the second property. RegionUtil is used only when that second read
        // gives null, so an empty string from it is kept.
        var region: String? = if (hasFeature()) {
            FeedPropValueUtils.getProp("persist.sys.oplus.region")
        } else {
            null
        }
        if (TextUtils.isEmpty(region)) {
            region = FeedPropValueUtils.getProp("persist.sys.oppo.region")
        }
        if (null == region) {
            region = RegionUtil.getRegion()
        }
        return region
    }


    private fun finishLanguageRegion(context: Context, region: String?): String {
        var configuration: Configuration? = null
        val resources = context.resources
        if (resources != null) {
            configuration = resources.configuration
        }
        if (null == configuration) {
            return ""
        }
        val locales = ConfigurationCompat.getLocales(configuration)
        if (locales.isEmpty) {
            return ""
        }
        val locale = locales[0]
        // Only the first configured locale is used. For example, language en, country US and
        // region IN give "en-US;IN", and a null region is appended as the text null.
        return if (locale == null) "" else locale.language + "-" + locale.country + ";" + region
    }


    @JvmStatic
    @Throws(UnSupportedApiVersionException::class)
    public fun getSystemProperty(key: String): String {
        return proxy?.getProperty(key)?: ""
    }

    @JvmStatic
    public fun setProxy(utilsProxy: IUtilsProxy?) {
        proxy = utilsProxy
    }

    public fun hasFeature():Boolean{
        return proxy?.isAvailable() ?: false
    }

}
