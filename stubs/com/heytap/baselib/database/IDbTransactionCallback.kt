// Stand-in for the maker's database library (com.heytap.baselib.database): the body of a transaction;
// returning true commits it. Implement either name (a is the one-letter form some callers use).
package com.heytap.baselib.database

interface IDbTransactionCallback {
    fun onTransaction(db: ITapDatabase): Boolean = a(db)

    fun a(db: ITapDatabase): Boolean = onTransaction(db)
}
