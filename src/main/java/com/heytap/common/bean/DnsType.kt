package com.heytap.common.bean

enum class DnsType(val value: Int) {
    TYPE_LOCAL(1),
    TYPE_HTTP(2);

    fun value(): Int = value
}
