/*
 * Resolves, caches and refreshes the server host list for each preset host. getServerHosts reads
 * the cache, which falls back to a database query, filters the entries by host, carrier and
 * validity, and adds the hosts to WhiteHttpPolicy. When the data is stale or empty, it queues a
 * fetch on the IO executor. The fetch requests the host list, parses its lines into ServerHostInfo
 * entries and writes them to the memory cache and the database. It stores the next refresh time in
 * shared preferences under "server_host.expired_at" plus the preset host, which refreshIfExpired
 * reads back.
 */
package com.heytap.httpdns.serverHost

import android.content.SharedPreferences
import com.heytap.common.HeyUnionCache
import com.heytap.common.Logger
import com.heytap.common.bean.ListWithExpired
import com.heytap.common.iinterface.IApkInfo
import com.heytap.common.iinterface.IDevice
import com.heytap.common.iinterface.IRequestHandler
import com.heytap.common.util.currentMillis
import com.heytap.common.util.defaultInt
import com.heytap.common.util.defaultLong
import com.heytap.common.util.defaultString
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.env.WhiteHttpPolicy
import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.util.concurrent.CopyOnWriteArraySet

class ServerHostManager(
    val envariant: EnvironmentVariant,
    val dnsConfig: HttpDnsConfig,
    val deviceResource: DeviceResource,
    val databaseHelper: HttpDnsDao,
    val statHelper: HttpStatHelper?
) {

    private val spConfig: SharedPreferences by lazy {
        deviceResource.spConfig
    }

    private val logger: Logger by lazy {
        deviceResource.logger
    }

    private val deviceInfo: IDevice by lazy {
        deviceResource.deviceInfo
    }

    /**
     * Filled both by successful fetches and by ServerHostCacheCallback; getServerHosts sets a
     * database query as its source on every read.
     */
    val cache: HeyUnionCache<ServerHostInfo> by lazy { HeyUnionCache.build() }

    /**
     * Preset hosts whose fetch is in progress, read and written from IO executor threads.
     */
    private val requestingHosts = CopyOnWriteArraySet<String>()

    /**
     * When set, its value is sent as the TAP-GSLB-KEY request header, with defaultString standing
     * in for null.
     */
    private var gslbKeyProvider: (() -> String?)? = null

    /**
     * Receives the TAP-GSLB-KEY response header after each request that returns, or null when the
     * header is absent.
     */
    private var gslbKeyCallback: ((String?) -> Unit)? = null

    fun setGslbKeyProvider(provider: () -> String?){
        gslbKeyProvider = provider
    }

    fun setGslbKeyListener(listener:(String?) -> Unit){
        gslbKeyCallback = listener
    }

    /**
     * Returns null for a null or empty preset host, for an empty list, and for any list in which
     * some host contains "-". For example, [a, b-c] yields null even when it is fresh.
     */
    fun getServerHosts(presetHost: String?): List<ServerHostInfo>? {
        if (presetHost.isNullOrEmpty()) {
            return null
        }
        // defaultString replaces a null carrier name so matching always gets a non-null carrier.
        val carrier = deviceInfo.getCarrierName().defaultString()
        val result = filterValidHosts(
            presetHost,
            carrier,
            cache.source { databaseHelper.queryServerListByHost(presetHost) ?: emptyList() }.key(presetHost).get().toMutableList()
        )
        result.list?.let { serverHosts ->
            if (serverHosts.isNotEmpty()) {
                result.list?.let { serverHostInfos ->
                    WhiteHttpPolicy.addAll(serverHostInfos.map { serverHostInfo: ServerHostInfo -> serverHostInfo.host }.distinct().toList())
                }
                result.list?.filter {
                    return@filter "https" != it.scheme
                }?.let { serverHostInfos ->
                    WhiteHttpPolicy.addAll(serverHostInfos.map { serverHostInfo: ServerHostInfo ->
                        serverHostInfo.presetHost.replace("http://", "")
                    })
                }
            }
        }
        logger.debug("DnsServerHost.Manager", "get ip list $presetHost from cache:${result.list},$result")

        // Fast path: fresh, non-empty data is returned without touching the refresh timestamp.
        if (!result.expired && result.list?.isNotEmpty() == true) {
            result.list?.forEach {
                if (it.host.contains("-")) {
                    return null
                }
            }
            return result.list
        }

        // Reached when the data is expired or empty. The refresh is asynchronous, so this call
        // still answers from the current data and only later calls see the fetched list.
        refreshIfExpired(presetHost)
        result.list?.let {
            if (it.isNotEmpty()) {
                if (result.expired) {
                    it.forEach { host ->
                        if (host.host.contains("-")) {
                            return null
                        }
                    }

                }
                return result.list
            }
            return null
        }
        return null
    }

    private fun refreshIfExpired(presetHost: String) {
        // A default of 0 means no fetch has succeeded yet, so the refresh always runs.
        val expiredAt = spConfig.getLong("server_host.expired_at${presetHost}", 0)
        if (expiredAt < currentMillis()) {
            // Unlike in getServerHosts, the carrier is passed raw and may be null.
            val carrier = deviceInfo.getCarrierName()
            deviceResource.ioExecutor.execute { fetchServerHosts(presetHost, carrier) }
        }
    }

    private fun fetchServerHosts(presetHost: String, carrier: String?) {
        // Skips the fetch while another is marked in progress for the same host; the mark is
        // cleared once requestServerHosts returns.
        if (requestingHosts.contains(presetHost)) return
        requestingHosts.add(presetHost)
        requestServerHosts(presetHost, carrier)
        requestingHosts.remove(presetHost)
    }

    /**
     * Splits the entries matching host and carrier into valid, expired and invalid groups. It
     * returns the valid ones as fresh, or else the expired ones flagged as expired.
     */
    private fun filterValidHosts(
        host: String,
        carrier: String?,
        serverHosts: MutableList<ServerHostInfo>?
    ): ListWithExpired<ServerHostInfo> {
        val result = ListWithExpired<ServerHostInfo>()
        // For null or empty input, the result is returned as constructed, without setting list or
        // expired.
        if (!serverHosts.isNullOrEmpty()) {
            val validHosts = mutableListOf<ServerHostInfo>()//本次合法的
            val expiredHosts = mutableListOf<ServerHostInfo>()//已经过期了的
            val needRemovedHosts = mutableListOf<ServerHostInfo>()//不合法需要去除的
            serverHosts.forEach {
                // Entries for other hosts or carriers fall into none of the groups and are
                // dropped.
                if (it.isMatched(host, carrier)) {
                    when {
                        // Validity is checked before expiry, so an entry that is both invalid and
                        // expired counts as invalid.
                        !it.isValid() -> {
                            //不在本次合法范围内，需要去除
                            needRemovedHosts.add(it)
                        }
                        it.isExpired() -> {
                            //IP已经过期
                            expiredHosts.add(it)
                        }
                        else -> {
                            //合理有效的ip
                            validHosts.add(it)
                        }
                    }
                }
            }
            needRemovedHosts.forEach {
                //将不在本次合法范围内的IP去除
                serverHosts.remove(it)
            }

            // Valid entries win. For example, 2 valid and 1 expired give a list of 2 with expired
            // false; 0 valid and 1 expired give that 1 with expired true; no matches give an empty
            // list with expired true.
            if (validHosts.isNotEmpty()) {
                //本次可用并且没有过期
                result.list = validHosts
                result.expired = false
            } else {
                //有可能是IP过期了，有可能是无合法的
                result.list = expiredHosts
                result.expired = true
            }
        }
        return result
    }


    private fun requestServerHosts(presetHost: String, carrier: String?): List<ServerHostInfo>? {
        // The URL is the environment's server host URL, then the server host path, then "?region="
        // and the environment region.
        val url = ServerConstants.getServerHostUrl(envariant) + ServerConstants.HttpDnsPath.serverHostPath +
                "?region=" + envariant.region
        val requestBuilder = IRequest.Builder().url(url).also {
            // The same timeout constant is used for all three timeout slots.
            it.setTimeout(timeout, timeout, timeout)
            it.addHeader("Connection", "Close")
            it.addHeader(ServerConstants.SecuritySign.headerName, ServerConstants.SecuritySign.headerValue)
            it.addHeader(
                "Package-Name",
                HeyCenter.getService(IApkInfo::class.java)!!.getPackageName()
            )
            gslbKeyProvider?.let { provider -> it.addHeader("TAP-GSLB-KEY", provider().defaultString()) }
            if(presetHost.startsWith("https:",true)) {
                it.addHeader("forceHttps","1")
            }
        }
        logger.debug(
            "DnsServerHost.Manager",
            "request host server. url:$url ,header:${requestBuilder.headers}"
        )

        var debugPort: Int? = null
        val response = try {
            val response = requestBuilder.build().sendRequest()
            //回调gslbKeyCallback
            gslbKeyCallback?.apply {
                var gslbKey:String? = null
                response?.headers?.let {
                    gslbKey =it["TAP-GSLB-KEY"]
                }
                logger.debug(
                    "DnsServerHost.Manager",
                    "tap_glsb_key:$gslbKey"
                )
                this.invoke(gslbKey)
            }
            // A missing or non-numeric debug port header leaves debugPort null.
            debugPort = response.headers["httpdns_debug_port"]?.toIntOrNull()
            ServerHostResponse.create("DnsServerHost.Manager", url, response, true, envariant, logger)
        } catch (e: Exception) {
            logger.error("DnsServerHost.Client", "request server ip failed", e)
            ServerHostResponse(null, false, null, e.toString())
        }

        response.let {
            // The success stat is reported even when the body turns out to be empty.
            if (it.isSuccess) {
                val msg = it.message
                //上报
                reportSuccessStat(
                    ServerConstants.HttpDnsPath.serverHostPath,
                    "",
                    msg.defaultString()
                )
                if (it.body.isNullOrEmpty()) {
                    logger.info(
                        "DnsServerHost.Manager",
                        "updateServerHostThread success but body empty. msg:${msg.defaultString()}"
                    )
                    return null
                }
                //成功
                val curTimeMillis = currentMillis()
                // Provisional refresh time is now + 300000 ms (5 minutes). If every line is
                // rejected, this stays, and no refetch happens for 5 minutes.
                spConfig.edit()
                    .putLong(
                        "server_host.expired_at${presetHost}",
                        curTimeMillis + 300000
                    )
                    .apply()
                val serverHostList = mutableListOf<ServerHostInfo>()
                var minExpiredAt = Long.MAX_VALUE
                // The body holds one entry per line, split on either \n or \r\n.
                Regex("\\r?\\n").split(it.body, 0).forEach { line ->
                    val server = parseServerHostLine(presetHost, carrier.defaultString(), line)
                    if (server != null && server.isValid()) {
                        // Outside release environments, the debug port header overrides the port
                        // derived from the scheme.
                        if (!envariant.isRelease && (debugPort !=null)) {
                            server.port = debugPort.defaultInt()
                        }
                        serverHostList.add(server)
                        // Tracks the earliest expiry among accepted entries: TTLs of 60 and 120
                        // seconds give now + 60000.
                        if (minExpiredAt > server.expiredAt) {
                            minExpiredAt = server.expiredAt.defaultLong()
                        }
                    }
                }
                if (serverHostList.isNotEmpty()) {
                    cache.memoryCache().put(presetHost, serverHostList)
                    databaseHelper.updateServerHostList(presetHost, carrier, serverHostList)
                    // Lowered further by the earliest expiry across all stored server hosts,
                    // including those of other preset hosts. One short-lived entry elsewhere
                    // brings this host's refresh forward.
                    databaseHelper.queryServerHostList()?.forEach { serverHost ->
                        if (serverHost.expiredAt < minExpiredAt) {
                            minExpiredAt = serverHost.expiredAt
                        }
                    }
                    // Guard for the unchanged sentinel, so Long.MAX_VALUE is never stored as a
                    // refresh time.
                    if (minExpiredAt != Long.MAX_VALUE) {
                        spConfig.edit()
                            .putLong(
                                "server_host.expired_at${presetHost}",
                                minExpiredAt
                            )
                            .apply()
                    }
                    return serverHostList
                }
            } else {
                // A failure leaves the stored refresh time unchanged, so later calls past that
                // time retry.
                reportFailureStat(
                    ServerConstants.HttpDnsPath.serverHostPath,
                    "",
                    it.message.defaultString()
                )
                logger.warn(
                    "DnsServerHost.Manager",
                    "updateServerHostThread failed. msg:${it.message.defaultString()}"
                )
            }
        }
        return null
    }

    /**
     * Parses "host,ttl,scheme". For example, "h1,60,1" gives host h1, expiredAt now + 60000,
     * https, port 443 and weight 1; fields after the third are ignored.
     */
    private fun parseServerHostLine(
        presetHost: String,
        carrier: String,
        line: String
    ): ServerHostInfo? {
        if (line.isEmpty()) return null
        // Trailing empty fields are dropped, so "h1,60," has only two parts and yields null.
        val comps = line.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (comps.size >= 3) {
            val value = ServerHostInfo(presetHost, carrier)
            value.host = comps[0]
            try {
                val ttl = comps[1].toInt()
                // A TTL of zero or less, or a non-numeric TTL or scheme, rejects the line.
                if (ttl <= 0) return null
                value.expiredAt = currentMillis() + (ttl * 1000)
                // A scheme field of 1 means https; any other integer means http.
                value.scheme = if (comps[2].toInt() == 1) {
                    "https"
                } else {
                    "http"
                }
            } catch (thr: Throwable) {
                return null
            }
            value.port = if ("https" == value.scheme) 443 else 80
            value.weight = 1
            return value
        }
        return null
    }

    /**
     * Does nothing when statHelper is null; otherwise reports with the region, device id and app
     * id.
     */
    private fun reportFailureStat(path: String, ip: String, body: String?) {
        statHelper?.reportServerHost(
            false,
            path,
            ip,
            envariant.region,
            deviceResource.deviceInfo.getAdgId(),
            dnsConfig.appId,
            body
        )
    }

    private fun reportSuccessStat(path: String, ip: String, body: String?) {
        statHelper?.reportServerHost(
            true,
            path,
            ip,
            envariant.region,
            deviceResource.deviceInfo.getAdgId(),
            dnsConfig.appId,
            body
        )
    }



    /**
     * Looks up the IRequestHandler on each call; the cast throws if none is registered, and
     * requestServerHosts catches that as a failed request.
     */
    fun IRequest.sendRequest(): IResponse {
        return (HeyCenter.getService(IRequestHandler::class.java) as IRequestHandler).doRequest(this)
    }

    companion object {
        /**
         * Passed as each of the three timeouts in requestServerHosts.
         */
        const val timeout = 3000
    }

}
