package com.heytap.httpdns.webkit.extension.api

import android.content.Context
import com.heytap.httpdns.webkit.extension.internal.HeyHttpDnskitHelper
import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * Entry of HTTP-DNS: [start] starts an instance in the background, [lookup] resolves a host through
 * it (white list and HTTP-DNS server, else local DNS).
 */
class HttpDnsNearX private constructor(private val heyCenter: HeyCenter) {

    fun lookup(host: String): List<DnsInfo>? = heyCenter.lookup(host).map { DnsInfo(it.ip) }

    companion object {
        @JvmStatic
        fun start(context: Context, config: ConfigNearX, callback: CallbackNearX) {
            HeyCenter.DEFAULT_EXECUTOR.execute {
                val center = try {
                    HeyHttpDnskitHelper.build(context.applicationContext, config)
                } catch (e: Exception) {
                    callback.onResult(false, null, e.toString())
                    return@execute
                }
                callback.onResult(true, center?.let { HttpDnsNearX(it) }, null)
            }
        }
    }
}
