// Stand-in for the maker's database library (com.heytap.baselib.database): file name, version and entity classes.
package com.heytap.baselib.database

import com.heytap.baselib.database.utils.DowngradeCallback

class DbConfig(
    val dbName: String,
    val version: Int,
    val entities: Array<out Class<*>>,
    val downgrade: DowngradeCallback? = null
)
