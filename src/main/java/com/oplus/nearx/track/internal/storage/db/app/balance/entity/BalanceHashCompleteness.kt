/*
 * Maps one row of the balance_hash_completeness table, added in schema version 4, holding created
 * and uploaded counts and a sequence id for a single event time.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.entity

import androidx.annotation.Keep
import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbFiled

@DbEntity(addedVersion = 4, tableName = "balance_hash_completeness")
@Keep
data class BalanceHashCompleteness(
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

        // Builds a keyed fragment, not a whole JSON object, so a caller must wrap it in braces:
        // eventTime 100, counts 5 and 3 and sequenceId "7" give "100":{"createNum":5,
        // "uploadNum":3, "sequence_id":"7"}.
        return "\"$eventTime\":{\"createNum\":$createNum, \"uploadNum\":$uploadNum, \"sequence_id\":\"$sequenceId\"}"
    }

}
