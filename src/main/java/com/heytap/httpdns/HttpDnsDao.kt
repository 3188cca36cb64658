/*
 * Single access point for the HTTP DNS cache kept in one TapDatabase, which holds white-listed
 * domains, domain unit sets, server host lists, IP records and address records. One shared
 * instance is built through create, and the TapDatabase itself is only constructed when the lazy
 * database property is first used. Reads use parameterised queries, while every write runs inside
 * doTransaction with conditions built from values passed through escapeSql. Most replacements
 * delete the rows for a key (host, carrier and dnsType, or presetHost, or host and aug) and then
 * insert, all in the same transaction. Each data method catches exceptions, logs a warning and
 * returns an empty result, null or nothing.
 */
package com.heytap.httpdns

import android.content.Context
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.common.Logger
import com.heytap.common.bean.DnsType
import com.heytap.common.util.defaultValue
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import okhttp3.httpdns.IpInfo

/**
 * The constructor is private, so instances come only from create; appId chooses the database file
 * name.
 */
class HttpDnsDao private constructor(
    val context: Context,
    internal val logger: Logger?,
    private var appId: String?
) {

    companion object {
        /**
         * Volatile so that a thread reading INSTANCE outside the lock sees an instance fully
         * published by another thread.
         */
        @Volatile
        private var INSTANCE: HttpDnsDao? = null

        /**
         * Returns the shared instance and builds it on the first call; later calls return that
         * instance and ignore the context, logger and appId they pass.
         */
        fun create(
            context: Context,
            logger: Logger? = null,
            appId: String? = "",
            appIdSuffix: String = ""
        ): HttpDnsDao {
            // Fast path that skips the lock once the instance exists.
            val temp = INSTANCE
            if (temp != null) {
                return temp
            }
            return synchronized(HttpDnsDao::class.java) {
                // Rechecked under the lock because another thread may have created the instance
                // between the first check and taking the lock.
                val temp2 = INSTANCE
                if (temp2 != null) {
                    temp2
                } else {
                    val instance = HttpDnsDao(context, logger, appId)
                    // Assigned only after construction finishes, so the unlocked fast path never
                    // sees a partly built object.
                    this.INSTANCE = instance
                    instance
                }
            }
        }
    }

    /**
     * Computed once on first use. Example: a null or empty appId gives net_okhttp_v3.db and appId
     * abc gives net_okhttp_v3_abc.db, so different appIds use separate files.
     */
    private val dbName by lazy {
        if (appId.isNullOrEmpty()) {
            "net_okhttp_v3.db"
        } else {
            "net_okhttp_v3_$appId.db"
        }
    }

    /**
     * 数据库管理模块
     */
    val database: TapDatabase by lazy {
        // Built on first access with schema version 1 and the entity classes it manages; the lazy
        // delegate's default synchronization stops two threads from constructing it twice.
        TapDatabase(
            context,
            DbConfig(
                dbName, 1, arrayOf(
                    DomainUnitEntity::class.java,
                    DomainWhiteEntity::class.java,
                    ServerHostInfo::class.java,
                    IpInfo::class.java,
                    DomainUnitEntity::class.java,
                    AddressInfo::class.java
                )
            )
        )
    }

    /**
     * Begin to handle HttpDns
     */

    fun getWhiteDomainList(): List<DomainWhiteEntity> {
        // A null query result and any exception both give an empty list, so callers cannot tell a
        // failed read from an empty table.
        return try {
            val param = com.heytap.baselib.database.param.QueryParam(
                false,
                null, null, null, null, null, null, null
            )
            database.query<DomainWhiteEntity>(
                param,
                DomainWhiteEntity::class.java
            ) ?: emptyList()
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "getWhiteDomainList sqlite error")
            emptyList<DomainWhiteEntity>()
        }
    }

    /**
     * The host is bound through the ? placeholder instead of being spliced into the condition, so
     * no escaping is done here.
     */
    fun getDnUnitSet(host: String): List<DomainUnitEntity> {
        return try {
            val param = com.heytap.baselib.database.param.QueryParam(
                false,
                null, "host = ?", arrayOf(host), null, null, null, null
            )
            database.query<DomainUnitEntity>(
                param,
                DomainUnitEntity::class.java
            ) ?: emptyList()
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "getDnUnitSet sqlite error")
            emptyList<DomainUnitEntity>()
        }
    }

    /**
     * Replaces every IP group touched by ipList: rows that share an entry's host, carrier and
     * dnsType are deleted, then all of ipList is inserted. Example: with IPs A and B stored for
     * a.com/x and a new list holding only C for a.com/x, only C remains.
     */
    fun insertOrReplaceIpInfo(ipList: List<IpInfo>) {
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    // Entries of the same group repeat the same delete, which matches nothing
                    // after the first time.
                    for (info in ipList) {
                        db.delete(
                            "host = '${escapeSql(info.host)}'" +
                                    " AND carrier = '${escapeSql(info.carrier)}'" +
                                    " AND dnsType = '${escapeSql(info.dnsType)}'",
                            IpInfo::class.java
                        )
                    }
                    // The insert comes after all the deletes so that rows just inserted for a
                    // group are not removed by a later entry of the same group.
                    db.insert(ipList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    return true
                }
            })
        } catch (e: Exception) {
            // The failure is only logged and the caller gets no signal.
            logger?.warn("HttpDnsDao", "insertOrReplaceIpInfo sqlite error")
        }
    }

    /**
     * Loads every IpInfo of one dnsType and groups the rows by host and carrier joined as a plain
     * string. Example: host a.com with carrier x gives the key a.comx.
     */
    fun queryIpInfoByType(dnsType: DnsType): Map<String, List<IpInfo>> {
        return try {
            // dnsType is matched by dnsType.value() rendered as a string.
            val param = com.heytap.baselib.database.param.QueryParam(
                false,
                null, "dnsType = ?", arrayOf(dnsType.value().toString()), null, null, null, null
            )
            // A null query result becomes an empty map.
            database.query<IpInfo>(param, IpInfo::class.java)?.groupBy {
                it.host + it.carrier
            } ?: emptyMap()
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "queryIpInfoByType sqlite error")
            emptyMap<String, List<IpInfo>>()
        }
    }

    /**
     * Unlike the list readers above, a failure here returns null rather than an empty list;
     * otherwise the query's own result is returned unchanged.
     */
    fun queryIpInfoList(host: String, dnsType: DnsType, carrier: String): List<IpInfo>? {
        return try {
            val param = com.heytap.baselib.database.param.QueryParam(
                false,
                null,
                "host = ? AND dnsType = ? AND carrier = ?",
                arrayOf(host, dnsType.value().toString(), carrier),
                null, null, null, null
            )
            database.query<IpInfo>(param, IpInfo::class.java)
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "queryIpInfoList sqlite error")
            null
        }
    }

    /**
     * Reads the first AddressInfo that matches host, dnsType and carrier, then fills its ipList
     * from the IpInfo table using the same three keys.
     */
    fun queryAddressInfoList(host: String, dnsType: DnsType, carrier: String): AddressInfo? {
        return try {
            val param = com.heytap.baselib.database.param.QueryParam(
                false,
                null,
                "host = ? AND dnsType = ? AND carrier = ?",
                arrayOf(host, dnsType.value().toString(), carrier),
                null, null, null, null
            )
            val addressList = database.query<AddressInfo>(param, AddressInfo::class.java)
            val address = addressList?.firstOrNull()
            // Runs even when no AddressInfo was found, and its result is then discarded.
            val ipList = queryIpInfoList(host, dnsType, carrier)
            // The ipList is replaced in place only when both the address and the IP query result
            // are non-null; if the IP query fails and returns null, the address keeps the ipList
            // it was loaded with.
            address?.ipList?.let {
                ipList?.let { it1 ->
                    it.clear()
                    it.addAll(it1)
                }
            }
            // Null when no row matches or the query itself returned null.
            address
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "queryAddressInfoList sqlite error")
            null
        }
    }

    /**
     * Replaces the stored unit-set rows for setInfo.host in one transaction, then inserts setInfo.
     * A non-empty aug deletes only the rows for that host and aug; otherwise every row for the
     * host is deleted.
     */
    fun updateDnUnitSet(setInfo: DomainUnitEntity) {
        try {
            val host = setInfo.host
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    // Example: aug x deletes host='h' and aug='x', while an empty aug, after
                    // defaultValue, deletes host='h' whatever its aug is.
                    val num = if (!setInfo.aug.defaultValue().isEmpty()) {
                        db.delete(
                            "host='${escapeSql(host)}' and aug='${escapeSql(setInfo.aug)}'",
                            DomainUnitEntity::class.java
                        )
                    } else {
                        db.delete("host = '${escapeSql(host)}'", DomainUnitEntity::class.java)
                    }
                    val insertResults = db.insert(
                        listOf(setInfo),
                        ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT
                    )
                    // Logs the number of rows deleted and the first insert result, for tracing.
                    logger?.debug(
                        "HttpDnsDao", "updateDnUnitSet del " +
                                "$setInfo: $num and insertRet:${insertResults?.firstOrNull()}"
                    )
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "updateDnUnitSet sqlite error")
        }
    }

    /**
     * Rewrites the AddressInfo row and its IpInfo rows for one host, carrier and dnsType in a
     * single transaction, which keeps the two tables aligned on the same keys.
     */
    fun updateAddressInfos(addressInfo: AddressInfo) {
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    // The previous address row for these keys is deleted before the new one is
                    // inserted.
                    db.delete(
                        "host = '${escapeSql(addressInfo.host)}'" +
                                " AND carrier = '${escapeSql(addressInfo.carrier)}'" +
                                " AND dnsType = '${escapeSql(addressInfo.dnsType)}'",
                        AddressInfo::class.java
                    )
                    db.insert(
                        listOf(addressInfo),
                        ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT
                    )

                    // The IP rows are cleared with the same three keys, so IPs no longer in
                    // addressInfo.ipList are removed as well.
                    db.delete(
                        "host = '${escapeSql(addressInfo.host)}'" +
                                " AND carrier = '${escapeSql(addressInfo.carrier)}'" +
                                " AND dnsType = '${escapeSql(addressInfo.dnsType)}'",
                        IpInfo::class.java
                    )
                    db.insert(
                        addressInfo.ipList,
                        ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT
                    )
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "updateAddressInfos sqlite error")
        }
    }

    /**
     * Uses the same delete rule as updateDnUnitSet but inserts nothing. A non-empty aug clears
     * only that aug's rows; an empty one clears the whole host.
     */
    fun clearDnUnitSet(host: String, aug: String) {
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    val num = if (!aug.defaultValue().isEmpty()) {
                        db.delete(
                            "host='${escapeSql(host)}' and aug='${escapeSql(aug)}'",
                            DomainUnitEntity::class.java
                        )
                    } else {
                        db.delete("host = '${escapeSql(host)}'", DomainUnitEntity::class.java)
                    }
                    logger?.debug("HttpDnsDao", "updateDnUnitSet del $host: $num")
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "clearDnUnitSet sqlite error")
        }
    }

    /**
     * Passes no filter arguments. On failure it returns null, which callers must handle apart from
     * an empty list.
     */
    fun queryServerHostList(): List<ServerHostInfo>? {
        return try {
            val param = com.heytap.baselib.database.param.QueryParam(
                false,
                null, null, null, null, null, null, null
            )
            database.query<ServerHostInfo>(
                param,
                ServerHostInfo::class.java
            )
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "queryServerHostList sqlite error")
            null
        }
    }

    /**
     * Matches on the presetHost column, the same key that updateServerHostList deletes by.
     */
    fun queryServerListByHost(host: String): List<ServerHostInfo>? {
        return try {
            val param = com.heytap.baselib.database.param.QueryParam(
                false,
                null, "presetHost = ?", arrayOf(host), null, null, null, null
            )
            database.query<ServerHostInfo>(
                param,
                ServerHostInfo::class.java
            )
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "queryServerListByHost sqlite error")
            null
        }
    }

    /**
     * Replaces the server hosts stored under presetHost: it deletes that presetHost's rows, writes
     * carrier into each item, then inserts the list.
     */
    fun updateServerHostList(presetHost: String, carrier: String?, list: List<ServerHostInfo>) {
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    db.delete("presetHost = '${escapeSql(presetHost)}'", ServerHostInfo::class.java)

                    // Mutates the caller's objects, and carrier passes through defaultValue before
                    // it is stored.
                    for (serverHostInfo in list) {
                        serverHostInfo.carrier = carrier.defaultValue()
                    }

                    // Each inserted item keeps its own presetHost value; only carrier is
                    // overwritten here.
                    db.insert(list, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "updateServerHostList sqlite error")
        }
    }

    /**
     * Does in one transaction what ClearWhiteListCallback followed by AddWhiteListCallback would
     * do: a delete with an empty condition, then an insert of dnList that replaces on conflict.
     */
    fun updateWhiteDomainList(dnList: List<DomainWhiteEntity>) {
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    db.delete("", DomainWhiteEntity::class.java)
                    db.insert(dnList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "updateWhiteDomainList sqlite error")
        }
    }

    /**
     * End to handle HttpDns
     */

}

/**
 * Escapes single quotes so the value can be placed inside a SQL string literal.
 */
internal fun escapeSql(value: Any?): String = value.toString().replace("'", "''")
