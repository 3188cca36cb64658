/*
 * Resolves a host to a domain-unit set and a list of IpInfo entries, serving from memory and
 * database caches where it can and otherwise fetching both with one combined request to the DNS
 * server. lookupIpList reads the cached unit set and calls selectCachedIps, whose status decides
 * between returning the cache as is, refreshing synchronously and reading again, or refreshing
 * asynchronously on the io executor. A refresh runs refreshDnUnitAndDnsList, then resolveAddress,
 * then requestCombined; the response's first line becomes a DomainUnitEntity and its later lines
 * become IpInfo entries. saveDnUnitSet and mergeIpList write these results into the
 * DomainUnitLogic and DnsIPServiceLogic memory caches and into HttpDnsDao. A concurrent set of
 * cache keys keeps a second request for the same host and carrier from starting while one runs,
 * and InetAddress objects are attached before any list is returned.
 */
package com.heytap.httpdns.dns

import com.heytap.common.Logger
import com.heytap.common.bean.DnsType
import com.heytap.common.manager.DeviceInfo
import com.heytap.common.util.MathUtils
import com.heytap.common.util.currentMillis
import com.heytap.common.util.isIpAddress
import com.heytap.common.util.isIpv4
import com.heytap.common.util.isIpv6
import com.heytap.common.util.orDefault
import com.heytap.common.util.parseIpv4Bytes
import com.heytap.common.util.randomWeight
import com.heytap.httpdns.GlobalDnsEventDispatcher
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.dnsList.DnsIPServiceLogic
import com.heytap.httpdns.dnsList.DnsIndex
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.domainUnit.DomainUnitLogic
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.serverHost.DnsServerClient
import com.heytap.httpdns.serverHost.DnsServerRequest
import com.heytap.httpdns.serverHost.ServerConstants
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.CopyOnWriteArrayList

/**
 * DnUnionLogic
 *
 * Providing dn unit and remote host access
 *
 * @param dnsEnv current region
 * @param dnsConfig httpDns config
 * @param deviceResource environment tools, io, network etc.
 */
class DnsCombineLogic(
        private val dnsEnv: EnvironmentVariant,
        private val dnsConfig: HttpDnsConfig,
        val deviceResource: DeviceResource,
        private val databaseHelper: HttpDnsDao,
        private val dnsServerClient: DnsServerClient?,
        private val httpStatHelper: HttpStatHelper?
) {

    /**
     * dao and config expose the constructor's DAO and config; the expire path in selectCachedIps
     * uses dao for its deferred database write.
     */
    val dao get() = databaseHelper
    val config get() = dnsConfig
    private val logger: Logger by lazy { deviceResource.logger }

    /**
     * Holds the per-host unit set cache read by getCachedDnUnitSet and written directly by
     * saveDnUnitSet.
     */
    private val domainUnitLogic: DomainUnitLogic =
            DomainUnitLogic(dnsConfig, deviceResource, databaseHelper, httpStatHelper)
    /**
     * Supplies the address-info memory cache, keyed by buildCacheKey(host, carrier), and the
     * lookup behind getAddressInfo.
     */
    private val dnsIpServiceLogic =
            DnsIPServiceLogic(dnsConfig, deviceResource, databaseHelper)
    /**
     * Cache keys of resolveAddress calls now running; it is touched both from caller threads and
     * from io executor tasks, hence a concurrent set.
     */
    private val hostsInProgress = ConcurrentSkipListSet<String>()

    /**
     * Query the cached dn unit and ip list, refreshing them from the remote host when needed
     * @return Dn Unit and ip list configuration
     */
    fun lookupIpList(dnsIndex: DnsIndex): Pair<String, List<IpInfo>> {
            // Stays empty when neither the cache nor a refresh yields usable addresses.
            var ipList: List<IpInfo> = mutableListOf()

            var dnUnitSet: String?
            dnUnitSet = getCachedDnUnitSet(dnsIndex.host)

            if (dnUnitSet != null) {
                logger.i(
                    TAG,
                    "dns unit cache hit " + this + " for " + dnsIndex.host + ", start lookup from cache"
                )

                // The third value is a no-op unless the status is STATUS_EXPIRE, where it writes
                // the trimmed address info to the database.
                val (status, cacheList, action) = selectCachedIps(dnsIndex, dnUnitSet)
                ipList = cacheList

                // The second read reuses the unit set known before the refresh; dnUnitSet itself
                // is not reloaded on this path.
                if (status == STATUS_REFRESH_NOW) {
                    // ip list cache is not hit or all ip address failed, pull dn unit and ip list sync
                    logger.d(TAG, "ip list refresh now")
                    // 如果本地解析失败，同步更新IP列表和机房信息
                    refreshDnUnitAndDnsListByHost(dnsIndex.host, false, true, true)
                    // 继续读取缓存
                    ipList = selectCachedIps(dnsIndex, dnUnitSet).second
                } else if (status == STATUS_EXPIRE) {
                    // all matched ips expired, pull dn unit and ip list async
                    logger.d(TAG, "ip list async refresh")
                    // The expired entries are returned at once; the refresh sleeps 1000 ms on the
                    // io executor, runs the deferred database write first, and does not ask the
                    // server to refresh the set.
                    refreshDnUnitAndDnsListByHost(dnsIndex.host, true, false, false, action)
                }

            } else {
                // if dn unit is not set, pull sync
                refreshDnUnitAndDnsListByHost(dnsIndex.host, false, true, true)
                logger.i(TAG, "pull dns unit and ip list sync")
                // A unit set still missing after the refresh becomes an empty string, which makes
                // isIpUsable skip the unit comparison.
                dnUnitSet = getCachedDnUnitSet(dnsIndex.host)?:""
                ipList = selectCachedIps(dnsIndex, dnUnitSet).second
            }
        // The first value is the unit set used for selection, possibly empty; the list may be
        // empty.
        return Pair(dnUnitSet, ipList)
    }

    /**
     * Refresh the dn unit and ip list by requesting remote host
     * @param sleep sleep for address info set done
     * @param sync request remote server sync or async
     * @param refreshSet need to refresh set or not
     * @param actionBefore need to execute the action before requesting remote addresses
     *
     * @return true if request success, false if not
     */
    fun refreshDnUnitAndDnsListByHost(
        host: String,
        sleep: Boolean,
        sync: Boolean,
        refreshSet: Boolean,
        actionBefore: () -> Unit = {}
    ): Boolean {
        // Reuses the stored AddressInfo when one exists, so the refresh result replaces that
        // record's list rather than a new one.
        val addressInfo = getOrCreateAddressInfo(host)
        return refreshDnUnitAndDnsList(addressInfo, sleep, sync, refreshSet, actionBefore)
    }

    fun refreshDnUnitAndDnsList(
        addressInfo: AddressInfo,
        sleep: Boolean,
        sync: Boolean,
        refreshSet: Boolean,
        actionBefore: () -> Unit = {}
    ): Boolean {
        // Success needs both a non-null unit set and a non-empty ip list; a null from
        // resolveAddress, whether the key was already in progress or the request failed, counts as
        // false.
        fun callNet(): Boolean {
            return resolveAddress(addressInfo, sleep, refreshSet)?.let {
                it.first != null && !it.second.isNullOrEmpty()
            } ?: false
        }
        // The synchronous path runs actionBefore and the request on the caller's thread and
        // returns their outcome.
        if (sync) {
            actionBefore()
            return callNet()
        } else {
            // The asynchronous path discards the outcome and always returns false at once.
            deviceResource.ioExecutor.execute {
                actionBefore()
                callNet()
            }
            return false
        }
    }

    fun resolveAddress(
        addressInfo: AddressInfo,
        sleep: Boolean,
        refreshSet: Boolean
    ): Pair<String?, List<IpInfo>?>? {
        // The key uses the carrier before the request; requestCombined may overwrite
        // addressInfo.carrier from a response header, but this same key is the one released
        // afterwards.
        val cacheKey = dnsIpServiceLogic
            .buildCacheKey(addressInfo.host, addressInfo.carrier)
        // Returns null while another call holds the same key, so callers see no result rather than
        // waiting.
        if (hostsInProgress.contains(cacheKey)) {
            return null
        }
        hostsInProgress.add(cacheKey)
        // Null when there is no client or the response cannot be parsed; then nothing is saved.
        var data = requestCombined(addressInfo, sleep, refreshSet)
        return data?.let {
            // saveDnUnitSet yields null for a blank unit; mergeIpList passes an empty or null
            // remote list through untouched.
            val dnUnit = saveDnUnitSet(addressInfo, it.first)
            val ipList = mergeIpList(cacheKey, addressInfo, it.second)
            Pair(dnUnit, ipList)
        }.also {
            // The key is released for both null and non-null results of requestCombined.
            hostsInProgress.remove(cacheKey)
        }
    }

    /**
     * Sends a failed server result with region, adg id, aug and result code; does nothing when
     * httpStatHelper is null.
     */
    private fun reportStatFail(host: String, ip: String, resultCode: String?) {
        httpStatHelper?.reportDnsServerResult(
            false, host, ip,
            dnsEnv.region,
            deviceResource.deviceInfo.getAdgId(),
            dnsConfig.aug,
            resultCode
        )
    }

    /**
     * Same report as reportStatFail but flagged as success.
     */
    private fun reportStatSuccess(host: String, ip: String, resultCode: String?) {
        httpStatHelper?.reportDnsServerResult(
            true, host, ip,
            dnsEnv.region,
            deviceResource.deviceInfo.getAdgId(),
            dnsConfig.aug,
            resultCode
        )
    }

    /**
     * 请求dn机房和ip列表
     * @param addressInfo 请求host
     * @return Pair<DomainUnitEntity, List<IpInfo>>
     */
    private fun requestCombined(
        addressInfo: AddressInfo,
        sleep: Boolean,
        refreshSet: Boolean
    ): Pair<DomainUnitEntity, List<IpInfo>>? {
        // A var because the response mapper may swap it for the TAG-GSLB-KEY header value, which
        // then goes into every parsed IpInfo.
        var carrier = deviceResource.deviceInfo.getCarrierName()

        // Only the asynchronous expire refresh in lookupIpList sets sleep, so this pause blocks an
        // io executor thread, not the caller.
        if (sleep) {
            Thread.sleep(1000)
        }
        var host = addressInfo.host
        val dnsPath = ServerConstants.HttpDnsPath.Combine.path
        // The checkResultBy rule below treats a result as good only with a non-null unit entity
        // and a non-empty ip list.
        val request = DnsServerRequest<Pair<DomainUnitEntity, List<IpInfo>>?>(dnsPath, true)
        request.checkResultBy {
            it != null && it.first != null && !it.second.isNullOrEmpty()
        }

        val combineRequest = request.withResponseMapper {
            val headers = it?.headers
            val carrierServer = if (it != null && headers != null) headers["TAP-GSLB-KEY"] else null
            // The carrier is replaced by the TAP-GSLB-KEY response header only while the device
            // carrier still equals DeviceInfo.WIFI_TEXT and the header is non-empty.
            // The new value goes into every parsed IpInfo and into addressInfo.carrier.
            if(carrier == DeviceInfo.WIFI_TEXT && carrierServer?.isNotEmpty() == true) {
                carrier = carrierServer
                addressInfo.carrier = carrierServer
            }

            // The stat result follows the response's isSuccess flag; a null response is reported
            // as a failure with a null message.
            if (it != null && it.isSuccess) {
                reportStatSuccess(dnsPath, addressInfo.host, it.message)
            } else {
                reportStatFail(dnsPath, addressInfo.host, it?.message)
            }
            // A null body falls to the run block below; a body whose lines are all blank gives
            // null.
            it?.body?.lines()?.let { output ->
                if ((output.filter { it.isNotBlank() }).isEmpty()) {
                    logger.d(TAG, "body is empty")
                    null
                } else {
                    // output[0] is used even when blank if later lines are not, giving a blank
                    // unit set that saveDnUnitSet turns into a database clear.
                    var dnUnitEntity = createDomainUnitEntity(addressInfo.host, output[0])
                    //IP信息拼接
                    var ipStrList = output.drop(1)
                    // Lines that parseIpInfo rejects are dropped; each kept entry carries the
                    // carrier as it stands after the header check.
                    ipStrList.map { line ->
                        parseIpInfo(host, carrier.orDefault(), line, dnUnitEntity.dnUnitSet)
                    }.filterNotNull()
                        .toMutableList()
                        .map { ipInfo ->
                            if (!config.enableDnUnitSet) {
                                // With enableDnUnitSet off, every entry gets the default unit set
                                // whatever the server sent.
                                ipInfo.dnUnitSet = DomainUnitLogic.defaultDnUnitSet
                            }
                            ipInfo
                        }.toList().let { list ->
                            Pair(dnUnitEntity, list)
                        }
                }
            } ?: run {
                logger.w(TAG, "response is empty")
                null
            }
        }

        // Query parameters are dn, region, adg, set and refreshSet, plus aug only when it is
        // non-empty.
        combineRequest.addParam("dn", host.orDefault())
        combineRequest.addParam("region", dnsEnv.region)
        combineRequest.addParam("adg", deviceResource.deviceInfo.getAdgId())

        // The set parameter carries the locally cached unit set, or the default set when none is
        // cached.
        domainUnitLogic.getDnUnitLocal(host.orDefault()).let {
            if (!it.isNullOrEmpty()) {
                combineRequest.addParam("set", domainUnitLogic.getDnUnitLocal(host.orDefault()).toString())
            } else {
                combineRequest.addParam("set", DomainUnitLogic.defaultDnUnitSet)
            }
        }
        combineRequest.addParam("refreshSet", refreshSet.toString())


        val aug = dnsConfig.aug
        if (aug.isNotEmpty()) {
            combineRequest.addParam("aug", aug)
        }
        // A missing client yields null, handled the same as a failed request.
        return dnsServerClient?.execute(combineRequest)
    }

    /**
     * directSave dn unit and refresh expire long
     *
     * @param refreshSet refresh or not
     */
    fun checkDomainUnit(
        host: String, dnUnitSet: String, time: Long, type: String, refreshSet: Boolean
    ): Boolean {
        // Returns whatever directSave reports.
        return domainUnitLogic.directSave(host, dnUnitSet, time, type, refreshSet)
    }

    private fun mergeIpList(
        cacheKey: String,
        addressInfo: AddressInfo,
        remoteIpList: List<IpInfo>?
    ): List<IpInfo>? {
        // An empty or null remote list leaves the cache, database and listeners untouched.
        if (remoteIpList.isNullOrEmpty()) {
            return remoteIpList
        }
        var mergeIpList = mutableListOf<IpInfo>()
        val cache = dnsIpServiceLogic.cache.memoryCache()
        // Only the first cached AddressInfo is consulted; cached entries that failed recently and
        // also appear remotely keep their failure record but take the remote expire and weight.
        cache.get(cacheKey)?.firstOrNull()?.let { value ->
            value.ipList?.forEach { ipInfo ->
                if (ipInfo.isFailedRecently()) {
                    remoteIpList.forEach outer@{ remoteIp->
                        if (remoteIp.ip == ipInfo.ip) {
                            ipInfo.expire = remoteIp.expire
                            ipInfo.weight = remoteIp.weight
                            mergeIpList.add(ipInfo)
                            // This return only ends the current lambda call; the loop goes on, so
                            // a cached entry is added again for each further matching remote
                            // entry.
                            return@outer
                        }
                    }
                }
            }
        }

        // Remote entries come first, then the kept failed entries, so an ip can appear twice:
        // fresh and with its failure record.
        mergeIpList = remoteIpList.toMutableList().apply {
            addAll(mergeIpList)
        }

        //offer mergeIpList
        addressInfo.ipList.clear()
        // latelyIp is cleared so the next selection cannot return a last-used ip from the replaced
        // list.
        addressInfo.ipList.addAll(mergeIpList)
        addressInfo.latelyIp = null
        cache.put(cacheKey, listOf(addressInfo))
        databaseHelper.updateAddressInfos(addressInfo)

        logger.d(
            TAG,
            "notify ${addressInfo.host} ip list change to client for evict the connection "
        )

        // Listeners get only the remote ips so they can evict connections to addresses no longer
        // served.
        GlobalDnsEventDispatcher.onHostResolved(
            addressInfo.host,
            remoteIpList.map { it.ip }.toMutableList()
        )
        return addressInfo.ipList?: listOf()
    }

    private fun getOrCreateAddressInfo(host: String): AddressInfo {
        return getAddressInfo(host)
            ?: AddressInfo(host, DnsType.TYPE_HTTP.value, deviceResource.deviceInfo.getCarrierName().orDefault())
    }

    /**
     * return cached dnUnit
     */
    fun getCachedDnUnitSet(host: String): String? {
        return domainUnitLogic.getDnUnitLocal(host)
    }

    private fun selectCachedIps(
        dnsIndex: DnsIndex,
        dnUnitSet: String
    ): Triple<Int, List<IpInfo>, () -> Unit> {
        var status: Int = STATUS_HIT

        var doneFun: () -> Unit = {}

        val ipList = mutableListOf<IpInfo>()

        // Entries are matched against the carrier of the current network.
        val carrier = deviceResource.deviceInfo.getCarrierName() //当前网络

        // The fallback AddressInfo is stored only if the expire step below appends entries to it.
        var addressInfo: AddressInfo = getAddressInfo(dnsIndex.host) ?: AddressInfo(
            dnsIndex.host,
            DnsType.TYPE_HTTP.value,
            carrier.orDefault()
        )

        // the last used ip is returned directly while it is usable and not expired
        val latelyIp = addressInfo.latelyIp
        // The last used ip must still pass isIpUsable for the requested port, default 80.
        if (latelyIp != null && isIpUsable(
                latelyIp,
                dnsIndex.port ?: DEFAULT_PORT,
                dnUnitSet,
                carrier
            )
        ) {
            ipList.add(latelyIp)
            // An expired last ip is not returned here; the list is cleared and full selection
            // runs.
            if (!latelyIp.isExpire() && ipList.size > 0) {
                logger.d(TAG, "late Ip cache hit :$ipList")
                return Triple(STATUS_HIT, ipList, doneFun)
            }
        }

        ipList.clear()

        // Copies port-independent entries to the requested port, then picks a weighted entry and
        // builds the ordered list in ipList, setting status and doneFun as side effects.
        val expire = fun(): IpInfo? {
            var expireList = mutableListOf<IpInfo>()
            addressInfo.ipList.map {
                if (isIpUsable(
                        it,
                        0,
                        dnUnitSet,
                        carrier
                    )
                ) {
                    val ipInfo = IpInfo(
                        it.host,
                        it.dnsType,
                        it.ttl,
                        it.carrier,
                        it.ip,
                        dnsIndex.port ?: DEFAULT_PORT,
                        it.weight,
                        it.dnUnitSet,
                        it.failCount,
                        it.failTime,
                        it.failMsg,
                        it.expire,
                        it.inetAddress,
                        it.inetAddressList
                    )
                    expireList.add(ipInfo)
                    // The copy is dropped again when the list already holds the same ip at the
                    // requested port with matching carrier and unit set.
                    it.ip.let { ip ->
                        for (value in addressInfo.ipList) {
                            if (
                                isSameIp(
                                    value,
                                    ip,
                                    dnsIndex.port ?: DEFAULT_PORT,
                                    dnUnitSet,
                                    carrier
                                )
                            ) {
                                expireList.remove(ipInfo)
                            }
                        }
                    }
                }
            }
            // Added copies are written to the database and the memory cache at once.
            if (expireList.size != 0) {
                addressInfo.ipList.addAll(expireList)
                //offer ip list from server
                databaseHelper.updateAddressInfos(addressInfo)

                val cacheKey = dnsIpServiceLogic
                    .buildCacheKey(addressInfo.host, addressInfo.carrier)
                dnsIpServiceLogic.cache.memoryCache().put(cacheKey, listOf(addressInfo))
            }

            // collect the usable ips
            var availableIpList = mutableListOf<IpInfo>()
            // Usable means not recently failed, on the requested port, matching carrier and, where
            // both are set, unit set.
            addressInfo.ipList.forEach {
                if (isIpUsable(
                        it,
                        dnsIndex.port ?: DEFAULT_PORT,
                        dnUnitSet,
                        carrier
                    )
                ) {
                    availableIpList.add(it)
                }
            }
            // judge all ip is expire, refresh dnUnit and ipList async to avoid rebound
            var availableIp: IpInfo? = null
            var notExpireIpList = mutableListOf<IpInfo>()
            availableIpList.forEach {
                if(!it.isExpire()) {
                    notExpireIpList.add(it)
                }
            }
            // Unexpired entries are preferred for the weighted pick; expired usable ones are used
            // only when none are unexpired, and the first entry stands in when pickWeighted
            // returns null.
            if(notExpireIpList.isNotEmpty()) {
                availableIp = MathUtils.pickWeighted(notExpireIpList)?:notExpireIpList.first()
            }else if(availableIpList.isNotEmpty()) {
                availableIp = MathUtils.pickWeighted(availableIpList)?:availableIpList.first()
            }
            // The pick leads the list, followed by every other usable entry in order, expired ones
            // included.
            availableIp?.let {
                ipList.add(it)
                availableIpList.forEach { ip ->
                    if(ip != it) {
                        ipList.add(ip)
                    }
                }
            }


            // When every usable entry is expired, entries whose expire is before now leave the
            // address info and memory cache immediately, while the database write is deferred to
            // doneFun; the returned list still holds the expired entries.
            if (ipList.isNotEmpty() && notExpireIpList.isEmpty()) {
                logger.d(TAG, "all match ip expire:$availableIpList")
                status = STATUS_EXPIRE
                expireList = mutableListOf()
                addressInfo.ipList.map {
                    if (it.expire < currentMillis()) {
                        expireList.add(it)
                    }
                }
                addressInfo.ipList.removeAll(expireList)
                val cacheKey = dnsIpServiceLogic
                    .buildCacheKey(addressInfo.host, addressInfo.carrier)
                dnsIpServiceLogic.cache.memoryCache().put(cacheKey, listOf(addressInfo))
                //offer ip list from server
                doneFun = {
                    dao.updateAddressInfos(addressInfo)
                }
            }

            return availableIp
        }

        // The return value is unused; results flow through ipList, status and doneFun.
        expire()

        if (!ipList.isNullOrEmpty()) {
            logger.d(TAG, "ip list cache hit :ip info $ipList")
            // Filtering can empty a non-empty list while status stays HIT or EXPIRE, so
            // lookupIpList does not refresh synchronously in that case.
            val filterIps = filterAndShuffleIps(ipList)
            if (filterIps.isNullOrEmpty()) {
                logger.d(TAG, "cname list can not be explained")
            }
            return Triple(status, filterIps, doneFun)
        }

        logger.d(TAG, "ip list cache not hit")
        // Nothing usable was cached, so the caller must refresh synchronously.
        status = STATUS_REFRESH_NOW
        return Triple(status, mutableListOf(), doneFun)
    }


    /**
     * IP literals keep their order and lead; other names are reordered by randomWeight and
     * appended; only entries that end up with a non-empty inetAddressList are returned.
     */
    private fun filterAndShuffleIps(ips: List<IpInfo>): MutableList<IpInfo> {
        if (ips.isEmpty()) return ips.toMutableList()

        // ip addresses keep their order, the other entries are sorted by random weight
        val ipv4 = mutableListOf<IpInfo>()
        // Despite its name this list takes every entry for which isIpAddress holds.
        ipv4.addAll(ips.filter { it.ip.isIpAddress() })
        val cnameEntries = mutableListOf<IpInfo>()
        cnameEntries += randomWeight(ips.filter { !it.ip.isIpAddress() }.toMutableList())

        ipv4 += cnameEntries
        resolveInetAddresses(ipv4)

        val filterIps = mutableListOf<IpInfo>()
        ipv4.forEach {
            if (!it.inetAddressList.isNullOrEmpty()) {
                filterIps.add(it)
            }
        }

        return filterIps
    }

    private fun resolveInetAddresses(ips: List<IpInfo>?) {
        ips?.forEach { ip ->
            if (createInetAddress(ip)) return
            // 创建成功 return
        }
    }

    private fun createInetAddress(ip: IpInfo): Boolean {
        try {
            when {
                // Special-handling for IPV4 to avoid DNS lookup on IP literal.
                ip.ip.isIpv4() -> {
                    // getByAddress builds the address from the literal's bytes without a lookup,
                    // keeping the host name; fields already set are left alone.
                    val address = InetAddress.getByAddress(
                        ip.host, parseIpv4Bytes(ip.ip)
                    )
                    if (ip.inetAddress == null) {
                        ip.inetAddress = address
                    }
                    if (ip.inetAddressList == null) {
                        ip.inetAddressList = CopyOnWriteArrayList(listOf(address))
                    }
                }

                ip.ip.isIpv6() -> {
                    // getByName on an IPv6 literal parses it without a network query; only fields
                    // still null are filled.
                    val address = InetAddress.getByName(ip.ip)
                    if (ip.inetAddress == null) {
                        ip.inetAddress = address
                    }
                    if (ip.inetAddressList == null) {
                        ip.inetAddressList = CopyOnWriteArrayList(listOf(address))
                    }
                }

                else -> {
                    // A blocking lookup through the system resolver; both fields are overwritten
                    // and true stops resolveInetAddresses.
                    val list = InetAddress.getAllByName(ip.ip)?.toList()
                    if (!list.isNullOrEmpty()) {
                        ip.inetAddress = list.first()
                        ip.inetAddressList = CopyOnWriteArrayList(list)
                        return true
                    }
                }
            }
        } catch (e: UnknownHostException) {
            // The entry keeps no addresses and is filtered out by filterAndShuffleIps.
            logger.e(TAG, "create inetAddress fail ${ip.ip}")
        }
        return false
    }


    /**
     * 获取地址信息
     * @param host 域名
     */
    fun getAddressInfo(host: String): AddressInfo? {
        return dnsIpServiceLogic.getAddressInfo(host)
    }

    // 保存dn机房信息
    // 如果获取结果为None，就是出现异常，返回null，如果结果为空，dn机房为null并清空数据库，如果有值，就更新内存缓存和本地缓存
    private fun saveDnUnitSet(addressInfo: AddressInfo, unit: DomainUnitEntity?): String? {
        // A null unit leaves caches and database alone; otherwise the memory entry is removed
        // first and restored only for a non-blank set, while a blank set clears the stored set for
        // host and aug.
        if(unit != null) {
            val key = domainUnitLogic.getCacheKey(addressInfo.host)
            val cache = domainUnitLogic.cache.memoryCache()

            //put cache
            cache.remove(key)

            if(!unit.dnUnitSet.isNullOrBlank()) {
                cache.put(key, listOf(unit))
            }

            //Update database
            if(unit.dnUnitSet.isNullOrBlank()) {
                dao.clearDnUnitSet(addressInfo.host, config.aug)
            }else {
                dao.updateDnUnitSet(unit)
            }
        }
        // Returns the unit set only when non-blank, otherwise null.
        return if(unit?.dnUnitSet.isNullOrBlank()) null else unit?.dnUnitSet
    }

    private fun isIpUsable(
        value: IpInfo,
        port: Int,
        dnUnitSet: String?,
        carrier: String?
    ): Boolean {
        // Unusable when isFailedRecently holds for a window of 1800000, the port differs, or the
        // carrier differs ignoring case. The unit set is compared, ignoring case, only when both
        // sides are non-empty; e.g. "s1" versus "S1" passes, and a blank entry set passes.
        return if (value.isFailedRecently(1800000L) ||
            port != value.port ||
            !value.carrier.equals(carrier.orDefault(), true)
        ) {
            false
        } else if (!dnUnitSet.isNullOrEmpty() && !value.dnUnitSet.isNullOrBlank()) {
            value.dnUnitSet.orDefault().equals(dnUnitSet, true)
        } else {
            true
        }
    }

    private fun isSameIp(
        value: IpInfo, ip: String?, port: Int, dnUnitSet: String?, carrier: String?
    ): Boolean {
        // Same rules as isIpUsable, but matches the ip string instead of checking recent failure.
        return if (ip != value.ip ||
            port != value.port ||
            !value.carrier.equals(carrier.orDefault(), true)
        ) {
            false
        } else if (!dnUnitSet.isNullOrEmpty() && !value.dnUnitSet.isNullOrBlank()) {
            value.dnUnitSet.orDefault().equals(dnUnitSet, true)
        } else {
            true
        }
    }

    /**
     * 创建域名dn单元
     * @param host 域名
     * @param dnUnitSetTxt 返回的字符串
     */
    private fun createDomainUnitEntity(
        host: String, dnUnitSetTxt: String?
    ): DomainUnitEntity {
        logger.i(
            TAG,
            "requestDnUnitSetThread success. host:$host, dnUnitSet:$dnUnitSetTxt"
        )
        //DN unit handle
        return DomainUnitEntity(
            dnUnitSetTxt,
            0L,
            host,
            dnsConfig.aug,
            deviceResource.deviceInfo.getAdgId()
        )
    }

    /**
     * 创建IP信息
     * @param host 域名
     * @param dnUnitSet dn机房
     * @param line 每行解析出来的IP数据，逗号分隔，前三项为 ip,ttl,weight，ip 也可能是 cname
     */
    private fun parseIpInfo(
        host: String, carrier: String, line: String, dnUnitSet: String?
    ): IpInfo? {
        if (line.isEmpty()) {
            // skip empty line.
            logger.d(TAG, "parseIpInfo empty line.")
            return null
        }
        var ipInfo: IpInfo? = null
        // Trims spaces and control characters, splits on commas and drops trailing empty fields.
        var ipListArray = line.trim { it <= ' ' }.split(",".toRegex())
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()

        if (ipListArray.isEmpty()) {
            return null
        }

        if (ipListArray.size < 5) {
            val ip = ipListArray[0]
            if (ip.isEmpty()) {
                return null
            }
            return IpInfo(host, DnsType.TYPE_HTTP.value, 3600L, carrier, ip)
        }

        // Five or more fields: field 1 is ttl, field 2 weight, later fields are ignored; a
        // non-numeric value is logged and null returned.
        try {
            ipInfo = IpInfo(
                host,
                DnsType.TYPE_HTTP.value,
                ipListArray[1].toLong(),
                carrier,
                ipListArray[0],
                weight = ipListArray[2].toInt(),
                dnUnitSet = dnUnitSet
            )
            logger.d(TAG, "parseIpInfo--line:${line}, info:${ipInfo}")
        } catch (e: Throwable) {
            logger.e(TAG, "parseIpInfo--Exception:", e)
        }
        return ipInfo
    }


    companion object {
        private const val TAG = "DnsUnionLogic"
        /**
         * Port used whenever dnsIndex.port is null.
         */
        private const val DEFAULT_PORT = 80

        // lookup states returned by selectCachedIps
        private const val STATUS_HIT = 0
        /**
         * Nothing usable is cached, so lookupIpList refreshes synchronously.
         */
        private const val STATUS_REFRESH_NOW = 1
        /**
         * Only expired usable entries remain, so they are returned while an asynchronous refresh
         * runs.
         */
        private const val STATUS_EXPIRE = 2
    }
}
