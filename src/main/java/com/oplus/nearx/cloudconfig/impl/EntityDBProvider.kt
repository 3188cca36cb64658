/*
 * Answers queries on a database config by opening the SQLite file at the trace's current path,
 * reading one table and turning each matching row into a CoreEntity. queryCoreEntities builds the
 * WHERE clause from the query params, with exact matches for keywords and substring LIKE matches
 * for extraKeywords, all joined with AND and bound as arguments. row maps each column by its
 * SQLite type to a Kotlin value.
 */
package com.oplus.nearx.cloudconfig.impl

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.oplus.nearx.cloudconfig.api.EntityProvider
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.bean.CoreEntity
import com.oplus.nearx.cloudconfig.bean.EntityQueryParams
import java.io.File

/**
 * Reads a database config. Its database holds one table; each row is an entity. The keywords
 * pick rows whose column equals the value, the extra keywords rows whose column contains it.
 */
class EntityDBProvider<T>(private val context: Context, private val trace: ConfigTrace) : EntityProvider<T> {

    /** Each query opens the database at the trace's current path. */
    override fun onConfigUpdated(configId: String, configVersion: Int, configPath: String) {
    }

    @Suppress("UNCHECKED_CAST")
    override fun query(queryParams: EntityQueryParams): List<T> = queryCoreEntities(queryParams) as List<T>

    fun queryCoreEntities(params: EntityQueryParams): List<CoreEntity> {
        val path = trace.configPath
        // No file yet, or the file was removed: the query gives an empty list instead of failing.
        if (path.isEmpty() || !File(path).exists()) return emptyList()
        // The database is opened read-only and closed by use; the table read is the first one that
        // is neither SQLite's own nor Android's metadata table, and a file with no such table
        // gives an empty list.
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            val table = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null)
                .use { if (it.moveToFirst()) it.getString(0) else null } ?: return emptyList()
            val conditions = mutableListOf<String>()
            val args = mutableListOf<String>()
            params.keywords?.forEach { (column, value) ->
                conditions += "${quote(column)} = ?"
                args += value
            }
            params.extraKeywords?.forEach { (column, value) ->
                conditions += "${quote(column)} LIKE ?"
                args += "%$value%"
            }
            // With no keywords the selection is null, so every row is returned; e.g. keywords {id:
            // 5} and extraKeywords {name: ab} give "id" = ? AND "name" LIKE ? with the args 5 and
            // %ab%.
            return db.query(quote(table), null, conditions.joinToString(" AND ").ifEmpty { null }, args.toTypedArray(), null, null, null)
                .use { cursor -> generateSequence { if (cursor.moveToNext()) row(cursor) else null }.toList() }
        }
    }

    private fun row(cursor: Cursor): CoreEntity = CoreEntity(cursor.columnNames.indices.associate { i ->
        cursor.getColumnName(i) to when (cursor.getType(i)) {
            Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(i)
            Cursor.FIELD_TYPE_FLOAT -> cursor.getDouble(i)
            Cursor.FIELD_TYPE_NULL -> null
            Cursor.FIELD_TYPE_BLOB -> cursor.getBlob(i)
            else -> cursor.getString(i)
        }
    })

    /**
     * Column and table names come from outside, so they are quoted as identifiers, with any inner
     * quote doubled.
     */
    private fun quote(name: String) = "\"" + name.replace("\"", "\"\"") + "\""
}
