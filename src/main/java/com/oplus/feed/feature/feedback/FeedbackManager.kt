/*
 * Initialises the customer feedback SDK with the device identity and region, opens its feedback
 * page, and feeds it app logs on request. initSdk moves initState from 0 through 1 to 2 only when
 * both values are non-blank, and otherwise back to 0 so a later call retries. openFeedback and
 * registerLogCallback call initSdk first and act only in state 2. Log upload sends the .log
 * folder, or a copy of its newest files when the folder exceeds the size limit.
 */
package com.oplus.feed.feature.feedback

import android.app.Activity
import com.customer.feedback.sdk.FeedbackHelper
import com.oplus.feed.base.log.LogUtils
import com.oplus.feed.base.track.IdentityHelperProxy
import com.oplus.feed.base.utils.AppUtil
import com.oplus.feed.base.utils.RegionUtil
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.util.concurrent.atomic.AtomicInteger

/**
 * FeedbackManager
 */
object FeedbackManager {
    private const val TAG = "FeedbackManager"
    /**
     * 0 means not initialised, 1 initialising and 2 ready; only initSdk writes it.
     */
    private val initState = AtomicInteger(0)
    /**
     * Cached together with region across calls; both are re-read only while either one is blank.
     */
    private var userId = ""
    private var region = ""
    private fun uploadLog() {
        val path = File(AppUtil.getContext().filesDir.path, ".log").path
        LogUtils.logVerbose(TAG, "path=$path")
        // Sums the byte lengths of the folder's entries; a missing folder gives null from
        // listFiles, which orEmpty turns into a total of 0.
        val folderSize = File(path).listFiles().orEmpty().fold(0F) { sum, file -> sum + file.length().toFloat() }
        if (folderSize < 5258240F) {
            FeedbackHelper.setCustomerLogPathAndUpload(path)
        } else {
            // too large: copy only the newest files that fit into the limit
            val fileNameList = File(path).listFiles()?.toList()?.sortedByDescending { it.lastModified() }
            val uploadPath = "$path/latest"
            Files.createDirectories(Paths.get(uploadPath))
            var uploadLenSum = 0L
            // Walks the files newest first, adding each length to the running total. The first
            // file that pushes the total past the limit ends the loop, so older files are skipped
            // even when they are smaller.
            for (f in fileNameList.orEmpty()) {
                uploadLenSum += f.length()
                if (uploadLenSum <= 5258240L) {
                    Files.copy(f.toPath(), Paths.get("$uploadPath/${f.name}"), StandardCopyOption.REPLACE_EXISTING)
                } else {
                    // Removes a file of the same name already sitting in latest, since this one is
                    // not copied.
                    File(uploadPath, f.name).delete()
                    break
                }
            }
            FeedbackHelper.setCustomerLogPathAndUpload(uploadPath)
        }
        LogUtils.logDuration(0L, "feedback_log_sync", false)
    }

    private fun toAreaCode(value: String): FeedbackHelper.FbAreaCode {
        // Exact, case-sensitive match: "VN" and "IN" map to their own codes, and any other value,
        // such as "vn" or "ID", falls back to SG.
        return if (value == "VN") {
            FeedbackHelper.FbAreaCode.VN
        } else if (value == "IN") {
            FeedbackHelper.FbAreaCode.IN
        } else {
            FeedbackHelper.FbAreaCode.SG
        }
    }

    /**
     * Looked up again on every access and may be null, so callers use a safe call.
     */
    private val feedbackHelper: FeedbackHelper?
        get() = FeedbackHelper.getInstance(AppUtil.getContext())

    /**
     * initSdk
     */
    fun initSdk() {
        // Any state other than 0 makes the call a no-op, so the SDK setup runs once per successful
        // initialisation.
        if (initState.get() == 0) {
            initState.set(1)
            if (region.isBlank() || userId.isBlank()) {
                userId = IdentityHelperProxy.getIdentity(AppUtil.getContext()) ?: ""
                region = RegionUtil.getAreaCode()
            }

            if (region.isNotBlank() && userId.isNotBlank()) {
                FeedbackHelper.mAreaCode = toAreaCode(region)
                FeedbackHelper.setDataSavedCountry(toAreaCode(region))
                FeedbackHelper.setNetworkUserAgree(true)
                FeedbackHelper.setLogReminder(true)
                FeedbackHelper.setId(userId)
                FeedbackHelper.getInstance(AppUtil.getContext())
                // Set to 2 before registerLogCallback, whose own initSdk call then sees a non-zero
                // state, returns at once and lets its state check pass.
                initState.set(2)
                registerLogCallback()
            } else {
                // Back to 0 so the next initSdk or openFeedback call fetches identity and region
                // again.
                initState.set(0)
            }
        }
    }

    /**
     * 打开反馈页面
     */
    fun openFeedback(pageContext: Activity): Boolean {
        var result = false
        try {
            initSdk()
            // The state stays below 2 when identity or region was blank, so the page is not opened
            // and false is returned.
            if (initState.get() != 2) {
                LogUtils.logVerbose(TAG, "openFeedback error:not init")
            } else {
                feedbackHelper?.openFeedback(pageContext)
                result = true
            }
        } catch (e: Exception) {
            // Exceptions from initialisation or the SDK are logged and become a false result
            // instead of propagating.
            LogUtils.logVerbose(TAG, "openFeedback error:${e.message}")
        }
        return result
    }

    private fun registerLogCallback() {
        initSdk()
        if (initState.get() != 2) {
            return
        } else {
            // Registers a lambda that runs uploadLog, so each invocation scans the log folder
            // afresh.
            FeedbackHelper.setCustomerLogCallback {
                uploadLog()
            }
        }
    }
}
