/*
 * Follows one config download through step codes: 0 to 3 count up on success and negative codes
 * mark a failure. recordException stores the error and turns a step that has not failed yet into
 * STEP_FAILED. onNewVersion and onUnpacked pass progress to the state listener, and onUnpacked
 * also marks the task done. toEventMap snapshots the step, outcome and error with the current
 * network type and time for a statistics event.
 */
package com.oplus.nearx.cloudconfig.stat

import android.content.Context
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.IConfigStateListener
import com.oplus.nearx.cloudconfig.device.DeviceInfo

/**
 * The course of one config download: its step codes, the state events it fires and the
 * statistics event it makes.
 */
class TaskStat private constructor(
    private val productId: String,
    val configCode: String,
    val configType: Int,
    val version: Int,
    private val packageName: String,
    private val deviceId: String,
    private val stateListener: IConfigStateListener,
    private val log: (String) -> Unit
) {
    @Volatile
    private var stateCode = STEP_START
    private var error: Throwable? = null

    fun setStateCode(code: Int) {
        stateCode = code
        log("[$configCode@$version] step -> $code")
    }

    fun stateCode(): Int = stateCode

    fun isSuccess(): Boolean = stateCode == STEP_DONE

    /**
     * With no recorded exception the message names the step, e.g. "step 2".
     */
    fun errorMessage(): String = error?.toString() ?: "step $stateCode"

    fun recordException(t: Throwable) {
        error = t
        // Only a non-negative step is changed: a task at STEP_VERIFY_FAILED (-14) keeps -14, one
        // at STEP_DOWNLOADED (1) becomes -10.
        if (stateCode >= 0) stateCode = STEP_FAILED
        log("[$configCode@$version] failed at step $stateCode: $t")
    }

    /** A newer version was downloaded and checked. */
    fun onNewVersion() {
        stateListener.onConfigNewVersion(configType, configCode, version)
    }

    /** The package was unpacked to path. */
    fun onUnpacked(path: String) {
        setStateCode(STEP_DONE)
        stateListener.onConfigUpdated(configType, configCode, version, path)
    }

    /**
     * success is true only at STEP_DONE, and error is empty when nothing was recorded.
     */
    fun toEventMap(context: Context): Map<String, String>? = mapOf(
        "productId" to productId,
        "configId" to configCode,
        "configType" to configType.toString(),
        "configVersion" to version.toString(),
        "step" to stateCode.toString(),
        "success" to isSuccess().toString(),
        "error" to (error?.toString() ?: ""),
        "packageName" to packageName,
        "deviceId" to deviceId,
        "netType" to DeviceInfo.getNetworkType(context),
        "timestamp" to System.currentTimeMillis().toString()
    )

    companion object {
        const val STEP_START = 0
        const val STEP_DOWNLOADED = 1
        const val STEP_VERIFIED = 2
        const val STEP_DONE = 3
        const val STEP_FAILED = -10
        const val STEP_DOWNLOAD_FAILED = -13
        const val STEP_VERIFY_FAILED = -14
        const val STEP_UNPACK_FAILED = -15

        fun create(
            maxCount: Int, productId: String, configCode: String, configType: Int, version: Int,
            packageName: String, deviceId: String, ctrl: CloudConfigCtrl,
            stateListener: IConfigStateListener, log: (String) -> Unit
        ): TaskStat = TaskStat(productId, configCode, configType, version, packageName, deviceId, stateListener, log)
    }
}
