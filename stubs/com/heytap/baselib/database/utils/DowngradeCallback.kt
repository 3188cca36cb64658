// Stand-in for the maker's database library (com.heytap.baselib.database): told when the stored
// database is newer than the configured version; the database is kept as it is.
package com.heytap.baselib.database.utils

import androidx.sqlite.db.SupportSQLiteDatabase

abstract class DowngradeCallback {
    abstract fun a(db: SupportSQLiteDatabase?, oldVersion: Int, newVersion: Int)
}
