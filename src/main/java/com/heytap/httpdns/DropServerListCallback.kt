/*
 * Transaction callback that runs a delete on the ServerHostInfo table with an empty condition and
 * always returns true.
 */
package com.heytap.httpdns

import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.httpdns.serverHost.ServerHostInfo

class DropServerListCallback : IDbTransactionCallback {
    override fun onTransaction(db: ITapDatabase): Boolean {
        db.delete("", ServerHostInfo::class.java)
        return true
    }
}
