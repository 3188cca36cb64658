/*
 * Transaction callback that inserts the assigned DomainWhiteEntity list, replacing rows on
 * conflict.
 */
package com.heytap.httpdns

import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.httpdns.whilteList.DomainWhiteEntity

internal class AddWhiteListCallback: IDbTransactionCallback {

    /**
     * Must be assigned before onTransaction runs, or reading it throws.
     */
    lateinit var list: List<DomainWhiteEntity>

    override fun onTransaction(db: ITapDatabase): Boolean {
        db.insert(list, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
        return true
    }

}
