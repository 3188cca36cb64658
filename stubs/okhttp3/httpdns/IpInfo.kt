// Stand-in for the IP record of the maker's OkHttp HTTP-DNS additions (okhttp3.httpdns.IpInfo, which
// OkHttp itself lacks): one resolved address of a host, stored as a row of the HTTP-DNS database.
package okhttp3.httpdns

import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbFiled
import com.heytap.common.bean.DnsType
import com.heytap.common.iinterface.IWeight
import com.heytap.common.util.currentMillis
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

@DbEntity(tableName = "ip_info")
data class IpInfo(
    @DbFiled val host: String = "",
    @DbFiled(dbColumnName = "dnsType") val dnsType: Int = DnsType.TYPE_HTTP.value,
    @DbFiled val ttl: Long = 0,
    @DbFiled var carrier: String = "",
    @DbFiled val ip: String = "",
    @DbFiled val port: Int = 0,
    @DbFiled var weight: Int = 0,
    @DbFiled var dnUnitSet: String? = null,
    @DbFiled(dbColumnName = "failCount") var failCount: Int = 0,
    @DbFiled(dbColumnName = "failTime") var failTime: Long = 0,
    @DbFiled(dbColumnName = "failMsg") var failMsg: String? = null,
    /** Absolute time in ms; ttl is in seconds. */
    @DbFiled var expire: Long = currentMillis() + ttl * 1000,
    var inetAddress: InetAddress? = null,
    var inetAddressList: CopyOnWriteArrayList<InetAddress>? = null
) : IWeight {

    fun isFailedRecently(intervalMs: Long = 1_800_000L): Boolean =
        failCount > 0 && currentMillis() - failTime < intervalMs

    fun isExpire(): Boolean = expire < currentMillis()

    override fun weight(): Int = weight
}
