package com.heytap.httpdns.env

class HttpDnsConfig(
    val enableHttps: Boolean = false,
    val region: String = "",
    val appKey: String = "",
    val isOpenSocket: Boolean = false,
    val domainFilter: List<String>? = null,
    val enable: Boolean = true,
    val innerWhiteList: List<String>? = null,
    val enableDnUnitSet: Boolean = false,
    val aug: String = "",
    val appId: String = "",
    val regionCode: String = ""
)
