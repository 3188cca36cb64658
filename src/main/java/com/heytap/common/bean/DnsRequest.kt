package com.heytap.common.bean

import com.heytap.httpdns.dnsList.DnsIndex
import java.util.concurrent.ConcurrentHashMap

/**
 * One lookup passing through the interceptor chain, with extras the interceptors leave for each
 * other.
 */
class DnsRequest(
    val dnsIndex: DnsIndex,
    val url: String = dnsIndex.host,
    val isSync: Boolean = true
) {
    private val extras = ConcurrentHashMap<String, Any>()

    val target: DnsIndex
        get() = dnsIndex

    fun getBoolean(key: String, default: Boolean): Boolean = extras[key] as? Boolean ?: default

    fun putExtra(key: String, value: Boolean) {
        extras[key] = value
    }

    fun putString(key: String, value: String) {
        extras[key] = value
    }
}
