/*
 * Page-load callbacks a web view raises toward its host for start, finish, network and HTTP
 * errors, navigation overrides and render process loss. Each receives the view's IWebViewInfo and
 * a loading flag.
 */
package com.oplus.feed.component.webview

import android.graphics.Bitmap

interface IWebViewClient {

    fun onPageFinished(view: IWebViewInfo, url: String?, isLoading: Boolean)

    fun onReceivedError(view: IWebViewInfo, url: String?, code: Int, error: String?, isLoading: Boolean)

    fun onReceivedHttpError(view: IWebViewInfo, url: String?, statusCode: Int, error: String?, isLoading: Boolean)

    fun shouldOverrideUrlLoading(view: IWebViewInfo, url: String?, isReactInactive: Boolean, isLoading: Boolean): Boolean

    fun onPageStarted(view: IWebViewInfo, url: String?, favicon: Bitmap?, isLoading: Boolean)

    fun onRenderProcessGone(view: IWebViewInfo, url: String?, didCrash: Boolean, isLoading: Boolean)
}
