/*
 * Implements the balance completeness store on a TapDatabase for one appId, and appId is used only
 * in log lines. For each of the three record kinds there is an open row per event_time whose
 * sequence_id is 0, and the insert methods add create or upload counts to that row, creating it
 * when it is absent. The query methods give every row that still lacks a sequence_id a random UUID
 * string and then return the stamped rows, so later counts for the same event_time build up in a
 * new open row. removeCompleteness deletes returned rows by event_time and sequence_id, and
 * cleanOverdueBalance drops rows older than seven days.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import android.content.ContentValues
import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.param.QueryParam
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.IBalanceCompleteness
import com.oplus.nearx.track.internal.utils.getLogger
import java.util.UUID

class BalanceEventDaoImpl(
    private val appId: Long,
    private val database: TapDatabase
) :
    BalanceEventDao {

    companion object {
        private const val TAG = "TrackBalance"

    }

    /**
     * The work runs inside a callback handed to database.j, so the result leaves through the
     * captured var. It stays null if the callback never assigns it or the final lookup yields
     * null.
     */
    override fun queryBalanceCompleteness(): MutableList<BalanceCompleteness>? {
        var result: MutableList<BalanceCompleteness>? = null
        database.j(object : IDbTransactionCallback {
            override fun a(db: ITapDatabase): Boolean {
                // This matches the open rows, meaning those whose sequence_id is 0 or missing,
                // which are still collecting counts.
                val queryParam = QueryParam(selection = "sequence_id=0 OR sequence_id IS NULL")
                val queryResult = db.b(queryParam, BalanceCompleteness::class.java)
                queryResult?.forEach {
                    val updateValues = ContentValues().apply {
                        // Each matched row gets a fresh random UUID string as its sequence_id,
                        // which closes it to further counting.
                        put("sequence_id", UUID.randomUUID().toString())
                    }
                    with(it) {
                        // The update is keyed by event_time plus the missing-id test, not by a row
                        // id. So every open row that shares that event_time takes the first UUID,
                        // and later passes for the same event_time match nothing.
                        db.a(
                            updateValues,
                            "event_time=$eventTime AND (sequence_id=0 OR sequence_id IS NULL)",
                            BalanceCompleteness::class.java
                        )
                    }
                }
                // This read runs after the stamping above, so rows stamped in this same callback
                // are part of the returned list.
                result =
                    db.b(
                        QueryParam(selection = "sequence_id!=0 AND sequence_id IS NOT NULL"),
                        BalanceCompleteness::class.java
                    )
                return true
            }
        })
        return result
    }

    /**
     * Runs the same stamp-then-read sequence as queryBalanceCompleteness, applied to
     * BalanceRealtimeCompleteness rows.
     */
    override fun queryBalanceRealtimeCompleteness(): MutableList<BalanceRealtimeCompleteness>? {
        var result: MutableList<BalanceRealtimeCompleteness>? = null
        database.j(object : IDbTransactionCallback {
            override fun a(db: ITapDatabase): Boolean {
                val queryParam = QueryParam(selection = "sequence_id=0 OR sequence_id IS NULL")
                val queryResult = db.b(queryParam, BalanceRealtimeCompleteness::class.java)
                queryResult?.forEach {
                    val updateValues = ContentValues().apply {
                        put("sequence_id", UUID.randomUUID().toString())
                    }
                    with(it) {
                        db.a(
                            updateValues,
                            "event_time=$eventTime AND (sequence_id=0 OR sequence_id IS NULL)",
                            BalanceRealtimeCompleteness::class.java
                        )
                    }
                }
                result =
                    db.b(
                        QueryParam(selection = "sequence_id!=0 AND sequence_id IS NOT NULL"),
                        BalanceRealtimeCompleteness::class.java
                    )
                return true
            }
        })
        return result
    }

    /**
     * Runs the same stamp-then-read sequence as queryBalanceCompleteness, applied to
     * BalanceHashCompleteness rows.
     */
    override fun queryBalanceHashCompleteness(): MutableList<BalanceHashCompleteness>? {
        var result: MutableList<BalanceHashCompleteness>? = null
        database.j(object : IDbTransactionCallback {
            override fun a(db: ITapDatabase): Boolean {
                val queryParam = QueryParam(selection = "sequence_id=0 OR sequence_id IS NULL")
                val queryResult = db.b(queryParam, BalanceHashCompleteness::class.java)
                queryResult?.forEach {
                    val updateValues = ContentValues().apply {
                        put("sequence_id", UUID.randomUUID().toString())
                    }
                    with(it) {
                        db.a(
                            updateValues,
                            "event_time=$eventTime AND (sequence_id=0 OR sequence_id IS NULL)",
                            BalanceHashCompleteness::class.java
                        )
                    }
                }
                result =
                    db.b(
                        QueryParam(selection = "sequence_id!=0 AND sequence_id IS NOT NULL"),
                        BalanceHashCompleteness::class.java
                    )
                return true
            }
        })
        return result
    }

    /**
     * Adds uploadNum to upload_num of the sequence_id 0 row for eventTime, and inserts that row if
     * it is absent. Example: calls with 3 and then 5 for one eventTime give upload_num 8, provided
     * no query assigned a sequence_id in between.
     */
    override fun insertUploadCompleteness(
        eventTime: Long,
        uploadNum: Long,
        uploadType: Int
    ) {
        database.j(object : IDbTransactionCallback {
            override fun a(db: ITapDatabase): Boolean {
                // Any Throwable raised in this block is caught and logged here. The caller never
                // sees it, and the callback still returns true.
                try {
                    // Only the open row (sequence_id 0) for this eventTime counts; rows already
                    // stamped with a UUID are left alone.
                    val queryParam = QueryParam(selection = "event_time=$eventTime AND sequence_id=0")
                    // UploadType.REALTIME and UploadType.HASH each pick their own entity class,
                    // and any other uploadType value falls back to BalanceCompleteness.
                    val entityType = when (uploadType) {
                        UploadType.REALTIME.value -> BalanceRealtimeCompleteness::class.java
                        UploadType.HASH.value -> {
                            BalanceHashCompleteness::class.java
                        }
                        else -> BalanceCompleteness::class.java
                    }
                    val queryResult = db.b(queryParam, entityType)
                    if (queryResult.isNullOrEmpty()) {
                        // The new record is built with only eventTime and uploadNum set, and every
                        // other field keeps its constructor default.
                        val insertBean = when (uploadType) {
                            UploadType.REALTIME.value -> BalanceRealtimeCompleteness(
                                eventTime = eventTime,
                                uploadNum = uploadNum
                            )
                            UploadType.HASH.value -> {
                                BalanceHashCompleteness(
                                    eventTime = eventTime,
                                    uploadNum = uploadNum
                                )
                            }
                            else -> BalanceCompleteness(
                                eventTime = eventTime,
                                uploadNum = uploadNum
                            )
                        }
                        db.e(listOf(insertBean), ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
                        getLogger().info(
                            TAG, "appId=[$appId] uploadType=$uploadType insert [eventTime:$eventTime, " +
                                    "uploadNum:$uploadNum]"
                        )
                    } else {

                        // The sum is done in SQL as upload_num+uploadNum, so it builds on the
                        // stored value and not on the entity read above. Each branch names its
                        // table literally, so a new upload type needs a branch here as well as in
                        // both when blocks above.
                        when (uploadType) {
                            UploadType.REALTIME.value -> {
                                db.c("UPDATE balance_realtime_completeness " +
                                        "SET upload_num=upload_num+$uploadNum " +
                                        "WHERE event_time=$eventTime AND sequence_id=0")
                            }
                            UploadType.HASH.value -> {
                                db.c("UPDATE balance_hash_completeness " +
                                        "SET upload_num=upload_num+$uploadNum " +
                                        "WHERE event_time=$eventTime AND sequence_id=0")
                            }
                            else -> {
                                db.c("UPDATE balance_completeness " +
                                        "SET upload_num=upload_num+$uploadNum " +
                                        "WHERE event_time=$eventTime AND sequence_id=0")
                            }
                        }
                        getLogger().info(
                            TAG, "appId=[$appId] uploadType=$uploadType update [eventTime:$eventTime, " +
                                    "uploadNum:$uploadNum]"
                        )
                    }
                } catch (e: Throwable) {
                    getLogger().error(
                        TAG, "appId=[$appId] uploadType=$uploadType insertUploadCompletenessBeanList exception:$e"
                    )
                }
                return true
            }
        })
    }

    /**
     * Mirrors insertUploadCompleteness but adds createNum into create_num. Example: calls with
     * createNum 2 and then 4 for one eventTime and uploadType, with no query stamping in between,
     * leave create_num at 6 on the open row.
     */
    override fun insertCreateCompleteness(
        eventTime: Long,
        createNum: Long,
        uploadType: Int
    ) {
        database.j(object : IDbTransactionCallback {
            override fun a(db: ITapDatabase): Boolean {
                // Anything thrown here is only logged, so the caller gets no exception when the
                // count is not stored.
                try {
                    val queryParam = QueryParam(selection = "event_time=$eventTime AND sequence_id=0")
                    val entityType = when (uploadType) {
                        UploadType.REALTIME.value -> BalanceRealtimeCompleteness::class.java
                        UploadType.HASH.value -> BalanceHashCompleteness::class.java
                        else -> BalanceCompleteness::class.java
                    }
                    val queryResult = db.b(queryParam, entityType)
                    if (queryResult.isNullOrEmpty()) {
                        // Only eventTime and createNum are set on the new record, and the other
                        // fields keep their constructor defaults.
                        val insertBean = when (uploadType) {
                            UploadType.REALTIME.value -> BalanceRealtimeCompleteness(
                                eventTime = eventTime,
                                createNum = createNum
                            )
                            UploadType.HASH.value -> BalanceHashCompleteness(
                                eventTime = eventTime,
                                createNum = createNum
                            )
                            else -> BalanceCompleteness(
                                eventTime = eventTime,
                                createNum = createNum
                            )
                        }
                        db.e(listOf(insertBean), ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
                        getLogger().info(
                            TAG, "appId=[$appId] uploadType=$uploadType insert [eventTime:$eventTime, " +
                                    "createNum:$createNum]"
                        )

                    } else {
                        // Each uploadType maps to the same table choice as the insert path, and an
                        // unknown uploadType updates balance_completeness.
                        when (uploadType) {
                            UploadType.REALTIME.value -> {
                                db.c("UPDATE balance_realtime_completeness " +
                                        "SET create_num=create_num+$createNum " +
                                        "WHERE event_time=$eventTime AND sequence_id=0")
                            }
                            UploadType.HASH.value -> {
                                db.c("UPDATE balance_hash_completeness " +
                                        "SET create_num=create_num+$createNum " +
                                        "WHERE event_time=$eventTime AND sequence_id=0")
                            }
                            else -> {
                                db.c("UPDATE balance_completeness " +
                                        "SET create_num=create_num+$createNum " +
                                        "WHERE event_time=$eventTime AND sequence_id=0")
                            }
                        }
                        getLogger().info(
                            TAG,
                            "appId=[$appId] uploadType=$uploadType update [eventTime:$eventTime, " +
                                    "createNum:$createNum]"
                        )
                    }
                } catch (e: Throwable) {
                    getLogger().error(
                        TAG,
                        "appId=[$appId] uploadType=$uploadType insertCreateCompletenessBeanList exception:$e"
                    )
                }
                return true
            }
        })
    }

    /**
     * Deletes each record on its own, matched by event_time and by its sequence_id. The
     * sequence_id is quoted so that it compares as text against the UUID strings written by the
     * query methods.
     */
    override fun removeCompleteness(completenessList: List<IBalanceCompleteness>?) {
        completenessList?.forEach {
            try {
                with(it) {
                    // this::class.java is the runtime class of each element, so a list that mixes
                    // the three kinds deletes each record through its own entity class.
                    database.d(
                        "event_time=$eventTime AND sequence_id='$sequenceId'",
                        this::class.java
                    )
                }
            } catch (e: Throwable) {
                // A failure on one record is logged and the loop goes on to the next, so one bad
                // record does not stop the others from being removed.
                getLogger().error(TAG, "appId=[$appId] remove exception:$e")
            }
        }
        // This line is logged once after the loop, even when the list is null or empty and even
        // when some deletions threw.
        getLogger().info(TAG, "appId=[$appId] remove success")
    }

    /**
     * The cutoff comes from the realTime value that NtpHelper.getCurrentTime passes to its
     * callback, and all three deletions run inside that callback.
     */
    override fun cleanOverdueBalance() {
        NtpHelper.getCurrentTime { realTime, _ ->
            getLogger().info(TAG, "appId=[$appId] start clean overdue balance data...")
            // The cutoff is realTime minus 604,800,000 ms. For example, a realTime of
            // 1,700,000,000,000 gives 1,699,395,200,000, and rows with an event_time below it are
            // deleted. If one statement throws, the statements after it are skipped and the error
            // is logged.
            try {
                // 只保留最近 7 天的数据
                database.c("DELETE FROM balance_completeness " +
                        "WHERE event_time<${realTime - 7 * 24 * 60 * 60 * 1000L}")
                database.c("DELETE FROM balance_realtime_completeness " +
                        "WHERE event_time<${realTime - 7 * 24 * 60 * 60 * 1000L}")
                // The hash table is pruned last, so an exception in either earlier delete leaves
                // its rows in place until the next clean.
                database.c("DELETE FROM balance_hash_completeness " +
                        "WHERE event_time<${realTime - 7 * 24 * 60 * 60 * 1000L}")
                getLogger().info(TAG, "appId=[$appId] clean overdue balance data success")
            } catch (e: Throwable) {
                getLogger().error(TAG, "appId=[$appId] clean overdue balance data exception:$e")
            }
        }
    }

}
