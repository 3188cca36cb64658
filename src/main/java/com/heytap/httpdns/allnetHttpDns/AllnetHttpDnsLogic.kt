/*
 * Resolves host names to IP lists through one process-wide instance that create() builds once and
 * the static lookup() reaches. A lookup passes the environment flag, empty-host, global-switch and
 * literal-IP checks in lookupIps, then queryThroughSub fetches or creates the AllnetDnsSub for
 * that domain under the lock on subs. It runs the sub's lookup with the configured appId and
 * appSecret, and releases the sub if it is no longer in use. Each returned IpInfo then gets its
 * InetAddress fields filled in. The subs map and the companion's instance and enabled fields are
 * shared by all callers.
 */
package com.heytap.httpdns.allnetHttpDns

import android.content.Context
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.manager.DeviceInfo
import com.heytap.common.util.defaultInt
import com.heytap.common.util.isIpAddress
import com.heytap.common.util.isIpv4
import com.heytap.common.util.isIpv6
import com.heytap.common.util.parseIpv4Bytes
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvironmentVariant
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService

/**
 *
 * @param envVariant 环境变量
 * @param httpDnsDao httpdns 数据存取
 * @param deviceResource 设备相关
 * @param allnetDnsConfig appid 等相关
 */
class AllnetHttpDnsLogic(
    private val envVariant: EnvironmentVariant,
    private val httpDnsDao: HttpDnsDao,
    val deviceResource: DeviceResource,
    private val allnetDnsConfig: AllnetDnsConfig
) {

    /**
     * Application context, read by ReportExtDnsResultTask when it invokes the result callbacks.
     */
    internal val mAppContext by lazy { deviceResource.context.applicationContext }
    private val logger by lazy { deviceResource.logger }
    private val threadExecutor by lazy { deviceResource.ioExecutor}
    /**
     * 按网络域名缓存的 AllnetDnsSub，domain：网络域名
     */
    private val subs = ConcurrentHashMap<String, AllnetDnsSub>()

    /**
     * 环境标志，为 false 时不进行查询
     */
    private val envFlag = envVariant.isEnabled()


    /**
     * The constructor throws IllegalArgumentException on an empty appId or appSecret, so a
     * create() call with either empty propagates the exception and leaves instance null.
     */
    init {
        // 启动 allnetDnsConfig 检查 appID 是否为空
        if(allnetDnsConfig.appId.isEmpty()){
            throw IllegalArgumentException("appId cannot be null")
        }
        // 启动 allnetDnsConfig 检查 appSecret 是否为空
        if(allnetDnsConfig.appSecret.isEmpty()){
            throw IllegalArgumentException("appSecret cannot be null")
        }

        logger.debug(TAG,"init. appId:${allnetDnsConfig.appId}")
    }

    /**
     * Builds addresses from the literal ip without a DNS query. IPv4 goes through getByAddress,
     * which keeps info.host as the host name, and a literal IPv6 is parsed by getByName. Any other
     * string leaves info untouched. On UnknownHostException the failure is only logged and info
     * keeps its previous address fields.
     */
    private fun resolveInetAddress(info: IpInfo){
        try {
            if (info.ip.isIpv4()) {
                val address = InetAddress.getByAddress(
                    info.host,
                    parseIpv4Bytes(info.ip)
                )
                info.inetAddress = address
                // Replaces any earlier list with a one-element list holding the same address.
                info.inetAddressList =
                    CopyOnWriteArrayList(listOf(address))
            } else if (info.ip.isIpv6()) {
                val address = InetAddress.getByName(info.ip)
                info.inetAddress = address
                info.inetAddressList =
                    CopyOnWriteArrayList(listOf(address))
            }
        } catch (e: UnknownHostException) {
            logger.error(TAG,"create inetAddress fail ${info.ip}")
        }
    }

    /**
     * 查询域名
     *
     * @param dnsName 网络域名
     * @param url 请求 url
     */
    private fun lookupIps(dnsName:String, url:String, flushIpList: Boolean):List<IpInfo>? {
        // 如果未启用，则不进行处理
        if (!envFlag) {
            // envFlag was read once at construction, so a later change to envVariant is not seen
            // here.
            return null
        }

        if (dnsName.isEmpty()) {
            logger.warning(TAG, "ignore empty host. url:$url")
            return null
        }

        // enabled is the companion-wide switch, which defaults to true. queryThroughSub checks it
        // again.
        if (!enabled) {
            logger.debug(TAG, "allnet global disabled. ignore host:$dnsName")
            return null
        }

        // Literal IP hosts need no resolution and return null, so the caller falls back to its own
        // handling.
        if (dnsName.isIpAddress()) {
            logger.warning(TAG, "ignore ip. host($dnsName)")
            return null
        }

        // 通过域名，获取对应的ip信息
        val ipInfoList = queryThroughSub(dnsName, url, flushIpList)

        // 处理ip地址，如果ip列表不为空，则处理ip地址
        ipInfoList?.let { ipList ->
            ipList.forEach { ipInfo ->
                resolveInetAddress(ipInfo)
            }
            // 记录查询结果
            val value = ipList.size.defaultInt()
            // Only a non-empty result is logged. An empty list is still returned as it is, not
            // turned into null.
            if(value > 0) logger.info(TAG, "lookup ext dns $ipList")
        }

        // 返回ip信息
        return ipInfoList
    }

    /**
     * A null return means the switch is off or the sub found nothing. Otherwise the list is the
     * one the sub returned, with addresses filled in afterwards by lookupIps.
     */
    private fun queryThroughSub(domain:String, url:String, flushIpList: Boolean):List<IpInfo>? {
        // 如果总开关关闭，则不进行处理
        if(!enabled) return null

        // 如果包含网络域名，则获取网络域名对应的ip信息
        // Looking up, creating and removing a sub all hold the lock on subs, so a domain has one sub
        val sub: AllnetDnsSub = synchronized(subs) { if(subs.containsKey(domain)) {
            // The !! cannot fail because the containsKey check, this read, and every removal all
            // run while holding the same lock.
            subs[domain]!!.apply {
                logger.debug(TAG,"get exist sub($domain)")
            }
        } else {
            // A new sub is stored before its lookup runs, so concurrent queries for the same
            // domain share it.
            AllnetDnsSub(domain, envVariant, deviceResource, httpDnsDao)
                .apply {
                    subs[domain]=this
                    logger.debug(TAG,"create sub($domain)")
                }
        } }

        // 获取查询的ip信息
        val ipInfoList = sub.lookup(url, flushIpList, this.allnetDnsConfig.appId, this.allnetDnsConfig.appSecret)

        // A sub stays cached only while it is in use. Otherwise it is released after this lookup
        // and the next query for the domain creates a new one.
        // Only the thread that takes this sub out of the cache releases it.
        synchronized(subs) { if(!sub.isInUse() && subs.remove(domain, sub)) {
            sub.release()
            logger.debug(TAG,"sub ($domain) cache release")
        } else {
            logger.debug(TAG,"sub($domain) still in the cache")
        } }
        // The list is returned even when the sub has just been released.
        return ipInfoList
    }

    /**
     * Holds the singleton and the switches shared by every caller of lookup() and create().
     */
    companion object {


        /**
         * 主动联网服务的入口类实例
         */
        private var instance: AllnetHttpDnsLogic? = null

        /**
         * 所属区域
         *
         */
        private var region: String = ""



        /**
         * AllnetHttpDnsLogic总开关，默认打开。
         */
        private var enabled = true

        /**
         * 主动联网客户端的连接结果上报
         *
         */
        internal var callback: AllnetHttpDnsCallback? = null

        /**
         * 查询域名对应的 ip
         * @param host 域名
         * @param url 请求域名
         */
        fun lookup(
            host: String,
            url: String,
            flushIpList: Boolean
        ):List<IpInfo>? {
            // Returns null until a create() call has succeeded.
            return instance?.lookupIps(host, url, flushIpList)
        }

        /**
         * 创建主动联网的入口类
         *
         * @param context 上下文
         * @param region 地区
         * @param appId 应用ID
         * @param appSecret 应用Secret
         * @param executor 线程池
         */
        fun create(
            context: Context?,
            region:String,
            appId:String,
            appSecret:String,
            executor: ExecutorService
        ): AllnetHttpDnsLogic? {
            // 如果上下文为空，则直接返回null
            return context?.run {
                // The fast path returns an existing instance without locking. Later calls with a
                // different region, appId or executor get the first instance, and their arguments
                // are ignored.
                instance ?: synchronized(AllnetHttpDnsLogic::class.java) {
                    // 双重检查防止多线程重复创建
                    if (instance == null) {
                        this@Companion.region = region
                        // The region is uppercased with the default locale. For example, "sg"
                        // becomes "SG".
                        val envVariant = EnvironmentVariant(ApiEnv.RELEASE, region.uppercase(Locale.getDefault()))
                        // The literal appId "test" switches logging to verbose. Every other appId
                        // logs at warning level.
                        val logger:Logger = if(appId == "test") {
                            Logger(LogLevel.LEVEL_VERBOSE)
                        } else {
                            Logger(LogLevel.LEVEL_WARNING)
                        }
                        val httpDnsDao = HttpDnsDao.create(this)
                        val deviceInfo = DeviceInfo(this, logger)
                        val spConfig = getSharedPreferences(
                            "allnetHttpDnsInstance",
                            Context.MODE_PRIVATE
                        )
                        val deviceResource =
                            DeviceResource(this, logger, spConfig, deviceInfo, executor)



                        // Carries region, appId and appSecret into the constructor, whose init
                        // block rejects an empty appId or appSecret.
                        val allnetDnsConfig = AllnetDnsConfig(true, region,appId, appSecret)
                        instance = AllnetHttpDnsLogic(
                            envVariant,
                            httpDnsDao,
                            deviceResource,
                            allnetDnsConfig
                        )
                    }
                    // This may be an instance that another thread created while this one waited
                    // for the lock.
                    instance // 返回实例
                }
            } // 如果context为null，则整个run块返回null
        }

        private const val TAG = "AllnetHttpDnsLogic"
    }
}
