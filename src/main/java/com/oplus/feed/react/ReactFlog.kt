/*
 * Forwards FLog output into LogUtils after SdkInit installs this class as FLog's logging delegate.
 * Throwables passed in are dropped, and the wtf calls and the minimum-level setter do nothing.
 */
package com.oplus.feed.react

import android.util.Log
import com.facebook.common.logging.LoggingDelegate
import com.oplus.feed.base.log.LogUtils

class ReactFlog : LoggingDelegate {
    override fun d(tag: String?, message: String?, t: Throwable?) {
        LogUtils.logVerbose(tag,message)
    }

    override fun w(tag: String?, message: String?, t: Throwable?) {
        LogUtils.logError(tag,message)
    }

    override fun e(tag: String?, message: String?, t: Throwable?) {
        LogUtils.logWarn(tag,message)
    }

    override fun d(tag: String?, format: String?) {
        LogUtils.logVerbose(tag,format)
    }

    override fun e(tag: String?, format: String?) {
        LogUtils.logWarn(tag,format)
    }

    /**
     * wtf drops its input without logging.
     */
    override fun wtf(tag: String?, format: String?) {
    }

    override fun wtf(tag: String?, message: String?, t: Throwable?) {
    }

    /**
     * Always false, whatever level is asked about.
     */
    override fun isLoggable(level: Int): Boolean {
        return false
    }

    override fun setMinimumLoggingLevel(level: Int) {
    }

    /**
     * Reports VERBOSE whatever setMinimumLoggingLevel was given, because the setter stores
     * nothing.
     */
    override fun getMinimumLoggingLevel(): Int = Log.VERBOSE

    /**
     * Dispatches by Android priority to the two-argument methods; any other priority, such as
     * Log.ASSERT, matches no branch and is dropped.
     */
    override fun log(priority: Int, tag: String?, msg: String?) {
        when (priority) {
            Log.VERBOSE -> v(tag, msg)
            Log.DEBUG -> d(tag, msg)
            Log.INFO -> i(tag, msg)
            Log.WARN -> w(tag, msg)
            Log.ERROR -> e(tag, msg)
        }
    }

    override fun v(tag: String?, message: String?, t: Throwable?) {
        v(tag, message)
    }

    override fun i(tag: String?, message: String?, t: Throwable?) {
        i(tag, message)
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
