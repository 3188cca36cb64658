/*
 * Bridges a React Native view to a web view supplied by the component framework.
 * createViewInstance fetches IWebViewComponent, builds one inner Listener per view and hands it
 * over as every callback interface; the listener is kept in a weak map and registered for host
 * lifecycle. Props and commands cast the view to IWebView and forward to it. The Listener turns
 * web view callbacks into direct events sent to the view's React tag, and passes geolocation,
 * file, permission and download requests to WebViewModule while a React instance is active.
 * onDropViewInstance undoes the registration and destroys the web view.
 */
package com.oplus.feed.react.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.uimanager.events.Event
import com.facebook.react.views.scroll.ScrollEvent
import com.facebook.react.views.scroll.ScrollEventType
import com.oplus.feed.base.log.LogUtils
import com.oplus.feed.component.react.IReactContext
import com.oplus.feed.component.webview.IWebChromeClient
import com.oplus.feed.component.webview.IWebView
import com.oplus.feed.component.webview.IWebViewClient
import com.oplus.feed.component.webview.IWebViewComponent
import com.oplus.feed.component.webview.IWebViewEvent
import com.oplus.feed.component.webview.IWebViewInfo
import com.oplus.feed.component.webview.bean.IGeolocationPermission
import com.oplus.feed.component.webview.bean.IPermissionRequest
import com.oplus.feed.component.webview.bean.IValueCallback
import com.oplus.feed.react.webview.event.TopHttpErrorEvent
import com.oplus.feed.react.webview.event.TopLoadingErrorEvent
import com.oplus.feed.react.webview.event.TopLoadingFinishEvent
import com.oplus.feed.react.webview.event.TopLoadingProgressEvent
import com.oplus.feed.react.webview.event.TopLoadingStartEvent
import com.oplus.feed.react.webview.event.TopMessageEvent
import com.oplus.feed.react.webview.event.TopRenderProcessGoneEvent
import com.sylelix.ostitch.model.ComponentRequest
import java.util.WeakHashMap
import org.json.JSONObject

/**
 * The React Native web-view component: the view comes from "FeedWebViewComponent"; props and
 * commands go to it as IWebView, and its callbacks come back as the top* events.
 */
class WebViewManager(private val context: ReactApplicationContext) : SimpleViewManager<View>() {

    companion object {
        /**
         * The name JavaScript uses to refer to this native component.
         */
        const val REACT_CLASS = "FeedWebView"
        private const val TAG = "WebViewManager"
        /**
         * Loaded, or used as the base URL, when the source has no uri or no baseUrl.
         */
        private const val BLANK_URL = "about:blank"
        // Schemes the web view loads itself; any other one is handed to the system.
        private val WEB_SCHEMES = setOf("http", "https", "file", "about", "data", "javascript", "blob")
    }

    /**
     * Weak keys let a view that is no longer referenced be collected; props such as
     * allowsProtectedMedia reach a view's listener through this map.
     */
    private val listeners = WeakHashMap<View, Listener>()

    override fun getName(): String = REACT_CLASS

    override fun createViewInstance(reactContext: ThemedReactContext): View {
        // Looked up by name on every view creation; a null result fails at once with
        // IllegalArgumentException from requireNotNull.
        val component = ComponentRequest.Builder("FeedWebViewComponent", IWebViewComponent::class.java)
            .build().component
        requireNotNull(component) { "FeedWebViewComponent is not registered" }
        val listener = Listener(reactContext)
        // The same listener serves as IReactContext, IWebViewEvent, IWebViewClient and
        // IWebChromeClient.
        val view = component.createWebView(listener, listener, listener, listener)
        // dispatch and the lifecycle forwarders read this property, so it is set right after
        // creation, before the view is returned.
        listener.view = view
        // Lets host resume, pause and destroy reach the web view until onDropViewInstance
        // unregisters it.
        reactContext.addLifecycleEventListener(listener)
        listeners[view] = listener
        return view
    }

    override fun onDropViewInstance(view: View) {
        super.onDropViewInstance(view)
        // The listener is unregistered before the web view is destroyed, so no later lifecycle
        // call reaches the destroyed view.
        listeners.remove(view)?.let { it.reactContext.removeLifecycleEventListener(it) }
        (view as IWebView).webViewDestroy()
    }

    /**
     * Each direct event is exported under a name made by dropping "top" and adding "on"; the
     * scroll name topScroll becomes onScroll the same way.
     */
    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> {
        val map = MapBuilder.newHashMap<String, Any>()
        for (name in listOf(
            TopLoadingStartEvent.EVENT_NAME, TopLoadingFinishEvent.EVENT_NAME,
            TopLoadingErrorEvent.EVENT_NAME, TopHttpErrorEvent.EVENT_NAME,
            TopLoadingProgressEvent.EVENT_NAME, TopMessageEvent.EVENT_NAME,
            TopRenderProcessGoneEvent.EVENT_NAME, ScrollEventType.getJSEventName(ScrollEventType.SCROLL)
        )) {
            // topLoadingStart -> onLoadingStart
            map[name] = MapBuilder.of("registrationName", "on" + name.removePrefix("top"))
        }
        return map
    }

    /**
     * Commands arrive by name; unknown names are logged, not thrown. With null args, loadUrl and
     * injectJavaScript pass null to the view, while postMessage posts an empty string.
     */
    override fun receiveCommand(root: View, commandId: String, args: ReadableArray?) {
        val view = root as IWebView
        when (commandId) {
            "goBack" -> view.webViewGoBack()
            "goForward" -> view.webViewGoForward()
            "reload" -> view.webViewReload()
            "stopLoading" -> view.webViewStopLoading()
            "requestFocus" -> view.webViewRequestFocus()
            "clearCache" -> view.webViewClearCache()
            "clearHistory" -> view.webViewClearHistory()
            "clearFormData" -> view.webViewClearFormData()
            "loadUrl" -> view.webViewLoadUrl(args?.getString(0))
            "injectJavaScript" -> view.webViewEvaluateJavascript(args?.getString(0), null)
            "postMessage" -> {
                // JSONObject.quote turns the data into a quoted, escaped JavaScript string (a"b
                // becomes "a\"b"), which the script sends as the data of a MessageEvent dispatched
                // on document.
                val data = JSONObject.quote(args?.getString(0) ?: "")
                view.webViewEvaluateJavascript(
                    "(function(){document.dispatchEvent(new MessageEvent('message',{data:$data}));})();",
                    null
                )
            }
            else -> LogUtils.logWarn(TAG, "unknown command:$commandId")
        }
    }

    /** {uri, method, body, headers} loads a page; {html, baseUrl} loads markup. */
    @ReactProp(name = "source")
    fun setSource(root: View, source: ReadableMap?) {
        val view = root as IWebView
        // An html key wins over uri: the markup loads with baseUrl, or about:blank when it is
        // absent, and that URL is also recorded on the view.
        if (source != null && source.hasKey("html")) {
            val baseUrl = if (source.hasKey("baseUrl")) source.getString("baseUrl") else null
            view.setWebViewUrl(baseUrl ?: BLANK_URL)
            view.loadHtml(source.getString("html"), baseUrl ?: BLANK_URL, null, "text/html", "UTF-8")
            return
        }
        val url = if (source != null && source.hasKey("uri")) source.getString("uri") else null
        // A null source, a missing uri and a blank uri all load about:blank, which replaces the
        // previous page.
        if (url.isNullOrBlank()) {
            view.setWebViewUrl(BLANK_URL)
            view.webViewLoadUrl(BLANK_URL)
            return
        }
        view.setWebViewUrl(url)
        // source is non-null here because url came from it; the method comparison ignores case, so
        // "post" also posts.
        if (source!!.hasKey("method") && source.getString("method").equals("POST", true)) {
            val body = if (source.hasKey("body")) source.getString("body") else null
            // The body is encoded with toByteArray's UTF-8 default; without a body, null is
            // posted.
            view.postData(url, body?.toByteArray())
            return
        }
        val headers = mutableMapOf<String, String>()
        // Header values of any type are converted to strings with toString.
        source.getMap("headers")?.toHashMap()?.forEach { (k, v) -> headers[k] = v.toString() }
        view.webViewLoadUrl(url, headers)
    }

    @ReactProp(name = "cacheMode")
    fun setCacheMode(view: View, value: String?) = (view as IWebView).setCacheMode(value)

    @ReactProp(name = "allowFileAccess")
    fun setAllowFileAccess(view: View, value: Boolean) = (view as IWebView).setAllowFileAccess(value)

    @ReactProp(name = "allowFileAccessFromFileURLs")
    fun setAllowFileAccessFromFileURLs(view: View, value: Boolean) =
        (view as IWebView).setAllowFileAccessFromFileURLs(value)

    @ReactProp(name = "allowUniversalAccessFromFileURLs")
    fun setAllowUniversalAccessFromFileURLs(view: View, value: Boolean) =
        (view as IWebView).setAllowUniversalAccessFromFileURLs(value)

    @ReactProp(name = "mixedContentMode")
    fun setMixedContentMode(view: View, value: String?) = (view as IWebView).setMixedContentMode(value)

    @ReactProp(name = "domStorageEnabled")
    fun setDomStorageEnabled(view: View, value: Boolean) = (view as IWebView).setDomStorageEnabled(value)

    @ReactProp(name = "userAgent")
    fun setUserAgent(view: View, value: String?) = (view as IWebView).setUserAgent(value)

    @ReactProp(name = "applicationNameForUserAgent")
    fun setApplicationNameForUserAgent(view: View, value: String?) =
        (view as IWebView).setApplicationNameForUserAgent(value)

    /**
     * Null entries are filtered out; a null array passes null.
     */
    @ReactProp(name = "urlPrefixesForDefaultIntent")
    fun setUrlPrefixesForDefaultIntent(view: View, value: ReadableArray?) =
        (view as IWebView).setUrlPrefixesForDefaultIntent(value?.toArrayList()?.filterNotNull())

    @ReactProp(name = "allowsProtectedMedia")
    fun setAllowsProtectedMedia(view: View, value: Boolean) {
        // Also stored on the listener, because onPermissionRequest passes it to
        // WebViewModule.requestPermissions.
        listeners[view]?.allowsProtectedMedia = value
        (view as IWebView).setAllowsProtectedMedia(value)
    }

    /** {username, password}; null clears it. */
    @ReactProp(name = "basicAuthCredential")
    fun setBasicAuthCredential(view: View, value: ReadableMap?) =
        (view as IWebView).setBasicAuthCredential(value?.getString("username"), value?.getString("password"))

    @ReactProp(name = "javaScriptEnabled")
    fun setJavaScriptEnabled(view: View, value: Boolean) = (view as IWebView).setJavaScriptEnabled(value)

    @ReactProp(name = "javaScriptCanOpenWindowsAutomatically")
    fun setJavaScriptCanOpenWindowsAutomatically(view: View, value: Boolean) =
        (view as IWebView).setJavaScriptCanOpenWindowsAutomatically(value)

    @ReactProp(name = "allowsFullscreenVideo")
    fun setAllowsFullscreenVideo(view: View, value: Boolean) = (view as IWebView).setAllowsFullscreenVideo(value)

    @ReactProp(name = "mediaPlaybackRequiresUserAction")
    fun setMediaPlaybackRequiresUserAction(view: View, value: Boolean) =
        (view as IWebView).setMediaPlaybackRequiresUserAction(value)

    @ReactProp(name = "saveFormDataDisabled")
    fun setSaveFormDataDisabled(view: View, value: Boolean) = (view as IWebView).setSaveFormDataDisabled(value)

    @ReactProp(name = "injectedJavaScript")
    fun setInjectedJavaScript(view: View, value: String?) = (view as IWebView).setInjectedJavaScript(value)

    @ReactProp(name = "injectedJavaScriptBeforeContentLoaded")
    fun setInjectedJavaScriptBeforeContentLoaded(view: View, value: String?) =
        (view as IWebView).setInjectedJavaScriptBeforeContentLoaded(value)

    @ReactProp(name = "injectedJavaScriptForMainFrameOnly")
    fun setInjectedJavaScriptForMainFrameOnly(view: View, value: Boolean) =
        (view as IWebView).setInjectedJavaScriptForMainFrameOnly(value)

    @ReactProp(name = "injectedJavaScriptBeforeContentLoadedForMainFrameOnly")
    fun setInjectedJavaScriptBeforeContentLoadedForMainFrameOnly(view: View, value: Boolean) =
        (view as IWebView).setInjectedJavaScriptBeforeContentLoadedForMainFrameOnly(value)

    @ReactProp(name = "setSupportMultipleWindows")
    fun setSupportMultipleWindows(view: View, value: Boolean) = (view as IWebView).setSupportMultipleWindows(value)

    @ReactProp(name = "incognito")
    fun setIncognito(view: View, value: Boolean) = (view as IWebView).setIncognito(value)

    @ReactProp(name = "onScroll")
    fun setOnScroll(view: View, value: Boolean) = (view as IWebView).setOnScroll(value)

    @ReactProp(name = "thirdPartyCookiesEnabled")
    fun setThirdPartyCookiesEnabled(view: View, value: Boolean) =
        (view as IWebView).setThirdPartyCookiesEnabled(value)

    @ReactProp(name = "scalesPageToFit")
    fun setScalesPageToFit(view: View, value: Boolean) = (view as IWebView).setScalesPageToFit(value)

    @ReactProp(name = "displayZoomControls")
    fun setDisplayZoomControls(view: View, value: Boolean) = (view as IWebView).setDisplayZoomControls(value)

    @ReactProp(name = "builtInZoomControls")
    fun setBuiltInZoomControls(view: View, value: Boolean) = (view as IWebView).setBuiltInZoomControls(value)

    @ReactProp(name = "messagingEnabled")
    fun setMessagingEnabled(view: View, value: Boolean) = (view as IWebView).setMessagingEnabled(value)

    @ReactProp(name = "onContentSizeChange")
    fun setOnContentSizeChange(view: View, value: Boolean) = (view as IWebView).setOnContentSizeChange(value)

    @ReactProp(name = "geolocationEnabled")
    fun setGeolocationEnabled(view: View, value: Boolean) = (view as IWebView).setGeolocationEnabled(value)

    @ReactProp(name = "forceDarkOn")
    fun setForceDarkOn(view: View, value: Boolean) = (view as IWebView).setForceDarkOn(value)

    @ReactProp(name = "nestedScrollEnabled")
    fun setNestedScrollEnabled(view: View, value: Boolean) = (view as IWebView).setNestedScrollEnabled(value)

    /**
     * defaultBoolean true means that removing the prop turns scrolling back on instead of off.
     */
    @ReactProp(name = "scrollEnabled", defaultBoolean = true)
    fun setScrollEnabled(view: View, value: Boolean) = (view as IWebView).setScrollEnabled(value)

    @ReactProp(name = "minimumFontSize")
    fun setMinimumFontSize(view: View, value: Int) = (view as IWebView).setMinimumFontSize(value)

    /**
     * defaultInt 100 means an unset or removed textZoom returns to 100 percent.
     */
    @ReactProp(name = "textZoom", defaultInt = 100)
    fun setTextZoom(view: View, value: Int) = (view as IWebView).setTextZoom(value)

    /**
     * One per view: turns the web view's callbacks into events for JavaScript and hands file,
     * permission and download requests to WebViewModule.
     */
    private inner class Listener(val reactContext: ThemedReactContext) :
        IReactContext, IWebViewEvent, IWebViewClient, IWebChromeClient, LifecycleEventListener {
        // Set by createViewInstance right after the web view is created.
        lateinit var view: View
        // A copy of the allowsProtectedMedia prop, read when a page requests permissions.
        var allowsProtectedMedia = false

        // Evaluated on each access through the manager's application context; it is null without
        // an active React instance, and callers then fall back to refusing.
        private val module: WebViewModule?
            get() = if (context.hasActiveReactInstance()) context.getNativeModule(WebViewModule::class.java) else null

        private fun dispatch(event: Event<*>) {
            // The dispatcher is found by the view's React tag; if there is none, the event is
            // dropped.
            UIManagerHelper.getEventDispatcherForReactTag(reactContext, view.id)?.dispatchEvent(event)
        }

        private fun payload(info: IWebViewInfo, url: String?, loading: Boolean): WritableMap =
            Arguments.createMap().apply {
                // Numbers cross the bridge as doubles, so the view id is sent as one; canGoBack
                // and canGoForward come with every event.
                putDouble("target", info.getId().toDouble())
                putString("url", url)
                putString("title", info.getTitle())
                putBoolean("loading", loading)
                putBoolean("canGoBack", info.canGoBack())
                putBoolean("canGoForward", info.canGoForward())
            }

        // IReactContext
        override fun getActivity(): Activity? = reactContext.currentActivity
        override fun isAlive(): Boolean = reactContext.hasActiveReactInstance()
        // Null when there is no JavaScript context holder.
        override fun getSessionId(): Long? = reactContext.javaScriptContextHolder?.get()
        override fun getContext(): Context = reactContext

        // IWebViewClient
        override fun onPageStarted(view: IWebViewInfo, url: String?, favicon: Bitmap?, isLoading: Boolean) =
            dispatch(TopLoadingStartEvent(view.getId(), payload(view, url, isLoading)))

        override fun onPageFinished(view: IWebViewInfo, url: String?, isLoading: Boolean) =
            dispatch(TopLoadingFinishEvent(view.getId(), payload(view, url, isLoading)))

        override fun onReceivedError(view: IWebViewInfo, url: String?, code: Int, error: String?, isLoading: Boolean) =
            dispatch(TopLoadingErrorEvent(view.getId(), payload(view, url, isLoading).apply {
                putDouble("code", code.toDouble())
                putString("description", error)
            }))

        override fun onReceivedHttpError(view: IWebViewInfo, url: String?, statusCode: Int, error: String?, isLoading: Boolean) =
            dispatch(TopHttpErrorEvent(view.getId(), payload(view, url, isLoading).apply {
                putInt("statusCode", statusCode)
                putString("description", error)
            }))

        override fun onRenderProcessGone(view: IWebViewInfo, url: String?, didCrash: Boolean, isLoading: Boolean) =
            dispatch(TopRenderProcessGoneEvent(view.getId(), payload(view, url, isLoading).apply {
                putBoolean("didCrash", didCrash)
            }))

        /** Web pages load in place; other schemes (market:, tel:, intent apps) open outside. */
        override fun shouldOverrideUrlLoading(view: IWebViewInfo, url: String?, isReactInactive: Boolean, isLoading: Boolean): Boolean {
            // A null URL returns false, the same answer as for web schemes.
            val uri = Uri.parse(url ?: return false)
            // URIs without a scheme, and schemes in WEB_SCHEMES compared in lower case (so HTTPS
            // matches), stay in the web view.
            if (uri.scheme == null || uri.scheme!!.lowercase() in WEB_SCHEMES) return false
            return try {
                // Started from the current activity when there is one, otherwise from the context,
                // which NEW_TASK allows.
                val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                (reactContext.currentActivity ?: reactContext).startActivity(intent)
                true
            } catch (e: Exception) {
                LogUtils.logWarn(TAG, "no app for $url")
                // Also true when no app handles the URI, so the web view never tries to load a
                // non-web scheme itself.
                true
            }
        }

        // IWebChromeClient
        override fun onProgressChanged(view: IWebViewInfo, url: String?, progress: Int) =
            dispatch(TopLoadingProgressEvent(view.getId(), payload(view, url, progress < 100).apply {
                // Progress 0..100 is scaled to 0..1, and loading stays true below 100; 45 gives
                // progress 0.45 with loading true.
                putDouble("progress", progress / 100.0)
            }))

        override fun onGeolocationPermissionsShowPrompt(origin: String, callback: IGeolocationPermission) {
            // When module is null, the callback is invoked at once with both flags false.
            module?.requestGeolocation(origin, callback) ?: callback(origin, false, false)
        }

        override fun onShowFileChooser(acceptTypes: Array<String>?, multiple: Boolean, filePathCallback: IValueCallback<Array<Uri?>?>?): Boolean {
            // Without a module, false is returned and the callback is not invoked here.
            val m = module ?: return false
            return m.startFileChooser(acceptTypes, multiple, filePathCallback)
        }

        override fun onPermissionRequest(request: IPermissionRequest) {
            // Denied at once when no React instance is active.
            module?.requestPermissions(request, allowsProtectedMedia) ?: request.deny()
        }

        // IWebViewEvent
        override fun interceptTouch(x: Int, y: Int): Boolean = false

        /** A message from the page (data) or a script's result (data, tagged with uuid). */
        override fun onMessage(view: IWebViewInfo, url: String, data: String?, uuid: String?, loading: Boolean) =
            dispatch(TopMessageEvent(view.getId(), payload(view, url, loading).apply {
                putString("data", data)
                if (uuid != null) putString("uuid", uuid)
            }))

        override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long) {
            // A null URL ends the handler before the module is asked; the content length is not
            // passed on.
            module?.downloadFile(url ?: return, userAgent, contentDisposition, mimeType)
        }

        override fun onPageScrollChanged(left: Int, top: Int, oldTop: Int) {}

        // Sent as a React Native scroll event with zero velocity, the scroll ranges as the content
        // size and the web view's size; contentHeight is not sent.
        override fun onScrollChanged(scrollX: Int, scrollY: Int, horizontalScrollRange: Int, verticalScrollRange: Int, webViewWidth: Int, webViewHeight: Int, contentHeight: Int) =
            dispatch(ScrollEvent.obtain(
                view.id, ScrollEventType.SCROLL, scrollX.toFloat(), scrollY.toFloat(), 0f, 0f,
                horizontalScrollRange, verticalScrollRange, webViewWidth, webViewHeight
            ))

        // LifecycleEventListener
        override fun onHostResume() = (view as IWebView).onHostResume()
        // Host lifecycle calls are forwarded to the web view so it pauses, resumes and is
        // destroyed with the host.
        override fun onHostPause() = (view as IWebView).onHostPause()
        override fun onHostDestroy() = (view as IWebView).onHostDestroy()
    }
}
