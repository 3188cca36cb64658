/*
 * Wraps a platform WebView behind IWebView, so the host can configure it, load pages and receive
 * events. Most setters write straight to WebSettings, while the user agent parts, injected scripts
 * and scroll flags are kept in fields and used later. feedClient is installed at construction, but
 * the chrome client exists only after setupWebChromeClient runs. Both clients share
 * progressChangedFilter, which every load resets. Page messages, script results and scroll changes
 * go out through eventListener, together with a WebViewInfo snapshot.
 */
package com.oplus.feed.webview

import android.annotation.SuppressLint
import android.os.Build
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import com.oplus.feed.component.react.IReactContext
import com.oplus.feed.component.webview.IWebChromeClient
import com.oplus.feed.component.webview.IWebView
import com.oplus.feed.component.webview.IWebViewClient
import com.oplus.feed.component.webview.IWebViewEvent
import com.oplus.feed.component.webview.IWebViewInfo

/**
 * The web view that FeedWebViewComponent hands to the React side: it applies the host's settings,
 * runs its commands and reports pages, scrolling and messages to the three listeners.
 */
@SuppressLint("ViewConstructor", "SetJavaScriptEnabled")
class FeedWebView(
    private val feedReactContext: IReactContext,
    val eventListener: IWebViewEvent,
    val clientListener: IWebViewClient,
    val chromeClientListener: IWebChromeClient,
) : WebView(feedReactContext.getContext()), IWebView {

    companion object {
        private const val TAG = "FeedWebView"
        /**
         * The global name pages see; adding and removing the bridge must use the same name.
         */
        const val JAVASCRIPT_INTERFACE = "ReactNativeWebView"

        /** A snapshot of the view's state for the listeners. */
        @JvmStatic
        fun toWebViewInfo(webView: FeedWebView): IWebViewInfo =
            WebViewInfo(webView.id, webView.title, webView.canGoBack(), webView.canGoForward())

        /**
         * Gives the same snapshot as toWebViewInfo; the messages in this class use this one.
         */
        @JvmStatic
        fun convert(webView: FeedWebView): IWebViewInfo = toWebViewInfo(webView)
    }

    /**
     * Values are copied when the instance is created, so a kept instance does not follow later
     * navigation.
     */
    private class WebViewInfo(
        private val id: Int,
        private val title: String?,
        private val back: Boolean,
        private val forward: Boolean
    ) : IWebViewInfo {
        override fun getId() = id
        override fun getTitle() = title
        override fun canGoBack() = back
        override fun canGoForward() = forward
    }

    /**
     * Set once a navigation was handed to the host, so progress of the abandoned load is not
     * reported.
     */
    class ProgressChangedFilter {
        /**
         * Java sees the property getter as isChanged(). Without the rename it would clash with the
         * explicit getChanged() below; both return the same flag.
         */
        @get:JvmName("isChanged")
        var changed = false

        fun getChanged() = changed
    }

    /**
     * Shared with feedClient and the chrome client. webViewLoadUrl and loadHtml set it back to
     * false, so the new load's progress is reported.
     */
    val progressChangedFilter = ProgressChangedFilter()
    private val feedClient = FeedWebViewClient(this, clientListener)
    /**
     * Null until setupWebChromeClient runs; until then, the lifecycle and protected-media
     * forwarding below does nothing.
     */
    private var chromeClient: FeedWebChromeClient? = null
    /**
     * The last URL asked for, kept apart from the loaded url; bridge messages fall back to it
     * while url is null.
     */
    private var webUrl: String? = null
    /**
     * Kept, along with the next flag, so that a rebuilt chrome client gets the current values.
     */
    private var allowsFullscreenVideo = false
    private var allowsProtectedMedia = false
    private var injectedJS: String? = null
    private var injectedJSBeforeContentLoaded: String? = null
    private var userAgent: String? = null
    private var applicationNameForUserAgent: String? = null
    /**
     * When false, scrollTo ignores calls and the scroll bars are hidden.
     */
    private var scrollEnabled = true
    /**
     * Gates the detailed report from onScrollChanged; onSizeChanged uses contentSizeChangeEnabled
     * instead.
     */
    private var scrollEventEnabled = false
    private var contentSizeChangeEnabled = false
    /**
     * When true, every touch asks the parent not to take the gesture.
     */
    private var nestedScrollEnabled = false

    init {
        feedClient.setProgressChangedFilter(progressChangedFilter)
        // Property initializers run before init, so feedClient and the filter already exist here.
        webViewClient = feedClient
    }

    /**
     * Builds a client with the stored fullscreen and protected-media flags and the shared filter,
     * then installs it on webView.
     */
    fun setupWebChromeClient(webView: FeedWebView) {
        val client = FeedWebChromeClient(webView, allowsFullscreenVideo, chromeClientListener)
        client.allowsProtectedMedia = allowsProtectedMedia
        client.setProgressChangedFilter(progressChangedFilter)
        chromeClient = client
        webView.webChromeClient = client
    }

    fun setMixedContentModeValue(settings: WebSettings, mode: String) {
        // The match is case-sensitive: only "always" and "compatibility" loosen the mode, and
        // anything else, such as "Always", means never allow.
        settings.mixedContentMode = when (mode) {
            "always" -> WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            "compatibility" -> WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            else -> WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
    }

    fun setIgnoreErrFailedForThisURL(url: String?) {
        feedClient.setIgnoredErrorUrl(url)
    }

    fun injectJavaScript() {
        evaluateInjected(injectedJS)
    }

    fun injectJavaScriptBeforeContentLoaded() {
        evaluateInjected(injectedJSBeforeContentLoaded)
    }

    /**
     * Does nothing when JavaScript is off or the script is null or empty. The wrapping function
     * gives the script its own scope, so "a=1" runs inside (function() { a=1; })();, and the
     * result is discarded.
     */
    private fun evaluateInjected(script: String?) {
        if (settings.javaScriptEnabled && !script.isNullOrEmpty()) {
            evaluateJavascript("(function() {\n$script;\n})();", null)
        }
    }

    override fun webViewLoadUrl(url: String?, headers: MutableMap<String, String>?) {
        // Blank URLs are ignored, so webUrl and the filter stay as they were.
        if (url.isNullOrBlank()) return
        logEvent(TAG, "loadUrl:$url")
        webUrl = url
        progressChangedFilter.changed = false
        // Null headers become an empty map.
        loadUrl(url, headers ?: mutableMapOf())
    }

    override fun loadHtml(html: String?, baseUrl: String, historyUrl: String?, mimeType: String?, encoding: String?) {
        progressChangedFilter.changed = false
        // Null html loads an empty page, and the mime type and encoding default to text/html and
        // UTF-8; webUrl is left unchanged.
        loadDataWithBaseURL(baseUrl, html ?: "", mimeType ?: "text/html", encoding ?: "UTF-8", historyUrl)
    }

    override fun postData(url: String?, postData: ByteArray?) {
        if (url.isNullOrBlank()) return
        // A null body posts zero bytes.
        postUrl(url, postData ?: ByteArray(0))
    }

    /** The script's result comes back as a message, tagged with the caller's uuid. */
    override fun webViewEvaluateJavascript(js: String?, uuid: String?) {
        if (js.isNullOrEmpty()) return
        // WebView hands over the result as a JSON string, such as "null" for undefined; without a
        // uuid, the result is dropped.
        evaluateJavascript(js) { result ->
            if (uuid != null) {
                eventListener.onMessage(convert(this), url ?: "", result, uuid, feedClient.isLoading(this))
            }
        }
    }

    override fun setWebViewUrl(webViewUrl: String?) {
        webUrl = webViewUrl
    }

    override fun getWebViewUrl(): String? = webUrl

    override fun getReactContext(): IReactContext = feedReactContext

    override fun setCacheMode(cacheMode: String?) {
        // Unknown or null modes fall back to LOAD_DEFAULT.
        settings.cacheMode = when (cacheMode) {
            "LOAD_CACHE_ONLY" -> WebSettings.LOAD_CACHE_ONLY
            "LOAD_CACHE_ELSE_NETWORK" -> WebSettings.LOAD_CACHE_ELSE_NETWORK
            "LOAD_NO_CACHE" -> WebSettings.LOAD_NO_CACHE
            else -> WebSettings.LOAD_DEFAULT
        }
    }

    override fun setAllowFileAccess(allowFileAccess: Boolean) {
        settings.allowFileAccess = allowFileAccess
    }

    @Suppress("DEPRECATION")
    override fun setAllowFileAccessFromFileURLs(allow: Boolean) {
        settings.allowFileAccessFromFileURLs = allow
    }

    @Suppress("DEPRECATION")
    override fun setAllowUniversalAccessFromFileURLs(allow: Boolean) {
        settings.allowUniversalAccessFromFileURLs = allow
    }

    override fun setMixedContentMode(mixedContentMode: String?) {
        // Null is treated as never.
        setMixedContentModeValue(settings, mixedContentMode ?: "never")
    }

    override fun setDomStorageEnabled(domStorageEnabled: Boolean) {
        settings.domStorageEnabled = domStorageEnabled
    }

    override fun setUserAgent(userAgent: String?) {
        this.userAgent = userAgent
        applyUserAgent()
    }

    override fun setApplicationNameForUserAgent(applicationNameForUserAgent: String?) {
        this.applicationNameForUserAgent = applicationNameForUserAgent
        applyUserAgent()
    }

    /** A given user agent wins; else the application name is appended to the default one. */
    private fun applyUserAgent() {
        // With userAgent null and the name "App/1", the result is the default agent plus " App/1".
        // When both are null, null is set, which WebView takes as its default. Clearing userAgent
        // lets the name apply again.
        settings.userAgentString = userAgent ?: applicationNameForUserAgent?.let {
            WebSettings.getDefaultUserAgent(context) + " " + it
        }
    }

    override fun setUrlPrefixesForDefaultIntent(urlPrefixesForDefaultIntent: List<Any>?) {
        feedClient.setUrlPrefixesForDefaultIntent(urlPrefixesForDefaultIntent)
    }

    override fun setBasicAuthCredential(username: String?, password: String?) {
        // Both parts are needed; a missing one clears the credential.
        feedClient.setBasicAuthCredential(
            if (username != null && password != null) BasicAuthCredential(username, password) else null
        )
    }

    override fun setAllowsProtectedMedia(enabled: Boolean) {
        // Stored for later rebuilds, and pushed to the current client if there is one.
        allowsProtectedMedia = enabled
        chromeClient?.allowsProtectedMedia = enabled
    }

    override fun setJavaScriptEnabled(enabled: Boolean) {
        settings.javaScriptEnabled = enabled
    }

    override fun setJavaScriptCanOpenWindowsAutomatically(javaScriptCanOpenWindowsAutomatically: Boolean) {
        settings.javaScriptCanOpenWindowsAutomatically = javaScriptCanOpenWindowsAutomatically
    }

    /** The chrome client takes this flag when built, so it is built anew. */
    override fun setAllowsFullscreenVideo(allowsFullscreenVideo: Boolean) {
        this.allowsFullscreenVideo = allowsFullscreenVideo
        // The only call in this class that installs a chrome client.
        setupWebChromeClient(this)
    }

    override fun setMediaPlaybackRequiresUserAction(mediaPlaybackRequiresUserAction: Boolean) {
        // True makes media wait for a user gesture.
        settings.mediaPlaybackRequiresUserGesture = mediaPlaybackRequiresUserAction
    }

    @Suppress("DEPRECATION")
    override fun setSaveFormDataDisabled(saveFormDataDisabled: Boolean) {
        // Inverted: disabling turns saveFormData off.
        settings.saveFormData = !saveFormDataDisabled
    }

    // Injected scripts always run in the main frame: this web view has no per-frame injection.
    override fun setInjectedJavaScriptForMainFrameOnly(enabled: Boolean) {}

    override fun setInjectedJavaScriptBeforeContentLoadedForMainFrameOnly(enabled: Boolean) {}

    /**
     * Stored only; nothing runs until injectJavaScript is called, and the same holds for the
     * before-content script.
     */
    override fun setInjectedJavaScript(injectedJavaScript: String?) {
        injectedJS = injectedJavaScript
    }

    override fun setInjectedJavaScriptBeforeContentLoaded(injectedJavaScriptBeforeContentLoaded: String?) {
        injectedJSBeforeContentLoaded = injectedJavaScriptBeforeContentLoaded
    }

    override fun setSupportMultipleWindows(supportMultipleWindows: Boolean) {
        // When true, window.open asks the chrome client for a new window instead of loading in
        // place.
        settings.setSupportMultipleWindows(supportMultipleWindows)
    }

    @Suppress("DEPRECATION")
    override fun setIncognito(incognito: Boolean) {
        // Passing false does nothing, so earlier clearing and the no-cache mode remain.
        if (!incognito) return
        // CookieManager is shared by the whole app, so every web view loses its cookies.
        CookieManager.getInstance().removeAllCookies(null)
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.saveFormData = false
        clearHistory()
        clearCache(true)
        clearFormData()
    }

    override fun setOnScroll(enabled: Boolean) {
        scrollEventEnabled = enabled
    }

    override fun setOnContentSizeChange(onContentSizeChange: Boolean) {
        contentSizeChangeEnabled = onContentSizeChange
    }

    override fun setThirdPartyCookiesEnabled(thirdPartyCookiesEnabled: Boolean) {
        // Applies to this view only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, thirdPartyCookiesEnabled)
    }

    override fun setScalesPageToFit(scalesPageToFit: Boolean) {
        // Both switch together: a wide viewport, zoomed out to fit the page width.
        settings.loadWithOverviewMode = scalesPageToFit
        settings.useWideViewPort = scalesPageToFit
    }

    override fun setDisplayZoomControls(displayZoomControls: Boolean) {
        settings.displayZoomControls = displayZoomControls
    }

    override fun setBuiltInZoomControls(builtInZoomControls: Boolean) {
        settings.builtInZoomControls = builtInZoomControls
    }

    /** Pages post to the host through window.ReactNativeWebView.postMessage(data). */
    @SuppressLint("JavascriptInterface", "AddJavascriptInterface")
    override fun setMessagingEnabled(messagingEnabled: Boolean) {
        if (messagingEnabled) {
            // The object appears only to pages loaded after this call; removal likewise takes
            // effect at the next load.
            addJavascriptInterface(Bridge(), JAVASCRIPT_INTERFACE)
        } else {
            removeJavascriptInterface(JAVASCRIPT_INTERFACE)
        }
    }

    private inner class Bridge {
        @JavascriptInterface
        fun postMessage(message: String) {
            // JavaScript calls in on a background thread
            post {
                // A null uuid marks a page message, as opposed to script results, which carry one;
                // url is read here on the UI thread.
                eventListener.onMessage(
                    convert(this@FeedWebView), url ?: webUrl ?: "", message, null,
                    feedClient.isLoading(this@FeedWebView)
                )
            }
        }
    }

    override fun setGeolocationEnabled(enabled: Boolean) {
        settings.setGeolocationEnabled(enabled)
    }

    @Suppress("DEPRECATION")
    override fun setForceDarkOn(forceDarkOn: Boolean) {
        // Below Q the flag is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            settings.forceDark = if (forceDarkOn) WebSettings.FORCE_DARK_ON else WebSettings.FORCE_DARK_OFF
        }
    }

    override fun setNestedScrollEnabled(nestedScrollEnabled: Boolean) {
        this.nestedScrollEnabled = nestedScrollEnabled
    }

    override fun setScrollEnabled(scrollEnabled: Boolean) {
        this.scrollEnabled = scrollEnabled
        // Only the scroll bars and scrollTo follow this flag.
        isVerticalScrollBarEnabled = scrollEnabled
        isHorizontalScrollBarEnabled = scrollEnabled
    }

    override fun setMinimumFontSize(size: Int) {
        settings.minimumFontSize = size
    }

    override fun setTextZoom(size: Int) {
        // A percentage: 100 is normal size, and 150 is half as large again.
        settings.textZoom = size
    }

    override fun webViewRequestFocus() {
        requestFocus()
    }

    override fun webViewReload() = reload()

    override fun webViewGoBack() = goBack()

    override fun webViewGoForward() = goForward()

    override fun webViewStopLoading() = stopLoading()

    override fun webViewClearHistory() = clearHistory()

    override fun webViewClearCache() = clearCache(true)

    @Suppress("DEPRECATION")
    override fun webViewClearFormData() = clearFormData()

    override fun onHostResume() {
        // Lifecycle calls reach the chrome client only once it has been built.
        chromeClient?.onHostResume()
    }

    override fun onHostPause() {
        chromeClient?.onHostPause()
    }

    override fun onHostDestroy() {
        // The chrome client hears of the destroy before the view goes away.
        chromeClient?.onHostDestroy()
        webViewDestroy()
    }

    /**
     * The view leaves its parent first, as WebView requires before destroy, and any fullscreen
     * custom view is closed; afterwards the view must not be used.
     */
    override fun webViewDestroy() {
        (parent as? ViewGroup)?.removeView(this)
        chromeClient?.onHideCustomView()
        destroy()
    }

    override fun scrollTo(x: Int, y: Int) {
        // Programmatic scrolls are dropped while scrolling is off.
        if (scrollEnabled) super.scrollTo(x, y)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Always sent with the new and old top offsets, whatever the flags.
        eventListener.onPageScrollChanged(l, t, oldt)
        if (scrollEventEnabled) reportScroll()
    }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
        // A resize sends the same report as a scroll.
        if (contentSizeChangeEnabled) reportScroll()
    }

    private fun reportScroll() {
        // Reports the offsets, the full scroll ranges, the view's size and the page's
        // contentHeight.
        eventListener.onScrollChanged(
            scrollX, scrollY, computeHorizontalScrollRange(), computeVerticalScrollRange(),
            width, height, contentHeight
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Also taken when eventListener claims the touch point; this is checked on every event,
        // and the event still reaches WebView.
        if (nestedScrollEnabled || eventListener.interceptTouch(event.x.toInt(), event.y.toInt())) {
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return super.onTouchEvent(event)
    }
}
