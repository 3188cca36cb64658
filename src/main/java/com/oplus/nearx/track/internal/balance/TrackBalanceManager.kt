/*
 * Turns balance events into per-minute completeness rows and schedules their upload. handleEvent
 * runs on a single-thread event executor, so events are stored in submission order. Realtime
 * timestamps are grouped into minute counts, written to the DAO and followed by a
 * BalanceUploadTask on a separate single-thread upload executor. Timing timestamps are written one
 * row per timestamp with count 1, and the event is recycled at the end.
 */
package com.oplus.nearx.track.internal.balance

import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.remoteconfig.IRemoteConfig
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDao
import com.oplus.nearx.track.internal.upload.request.BalanceUploadRequest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class TrackBalanceManager(
    val appId: Long,
    private val balanceEventDao: BalanceEventDao,
    private val remoteConfigManager: IRemoteConfig
) {

    companion object {
        const val TAG = "TrackBalance"
    }

    private val eventExecutor: Executor = Executors.newSingleThreadExecutor()

    private val uploadExecutor: Executor = Executors.newSingleThreadExecutor()


    /**
     * Truncates to the start of the minute, e.g. 125_000 becomes 120_000.
     */
    private fun toMinute(time: Long) = time.div(60_000L).times(60_000L)

    private fun classifyByMinute(list: List<Long>?) = ConcurrentHashMap<Long, Long>().also {
        NtpHelper.getCurrentTime { now, _ ->
            list?.forEach { time ->
                // 只统计7天以内的时间戳
                if (now - time >= 604_800_000L) {
                    return@forEach
                }
                // Each kept timestamp adds one to its minute bucket, e.g. 60_500, 61_000 and
                // 125_000 give {60_000: 2, 120_000: 1}.
                val minute = time.minute()
                if (it.containsKey(minute)) {
                    it[minute]?.let { amount ->
                        it.replace(minute, amount + 1)
                    }
                } else {
                    it.putIfAbsent(minute, 1)
                }
            }
        }

    }

    private fun Long.minute() = toMinute(this)

    fun handleEvent(event: BalanceEvent) {
        eventExecutor.execute {
            event.realtimeTimestamps?.takeIf { timestamps ->
                timestamps.isNotEmpty()
            }?.let { timestamps ->
                // 按分钟分类以及计算
                val pairs = classifyByMinute(timestamps)
                for (entry in pairs) {
                    balanceEventDao.insertUploadCompleteness(
                        entry.key,
                        entry.value,
                        event.uploadType
                    )
                }
                // Only events with realtime timestamps queue an upload task; timing timestamps are
                // just stored here.
                uploadExecutor.execute(
                    BalanceUploadTask(
                        appId,
                        balanceEventDao,
                        remoteConfigManager,
                        BalanceUploadRequest(appId)
                    )
                )
            }

            event.timingTimestamps?.forEach { time ->
                balanceEventDao.insertCreateCompleteness(
                    time.minute(),
                    1,
                    event.uploadType
                )
            }
            // Recycling comes last because it nulls both timestamp lists and returns the event to
            // the pool for reuse.
            event.recycle()
        }
    }

}
