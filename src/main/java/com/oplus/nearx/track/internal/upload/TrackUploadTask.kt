/*
 * Uploads locally stored tracking events for one app and data type to a remote endpoint, in
 * batches of up to 100. startUpload picks the host from remote config, giving up only when both
 * the primary and backup hosts are blank, makes sure a standard ID exists, and then runs upload.
 * Each round queries events after dataIndex, decrypts them, rewrites each head/body JSON and posts
 * the array. On success the batch is deleted, dataIndex moves past it, balance timestamps are
 * recorded for non-tech data and the upload listener is notified. dataIndex, uploadTryCount and
 * uploadHost are plain mutable fields that every round reads and updates.
 */
package com.oplus.nearx.track.internal.upload

import android.os.SystemClock
import androidx.annotation.VisibleForTesting
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.balance.BalanceEvent
import com.oplus.nearx.track.internal.balance.TrackBalanceManager
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.JsonContainer
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.remoteconfig.IRemoteConfig
import com.oplus.nearx.track.internal.remoteconfig.RemoteGlobalConfigManager
import com.oplus.nearx.track.internal.storage.db.app.track.dao.TrackEventDao
import com.oplus.nearx.track.internal.storage.db.app.track.entity.ITrackEvent
import com.oplus.nearx.track.internal.upload.request.TrackUploadRequest
import com.oplus.nearx.track.internal.utils.AESUtils
import com.oplus.nearx.track.internal.utils.TrackEventUtils
import com.oplus.nearx.track.internal.utils.TrackParseUtil
import com.oplus.nearx.track.internal.utils.logger
import com.oplus.nearx.track.internal.utils.stackTraceOf
import org.json.JSONArray
import org.json.JSONObject

/**
 * eventNetType is not stored; it is only used with uploadType to resolve eventClass, which selects
 * the event table that queries run against.
 */
internal class TrackUploadTask(
    private val appId: Long,
    private val uploadType: Int,
    private val dataType: Int,
    eventNetType: EventNetType,
    private val trackEventDao: TrackEventDao,
    private val remoteConfigManager: IRemoteConfig
) {
    // 下次发送埋点数据从哪条记录之后的开始，一般是用于每次上传后的更新，用于切换下一组数据
    private var dataIndex: Long = 0
    // 已发送次数
    private var uploadTryCount = 0
    // 上传的域名
    private var uploadHost = ""
    // 埋点事件类对象
    private val eventClass: Class<out ITrackEvent> =
        TrackEventUtils.resolveEventClass(eventNetType.getValue(), uploadType)

    /**
     * Created on the first send, so a task that returns early in startUpload never builds a
     * request object.
     */
    private val trackUploadRequest by lazy { TrackUploadRequest(appId) }

    /**
     * Looked up through TrackApi once, when the task is constructed.
     */
    private val balanceManager: TrackBalanceManager =
        TrackApi.getInstance(appId).getBalanceManager()

    @VisibleForTesting
    internal fun upload() {
        // 重置已发送次数
        uploadTryCount = 0
        // 事件上传，一次最多三次重试
        while (uploadTryCount < 3) {
            // Because dataIndex only moves after a success, a failed round re-queries and re-sends
            // the same batch.
            val trackEventList = queryEvents()
            if (trackEventList.isNullOrEmpty()) {
                logger().debug("UploadTask", "埋点数据库为空")
                break
            }
            // 发送网络上传请求，返回结果
            if (sendUploadRequest(trackEventList)) {// 在内部处理返回结果是否成功
                // Resetting here makes the limit of three count consecutive failures: fail, fail,
                // success, fail, fail, fail ends after six rounds.
                uploadTryCount = 0
                // 记录最后一条upload的事件ID,用于下一波query查询
                dataIndex = trackEventList.last()._id + 1
                // 删除这一波上传的事件
                if (removeTrackEvents(trackEventList)) {
                    // Balance events are recorded only when the delete removed at least one row
                    // and the data is not tech data.
                    if (dataType != DataType.TECH.getValue()) {
                        recordBalanceEvent(trackEventList, uploadType)
                    }
                }
                // 通知本次上传成功
                TrackApi.getInstance(appId).getUploadManager()
                    .getUploadListener().onUploadSuccess(appId, dataType, uploadType)
                // 一次最多查询100条事件，不足100条说明没有更多数据
                if (trackEventList.size < 100) {
                    // Exactly 100 events loops again; if nothing is left, the next query is empty
                    // and the loop ends there.
                    logger().debug(TAG, "appId[$appId] upload success, but size less than 100, upload end!")
                    break
                }
            } else {
                // The third consecutive failure ends the loop, and the unsent events stay in the
                // database.
                uploadTryCount++
                logger().debug(
                    TAG,
                    "appId[$appId] dataIndex[$dataIndex] uploadTryCount[$uploadTryCount] upload fail, and go on to upload"
                )
            }
        }
    }

    /**
     *  删除本次上传成功的事件
     */
    private fun removeTrackEvents(trackEventList: List<ITrackEvent>): Boolean {
        // The DAO's returned count is reduced to a flag: any row deleted counts as success, and
        // zero counts as failure.
        val result = trackEventDao.deleteEvents(trackEventList)>0
        //result>0 表示有内容被删除，否则表示删除失败或者没有内容被删除
        logger().debug(TAG, "appId[$appId] removeTrackEventList removeSuccess=$result")
        return result
    }

    fun startUpload() {
        // Any dataType other than BIZ, not only TECH, takes the tech domain.
        uploadHost = if (dataType == DataType.BIZ.getValue()) {
            remoteConfigManager.getBizDomain()
        } else {
            remoteConfigManager.getTechDomain()
        }
        // With no usable host, a remote config refresh is requested and nothing is sent; stored
        // events remain for a later call.
        if (uploadHost.isBlank() && getBackupHost().isBlank()) {
            logger().error(TAG, "appId[$appId] dataType[$dataType] uploadHost is null or blank")
            remoteConfigManager.checkUpdate()
            return
        }
        // 检测STDID
        checkStdId()
        upload()
    }

    @VisibleForTesting
    internal fun checkStdId() {
        if (GlobalConfigHelper.getStdIdManager().getStdId() == null) {
            GlobalConfigHelper.getStdIdManager().initStdID()
        }
    }

    /**
     * Backup domains come from RemoteGlobalConfigManager directly, not from the injected
     * remoteConfigManager.
     */
    private fun getBackupHost(): String {
        return if (dataType == DataType.BIZ.getValue()) {
            RemoteGlobalConfigManager.getBizBackupDomain()
        } else {
            RemoteGlobalConfigManager.getTechBackupDomain()
        }
    }

    /**
     * 从dataIndex开始查询最多100条事件
     */
    private fun queryEvents(): List<ITrackEvent>? {
        // The limit of 100 must match the size check in upload, which treats a shorter batch as
        // the end of the data.
        return trackEventDao.queryEvents(
            dataIndex,
            100,
            dataType,
            eventClass
        )
    }

    @VisibleForTesting
    internal fun decryptTrackData(item: ITrackEvent): String? {
        // elapsedRealtime is monotonic, so the measured decrypt time is not affected by wall-clock
        // changes.
        val start = SystemClock.elapsedRealtime()
        val decryptData =
            AESUtils.decrypt(
                item.data,
                TrackApi.getInstance(appId).getSecretKey(),
                item.encryptType
            )

        val cost = SystemClock.elapsedRealtime() - start
        logger().debug(
            TAG, "appId=[$appId] dataType[$dataType], " +
                    "classType=[${eventClass.simpleName}] " +
                    "event data do AES Decode spends time=$cost"
        )

        // A null or empty result is returned as it is; packUploadTrackData then leaves that event
        // out of the array.
        if (decryptData.isNullOrEmpty()) {
            logger().debug(
                TAG,
                "appId=[$appId] dataType[$dataType], classType=[${eventClass.simpleName}] decryptData is null}"
            )
        }
        return decryptData
    }

    /**
     * 将每条数据转换为JSONObject
     */
    @VisibleForTesting
    internal fun convertToJSONObject(trackData: String, reqTime: Long): JSONObject? {
        try {
            // Malformed JSON throws here; the catch below logs it and the method returns null.
            val trackDataJson = JSONObject(trackData)
            val headObj: JSONObject? = trackDataJson.optJSONObject("head")
            val bodyObj: JSONObject? = trackDataJson.optJSONObject("body")
            // If either head or body is missing, the parsed object is returned without rewriting.
            if (headObj != null && bodyObj != null) {
                // optString yields an empty string when the key is absent, so empty means there is
                // nothing to move.
                var eventAccess = bodyObj.optString("\$event_access")
                // 将$event_access放置到head字段中
                if (eventAccess.isNotEmpty()) {
                    bodyObj.remove("\$event_access")
                }
                // An existing head value wins, but the body copy was already removed, so only one
                // copy is uploaded.
                if (!headObj.has("\$event_access") && eventAccess.isNotEmpty()) {
                    headObj.put("\$event_access", eventAccess)
                }
                // The switch value tells appendHeadFields which head fields to add, stamped with
                // reqTime; it is then dropped so it is not uploaded.
                if (bodyObj.has("head_switch")) {
                    val headSwitch = bodyObj.optLong("head_switch")
                    // 根据head_switch补充head字段
                    TrackParseUtil.appendHeadFields(appId, headObj, reqTime, headSwitch)
                    bodyObj.remove("head_switch")
                }
            }
            logger().debug(
                TAG,
                "appId=[$appId] dataType[$dataType], classType=[${eventClass.simpleName}]" +
                        " dataJson=${TrackEventUtils.stripClientId(trackDataJson)}"
            )
            return trackDataJson
        } catch (t: Throwable) {
            logger().error("UploadTask", t.stackTraceOf())
        }
        return null
    }

    /**
     * 将处理后的数据打包为JSONArray
     * data format example:
     *  [{ "head": {},"body": {}},{"head":{},"body":{}}...]
     */
    @VisibleForTesting
    internal fun packUploadTrackData(
        reqTime: Long,
        listData: List<ITrackEvent>
    ): JSONArray {
        // 遍历其中的每一条数据进行处理
        val jsonArray = JSONArray()
        // Skipped events are still in trackEventList, so a successful send deletes them along with
        // the sent ones.
        listData.forEach {
            val data = decryptTrackData(it)
            if (data.isNullOrEmpty()) {
                return@forEach
            }
            try {
                val jsonObject = convertToJSONObject(data, reqTime)
                if (jsonObject != null) {
                    jsonArray.put(jsonObject)
                }
            } catch (e: Exception) {
                logger().error("UploadTask", e.stackTraceOf())
            }
        }
        return jsonArray
    }

    private fun sendUploadRequest(trackEventList: List<ITrackEvent>): Boolean {
        // currentTime is read as soon as getCurrentTime returns, so reqTime is whatever the
        // callback has set by then, or 0 if it has not run.
        var currentTime = 0L
        // 通过NTP获取当前时间
        NtpHelper.getCurrentTime { time, _ ->
            currentTime = time
        }
        val array = packUploadTrackData(currentTime, trackEventList)

        // Assigning the backup to uploadHost makes later batches in this run go straight to the
        // backup.
        var response = if (uploadHost.isBlank()) {
            if (dataType == DataType.BIZ.getValue()) {
                logger().debug(
                    TAG,
                    "appId=[$appId] bizGlobalDomain is not configured, use bizBackupDomain uploadHost=${getBackupHost()}"
                )
            } else {
                logger().debug(
                    TAG,
                    "appId=[$appId] techGlobalDomain is not configured, use techBackupDomain uploadHost=${getBackupHost()}"
                )
            }
            uploadHost = getBackupHost()
            trackUploadRequest.sendRequest(uploadHost, array.toString())
        } else {
            // A failed primary request is retried once on the backup host, if one is set, and
            // uploadHost keeps the backup for later batches.
            var result = trackUploadRequest.sendRequest(uploadHost, array.toString())
            if (!result.isSuccess()) {
                if (dataType == DataType.BIZ.getValue()) {
                    logger().debug(
                        TAG,
                        "appId=[$appId] bizGlobalDomain uploadHost=$uploadHost request error ${result.getMessage()}, use bizBackupDomain uploadHost=${getBackupHost()}"
                    )
                } else {
                    logger().debug(
                        TAG,
                        "appId=[$appId] techGlobalDomain uploadHost=$uploadHost request error =${result.getMessage()}, use techBackupDomain uploadHost=${getBackupHost()}"
                    )
                }
                if (getBackupHost().isNotBlank()) {
                    uploadHost = getBackupHost()
                    result = trackUploadRequest.sendRequest(uploadHost, array.toString())
                }
            }
            result
        }
        val bytes = response.getBody()

        var isSuccess = false
        try {
            // Success needs both a successful transport result and a JSON body whose code is 200;
            // an unparsable body throws and counts as failure.
            if (response.isSuccess() && JsonContainer.parse(String(bytes)).getInt("code") == 200
            ) {
                isSuccess = true
            }
        } catch (e: Exception) {
            logger().error("UploadTask", e.stackTraceOf())
        }

        logger().info(
            TAG, "appId=[$appId] dataType[$dataType], " +
                    "classType=[${eventClass.simpleName}], size=[${trackEventList.size}], " +
                    "result=[code:${response.getCode()}, msg:\"${response.getMessage()}\"] uploadHost=[${uploadHost}]"
        )
        return isSuccess
    }

    /**
     * uploadType receives the task's upload type, not the data type.
     */
    private fun recordBalanceEvent(list: List<ITrackEvent>, uploadType: Int) {
        // Each uploaded event's eventTime goes into realtimeTimestamps, in list order; nothing is
        // sent when the balance switch is off.
        if (remoteConfigManager.getBalanceSwitch()) {//balance check
            val balanceEvent = BalanceEvent.obtain()
            balanceEvent.uploadType = uploadType
            val timestampList = mutableListOf<Long>()
            list.forEach {
                timestampList.add(it.eventTime)
            }
            balanceEvent.realtimeTimestamps = timestampList
            balanceManager.handleEvent(balanceEvent)
        }
    }

    companion object {
        /**
         * Some log calls in this class use the literal "UploadTask" instead of this tag.
         */
        private const val TAG = "TrackUpload"
    }
}
