/*
 * Callbacks for touch interception, messages from page content, download starts and scroll changes
 * that a web view passes back to its host.
 */
package com.oplus.feed.component.webview

interface IWebViewEvent {
    fun interceptTouch(x: Int, y: Int): Boolean

    fun onMessage(
        view: IWebViewInfo,
        url: String,
        data: String?,
        uuid: String?,
        loading: Boolean
    )

    fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long)

    fun onPageScrollChanged(left: Int, top: Int, oldTop: Int)
    fun onScrollChanged(scrollX: Int, scrollY: Int, horizontalScrollRange: Int, verticalScrollRange: Int, webViewWidth: Int, webViewHeight: Int, contentHeight: Int)
}
