/*
 * Serves the cross-process track-event calls through ContentProvider.call. Each method name
 * becomes an operation on the DAO or upload manager of the TrackApi instance for the given appId.
 * Event lists arrive and leave as JSON strings parsed with TrackEventUtils, and counts come back
 * under the count key. The flush methods start work and reply with null. The standard query,
 * insert, update, delete and getType entry points do nothing and return null or 0.
 */
package com.oplus.nearx.track.internal.storage.db.app.track.dao

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.ext.getIntSafely
import com.oplus.nearx.track.internal.ext.getLongSafely
import com.oplus.nearx.track.internal.ext.getStringArrayListSafely
import com.oplus.nearx.track.internal.ext.getStringSafely
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.storage.BaseStorageProvider
import com.oplus.nearx.track.internal.storage.db.app.track.entity.ITrackEvent
import com.oplus.nearx.track.internal.utils.TrackEventUtils

class TrackEventProvider : BaseStorageProvider(){


    /**
     * Requires extras and a non-zero appId, otherwise returns null. An unknown method name or any
     * throwable from a handler also gives null, which the client side turns into 0 or null.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (extras == null){
            return null
        }
        val appId = extras.getLongSafely("appId")
        if (appId == 0L){
            return null
        }
        return try {
            when (method) {
                "queryEventCount" -> queryEventCount(appId,extras)
                "insertEvent" -> insertEvent(appId,extras)
                "queryEvent" -> queryEvent(appId,extras)
                "removeEvent" -> removeEvent(appId,extras)
                "flush" -> flush(appId)
                "flushWithTrackBean" -> flushWithTrackBean(appId,extras)
                "flushCheck" -> flushCheck(appId,extras)
                else -> null
            }
        } catch (t: Throwable) {
            null
        }
    }


    private fun insertEvent(appId:Long,extras: Bundle) : Bundle?{
        // A missing eventList gives null. Events that fail to parse are dropped, so the returned
        // count covers only the parsed events handed to insertEvents.
        val eventList = extras.getStringArrayListSafely("eventList") ?: return null
        val events = ArrayList<ITrackEvent>()
        for (i in eventList){
            TrackEventUtils.parseEvent(i)?.let {
                events.add(it)
            }
        }
        val count = TrackApi.getInstance(appId).getDbManager().getTrackEventDao().insertEvents(events)
        return Bundle().apply {
            putInt("count",count)
        }
    }

    private fun queryEvent(appId: Long,extras: Bundle) : Bundle?{
        val startIndex = extras.getLongSafely("startIndex")
        val limit = extras.getIntSafely("limit")
        val type = extras.getIntSafely("eventNetType")
        val uploadType = extras.getIntSafely("uploadType")
        val dataType = extras.getIntSafely("dataType")
        // The event class is rebuilt from eventNetType and uploadType, the pair the client
        // encodes. A null DAO result is answered with a null Bundle.
        val eventList = TrackApi.getInstance(appId).getDbManager().getTrackEventDao().queryEvents(startIndex,limit,dataType,TrackEventUtils.resolveEventClass(type,uploadType)) ?: return null
        val result = ArrayList<String>()
        for (i in eventList){
            result+= TrackEventUtils.toJson(i).toString()
        }
        return Bundle().also {
            it.putStringArrayList("queryData",result)
        }
    }

    private fun queryEventCount(appId: Long,extras: Bundle) : Bundle?{
        val type = extras.getIntSafely("eventNetType")
        val uploadType = extras.getIntSafely("uploadType")
        val dataType = extras.getIntSafely("dataType")
        val count = TrackApi.getInstance(appId).getDbManager().getTrackEventDao().countEvents(dataType,TrackEventUtils.resolveEventClass(type,uploadType))
        val result = Bundle()
        result.putInt("count",count)
        return result
    }

    private fun removeEvent(appId: Long,extras: Bundle) : Bundle?{
        // As with insert, a missing eventList gives null, and unparseable entries are left out of
        // the delete.
        val eventList = extras.getStringArrayListSafely("eventList") ?: return null
        val events = ArrayList<ITrackEvent>()
        for (i in eventList){
            TrackEventUtils.parseEvent(i)?.let {
                events.add(it)
            }
        }
        val count = TrackApi.getInstance(appId).getDbManager().getTrackEventDao().deleteEvents(events)
        return Bundle().apply {
            putInt("count",count)
        }
    }

    private fun flush(appId: Long) : Bundle? {
        TrackApi.getInstance(appId).flush()
        return null
    }

    private fun flushCheck(appId: Long,bundle: Bundle) : Bundle?{
        val limitCount = bundle.getIntSafely("num")
        // A missing uploadType or dataType is read with TIMING and BIZ passed as the defaults.
        val type = bundle.getIntSafely("uploadType",UploadType.TIMING.value)
        val dataType = bundle.getIntSafely("dataType",DataType.BIZ.value)
        TrackApi.getInstance(appId).getUploadManager().flushChecked(limitCount, type,dataType)
        return null
    }

    private fun flushWithTrackBean(appId: Long,bundle: Bundle) : Bundle?{
        // A missing trackBean string and one that TrackBean.parse rejects both end the call with
        // null and no upload.
        val extra = bundle.getStringSafely("trackBean") ?: return null
        val trackBean = TrackBean.parse(extra) ?: return null
        TrackApi.getInstance(appId).getUploadManager().uploadTrackBean(trackBean)
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }
}
