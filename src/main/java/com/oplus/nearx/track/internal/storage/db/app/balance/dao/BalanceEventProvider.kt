/*
 * Content provider that serves the balance-completeness requests sent through
 * ContentResolver.call. Its call method reads the appId from the extras and picks a handler by
 * method name. Each handler resolves that appId's DAO through
 * TrackApi.getInstance(appId).getDbManager().getBalanceEventDao() and runs the matching operation.
 * Query handlers turn entities into JSON strings with BalanceUtils.balanceToJson and return them
 * under per-query keys that the caller reads back, while write handlers read plain values from the
 * Bundle and return null. The standard query, insert, update, delete and getType entry points do
 * nothing.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.ext.getIntSafely
import com.oplus.nearx.track.internal.ext.getLongSafely
import com.oplus.nearx.track.internal.ext.getStringArrayListSafely
import com.oplus.nearx.track.internal.storage.BaseStorageProvider
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.IBalanceCompleteness
import com.oplus.nearx.track.internal.utils.BalanceUtils

class BalanceEventProvider : BaseStorageProvider() {

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // Requests without extras are rejected, and an appId of 0 is treated as missing, so no
        // handler runs for it.
        if (extras == null) return null
        val appId = extras.getLongSafely("appId")
        if (appId == 0L) return null
        try {
            // Method names are matched as exact strings, and an unknown name yields null; the
            // realtime query is registered under queryBalanceRCompleteness.
            return when (method) {
                "queryBalanceCompleteness" -> queryBalanceCompleteness(appId, extras)
                "queryBalanceHashCompleteness" -> queryBalanceHashCompleteness(appId, extras)
                "queryBalanceRCompleteness" -> queryBalanceRCompleteness(appId, extras)
                "removeBalance" -> removeBalance(appId, extras)
                "insertBalanceCreateCount" -> insertBalanceCreateCount(appId, extras)
                "insertBalanceUploadCount" -> insertBalanceUploadCount(appId, extras)
                "cleanOverdueBalance" -> cleanOverdueBalance(appId, extras)
                else -> null
            }
        } catch (t: Throwable) {
            // Any exception from a handler is swallowed and reported as null, which the caller
            // cannot tell apart from an empty result.
            return null
        }
    }

    /**
     * 查询均衡性实体对象，并转成字符串列表返回。
     *
     * 查询结果为null时，将返回null。
     */
    fun queryBalanceCompleteness(
        appId: Long,
        arg: Bundle
    ): Bundle? {
        // A null DAO result gives a null reply. An empty list still produces a Bundle holding an
        // empty list, which BalanceEventDaoProviderImpl then turns into null through its
        // isNotEmpty check.
        TrackApi.getInstance(appId)
            .getDbManager()
            .getBalanceEventDao()
            .queryBalanceCompleteness()?.let {
                val list = mutableListOf<String>().apply {

                    for (i in it) {
                        add(BalanceUtils.balanceToJson(i).toString())
                    }
                }

                return Bundle().apply {
                    // This key must match the one the caller reads for queryBalanceCompleteness.
                    putStringArrayList("queryBalanceCompletenessData", list as ArrayList<String>?)
                }
            } ?: return null
    }

    /**
     * 查询“hash”均衡性实体对象，并转成字符串列表返回。
     *
     * 查询结果为null时，将返回null。
     */
    fun queryBalanceHashCompleteness(appId: Long, arg: Bundle): Bundle? {
        // Unlike the other two queries, the string list is built first and the Bundle afterwards,
        // with the same null and empty behaviour.
        val list = TrackApi.getInstance(appId)
            .getDbManager()
            .getBalanceEventDao()
            .queryBalanceHashCompleteness()
            ?.let {
                mutableListOf<String>().apply {
                    for (i in it) {
                        add(BalanceUtils.balanceToJson(i).toString())
                    }
                }
            } ?: return null

        return Bundle().apply {
            // Key read back by the hash query on the caller side.
            putStringArrayList("queryBalanceHashCompletenessData", list as ArrayList<String>)
        }
    }

    /**
     * 查询“Realtime”均衡性实体对象，并转成字符串列表返回。
     *
     * 查询结果为null时，将返回null。
     */
    fun queryBalanceRCompleteness(appId: Long, arg: Bundle): Bundle? {
        // Reads the realtime entities; the reply key below keeps the short R form used in the
        // method name.
        TrackApi.getInstance(appId)
            .getDbManager()
            .getBalanceEventDao()
            .queryBalanceRealtimeCompleteness()?.let {
                val list = mutableListOf<String>().apply {
                    for (i in it) {
                        add(BalanceUtils.balanceToJson(i).toString())
                    }
                }

                return Bundle().apply {
                    putStringArrayList("queryBalanceRCompletenessData", list as ArrayList<String>?)
                }
            } ?: return null
    }

    /**
     * 移除数据库中的均衡性记录。
     *
     * 1、 先把字符串转成实体对象。
     * 2、 从数据库中移除。
     */
    fun removeBalance(appId: Long, arg: Bundle): Bundle? {
        // Without the "balanceList" key nothing is removed. Each string is parsed into the class
        // of its kind, which picks the table; strings that fail to parse are dropped and the rest
        // are still passed on for removal.
        val list = arg.getStringArrayListSafely("balanceList") ?: return null
        val listBalanceCompleteness = mutableListOf<IBalanceCompleteness>()
        for (i in list) {
            listBalanceCompleteness.add(BalanceUtils.parseBalance(i) ?: continue)
        }
        // Removal is still requested when every string failed to parse, in which case an empty
        // list is passed on.
        TrackApi.getInstance(appId)
            .getDbManager()
            .getBalanceEventDao()
            .removeCompleteness(listBalanceCompleteness)

        // No reply data is produced, and the caller ignores the result of this call.
        return null
    }

    /**
     * 插入创建数量记录。
     */
    fun insertBalanceCreateCount(appId: Long, arg: Bundle): Bundle? {
        // Values are read under the same keys the caller wrote, and no range check is made before
        // the insert.
        val eventTime = arg.getLongSafely("eventTime")
        val num = arg.getLongSafely("num")
        val uploadType = arg.getIntSafely("uploadType")
        TrackApi.getInstance(appId)
            .getDbManager()
            .getBalanceEventDao()
            .insertCreateCompleteness(
                eventTime,
                num, uploadType)

        return null
    }

    /**
     * 插入上报数量记录。
     */
    fun insertBalanceUploadCount(appId: Long, arg: Bundle): Bundle? {
        // Mirrors insertBalanceCreateCount, but records an upload count instead of a created
        // count.
        val eventTime = arg.getLongSafely("eventTime")
        val num = arg.getLongSafely("num")
        val uploadType = arg.getIntSafely("uploadType")
        TrackApi.getInstance(appId).getDbManager().getBalanceEventDao()
            .insertUploadCompleteness(
                eventTime,
                num,
                uploadType)

        return null
    }

    /**
     * Needs no arguments beyond the appId that call has already checked to be non-zero.
     */
    fun cleanOverdueBalance(appId: Long, arg: Bundle): Bundle? {
        TrackApi.getInstance(appId)
            .getDbManager()
            .getBalanceEventDao().cleanOverdueBalance()

        return null
    }

    /**
     * Table-style access is not offered, because all work goes through call, so these entry points
     * return 0 or null.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }
}
