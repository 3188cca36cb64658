/*
 * Forwards WebView chrome callbacks from a FeedWebView to an optional IWebChromeClient, wrapping
 * the platform callbacks in bean wrappers, and runs the fullscreen custom-view flow itself.
 * onShowCustomView stores the video view and its callback, adds the view to the activity's content
 * root with immersive flags, and hides the web view or its root. onHideCustomView undoes those
 * steps in reverse order. The acceptLifecycleEvent flag is true only while a video is shown, and
 * during that time onHostResume reapplies the immersive flags. A ProgressChangedFilter can
 * suppress progress reports.
 */
package com.oplus.feed.webview

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import com.oplus.feed.component.webview.IWebChromeClient
import com.oplus.feed.webview.bean.GeolocationPermissionWrapper
import com.oplus.feed.webview.bean.PermissionRequestWrapper
import com.oplus.feed.webview.bean.ValueCallbackWrapper

open class FeedWebChromeClient(
    private val webView: FeedWebView,
    private val allowsFullscreenVideo: Boolean,
    private val chromeClient: IWebChromeClient?,
    private val fullScreenListener: FullScreenListener? = null
) : WebChromeClient() {

    companion object {

        private const val TAG = "FeedWebChromeClient"
        /**
         * Shared by every fullscreen video view, so the view fills the content root and is
         * centered in it.
         */
        private val FULLSCREEN_LAYOUT_PARAMS =
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
        /**
         * Immersive flags combined with or; onShowCustomView sets them on the video view, and
         * onHostResume writes them again if the view's value differs.
         */
        const val FULLSCREEN_SYSTEM_UI_VISIBILITY =
            (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_IMMERSIVE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)

    }

    var allowsProtectedMedia = false
    /**
     * When set and its getChanged() returns true, onProgressChanged drops the update before it
     * reaches chromeClient.
     */
    private var progressChangedFilter: FeedWebView.ProgressChangedFilter? = null
    /**
     * Non-null only between onShowCustomView and onHideCustomView; it also guards against showing
     * a second custom view.
     */
    private var videoView: View? = null
    /**
     * Received with the video view; onHideCustomView calls onCustomViewHidden on it and then
     * clears it.
     */
    private var customViewCallback: CustomViewCallback? = null
    /**
     * True only while a custom view is fullscreen, so onHostResume does nothing at other times.
     */
    private var acceptLifecycleEvent: Boolean = false

    /**
     * Writes systemUiVisibility only when it no longer equals the fullscreen flags, and does
     * nothing when no video view is stored.
     */
    internal fun onHostResume() {
        if (!acceptLifecycleEvent) {
            logDebug(TAG, "onHostResume return")
            return
        }
        logDebug(TAG, "onHostResume 1")
        videoView?.apply {
            if (systemUiVisibility != FULLSCREEN_SYSTEM_UI_VISIBILITY) {
                systemUiVisibility = FULLSCREEN_SYSTEM_UI_VISIBILITY
            }
        }
    }

    internal fun onHostPause() {
    }

    internal fun onHostDestroy() {
    }

    /**
     * The current activity's content container; null when React has no current activity, and then
     * showing or hiding a custom view stops early.
     */
    private fun getRootView(): ViewGroup? {
        return webView.reactContext.currentActivity?.findViewById(android.R.id.content)
    }

    /**
     * Returns a new, fully transparent 50x50 ARGB_8888 bitmap on every call in place of the
     * default video poster.
     */
    override fun getDefaultVideoPoster(): Bitmap {
        return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        // Console messages are consumed without being logged
        return true
    }

    /**
     * Creates a FeedWebView that shares this view's context and listeners and places it in the
     * WebViewTransport. Returns false, which refuses the window, when the message is null or does
     * not carry a transport.
     */
    override fun onCreateWindow(
        view: WebView?, isDialog: Boolean, isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        logEvent(TAG, "onCreateWindow")
        var newWebView: FeedWebView? = null
        if (resultMsg != null && resultMsg.obj is WebView.WebViewTransport) {
            newWebView = FeedWebView(
                webView.reactContext, webView.eventListener, webView.clientListener,
                webView.chromeClientListener
            )
            val transport = resultMsg.obj as WebView.WebViewTransport
            transport.webView = newWebView
        }
        if (newWebView == null) {
            return false
        }
        // The transport is filled before the message is sent, because the receiver reads the new
        // WebView from it.
        resultMsg?.sendToTarget()
        return true
    }

    /**
     * Null callbacks are ignored. A null or blank origin is denied at once. For any other origin,
     * the decision goes to chromeClient through a GeolocationPermissionWrapper.
     */
    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        logEvent(
            TAG,
            "onGeolocationPermissionsShowPrompt:origin=" + origin + " callback=" + callback
        )
        if (callback == null) {
            return
        }
        if (origin == null || origin.isBlank()) {
            // Arguments are origin, allow=false and retain=false, so the denial is not remembered
            // for later prompts.
            callback.invoke(origin, false, false)
            return
        }
        logEvent(TAG, "onGeolocationPermissionsShowPrompt 1")
        chromeClient?.onGeolocationPermissionsShowPrompt(
            origin,
            GeolocationPermissionWrapper(callback)
        )
    }

    /**
     * Reverses onShowCustomView. The order is: make the web view visible, send changed(false)
     * while the video is still attached, remove the video, tell the WebView it is hidden, clear
     * the state, and then send toggling(false).
     */
    override fun onHideCustomView() {
        if (!allowsFullscreenVideo || videoView == null) {
            logEvent(TAG, "onHideCustomView return")
            return
        }
        val rootView = getRootView() ?: return
        logEvent(TAG, "onHideCustomView 1")
        // When the web view sits under a different root than the activity content, its whole root
        // was hidden, so that root is shown again; otherwise only the web view is.
        if (rootView.rootView != webView.rootView) {
            webView.rootView?.visibility = View.VISIBLE
        } else {
            webView.visibility = View.VISIBLE
        }
        this.fullScreenListener?.onFullScreenChanged(false)
        rootView.removeView(videoView)
        customViewCallback?.onCustomViewHidden()
        videoView = null
        customViewCallback = null
        this.fullScreenListener?.onFullScreenToggling(false)
        acceptLifecycleEvent = false
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        if (request == null) {
            logEvent(TAG, "onPermissionRequest is null")
            return
        }
        logEvent(TAG, "onPermissionRequest")
        chromeClient?.onPermissionRequest(PermissionRequestWrapper(request))
    }

    /**
     * Reports progress together with the current URL and a snapshot built by
     * FeedWebView.toWebViewInfo.
     */
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        if (progressChangedFilter?.getChanged() == true) {
            // block the onProgressChanged
            return
        }
        val url: String? = webView.webViewUrl
        chromeClient?.onProgressChanged(FeedWebView.toWebViewInfo(webView), url, newProgress)
    }

    /**
     * Does nothing unless fullscreen video is allowed. Only one custom view is kept at a time.
     */
    override fun onShowCustomView(
        view: View?, callback: CustomViewCallback?
    ) {
        if (!allowsFullscreenVideo) {
            logEvent(TAG, "onShowCustomView return 0")
            return
        }
        if (videoView != null) {
            // Showing multiple video views at the same time.
            logEvent(TAG, "onShowCustomView return 1")
            // Declines the second view through its own callback, so the WebView gets an answer to
            // that request.
            callback?.onCustomViewHidden()
            return
        }
        // Without an activity, the request is dropped before any state is stored.
        val rootView = getRootView() ?: return
        logEvent(TAG, "onShowCustomView 1")
        videoView = view
        customViewCallback = callback
        // Listener order follows FullScreenListener: toggling(true) comes before anything changes,
        // and changed(true) comes once the flags are applied.
        this.fullScreenListener?.onFullScreenToggling(true)

        videoView?.systemUiVisibility =
            FULLSCREEN_SYSTEM_UI_VISIBILITY
        this.fullScreenListener?.onFullScreenChanged(true)

        // Videos should fill the screen
        val tmpView = videoView
        if (tmpView != null) {
            tmpView.setBackgroundColor(Color.BLACK)
            rootView.addView(
                tmpView,
                FULLSCREEN_LAYOUT_PARAMS
            )
        }
        // Same root test as in onHideCustomView, so hide and show act on the same view.
        if (rootView.rootView != webView.rootView) {
            webView.rootView?.visibility = View.GONE
        } else {
            webView.visibility = View.GONE
        }
        // From here until onHideCustomView, onHostResume restores the immersive flags.
        acceptLifecycleEvent = true
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?
    ): Boolean {
        logEvent(
            TAG,
            "onShowFileChooser:webView=" + webView + " callback=" + filePathCallback
        )
        if (filePathCallback == null || fileChooserParams == null) {
            return false
        }
        val acceptTypes: Array<String>? = fileChooserParams.acceptTypes
        val multiple: Boolean =
            fileChooserParams.mode == FileChooserParams.MODE_OPEN_MULTIPLE
        if (acceptTypes == null || acceptTypes.size == 0) {
            return false
        }
        logEvent(TAG, "onShowFileChooser 1")
        return chromeClient?.onShowFileChooser(
            fileChooserParams.acceptTypes,
            multiple,
            ValueCallbackWrapper(filePathCallback)
        ) ?: false
    }

    /**
     * Each call replaces the previous filter.
     */
    internal fun setProgressChangedFilter(filter: FeedWebView.ProgressChangedFilter) {
        progressChangedFilter = filter
    }


    /**
     * onShowCustomView calls toggling(true) and then changed(true); onHideCustomView calls
     * changed(false) and then toggling(false).
     */
    interface FullScreenListener {
        // Called before the custom view is shown and after it has been hidden
        fun onFullScreenToggling(fullScreen: Boolean)

        // Called once the custom view is made fullscreen and before it is removed
        fun onFullScreenChanged(fullScreen: Boolean)
    }
}
