/*
 * Declares the storage operations for balance completeness counts, which are kept per event time
 * in three kinds: plain, realtime and hash. Callers add create and upload counts, read back the
 * records that carry a sequence_id, remove the records they have handled, and prune old data.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.IBalanceCompleteness

interface BalanceEventDao {

    /**
     * 先为缺少 sequence_id 的记录补上随机 sequence_id，再返回已有 sequence_id 的记录
     */
    fun queryBalanceCompleteness(): List<BalanceCompleteness>?

    fun queryBalanceRealtimeCompleteness(): List<BalanceRealtimeCompleteness>?

    fun queryBalanceHashCompleteness(): List<BalanceHashCompleteness>?

    fun insertUploadCompleteness(eventTime: Long, uploadNum: Long, uploadType: Int)

    fun insertCreateCompleteness(eventTime: Long, createNum: Long, uploadType: Int)

    /**
     * A record to remove is matched by its event time together with its sequence_id.
     */
    fun removeCompleteness(completenessList: List<IBalanceCompleteness>?)

    /**
     * 清理过期的均衡数据
     */
    fun cleanOverdueBalance()

}
