/*
 * Checks a set of config codes against the server and then downloads, stores, deletes or reports
 * each one according to the version the server returns. requestUpdateConfigs schedules checkUpdate
 * on Scheduler, and checkUpdate claims the codes in requestingCodes, sends one request, verifies
 * the response and passes its items to handleUpdateItems. handleUpdateItems sorts each item by
 * server version and sends new versions to downloadConfig. downloadConfig appends network states
 * to networkRetryStates, which checkUpdate reads and clears after a failed pass to set
 * dirConfig.lastCheckState and decide whether to start a retry. downloadingConfigIds is shared
 * with callers of removeDownloading and is touched only under lock.
 */
package com.oplus.nearx.cloudconfig.datasource

import android.content.Context
import com.heytap.common.Logger
import com.oplus.nearx.cloudconfig.api.AreaHost
import com.oplus.nearx.cloudconfig.api.IConfigStateListener
import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.oplus.nearx.cloudconfig.bean.UpdateConfigItem
import com.oplus.nearx.cloudconfig.datasource.task.DatabaseHandleCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.FileHandleCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.NetSourceDownCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.PluginFileHandlerCloudTask
import com.oplus.nearx.cloudconfig.device.DeviceInfo
import com.oplus.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.cloudconfig.retry.IRetryPolicy
import com.oplus.nearx.cloudconfig.stat.Const
import com.heytap.nearx.net.ICloudHttpClient
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Holds no per-check state of its own apart from the three collections below, so one instance can
 * serve repeated and concurrent checks.
 */
internal class ConfigsUpdateLogic(
    val dirConfig: DirConfig,
    private val logger: Logger,
    private val stateListener: IConfigStateListener,
    private val httpClient: ICloudHttpClient,
    private val areaHost: AreaHost,
    private val retryPolicy: IRetryPolicy,
    private val checkUpdateRequest: CheckUpdateRequest,
    private val signatureKey: String,
    private val taskLogic: ILogic
) {

    private val logTag = ConfigsUpdateLogic::class.java.simpleName

    /**
     * Ids are added in handleUpdateItems just before each download and removed only through
     * removeDownloading; as a list it can hold one id more than once.
     */
    private val downloadingConfigIds = mutableListOf<String>()

    /**
     * A zero-length array used only as the monitor for downloadingConfigIds.
     */
    private val lock: ByteArray = ByteArray(0)

    /**
     * Codes whose check request is in flight; nullable because CheckUpdateConfigItem.configCode
     * may be null.
     */
    private val requestingCodes: CopyOnWriteArraySet<String?> = CopyOnWriteArraySet()

    /**
     * Holds network states recorded by failed or skipped downloads of a check, until that check has
     * read them. A 1 decides whether lastCheckState becomes 1 or 0.
     */
    private val networkRetryStates = CopyOnWriteArrayList<Int>()

    /**
     * 从正在下载列表中移除configId
     */
    fun removeDownloading(configId: String, type: Int, version: Int) {
        // An id that is not present is ignored; the type and version arguments play no part in the
        // removal. Only one occurrence is removed, so an id added twice stays listed once after
        // one call.
        synchronized(lock) {
            if (downloadingConfigIds.contains(configId)) {
                downloadingConfigIds.remove(configId)
            }
        }
    }

    /**
     * 通知配置项已删除
     */
    private fun notifyConfigDeleted(updateConfigItem: UpdateConfigItem, version: Int) {
        // Reported with code -8; a null type becomes 0 and a null code becomes an empty string.
        val errorMessage = "后台已删除停用配置，配置项code [${updateConfigItem.configCode}]，配置项Version [$version]，请检查对应配置项是否正确！！"
        stateListener.onConfigLoadFailed(
            updateConfigItem.configType ?: 0,
            updateConfigItem.configCode ?: "",
            -8,
            IllegalArgumentException(errorMessage)
        )
    }

    /**
     * 通知配置项已存在
     */
    private fun notifyConfigExists(updateConfigItem: UpdateConfigItem) {
        // Reported with code -5 and a fixed message, for a server version that is equal to or, for
        // non-plugin types, below the local one.
        stateListener.onConfigLoadFailed(
            updateConfigItem.configType ?: 0,
            updateConfigItem.configCode ?: "",
            -5,
            IllegalArgumentException("配置项已存在。")
        )
    }

    /**
     * 检测更新出错后，重试，并通知
     */
    private fun notifyCheckUpdateError(configList: List<CheckUpdateConfigItem>) {
        // The retry is started once per call, keyed by the current time in milliseconds, and then
        // every requested code is reported with type 0 and code -101.
        retryPolicy.startRetry(System.currentTimeMillis().toString())
        configList.forEach {
            stateListener.onConfigLoadFailed(0,
                it.configCode ?: "",
                -101,
                IllegalStateException(
                    "配置项 ：" + it.configCode + " 请求检查更新出错....."
                )
            )
        }
    }

    /**
     * 通知检测更新参数非法
     */
    private fun notifyInvalidConfig(configCode: String, configType: Int?) {
        // Reported with code -2. A null configType is sent as 0.
        val errorMessage =
            "非法的产品id 或 配置项code [${configCode}]，请检查配置后台对应配置项是否正确！！"
        logger.warn("DataSource", errorMessage)
        stateListener.onConfigLoadFailed(
            configType ?: 0,
            configCode,
            -2,
            IllegalArgumentException(errorMessage)
        )
    }

    /**
     * 验证 检测更新返回是否和请求的一致
     */
    private fun verifyResponseMatches(
        configList: List<CheckUpdateConfigItem>,
        response: CheckUpdateConfigResponse
    ): Boolean {
        //判断request 和 response 是否 能够匹配
        val responseCodeList = mutableListOf<String>()
        // A null or empty response list passes the check. Otherwise every requested code must
        // appear in the response; for requests [a, b] and response [a], b is reported with -11 and
        // false is returned at the first miss.
        if (!response.configs.isNullOrEmpty()) {
            response.configs.forEach {
                responseCodeList.add(it.configCode ?: "")
            }
            configList.forEach {
                if (!responseCodeList.contains(it.configCode)) {
                    stateListener.onConfigLoadFailed(
                        0, it.configCode ?: "",
                        -11,
                        IllegalStateException(
                            "response config_code:" + responseCodeList.toString()
                                    + " no match request config_code:" + it.configCode + ", response data:" + response.configs
                        )
                    )
                    return false
                }
            }
        }
        return true
    }

    /**
     * 返回当前配置版本
     */
    fun getConfigVersion(configCode: String): Int {
        // Reads the locally stored version for the code from dirConfig.
        return dirConfig.readInt(configCode)
    }

    /**
     * 检查更新
     */
    fun requestUpdateConfigs(context: Context, keyList: List<String>): Boolean {
        // Always returns true, whether or not a check was scheduled.
        val requestHost = areaHost.getHost()
        log(
            "正在请求更新 方法：requestUpdateConfigs  请求Host ： $requestHost   ",
            logTag
        )
        // When the checker refuses the host, nothing is scheduled and no listener is notified.
        if (Const.requestChecker().canRequest(requestHost)) {
            // Null or empty keys are dropped, and each local version is read inside the scheduled
            // block, so it reflects the state when the task runs, not when it was queued.
            Scheduler.execute { checkUpdate(context, keyList.filter { !it.isNullOrEmpty() }.map {
                CheckUpdateConfigItem(it, getConfigVersion(it))
            }) }
        }
        return true
    }

    /**
     * 检查 更新
     */
    private fun checkUpdate(context: Context, configList: List<CheckUpdateConfigItem>) {
        try {
            //过滤出当前未在请求中的配置项
            val realDownCheckList = mutableListOf<CheckUpdateConfigItem>()
            // Checking and claiming happen under one monitor so two concurrent checks cannot both
            // claim the same code.
            synchronized(requestingCodes) {
                configList.forEach {
                    if (!requestingCodes.contains(it.configCode)) {
                        realDownCheckList.add(it)
                    }
                }
                // If every code is already being checked, the call returns without a request and
                // without any callback.
                if (realDownCheckList.isEmpty()) {
                    return
                }
                requestingCodes.addAll(realDownCheckList.map {
                    // Each claimed code is announced through onConfigVersionChecking while the
                    // monitor is still held.
                    stateListener.onConfigVersionChecking(it.configCode.toString())//通知开始检查
                    it.configCode
                })
            }
            log("will checking $realDownCheckList", "Request")
            // Codes are released as soon as the request ends, with a response or an exception and
            // before the response is verified, so a later call can check them again.
            val response = try {
                checkUpdateRequest.checkUpdate(
                    areaHost.getHost(),
                    realDownCheckList,
                    dirConfig.conditionsDimen
                )
            } finally {
                requestingCodes.removeAll(realDownCheckList.map {
                    it.configCode
                })
            }
            // On a mismatch the -11 report is the only outcome: no retry is started and no item is
            // handled.
            if (verifyResponseMatches(realDownCheckList, response)) {
                //服务异常请求不成功时
                if (response.errorCode == null || response.errorCode != 200) {
                    log(
                        "request failed, errorCode is ${response.errorCode}. please check network , request params or server response",
                        "Request"
                    )
                    notifyCheckUpdateError(realDownCheckList)
                    return
                } else {
                    // 返回的更新列表为空时，通知状态。
                    if (response.configs.isNullOrEmpty()) {
                        // An empty update list is also treated as a failed check, yet a positive
                        // maxVersion is still saved; for maxVersion 7 and no configs, version 7 is
                        // stored and each code gets -101.
                        log("config update list is empty, need not to pull new configs", "Request")
                        notifyCheckUpdateError(realDownCheckList)
                        response.maxVersion?.let {
                            if (it > 0) {
                                dirConfig.saveProductVersion(it)
                            }
                        }
                        return
                    }
                    //检查更新返回的产品版本 maxVersion
                    if (response.maxVersion != null && (response.maxVersion ?: -1) > 0) {
                        //遍历处理更新列表 configs   全部更新成功时返回 true
                        if (handleUpdateItems(context, response.configs)) {
                            response.maxVersion?.let { //更新本地请求成功的产品版本
                                dirConfig.saveProductVersion(it)
                            }
                            // -1 marks the last check as fully successful.
                            dirConfig.lastCheckState = -1
                            // 更新成功后重置重试策略
                            retryPolicy.reset()
                        } else {
                            // A 1 comes from a Wi-Fi-only item, either skipped off Wi-Fi or failed
                            // while on Wi-Fi; for states [0, 1] the result is 1, for [0] or an
                            // empty list it is 0.
                            if (networkRetryStates.contains(1)) {
                                dirConfig.lastCheckState = 1
                            } else {
                                dirConfig.lastCheckState = 0
                            }
                            // Cleared so states from this check do not affect the next one.
                            networkRetryStates.clear()
                            //记录当前时间，启用重试
                            if (dirConfig.lastCheckState != 1 || !dirConfig.enabled) {
                                // The only case that skips the retry is state 1 while
                                // dirConfig.enabled is true; state 0 always starts one.
                                retryPolicy.startRetry(System.currentTimeMillis().toString())
                            }
                        }
                        //清理过期的配置项
                        dirConfig.cleanupStaleConfigs(response.configs)
                        return
                    } else {
                        // With a null or non-positive maxVersion, nothing is downloaded; only
                        // items with a null or non-positive version are reported below, and items
                        // with a positive version get no callback.
                        log("unavailable checkUpdate Request, maxVersion is 0", "Request")
                    }
                    val invalidConfigs = response.configs.filter {
                        (it.version ?: -1) <= 0
                    }
                    invalidConfigs.forEach {
                        // Each such item is reported as invalid with code -2, whatever its exact
                        // version.
                        notifyInvalidConfig(it.configCode ?: "", it.configType)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception from claiming, requesting or handling ends up here; by then the
            // finally above has already released the codes.
            log("checkUpdateRequest failed, reason is $e", "Request")
            // A null exception message is passed as an empty string.
            taskLogic.handleException(e.message ?: "", e)
        }
    }

    /**
     * Returns false when a Wi-Fi-only item is skipped, when taskStat is not successful after the
     * download and handling, or when anything is thrown; otherwise true.
     */
    private fun downloadConfig(context: Context, updateConfigItem: UpdateConfigItem): Boolean {
        var result = true
        // The network type is read once before downloading and used only for the Wi-Fi check.
        val currentNet = DeviceInfo.getNetworkType(context)
        val taskStat = taskLogic.createTaskStat(updateConfigItem)
        // Shadows the class logTag so every line for this item is tagged with its code.
        val logTag = "Down[${updateConfigItem.configCode}]"

        log(
            "检查网络状态: 当前为「${if (updateConfigItem.networkType == 1)
                "仅Wifi下载" else "有网络均可下载"}」", logTag
        )
        //如果 配置网络类型且是 wifi下载时，且当前网络非WIFI
        if (updateConfigItem.networkType != null) {
            // Only networkType 1 off Wi-Fi is skipped; a null or any other value downloads on any
            // network. A skipped item records 1, state -12 and a failure, but no custom event.
            if (updateConfigItem.networkType == 1 && currentNet != "WIFI") {
                networkRetryStates.add(1)
                taskStat.setStateCode(-12)
                //跳过该task，记录wifi下载失败情况
                stateListener.onConfigLoadFailed(
                    updateConfigItem.configType ?: 0, updateConfigItem.configCode ?: "",
                    taskStat.stateCode(),
                    IllegalStateException(
                        "当前设备网络类型 [${currentNet}] 与下载配置项：" + updateConfigItem.configCode
                                + " 设置网络类型 [WIFI] 不匹配 ,请检查当前设置网络..."
                    )
                )
                return false
            }
        }

        // The throwable is kept rather than rethrown so failure reporting and event recording
        // below still run.
        var throwable: Throwable? = null
        try {
            //下载并校验数据包，再按配置类型解压存放
            val sourceDownRet =
                NetSourceDownCloudTask(
                    dirConfig,
                    httpClient,
                    taskStat,
                    updateConfigItem,
                    signatureKey,
                    retryPolicy.retryTime().toInt()
                ).download()
            if (sourceDownRet.isSuccess) {
                log(
                    "配置项 [" + sourceDownRet.configData?.configId
                            + "]下载校验成功，文件目录为: " + sourceDownRet.sourceFile, logTag
                )
                // The handler is chosen by configType: 1 stores into the database, 2 into the file
                // directory, 3 into the plugin directory. Any other type is only logged, and the
                // result then depends on taskStat alone.
                when (updateConfigItem.configType) {
                    1 -> {
                        log(
                            "解压配置项[" + sourceDownRet.configData?.configId + "] 并存放至 数据库",
                            logTag
                        )
                        DatabaseHandleCloudTask(dirConfig, sourceDownRet, taskStat)
                            .process()
                    }
                    2 -> {
                        log(
                            "解压配置项[" + sourceDownRet.configData?.configId + "] 并存放至文件目录",
                            logTag
                        )
                        FileHandleCloudTask(dirConfig, sourceDownRet, taskStat)
                            .process()
                    }
                    3 -> {
                        log(
                            "解压配置项[" + sourceDownRet.configData?.configId + "] 存放至插件包目录",
                            logTag
                        )
                        PluginFileHandlerCloudTask(dirConfig, sourceDownRet, taskStat).process()
                    }
                    else -> {
                        log(
                            "未知的配置项" + sourceDownRet.configData?.configId
                                    + "]，解压失败", logTag
                        )
                    }
                }

            } else {
                // A failed download is only logged here; its report comes from taskStat below.
                log(
                    "配置项 [" + sourceDownRet.configData?.configId
                            + "] 下载失败...", logTag
                )
            }
        } catch (t: Throwable) {
            throwable = t
        }

        if (throwable == null) {
            // 下载过程未抛出异常
            if (!taskStat.isSuccess()) {
                // The state code and message come from taskStat, which the download and handling
                // tasks fill in.
                stateListener.onConfigLoadFailed(
                    updateConfigItem.configType ?: 0, updateConfigItem.configCode ?: "",
                    taskStat.stateCode(),
                    IllegalStateException(
                        "下载失败异常配置项：" + updateConfigItem.configCode + ", 错误信息 ：message-> " + taskStat.errorMessage()
                    )
                )
                //失败后 记录当前网络状态
                val tempNet = DeviceInfo.getNetworkType(context)
                log(
                    "cloudConfig:[" + updateConfigItem.configCode
                            + "].... 下载失败了,当前网络状态：" + tempNet, logTag
                )
                // The network is read again after the failure: UNKNOWN records 0, Wi-Fi for a
                // Wi-Fi-only item records 1, and any other case records nothing.
                if (tempNet == "UNKNOWN") {
                    //当前网络状态为 未知的情况下，则记录网络状态为 0
                    networkRetryStates.add(0)
                }
                if (tempNet == "WIFI" && updateConfigItem.networkType == 1) {
                    //当前为wifi且配置为仅wifi下载时，记录为 1
                    networkRetryStates.add(1)
                }
                result = false
            }
            // The event is recorded on success and on failure, whenever taskStat yields a map.
            taskStat.toEventMap(context)?.let { map ->
                taskLogic.recordCustomEvent(context, "10010", "10011", map)
            }
        } else {
            result = false
            // recordException runs inside try so the failure report and the event below run even
            // if it throws; such an exception still propagates after the finally block.
            try {
                taskStat.recordException(throwable)
            } finally {
                // Reported only if taskStat still shows failure once the exception is recorded.
                if (!taskStat.isSuccess()) {
                    stateListener.onConfigLoadFailed(
                        updateConfigItem.configType ?: 0, updateConfigItem.configCode ?: "",
                        taskStat.stateCode(),
                        IllegalStateException(
                            "下载失败异常配置项：" + updateConfigItem.configCode + ", 错误信息 ：message-> " + taskStat.errorMessage()
                        )
                    )
                    //失败后 记录当前网络状态
                    val tempNet = DeviceInfo.getNetworkType(context)
                    log(
                        "cloudConfig:[" + updateConfigItem.configCode
                                + "].... 下载失败了,当前网络状态：" + tempNet, logTag
                    )
                    if (tempNet == "UNKNOWN") {
                        //当前网络状态为 未知的情况下，则记录网络状态为 0
                        networkRetryStates.add(0)
                    }
                    if (tempNet == "WIFI" && updateConfigItem.networkType == 1) {
                        //当前为wifi且配置为仅wifi下载时，记录为 1
                        networkRetryStates.add(1)
                    }
                }
                taskStat.toEventMap(context)?.let { map ->
                    taskLogic.recordCustomEvent(context, "10010", "10011", map)
                }
            }
        }
        return result
    }

    /**
     * * 具体开始更新项目列表
     *  * 正式开始更新  版本号 判断
     *  * 返回值为 下载是否成功
     */
    private fun handleUpdateItems(context: Context, configs: List<UpdateConfigItem>): Boolean {
        // The outcome depends on serverVersion. If it is above 0, it is compared with the local
        // version. -1 means delete, -2 is invalid, and 0 (also a null version) means disabled.
        // Values below -2 are ignored.
        var isSuccess = true
        // Only downloads can make the result false; items reported as existing, deleted, invalid
        // or disabled leave it unchanged.
        for (updateConfigItem in configs) {
            val serverVersion = updateConfigItem.version ?: 0
            // Without a configCode the local version is -1, so any positive serverVersion leads to a
            // download.
            val currentVersion = updateConfigItem.configCode?.let { getConfigVersion(it) } ?: -1
            val finalConfigCode = updateConfigItem.configCode ?: ""
            val finalConfigType = updateConfigItem.configType ?: 0

            when {
                serverVersion > 0 -> {
                    when {
                        // An equal version means no download, reported with -5.
                        currentVersion == serverVersion -> {
                            notifyConfigExists(updateConfigItem)
                        }
                        // When the local version is newer, configType 3 is reported as deleted (-8);
                        // other types are reported as existing (-5).
                        currentVersion > serverVersion -> {
                            if (updateConfigItem.configType == 3) {
                                notifyConfigDeleted(updateConfigItem, currentVersion)
                            } else {
                                notifyConfigExists(updateConfigItem)
                            }
                        }
                        else -> {
                            log("start download ConfigItem: $updateConfigItem", logTag = "Down[${updateConfigItem.configCode}]")

                            //通知开始下载该配置项
                            stateListener.onConfigLoading(
                                finalConfigType,
                                finalConfigCode,
                                serverVersion
                            )

                            // The id is recorded before the download starts and is not removed in
                            // this method.
                            synchronized(lock) {
                                downloadingConfigIds.add(finalConfigCode)
                            }
                            // 下载并处理配置项
                            val thisResult = downloadConfig(context, updateConfigItem)
                            // downloadConfig is called before the && is evaluated, so later items
                            // are still downloaded after an earlier failure; for results true,
                            // false, true the method returns false.
                            isSuccess = isSuccess && thisResult
                        }
                    }
                }
                // -1 means delete: plugin items (type 3) are only reported, and other types remove
                // the local file for the stored version.
                serverVersion == -1 -> {
                    if (updateConfigItem.configType == 3) {
                        notifyConfigDeleted(updateConfigItem, currentVersion)
                    } else {
                        //后台通知删除，删除本地文件
                        //获取当前已下载的版本
                        val currentConfigVersion = getConfigVersion(finalConfigCode)
                        // The path is built from the code, the locally stored version and the
                        // type, so only that version's file is looked for.
                        val configFile: File = File(
                            dirConfig.buildFilePath(
                                finalConfigCode,
                                currentConfigVersion,
                                finalConfigType
                            )
                        )

                        //存在则删除本地文件
                        if (configFile.exists()) {
                            // The listener gets onConfigUpdated with version -1 and the removed
                            // file's path.
                            dirConfig.clearConfig(finalConfigCode, finalConfigType, configFile)
                            log("start delete local ConfigItem: $configFile", logTag = "Clean")
                            stateListener.onConfigUpdated(
                                finalConfigType,
                                finalConfigCode,
                                serverVersion,
                                configFile.path
                            )
                        } else {
                            log(
                                "unavailable module was found $finalConfigCode",
                                logTag = "Clean"
                            )
                            // The version passed here is serverVersion, so the message shows -1.
                            notifyConfigDeleted(updateConfigItem, serverVersion)
                        }
                    }
                }
                // -2 is reported as invalid with code -2.
                serverVersion == -2 -> {
                    notifyInvalidConfig(finalConfigCode, updateConfigItem.configType)
                }
                // A server version of 0, or a null one, is reported as disabled with code -3.
                serverVersion == 0 -> {
                    val errorMessage =
                        "后台已停用配置，配置项code [${finalConfigCode}]，请检查对应配置项是否正确！！"
                    logger.info("DataSource", errorMessage)

                    stateListener.onConfigLoadFailed(
                        finalConfigType,
                        finalConfigCode,
                        -3,
                        IllegalArgumentException(errorMessage)
                    )
                }
            }
        }
        return isSuccess
    }

    private fun log(message: Any, logTag: String) {
        // Every message goes to the debug level under the given tag.
        logger.debug(logTag, message.toString())
    }

}
