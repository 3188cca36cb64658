package com.heytap.common.bean

data class UrlInfo(val host: String, val port: Int)
