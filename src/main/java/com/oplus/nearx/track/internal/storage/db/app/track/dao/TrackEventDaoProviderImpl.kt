/*
 * Implements the same DAO contract across process boundaries by calling a ContentProvider at
 * TrackEventContract.contentUri. Each method packs appId and its arguments into a Bundle under one
 * of the method names that TrackEventProvider dispatches on. Events travel as JSON strings built
 * by TrackEventUtils, and the reply is read from a count or queryData key. A null reply or any
 * throwable becomes 0 for counts and null for queries instead of propagating.
 */
package com.oplus.nearx.track.internal.storage.db.app.track.dao

import android.content.Context
import android.os.Bundle
import com.oplus.nearx.track.internal.ext.getIntSafely
import com.oplus.nearx.track.internal.ext.getStringArrayListSafely
import com.oplus.nearx.track.internal.storage.db.app.track.entity.ITrackEvent
import com.oplus.nearx.track.internal.storage.db.interfaces.TrackEventContract
import com.oplus.nearx.track.internal.utils.TrackEventUtils
import com.oplus.nearx.track.internal.utils.logger

class TrackEventDaoProviderImpl internal constructor(
    private val appId: Long, private val context: Context
) : TrackEventDao {

    /**
     * Unlike the local DAO, failures here yield 0 rather than -1, so callers see the same 0 for
     * nothing inserted and for a failed call.
     */
    override fun insertEvents(data: List<ITrackEvent>): Int {
        return try {
            val list = ArrayList<String>()
            for (i in data){
                list += TrackEventUtils.toJson(i).toString()
            }
            val insertReturn =
                context.contentResolver.call(
                    TrackEventContract.contentUri,
                    "insertEvent",
                    null,
                    Bundle().apply {
                        putLong("appId", appId)
                        putStringArrayList("eventList",list)
                    })
            insertReturn?.getIntSafely("count") ?: 0
        } catch (e: Throwable) {
            logger.debug(TAG, "insertEvent: error=$e")
            0
        }
    }

    override fun countEvents(dataType: Int, clazz: Class<out ITrackEvent>): Int {
        return try {
            val callReturn =
                context.contentResolver.call(
                    TrackEventContract.contentUri,
                    "queryEventCount",
                    null,
                    Bundle().apply {
                        putLong("appId", appId)
                        putInt("dataType",dataType)
                        // The event class cannot cross the Bundle, so it is sent as a net type and
                        // an upload type, which the provider resolves back into a class.
                        putInt("eventNetType", TrackEventUtils.getNetType(clazz))
                        putInt("uploadType", TrackEventUtils.getUploadType(clazz))
                    })
            callReturn?.getIntSafely("count") ?: 0
        } catch (e: Throwable) {
            logger.debug(TAG, "queryEventCount: error=$e")
            0
        }
    }

    /**
     * Sends whole events as JSON; the provider side parses them back before deleting.
     */
    override fun deleteEvents(data: List<ITrackEvent>): Int {
        return try {
            val list = ArrayList<String>()
            for (i in data){
                list += TrackEventUtils.toJson(i).toString()
            }
            val callResult =
                context.contentResolver.call(
                    TrackEventContract.contentUri,
                    "removeEvent",
                    null,
                    Bundle().apply {
                        putLong("appId", appId)
                        putStringArrayList("eventList",list)
                    })
            callResult?.getIntSafely("count") ?: 0
        } catch (e: Throwable) {
            logger.debug(TAG, "removeEvent: error=$e")
            0
        }
    }

    override fun queryEvents(
        startIndex: Long, limit: Int, dataType: Int, clazz: Class<out ITrackEvent>
    ): List<ITrackEvent>? {
        return try {
            val queryReturn =
                context.contentResolver.call(
                    TrackEventContract.contentUri,
                    "queryEvent",
                    null,
                    Bundle().apply {
                        putLong("appId", appId)
                        putLong("startIndex", startIndex)
                        putInt("limit", limit)
                        putInt("dataType",dataType)
                        putInt("eventNetType", TrackEventUtils.getNetType(clazz))
                        putInt("uploadType", TrackEventUtils.getUploadType(clazz))
                    }) ?: return null

            val eventJsonList = queryReturn.getStringArrayListSafely("queryData")
            // A missing or empty queryData also maps to null.
            if (!eventJsonList.isNullOrEmpty()) {
                val events: MutableList<ITrackEvent> = ArrayList()
                for (i in eventJsonList){
                    // Strings that fail to parse are skipped, so the result can be shorter than
                    // the reply.
                    TrackEventUtils.parseEvent(i)?.let { events += it }
                }
                events
            } else null
        } catch (e: Throwable) {
            logger.debug(TAG, "queryEvent: error=$e")
            null
        }
    }

    companion object {

        private const val TAG = "TrackEventDaoProviderImpl"
    }
}
