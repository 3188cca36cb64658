package com.heytap.httpdns.allnetHttpDns

import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvironmentVariant
import okhttp3.httpdns.IpInfo

/**
 * Per-domain client of the external DNS server. That server is not reachable from this build
 * (its host is blank and all-net DNS is off in the only builder), so a lookup answers nothing and
 * the caller falls back to the next resolver.
 */
class AllnetDnsSub(
    val domain: String,
    val envVariant: EnvironmentVariant,
    val deviceResource: DeviceResource,
    val httpDnsDao: HttpDnsDao
) {
    fun lookup(url: String, flushIpList: Boolean, appId: String, appSecret: String): List<IpInfo>? = null

    fun isInUse(): Boolean = false

    fun release() {}
}
