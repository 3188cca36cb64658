// Stand-in for the maker's network statistics service (com.heytap.nearx.taphttp.statitics): the service
// is absent here, so each report is only logged.
package com.heytap.nearx.taphttp.statitics

import android.content.SharedPreferences
import com.heytap.nearx.taphttp.core.HeyCenter

class HttpStatHelper(
    private val cdo: HeyCenter,
    private val config: HttpStatConfig,
    private val statSharePrefs: SharedPreferences
) {
    private fun report(event: String, success: Boolean, vararg values: Any?) {
        if (config.enable) {
            cdo.logger.d(TAG, "$event success=$success ${values.joinToString()}")
        }
    }

    fun reportDnsServerResult(
        success: Boolean, host: String, ip: String, region: String, adgId: String, aug: String, resultCode: String?
    ) = report("dns_server", success, host, ip, region, adgId, aug, resultCode)

    fun reportServerHost(
        success: Boolean, path: String, ip: String, region: String, adgId: String, appId: String, body: String?
    ) = report("server_host", success, path, ip, region, adgId, appId, body)

    fun reportServerRequest(
        success: Boolean, path: String, host: String, envName: String, ipStack: Int, regionCode: String, ip: String?
    ) = report("server_request", success, path, host, envName, ipStack, regionCode, ip)

    private companion object {
        const val TAG = "HttpStat"
    }
}
