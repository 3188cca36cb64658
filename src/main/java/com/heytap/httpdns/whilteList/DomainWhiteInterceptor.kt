/*
 * Tags each DNS request with how its host should be resolved, then passes it down the chain. A
 * per-host force-local flag wins; otherwise the white-list result is attached. The request always
 * proceeds, and only the attached extra differs.
 */
package com.heytap.httpdns.whilteList

import com.heytap.common.Logger
import com.heytap.common.bean.DnsRequest
import com.heytap.common.bean.DnsResponse
import com.heytap.common.interceptor.ICommonInterceptor
import com.heytap.common.interceptor.IDnsInterceptor
import com.heytap.httpdns.env.DnsRequestConstant

class DomainWhiteInterceptor(
    private val whiteDnsLogic: DomainWhiteLogic,
    private val logger: Logger?,
) : IDnsInterceptor {

    override fun intercept(chain: ICommonInterceptor.Chain): DnsResponse {
        val request: DnsRequest = chain.request()
        val host = request.target.host
        val forceLocal = whiteDnsLogic.isForceLocalDns(host)
        return if (forceLocal) {
            request.putExtra(DnsRequestConstant.codeForceLocal,forceLocal)
            logger?.debug("DomainWhiteInterceptor", "force local dns :$host")
            chain.proceed(request)
        } else {
            // Reached only when the host is not forced local, so a forced host never carries the
            // white-list extra and never triggers the list fetch that isInWhiteList can start.
            val inWhiteList = whiteDnsLogic.isInWhiteList(host)
            request.putExtra(
                DnsRequestConstant.codeHostInWhiteList, inWhiteList
            )
            if (!inWhiteList) {
                logger?.debug("DomainWhiteInterceptor",":${host} not in white list")
            }
            return chain.proceed(request)
        }
    }

    companion object
}
