package com.oplus.feed.webview

// Logging helpers
fun logDebug(tag: String, msg: String?) {
    // no-op
}

/**
 * Discards its arguments, like logDebug. Only the LogUtils calls produce output.
 */
fun logInfo(tag: String, msg: String?) {
    // no-op
}
