package com.heytap.httpdns.webkit.extension.util

/**
 * Sends the HTTP-DNS server requests for the caller's network stack.
 */
internal interface IHttpHandler {
    fun doRequest(request: HttpRequest): HttpResponse
}
