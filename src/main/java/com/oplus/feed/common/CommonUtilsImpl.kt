/*
 * Answers OS version and system property queries by delegating to OplusBuild and
 * SystemPropertiesNative. The version code and name lookups catch failures, log a warning and
 * return 0 or an empty string, while getProperty lets exceptions propagate. isAvailable compares
 * the version code against a fixed minimum.
 */
package com.oplus.feed.common

import com.oplus.compat.os.SystemPropertiesNative
import com.oplus.compat.utils.util.UnSupportedApiVersionException
import com.oplus.feed.base.log.LogUtils
import com.oplus.feed.base.utils.IUtilsProxy
import com.oplus.feed.base.utils.OplusBuild

class CommonUtilsImpl : IUtilsProxy {
    override fun getVersionCode(): Int {
        return try {
            OplusBuild.getOplusOsVersionCode()
        } catch (throwable: Throwable) {
            LogUtils.logWarn("CommonUtilsImpl", "getOSVersion error:${throwable.message}")
            0
        }
    }

    @Throws(UnSupportedApiVersionException::class)
    override fun getProperty(value: String): String {
        return SystemPropertiesNative.get(value, "")
    }

    override fun getVersionName(): String {
        return try {
            val osVersion = OplusBuild.getOplusOsVersionName()
            // Blank includes whitespace-only names, which are replaced by the internal name.
            if (osVersion.isBlank()) oplusOsVersionOrEmpty else osVersion
        } catch (throwable: Throwable) {
            LogUtils.logWarn("CommonUtilsImpl", "getCOSVersionName error:${throwable.message}")
            ""
        }
    }

    override fun isAvailable(): Boolean {
        return try {
            // Code 22 gives true, 21 gives false.
            OplusBuild.getOplusOsVersionCode() >= 22
        } catch (e: Exception) {
            LogUtils.logVerbose("CommonUtilsImpl", "isAboveCoOS11_3:${e.stackTrace}")
            // Only Exception is caught here, so Errors still propagate.
            false
        }
    }

    val oplusOsVersionOrEmpty: String
        get() = OplusBuild.getOplusOsVersionNameInternal()

    companion object
}
