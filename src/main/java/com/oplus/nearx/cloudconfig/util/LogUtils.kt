/*
 * Keeps one process-wide logger; setLogger replaces it, and log does nothing until one is set.
 */
package com.oplus.nearx.cloudconfig.util

import com.heytap.common.Logger

/**
 * The logger of the last built controller, for code that has none at hand.
 */
object LogUtils {
    @Volatile
    private var logger: Logger? = null

    fun setLogger(logger: Logger) {
        this.logger = logger
    }

    fun log(tag: String, msg: String) {
        logger?.debug(tag, msg)
    }
}
