/*
 * Keeps per-app id rows and per-app config rows in a TapDatabase, with every write and the config
 * read serialized on one shared lock. Each save method follows the same shape. It calls b with an
 * app_id filter, calls a with the changed columns when that result is non-null, and otherwise
 * calls e with the entity and TYPE_INSERT_IGNORE_ON_CONFLICT. Ids are also kept in an in-memory
 * set that saveAppIds grows, so queryAppIds can answer without the database or the lock.
 */
package com.oplus.nearx.track.internal.storage.db.common.dao

import android.content.ContentValues
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.param.QueryParam
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import java.util.concurrent.CopyOnWriteArraySet

class TrackCommonDaoImpl(private val database: TapDatabase) : TrackCommonDao {
    /**
     * Shared by all four locked methods, so a save's check and its follow-up write on this
     * instance are not interleaved with another locked call.
     */
    private val lock = Any()
    /**
     * 优化方案：
     * 1、新增appIdsCache
     * 2、查询appid的时候：先找缓存，如果为空则查询数据库
     * 3、插入appid的时候：查询数据库，存在则更新，否则执行insert操作，然后加入缓存
     */
    private val appIdsCacheLazy = lazy {
        // Built on first use of appIdsCache from what b returns for an empty QueryParam, and a
        // null result gives an empty set. Kotlin's lazy is synchronized by default, so it is built
        // once even when saveAppIds and queryAppIds race for it.
        CopyOnWriteArraySet<Long>(database.b(QueryParam(), AppIds::class.java)?.map { it.appId }.orEmpty())
    }

    private val appIdsCache by appIdsCacheLazy

    override fun saveAppIds(appIds: AppIds) {
        synchronized(lock) {
            // Any non-null result from b, including an empty list, selects the a branch with only
            // update_time; a null result selects e.
            database.b(
                QueryParam(false, null, "app_id=${appIds.appId}"),
                AppIds::class.java
            )?.let {
                database.a(ContentValues().apply {
                    put("update_time", System.currentTimeMillis())
                }, "app_id=${appIds.appId}", AppIds::class.java)
            } ?: database.e(
                listOf(
                    appIds.apply {
                        // The entity passed to e gets createTime and updateTime from one clock
                        // read, so both hold the same value, for example 1000 and 1000. The
                        // caller's AppIds object is changed in place.
                        createTime = System.currentTimeMillis()
                        updateTime = createTime
                    }
                ),
                ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT
            )
            // The id is added after either branch and still inside the lock, so a later
            // queryAppIds sees it even when the cache was already filled. The set ignores
            // duplicates, so saving id 7 twice leaves one 7.
            appIdsCache.add(appIds.appId)
        }
    }

    override fun queryAppIds(): Array<Long>? {
        // A non-empty cache is returned without taking the lock. It starts with the stored ids and
        // gains those passed to saveAppIds, so stored rows are read only while it is empty.
        if (appIdsCache.isNotEmpty()) {
            return appIdsCache.toTypedArray()
        }
        return synchronized(lock) {
            // This is reached only when the cache is empty; a null from b gives null here, not an
            // empty array.
            database.b(QueryParam(), AppIds::class.java)?.map {
                it.appId
            }?.toTypedArray()
        }
    }

    override fun saveAppConfig(appConfig: AppConfig) {
        synchronized(lock) {
            database.b(
                QueryParam(false, null, "app_id=${appConfig.appId}"),
                AppConfig::class.java
            )?.let {
                database.a(ContentValues().apply {
                    // A blank customHead is left out, so the a branch changes only channel. For
                    // example, customHead " " with channel "x" puts just channel=x.
                    if (appConfig.customHead.isNotBlank()) {
                        put("custom_head", appConfig.customHead)
                    }
                    put("channel", appConfig.channel)
                }, "app_id=${appConfig.appId}", AppConfig::class.java)
            } ?: database.e(
                listOf(
                    appConfig
                ),
                ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT
            )
        }
    }

    override fun saveCustomHead(appConfig: AppConfig) {
        synchronized(lock) {
            database.b(
                QueryParam(false, null, "app_id=${appConfig.appId}"),
                AppConfig::class.java
            )?.let {
                database.a(ContentValues().apply {
                    // Unlike saveAppConfig, customHead is put even when blank, and channel is not
                    // put at all.
                    put("custom_head", appConfig.customHead)
                }, "app_id=${appConfig.appId}", AppConfig::class.java)
            } ?: database.e(
                listOf(
                    appConfig
                ),
                ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT
            )

        }
    }

    override fun queryAppConfig(appId: Long): AppConfig? {
        synchronized(lock) {
            // firstOrNull gives null both when b returns null and when it returns an empty list.
            return database.b(
                QueryParam(false, null, "app_id=${appId}"),
                AppConfig::class.java
            )?.firstOrNull()
        }
    }

    companion object
}
