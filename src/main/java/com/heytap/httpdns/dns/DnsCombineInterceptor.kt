/*
 * Resolves a DNS request inside an interceptor chain. A force-local flag passes the request
 * straight on. A whitelisted host is looked up through DnsCombineLogic. Any other host uses the
 * all-network lookup only when allnetEnabled is set. A null or empty result goes on to
 * chain.proceed, so later interceptors answer it; otherwise the IPs are returned with code 100.
 */
package com.heytap.httpdns.dns

import com.heytap.common.Logger
import com.heytap.common.bean.DnsResponse
import com.heytap.common.interceptor.ICommonInterceptor
import com.heytap.common.interceptor.IDnsInterceptor
import com.heytap.httpdns.allnetHttpDns.AllnetHttpDnsLogic
import com.heytap.httpdns.env.DnsRequestConstant
import okhttp3.httpdns.IpInfo

/**
 * @Description 根据域名单元或全网 httpdns 获取 IP，取不到时交给下一个拦截器
 **/
class DnsCombineInterceptor(private val dnsCombineLogic: DnsCombineLogic, private val logger: Logger?, private val allnetEnabled:Boolean) : IDnsInterceptor {


    override fun intercept(chain: ICommonInterceptor.Chain): DnsResponse {
        val request = chain.request()
        if (request.getBoolean(DnsRequestConstant.codeForceLocal, false)) {
            logger?.log(TAG, "domain force local dns")
            return chain.proceed(request)
        }
        var ipList : List<IpInfo>? = null
        if (request.getBoolean(DnsRequestConstant.codeHostInWhiteList, false)) {
            logger?.log(TAG, "enter domain unit and ipList")
            val lookup = dnsCombineLogic.lookupIpList(request.dnsIndex)
            // The domain unit is written onto the request before the IP check, so it stays on the
            // request even when no IPs are found and the request is passed on.
            lookup.first?.let { request.putString(DnsRequestConstant.domainUnitSet, it) }
            ipList = lookup.second
        } else if(allnetEnabled){
            logger?.log(TAG, "dns unit ignore,for not in white list")
            ipList = AllnetHttpDnsLogic.lookup(request.dnsIndex.host, request.url, !request.isSync)
        }else{
            logger?.log(TAG, "dns unit ignore,for not in white list and allnetHttpDnsEnable false")
        }
        if (ipList.isNullOrEmpty()) {
            return chain.proceed(request)
        }
        // The IP list is copied into a new list for the response.
        return DnsResponse.Builder(chain.request())
                .ipInfoList(ipList.toList())
                .code(100)
                .build()
    }

    companion object {
        private const val TAG = "DnsCombineInterceptor"
    }

}
