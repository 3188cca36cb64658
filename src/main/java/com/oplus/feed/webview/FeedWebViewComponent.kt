package com.oplus.feed.webview

import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager

import com.sylelix.ostitch.annotation.Component
import com.oplus.feed.component.react.IReactContext
import com.oplus.feed.component.webview.IWebChromeClient
import com.oplus.feed.component.webview.IWebViewClient
import com.oplus.feed.component.webview.IWebViewComponent
import com.oplus.feed.component.webview.IWebViewEvent

@Component
/**
 * Implementation of [IWebViewComponent] that provides functionality for managing WebView components.
 * This class handles WebView creation, configuration, and URL/cookie operations.
 */
class FeedWebViewComponent : IWebViewComponent {

    /**
     * Retrieves cookies for a given URL using Android's CookieManager.
     *
     * @param url The URL to get cookies for. Can be null.
     * @return Cookie string for the URL, or null if URL is null or no cookies exist.
     */
    override fun resolveUrl(url: String?): String? {
        if (url == null) {
            return null
        }

        logDebug("FeedWebViewComponent", "getCookie:url=${url}")
        val cookieManager = CookieManager.getInstance()
        return cookieManager.getCookie(url)
    }

    /**
     * Creates and configures a new WebView instance with the specified components and listeners.
     * Applies standard settings and security configurations.
     *
     * @param reactContext The React context for the WebView
     * @param eventListener Listener for WebView events
     * @param clientListener Listener for WebView client callbacks
     * @param chromeClientListener Listener for WebChromeClient callbacks
     * @return Configured WebView instance
     */
    override fun createWebView(
        reactContext: IReactContext,
        eventListener: IWebViewEvent,
        clientListener: IWebViewClient,
        chromeClientListener: IWebChromeClient,
    ): View {
        logDebug("FeedWebViewComponent", "getWebView")

        return FeedWebView(reactContext, eventListener, clientListener, chromeClientListener)
            .apply {
                // Initialize WebChromeClient handling
                setupWebChromeClient(this)

                // 扩展功能设置
                this.settings.apply {
                    // 设置出现缩放工具 是否使用WebView内置的缩放组件，由浮动在窗口上的缩放控制和缩放手势组成
                    builtInZoomControls = true
                    // 隐藏缩放控制 不显示webview缩放按钮
                    displayZoomControls = false
                    domStorageEnabled = true
                    // window.open and target=_blank go through WebChromeClient.onCreateWindow
                    // rather than replacing this page.
                    setSupportMultipleWindows(true)

                    // 内容加载设置
                    allowFileAccess = false
                    // File and content URLs are blocked, and file pages cannot reach other files
                    // or origins.
                    allowContentAccess = false
                    allowFileAccessFromFileURLs = false
                    allowUniversalAccessFromFileURLs = false
                    setMixedContentModeValue(this, "never")
                }

                // 基础布局设置
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

                // 下载监听
                setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                    setIgnoreErrFailedForThisURL(url)
                    // The URL is marked before notifying, so a following net::ERR_FAILED for it
                    // can be skipped once.
                    eventListener.onDownloadStart(
                        url,
                        userAgent,
                        contentDisposition,
                        mimetype,
                        contentLength
                    )
                }
            }
    }
}
