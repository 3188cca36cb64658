package com.heytap.httpdns.allnetHttpDns

class AllnetDnsConfig(
    val enable: Boolean,
    val region: String,
    val appId: String = "",
    val appSecret: String = ""
)
