/*
 * Finds the HTTP-type AddressInfo for a host under the device's current carrier. The lookup goes
 * through a cache shared by all instances, and on a miss the loader reads the database. The cache
 * and the device info are each created lazily on first use.
 */
package com.heytap.httpdns.dnsList

import com.heytap.common.HeyUnionCache
import com.heytap.common.bean.DnsType
import com.heytap.common.iinterface.IDevice
import com.heytap.common.util.defaultValue
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.HttpDnsConfig
import java.util.concurrent.ExecutorService

/**
 * @Description 按运营商缓存并查询 http 类型的地址信息
 */
class DnsIPServiceLogic(private val dnsConfig: HttpDnsConfig,
                        val deviceResource: DeviceResource,
                        val database: HttpDnsDao) {


    /**
     * The shared cache is built with the ioExecutor of whichever instance touches it first;
     * executors of later instances are not used.
     */
    private val cacheLazy: Lazy<HeyUnionCache<AddressInfo>> = lazy {
        obtainSharedCache(deviceResource.ioExecutor)
    }
    private val deviceInfoLazy: Lazy<IDevice> = lazy {
        deviceResource.deviceInfo
    }

    /**
     * HeyUnionCache
     */
    val cache: HeyUnionCache<AddressInfo>
        get() {
            return cacheLazy.value
        }

    val deviceInfo: IDevice
        get() {
            return deviceInfoLazy.value
        }

    /**
     * Joins host, carrier and region with no separator, and a blank region becomes "-1": host
     * "a.com", carrier "X" and a blank region give "a.comX-1". A null carrier adds the text
     * "null".
     */
    fun buildCacheKey(host: String, carrier: String?): String {
        val region = dnsConfig.region
        val extra = if (region.isNotBlank()) {
            region
        } else {
            "-1"
        }
        return "$host$carrier$extra"
    }

    fun getAddressInfo(host: String): AddressInfo? {
        val carrier = deviceInfo.getCarrierName()
        val cacheKey = buildCacheKey(host, carrier)
        // Returns an empty list when the database has no row, so firstOrNull below yields null.
        val loader: Function0<List<AddressInfo>> = {
            val info = database.queryAddressInfoList(host, DnsType.TYPE_HTTP, carrier.defaultValue())
            if (info == null) {
                listOf()
            } else {
                listOf(info)
            }
        }
        return cache.source(loader).key(cacheKey).get().firstOrNull()
    }


    companion object {

        /**
         * Volatile lets the unlocked first check see a fully built cache that another thread
         * published.
         */
        @Volatile
        private var sharedCache: HeyUnionCache<AddressInfo>? = null

        fun obtainSharedCache(executor: ExecutorService): HeyUnionCache<AddressInfo> {
            if (sharedCache == null)
                synchronized(DnsIPServiceLogic::class.java) {
                    if (sharedCache == null)
                        sharedCache = HeyUnionCache.create(executor)
                }
            // Non-null here, because the lock block sets the cache whenever it was still null.
            return sharedCache!!
        }
    }
}
