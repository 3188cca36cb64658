/*
 * Implements ILogHook with a single switch: every level check ignores its arguments and returns
 * the mutable enabled flag, which starts false. The companion keeps one shared instance, so
 * setting enabled on getInstance() changes the result for every caller of it.
 */
package com.oplus.nearx.track.internal.utils

class DefaultLogHook : ILogHook {

    var enabled: Boolean = false
    override fun isVerboseEnabled(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean {
        return enabled
    }

    override fun isDebugEnabled(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean {
        return enabled
    }

    override fun isInfoEnabled(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean {
        return enabled
    }

    override fun isWarnEnabled(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean {
        return enabled
    }

    override fun isErrorEnabled(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean {
        return enabled
    }
    companion object {
        private val INSTANCE = DefaultLogHook()

        fun getInstance(): DefaultLogHook {
            return INSTANCE
        }
    }
}
