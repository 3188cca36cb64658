// Stand-in for the maker's database library (com.heytap.baselib.database): marks a field as a column
// (column name defaults to the field name in snake_case).
package com.heytap.baselib.database.annotation

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class DbFiled(
    val dbColumnName: String = "",
    val defaultValue: String = "",
    val addedVersion: Int = 1
)
