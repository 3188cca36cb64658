package com.heytap.httpdns.dnsList

import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbFiled
import com.heytap.common.bean.DnsType
import okhttp3.httpdns.IpInfo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The addresses of a host for one carrier; the IPs are stored in their own table.
 */
@DbEntity(tableName = "address_info")
class AddressInfo(
    @DbFiled val host: String = "",
    @DbFiled(dbColumnName = "dnsType") val dnsType: Int = DnsType.TYPE_HTTP.value,
    @DbFiled var carrier: String = ""
) {
    val ipList: MutableList<IpInfo> = CopyOnWriteArrayList()

    var latelyIp: IpInfo? = null

    fun isAddressAvailable(): Boolean = ipList.any { !it.isFailedRecently() && !it.isExpire() }

    override fun toString() = "AddressInfo(host=$host, dnsType=$dnsType, carrier=$carrier, ipList=$ipList, latelyIp=$latelyIp)"
}
