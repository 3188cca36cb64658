package com.oplus.nearx.track.internal.utils

/**
 * 区域对应的 Area Code。
 */
enum class TrackAreaCode(private val value: String) {
    /**
     * getValue returns the label string, not the enum name.
     */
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
