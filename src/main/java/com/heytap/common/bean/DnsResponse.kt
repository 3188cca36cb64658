package com.heytap.common.bean

import okhttp3.httpdns.IpInfo

/**
 * Result of a lookup. Codes 100 (from the HTTP-DNS chain) and 101 (from local DNS) with a
 * non-empty list count as success.
 */
class DnsResponse private constructor(
    val request: DnsRequest,
    val code: Int,
    private val ipList: List<IpInfo>?
) {
    fun ipList(): List<IpInfo>? = ipList

    fun isSuccess(): Boolean = (code == 100 || code == 101) && !ipList.isNullOrEmpty()

    fun newBuilder(): Builder = Builder(request).ipInfoList(ipList).code(code)

    class Builder(private val request: DnsRequest) {
        private var code = 0
        private var ipList: List<IpInfo>? = null

        fun ipInfoList(list: List<IpInfo>?) = apply { ipList = list }

        fun code(code: Int) = apply { this.code = code }

        fun build() = DnsResponse(request, code, ipList)
    }
}
