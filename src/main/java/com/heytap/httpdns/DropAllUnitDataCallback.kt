/*
 * Transaction callback that runs a delete on the DomainUnitEntity table with an empty condition
 * and always returns true.
 */
package com.heytap.httpdns

import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.httpdns.domainUnit.DomainUnitEntity

class DropAllUnitDataCallback : IDbTransactionCallback {
    override fun onTransaction(db: ITapDatabase): Boolean {
        db.delete("", DomainUnitEntity::class.java)
        return true
    }
}
