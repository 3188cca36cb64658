/*
 * Maps a host to its domain unit set, keyed by host plus the current aug, through a cache shared
 * by every instance. directSave writes one entity to both the memory cache and the database under
 * that key. getDnUnitLocal reads through the cache with a database source that keeps only entries
 * whose aug and adg match the current ones.
 */
package com.heytap.httpdns.domainUnit

import com.heytap.common.HeyUnionCache
import com.heytap.common.Logger
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.util.concurrent.ExecutorService

class DomainUnitLogic(
    val dnsConfig: HttpDnsConfig,
    val deviceResource: DeviceResource,
    val databaseHelper: HttpDnsDao,
    private val statHelper: HttpStatHelper?
) {


    private val logger: Logger by lazy {
        deviceResource.logger
    }


    /**
     * Obtained from the companion, so all instances share one cache, and it is built with the
     * executor of whichever instance asks first.
     */
    val cache: HeyUnionCache<DomainUnitEntity> by lazy {
        getOrCreateCache(deviceResource.ioExecutor)
    }

    fun getCacheKey(host: String): String {
        // a blank aug is keyed with the unset marker
        val aug = dnsConfig.aug.ifBlank { unsetSet }
        // For example, host "a.com" with aug "x" gives "a.com#x", and with a blank aug gives
        // "a.com#-1".
        return "$host#$aug"
    }

    fun directSave(host: String,
                   dnUnitSet: String,
                   expiredTime: Long,
                   type: String,
                   sync: Boolean):Boolean {
        // An empty host or set returns false before anything is logged, cached or stored.
        if (host.isEmpty() || dnUnitSet.isEmpty()) {
            return false
        }
        logger.log(
            logTag,
            "directSave. host:$host, dnUnitSet:$dnUnitSet, expiredTime:$expiredTime,type:$type , sync:$sync"
        )
        DomainUnitEntity(dnUnitSet, 0L, host).also {
            val cacheKey = getCacheKey(host)
            it.aug = dnsConfig.aug
            it.adg = deviceResource.deviceInfo.getAdgId()
            // Replaces the memory entry with a one-element list under the same key that
            // getDnUnitLocal reads.
            cache.memoryCache().put(cacheKey,listOf(it))
            databaseHelper.updateDnUnitSet(it)
        }
        return true
    }

    fun getDnUnitLocal(host: String): String? {
        val cacheKey = getCacheKey(host)
        // database entries that match the current aug and adg
        val dnUnitSetList = cache.source {
            val currentAug = dnsConfig.aug
            databaseHelper.getDnUnitSet(host)
                .filter { it.aug == currentAug }
                .filter { it.adg == deviceResource.deviceInfo.getAdgId() }
        }.key(cacheKey).get()

        // Returns null when no entity matches.
        return dnUnitSetList.firstOrNull()?.dnUnitSet
    }

    companion object {
        private val logTag = "DnUnitLogic"
        private val unsetSet = "-1"
        val nullSetMarker = "special-null-set"

        /**
         * The set sent and stored when none is known; blank, so isIpUsable matches any unit.
         */
        const val defaultDnUnitSet = ""

        @Volatile
        private var sharedCache: HeyUnionCache<DomainUnitEntity>? = null

        fun getOrCreateCache(executor: ExecutorService): HeyUnionCache<DomainUnitEntity> {
            if (sharedCache == null) {
                synchronized(DomainUnitLogic::class.java) {
                    if (sharedCache == null) {
                        sharedCache = HeyUnionCache.create(executor)
                    }
                }
            }
            return sharedCache!!
        }
    }
}
