// Stand-in for the maker's database library (com.heytap.baselib.database): marks an entity class as a table.
package com.heytap.baselib.database.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class DbEntity(
    val tableName: String,
    val addedVersion: Int = 1,
    val indices: Array<Index> = []
)
