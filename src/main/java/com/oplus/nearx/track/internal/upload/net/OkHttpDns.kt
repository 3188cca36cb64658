/*
 * Resolves host names for OkHttp through an HTTP DNS service and falls back to the system
 * resolver. The constructor configures HttpDnsNearX with DnsRequestHandler as its transport, an
 * environment and log level taken from GlobalConfigHelper, and a hook that forwards library logs
 * to the track logger, then starts it. The started instance arrives in a callback and is kept in
 * httpDns. lookup turns the returned DnsInfo entries into InetAddress values and uses Dns.SYSTEM
 * when httpDns is absent, throws or yields nothing usable.
 */
package com.oplus.nearx.track.internal.upload.net

import com.heytap.httpdns.webkit.extension.api.CallbackNearX
import com.heytap.httpdns.webkit.extension.api.ConfigNearX
import com.heytap.httpdns.webkit.extension.api.DnsInfo
import com.heytap.httpdns.webkit.extension.api.HttpDnsNearX
import com.heytap.httpdns.webkit.extension.util.DnsEnv
import com.heytap.httpdns.webkit.extension.util.DnsLogLevel
import com.heytap.httpdns.webkit.extension.util.HttpRequest
import com.heytap.httpdns.webkit.extension.util.HttpResponse
import com.heytap.httpdns.webkit.extension.util.IDnsLogHook
import com.heytap.httpdns.webkit.extension.util.IHttpHandler
import com.oplus.nearx.track.internal.common.TrackEnv
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.upload.net.model.TrackRequest
import com.oplus.nearx.track.internal.utils.getLogger
import com.oplus.nearx.track.internal.utils.isValidIpv4
import com.oplus.nearx.track.internal.utils.isValidIpv6
import com.oplus.nearx.track.internal.utils.parseIpv4Bytes
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

internal class OkHttpDns : Dns {

    /**
     * Null until the start callback delivers an instance, and stays null if start throws or the
     * callback passes null; lookup reads it on every call.
     */
    private var httpDns: HttpDnsNearX? = null

    /**
     * Each level maps to the matching track logger call, with the throwable passed along.
     */
    private val dnsLogHook = object : IDnsLogHook {
        override fun logDebug(tag: String, format: String, throwable: Throwable?): Boolean {
            getLogger().debug(tag, format, throwable)
            return true
        }

        override fun logWarning(tag: String, format: String, throwable: Throwable?): Boolean {
            getLogger().warn(tag, format, throwable)
            return true
        }

        override fun logError(tag: String, format: String, throwable: Throwable?): Boolean {
            getLogger().error(tag, format, throwable)
            return true
        }

        override fun logVerbose(tag: String, format: String, throwable: Throwable?): Boolean {
            getLogger().verbose(tag, format, throwable)
            return true
        }

        override fun logInfo(tag: String, format: String, throwable: Throwable?): Boolean {
            getLogger().info(tag, format, throwable)
            return true
        }
    }

    class DnsRequestHandler : IHttpHandler {
        /**
         * Turns the library's request into a GET TrackRequest, copying configs (values through
         * toString), headers and params, and runs it through whichever transport NetworkManager
         * currently selects.
         */
        override fun doRequest(request: HttpRequest): HttpResponse {
            val req = TrackRequest.Builder()
                .setMethod("GET")

            request.configs.forEach { it ->
                req.addConfig(it.key, it.value.toString())
            }

            request.headers.forEach { it ->
                req.addHeader(it.key, it.value)
            }

            req.setParams(request.params)

            val trackRequest = req.build(request.url)
            val response = NetworkManager
                .createNetworkControl(-1, trackRequest)
                .execute()
            // Body and content length are handed over as lambdas that read the response already
            // received; the last argument is an empty mutable map.
            return HttpResponse(
                response.code,
                response.message,
                response.headers,
                { response.body },
                { response.contentLength },
                mutableMapOf()
            )
        }
    }

    init {
        try {
            // The TEST environment selects the library's test environment with verbose logs; any
            // other environment selects release with logging off.
            val config = ConfigNearX.Builder()
                .setHttpHandler(DnsRequestHandler())
                .setEncryptParam(GlobalConfigHelper.getEncryptParam())
                .setApiEnv(if (GlobalConfigHelper.getTrackEnv() == TrackEnv.TEST) DnsEnv.TEST
                else DnsEnv.RELEASE)
                .setLogLevel(if (GlobalConfigHelper.getTrackEnv() == TrackEnv.TEST) DnsLogLevel.LEVEL_VERBOSE
                else DnsLogLevel.LEVEL_NONE)
                .setLogHook(dnsLogHook)
                .build()
            HttpDnsNearX.start(
                GlobalConfigHelper.getApplication(),
                config,
                object : CallbackNearX {
                    override fun onResult(success: Boolean, dns: HttpDnsNearX?, error: String?) {
                        httpDns = dns
                        getLogger().debug(TAG, msg = "HttpDnsNearX init is success:$success, error:$error")
                    }
                }
            )
        } catch (e: Exception) {
            // A failed setup is only logged; httpDns stays null and every lookup goes to the
            // system resolver.
            getLogger().warn(TAG, msg = "httpdns initialize failed..$e", throwable = e)
        }

    }

    private fun createInetAddress(info: DnsInfo, hostname: String?): InetAddress? {
        return try {
            // IPv6 text goes through getByName, which parses a literal without a DNS query. IPv4
            // text is converted to bytes and bound to the requested hostname. Any other string
            // yields null, and lookup drops it.
            when {
                isValidIpv6(info.getIp()) -> InetAddress.getByName(info.getIp())
                isValidIpv4(info.getIp()) -> InetAddress.getByAddress(hostname, parseIpv4Bytes(info.getIp()))
                else -> null
            }
        } catch (e: UnknownHostException) {
            getLogger().error(TAG, msg = "create inetAddress fail ${info.getIp()}")
            null
        }
    }

    /**
     * 重写dns lookup逻辑
     */
    override fun lookup(hostname: String): List<InetAddress> {
        var address: List<InetAddress>? = null
        try {
            // While httpDns is null, the null-aware chain ends in orEmpty and gives an empty list.
            // Example: one valid IPv4 entry plus one entry in neither format produce a one-element
            // list.
            address = httpDns?.lookup(hostname)?.mapNotNull { r ->
                createInetAddress(r, hostname)
            }.orEmpty()

        } catch (e: Exception) {
            getLogger().warn(TAG, msg = "httpdns lookup failed..$e", throwable = e)
        }
        return if (address.isNullOrEmpty()) {
            // An empty result covers a missing HTTP DNS instance, a thrown lookup and entries that
            // all failed to convert.
            Dns.SYSTEM.lookup(hostname)
        } else {
            address
        }
    }

    companion object {
        private const val TAG = "OkHttpDns"
    }
}
