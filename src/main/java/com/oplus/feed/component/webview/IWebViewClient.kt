package com.oplus.feed.component.webview

import android.graphics.Bitmap

/**
 * Page lifecycle callbacks; each receives the IWebViewInfo of the view concerned.
 */
interface IWebViewClient {

    fun onPageFinished(view: IWebViewInfo, url: String?, isReload: Boolean)

    fun onReceivedError(view: IWebViewInfo, url: String?, code: Int, error: String?, isReload: Boolean)

    fun onReceivedHttpError(view: IWebViewInfo, url: String?, statusCode: Int, error: String?, isReload: Boolean)

    /**
     * The Boolean result tells the caller whether to override the load.
     */
    fun shouldOverrideUrlLoading(view: IWebViewInfo, url: String?, hasGesture: Boolean, isRedirect: Boolean): Boolean

    fun onPageStarted(view: IWebViewInfo, url: String?, iconUrl: Bitmap?, isIcon: Boolean)

    fun onHistoryUpdated(view: IWebViewInfo, url: String?, isReload: Boolean, isReload2: Boolean)
}
