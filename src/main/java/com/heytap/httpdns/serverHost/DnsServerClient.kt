/*
 * Sends a DnsServerRequest to DNS servers one host at a time until a result is accepted. execute
 * draws hosts from DnsServerHostGet by weight without putting them back, and resolves each one to
 * an address plus an optional Host header. sendToHost then builds a GET URL from the request's
 * path and params, adds fixed and request headers, and wraps the reply or any exception in a
 * ServerHostResponse. If no host's result passes, execute makes one last attempt against the
 * domain from getCurrentHost. A GSLB key supplier and callback let callers send a key and receive
 * one back.
 */
package com.heytap.httpdns.serverHost

import com.heytap.common.Logger
import com.heytap.common.iinterface.IApkInfo
import com.heytap.common.iinterface.IRequestHandler
import com.heytap.common.net.UrlBuilder
import com.heytap.common.util.MathUtils
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.trace.IAppTrace
import java.io.IOException

/**
 * hostGet supplies the weighted host list, turns each entry into an address, and gives the domain
 * used for the last attempt.
 */
class DnsServerClient internal constructor(
        private val environment: EnvironmentVariant,
        private val logger: Logger?,
        private val appTrace: IAppTrace?,
        private val hostGet: DnsServerHostGet
) {

    companion object {
        private const val TAG = "DnsServerHost.Client"
    }

    /**
     * When set, it is called on each send and its value goes in the TAP-GSLB-KEY header.
     */
    var gslbKeySupplier: (() -> String)? = null

    /**
     * Called after each send that does not throw, with the TAP-GSLB-KEY response header, or null
     * when that header is absent.
     */
    var gslbKeyCallback: ((String?) -> Unit)? = null

    fun <RESULT> execute(request: DnsServerRequest<RESULT>): RESULT? {
        // The list is copied so that removing tried hosts leaves the provider's list untouched.
        val serverHosts = hostGet.getHostList().toMutableList()
        var response: ServerHostResponse? = null
        while (serverHosts.size > 0) {
            val hostInfo = MathUtils.pickWeighted(serverHosts)!!
            // Removing the picked host means each host is tried at most once, so three hosts give
            // at most three attempts.
            serverHosts.remove(hostInfo)
            // A null here means the host string was empty, so the host is skipped without sending
            // anything.
            val info = hostGet.resolveHost(hostInfo)
            if (info != null) {
                val (ip, hostInHeader) = info
                response = sendToHost(ip, hostInHeader, request)
                val result = request.responseMapper?.invoke(response)
                // A host's result is returned when the checker accepts it or there is no checker;
                // otherwise the next host is tried.
                if (request.resultChecker?.invoke(result) != false) {
                    return result
                }
            }
        }

        // try use direct domain
        val host = hostGet.getCurrentHost()
        // When the domain is empty, response keeps the last host's response, or null if nothing
        // was sent, and that value is mapped below.
        if (host.isNotEmpty()) {
            logger?.d(TAG, "get $host ip info is null and retry use domain ")
            response = sendToHost(host, null, request)
        }
        // The domain attempt's result is returned without passing through resultChecker, and it is
        // null when no responseMapper is set.
        return request.responseMapper?.invoke(response)
    }
    private fun <RESULT> sendToHost(
            ip: String, hostInHeader: String?,
            request: DnsServerRequest<RESULT>
    ): ServerHostResponse {
        val host = ip + request.path
        val urlBuilder = UrlBuilder.create(host)
        for ((key, value) in request.param) {
            urlBuilder.addParam(key, value)
        }
        val url = urlBuilder.build()

        val requestBuilder = IRequest.Builder().url(url)

        // For IP hosts this carries the real domain so the server can route the call; domain hosts
        // and the domain attempt pass none.
        if (!hostInHeader.isNullOrEmpty()) {
            requestBuilder.addHeader("Host", hostInHeader)
        }

        // use short connect
        requestBuilder.addHeader("Connection", "Close")

        // add security sign
        val sign = ServerConstants.SecuritySign
        requestBuilder.addHeader(sign.headerName, sign.headerValue)
        // add package name
        requestBuilder.addHeader("Package-Name", HeyCenter.getService(IApkInfo::class.java)!!.getPackageName())
        gslbKeySupplier?.let {
            requestBuilder.addHeader("TAP-GSLB-KEY", it.invoke())
        }
        for ((key, value) in request.header) {
            requestBuilder.addHeader(key, value)
        }
        requestBuilder.setTimeout(
                2000,
                2000,
                2000
        )

        logger?.d(TAG, "request dns server: ${urlBuilder.build()} ,header:${requestBuilder.headers()}, hostInHeader:$hostInHeader, fast:true")

        try {
            val iResponse = requestBuilder.build().sendRequest()
            gslbKeyCallback?.invoke(iResponse?.headers()?.get("TAP-GSLB-KEY"))
            // The response is built from the raw reply together with the request's cacheable flag
            // and the environment.
            return ServerHostResponse.create(TAG, url, iResponse, request.cacheable, environment, logger)
        } catch (e: Exception) {
            logger?.d(TAG, "dns server failed $e")
            // A failure becomes a response with no body and the error text, so execute moves on to
            // the next host.
            return ServerHostResponse(null, false, null, e.toString())
        }

    }

    @Throws(IOException::class)
    fun IRequest.sendRequest(): IResponse? {
        // When a trace returns a result, that result is used; a null result from the trace falls
        // through to a direct doRequest call.
        val requestService = HeyCenter.getService(IRequestHandler::class.java) as IRequestHandler
        appTrace?.let {
            val result = it.execute(this, "GET") {
                requestService.doRequest(this)
            }
            if (result != null) {
                return result
            }
        }
        return requestService.doRequest(this)
    }

    fun setGslbKeyProvider(provider: () -> String) {
        gslbKeySupplier = provider
    }

    fun setGslbKeyListener(listener: (String?) -> Unit) {
        gslbKeyCallback = listener
    }
}
