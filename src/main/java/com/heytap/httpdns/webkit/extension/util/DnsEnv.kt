package com.heytap.httpdns.webkit.extension.util

enum class DnsEnv {
    RELEASE,
    TEST,
    DEV
}
