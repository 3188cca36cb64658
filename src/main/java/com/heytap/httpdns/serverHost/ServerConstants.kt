package com.heytap.httpdns.serverHost

import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.taphttp.env.ExtDnsHost
import com.heytap.taphttp.env.hostForRegion

/**
 * Where the HTTP-DNS servers are. The system property [SERVER_PROPERTY] (a full origin such as
 * "http://127.0.0.1:8080") replaces the built-in host; with neither, the hosts are "" and the
 * lookup falls back to local DNS.
 */
object ServerConstants {

    const val SERVER_PROPERTY = "httpdns.server"

    fun defaultHost(env: EnvironmentVariant): String {
        System.getProperty(SERVER_PROPERTY)?.takeIf { it.isNotBlank() }?.let { return it }
        return origin(hostForRegion(env.region))
    }

    fun extHost(): String = origin(ExtDnsHost.host)

    fun getServerHostUrl(env: EnvironmentVariant): String = defaultHost(env)

    private fun origin(host: String) = if (host.isBlank()) "" else "https://$host"

    object HttpDnsPath {
        const val serverHostPath = "/httpdns/server_list"
        const val whiteListPath = "/httpdns/white_list"

        object Combine {
            const val path = "/httpdns/combine"
        }
    }

    object SecuritySign {
        const val headerName = "TAP-SIGN"
        const val headerValue = "httpdns"
    }
}
