/*
 * Read-only view state passed with callbacks: id, title and history navigability.
 */
package com.oplus.feed.component.webview

interface IWebViewInfo {
    fun getId(): Int

    fun getTitle(): String?

    fun canGoBack(): Boolean

    fun canGoForward(): Boolean
}
