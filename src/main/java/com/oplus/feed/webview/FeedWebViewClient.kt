/*
 * Adapts Android WebView callbacks for a FeedWebView into calls on an optional IWebViewClient
 * listener, passing FeedWebView.convert(webView) and the current isLoading state with each. The
 * lastLoadFailed flag ties the callbacks together: onPageStarted clears it, the legacy
 * onReceivedError sets it, and onPageFinished skips script injection and the listener while it is
 * set. Main-frame resource errors and SSL errors on the page's own URL are both funnelled into the
 * legacy onReceivedError, which can swallow one net::ERR_FAILED for a URL registered through
 * setIgnoredErrorUrl. Setters store an auth credential and a progress filter that later callbacks
 * read.
 */
package com.oplus.feed.webview

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.HttpAuthHandler
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.oplus.feed.base.log.LogUtils
import com.oplus.feed.component.webview.IWebViewClient

class FeedWebViewClient(
    private val webView: FeedWebView,
    private val clientListener: IWebViewClient?,
) : WebViewClient() {
    companion object {
        private const val TAG = "FeedWebViewClient"

        /**
         * Messages for SslError primary codes; onReceivedSslError prefixes the chosen one with
         * "SSL error: " before reporting it.
         */
        private const val SSL_ERROR_CERTIFICATE_EXPIRED_FORMAT = "The certificate has expired"

        private const val SSL_ERROR_CERTIFICATE_NOT_YET_VALID_FORMAT =
            "The certificate is not yet valid"

        private const val SSL_ERROR_HOSTNAME_MISMATCH_FORMAT = "Hostname mismatch"

        private const val SSL_ERROR_AUTHORITY_INVALID_FORMAT =
            "The certificate authority is not trusted"

        private const val SSL_ERROR_DATE_INVALID_FORMAT = "The date of the certificate is invalid"

        private const val SSL_ERROR_GENERIC_FORMAT = "A generic error occurred"

        /**
         * Together with error code -1, this description marks the one failure that ignoredErrorUrl
         * may suppress.
         */
        private const val NET_ERR_FAILED = "net::ERR_FAILED"
    }

    /**
     * Cleared once it suppresses a matching error, so each setIgnoredErrorUrl call covers at most
     * one failure.
     */
    private var ignoredErrorUrl: String? = null

    /**
     * While null, every HTTP auth request is cancelled.
     */
    private var basicAuthCredential: BasicAuthCredential? = null

    /**
     * Only its changed flag is touched here, set in shouldOverrideUrlLoading on the branch without
     * a live session.
     */
    private var progressChangedFilter: FeedWebView.ProgressChangedFilter? = null

    private var urlPrefixesForDefaultIntent: List<Any?>? = null

    /**
     * Set only by the legacy onReceivedError and reset by onPageStarted, so it reflects the most
     * recent navigation.
     */
    var lastLoadFailed: Boolean = false

    /**
     * True while no failure is recorded and progress is not 100; e.g. progress 60 with no error
     * gives true, while any recorded failure gives false even at 60.
     */
    fun isLoading(view: FeedWebView): Boolean {
        return !lastLoadFailed && view.progress != 100
    }

    /**
     * Set basic auth credential
     */
    fun setBasicAuthCredential(credential: BasicAuthCredential?) {
        logInfo(TAG, "setBasicAuthCredential")
        this.basicAuthCredential = credential
    }

    /**
     * Set the url whose net::ERR_FAILED error is ignored once
     */
    fun setIgnoredErrorUrl(url: String?) {
        logInfo(TAG, "setIgnoreErrFailedForThisURL:url=${url}")
        this.ignoredErrorUrl = url
    }

    /**
     * Set progress changed filter
     */
    fun setProgressChangedFilter(filter: FeedWebView.ProgressChangedFilter) {
        logInfo(TAG, "setProgressChangedFilter")
        this.progressChangedFilter = filter
    }

    /**
     * Set url prefixes for default intent
     */
    fun setUrlPrefixesForDefaultIntent(urlPrefixes: List<Any?>?) {
        logInfo(TAG, "setUrlPrefixesForDefaultIntent")
        this.urlPrefixesForDefaultIntent = urlPrefixes
    }


    override fun onPageFinished(view: WebView?, url: String?) {
        logDebug(TAG, "onPageFinished:view=${view?.hashCode()} url=${url} lastLoadFailed=${lastLoadFailed}")
        // A failed load gets neither the post-load script nor a finished callback, so the listener
        // sees only the error.
        if (!lastLoadFailed) {
            webView.injectJavaScript()
            clientListener?.onPageFinished(FeedWebView.convert(webView), url, isLoading(webView))
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        logDebug(TAG,
            "onPageStarted:view=${view?.hashCode()} url=$url")
        // Reset before isLoading is read below, so a new navigation counts as loading unless
        // progress already reads 100.
        lastLoadFailed = false
        webView.injectJavaScriptBeforeContentLoaded()
        clientListener?.onPageStarted(
            FeedWebView.convert(webView),
            url,
            favicon,
            isLoading(webView)
        )
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        logDebug(TAG,
            "onReceivedSslError 1:view=${view?.hashCode()} url=${request?.getUrl()}")
        // Subresource failures are dropped; main-frame errors go through the legacy overload,
        // which applies the ignore rule and sets lastLoadFailed.
        if ((view == null) || (request == null) || (error == null) || !request.isForMainFrame) {
            logDebug(TAG, "onReceivedSslError 1 return")
            return
        }
        val errorCode = error.getErrorCode()
        val description = error.getDescription()?.toString()
        val failingUrl = request.getUrl().toString()
        onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedHttpAuthRequest(
        view: WebView?,
        handler: HttpAuthHandler?,
        host: String?,
        realm: String?,
    ) {
        logDebug(TAG,
            "onReceivedHttpAuthRequest:view=${view?.hashCode()} host=${host}")
        // The same stored credential is offered for any host and realm.
        if (basicAuthCredential != null) {
            handler?.proceed(basicAuthCredential!!.username, basicAuthCredential!!.password)
        } else {
            handler?.cancel()
        }
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?,
    ) {
        logDebug(TAG,
            "onReceivedHttpError:view=${view?.hashCode()} url=${request?.getUrl()}")
        // Only main-frame HTTP errors reach the listener, and unlike network errors they leave
        // lastLoadFailed unchanged.
        if ((request == null) || (errorResponse == null)
            || !request.isForMainFrame
        ) {
            logDebug(TAG, "onReceivedHttpError return")
            return
        }
        clientListener?.onReceivedHttpError(
            FeedWebView.convert(webView),
            request.getUrl()?.toString(), errorResponse.statusCode,
            errorResponse.reasonPhrase, isLoading(webView)
        )
    }

    override fun onReceivedSslError(
        view: WebView?,
        handler: SslErrorHandler?,
        error: SslError?,
    ) {
        logDebug(TAG,
            "onReceivedSslError 0:view=${view?.hashCode()} url=${error?.getUrl()}")
        if ((handler == null) || (error == null)) {
            logDebug(TAG, "onReceivedSslError 0 return")
            return
        }
        var currentWebViewUrl = webView.webViewUrl
        val url = error.getUrl()


        var message: String

        // The request is cancelled before any check, so the certificate error is never bypassed;
        // the rest only decides whether to report it.
        handler.cancel()
        // Reported as a page error only when the current page URL contains the failing URL,
        // ignoring case; a null page URL or another resource only logs the block.
        if (currentWebViewUrl?.contains(url, ignoreCase = true) == true) {
            when (error.primaryError) {
                SslError.SSL_DATE_INVALID ->                 // date is invalid
                    message = SSL_ERROR_DATE_INVALID_FORMAT

                SslError.SSL_EXPIRED -> message = SSL_ERROR_CERTIFICATE_EXPIRED_FORMAT
                SslError.SSL_IDMISMATCH -> message = SSL_ERROR_HOSTNAME_MISMATCH_FORMAT
                SslError.SSL_INVALID -> message =
                    SSL_ERROR_GENERIC_FORMAT // A generic error occurred.

                SslError.SSL_NOTYETVALID -> message = SSL_ERROR_CERTIFICATE_NOT_YET_VALID_FORMAT
                SslError.SSL_UNTRUSTED -> message =
                    SSL_ERROR_AUTHORITY_INVALID_FORMAT // Untrusted CA (certificate authority)
                else -> message = "Unknown SSL Error"
            }

            // Because the description starts with "SSL error: ", the ignore rule never matches
            // here, so a reported SSL failure always sets lastLoadFailed.
            onReceivedError(view, error.primaryError, "SSL error: " + message, url)
        } else {
            LogUtils.logError(TAG, "Resource blocked from loading due to SSL error. Blocked URL: " + url)
        }
    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?,
    ): Boolean {
        logDebug(TAG,
            "onRenderProcessGone:view=${view?.hashCode()}")
        if (detail == null) {
            // No detail available; treat it as handled
            logDebug(TAG, "onRenderProcessGone return")
            return true
        }

        // didCrash separates a renderer crash from the system killing it.
        if (detail.didCrash()) {
            LogUtils.logWarn(TAG, "The WebView rendering process crashed.")
        } else {
            LogUtils.logError(TAG, "The WebView rendering process was killed by the system.")
        }

        clientListener?.onRenderProcessGone(
            FeedWebView.convert(webView),
            webView.webViewUrl, detail.didCrash(),
            isLoading(webView)
        )
        // Returning true tells the WebView framework the loss was handled, so the app process is
        // not terminated along with the renderer.
        return true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Both API overloads share one decision path through the URL-based version.
        return shouldOverrideUrlLoading(view, request?.getUrl()?.toString())
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        logDebug(TAG,
            "shouldOverrideUrlLoading:view=${view?.hashCode()} url=${url}")
        // Null or blank URLs return false, letting the WebView load them itself.
        if (url.isNullOrBlank()) {
            return false
        }

        var intercept = false
        val sessionId = webView.reactContext.sessionId
        // The listener's third argument is false when sessionId is anything but 0 and the context
        // is alive, otherwise true; e.g. a session of 0 takes the second branch and also marks the
        // progress filter changed.
        if (sessionId != 0L && webView.reactContext.isAlive) {
            if (clientListener != null) {
                intercept = clientListener.shouldOverrideUrlLoading(
                    FeedWebView.convert(webView),
                    url,
                    false,
                    isLoading(webView)
                )
            }
        } else {
            progressChangedFilter?.changed = true

            if (clientListener != null) {
                intercept = clientListener.shouldOverrideUrlLoading(
                    FeedWebView.convert(webView),
                    url,
                    true,
                    isLoading(webView)
                )
            }
        }
        // False unless a listener claims the URL, so without a listener the WebView always loads
        // it.
        return intercept
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?,
    ) {
        logDebug(TAG,
            "onReceivedSslError 2:view=${view?.hashCode()} code=${errorCode} failingUrl=${failingUrl}")
        // A single net::ERR_FAILED (-1) for the url set via setIgnoredErrorUrl is ignored
        val lastUrl = this.ignoredErrorUrl
        // All four must hold: e.g. a URL set through setIgnoredErrorUrl that fails with -1 and
        // "net::ERR_FAILED" is swallowed once and the field cleared, while a second identical
        // failure is reported.
        if (lastUrl != null && lastUrl == failingUrl && errorCode == -1 && NET_ERR_FAILED == description) {
            logDebug(TAG, "onReceivedSslError 2 setIgnoreErrFailedForThisURL null")
            setIgnoredErrorUrl(null)
            return
        }
        // Set before notifying, so the listener receives isLoading false and the following
        // onPageFinished skips injection.
        lastLoadFailed = true

        clientListener?.onReceivedError(
            FeedWebView.convert(webView),
            failingUrl, errorCode, description, isLoading(webView)
        )
    }
}
