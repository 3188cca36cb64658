/*
 * Coordinates the three places config data comes from: hardcoded sources, configs already stored
 * in dirConfig, and network update checks. validateLocalConfigs drives startup in a fixed order
 * and reports each stage to stateListener. checkUpdate and requestConfigIfNeeded hand config ids
 * to a lazily built ConfigsUpdateLogic, which exists only when the controller provides an AreaHost
 * service. The class is also the Callback for loaded ConfigData and the ILogic that update tasks
 * call back into. Through ILogic it forwards events and exceptions to the controller and builds
 * TaskStat objects from its own product id, limits and match conditions.
 */
package com.oplus.nearx.cloudconfig.datasource

import android.content.Context
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.AreaHost
import com.oplus.nearx.cloudconfig.api.Callback
import com.oplus.nearx.cloudconfig.api.IHardcodeSources
import com.oplus.nearx.cloudconfig.bean.ConfigData
import com.oplus.nearx.cloudconfig.bean.UpdateConfigItem
import com.oplus.nearx.cloudconfig.datasource.task.DatabaseHandleCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.FileHandleCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.LocalSourceCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.LogicDispatcher
import com.oplus.nearx.cloudconfig.datasource.task.PluginFileHandlerCloudTask
import com.oplus.nearx.cloudconfig.device.MatchConditions
import com.oplus.nearx.cloudconfig.impl.CloudConfigStateListener
import com.oplus.nearx.cloudconfig.retry.DefaultRetryPolicy
import com.oplus.nearx.cloudconfig.retry.IRetryPolicy
import com.oplus.nearx.cloudconfig.stat.TaskStat
import com.oplus.nearx.cloudconfig.util.isNetworkAvailable
import com.oplus.nearx.env.ConstEnv
import com.heytap.nearx.net.ICloudHttpClient
import java.io.ByteArrayInputStream

/**
 * 数据源逻辑处理类
 */
internal class DataSourceManager private constructor(
    private val controller: CloudConfigCtrl,
    private val productId: String,
    private val maxConfigCount: Int,
    private val dirConfig: DirConfig,
    private val matchConditions: MatchConditions
) : Callback<ConfigData>, ILogic {

    /**
     * Looked up from the environment on every call rather than stored, so each task that is
     * created gets the value current for this controller.
     */
    private fun signatureKey() = ConstEnv.INSTANCE.signatureKey(controller)

    private var dirState = dirConfig.conditionsDimen

    /**
     * 配置列表更新状态监听服务
     */
    val stateListener = CloudConfigStateListener(this, dirConfig, controller.logger)

    /**
     * 配置列表更新服务，未配置 AreaHost 时为空
     */
    private val configsLogic: ConfigsUpdateLogic? by lazy {
        // The services are looked up once, on first access of configsLogic. A missing HTTP client
        // or retry policy falls back to a default. A missing AreaHost leaves configsLogic null,
        // and lazy keeps that null, so later update requests do nothing and checkUpdate returns
        // false.
        val httpClient = controller.getService(ICloudHttpClient::class.java)
            ?: ICloudHttpClient.defaultClient()
        val areaHost = controller.getService(AreaHost::class.java)
        val retryPolicy =
            controller.getService(IRetryPolicy::class.java) ?: DefaultRetryPolicy()
        if (areaHost != null) {
            ConfigsUpdateLogic(
                dirConfig,
                controller.logger,
                stateListener,
                httpClient,
                areaHost,
                retryPolicy,
                CheckUpdateRequest(
                    httpClient,
                    controller.logger,
                    productId,
                    matchConditions
                ),
                signatureKey(),
                this
            )
        } else {
            null
        }
    }


    override fun onError(t: Throwable) {
        logMessage("on config Data loaded failure: $t")
    }

    /**
     * Called once a config has loaded. It tells the update logic to drop this id, type and version
     * from its downloading set, and does nothing when configsLogic is null.
     */
    override fun onResult(result: ConfigData) {
        configsLogic?.removeDownloading(
            result.configId,
            result.configType,
            result.configVersion
        )
    }

    /**
     * 失败所有的请求
     */
    fun failCheckingConfigs() {
        // Marks each id returned by collectConfigIds as failed with the same code and exception. A
        // null entry cannot be reported and is only logged.
        stateListener.collectConfigIds().forEach {
            it?.let { configId ->
                stateListener.onConfigLoadFailed(
                    0,
                    configId,
                    -4,
                    IllegalStateException("request configs failed [timeInterval or network Useless] when checking update..")
                )

            } ?: logMessage("Exception State checkingList[] configId:$it is null ")
        }
    }

    override fun recordCustomEvent(
        context: Context,
        categoryId: String,
        eventId: String,
        map: Map<String, String>
    ) {
        controller.recordCustomEvent(context, categoryId, eventId, map)
    }

    override fun handleException(msg: String, throwable: Throwable) {
        controller.handleException(msg, throwable)
    }

    /**
     * Missing item fields fall back to an empty code, type 0 and version -1. Messages from the
     * task are logged under the "TASK" tag.
     */
    override fun createTaskStat(configItem: UpdateConfigItem): TaskStat {
        return TaskStat.create(
            maxConfigCount,
            productId,
            configItem.configCode ?: "",
            configItem.configType ?: 0,
            configItem.version ?: -1,
            matchConditions.packageName,
            matchConditions.deviceId,
            controller,
            stateListener,
            { message -> logMessage(message, "TASK") }
        )
    }

    /**
     * All messages from this class go to the controller logger at info level, with "DataSource" as
     * the default tag.
     */
    private fun logMessage(msg: Any, tag: String? = "DataSource") {

        controller.logger.info(tag, msg.toString())
    }

    fun onConfigChecked(configId: String, configType: Int, version: Int) {

        controller.onConfigChecked(
            configType,
            configId,
            version
        )
    }

    /**
     * Returns the listener's trace for the id, creating it if absent. copyAssetsConfigs passes
     * this to LocalSourceCloudTask as a lambda, so a trace is created only when the task asks for
     * one.
     */
    private fun trace(configId: String) = stateListener.getOrCreateTrace(configId)

    /**
     * 检测配置，并在必要时更新配置
     *
     * @param context      上下文
     * @param keyList 更新列表
     */
    fun checkUpdate(
        context: Context,
        keyList: List<String>
    ): Boolean {
        //需要更新的config列表: the given ids and every tracked one
        val realUpdateConfig = (keyList + stateListener.collectConfigIds()).distinct()
        val isNetworkOn = isNetworkAvailable(context)
        logMessage("正在请求更新 方法：checkUpdate  网路状态 ： $isNetworkOn   ")
        // Returns false when there is no id, the network is off, or there is no configsLogic.
        return if (realUpdateConfig.isNotEmpty() && isNetworkOn) {
            // For example, keyList [a, b] with tracked ids [b, c] is sent as one request for [a,
            // b, c].
            configsLogic?.requestUpdateConfigs(context, realUpdateConfig.toList())
                ?: false
        } else {
            false
        }
    }

    /**
     * 将 asset 中的预置 config copy到 local中
     * @param context Context
     */
    fun copyAssetsConfigs(
        context: Context,
        hardcodeSources: List<IHardcodeSources>
    ): List<ConfigData> {

        // Processes the hardcoded sources one at a time. A source that throws is logged and
        // reported to the controller without stopping the rest. Only successful results that carry
        // configData end up in the returned list.
        return mutableListOf<ConfigData>().also { newLocalConfigList ->
            hardcodeSources.forEach {
                try {
                    // Reads the source's bytes into a result. The result's configType then selects
                    // which follow-up task stores it below.
                    val localSourceRet =
                        LocalSourceCloudTask(
                            dirConfig,
                            ByteArrayInputStream(it.sourceBytes()),
                            signatureKey(),
                            { trace(it) }
                        ).process()

                    if (localSourceRet.isSuccess) {
                        // Type 1 goes to the database task, 2 to the file task and 3 to the plugin
                        // file task. Any other type runs no follow-up task, but its non-null
                        // configData is still added to the returned list.
                        when (localSourceRet.configData?.configType) {
                            1 -> {
                                logMessage("Local unzip ConfigItem[${localSourceRet.configData?.configId}] and copy to database dir: $localSourceRet", "Asset")

                                //更新数据库信息
                                DatabaseHandleCloudTask(
                                    dirConfig,
                                    localSourceRet,
                                    null
                                ).process()
                            }
                            2 -> {
                                logMessage("Local unzip ConfigItem[${localSourceRet.configData?.configId}] and copy to file dir: $localSourceRet", "Asset")

                                // 进行文件的操作
                                FileHandleCloudTask(
                                    dirConfig,
                                    localSourceRet,
                                    null
                                ).process()


                            }
                            3 -> {
                                logMessage("Local unzip ConfigItem[${localSourceRet.configData?.configId}] and copy to ZipFile dir: $localSourceRet", "Asset")

                                PluginFileHandlerCloudTask(
                                    dirConfig,
                                    localSourceRet,
                                    null
                                ).process()

                            }
                        }
                        // 更新处理后的configData
                        val configItem = localSourceRet.configData ?: return@forEach
                        newLocalConfigList.add(configItem)
                    } else {
                        logMessage("Local ConfigItem[${localSourceRet.configData?.configId}] ," +
                                "$localSourceRet taskName:LocalSourceCloudTask checkFileFailed", "Asset")
                    }

                } catch (e: Exception) {

                    // Falls back to a fixed text when the exception has no message, so
                    // handleException always receives a non-empty string.
                    val errorString = e.message ?: "copy default assetConfigs failed: "

                    logMessage("copy default assetConfigs failed: $e", "Asset")
                    controller.handleException(errorString, e)
                }
            }

        }
    }

    /**
     * Registers ids with the listener through the same onConfigBuild call that
     * validateLocalConfigs uses for the default configs.
     */
    fun registerConfigs(configList: List<String>) {
        stateListener.onConfigBuild(configList)
    }

    fun requestConfigIfNeeded(context: Context, configId: String, networkAvailable: Boolean) {
        // Requests only when dirConfig holds a value of 0 or less for this id and LogicDispatcher
        // has no running task for it. An id with a positive stored value, or one already in
        // flight, is skipped.
        if (dirConfig.readInt(configId) <= 0 && !LogicDispatcher.getInstance().isRunning(configId)) {
            // Without a network the id is failed at once, with the same code and error that
            // failCheckingConfigs uses, instead of being requested.
            if (!networkAvailable) {
                stateListener.onConfigLoadFailed(
                    0,
                    configId,
                    -4,
                    IllegalStateException("request configs failed [timeInterval or network Useless] when checking update..")
                )
                return
            }
            // The result is ignored, and nothing happens when configsLogic is null because no
            // AreaHost was provided.
            configsLogic?.requestUpdateConfigs(context, listOf(configId))
        }
    }

    /**
     * 获取产品资源的配置描述信息
     */
    fun loadLocalConfigs(): List<ConfigData> {

        logMessage("start checkout local configFiles and do merge when duplicated.")
        // Any exception from validating the directory is reported to the controller and turned
        // into an empty list, so startup continues with no local configs.
        return try {
            dirConfig.validateLocalConfigs()
        } catch (e: Exception) {
            logMessage("checkUpdateRequest failed, reason is $e", "Request")
            controller.handleException(e.message ?: "", e)
            mutableListOf()
        }.also {
            logMessage("refresh local configs and newConfigList is $it")
        }

    }

    fun validateLocalConfigs(
        context: Context,
        hardcodeSources: List<IHardcodeSources>,
        defaultConfigs: List<String>,
        callback: ((List<ConfigData>, ()-> Unit) -> Unit)
    ) {
        // Order matters: defaults are registered first, then hardcoded sources are copied and
        // reported before local configs are read, so the local scan sees the freshly copied
        // assets. onCacheConfigLoaded runs only if the callback invokes the passed function.
        stateListener.onConfigBuild(defaultConfigs)
        val assetConfigs = copyAssetsConfigs(context, hardcodeSources)
        stateListener.onHardCodeLoaded(assetConfigs)

        // When local validation fails this list is empty, and the callback is still invoked with
        // it.
        val configs = loadLocalConfigs()
        callback(configs) {
            stateListener.onCacheConfigLoaded(configs)
        }
    }

    companion object {
        /**
         * Factory for the private constructor. It takes the same arguments in the same order and
         * adds no checks of its own.
         */
        fun create(
            controller: CloudConfigCtrl,
            productId: String,
            maxConfigCount: Int,
            dirConfig: DirConfig,
            matchConditions: MatchConditions
        ) = DataSourceManager(
            controller,
            productId,
            maxConfigCount,
            dirConfig,
            matchConditions
        )
    }
}
