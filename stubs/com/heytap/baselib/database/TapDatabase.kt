// Stand-in for the maker's database library (com.heytap.baselib.database): a small ORM over androidx.sqlite.
// Tables come from @DbEntity classes, columns from @DbFiled fields (snake_case names by default) plus
// an "_id" key; upgrades add the tables and columns of later versions.
package com.heytap.baselib.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbFiled
import com.heytap.baselib.database.param.QueryParam
import java.lang.reflect.Field

class TapDatabase(context: Context, private val config: DbConfig) : ITapDatabase {

    private class Column(val field: Field, val name: String, val info: DbFiled)

    private class Table(val name: String, val entity: DbEntity, val id: Field?, val columns: List<Column>)

    private val tables = config.entities.distinct().associateWith { describe(it) }

    private val helper: SupportSQLiteOpenHelper = FrameworkSQLiteOpenHelperFactory().create(
        SupportSQLiteOpenHelper.Configuration.builder(context)
            .name(config.dbName)
            .callback(object : SupportSQLiteOpenHelper.Callback(config.version) {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    tables.values.filter { it.entity.addedVersion <= config.version }
                        .forEach { createTable(db, it) }
                }

                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
                    tables.values.filter { it.entity.addedVersion <= newVersion }.forEach { table ->
                        if (table.entity.addedVersion > oldVersion) {
                            createTable(db, table)
                        } else {
                            table.columns.filter { it.info.addedVersion in (oldVersion + 1)..newVersion }
                                .forEach { db.execSQL("ALTER TABLE ${table.name} ADD COLUMN ${columnDef(it)}") }
                        }
                    }
                }

                override fun onDowngrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
                    config.downgrade?.a(db, oldVersion, newVersion)
                }
            })
            .build()
    )

    private val writable: SupportSQLiteDatabase
        get() = helper.writableDatabase

    fun k(): SupportSQLiteOpenHelper = helper

    fun doTransaction(callback: IDbTransactionCallback) {
        val db = writable
        db.beginTransaction()
        try {
            if (callback.onTransaction(this)) {
                db.setTransactionSuccessful()
            }
        } finally {
            db.endTransaction()
        }
    }

    fun j(callback: IDbTransactionCallback) = doTransaction(callback)

    override fun insert(entities: List<Any>, type: ITapDatabase.InsertType): Array<Long>? {
        if (entities.isEmpty()) return null
        val conflict = if (type == ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT) {
            SQLiteDatabase.CONFLICT_IGNORE
        } else {
            SQLiteDatabase.CONFLICT_REPLACE
        }
        val db = writable
        return entities.map { entity ->
            val table = table(entity.javaClass)
            val values = ContentValues()
            table.id?.let { id -> (id.get(entity) as? Number)?.toLong()?.takeIf { it > 0 }?.let { values.put(ID, it) } }
            table.columns.filter { it.info.addedVersion <= config.version }
                .forEach { putValue(values, it.name, it.field.get(entity)) }
            db.insert(table.name, conflict, values)
        }.toTypedArray()
    }

    override fun <T> query(param: QueryParam, clazz: Class<out T>): MutableList<T>? {
        val table = table(clazz)
        val builder = SupportSQLiteQueryBuilder.builder(table.name)
            .selection(param.selection, param.selectionArgs)
            .groupBy(param.groupBy)
            .having(param.having)
            .orderBy(param.orderBy)
        param.columns?.let { builder.columns(it) }
        param.limit?.let { builder.limit(it) }
        if (param.distinct) builder.distinct()
        val result = mutableListOf<T>()
        writable.query(builder.create()).use { cursor ->
            while (cursor.moveToNext()) {
                val entity = clazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
                table.id?.let { readValue(cursor, ID, it, entity) }
                table.columns.forEach { readValue(cursor, it.name, it.field, entity) }
                result.add(entity)
            }
        }
        return result.ifEmpty { null }
    }

    override fun delete(where: String?, clazz: Class<*>, vararg whereArgs: String): Int =
        writable.delete(table(clazz).name, where?.ifEmpty { null }, whereArgs)

    override fun update(values: ContentValues, where: String?, clazz: Class<*>): Int =
        writable.update(table(clazz).name, SQLiteDatabase.CONFLICT_NONE, values, where?.ifEmpty { null }, null)

    override fun c(sql: String) = writable.execSQL(sql)

    override fun m(clazz: Class<*>, where: String?): Int {
        val builder = SupportSQLiteQueryBuilder.builder(table(clazz).name)
            .columns(arrayOf("COUNT(*)"))
            .selection(where?.ifEmpty { null }, null)
        return writable.query(builder.create()).use { if (it.moveToFirst()) it.getInt(0) else 0 }
    }

    private fun table(clazz: Class<*>): Table =
        tables[clazz] ?: throw IllegalArgumentException("${clazz.name} is not an entity of ${config.dbName}")

    private fun createTable(db: SupportSQLiteDatabase, table: Table) {
        val defs = listOf("$ID INTEGER PRIMARY KEY AUTOINCREMENT") +
            table.columns.filter { it.info.addedVersion <= config.version }.map { columnDef(it) }
        db.execSQL("CREATE TABLE IF NOT EXISTS ${table.name} (${defs.joinToString()})")
        table.entity.indices.forEach { index ->
            db.execSQL(
                "CREATE INDEX IF NOT EXISTS idx_${table.name}_${index.value.joinToString("_")} " +
                    "ON ${table.name} (${index.value.joinToString()})"
            )
        }
    }

    private fun columnDef(column: Column): String {
        val type = when (column.field.type) {
            Int::class.javaPrimitiveType, Int::class.javaObjectType, Long::class.javaPrimitiveType,
            Long::class.javaObjectType, Short::class.javaPrimitiveType, Short::class.javaObjectType,
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> "INTEGER"
            Float::class.javaPrimitiveType, Float::class.javaObjectType,
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> "REAL"
            ByteArray::class.java -> "BLOB"
            else -> "TEXT"
        }
        val default = column.info.defaultValue
        return if (default.isEmpty()) "${column.name} $type" else "${column.name} $type DEFAULT ${DatabaseUtils.sqlEscapeString(default)}"
    }

    private fun putValue(values: ContentValues, name: String, value: Any?) {
        when (value) {
            null -> values.putNull(name)
            is Int -> values.put(name, value)
            is Long -> values.put(name, value)
            is Short -> values.put(name, value)
            is Boolean -> values.put(name, if (value) 1 else 0)
            is Float -> values.put(name, value)
            is Double -> values.put(name, value)
            is ByteArray -> values.put(name, value)
            else -> values.put(name, value.toString())
        }
    }

    private fun readValue(cursor: Cursor, name: String, field: Field, entity: Any?) {
        val index = cursor.getColumnIndex(name)
        if (index < 0) return
        if (cursor.isNull(index)) {
            if (!field.type.isPrimitive) field.set(entity, null)
            return
        }
        val value: Any = when (field.type) {
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> cursor.getInt(index)
            Long::class.javaPrimitiveType, Long::class.javaObjectType -> cursor.getLong(index)
            Short::class.javaPrimitiveType, Short::class.javaObjectType -> cursor.getShort(index)
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> cursor.getInt(index) != 0
            Float::class.javaPrimitiveType, Float::class.javaObjectType -> cursor.getFloat(index)
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> cursor.getDouble(index)
            ByteArray::class.java -> cursor.getBlob(index)
            else -> cursor.getString(index)
        }
        field.set(entity, value)
    }

    private companion object {
        const val ID = "_id"

        fun describe(clazz: Class<*>): Table {
            val entity = clazz.getAnnotation(DbEntity::class.java)
                ?: throw IllegalArgumentException("${clazz.name} lacks @DbEntity")
            val fields = generateSequence<Class<*>>(clazz) { it.superclass }.flatMap { it.declaredFields.asSequence() }
            var id: Field? = null
            val columns = mutableListOf<Column>()
            fields.forEach { field ->
                val info = field.getAnnotation(DbFiled::class.java)
                if (info != null) {
                    field.isAccessible = true
                    columns.add(Column(field, info.dbColumnName.ifEmpty { snakeCase(field.name) }, info))
                } else if (field.name == ID && id == null) {
                    field.isAccessible = true
                    id = field
                }
            }
            return Table(entity.tableName, entity, id, columns)
        }

        fun snakeCase(name: String) = name.replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").lowercase()
    }
}
