/*
 * Describes the app build. The two getters are other names for appVersion and extMap, and buildKey
 * copies every field, plus the product id, into the key a controller is kept under.
 */
package com.oplus.nearx.cloudconfig.device

/**
 * What the app says about its build; it picks the configs the server serves to this build.
 * appVersion is the business version name (empty: the package's versionName), extMap the gray
 * conditions.
 */
class ApkBuildInfo(
    val appVersion: String = "",
    val appSubVersion: String = "",
    val businessVersionCode: Int = 0,
    val grayBatch: Int = 0,
    val extMap: Map<String, String> = emptyMap()
) {
    val businessVersionName: String get() = appVersion
    val grayConditions: Map<String, String> get() = extMap

    fun buildKey(productId: String): BuildKey =
        BuildKey(productId, appVersion, appSubVersion, businessVersionCode, grayBatch, extMap)
}
