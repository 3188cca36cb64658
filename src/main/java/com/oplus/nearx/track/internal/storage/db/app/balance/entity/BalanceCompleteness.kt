/*
 * Stores one balance_completeness row per eventTime and prints it as a JSON member keyed by that
 * time.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.entity

import androidx.annotation.Keep
import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbFiled

@DbEntity(addedVersion = 1, tableName = "balance_completeness")
@Keep
data class BalanceCompleteness(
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
        // E.g. eventTime 1000, counts 5 and 3 and sequence "7" give "1000":{"createNum":5,
        // "uploadNum":3, "sequence_id":"7"}.
        return "\"$eventTime\":{\"createNum\":$createNum, \"uploadNum\":$uploadNum, \"sequence_id\":\"$sequenceId\"}"
    }
}
