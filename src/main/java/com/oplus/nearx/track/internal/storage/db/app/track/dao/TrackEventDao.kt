/*
 * Declares batch insert and delete of track events, a count per data type and event class, and a
 * page query that starts at a given _id for one data type and class.
 */
package com.oplus.nearx.track.internal.storage.db.app.track.dao

import com.oplus.nearx.track.internal.storage.db.app.track.entity.ITrackEvent

interface TrackEventDao {

    fun insertEvents(data: List<ITrackEvent>): Int

    fun countEvents(dataType:Int,clazz: Class<out ITrackEvent>): Int

    fun deleteEvents(data: List<ITrackEvent>): Int

    fun queryEvents(
        startIndex: Long,
        limit: Int,
        dataType: Int,
        clazz: Class<out ITrackEvent>
    ): List<ITrackEvent>?
}
