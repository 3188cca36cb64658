/*
 * Classifies the device brand in two independent, lazily cached ways. isOnePlus, isRealme and
 * isOtherBrand compare Build.BRAND once against two fixed literals and keep the result in
 * brandType. isKnownBrand instead resolves an OEM brand name against the names from EraseBrandUtil
 * and caches that name in cachedBrand. The resolution uses Build.BRAND, a sub-brand system
 * property read by reflection, or a system feature check.
 */
package com.oplus.feed.base.utils

import android.os.Build
import android.text.TextUtils
import com.oplus.feed.common.util.EraseBrandUtil

import kotlin.jvm.JvmStatic

internal object DeviceBrandUtils {
    private const val BRAND_TYPE_ONE_PLUS = 1
    private const val BRAND_TYPE_REALME = 2
    private const val BRAND_TYPE_OTHERS = 3

    private var cachedBrand: String? = null

    /**
     * 0 用来表示未计算 1,2,3 表示类型
     */
    private var brandType = 0

    @JvmStatic
    public fun isKnownBrand(): Boolean {
        return isPrimaryBrand() || isSecondaryBrand() || isTertiaryBrand()
    }

    @JvmStatic
    public fun isOtherBrand(): Boolean {
        initBrandType()
        return brandType == BRAND_TYPE_OTHERS
    }

    @JvmStatic
    public fun isOnePlus(): Boolean {
        initBrandType()
        return brandType == BRAND_TYPE_ONE_PLUS
    }

    @JvmStatic
    public fun isRealme(): Boolean {
        initBrandType()
        return brandType == BRAND_TYPE_REALME
    }

    private fun getBrand(): String {
        return Build.BRAND
    }

    private fun getOemBrand(): String {
        // The cache counts only when non-empty, so an empty Build.BRAND is resolved again on every
        // call.
        if (!TextUtils.isEmpty(cachedBrand)) {
            return cachedBrand as String
        }
        val brand = getBrand()
        var oemBrand: String? = null
        // A primary-brand device reports the tertiary name when its sub-brand property matches it,
        // and tertiary or secondary brands pass through unchanged. Any other brand becomes the
        // secondary name only if the package manager reports a feature built from
        // secondaryBrandFeatureName.
        if (EraseBrandUtil.primaryBrand.equals(brand, true)) {
            val subBrand = subBrand
            if (EraseBrandUtil.tertiaryBrand.equals(subBrand, true)) {
                oemBrand = subBrand
            } else {
                oemBrand = brand
            }
        } else if (EraseBrandUtil.tertiaryBrand.equals(
                brand,
                true
            ) || EraseBrandUtil.secondaryBrand.equals(brand, true)
        ) {
            oemBrand = brand
        } else {
            // AppUtil.getContext throws when no Application can be found; the Throwable is caught,
            // so the result falls back to Build.BRAND.
            try {
                if (AppUtil.getContext().packageManager.hasSystemFeature("com." + EraseBrandUtil.secondaryBrandFeatureName + ".mobilephone")) {
                    oemBrand = EraseBrandUtil.secondaryBrand
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
        val result = if (!TextUtils.isEmpty(oemBrand)) oemBrand as String else brand
        cachedBrand = result
        return result
    }

    private val subBrand: String?
        get() {
            // Reads SystemProperties.get with an empty default, and returns the empty string on
            // any reflection failure.
            var sub: String? = ""
            try {
                val systemPropertiesClass = Class.forName("android.os.SystemProperties")
                val method = systemPropertiesClass.getMethod(
                    "get",
                    *arrayOf<Class<*>>(String::class.java, String::class.java)
                )
                sub = method.invoke(systemPropertiesClass, *arrayOf<Any>("ro.product.brand.sub", "")) as String
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return sub
        }

    private fun initBrandType() {
        if (brandType == 0) {
            // Matching ignores case, and the first computed type is kept for the life of the
            // process.
            when {
                "OnePlus".equals(getBrand(), true) -> {
                    brandType = BRAND_TYPE_ONE_PLUS
                }
                "Realme".equals(getBrand(), true) -> {
                    brandType = BRAND_TYPE_REALME
                }
                else -> {
                    brandType = BRAND_TYPE_OTHERS
                }
            }
        }
    }

    private fun isPrimaryBrand(): Boolean {
        // Compares case-insensitively with the resolved name, which getOemBrand computes and
        // caches on first use.
        return EraseBrandUtil.primaryBrand.equals(
            if (TextUtils.isEmpty(cachedBrand)) getOemBrand() else cachedBrand,
            true
        )
    }

    private fun isSecondaryBrand(): Boolean {
        return EraseBrandUtil.secondaryBrand.equals(
            if (TextUtils.isEmpty(cachedBrand)) getOemBrand() else cachedBrand,
            true
        )
    }

    private fun isTertiaryBrand(): Boolean {
        return EraseBrandUtil.tertiaryBrand.equals(
            if (TextUtils.isEmpty(cachedBrand)) getOemBrand() else cachedBrand,
            true
        )
    }
}
