// Stand-in for the maker's database library (com.heytap.baselib.database): an index over the named columns.
package com.heytap.baselib.database.annotation

@Retention(AnnotationRetention.RUNTIME)
annotation class Index(vararg val value: String)
