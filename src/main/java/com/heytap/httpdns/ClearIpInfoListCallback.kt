/*
 * Transaction callback that deletes from the IpInfo table, passing an empty condition, and always
 * returns true.
 */
package com.heytap.httpdns

import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import okhttp3.httpdns.IpInfo

class ClearIpInfoListCallback: IDbTransactionCallback {
    override fun onTransaction(db: ITapDatabase): Boolean {
        db.delete("", IpInfo::class.java)
        return true
    }

}
