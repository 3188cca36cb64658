/*
 * Decides how and when one app's stored track events are uploaded. When
 * GlobalConfigHelper.enableUploadProcess is true, triggers go to the realtime worker, to the
 * batching worker or straight to a TrackUploadTask for one upload type, data type and network
 * type. Otherwise the same triggers are forwarded through a ContentResolver call on
 * TrackEventContract.contentUri, with their arguments packed in a Bundle. flush and flushAll first
 * require isCanUpload and then isUploadEnabled; isUploadEnabled itself sends the remote flush when
 * this process may not upload. Thresholds and delays come from the injected IRemoteConfig.
 */
package com.oplus.nearx.track.internal.upload

import android.os.Bundle

import androidx.annotation.VisibleForTesting

import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.remoteconfig.IRemoteConfig
import com.oplus.nearx.track.internal.storage.db.app.track.dao.TrackEventDao
import com.oplus.nearx.track.internal.storage.db.interfaces.TrackEventContract
import com.oplus.nearx.track.internal.upload.worker.RealtimeWorker
import com.oplus.nearx.track.internal.upload.worker.Worker
import com.oplus.nearx.track.internal.utils.NetworkUtil
import com.oplus.nearx.track.internal.utils.ProcessUtil
import com.oplus.nearx.track.internal.utils.TrackEventUtils
import com.oplus.nearx.track.internal.utils.getLogger

/**
 * 上传管理者，负责管理和触发event上传
 */
class TrackUploadManager(
    private val appId: Long,
    private val trackEventDao: TrackEventDao,
    private val remoteConfig: IRemoteConfig
) : ITrackUpload {

    /**
     * Batching worker that takes HASH and TIMING triggers and non-realtime beans; it is
     * constructed with this manager.
     */
    val worker = Worker(appId, this)

    /**
     * Worker for REALTIME triggers and single realtime beans; it is also constructed with this
     * manager.
     */
    private val realtimeWorker = RealtimeWorker(appId, this)

    /**
     * Captured once at construction; the remote calls use its contentResolver, while the network
     * checks read GlobalConfigHelper.context again each time.
     */
    private val context = GlobalConfigHelper.context

    /**
     * A val holding a no-op lambda, so getUploadListener always returns this same listener and its
     * callback does nothing.
     */
    private val uploadListener: UploadListener = UploadListener { _, _, _ -> }

    /** Told after each batch the server accepted; this app listens for nothing. */
    fun interface UploadListener {
        fun onUploadSuccess(appId: Long, dataType: Int, uploadType: Int)
    }

    fun getUploadListener(): UploadListener = uploadListener

    /**
     * Called after an event is stored: counts the stored events of its upload and data type and
     * lets flushChecked decide when to upload them. Returns the count.
     */
    fun checkUpload(dataType: Int, uploadType: Int): Int {
        // Events of one upload type can be filed under a different event class per EventNetType.
        // Each net type is mapped to its class, distinct() drops repeated classes, and the DAO
        // counts are summed. Example: if both net types resolve to the same class holding 7 rows,
        // the count is 7, not 14.
        val count = EventNetType.values()
            .map { TrackEventUtils.resolveEventClass(it.value, uploadType) }
            .distinct()
            .sumOf { trackEventDao.countEvents(dataType, it) }
        flushChecked(count, uploadType, dataType)
        return count
    }


    override fun flushChecked(num: Int, uploadType: Int, dataType: Int) {
        getLogger().debug(
            UPLOAD_MANAGER_TAG, "appId=[$appId] flushChecked count=$num, " +
                    "uploadType=$uploadType, dataType=$dataType, enableUploadProcess=${GlobalConfigHelper.enableUploadProcess}"
        )
        // In the upload process the work is dispatched locally; in any other process the same
        // numbers go to the provider through flushCheckRemote.
        if (GlobalConfigHelper.enableUploadProcess) {
            when {
                // REALTIME ignores num, so every check sends a realtime upload request.
                uploadType == UploadType.REALTIME.value -> // REALTIME 实时上传
                    realtimeWorker.sendRealtimeUpload(dataType)
                uploadType == UploadType.HASH.value -> // HASH 根据hash 上传
                    if (num >= remoteConfig.getHashUploadIntervalCount()) {
                        worker.sendHashUpload(dataType)
                    } else {
                        worker.sendDelayedHashUpload(
                            remoteConfig.getHashUploadIntervalTime(),
                            dataType
                        )
                    }
                else -> // 默认为 其他定时任务上传
                    if (num >= remoteConfig.getUploadIntervalCount()) {
                        worker.sendTimingUpload(dataType)
                    } else {
                        worker.sendDelayedTimingUpload(
                            remoteConfig.getUploadIntervalTime(),
                            dataType
                        )
                    }
            }
        } else {
            flushCheckRemote(appId, num, uploadType, dataType)
        }

    }

    override fun uploadTrackBean(trackBean: TrackBean) {
        // In the upload process the bean goes to the worker matching its upload type; elsewhere it
        // is serialized and handed to the provider.
        if (GlobalConfigHelper.enableUploadProcess) {
            if (trackBean.upload_type == UploadType.REALTIME.value) { // UPLOAD_TYPE_REALTIME
                realtimeWorker.sendTrackBean(trackBean)
            } else {
                worker.sendTrackBean(trackBean)
            }
        } else {
            flushTrackBeanRemote(appId, trackBean)
        }
    }


    override fun uploadWithTrackBean(trackBean: TrackBean) {
        getLogger().debug(
            UPLOAD_MANAGER_TAG, "appId=[$appId] trackBean=[$trackBean] uploadWithTrackBean isMainProcess=${ProcessUtil.isMainProcess()}, enableUploadProcess =${GlobalConfigHelper.enableUploadProcess}"
        )

        // Only the allowed-and-connected check applies here; isUploadEnabled is not consulted, so
        // this path never triggers flushRemote.
        if (!isCanUpload()) {
            return
        }
        val dataType = trackBean.data_type
        // Primary and backup domains are picked by the bean's data type; for a type other than BIZ
        // or TECH both come back as empty strings.
        TrackUploadWithTrackBeanTask(
            appId,
            TrackUploadHelper.getDomainByType(dataType, remoteConfig),
            TrackUploadHelper.getBackupDomainByType(dataType),
            trackBean,
            remoteConfig
        ).execute()
    }

    override fun flushWorker() {
        // No upload, process or network check happens here; the batching worker is simply asked to
        // flush.
        worker.sendFlushMessage()
    }

    override fun flushAll() {
        getLogger().debug(
            UPLOAD_MANAGER_TAG, "appId=[$appId] flushAll isMainProcess=${ProcessUtil.isMainProcess()}, enableUploadProcess =${GlobalConfigHelper.enableUploadProcess}"
        )
        // This check runs before isUploadEnabled, so when uploads are disallowed or offline, even
        // the remote flush inside isUploadEnabled is not sent.
        if (!isCanUpload()) {
            return
        }

        if (!isUploadEnabled()) {
            return
        }

        // Each data type is flushed in turn through flushDataType, BIZ before TECH.
        flushDataType(DataType.BIZ.value) // DATA_TYPE_BIZ
        flushDataType(DataType.TECH.value) // DATA_TYPE_TECH

    }

    override fun flush(uploadType: Int, dataType: Int) {
        getLogger().debug(
            UPLOAD_MANAGER_TAG, "appId=[$appId] dataType=[$dataType] flush isMainProcess=${ProcessUtil.isMainProcess()}, enableUploadProcess =${GlobalConfigHelper.enableUploadProcess}, uploadType=$uploadType"
        )

        if (!isCanUpload()) {
            return
        }

        if (!isUploadEnabled()) {
            return
        }

        when {
            // REALTIME uploads stored realtime events directly with a task instead of going
            // through realtimeWorker.
            uploadType == UploadType.REALTIME.value -> // REALTIME
                uploadRealtime(dataType)
            uploadType == UploadType.HASH.value -> { // HASH
                // HASH and TIMING first prompt the realtime worker, then upload all-network events
                // of their type, and add the Wi-Fi-only events only while on Wi-Fi.
                realtimeWorker.sendRealtimeUpload(dataType)
                uploadHashAll(dataType)
                if (NetworkUtil.isWifiNetwork(GlobalConfigHelper.context)) {
                    uploadHashWifi(dataType)
                }
            }
            uploadType == UploadType.TIMING.value -> { // TIMING
                realtimeWorker.sendRealtimeUpload(dataType)
                uploadTimingAll(dataType)
                if (NetworkUtil.isWifiNetwork(GlobalConfigHelper.context)) {
                    uploadTimingWifi(dataType)
                }
            }
            else -> {
                // An unknown upload type is only logged and nothing is uploaded.
                getLogger().warn(UPLOAD_MANAGER_TAG, "uploadType=[$uploadType] is error")
            }
        }
    }


    /**
     * only for junit
     */
    @VisibleForTesting
    internal fun flushCheckRemote(appId: Long, num: Int, uploadType: Int, dataType: Int) {
        getLogger().debug(
            UPLOAD_MANAGER_TAG, "appId=[$appId] flushCheckRemote count=$num, " +
                    "uploadType=$uploadType, dataType=$dataType enableUploadProcess=${GlobalConfigHelper.enableUploadProcess}"
        )
        // The four arguments travel as Bundle extras under these key names with method
        // "flushCheck". Any exception from the provider call is caught and logged at debug level,
        // so it never reaches the caller.
        kotlin.runCatching {
            // 用于content provider 上下文操作事件数据库
            context.contentResolver.call(TrackEventContract.contentUri,
                "flushCheck",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                    putInt("num", num)
                    putInt("uploadType", uploadType)
                    putInt("dataType", dataType)
                })
        }.onFailure { t ->
            getLogger().debug(
                UPLOAD_MANAGER_TAG,
                "appId=[$appId] dataType=[$dataType] flushCheckRemote: error=$t"
            )
        }

    }

    /**
     * only for junit
     */
    @VisibleForTesting
    internal fun flushRemote(appId: Long) {
        getLogger().debug(UPLOAD_MANAGER_TAG, "appId=[$appId] flushRemote")
        // Only the appId is sent, with method "flush"; failures are caught and logged at debug
        // level.
        kotlin.runCatching {
            // 用于content provider 上下文操作事件数据库
            context.contentResolver.call(TrackEventContract.contentUri,
                "flush",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                })
        }.onFailure { t ->
            getLogger().debug(UPLOAD_MANAGER_TAG, "appId=[$appId] flushRemote: error=$t")
        }
    }

    /**
     * This has a side effect: in a process where uploads are disabled, it forwards a whole flush
     * to the provider and returns false, so callers just stop.
     */
    fun isUploadEnabled(): Boolean {
        if (!GlobalConfigHelper.enableUploadProcess) {
            getLogger().debug(
                UPLOAD_MANAGER_TAG,
                "appId=[$appId] not allow upload in this process, it will be execute in main process"
            )
            flushRemote(appId)
            return false
        }
        return true
    }

    fun flushDataType(dataType: Int) {
        // Covers every queue of one data type: realtime through the worker, then TIMING and HASH
        // tasks for all-network events, plus their Wi-Fi-only counterparts on Wi-Fi. No allowed,
        // network or process checks happen here; flushAll performs them before calling.
        realtimeWorker.sendRealtimeUpload(dataType)
        uploadTimingAll(dataType)
        uploadHashAll(dataType)
        if (NetworkUtil.isWifiNetwork(GlobalConfigHelper.context)) {
            uploadTimingWifi(dataType)
            uploadHashWifi(dataType)
        }
    }

    /**
     * 根据hash值上传所有事件
     */
    fun uploadHashAll(dataType: Int) {
        // Each upload helper builds a new TrackUploadTask for one combination of upload type, data
        // type and EventNetType and starts it; the helpers differ only in those arguments.
        TrackUploadTask(
            appId,
            UploadType.HASH.value, // HASH
            dataType,
            EventNetType.NET_TYPE_ALL_NET, // NET_TYPE_ALL_NET
            trackEventDao,
            remoteConfig
        ).startUpload()
    }

    /** 根据hash值上传Wifi事件
     */
    fun uploadHashWifi(dataType: Int) {
        TrackUploadTask(
            appId,
            UploadType.HASH.value, // HASH
            dataType,
            EventNetType.NET_TYPE_WIFI, // NET_TYPE_WIFI
            trackEventDao,
            remoteConfig
        ).startUpload()
    }

    /**
     * 实时上传方法,
     */
    fun uploadRealtime(dataType: Int) {
        // Within this class this is reached only from flush with REALTIME; the other paths use
        // realtimeWorker for realtime events.
        TrackUploadTask(
            appId,
            UploadType.REALTIME.value, // REALTIME
            dataType,
            EventNetType.NET_TYPE_ALL_NET, // NET_TYPE_ALL_NET
            trackEventDao,
            remoteConfig
        ).startUpload()
    }

    /**
     * 批量上传所有事件
     */
    fun uploadTimingAll(dataType: Int) {
        TrackUploadTask(
            appId,
            UploadType.TIMING.value, // TIMING
            dataType,
            EventNetType.NET_TYPE_ALL_NET, // NET_TYPE_ALL_NET
            trackEventDao,
            remoteConfig
        ).startUpload()
    }

    /**
     * 批量上传所有wifi事件
     */
    fun uploadTimingWifi(dataType: Int) {
        TrackUploadTask(
            appId,
            UploadType.TIMING.value, // TIMING
            dataType,
            EventNetType.NET_TYPE_WIFI, // NET_TYPE_WIFI
            trackEventDao,
            remoteConfig
        ).startUpload()
    }

    fun flushTrackBeanRemote(appId: Long, trackBean: TrackBean) {
        getLogger().debug(
            UPLOAD_MANAGER_TAG, "appId=[$appId] flushWithTrackBeanRemote trackBean=$trackBean " +
                    "enableUploadProcess=${GlobalConfigHelper.enableUploadProcess}"
        )
        // The bean is turned into JSON text with TrackBean.toJson and sent under "trackBean" with
        // method "flushWithTrackBean". Unlike the other remote calls, a failure here is logged as
        // an error.
        kotlin.runCatching {
            // 用于content provider 上下文操作事件数据库
            context.contentResolver.call(TrackEventContract.contentUri,
                "flushWithTrackBean",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                    putString(
                        "trackBean",
                        TrackBean.toJson(trackBean).toString()
                    )
                })
        }.onFailure { t ->
            getLogger().error(
                UPLOAD_MANAGER_TAG,
                "appId=[$appId] trackBean=[$trackBean] flushWithTrackBeanRemote: error=$t"
            )
        }
    }

    fun isCanUpload(): Boolean {
        // Both conditions must hold: uploads allowed globally and a network connection present.
        // Only a negative result is logged, under the upload-task tag.
        val canUpload = GlobalConfigHelper.isUploadAllowed && NetworkUtil.isNetworkConnected(GlobalConfigHelper.context)
        if (!canUpload) {
            getLogger().debug(UPLOAD_TASK_START_TAG, "appId=[$appId], flush isCanUpload:$canUpload")
        }
        return canUpload
    }

    companion object {
        private const val UPLOAD_MANAGER_TAG = "TrackUploadManager"
        private const val UPLOAD_TASK_START_TAG = "UploadTaskStart"
    }
}
