package com.oplus.feed.react

import com.facebook.common.logging.LoggingDelegate
import com.oplus.feed.base.log.LogUtils

/**
 * Forwards FLog calls to LogUtils by tag and message only; throwables are never passed on.
 */
class ReactFlog : LoggingDelegate {
    override fun a(tag: String?, message: String?, t: Throwable?) {
        LogUtils.logVerbose(tag,message)
    }

    override fun b(tag: String?, message: String?, t: Throwable?) {
        LogUtils.logError(tag,message)
    }

    override fun c(tag: String?, message: String?, t: Throwable?) {
        LogUtils.logWarn(tag,message)
    }

    override fun d(tag: String?, format: String?) {
        LogUtils.logVerbose(tag,format)
    }

    override fun e(tag: String?, format: String?) {
        LogUtils.logWarn(tag,format)
    }

    /**
     * f and g drop their input without logging.
     */
    override fun f(tag: String?, format: String?) {
    }

    override fun g(tag: String?, message: String?, t: Throwable?) {
    }

    /**
     * Returns false for every level.
     */
    override fun h(level: Int): Boolean {
        return false
    }

    override fun i(tag: String?, message: String?) {
        LogUtils.logDebug(tag, message)
    }

    override fun v(tag: String?, message: String?) {
        LogUtils.logInfo(tag, message)
    }

    override fun w(tag: String?, format: String?) {
        LogUtils.logError(tag, format)
    }

}
