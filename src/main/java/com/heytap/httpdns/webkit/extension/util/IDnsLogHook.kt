package com.heytap.httpdns.webkit.extension.util

/**
 * Receives log calls, one method per level. Each returns whether the call was handled.
 */
interface IDnsLogHook {

    /**
     * No format arguments are supplied to any of these methods. The format arrives as the caller
     * wrote it.
     */
    fun logError(tag: String, format: String, tr: Throwable?): Boolean


    fun logDebug(tag: String, format: String, tr: Throwable?): Boolean

    fun logInfo(tag: String, format: String, tr: Throwable?): Boolean

    fun logWarning(tag: String, format: String, tr: Throwable?): Boolean

    fun logVerbose(tag: String, format: String, tr: Throwable?): Boolean
}
