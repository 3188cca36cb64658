/*
 * Transaction callback that runs a delete on the DomainWhiteEntity table with an empty condition
 * and always returns true.
 */
package com.heytap.httpdns

import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.httpdns.whilteList.DomainWhiteEntity

class ClearWhiteListCallback : IDbTransactionCallback {
    override fun onTransaction(db: ITapDatabase): Boolean {
        db.delete("", DomainWhiteEntity::class.java)
        return true
    }
}
