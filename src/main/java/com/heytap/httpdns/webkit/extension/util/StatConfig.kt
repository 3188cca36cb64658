/*
 * build adds HttpStatHelper only when enable is true and passes sampleRatio as its ratio.
 */
package com.heytap.httpdns.webkit.extension.util

data class StatConfig @JvmOverloads constructor(
    val enable: Boolean = true,
    val sampleRatio: Int = 1
)
