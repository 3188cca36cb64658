/*
 * Transaction callback that deletes DomainUnitEntity rows for host, also filtered by aug when aug
 * is non-empty, with both values quote-escaped by escapeSql.
 */
package com.heytap.httpdns

import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.httpdns.domainUnit.DomainUnitEntity

class DropDnUnitCallback : IDbTransactionCallback {
    /**
     * Must be set before the transaction runs.
     */
    lateinit var host: String
    var aug: String? = null
    override fun onTransaction(db: ITapDatabase): Boolean {
        if (aug.isNullOrEmpty()) {
            db.delete("host = '${escapeSql(host)}'", DomainUnitEntity::class.java)
        } else {
            db.delete("host='${escapeSql(host)}' and aug='${escapeSql(aug)}'", DomainUnitEntity::class.java)
        }
        return true
    }
}
