/*
 * Keeps track events for one appId in a local database and serializes every public operation on a
 * single lock. Before each insert it compares the database file size with the maximum cache size
 * from TrackApi. When the file is full, it removes up to 100 oldest events, TECH before BIZ, and
 * inserts only if at least one was removed. Events are grouped by concrete class, and each group
 * is written with insert-ignore-on-conflict. Deletion builds an _id IN list, and the eviction path
 * reaches it through deleteLimitedEvents while the lock is already held.
 */
package com.oplus.nearx.track.internal.storage.db.app.track.dao

import android.os.SystemClock
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.param.QueryParam
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.storage.db.app.track.entity.ITrackEvent
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import com.oplus.nearx.track.internal.utils.logger
import java.io.File

internal class TrackEventDaoImpl(
    private val appId: Long, private val database: TapDatabase,
    private val databaseFile: File
) : TrackEventDao {

    /**
     * Guards every database call in this class. deleteOldestEvents reaches deleteEvents while
     * insertEvents already owns this lock, which works because JVM monitors are reentrant.
     */
    private val lock = Any()

    /**
     * Returns the list size when all groups insert. Returns -1 for an empty list, a failed group,
     * or a full database from which nothing could be removed.
     */
    override fun insertEvents(data: List<ITrackEvent>): Int {
        logger.info(
            TAG,
            "insert ITrackEventList:" + data.size
        )
        if (data.isNullOrEmpty()) return -1
        var insertResult = -1
        synchronized(lock) {
            // The size check and the insert run under the same lock, so no other insert through
            // this object can grow the file between them.
            if (isDatabaseFull()) {
                logger.info(
                    TAG,
                    "There is not enough space left on the device to store events, so will delete 100 oldest events"
                )
                val deleteCount = deleteOldestEvents(data)
                // If eviction frees nothing, the batch is dropped and -1 is returned instead of
                // growing the file past the limit.
                if (deleteCount > 0) {
                    insertResult = insertEventGroups(data)
                }
            } else {
                insertResult = insertEventGroups(data)
            }
        }
        return insertResult
    }


    /**
     * Passes the class and a data_type filter to the database and returns its Int unchanged; for
     * dataType 2 the filter string is "data_type=2".
     */
    override fun countEvents(dataType: Int,clazz: Class<out ITrackEvent>): Int {
        synchronized(lock) {
            return database.m(
                clazz,
                "data_type=${dataType}"
            )
        }
    }

    /**
     * Precondition: all events share one concrete class, because the delete is issued against the
     * class of the first event only.
     */
    override fun deleteEvents(data: List<ITrackEvent>): Int {
        if (data.isNullOrEmpty()) {
            logger.debug(
                "TrackRecord",
                "appId=[$appId], delete event data is null or empty."
            )
            return 0
        }
        synchronized(lock) {
            return try {
                val builder = StringBuilder()
                for (event in data) {
                    builder.append(event._id).append(",")
                }
                // Ids 3, 7 and 9 build "3,7,9,", and dropping the last character gives "_id in
                // (3,7,9)". The list is known to be non-empty here, so length - 1 is never
                // negative.
                val ids = builder.substring(0, builder.length - 1)
                database.d(
                    "_id in ($ids)",
                    data[0].javaClass
                )
                // The returned count is the size of the list passed in, not a number reported by
                // the database; any throwable yields 0.
                data.size
            } catch (t: Throwable) {
                0
            }
        }
    }

    /**
     * Selects rows whose _id is at least startIndex and whose data_type matches, ordered by _id
     * ascending and capped at limit. The bound is inclusive, so passing a row's own _id returns
     * that row again.
     */
    override fun queryEvents(
        startIndex: Long,
        limit: Int,
        dataType: Int,
        clazz: Class<out ITrackEvent>
    ): List<ITrackEvent>? {
        logger.debug(
            TAG,
            "appId[$appId]  queryTrackMetaBeanList start, clazz=${clazz.simpleName}"
        )

        synchronized(lock) {
        return database.b(
            QueryParam(
                false,
                null,
                "_id >= $startIndex" +
                        " AND data_type=${dataType}",
                null,
                null,
                null,
                "_id ASC",
                limit.toString()
            ),
            clazz
        ) }
    }

    /**
     * 判断当前数据库文件是否超过最大限制
     */
    private fun isDatabaseFull(): Boolean {
        // A missing file counts as not full. The limit is compared against the byte length, while
        // the logged figure is in megabytes: 5,242,880 bytes logs 5.0M.
        if (databaseFile.exists()) {
            val length = databaseFile.length() / (1024 * 1024.toFloat())
            logger.debug(TAG, "database size is:" + length + "M")
            return databaseFile.length() >= TrackApi.getInstance(appId).getMaxCacheSize()
        }
        return false
    }

    /**
     * Keeps first-appearance order through a linked map, so [TrackEventWifi a, TrackEventAllNet b,
     * TrackEventWifi c] becomes {TrackEventWifi: [a, c], TrackEventAllNet: [b]}, and each class is
     * written in one call.
     */
    private fun groupEventsByClass(list: List<ITrackEvent>): Map<Class<out ITrackEvent>, MutableList<ITrackEvent>> {
        val result: MutableMap<Class<out ITrackEvent>, MutableList<ITrackEvent>> =
            linkedMapOf()
        for (event in list) {
            val clazz: Class<out ITrackEvent> = event.javaClass
            if (result.containsKey(clazz)) {
                result[clazz]!!.add(event)
            } else {
                result[clazz] = mutableListOf<ITrackEvent>(event)
            }
        }
        return result
    }

    /**
     * Takes up to limit rows matching where, oldest event_time first, and removes them through
     * deleteEvents. A null result or any throwable gives 0.
     */
    private fun deleteLimitedEvents(limit: Int, clazz: Class<out ITrackEvent>, where: String): Int {
        try {
            val oldEvents = database.b(
                QueryParam(
                    false,
                    null,
                    where,
                    null,
                    null,
                    null,
                    "event_time ASC",
                    limit.toString()
                ), clazz
            )
            return oldEvents?.run {
                deleteEvents(this)
            } ?: 0
        } catch (e: Throwable) {
        }
        return 0
    }

    /**
     * Precondition: list is non-empty, which insertEvents ensures. The class of the first incoming
     * event is drained first. Then the five listed classes are tried in order, skipping that
     * class, and each is asked only for what is still missing. Example: if 40 TECH rows come from
     * the incoming class, the next class is asked for 60; if all TECH passes together reach 70,
     * the BIZ passes start by asking for 30.
     */
    private fun deleteOldestEvents(list: List<ITrackEvent>): Int {
        val eventClazzArray = listOf<Class<out ITrackEvent>>(
            TrackEventHashWifi::class.java,
            TrackEventHashAllNet::class.java,
            TrackEventWifi::class.java,
            TrackEventAllNet::class.java,
            TrackEventRealTime::class.java
        )
        var startTime = SystemClock.elapsedRealtime()
        val techWhere = "data_type = ${DataType.TECH.value}"
        var totalDeleteCount = deleteLimitedEvents(100, list.first().javaClass, techWhere)
        var position = 0
        while (totalDeleteCount < 100 && position < eventClazzArray.size) {
            if (eventClazzArray[position] != list.first().javaClass) {
                val remainCount = 100 - totalDeleteCount
                totalDeleteCount += deleteLimitedEvents(remainCount, eventClazzArray[position], techWhere)
            }
            position++
        }
        logger.debug(
            "TrackRecord",
            "appId=[$appId], deleted [$totalDeleteCount] TECH oldest events. 耗时:${SystemClock.elapsedRealtime() - startTime} ms"
        )

        // BIZ rows are removed only when TECH rows alone could not reach 100.
        if (totalDeleteCount < 100){
            startTime = SystemClock.elapsedRealtime()
            val bizWhere = "data_type = ${DataType.BIZ.value}"
            totalDeleteCount += deleteLimitedEvents(100 - totalDeleteCount, list.first().javaClass, bizWhere)
            position = 0
            while (totalDeleteCount < 100 && position < eventClazzArray.size) {
                if (eventClazzArray[position] != list.first().javaClass) {
                    val remainCount = 100 - totalDeleteCount
                    totalDeleteCount += deleteLimitedEvents(remainCount, eventClazzArray[position], bizWhere)
                }
                position++
            }
            logger.debug(
                "TrackRecord",
                "appId=[$appId], deleted [$totalDeleteCount] BIZ oldest events. 耗时:${SystemClock.elapsedRealtime() - startTime} ms"
            )
        }
        return totalDeleteCount
    }

    /**
     * Returns list.size when every group succeeds and -1 otherwise. A group counts as failed when
     * the database returns null or -1 as its first element; later elements are not checked. Any
     * throwable also yields -1.
     */
    private fun insertEventGroups(list: List<ITrackEvent>) =
        try {
            val eventGroups = groupEventsByClass(list)
            var result : Array<Long>? = null
            var failed = false
            eventGroups.forEach {
                result = database.e(
                    it.value,
                    ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT
                )
                if (result == null || result!![0] == -1L) failed = true
                logger.debug(
                    TAG,
                    "appId[$appId] insertTrackMetaBean array=${result?.get(0)}"
                )
            }
            if (failed) -1 else list.size
        } catch (error: Throwable) {
            -1
        }

    companion object {
        const val TAG = "Track.TrackEventDaoImpl"
    }
}
