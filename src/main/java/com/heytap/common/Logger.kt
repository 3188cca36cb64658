package com.heytap.common

import android.util.Log

/**
 * Writes to android.util.Log at or above [level]. A hook, when set, sees each call first and
 * handles it when it returns true.
 */
class Logger @JvmOverloads constructor(
    @Volatile var level: LogLevel = LogLevel.LEVEL_WARNING,
    private val tagPrefix: String = ""
) {

    interface ILogHook {
        fun verbose(tag: String, format: String, tr: Throwable?, vararg obj: Any?): Boolean
        fun debug(tag: String, format: String, tr: Throwable?, vararg obj: Any?): Boolean
        fun info(tag: String, format: String, tr: Throwable?, vararg obj: Any?): Boolean
        fun warning(tag: String, format: String, tr: Throwable?, vararg obj: Any?): Boolean
        fun error(tag: String, format: String, tr: Throwable?, vararg obj: Any?): Boolean
    }

    @Volatile
    private var hook: ILogHook? = null

    fun setLogHook(hook: ILogHook?) {
        this.hook = hook
    }

    fun d(tag: String?, msg: String, tr: Throwable? = null, vararg obj: Any?) =
        print(LogLevel.LEVEL_DEBUG, tag, msg, tr, obj)

    fun i(tag: String?, msg: String, tr: Throwable? = null, vararg obj: Any?) =
        print(LogLevel.LEVEL_INFO, tag, msg, tr, obj)

    fun w(tag: String?, msg: String, tr: Throwable? = null, vararg obj: Any?) =
        print(LogLevel.LEVEL_WARNING, tag, msg, tr, obj)

    fun e(tag: String?, msg: String, tr: Throwable? = null, vararg obj: Any?) =
        print(LogLevel.LEVEL_ERROR, tag, msg, tr, obj)

    fun debug(tag: String?, msg: String, tr: Throwable? = null, vararg obj: Any?) = d(tag, msg, tr, *obj)

    fun info(tag: String?, msg: String, tr: Throwable? = null, vararg obj: Any?) = i(tag, msg, tr, *obj)

    fun warn(tag: String?, msg: String, tr: Throwable? = null, vararg obj: Any?) = w(tag, msg, tr, *obj)

    fun warning(tag: String?, msg: String, tr: Throwable? = null, vararg obj: Any?) = w(tag, msg, tr, *obj)

    fun error(tag: String?, msg: String, tr: Throwable? = null, vararg obj: Any?) = e(tag, msg, tr, *obj)

    /** Plain log line at debug level. */
    fun log(tag: String?, msg: String, tr: Throwable? = null, vararg obj: Any?) = d(tag, msg, tr, *obj)

    private fun print(at: LogLevel, tag: String?, msg: String, tr: Throwable?, obj: Array<out Any?>) {
        if (at < level || level == LogLevel.LEVEL_NONE) return
        val tag = tag.orEmpty()
        val h = hook
        val handled = h != null && when (at) {
            LogLevel.LEVEL_VERBOSE -> h.verbose(tag, msg, tr, *obj)
            LogLevel.LEVEL_DEBUG -> h.debug(tag, msg, tr, *obj)
            LogLevel.LEVEL_INFO -> h.info(tag, msg, tr, *obj)
            LogLevel.LEVEL_WARNING -> h.warning(tag, msg, tr, *obj)
            else -> h.error(tag, msg, tr, *obj)
        }
        if (handled) return
        val text = if (obj.isEmpty()) msg else try {
            String.format(msg, *obj)
        } catch (e: Exception) {
            msg
        }
        val fullTag = if (tagPrefix.isEmpty()) tag else "$tagPrefix.$tag"
        when (at) {
            LogLevel.LEVEL_VERBOSE -> Log.v(fullTag, text, tr)
            LogLevel.LEVEL_DEBUG -> Log.d(fullTag, text, tr)
            LogLevel.LEVEL_INFO -> Log.i(fullTag, text, tr)
            LogLevel.LEVEL_WARNING -> Log.w(fullTag, text, tr)
            else -> Log.e(fullTag, text, tr)
        }
    }
}
