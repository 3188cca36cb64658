/*
 * Keeps the list of domains that should go to the DNS server and decides per host whether it is on
 * that list. Reads go through a cache that all instances share and that is backed by the database.
 * Server fetches write the database and a pull time in spConfig. That pull time drives every
 * decision: zero means never pulled, and an age of seven days or more means expired. The
 * requesting flag lets only one fetch run at a time, whether it comes from the async loader or
 * from refreshWhiteList.
 */
package com.heytap.httpdns.whilteList

import com.heytap.common.DatabaseCacheLoader
import com.heytap.common.HeyUnionCache
import com.heytap.common.Logger
import com.heytap.common.RequestDataLoader
import com.heytap.common.iinterface.IApkInfo
import com.heytap.common.util.currentMillis
import com.heytap.common.util.defaultValue
import com.heytap.common.util.formatNow
import com.heytap.httpdns.GlobalDnsEventDispatcher
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.dnsList.DnsIPServiceLogic
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.serverHost.DnsServerClient
import com.heytap.httpdns.serverHost.DnsServerRequest
import com.heytap.httpdns.serverHost.ServerConstants
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class DomainWhiteLogic(
    private val dnsEnv: EnvironmentVariant,
    private val dnsConfig: HttpDnsConfig,
    val deviceResource: DeviceResource,
    val databaseHelper: HttpDnsDao,
    val dnsServerClient: DnsServerClient?,
    private val statHelper: HttpStatHelper?,
) {
    private val logger: Logger by lazy { deviceResource.logger }

    /**
     * Comes from the companion, so every instance in the process reads and writes the same cache.
     */
    val cache: HeyUnionCache<DomainWhiteEntity> by lazy { getOrCreateCache(deviceResource.ioExecutor) }

    /**
     * Shared by requestNetList and refreshWhiteList, so a second fetch started while one is
     * running returns empty or false at once instead of calling the server.
     */
    private val requesting: AtomicBoolean = AtomicBoolean(false)

    private val packageName: String  by lazy {
        val apkInfo =HeyCenter.getService(IApkInfo::class.java)
        // A missing service or name is passed through defaultValue and still sent under TAP-APP.
        apkInfo?.getPackageName().defaultValue()
    }

    private val whiteRequest: DnsServerRequest<List<DomainWhiteEntity>?> by lazy {
        DnsServerRequest<List<DomainWhiteEntity>?>(
            ServerConstants.HttpDnsPath.whiteListPath,
            true,
            mutableMapOf(Pair("TAP-APP", packageName))
        ).run {
            // Null and empty lists fail this check.
            resultChecker = { list -> !list.isNullOrEmpty() }
            // Each response is reported as a success or failure stat with an empty host. The body
            // is split on commas and blanks are dropped, so "a.com,,b.com" yields two entities. A
            // null response or body maps to null.
            withResponseMapper { response ->
                if (response != null && response.isSuccess) {
                    statSuccess(path, "", response.serverIp)
                } else {
                    statFailure(path, "", response?.serverIp)
                }
                response?.body?.split(",")
                    ?.filter { host -> host.isNotBlank() }
                    ?.map { host -> DomainWhiteEntity(host) }
            }
        }
    }

    private val databaseLoader: DatabaseCacheLoader<DomainWhiteEntity> by lazy {
        // Reads under "white_domain_cache_key", falling back to the database list when that key is
        // absent.
        DatabaseCacheLoader(cache, "white_domain_cache_key") { databaseHelper.getWhiteDomainList() }
    }

    // Loads the white list from the server; expiry follows isPullExpired
    private val requestNetList: RequestDataLoader<DomainWhiteEntity> by lazy {
        RequestDataLoader({
            if (requesting.compareAndSet(false, true)) {
                logger.info("WhiteDnsLogic", "send white list request.")
                // A missing client and an empty result both end as an empty list. Then neither the
                // database nor the pull time changes, so the list still counts as never pulled or
                // expired.
                val response = dnsServerClient?.execute(whiteRequest) ?: emptyList()
                if (response.isNotEmpty()) {
                    databaseHelper.updateWhiteDomainList(response)
                    savePullTime()
                    logger.debug("WhiteDnsLogic", "get white list from net ,size is ${response.size},update time ${formatNow()}")
                }
                requesting.set(false)
                response
            } else {
                logger.info("WhiteDnsLogic","has already request white ..")
                emptyList()
            }
        }, {
            isPullExpired()
        })
    }

    fun setInnerWhiteList(whiteList: List<String>?) {
        whiteList?.let { list ->
            if (databaseHelper.getWhiteDomainList().isEmpty() && deviceResource.spConfig.getLong("dn_list_pull_time",0) == 0L) {
                logger.debug("WhiteDnsLogic", "setInnerWhiteList:$list")
                databaseHelper.updateWhiteDomainList(list.map { DomainWhiteEntity(it) })
            }
        }
    }

    fun buildCacheKey(host:String,specIp: String?):String{
        // String + null appends "null". Host "a.com" with a null specIp and a blank region gives
        // "a.comnull-1".
        var cacheKey = host + specIp
        val regionCode = dnsConfig.regionCode

        cacheKey += if (regionCode.isBlank()){
            "-1"
        } else{
            regionCode
        }

        return cacheKey
    }

    fun isInWhiteList(host: String): Boolean {
        val pullTime =deviceResource.spConfig.getLong("dn_list_pull_time", 0)
        // Worked cases: in the list with pullTime 0 gives true and starts the first server fetch.
        // Not in the list after a pull with a non-empty list gives false and no request. Anything
        // else, never pulled or an empty list, gives false and starts a fetch.
        val hosts = databaseLoader.get().map { it.host }
        // the host is contain in white list , so request access dns server
        return if (hosts.contains(host)) {
            logger.debug("WhiteDnsLogic", "host:$host hit cache ,last update time is ${pullTime}")

            if(pullTime == 0L){
                requestNetList.loadAsync()
            }
            true
        } else if (pullTime != 0L && hosts.isNotEmpty()) {
            logger.debug("WhiteDnsLogic", "host:$host cache not hit ,last update time is ${pullTime}")
            false
        // otherwise request white list dns
        } else {
            logger.debug("WhiteDnsLogic", "host:$host not hit cache，local size is ${hosts.size},last update time is ${pullTime} and will send request ")
            requestNetList.loadAsync()
            false
        }
    }

    fun refreshIfNeeded() {
        // Unlike isInWhiteList, this blocks on the loader when the list is empty or expired.
        if (databaseLoader.get().isEmpty() || isPullExpired()) {
            requestNetList.get()
        }
    }

    fun isForceLocalDns(host: String): Boolean {
        // One boolean per host under "gslb_force_local_dns_<host>". An absent key means false.
        return deviceResource.spConfig.getBoolean("gslb_force_local_dns_${host}", false)
    }

    @Synchronized
    fun isPullExpired(): Boolean {
        val lastPullTime = deviceResource.spConfig.getLong("dn_list_pull_time", 0)
        // 60*60*24*7*1000 = 604,800,000 ms, seven days, which fits in an Int. A pull time of 0 is
        // always expired.
        return currentMillis() - lastPullTime >= (60 * 60 * 24 * 7 * 1000)
    }

    /**
     * Shares the instance lock with isPullExpired, so an expiry check never runs during this
     * write.
     */
    @Synchronized
    private fun savePullTime() {
        deviceResource.spConfig.edit().putLong("dn_list_pull_time", currentMillis()).apply()
    }

    /**
     * Synchronous fetch that returns true only when the server gave a non-empty list. A busy flag,
     * a missing client, a null list or an empty list all give false and leave stored data
     * untouched.
     */
    fun refreshWhiteList(): Boolean {
        if (requesting.compareAndSet(false, true)) {
            logger.debug("WhiteDnsLogic", "resend white list request.")
            val refreshed = dnsServerClient?.let {
                val list = it.execute(whiteRequest)
                if (list != null) {
                    logger.debug("WhiteDnsLogic", "refresh white list from net ,size is ${list.size},update time ${formatNow()}")
                    if (list.isNotEmpty()) {
                        databaseHelper.updateWhiteDomainList(list)
                        savePullTime()
                        // Written straight into the memory cache so later reads through
                        // databaseLoader see the new list at once.
                        cache.memoryCache().put("white_domain_cache_key", list)
                        // Listeners are told which hosts the new list contains.
                        GlobalDnsEventDispatcher.onIpsResolved(list.map { it.host })
                        // Clear the latelyIp of the cached addresses
                        list.forEach {
                            // For every returned host, latelyIp is cleared on the address entries
                            // found under the address cache key (host, carrier, region).
                            val cacheKey = DnsIPServiceLogic(dnsConfig, deviceResource, databaseHelper)
                                .buildCacheKey(it.host, deviceResource.deviceInfo.getCarrierName())
                            val addressList = DnsIPServiceLogic.obtainSharedCache(deviceResource.ioExecutor).memoryCache().get(cacheKey)
                            addressList.forEach { addressInfo ->
                                addressInfo.latelyIp = null
                            }
                        }
                        true
                    } else false
                } else null
            }
            requesting.set(false)
            return refreshed == true
        } else {
            return false
        }
    }

    /**
     * The ip is null when no response arrived. The environment name, IP stack and region are added
     * from this instance's config.
     */
    private fun statFailure(path: String, host: String, ip: String?) {
        statHelper?.reportServerRequest(
            false,
            path,
            host,
            dnsEnv.envName,
            deviceResource.deviceInfo.ipStack,
            dnsConfig.regionCode,
            ip
        )
    }

    private fun statSuccess(path: String, host: String, ip: String?) {
        statHelper?.reportServerRequest(
            true,
            path,
            host,
            dnsEnv.envName,
            deviceResource.deviceInfo.ipStack,
            dnsConfig.regionCode,
            ip
        )
    }

    companion object {
        @Volatile
        private var sharedCache: HeyUnionCache<DomainWhiteEntity>? = null

        /**
         * Double-checked locking on a volatile field makes one cache per process. Only the
         * executor of the first caller is used, and later executors are ignored.
         */
        fun getOrCreateCache(executor: ExecutorService): HeyUnionCache<DomainWhiteEntity> {
            if (sharedCache == null) {
                synchronized(DomainWhiteLogic::class.java) {
                    if (sharedCache == null) {
                        sharedCache = HeyUnionCache.create(executor)
                    }
                }
            }
            return sharedCache!!
        }
    }
}
