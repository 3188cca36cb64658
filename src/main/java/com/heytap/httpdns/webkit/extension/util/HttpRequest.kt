/*
 * Read-only view of a core IRequest given to IHttpHandler; every property reads through to the
 * wrapped request on each access.
 */
package com.heytap.httpdns.webkit.extension.util

import com.heytap.nearx.net.IRequest

internal class HttpRequest(
    val request :IRequest
) {
    val headers: Map<String, String>
        get() = request.headers

    val url: String
        get() = request.url

    val params: Map<String, String>
        get() = request.params

    val configs: Map<String, Any>
        get() = request.configs
}
