/*
 * Handles an Intent that opened an Activity. A push action carrying a JSON message and any data
 * URI each lead to a jump through JumperUtils, plus launch tracking in LaunchManager and
 * TrackEventUploadUtil. The push branch runs first and can return early, which also skips the data
 * branch; otherwise both may run for one intent. The id and jump URL of the last handled push are
 * kept so that repeats can be dropped.
 */
package com.oplus.feed.base.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.oplus.feed.base.log.LogUtils
import com.oplus.feed.base.track.LaunchManager
import com.oplus.feed.base.track.TrackEventUploadUtil

import java.util.HashMap

import kotlin.jvm.JvmStatic

import org.json.JSONObject

internal object ExternalJumpHelper {

    private const val TAG: String = "ExternalJumpHelper"

    // 记录上一条外部二跳消息id
    private var lastMessageId = ""

    /**
     * Paired with lastMessageId. Both are updated only after handleJumpUrl returns, so a push
     * whose handling throws is not marked as handled.
     */
    private var lastJumpUrl = ""

    @JvmStatic
    @Suppress("TooGenericExceptionCaught")
    fun handleExternalJump(activity: Activity, intent: Intent) {
        intent.run {
            // Each return inside run exits handleExternalJump itself, so an empty message or a
            // duplicate also skips the data URI branch below.
            try {
                if (action == "com.oplus.feed.action.push") {
                    val message = extras?.getString("message")
                    if (TextUtils.isEmpty(message)) {
                        LogUtils.logVerbose(TAG, "message is null")
                        return
                    }
                    // The message must be JSON whose msgContent is itself a JSON string. A missing
                    // msgContent reads as empty, JSONObject then throws, and the catch below only
                    // logs it.
                    val msgContent = JSONObject(message).optString("msgContent")
                    val msgContentObj = JSONObject(msgContent)
                    val jumpUrl = msgContentObj.optString("jumpUrl")
                    val imgUrl = msgContentObj.optString("imgUrl")
                    val msgId = msgContentObj.optString("id")

                    LogUtils.logVerbose(TAG, "jumpUrl=$jumpUrl")
                    LogUtils.logVerbose(TAG, "img_url=$imgUrl")
                    LogUtils.logVerbose(TAG, "msg_id=$msgId")
                    LogUtils.logVerbose(TAG, "infoId=$lastMessageId")
                    // Both the id and the URL must match the previous push to count as a
                    // duplicate, so a new id with the same URL still jumps.
                    if (lastMessageId == msgId && lastJumpUrl == jumpUrl) {
                        LogUtils.logVerbose(
                            TAG,
                            "Duplicate msg id or duplicate url  " +
                                    "msgid=$msgId,url=$jumpUrl"
                        )
                        return
                    }

                    LaunchManager.setEnterId("4")
                    LaunchManager.recordReferrer(activity)
                    TrackEventUploadUtil.getInstance().addCommonParam("enter_id", "4")

                    val map = HashMap<String, Any>()
                    map["push_id"] = ""
                    map["opt_obj"] = jumpUrl
                    map["push_type"] = if (TextUtils.isEmpty(imgUrl)) "text" else "pic"

                    TrackEventUploadUtil.getInstance().uploadEvent(
                        "103",
                        "3003",
                        map
                    )

                    handleJumpUrl(activity, jumpUrl)
                    lastJumpUrl = jumpUrl
                    lastMessageId = msgId
                } else {
                    LogUtils.logVerbose(
                        TAG,
                        "push  call failed:action not match " +
                                " action=$action,intent.data=$data"
                    )
                }
            } catch (e: Throwable) {
                LogUtils.logVerbose(TAG, "push  call failed:{${e.stackTraceToString()}}")
            }

            // Runs after the push branch as well. A push intent that also has data therefore
            // overwrites the LaunchManager enter id with 3 and jumps a second time.
            data?.let {
                LogUtils.logVerbose(TAG, "data url=$it")
                LaunchManager.setEnterId("3")
                LaunchManager.recordReferrer(activity)
                val urlString = it.toString()
                handleJumpUrl(activity, urlString)

                val statStr = it.getQueryParameter("_source_stat_")
                if (null != statStr) {
                    // A stat value that does not decode to JSON only prints the error and leaves
                    // the common parameter unset.
                    val statJson = runCatching {
                        JSONObject(Uri.decode(statStr))
                    }.onFailure { error -> error.printStackTrace() }
                        .getOrNull()
                    if (statJson != null) {
                        // Under org.json, a null referrer host removes enter_pkg instead of
                        // storing it.
                        statJson.put(
                            "enter_pkg",
                            activity.referrer?.host
                        )
                        val info = statJson.toString()
                        val encode = UriUtils.urlEncode(info)
                        if (encode != null) {
                            LogUtils.logVerbose(TAG, " LaunchManager common params")
                            LaunchManager.putCommonParam("_source_stat_", encode)
                        }
                    }
                }
            }
        }
    }

    private fun handleJumpUrl(activity: Activity, jumpUrl: String?) {
        if (TextUtils.isEmpty(jumpUrl)) {
            return
        }
        val checkValid = JumperUtils.checkAppStatusByUri(activity, jumpUrl ?: "")
        LogUtils.logVerbose(TAG, "checkValid={$checkValid}")
        // Only results 1 and 2 jump, passing the version from CommonUtils, which is 0 when no
        // proxy is set. A result of 0 or any other value only logs.
        when (checkValid) {
            1, 2 -> {
                val version = CommonUtils.getVersion()
                JumperUtils.jumpByUri(activity, jumpUrl ?: "", version)
            }
            0 -> {
                LogUtils.logVerbose(TAG, "param error")
            }
            else -> {
                LogUtils.logVerbose(TAG, "do nothing")
            }
        }
    }
}
