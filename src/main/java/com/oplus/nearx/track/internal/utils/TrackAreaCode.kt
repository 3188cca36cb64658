/*
 * Maps a region code to one of four area codes and logs the choice. The region defaults to
 * GlobalConfigHelper.region, which is read on each call.
 */
@file:JvmName("TrackAreaCodeKt")

package com.oplus.nearx.track.internal.utils

import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

/**
 * 区域对应的 Area Code。
 */
enum class TrackAreaCode(private val value: String) {
    CN("AreaCode_CN"),
    EU("AreaCode_EU"),
    SA("AreaCode_SA"),
    SEA("AreaCode_SEA");

    /**
     * 获取Value值。
     *
     */
    fun getValue() = value
}

/**
 * 根据 Region 获取对应的 Area Code。
 *
 */
fun fromRegion(region: String = GlobalConfigHelper.region): TrackAreaCode {
    // Matching is exact and case-sensitive. "DE" gives EU ("AreaCode_EU") and "OC" gives CN. Any
    // unlisted or lower-case code, such as "US" or "de", falls to SEA.
    return when (region) {
        "OC", "CN" -> {
            TrackAreaCode.CN
        }
        "AT", "CH", "DE",
        "BE", "BG", "HR", "CY", "CZ", "DK", "FI", "FR",
        "GR", "HU", "IS", "IE", "IT",
        "EE", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "ES", "SE",
        "RO", "SK", "SI", "NO", "GB", "LI",
        "TR", "RS", "BA",
        "EUEX" -> {
            TrackAreaCode.EU
        }
        "SA", "IN" -> {
            TrackAreaCode.SA
        }
        else -> {
            TrackAreaCode.SEA
        }
    }.apply {
        logger.info("Region", "track area code=[${this.getValue()}]")
    }
}
