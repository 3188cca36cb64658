/*
 * Uploads one app's stored balance completeness counts when run on an executor. run reads the
 * business domain and the fallback host first, because upload picks its host from those fields.
 * uploadBalanceEvents checks the CTA and upload-process flags, reads three completeness lists from
 * the DAO and packs them into one body. It deletes those lists only when upload reports success.
 * upload wraps the body with a head, sends it, and retries once on the fallback host after a
 * failed primary request. It counts the result as success only when the response succeeds and its
 * JSON code is 200.
 */
package com.oplus.nearx.track.internal.balance

import com.oplus.nearx.track.internal.common.JsonContainer
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.remoteconfig.IRemoteConfig
import com.oplus.nearx.track.internal.remoteconfig.RemoteGlobalConfigManager
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDao
import com.oplus.nearx.track.internal.upload.net.model.TrackResponse
import com.oplus.nearx.track.internal.upload.request.BalanceUploadRequest
import com.oplus.nearx.track.internal.utils.BalanceUtils
import com.oplus.nearx.track.internal.utils.TrackEventUtils
import com.oplus.nearx.track.internal.utils.TrackParseUtil
import com.oplus.nearx.track.internal.utils.logContext
import com.oplus.nearx.track.internal.utils.stackTraceOf
import org.json.JSONObject

internal class BalanceUploadTask(
    private val appId: Long,
    private val balanceEventDao: BalanceEventDao,
    private val remoteConfigManager: IRemoteConfig,
    private val balanceUploadRequest: BalanceUploadRequest
) : Runnable {

    /**
     * Both hosts are set by run before each upload; a blank uploadHost sends upload straight to
     * backUploadHost.
     */
    private var uploadHost: String = ""
    private var backUploadHost: String = ""


    private fun upload(appId: Long, realBody: JSONObject): Boolean {
        val head = TrackParseUtil.packBalanceHead(appId, remoteConfigManager.getBalanceHeaderSwitch())
        val realData = JSONObject().apply {
            put("head", head)
            put("body", realBody)
        }

        var host = uploadHost
        var trackResponse: TrackResponse

        // Example: with uploadHost blank and backUploadHost set, one request goes to the fallback;
        // with both set, the fallback is tried only when the first response is not a success.
        if (host.isBlank()) {
            logContext.debug(TrackBalanceManager.TAG, "appId=[$appId] globalDomain is not configured, use backUploadHost=$backUploadHost")
            host = backUploadHost
            trackResponse = balanceUploadRequest.sendRequest(host, realData.toString())
        } else {
            trackResponse = balanceUploadRequest.sendRequest(host, realData.toString())
            if (!trackResponse.isSuccess()) {
                logContext.debug(TrackBalanceManager.TAG, "appId[$appId] balance " +
                        "uploadHost=${uploadHost} request error ${trackResponse.message}," +
                        " use backUploadHost=$backUploadHost")
                // 请求失败时改用备用域名重试
                if (backUploadHost.isNotBlank()) {
                    host = backUploadHost
                    trackResponse = balanceUploadRequest.sendRequest(host, realData.toString())
                }
            }
        }
        logContext.debug(TrackBalanceManager.TAG, "appId[$appId] balance upload success\t $realBody")

        logContext.debug(
            TrackBalanceManager.TAG,
            "appId[$appId] balance upload data:\n ${TrackEventUtils.stripClientId(realData)}"
        )
        val responseContent = String(trackResponse.body)
        val msg =
            "code=[${trackResponse.code}], msg=[${trackResponse.message}], " +
                    "body=[${responseContent}], uploadHost = [$host]"

        // Parsing can throw when the body is not JSON; the exception is logged and result stays
        // false, so the stored rows are kept for a later task.
        var result = false
        try {
            result = trackResponse.isSuccess() && JsonContainer.fromString(responseContent)
                .getInt("code") == 200
        } catch (e: Exception) {
            logContext.warn(TrackBalanceManager.TAG, e.stackTraceOf())
        }
        logContext.debug(TrackBalanceManager.TAG, "appId[$appId] balance data upload success:$result    responseContent:$msg")
        return result
    }

    private fun uploadBalanceEvents() {
        if (!GlobalConfigHelper.isCtaOpen()) {
            logContext.debug(TrackBalanceManager.TAG, "appId[$appId] isCtaOpen(): false")
            return
        }

        if (!GlobalConfigHelper.isUploadProcess()) {
            logContext.debug(TrackBalanceManager.TAG, "upload: appId[$appId] current process isn't upload process")
            return
        }
        val balanceCompletenessList = balanceEventDao.queryBalanceCompleteness()

        val balanceRealtimeCompletenessList = balanceEventDao.queryBalanceRealtimeCompleteness()

        val balanceHashCompletenessList = balanceEventDao.queryBalanceHashCompleteness()

        // Upload is skipped only when all three lists are null or empty; if any one has rows, all
        // three are packed together.
        if (
            balanceCompletenessList.isNullOrEmpty() &&
            balanceRealtimeCompletenessList.isNullOrEmpty() &&
            balanceHashCompletenessList.isNullOrEmpty()
        ) {
            logContext.warn(TrackBalanceManager.TAG, "appId[$appId] balance data is null, don't upload")
            return
        }

        val body = BalanceUtils.packBalanceBody(
            balanceCompletenessList,
            balanceRealtimeCompletenessList,
            balanceHashCompletenessList
        )

        // Rows are removed only after a confirmed upload, so after a failure they stay stored and
        // are sent again by the next task.
        if (upload(appId, body)) {
            balanceEventDao.removeCompleteness(balanceCompletenessList)
            balanceEventDao.removeCompleteness(balanceRealtimeCompletenessList)
            balanceEventDao.removeCompleteness(balanceHashCompletenessList)
            logContext.debug(TrackBalanceManager.TAG, "appId[$appId] balance upload&&clear success\t $body")
        }
    }

    override fun run() {
        uploadHost = remoteConfigManager.getBizDomain()
        backUploadHost = RemoteGlobalConfigManager.getBackUploadHost()

        // With no host known, checkUpdate is asked to refresh the remote config and this run
        // uploads nothing.
        if (uploadHost.isNotBlank() || backUploadHost.isNotBlank()) {
            uploadBalanceEvents()
        } else {
            remoteConfigManager.checkUpdate()
            logContext.warn(TrackBalanceManager.TAG, "appId[$appId] uploadHost and backUploadHost is blank")
        }
    }
}
