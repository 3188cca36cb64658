/*
 * Factory contract that resolves URLs and builds a web view View wired to its React context, event
 * sink and both client callback objects.
 */
package com.oplus.feed.component.webview

import android.view.View
import com.oplus.feed.component.IFeedComponent
import com.oplus.feed.component.react.IReactContext

/**
 * webview component provider
 */
interface IWebViewComponent: IFeedComponent {

    fun resolveUrl(url: String?): String?

    fun createWebView(reactContext: IReactContext, event: IWebViewEvent, client: IWebViewClient, chromeClient:IWebChromeClient): View
}
