/*
 * Holds the device and app conditions of a config check and gives them out in three forms: fixed
 * fields, live values read from Build, and the customParams and toMap maps. customParams lays the
 * fixed fields over grayConditions, so a gray condition with one of those keys is replaced. toMap
 * is customParams without retry_count plus three codes, and toString sorts it. withRetryCount is
 * the only way to change the retry count, and it copies every other value.
 */
package com.oplus.nearx.cloudconfig.device

import android.os.Build

/**
 * The device and app conditions a config check is made for. The text form names the local
 * storage of the configs, so it only holds values that stay the same on the device.
 */
class MatchConditions(
    val appVersionName: String,
    val businessVersionName: String,
    val language: String,
    val osVersionCode: Int,
    val businessVersionCode: Int,
    val appSubVersion: String,
    val operator: String,
    val grayBatchId: Int,
    val grayConditions: Map<String, String>,
    private val retryCount: Int = 0
) {
    val packageName: String get() = appVersionName
    val appVersion: Int get() = businessVersionCode
    val romVersion: String get() = Build.DISPLAY ?: ""
    val osVersion: String get() = osVersionCode.toString()
    val model: String get() = Build.MODEL ?: ""
    val brand: String get() = Build.BRAND ?: ""
    val androidVersion: Int get() = Build.VERSION.SDK_INT
    val channelId: String get() = ""
    /**
     * The part after the first hyphen, e.g. "zh-CN" gives "CN"; a language with no hyphen gives
     * "".
     */
    val regionCode: String get() = language.substringAfter('-', "")
    val osType: Int get() = 0
    val deviceType: Int get() = 0
    val deviceId: String get() = ""

    val customParams: Map<String, String>
        get() = grayConditions + mapOf(
            "business_version_name" to businessVersionName,
            "app_sub_version" to appSubVersion,
            "language" to language,
            "operator" to operator,
            "gray_batch_id" to grayBatchId.toString(),
            "retry_count" to retryCount.toString()
        )

    fun withRetryCount(n: Int): MatchConditions = MatchConditions(appVersionName, businessVersionName, language,
            osVersionCode, businessVersionCode, appSubVersion, operator, grayBatchId, grayConditions, n)

    /**
     * retry_count is dropped so that a retried check keeps the same text form, and so the same
     * storage name, as the first check.
     */
    fun toMap(): Map<String, String> = customParams - "retry_count" + mapOf(
        "package_name" to packageName,
        "business_version_code" to businessVersionCode.toString(),
        "os_version_code" to osVersionCode.toString()
    )

    override fun toString(): String = "MatchConditions(${toMap().toSortedMap()})"
}
