// Stand-in for the maker's database library (com.heytap.baselib.database): the table operations, under
// readable names and the one-letter names some callers use.
package com.heytap.baselib.database

import android.content.ContentValues
import com.heytap.baselib.database.param.QueryParam

interface ITapDatabase {

    enum class InsertType { TYPE_INSERT_REPLACE_ON_CONFLICT, TYPE_INSERT_IGNORE_ON_CONFLICT }

    /** Row ids of the inserted entities (-1 where a row was not inserted). */
    fun insert(entities: List<Any>, type: InsertType): Array<Long>?

    /** Rows of the entity's table; null when none matches. */
    fun <T> query(param: QueryParam, clazz: Class<out T>): MutableList<T>?

    /** A null or empty where deletes every row; "?" in it take [whereArgs]. */
    fun delete(where: String?, clazz: Class<*>, vararg whereArgs: String): Int

    fun update(values: ContentValues, where: String?, clazz: Class<*>): Int

    fun a(values: ContentValues, where: String?, clazz: Class<*>): Int = update(values, where, clazz)

    fun <T> b(param: QueryParam, clazz: Class<out T>): MutableList<T>? = query(param, clazz)

    fun c(sql: String)

    fun d(where: String?, clazz: Class<*>): Int = delete(where, clazz)

    fun e(entities: List<Any>, type: InsertType): Array<Long>? = insert(entities, type)

    fun m(clazz: Class<*>, where: String?): Int
}
