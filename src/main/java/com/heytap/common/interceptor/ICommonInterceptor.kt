/*
 * Chain-of-responsibility contract for DNS lookups: each interceptor reads the chain's request and
 * may call proceed to get a DnsResponse from the next link.
 */
package com.heytap.common.interceptor

import com.heytap.common.bean.DnsRequest
import com.heytap.common.bean.DnsResponse
import java.net.UnknownHostException

interface ICommonInterceptor {

    @Throws(UnknownHostException::class)
    fun intercept(chain: Chain): DnsResponse

    interface Chain {

        fun request(): DnsRequest

        fun proceed(request: DnsRequest): DnsResponse
    }
}
