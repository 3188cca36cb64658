/*
 * Runs upload work for one appId on a single background HandlerThread by encoding each request as
 * a Message. In that Message, what selects the action, arg1 carries the appId, arg2 the data type
 * or product version, and obj a payload. The send methods build these messages and pass them
 * through sendImmediately or sendDelayed. Those two share a lock and skip a message whose what is
 * already queued, so repeated requests collapse into one. AnalyticsMessageHandler then runs each
 * message on the worker thread, calling the ITrackUpload manager or the remote config's
 * notifyUpdate.
 */
package com.oplus.nearx.track.internal.upload.worker

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.upload.ITrackUpload
import com.oplus.nearx.track.internal.utils.Logger
import com.oplus.nearx.track.internal.utils.trackLogTag

class Worker(private val appId: Long, trackUploadManager: ITrackUpload) {
    companion object {
        private const val TAG = "Worker"
        private const val THREAD_NAME = "com.oplus.nearx.track.internal.upload.TrackUploadManager.Worker"
    }
    private val lock = Any()
    private val handler: Handler
    init {
        // The thread is started inside the constructor and nothing here quits it; start() must
        // come first because the handler below needs the thread's looper.
        val thread = HandlerThread(THREAD_NAME, Thread.NORM_PRIORITY)
        thread.start()
        handler = AnalyticsMessageHandler(thread.looper , trackUploadManager)
    }
    class AnalyticsMessageHandler(looper: Looper, trackUploadManager: ITrackUpload) : Handler(looper) {
        val uploadManager = trackUploadManager
        /**
         * Runs on the worker thread, one message at a time in queue order; a RuntimeException from
         * an upload or a bad cast is logged, so the looper thread keeps serving later messages.
         */
        override fun handleMessage(msg: Message) {
            try {
                val appId = msg.arg1.toLong()
                // For codes 1281 and 50351 this slot holds the product version rather than a data
                // type.
                val dataType = msg.arg2
                Logger.debug(trackLogTag(), TAG, "appId[$appId] do upload messageId=[${msg.what}]")
                // Message codes: 10 track data, 400 flush, 1281/50351 delayed notifyUpdate,
                // 1xx timing upload, 3xx hash upload (x0 biz, x1 delayed biz, 1x/11 other data types)
                when (msg.what) {
                    100, 101, 110, 111 -> uploadManager.flush(UploadType.TIMING.value, dataType)
                    400 -> uploadManager.flushAll()
                    300, 310 -> uploadManager.flush(UploadType.HASH.value, dataType)
                    50351 -> {
                        // If obj is not a String, the ClassCastException is a RuntimeException and
                        // ends in the warning of the catch block.
                        val productId = msg.obj as String
                        val productVersion = msg.arg2
                        Logger.debug(trackLogTag(), TAG, "do delay notifyUpdate($productId, $productVersion)")
                        TrackApi.getInstance(appId).getRemoteConfig().notifyUpdate(productId, productVersion)
                    }
                    301, 311 -> uploadManager.flush(UploadType.HASH.value, dataType)
                    10 -> {
                        val trackBean = msg.obj as TrackBean
                        uploadManager.uploadWithTrackBean(trackBean)
                    }
                    1281 -> {
                        val productId = msg.obj as String
                        val productVersion = msg.arg2
                        Logger.debug(trackLogTag(), TAG, "do delay notifyUpdate($productId, $productVersion)")
                        TrackApi.getInstance(appId).getRemoteConfig().notifyUpdate(productId, productVersion)
                    }
                    else -> Logger.warn(trackLogTag(), TAG, "Unexpected message received by TrackData worker: $msg")
                }
            } catch (e: RuntimeException) {
                Logger.warn(trackLogTag(), TAG, "Worker throw an unhandled exception", e)
            }
        }

    }

    /**
     * Code 10 is exempt from the duplicate check in sendImmediately, so every bean is queued even
     * while earlier ones are still pending.
     */
    fun sendTrackBean(trackBean: TrackBean) {
        val trackDataMsg = Message.obtain()
        trackDataMsg.what = 10
        trackDataMsg.obj = trackBean
        trackDataMsg.arg1 = appId.toInt()
        sendImmediately(trackDataMsg)
    }

    fun sendFlushMessage() {
        val flushMsg = Message.obtain()
        flushMsg.what = 400
        flushMsg.arg1 = appId.toInt()
        sendImmediately(flushMsg)
    }

    /**
     * what is the message code, so only 1281 or 50351 reach notifyUpdate and any other
     * value is logged as unexpected.
     */
    fun sendProductMessageDelayed(what: Int, delay: Long, productId: String, productVersion: Int) {
        val updateMsg = Message.obtain()
        updateMsg.what = what
        updateMsg.arg1 = appId.toInt()
        updateMsg.arg2 = productVersion
        updateMsg.obj = productId
        sendDelayed(updateMsg, delay)
    }

    fun sendDelayedHashUpload(delay: Long, dataType: Int) {
        val uploadMsg = Message.obtain()
        // BIZ maps to 301 and every other type to 311, so a pending BIZ upload never blocks
        // another type, while all non-BIZ types share 311 and block each other.
        uploadMsg.what = if (dataType == DataType.BIZ.value) 301 else 311
        uploadMsg.arg1 = appId.toInt()
        uploadMsg.arg2 = dataType
        sendDelayed(uploadMsg, delay)
    }

    fun sendHashUpload(dataType: Int) {
        val uploadMsg = Message.obtain()
        uploadMsg.what = if (dataType == DataType.BIZ.value) 300 else 310
        uploadMsg.arg1 = appId.toInt()
        uploadMsg.arg2 = dataType
        sendImmediately(uploadMsg)
    }

    fun sendDelayedTimingUpload(delay: Long, dataType: Int) {
        val uploadMsg = Message.obtain()
        uploadMsg.what = if (dataType == DataType.BIZ.value) 101 else 111
        uploadMsg.arg1 = appId.toInt()
        uploadMsg.arg2 = dataType
        sendDelayed(uploadMsg, delay)
    }

    fun sendTimingUpload(dataType: Int) {
        val uploadMsg = Message.obtain()
        uploadMsg.what = if (dataType == DataType.BIZ.value) 100 else 110
        uploadMsg.arg1 = appId.toInt()
        uploadMsg.arg2 = dataType
        sendImmediately(uploadMsg)
    }

    /**
     * A message is skipped when one with the same what is pending, whatever its delay; with 301
     * due in 30 s, a new call with delay 1000 is skipped and the upload still waits 30 s.
     */
    fun sendDelayed(message: Message, delay: Long) {
        // Holding the lock makes the pending check and the enqueue one step for callers on
        // different threads.
        synchronized(lock) {
            if (handler == null) {
                Logger.warn(trackLogTag(), TAG, "Dead worker dropping a message: " + message.what)
            } else if (!handler.hasMessages(message.what)) {
                Logger.debug(trackLogTag(), TAG, "appId=[$appId] delay ${delay}ms send messageId=[${message.what}]---current thread[${Thread.currentThread()}]")
                handler.sendMessageDelayed(message, delay)
            } else {
                Logger.warn(trackLogTag(), TAG, "appId=[$appId] mHandler has Messages what: ${message.what}")
            }
        }
    }

    fun sendImmediately(message: Message) {
        synchronized(lock) {
            if (handler == null) {
                Logger.warn(trackLogTag(), TAG, "Dead worker dropping a message: " + message.what)
            } else if (message.what == 10 || !handler.hasMessages(message.what)) {
                Logger.debug(trackLogTag(), TAG, "appId=[$appId] send immediately messageId=[${message.what}]---current thread[${Thread.currentThread()}]")
                handler.sendMessage(message)
            }
        }
    }

}
