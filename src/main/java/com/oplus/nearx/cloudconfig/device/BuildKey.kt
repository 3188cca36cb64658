package com.oplus.nearx.cloudconfig.device

/**
 * One controller is kept per key.
 */
data class BuildKey(
    val productId: String,
    val appVersion: String,
    val appSubVersion: String,
    val businessVersionCode: Int,
    val grayBatch: Int,
    val extMap: Map<String, String>
)
