/*
 * Lets upload code read every event table alike; only _id, data and eventTime are writable.
 */
package com.oplus.nearx.track.internal.storage.db.app.track.entity

/**
 * A stored event row; each implementation is one table.
 */
interface ITrackEvent {
    var _id: Long
    var data: String
    var eventTime: Long
    val netType: Int
    val isRealTime: Boolean
    val uploadType: Int
    val encryptType: Int
    val dataType: Int
}
