/*
 * Routes the cloud-config library's log calls to trackLogger at the same level, with warning
 * mapped to warn.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.heytap.common.Logger
import com.oplus.nearx.track.internal.utils.trackLogger

/**
 * Sends each level hook to the track logger.
 */
class CloudConfigLogHook : Logger.ILogHook {
    /**
     * Format, throwable and arguments are forwarded unchanged, with the varargs spread through
     * *obj.
     */
    override fun verbose(tag: String, format: String, tr: Throwable?, vararg obj: Any?): Boolean {
        trackLogger().verbose(tag, format, tr, *obj)
        // Every level returns true after forwarding.
        return true
    }

    override fun debug(tag: String, format: String, tr: Throwable?, vararg obj: Any?): Boolean {
        trackLogger().debug(tag, format, tr, *obj)
        return true
    }

    override fun info(tag: String, format: String, tr: Throwable?, vararg obj: Any?): Boolean {
        trackLogger().info(tag, format, tr, *obj)
        return true
    }

    override fun warning(tag: String, format: String, tr: Throwable?, vararg obj: Any?): Boolean {
        trackLogger().warn(tag, format, tr, *obj)
        return true
    }

    override fun error(tag: String, format: String, tr: Throwable?, vararg obj: Any?): Boolean {
        trackLogger().error(tag, format, tr, *obj)
        return true
    }

}
