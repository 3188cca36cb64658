/*
 * Wires the HTTP DNS components into HeyCenter and exposes refresh and reset operations over them.
 * The constructor builds DeviceResource, a server host manager and a server client, registers a
 * white-list lookup interceptor and, when httpDnsConfig.enable is set, a combine interceptor plus
 * unit and IP service logic; it also creates the all-net logic when that config is enabled. The
 * GSLB key is shared state: the device, host manager and server client read it through
 * loadGslbKey, and the latter two report new values through saveGslbKey, which keeps it in a
 * process-wide cache backed by SharedPreferences. Refresh methods either run on the calling thread
 * or post to the io executor and return false at once.
 */
package com.heytap.httpdns

import android.content.SharedPreferences
import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.common.HeyUnionCache
import com.heytap.common.iinterface.HttpDns
import com.heytap.common.iinterface.IDevice
import com.heytap.common.iinterface.IReqHeaderChain
import com.heytap.common.iinterface.IRspHeaderChain
import com.heytap.httpdns.allnetHttpDns.AllnetDnsConfig
import com.heytap.httpdns.allnetHttpDns.AllnetHttpDnsLogic
import com.heytap.httpdns.command.GslbHandler
import com.heytap.httpdns.dns.DnsCombineInterceptor
import com.heytap.httpdns.dns.DnsCombineLogic
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.dnsList.DnsIPServiceLogic
import com.heytap.httpdns.domainUnit.DomainUnitLogic
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.serverHost.DnsServerClient
import com.heytap.httpdns.serverHost.DnsServerHostGet
import com.heytap.httpdns.serverHost.ServerHostManager
import com.heytap.httpdns.whilteList.DomainWhiteInterceptor
import com.heytap.httpdns.whilteList.DomainWhiteLogic
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.trace.IAppTrace
import okhttp3.httpdns.IpInfo
import java.util.concurrent.ExecutorService

/**
 * Http Analysis implementation
 *
 */
class HttpDnsCore(
    private val heyCenter: HeyCenter,
    private val envVar: EnvironmentVariant,
    internal val httpDnsConfig: HttpDnsConfig,
    internal val allnetDnsConfig: AllnetDnsConfig,
    internal val dnsDao: HttpDnsDao,
    internal val spConfig: SharedPreferences,
    appTrace: IAppTrace?,
    executor: ExecutorService?
) : HttpDns {

    /**
     *  App Env and network access power
     */
    val deviceResource: DeviceResource

    /**
     * remote Domain Data in gslb and Api
     */
    var serverHostManager: ServerHostManager? = null

    /**
     * domain whitelist
     */
    val domainWhiteLogic: DomainWhiteLogic

    /**
     * combine ip and multiple data source
     */
    var dnsCombineLogic: DnsCombineLogic? = null

    /**
     * remote dns data source
     */
    @JvmField
    var domainUnitLogic: DomainUnitLogic? = null

    /**
     * Like dnsCombineLogic and domainUnitLogic, this stays null unless httpDnsConfig.enable is
     * set, so methods that use them fall back to false or skip the step.
     */
    @JvmField
    var dnsIpServiceLogic: DnsIPServiceLogic? = null


    /**
     * update gslb header cache manager
     */
    private val gslbHandler: Lazy<GslbHandler>

    init {
        // A null executor falls back to HeyCenter's default, and DeviceResource exposes this
        // choice as its ioExecutor.
        val exe = executor ?: HeyCenter.DEFAULT_EXECUTOR
        // get dependencies
        val device = heyCenter.getComponent(IDevice::class.java)!!
        val statHelper = heyCenter.getComponent(HttpStatHelper::class.java)
        // The provider lambda defers the read, so the device always gets the value current at call
        // time rather than at construction.
        device.setGslbKeyProvider {
            loadGslbKey()
        }
        deviceResource = DeviceResource(
            heyCenter.context,
            heyCenter.logger,
            spConfig,
            device,
            exe
        )
        // init network access power
        serverHostManager = ServerHostManager(envVar, httpDnsConfig, deviceResource, dnsDao, statHelper)
        // Although wrapped in lazy, the client is forced by the value calls just below, so it is
        // built during construction.
        val serverClient = lazy {
            DnsServerClient(envVar, deviceResource.logger, appTrace, DnsServerHostGet.createDnsServerHost(envVar, serverHostManager))
        }
        serverHostManager?.setGslbKeyProvider {
            loadGslbKey()
        }
        serverHostManager?.setGslbKeyListener {
            saveGslbKey(it)
        }
        // Both the host manager and the server client write through saveGslbKey, so a key received
        // by either is seen by every reader of loadGslbKey.
        serverClient.value.setGslbKeyProvider {
            loadGslbKey()
        }
        serverClient.value.setGslbKeyListener {
            saveGslbKey(it)
        }
        // init white list domain
        domainWhiteLogic = DomainWhiteLogic(envVar, httpDnsConfig, deviceResource, dnsDao, serverClient.value, statHelper).apply {
            // The inner white list is loaded on the io executor, so it may not be in place yet
            // when the constructor returns.
            deviceResource.ioExecutor.execute {
                setInnerWhiteList(httpDnsConfig.innerWhiteList)
            }
        }
        // Registered before the combine interceptor below, so HeyCenter receives the white-list
        // interceptor first.
        heyCenter.addLookupInterceptor(DomainWhiteInterceptor(domainWhiteLogic, heyCenter.logger))

        // Combine, unit and IP service logic are only created here; with httpdns disabled only the
        // white-list path is active.
        if (httpDnsConfig.enable) {
            val logic = DnsCombineLogic(envVar, httpDnsConfig, deviceResource, dnsDao, serverClient.value, statHelper)
            heyCenter.addLookupInterceptor(DnsCombineInterceptor(logic, heyCenter.logger, allnetDnsConfig.enable))
            dnsCombineLogic = logic
            domainUnitLogic = DomainUnitLogic(httpDnsConfig, deviceResource, dnsDao, statHelper)
            dnsIpServiceLogic = DnsIPServiceLogic(httpDnsConfig, deviceResource, dnsDao)
        }

        if (allnetDnsConfig.enable) {
            AllnetHttpDnsLogic.create(
                deviceResource.context,
                allnetDnsConfig.region, allnetDnsConfig.appId, allnetDnsConfig.appSecret, executor ?: HeyCenter.DEFAULT_EXECUTOR
            )
        }
        // The empty header handler objects rely entirely on the default members of IReqHeaderChain
        // and IRspHeaderChain.
        heyCenter.addRequestHeaderHandler(object : IReqHeaderChain {})
        heyCenter.addResponseHeaderHandler(object : IRspHeaderChain {})
        // Built on first access and given this core, whose fields are all set by this point.
        gslbHandler = lazy { GslbHandler(this) }
    }

    /**
     * Resolves the companion's shared cache, so every HttpDnsCore instance reads and writes the
     * same header entries.
     */
    private val headerCache = lazy {
        obtainCache(deviceResource.ioExecutor)
    }

    override fun isDomainInWhiteList(host: String): Boolean {
        return domainWhiteLogic.isInWhiteList(host)
    }

    fun refreshDomainWhiteList() {
        domainWhiteLogic.refreshIfNeeded()
    }

    /**
     * Returns false when httpdns is disabled; in async mode the refresh result is discarded and
     * false is returned immediately.
     */
    override fun refreshDnUnitSet(host: String, sync: Boolean): Boolean {
        return dnsCombineLogic?.run {
            if (sync) {
                refreshDnUnitAndDnsListByHost(host, false, true, true)
            } else {
                deviceResource.ioExecutor.execute {
                    refreshDnUnitAndDnsListByHost(host, false, true, true)
                }
                false
            }
        } ?: false
    }

    /**
     * Force bypasses the pull-expiry check; without force and with an unexpired pull, nothing is
     * fetched and false is returned.
     */
    override fun refreshWhiteList(force: Boolean, sync: Boolean): Boolean {
        val result = {
            if (force) {
                domainWhiteLogic.refreshWhiteList()
            } else {
                if (domainWhiteLogic.isPullExpired()) {
                    domainWhiteLogic.refreshWhiteList()
                } else {
                    false
                }
            }
        }
        return if (sync) {
            result.invoke()
        } else {
            deviceResource.ioExecutor.execute {
                result.invoke()
            }
            false
        }
    }

    /**
     * Refreshes only when checkDomainUnit reports true, using the same call as refreshDnUnitSet
     * except that the fourth flag is false.
     */
    override fun checkDnUnitAndRefresh(host: String, dnUnitSet: String, time: Long, type: String, force: Boolean): Boolean {
        return if (dnsCombineLogic?.checkDomainUnit(host, dnUnitSet, time, type, force) == true) {
            dnsCombineLogic?.refreshDnUnitAndDnsListByHost(host, false, true, false) ?: false
        } else {
            false
        }
    }

    /**
     * Null or empty keys are ignored, so a response without a key never clears the stored one.
     */
    private fun saveGslbKey(key: String?) {
        if (key.isNullOrEmpty()) {
            return
        }

        // Writing only on change avoids a synchronous commit per response; for example, stored
        // "k1" and incoming "k1" writes nothing.
        if (key != loadGslbKey()) {

            // write cache
            headerCache.value?.memoryCache()?.put("TAP-GSLB-KEY", listOf(key))
            // write sp
            deviceResource.spConfig.edit()?.putString("TAP-GSLB-KEY", key)?.commit()
        }
    }

    /**
     * Supplies a loader that reads the key from SharedPreferences as a one-element list, or an
     * empty list when absent, and returns the first element of whatever list the cache yields, or
     * an empty string.
     */
    private fun loadGslbKey(): String {
        val gslbKey = headerCache.value?.source {
            val value = deviceResource.spConfig.getString("TAP-GSLB-KEY", null)
            if (value != null) {
                listOf(value)
            } else {
                emptyList()
            }
        }?.key("TAP-GSLB-KEY")?.run {
            this["TAP-GSLB-KEY"]
        }
        return if (!gslbKey.isNullOrEmpty()) gslbKey[0]  else ""
    }

    /**
     * Drops every stored list (white list, units, IPs, addresses, server hosts) and the memory
     * caches, then pulls the white list again.
     */
    fun resetDnList(sync: Boolean, force: Boolean): Boolean {
        // Each callback runs through its own doTransaction call, in the listed order, before the
        // memory and preference state is cleared.
        listOf(
            ClearWhiteListCallback(), DropAllUnitDataCallback(), ClearIpInfoListCallback(),
            ClearAddressInfoListCallback(), DropServerListCallback()
        ).forEach { dnsDao.database.doTransaction(it) }
        // The in-memory white list entry and the stored pull time are removed too, so neither
        // survives the dropped tables.
        domainWhiteLogic.cache.memoryCache().remove("white_domain_cache_key")
        deviceResource.spConfig.edit().remove("dn_list_pull_time").apply()
        return refreshWhiteList(force, sync)
    }

    fun resetDnUnitSet(host: String, force: Boolean): Boolean {
        // Only rows for this host and the configured aug are dropped; the memory entry is removed
        // next, then the host is refreshed.
        dnsDao.database.doTransaction(DropDnUnitCallback().also {
            it.host = host
            it.aug = httpDnsConfig.aug
        })
        domainUnitLogic?.run { cache.memoryCache().remove(getCacheKey(host)) }
        return refreshHostDnUnit(host, force)
    }

    fun resetIpList(host: String, force: Boolean): Boolean {
        // IpInfo and AddressInfo rows for the host are deleted inside one transaction callback.
        dnsDao.database.doTransaction(object : IDbTransactionCallback {
            override fun onTransaction(db: ITapDatabase): Boolean {
                db.delete("host = ?", IpInfo::class.java, host)
                db.delete("host = ?", AddressInfo::class.java, host)
                return true
            }
        })
        // The memory key includes the current carrier name, so only the entry for the carrier
        // active now is evicted.
        dnsIpServiceLogic?.run { cache.memoryCache().remove(buildCacheKey(host, deviceResource.deviceInfo.getCarrierName())) }
        return refreshHostDnUnit(host, force)
    }

    /**
     * Returns false when httpdns is disabled, since dnsCombineLogic is then null.
     */
    override fun refreshHostDnUnit(host: String, sync: Boolean): Boolean {
        return dnsCombineLogic?.refreshDnUnitAndDnsListByHost(host, false, sync, false) ?: false
    }

    companion object {

        /**
         * Volatile makes the cache written inside the lock visible to the unlocked first check in
         * obtainCache.
         */
        @Volatile
        private var cache: HeyUnionCache<String>? = null

        /**
         * Double-checked locking creates one cache per process; the first caller's executor is
         * kept, so a later core passing a different executor still shares the cache bound to the
         * first.
         */
        internal fun obtainCache(executorService: ExecutorService): HeyUnionCache<String>? {
            if (cache == null) {
                synchronized(HttpDnsCore::class.java) {
                    if (cache == null) {
                        cache = HeyUnionCache.create(executorService)
                    }
                }
            }
            return cache
        }
    }
}
