/*
 * Resolves a DnsRequest by first asking the rest of the chain. It falls back to the injected
 * lookup function when no links remain, or when their answer is empty or unsuccessful. Answers
 * from the chain are relabelled with code 100. Local lookups build fresh IpInfo entries of type
 * TYPE_LOCAL and use code 101.
 */
package com.heytap.common.interceptor

import com.heytap.common.Logger
import com.heytap.common.bean.DnsRequest
import com.heytap.common.bean.DnsResponse
import com.heytap.common.bean.DnsType
import okhttp3.httpdns.IpInfo
import java.net.UnknownHostException

internal class RealDnsInterceptor(
    private val lookup: (String) -> List<IpInfo>,
    private val logger: Logger?
) : ICommonInterceptor {

    @Throws(UnknownHostException::class)
    override fun intercept(chain: ICommonInterceptor.Chain): DnsResponse {
        val request = chain.request()
        // Only a RealDnsChain can report being last, so any other Chain implementation is always
        // treated as having further links and proceed is called.
        val isLastChain = chain is RealDnsChain && chain.isLastChain()
        if (isLastChain) {
            return lookupLocal(request)
        } else {
            val response = chain.proceed(request)
            // A null or empty IP list counts as a failure even when isSuccess is true, so the
            // local lookup runs in that case.
            if (response.ipList().isNullOrEmpty() || !response.isSuccess()) {
                return lookupLocal(request)
            } else {
                // 100: result taken from the rest of the chain
                return response.newBuilder().code(100).build()
            }
        }
    }

    private fun lookupLocal(request: DnsRequest): DnsResponse {
        logger?.d(TAG, "start use default local dns lookup ${request.dnsIndex.host}")
        val builder = DnsResponse.Builder(request)
        // Each IpInfo from lookup is copied into a new one keyed on the request host, keeping its
        // addresses but resetting the DNS type; exceptions from lookup are not caught here.
        builder.ipInfoList(lookup(request.dnsIndex.host).map {
            val ipInfo = IpInfo(
                host = request.dnsIndex.host,
                dnsType = DnsType.TYPE_LOCAL.value(),
                ip = it.ip
            )
            ipInfo.inetAddress = it.inetAddress
            ipInfo.inetAddressList = it.inetAddressList
            logger?.d(TAG, "use default local dns lookup ${ipInfo.host}:$ipInfo")
            ipInfo
        }.toList())
        // 101: result taken from the local dns lookup
        return builder.code(101).build()
    }

    companion object {
        private const val TAG = "RealDnsInterceptor"
    }
}
