/*
 * Callback contract for HttpDns results, which are delivered either as an IP list alone or
 * together with the host.
 */
package com.heytap.common.iinterface

interface DnsEventListener {
    /**
     *  使用HttpDns解析到ip之后
     */
    fun onIpsResolved(ips: List<String>)

    /**
     *  使用HttpDns解析完后，会把域名跟解析结果传过来
     */
    fun onHostResolved(host: String, ips: List<String>)
}
