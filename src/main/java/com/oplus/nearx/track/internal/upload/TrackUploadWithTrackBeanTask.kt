/*
 * Uploads a single TrackBean to the tracking server, with up to three attempts. execute stops
 * early when both hosts are blank and only asks the remote config to check for updates. Otherwise
 * it starts std id initialisation if needed, then upload calls sendUploadRequest in a loop. Each
 * request packs the bean into a JSON array through packUploadTrackData and convertToJSONObject,
 * posts it to the primary host with the backup as fallback, and records a balance event on success
 * when the remote switch allows it.
 */
package com.oplus.nearx.track.internal.upload

import androidx.annotation.VisibleForTesting
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.balance.BalanceEvent
import com.oplus.nearx.track.internal.balance.TrackBalanceManager
import com.oplus.nearx.track.internal.common.JsonContainer
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.remoteconfig.IRemoteConfig
import com.oplus.nearx.track.internal.upload.net.model.TrackResponse
import com.oplus.nearx.track.internal.upload.request.TrackUploadRequest
import com.oplus.nearx.track.internal.utils.TrackEventUtils
import com.oplus.nearx.track.internal.utils.TrackParseUtil
import com.oplus.nearx.track.internal.utils.getLogger
import com.oplus.nearx.track.internal.utils.getStackTraceString
import org.json.JSONArray
import org.json.JSONObject

internal class TrackUploadWithTrackBeanTask(
    private val appId: Long,
    private val uploadHost: String,
    private val backupHost: String,
    private val trackBean: TrackBean,
    private val remoteConfigManager: IRemoteConfig
) {
    /**
     * Built on first use, so a task that returns early in execute never creates a request object.
     */
    private val trackUploadRequest: TrackUploadRequest by lazy {
        //request that upload tracks to server
        TrackUploadRequest(appId)
    }
    //balance manager
    private val balanceManager: TrackBalanceManager = TrackApi.getInstance(appId).getBalanceManager()
    //the count of retrying to upload tracks to server.
    private var uploadTryCount = 0

    fun execute() {
        // isBlank treats empty and whitespace-only hosts alike; when one host is usable,
        // sendUploadRequest picks it.
        if (uploadHost.isBlank() && backupHost.isBlank()) {
            getLogger().error(
                TAG,
                "appId[$appId] dataType[${trackBean.data_type}] uploadHost&&backupHost is null or blank"
            )
            //if both uploadHost and backupHost are empty or and blank, only notify the remoteConfigManager
            remoteConfigManager.checkUpdate()
            return
        }
        //If the upload has not get the std id yet, then get it first.
        checkStdId()
        //do the real upload
        upload()
    }

    /**
     * Check whether the global config helper has got the std_id successfully.
     */
    @VisibleForTesting
    internal fun checkStdId() {
        // Starts std id initialisation only while no id is held, so later tasks skip it once an id
        // exists.
        if (GlobalConfigHelper.getStdIdManager().getStdId() == null) {
            GlobalConfigHelper.getStdIdManager().initStdID()
        }
    }

    /**
     *upload track to server
     */
    @VisibleForTesting
    internal fun upload() {
        // At most three attempts; the first one that returns true records the balance event and
        // ends the loop, while three failures leave the method with nothing recorded.
        loop@ for (i in 0..2) {
            uploadTryCount = i
            if (sendUploadRequest(trackBean)) {
                recordBalanceEvent(trackBean)
                uploadTryCount = 0
                break@loop
            } else {
                uploadTryCount++
                getLogger().debug(
                    TAG,
                    "appId[$appId] uploadTryCount[$uploadTryCount] upload fail, and go on to upload"
                )
            }
        }
    }

    @VisibleForTesting
    internal fun packUploadTrackData(
        postTime: Long,
        trackBean: TrackBean
    ): JSONArray {
        // Holds at most one object; if building or converting the event fails, the array is
        // returned empty and is still sent.
        val items = JSONArray()
        val trackInfo = TrackParseUtil.buildTrackEventJson(trackBean, appId).toString()
        var jsonObj: JSONObject? = null
        try {
            jsonObj = convertToJSONObject(trackInfo, postTime)
            if (jsonObj != null) {
                items.put(jsonObj)
            }
        } catch (e: Exception) {
            getLogger().error("TrackUploadWithTrackBeanTask", msg = getStackTraceString(e))
        }
        return items
    }

    /**
     * 上报本地Track的
     * @param trackBean TrackBean
     * @return Boolean
     */
    fun sendUploadRequest(
        trackBean: TrackBean
    ): Boolean {
        var postTime = 0L
        // postTime stays 0 unless the callback has set it before packing starts.
        NtpHelper.getCurrentTime { time, _ -> postTime = time }
        val uploadArray = packUploadTrackData(postTime, trackBean)
        var response: TrackResponse
        var uploadHost = uploadHost
        // Examples: with a blank primary, only the backup is called. When the primary answers
        // non-success and a backup is set, the backup is called and its response replaces the
        // first. Otherwise the primary's response stands. The local uploadHost ends up naming the
        // host whose response is kept, for the log line.
        uploadHost = if (uploadHost.isBlank()) {
            backupHost.also {
                response = trackUploadRequest.sendRequest(it, uploadArray.toString())
            }
        } else {
            response = trackUploadRequest.sendRequest(uploadHost, uploadArray.toString())
            if (!response.isSuccess() && backupHost.isNotBlank()) {
                backupHost.also {
                    trackUploadRequest.sendRequest(it, uploadArray.toString()).also { response = it }
                }
            } else {
                uploadHost
            }
        }
        var success = false
        val json = String(response.body, Charsets.UTF_8)
        try {
            if (response.isSuccess()) {
                // Success needs both a successful HTTP response and a body whose JSON code field
                // is 200; an unparsable body is logged and counts as failure.
                success = JsonContainer.create(json).getInt("code") == 200
            }
        } catch (e: Exception) {
            getLogger().error("TrackUploadWithTrackBeanTask", msg = getStackTraceString(e))
        }
        getLogger().log(
            tag = TAG,
            msg = "appId=[$appId], trackBean=[$trackBean], result=[code:${response.code}, msg:\"${response.message}\"] uploadHost=[$uploadHost]"
        )
        return success
    }

    /**
     * 上报事件下发埋点业务埋点级别上报成功与否
     * @param trackBean TrackBean
     */
    private fun recordBalanceEvent(
        trackBean: TrackBean
    ) {
        // upload passes the task's own bean, so upload_type and event_time describe the same
        // event.
        if (remoteConfigManager.getBalanceSwitch()) {
            val balanceEvent = BalanceEvent.obtain()
            balanceEvent.uploadType = this.trackBean.upload_type
            balanceEvent.realtimeTimestamps = mutableListOf(trackBean.event_time)
            balanceManager.handleEvent(balanceEvent)
        }
    }

    @VisibleForTesting
    internal fun convertToJSONObject(
        trackData: String,
        postTime: Long
    ): JSONObject? {
        // Malformed JSON makes runCatching log and return null, which packUploadTrackData treats
        // as no item.
        return kotlin.runCatching {
            val jsonObject = JSONObject(trackData)
            val headObject = jsonObject.optJSONObject("head")
            val bodyObject = jsonObject.optJSONObject("body")
            if (headObject != null && bodyObject != null) {
                // A missing head_switch reads as 0 through optLong; without both head and body the
                // object passes through unchanged.
                val headSwitch = bodyObject.optLong("head_switch")
                TrackParseUtil.appendHeadFields(
                    appId,
                    headObject,
                    postTime,
                    headSwitch
                )
            }
            getLogger().debug(
                TAG,
                "appId=[$appId], dataType=[${trackBean.data_type}] dataJson=" + TrackEventUtils.stripClientId(
                    jsonObject
                )
            )
            jsonObject
        }.onFailure {
            getLogger().error("TrackUploadWithTrackBeanTask", msg = getStackTraceString(it))
        }.getOrNull()
    }

    companion object {
        private const val TAG = "TrackUpload"
    }
}
