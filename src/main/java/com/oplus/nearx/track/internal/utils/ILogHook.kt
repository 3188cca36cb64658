/*
 * Declares one check per log level. Each check receives the tag, format, optional throwable and
 * format arguments, so an implementation can decide for each call whether that message is logged.
 */
package com.oplus.nearx.track.internal.utils

interface ILogHook {

    fun isVerboseEnabled(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean

    fun isDebugEnabled(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean

    fun isInfoEnabled(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean

    fun isWarnEnabled(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean

    fun isErrorEnabled(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean

}
