package com.oplus.feed.webview

import android.app.Activity
import com.oplus.feed.component.react.IReactContext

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

/**
 * Web view event trace; discarded like logDebug and logInfo.
 */
fun logEvent(tag: String, msg: String?) {
    // no-op
}

// IReactContext and IWebView declare functions; the clients read them as properties.
val IReactContext.currentActivity: Activity?
    get() = getActivity()

val IReactContext.sessionId: Long?
    get() = getSessionId()

val IReactContext.isAlive: Boolean
    get() = isAlive()

val FeedWebView.reactContext: IReactContext
    get() = getReactContext()

val FeedWebView.webViewUrl: String?
    get() = getWebViewUrl()
