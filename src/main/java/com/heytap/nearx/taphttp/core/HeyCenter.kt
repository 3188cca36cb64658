package com.heytap.nearx.taphttp.core

import android.content.Context
import com.heytap.common.Logger
import com.heytap.common.bean.DnsRequest
import com.heytap.common.bean.DnsType
import com.heytap.common.iinterface.IReqHeaderChain
import com.heytap.common.iinterface.IRspHeaderChain
import com.heytap.common.interceptor.ICommonInterceptor
import com.heytap.common.interceptor.IDnsInterceptor
import com.heytap.common.interceptor.RealDnsChain
import com.heytap.common.interceptor.RealDnsInterceptor
import com.heytap.httpdns.dnsList.DnsIndex
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Holds the per-instance components and lookup interceptors, and the process-wide services.
 * A lookup runs the local-DNS step first, which hands on to the added interceptors and falls
 * back to the system resolver when they give nothing.
 */
class HeyCenter(val context: Context, val logger: Logger) {

    private val components = ConcurrentHashMap<Class<*>, Any>()
    private val lookupInterceptors = CopyOnWriteArrayList<IDnsInterceptor>()
    private val requestHeaderHandlers = CopyOnWriteArrayList<IReqHeaderChain>()
    private val responseHeaderHandlers = CopyOnWriteArrayList<IRspHeaderChain>()

    private val systemLookup: (String) -> List<IpInfo> = { host ->
        InetAddress.getAllByName(host).map {
            IpInfo(
                host = host,
                dnsType = DnsType.TYPE_LOCAL.value(),
                ip = it.hostAddress ?: "",
                inetAddress = it,
                inetAddressList = CopyOnWriteArrayList(listOf(it))
            )
        }
    }

    fun <T> regComponent(clazz: Class<T>, component: T) {
        components[clazz] = component as Any
    }

    fun <T> getComponent(clazz: Class<T>): T? = clazz.cast(components[clazz])

    fun addLookupInterceptor(interceptor: IDnsInterceptor) {
        lookupInterceptors.add(interceptor)
    }

    fun addRequestHeaderHandler(handler: IReqHeaderChain) {
        requestHeaderHandlers.add(handler)
    }

    fun addResponseHeaderHandler(handler: IRspHeaderChain) {
        responseHeaderHandlers.add(handler)
    }

    /**
     * The addresses of [host]: from the HTTP-DNS chain when it answers, else from local DNS.
     */
    fun lookup(host: String, port: Int? = null, url: String = host, sync: Boolean = true): List<IpInfo> {
        val interceptors = listOf<ICommonInterceptor>(RealDnsInterceptor(systemLookup, logger)) + lookupInterceptors
        val request = DnsRequest(DnsIndex(host, port), url, sync)
        return interceptors[0].intercept(RealDnsChain(interceptors, 0, request)).ipList().orEmpty()
    }

    companion object {
        private val services = ConcurrentHashMap<Class<*>, Any>()

        @JvmField
        val DEFAULT_EXECUTOR: ExecutorService = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "HeyCenter").apply { isDaemon = true }
        }

        fun <T> addService(clazz: Class<T>, service: T) {
            services[clazz] = service as Any
        }

        fun <T> getService(clazz: Class<T>): T? = clazz.cast(services[clazz])
    }
}
