/*
 * Supplies the addresses that DnsServerClient tries: a weighted host list, a way to resolve each
 * entry to a request address and Host header, and one domain for the last attempt. Builder fills a
 * HostContainer with three lambdas, and the built instance calls them again on every request
 * instead of caching their values. presetHost is computed lazily once and passed to the list
 * provider. One factory reads the list from a ServerHostManager; the other has an empty list and
 * an ext primary host.
 */
package com.heytap.httpdns.serverHost

import com.heytap.common.iinterface.IUrlParse
import com.heytap.common.util.isIpAddress
import com.heytap.common.util.orDefault
import com.heytap.common.util.orZero
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * 这个类负责提供服务器地址
 */
class DnsServerHostGet private constructor(val environment: EnvironmentVariant, private val container: HostContainer) {

    /**
     * Computed from environment on first use and then reused.
     */
    val presetHost: String by lazy { ServerConstants.defaultHost(environment) }

    /**
     * 解析host得到最终使用的地址和原始host
     *
     * @return Pair<String, String?> ip to hostInHeader
     */
    fun resolveHost(hostInfo: ServerHostInfo?): Pair<String, String?>? {
        // A null info or an empty host gives null, and execute skips that entry.
        if (hostInfo?.host?.length.orZero() == 0) return null
        // An IP host needs a port and a Host header, and both come from the preset URL.
        if (hostInfo!!.host.isIpAddress()) {
            val urlParse = HeyCenter.getService(IUrlParse::class.java)
            val urlInfo = urlParse?.parse(hostInfo.presetHost)
            if (urlInfo != null) {
                val port = urlInfo.port
                // Only a positive parsed port replaces the stored one; a port still at 0 gets the
                // scheme default, so "https" with no port gives 443.
                if (port > 0) {
                    hostInfo.port = port
                }
            }
            if (hostInfo.port == 0)
                hostInfo.port = if("https" == hostInfo.scheme) 443 else 80
            // The header is the preset URL's host, or the orDefault value when the URL cannot be
            // parsed.
            return "${hostInfo.scheme}://${hostInfo.host}:${hostInfo.port}" to urlInfo?.host.orDefault()
        } else {
            // A domain host needs no Host header, so the empty string makes sendToHost skip that
            // header.
            return "${hostInfo.scheme}://${hostInfo.host}" to ""
        }
    }

    /**
     * 获取服务器列表
     */
    fun getHostList(): List<ServerHostInfo> = container.hostListProvider?.invoke(presetHost) ?: ArrayList()

    /**
     * 直接获取一个host
     */
    fun getCurrentHost(): String = if (environment.isPrimaryEnv()) container.primaryHost?.invoke().orDefault() else container.fallbackHost?.invoke().orDefault()

    companion object {


        // A null manager gives an empty list, and both the primary and fallback hosts resolve to
        // the environment's default host.
        fun createDnsServerHost(env: EnvironmentVariant, manager: ServerHostManager?) : DnsServerHostGet {
            return Builder(env)
                    .withHostListProvider { manager?.getServerHosts(it) ?: emptyList() }
                    .withFallbackHost { ServerConstants.defaultHost(env) }
                    .withPrimaryHost { ServerConstants.defaultHost(env) }
                    .build()
        }


        // With no list, execute always uses getCurrentHost, which is extHost in the primary
        // environment.
        fun createExtDnsServerHost(env: EnvironmentVariant): DnsServerHostGet {
            return Builder(env)
                    .withHostListProvider { emptyList() }
                    .withFallbackHost { ServerConstants.defaultHost(env) }
                    .withPrimaryHost { ServerConstants.extHost() }
                    .build()
        }

    }


    /**
     * The builder and the instance it builds share one container, so calling with* after build
     * still changes that instance.
     */
    class HostContainer {
        /**
         * 服务器列表提供
         * function: (presetHost) -> List<ServerHostInfo>
         */
        var hostListProvider: ((String) -> List<ServerHostInfo>?)? = null

        /**
         * 主服务器提供，function: ()->String
         */
        var primaryHost: (() -> String)? = null

        /**
         * 降级服务器提供，function: () -> String
         */
        var fallbackHost: (() -> String)? = null
    }

    /**
     * 配置类
     */
    class Builder (val environment: EnvironmentVariant) {
        private val container = HostContainer()

        /**
         * 服务器列表提供
         * function: (presetHost) -> List<ServerHostInfo>
         */
        fun withHostListProvider(hostListCall: ((String) -> List<ServerHostInfo>?)): Builder {
            container.hostListProvider = hostListCall
            return this
        }

        /**
         * 主服务器提供，function: ()->String
         */
        fun withPrimaryHost(hostProvider: (() -> String)): Builder {
            container.primaryHost = hostProvider
            return this
        }

        /**
         * 降级服务器提供，function: ()->String
         */
        fun withFallbackHost(hostProvider: (() -> String)): Builder {
            container.fallbackHost = hostProvider
            return this
        }

        fun build() = DnsServerHostGet(environment, container)
    }
}
