package com.heytap.httpdns.serverHost

import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbFiled
import com.heytap.common.iinterface.IWeight
import com.heytap.common.util.currentMillis

/**
 * One HTTP-DNS server address listed for a preset host.
 */
@DbEntity(tableName = "server_host")
data class ServerHostInfo(
    @DbFiled(dbColumnName = "presetHost") val presetHost: String = "",
    @DbFiled var carrier: String = ""
) : IWeight {
    @DbFiled
    var host: String = ""

    @DbFiled
    var scheme: String = "http"

    @DbFiled
    var port: Int = 0

    @DbFiled
    var weight: Int = 0

    @DbFiled
    var expiredAt: Long = 0

    fun isMatched(host: String, carrier: String?): Boolean =
        presetHost == host && this.carrier.equals(carrier, ignoreCase = true)

    fun isValid(): Boolean = host.isNotBlank() && (scheme == "http" || scheme == "https")

    fun isExpired(): Boolean = expiredAt < currentMillis()

    override fun weight(): Int = weight

    override fun toString() =
        "ServerHostInfo(presetHost=$presetHost, carrier=$carrier, host=$host, scheme=$scheme, port=$port, weight=$weight, expiredAt=$expiredAt)"
}
