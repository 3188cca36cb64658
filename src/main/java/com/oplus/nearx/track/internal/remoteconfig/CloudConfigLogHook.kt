package com.oplus.nearx.track.internal.remoteconfig

import com.heytap.common.Logger
import com.oplus.nearx.track.internal.utils.trackLogger

/**
 * Sends each level hook to the track logger: a verbose, b debug, c info, d warn, e error.
 */
class CloudConfigLogHook : Logger.ILogHook {
    override fun a(tag: String, format: String, tr: Throwable?, vararg obj: Any): Boolean {
        trackLogger().verbose(tag, format, tr, obj)
        // Every level returns true.
        return true
    }

    override fun b(tag: String, format: String, tr: Throwable?, vararg obj: Any): Boolean {
        trackLogger().debug(tag, format, tr, obj)
        return true
    }

    override fun c(tag: String, format: String, tr: Throwable?, vararg obj: Any): Boolean {
        trackLogger().info(tag, format, tr, obj)
        return true
    }

    override fun d(tag: String, format: String, tr: Throwable?, vararg obj: Any): Boolean {
        trackLogger().warn(tag, format, tr, obj)
        return true
    }

    override fun e(tag: String, format: String, tr: Throwable?, vararg obj: Any): Boolean {
        trackLogger().error(tag, format, tr, obj)
        return true
    }

}
