/*
 * Routes SDK log calls to android.util.Log once the shared log hook approves the level, prefixing
 * every tag with "Track." and formatting arguments only when there are any. It also holds the
 * single Logger instance that every accessor returns, a lazily created cached thread pool for
 * fire-and-forget work, and small helpers that turn throwables and JSON into strings.
 */
package com.oplus.nearx.track.internal.utils

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The SDK's logger: every line goes to android.util.Log when the hook allows its level. The
 * default hook is off until debug is switched on.
 */
class Logger {

    private val prefix = "Track"

    private val logHook: ILogHook = DefaultLogHook.getInstance()

    fun verbose(tag: String, msg: String, throwable: Throwable? = null, vararg obj: Any?) {
        if (logHook.isVerboseEnabled(tag, msg, throwable, *obj)) Log.v(tag(tag), text(msg, obj), throwable)
    }

    fun debug(tag: String, msg: String, throwable: Throwable? = null, vararg obj: Any?) {
        if (logHook.isDebugEnabled(tag, msg, throwable, *obj)) Log.d(tag(tag), text(msg, obj), throwable)
    }

    fun info(tag: String, msg: String, throwable: Throwable? = null, vararg obj: Any?) {
        if (logHook.isInfoEnabled(tag, msg, throwable, *obj)) Log.i(tag(tag), text(msg, obj), throwable)
    }

    fun warn(tag: String, msg: String, throwable: Throwable? = null, vararg obj: Any?) {
        if (logHook.isWarnEnabled(tag, msg, throwable, *obj)) Log.w(tag(tag), text(msg, obj), throwable)
    }

    fun error(tag: String, msg: String, throwable: Throwable? = null, vararg obj: Any?) {
        if (logHook.isErrorEnabled(tag, msg, throwable, *obj)) Log.e(tag(tag), text(msg, obj), throwable)
    }

    fun log(tag: String, msg: String) = debug(tag, msg)

    fun d(tag: String, msg: String) = debug(tag, msg)

    fun i(tag: String, msg: String) = info(tag, msg)

    fun e(tag: String, msg: String) = error(tag, msg)

    fun logError(tag: String, msg: String) = error(tag, msg)

    private fun tag(tag: String) = "$prefix.$tag"

    private fun text(msg: String, obj: Array<out Any?>): String {
        // With no arguments the message is returned as written, so a lone % is printed as is. If
        // String.format throws, for example for "n=%d" with "x", the raw message is followed by
        // the arguments: "n=%d [x]".
        if (obj.isEmpty()) return msg
        return try {
            String.format(msg, *obj)
        } catch (e: Exception) {
            msg + " " + obj.contentDeepToString()
        }
    }

    companion object {
        @JvmStatic
        fun debug(prefix: String, tag: String, msg: String) = getLogger().debug("$prefix.$tag", msg)

        @JvmStatic
        fun warn(prefix: String, tag: String, msg: String, e: Throwable? = null) =
            getLogger().warn("$prefix.$tag", msg, e)

        @JvmStatic
        fun d(logger: Logger, tag: String, msg: String) = logger.debug(tag, msg)
    }
}

private val sdkLogger = Logger()

/**
 * The pool is created on the first executeAsync call; a cached pool reuses idle threads and starts
 * a new one whenever none is free.
 */
private val asyncExecutor: ExecutorService by lazy { Executors.newCachedThreadPool() }

fun getLogger(): Logger = sdkLogger

fun trackLogTag(): String = "Track"

fun app(): Logger = sdkLogger

fun executeAsync(block: () -> Unit) {
    asyncExecutor.execute(block)
}

fun getStackTraceString(t: Throwable): String {
    val writer = StringWriter()
    t.printStackTrace(PrintWriter(writer))
    return writer.toString()
}

/**
 * Falls back to the exception's toString, its class name, when the message is null.
 */
fun Exception.getErrorMessage(): String? = message ?: toString()

fun Throwable.throwableToString(): String = toString()

fun Exception.getStackMsg(): String = getStackTraceString(this)

fun org.json.JSONObject.toEventProperties(): String = toString()
