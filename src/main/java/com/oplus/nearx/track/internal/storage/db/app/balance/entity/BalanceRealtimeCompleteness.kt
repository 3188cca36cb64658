/*
 * Maps one row of the balance_realtime_completeness table, present since schema version 2, with
 * the same fields and text form as the hash table's row.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.entity

import androidx.annotation.Keep
import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbFiled

@DbEntity(addedVersion = 2, tableName = "balance_realtime_completeness")
@Keep
data class BalanceRealtimeCompleteness(
    override var _id: Long = 0L,

    @DbFiled
    override val eventTime: Long = 0,

    @DbFiled
    override var createNum: Long = 0,

    @DbFiled
    override var uploadNum: Long = 0,

    @DbFiled
    override var sequenceId: String = "0"
) : IBalanceCompleteness {


    override fun toString(): String {

        // Emits the event time as a quoted key over an inner object; sequenceId goes in quotes as
        // given, with no escaping, while both counts stay bare numbers.
        return "\"$eventTime\":{\"createNum\":$createNum, \"uploadNum\":$uploadNum, \"sequence_id\":\"$sequenceId\"}"
    }
}
