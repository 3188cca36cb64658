/*
 * Runs realtime uploads on a dedicated HandlerThread: sendRealtimeUpload and sendTrackBean only
 * enqueue messages, and the handler calls back into the ITrackUpload on that thread, one message
 * at a time. Biz data uses one message code and every other data type shares a second one, and a
 * code that is still queued is not queued again.
 */
package com.oplus.nearx.track.internal.upload.worker

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.upload.ITrackUpload
import com.oplus.nearx.track.internal.utils.Logger
import com.oplus.nearx.track.internal.utils.trackLogTag

/**
 * Own thread for realtime uploads, so they do not wait behind the batch uploads of Worker. An
 * upload request is skipped while one for the same data type is still queued; single events are
 * always queued.
 */
class RealtimeWorker(private val appId: Long, private val uploadManager: ITrackUpload) {

    private val handler: Handler

    init {
        val thread = HandlerThread(THREAD_NAME, Thread.NORM_PRIORITY)
        thread.start()
        handler = object : Handler(thread.looper) {
            override fun handleMessage(msg: Message) {
                // Catching RuntimeException keeps the looper running, because an exception
                // escaping handleMessage would end the HandlerThread and every later upload with
                // it.
                try {
                    when (msg.what) {
                        MSG_TRACK_BEAN -> uploadManager.uploadWithTrackBean(msg.obj as TrackBean)
                        else -> uploadManager.flush(UploadType.REALTIME.value, msg.arg2)
                    }
                } catch (e: RuntimeException) {
                    Logger.warn(trackLogTag(), TAG, "RealtimeWorker throw an unhandled exception", e)
                }
            }
        }
    }

    fun sendRealtimeUpload(dataType: Int) {
        val what = if (dataType == DataType.BIZ.value) MSG_REALTIME_BIZ else MSG_REALTIME_OTHER
        synchronized(handler) {
            // The check and the send share one lock, so two callers cannot both queue the same
            // code. Once the handler takes a message off the queue, the code can be queued again
            // while that upload runs. Because every non-biz type maps to one code, a pending
            // request for one such type also suppresses a request for another.
            if (!handler.hasMessages(what)) {
                handler.sendMessage(Message.obtain(handler, what, appId.toInt(), dataType))
            }
        }
    }

    fun sendTrackBean(trackBean: TrackBean) {
        handler.sendMessage(Message.obtain(handler, MSG_TRACK_BEAN, trackBean))
    }

    companion object {
        private const val TAG = "RealtimeWorker"
        private const val THREAD_NAME = "com.oplus.nearx.track.internal.upload.TrackUploadManager.RealtimeWorker"
        private const val MSG_TRACK_BEAN = 10
        private const val MSG_REALTIME_BIZ = 200
        private const val MSG_REALTIME_OTHER = 210
    }
}
