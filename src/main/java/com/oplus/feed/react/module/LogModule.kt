/*
 * Forwards JavaScript log calls to LogUtils at the matching level, so React Native logs go through
 * the app's shared logging. Each method maps to exactly one level and passes the nullable tag and
 * message through unchanged.
 */
package com.oplus.feed.react.module

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.oplus.feed.base.log.LogUtils

/**
 * # LogModule
 *
 * @description 用于RN层的日志打印，统一管理日志
 */
class LogModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    override fun getName(): String {
        return javaClass.simpleName
    }

    /**
     * No promise is taken, so callers get no result or error back.
     */
    @ReactMethod
    fun logD(tag: String?, msg: String?) {
        LogUtils.logDebug(tag, msg)
    }

    @ReactMethod
    fun logE(tag: String?, msg: String?) {
        LogUtils.logError(tag, msg)
    }

    @ReactMethod
    fun logI(tag: String?, msg: String?) {
        LogUtils.logInfo(tag, msg)
    }

    @ReactMethod
    fun logV(tag: String?, msg: String?) {
        LogUtils.logVerbose(tag, msg)
    }

    @ReactMethod
    fun logW(tag: String?, msg: String?) {
        LogUtils.logWarn(tag, msg)
    }
}
