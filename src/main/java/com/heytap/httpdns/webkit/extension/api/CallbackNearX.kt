package com.heytap.httpdns.webkit.extension.api

/**
 * Told once when HTTP-DNS has started (success, the instance) or failed (the error).
 */
interface CallbackNearX {
    fun onResult(success: Boolean, dns: HttpDnsNearX?, error: String?)
}
