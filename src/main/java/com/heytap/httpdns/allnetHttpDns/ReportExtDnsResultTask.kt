/*
 * Runnable that reports one connection outcome for a host and url: whether it connected, whether
 * the connection was reused, and the connected host, with null turned into a string by
 * defaultString. It calls the callback given to it and then the companion-level
 * AllnetHttpDnsLogic.callback, skipping whichever is null.
 */
package com.heytap.httpdns.allnetHttpDns

import com.heytap.common.util.defaultString
import com.heytap.httpdns.ConnectResult

/**
 * 连接结果上报
 */
internal class ReportExtDnsResultTask(
    private val logic: AllnetHttpDnsLogic,
    private val host: String,
    private val url: String,
    private val connectResult: ConnectResult,
    private val callback: AllnetHttpDnsCallback?
) : Runnable {
    override fun run() {
        callback?.onExtDnsResult(
            logic.mAppContext,
            host,
            url,
            connectResult.connected,
            connectResult.reused,
            connectResult.host.defaultString()
        )
        // This second call happens independently of the first, so both listeners get the same
        // values.
        AllnetHttpDnsLogic.callback?.onExtDnsResult(
            logic.mAppContext,
            host,
            url,
            connectResult.connected,
            connectResult.reused,
            connectResult.host.defaultString()
        )
    }
}
