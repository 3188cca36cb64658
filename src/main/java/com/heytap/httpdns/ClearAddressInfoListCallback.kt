/*
 * Transaction callback that runs a delete on the AddressInfo table with an empty condition and
 * always returns true.
 */
package com.heytap.httpdns

import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.httpdns.dnsList.AddressInfo

class ClearAddressInfoListCallback: IDbTransactionCallback {
    override fun onTransaction(db: ITapDatabase): Boolean {
        db.delete("", AddressInfo::class.java)
        return true
    }
}
