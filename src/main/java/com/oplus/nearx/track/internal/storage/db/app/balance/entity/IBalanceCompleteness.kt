/*
 * Shared by balance rows; eventTime is read-only, while the counts and sequence id change.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.entity

/**
 * Created and uploaded event counts of one minute.
 */
interface IBalanceCompleteness {
    var _id: Long
    val eventTime: Long
    var createNum: Long
    var uploadNum: Long
    var sequenceId: String
}
