/*
 * Operations a host uses to drive one web view: loading content by URL, POST body or inline HTML,
 * changing settings through setters, moving through history, clearing stored state, running
 * JavaScript and passing on host pause, resume and destroy. getReactContext links the view to the
 * React host context it belongs to.
 */
package com.oplus.feed.component.webview

import com.oplus.feed.component.react.IReactContext

interface IWebView {
    /**
     * headers defaults to null, so callers may pass the URL alone.
     */
    fun webViewLoadUrl(url: String?, headers: MutableMap<String, String>? = null)
    fun setScrollEnabled(scrollEnabled: Boolean)
    fun webViewRequestFocus()
    fun setWebViewUrl(webViewUrl: String?)
    fun getReactContext(): IReactContext
    fun getWebViewUrl(): String?

    fun setCacheMode(cacheMode: String?)

    fun setAllowFileAccess(allowFileAccess: Boolean)

    fun setAllowFileAccessFromFileURLs(allow: Boolean)

    fun setAllowUniversalAccessFromFileURLs(allow: Boolean)

    /**
     * Takes the mode as a nullable string rather than a numeric constant, as setCacheMode does.
     */
    fun setMixedContentMode(mixedContentMode: String?)

    fun setDomStorageEnabled(domStorageEnabled: Boolean)

    fun setUserAgent(userAgent: String?)

    fun setUrlPrefixesForDefaultIntent(urlPrefixesForDefaultIntent: List<Any>?)

    fun setAllowsProtectedMedia(enabled: Boolean)

    /**
     * Answers HTTP auth challenges with these; null clears them, so challenges are cancelled.
     */
    fun setBasicAuthCredential(username: String?, password: String?)

    fun setJavaScriptEnabled(enabled: Boolean)

    fun setJavaScriptCanOpenWindowsAutomatically(javaScriptCanOpenWindowsAutomatically: Boolean)

    fun setAllowsFullscreenVideo(allowsFullscreenVideo: Boolean)

    fun setMediaPlaybackRequiresUserAction(mediaPlaybackRequiresUserAction: Boolean)

    fun setSaveFormDataDisabled(saveFormDataDisabled: Boolean)

    /**
     * Main-frame-only flag for the script given to setInjectedJavaScript; the script injected
     * before content loads has its own flag further down.
     */
    fun setInjectedJavaScriptForMainFrameOnly(enabled: Boolean)

    fun setInjectedJavaScript(injectedJavaScript: String?)

    fun setInjectedJavaScriptBeforeContentLoaded(injectedJavaScriptBeforeContentLoaded: String?)

    fun setInjectedJavaScriptBeforeContentLoadedForMainFrameOnly(enabled: Boolean)

    fun setSupportMultipleWindows(supportMultipleWindows: Boolean)

    fun webViewDestroy()

    fun webViewClearHistory()

    fun webViewClearCache()

    fun webViewClearFormData()

    fun webViewStopLoading()

    /**
     * Host lifecycle notifications passed to the view; tearing down the view itself is the
     * separate webViewDestroy call.
     */
    fun onHostPause()

    fun onHostResume()

    fun onHostDestroy()

    fun postData(url: String?, postData: ByteArray?)

    /**
     * The uuid travels with the script; IWebViewEvent.onMessage also carries a uuid.
     */
    fun webViewEvaluateJavascript(js: String?, uuid: String?)

    fun setIncognito(incognito: Boolean)

    fun setOnScroll(enabled: Boolean)

    fun setThirdPartyCookiesEnabled(thirdPartyCookiesEnabled: Boolean)

    fun setScalesPageToFit(scalesPageToFit: Boolean)

    fun setDisplayZoomControls(displayZoomControls: Boolean)

    fun setMessagingEnabled(messagingEnabled: Boolean)

    fun setOnContentSizeChange(onContentSizeChange: Boolean)

    fun setApplicationNameForUserAgent(applicationNameForUserAgent: String?)

    fun setGeolocationEnabled(enabled: Boolean)


    fun setForceDarkOn(forceDarkOn: Boolean)


    fun setNestedScrollEnabled(nestedScrollEnabled: Boolean)

    fun setBuiltInZoomControls(builtInZoomControls: Boolean)

    fun setMinimumFontSize(size: Int)

    fun setTextZoom(size: Int)

    fun webViewReload()

    fun webViewGoBack()

    fun webViewGoForward()

    /**
     * baseUrl is the only non-null parameter; the HTML, history URL, MIME type and encoding may
     * all be null.
     */
    fun loadHtml(html: String?, baseUrl: String, historyUrl: String?, mimeType: String?, encoding: String?)
}
