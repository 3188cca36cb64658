package com.heytap.common.interceptor

import com.heytap.common.bean.DnsRequest
import com.heytap.common.bean.DnsResponse

/**
 * The chain position of interceptor [index]; proceeding past the last one gives an empty, failed
 * response.
 */
class RealDnsChain(
    private val interceptors: List<ICommonInterceptor>,
    private val index: Int,
    private val request: DnsRequest
) : ICommonInterceptor.Chain {

    fun isLastChain(): Boolean = index >= interceptors.size - 1

    override fun request(): DnsRequest = request

    override fun proceed(request: DnsRequest): DnsResponse {
        val next = index + 1
        if (next >= interceptors.size) {
            return DnsResponse.Builder(request).build()
        }
        return interceptors[next].intercept(RealDnsChain(interceptors, next, request))
    }
}
