/*
 * Transaction callback that records failure statistics on stored IP records. For each entry of
 * ipList it overwrites failCount, failTime and failMsg on the rows that match host, carrier,
 * dnsType, ip, port and dn_unit_set, then logs the number of rows affected through the dao's
 * logger.
 */
package com.heytap.httpdns

import android.content.ContentValues
import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import okhttp3.httpdns.IpInfo

class UpdateIpInfoCallback : IDbTransactionCallback {

    /**
     * Both fields must be assigned before the transaction runs; dao is used only for its logger.
     */
    lateinit var dao: HttpDnsDao
    lateinit var ipList: List<IpInfo>

    override fun onTransaction(db: ITapDatabase): Boolean {
        for (info in ipList) {
            val values = ContentValues().apply {
                put("failCount", info.failCount)
                put("failTime", info.failTime)
                put("failMsg", info.failMsg)
            }
            val num = db.update(
                values,
                "host = '${escapeSql(info.host)}'" +
                        " AND carrier = '${escapeSql(info.carrier)}'" +
                        " AND dnsType = '${escapeSql(info.dnsType)}'" +
                        " AND ip = '${escapeSql(info.ip)}'" +
                        " AND port = '${escapeSql(info.port)}'" +
                        " AND dn_unit_set = '${escapeSql(info.dnUnitSet)}'",
                IpInfo::class.java
            )
            dao.logger?.warn("HttpDnsDao", "updateIpInfo $info result $num")
        }
        return true
    }

}
