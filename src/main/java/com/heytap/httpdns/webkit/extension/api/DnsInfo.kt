package com.heytap.httpdns.webkit.extension.api

/**
 * One resolved address.
 */
class DnsInfo(private val ip: String) {
    /** the IP text */
    fun getIp(): String = ip

    override fun toString() = "DnsInfo($ip)"
}
