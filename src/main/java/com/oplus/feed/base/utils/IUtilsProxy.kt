/*
 * Supplies version, property and availability queries; getProperty may throw
 * UnSupportedApiVersionException.
 */
package com.oplus.feed.base.utils

import com.oplus.compat.utils.util.UnSupportedApiVersionException

interface IUtilsProxy {
    fun getVersionCode(): Int

    @Throws(UnSupportedApiVersionException::class)
    fun getProperty(key: String): String

    fun isAvailable(): Boolean

    fun getVersionName(): String
}
