/*
 * Every region lookup resolves through FeedPropValueUtils.getRegionMark, and the region field
 * supplies its fallback default.
 */
package com.oplus.feed.base.utils

object RegionUtil {

    private var region: String = "TH"

    @JvmStatic
    fun getRegionCode(): String {
        return FeedPropValueUtils.getRegionMark()
    }

    @JvmStatic
    fun getRegion(): String = getRegionCode()

    @JvmStatic
    fun getAreaCode(): String = getRegionCode()

    fun getDefaultRegion(): String {
        return region
    }
}
