package com.heytap.httpdns.allnetHttpDns

import android.content.Context

interface AllnetHttpDnsCallback {
    fun onExtDnsResult(context: Context, host: String, url: String, connected: Boolean, reused: Boolean, remoteHost: String)
}
