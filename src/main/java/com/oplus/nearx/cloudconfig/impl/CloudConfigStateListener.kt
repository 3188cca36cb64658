/*
 * Tracks the lifecycle of each config id in a ConfigTrace, updating its state code as each event
 * arrives, then passes the same event on to the registered listeners and, for updated, new-version
 * and failed events, to the DataSourceManager callback. Most events create a trace for an id they
 * have not seen before, so traces appear in whatever order events arrive. preloadIds collects the
 * ids announced by onConfigBuild; traces created or refreshed later by version checking, cache
 * loading or hard-code loading take their preLoad flag from it. Listeners are always called on a
 * snapshot copy of the list.
 */
package com.oplus.nearx.cloudconfig.impl

import com.heytap.common.Logger
import com.oplus.nearx.cloudconfig.api.IConfigStateListener
import com.oplus.nearx.cloudconfig.bean.ConfigData
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.datasource.DataSourceManager
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal class CloudConfigStateListener(
    private val callback: DataSourceManager,
    private val dirConfig: DirConfig,
    private val logger: Logger
) : IConfigStateListener {

    /**
     * Ids announced by onConfigBuild, kept in arrival order; onConfigBuild appends only ids not
     * already present, so the list holds no duplicates.
     */
    private val preloadIds = mutableListOf<String>()

    /**
     * One trace per config id, holding its type, version, path, step and state code.
     */
    private val configTraces = ConcurrentHashMap<String, ConfigTrace>()

    /**
     * Downstream listeners that receive each event after the trace has been updated.
     */
    private val listeners = CopyOnWriteArrayList<IConfigStateListener>()

    /**
     * Returns the existing trace or creates one with the constructor's default preLoad, unlike the
     * event paths that look the id up in preloadIds.
     */
    fun getOrCreateTrace(configId: String): ConfigTrace {
        return configTraces.getOrPut(configId) {
            ConfigTrace(dirConfig, configId).also {
                logDebug("new Trace[$configId] is created.")
            }
        }
    }

    /**
     * Preloaded ids first, followed by every other traced id.
     */
    fun collectConfigIds(): List<String> {
        // Example: preloadIds [a, b] and traces {b, c} give ids [c] and a result of [a, b, c];
        // preloaded ids appear even when they have no trace yet.
        val ids = mutableListOf<String>()
        configTraces.keys.forEach {
            if (!preloadIds.contains(it)) {
                ids.add(it)
            }
        }
        return (preloadIds + ids).distinct()
    }

    override fun onNetworkTypeChanged(networkType: String) {
        // toList() iterates over a snapshot, so a listener added or removed during dispatch does
        // not change this round.
        listeners.toList().forEach { it.onNetworkTypeChanged(networkType) }
    }

    override fun onConfigVersionChecking(configId: String) {
        if (configTraces[configId] == null) {
            // A trace first created here is marked preLoad if onConfigBuild already announced the
            // id.
            configTraces[configId] = ConfigTrace(dirConfig, configId, preLoad = preloadIds.contains(configId))
            logDebug("new Trace[$configId] is create when onConfigVersionChecking....")
        }
        configTraces[configId]?.updateState(10)
        listeners.toList().forEach { it.onConfigVersionChecking(configId) }
    }

    override fun onConfigLoading(type: Int, configId: String, status: Int) {
        if (configTraces[configId] == null) {
            configTraces[configId] = ConfigTrace(dirConfig, configId)
            logDebug("new Trace[$configId] is create when onConfigLoading....")
        }
        configTraces[configId]?.let {
            // The step reported by the loader is stored before the state changes, so the trace
            // shows which step it reached.
            it.currentStep = status
            it.updateState(40)
        }
        listeners.toList().forEach { it.onConfigLoading(type, configId, status) }
    }

    override fun onConfigBuild(configIdList: List<String>) {
        logDebug("onConfigBuild and preload.. $configIdList")
        val curIds = mutableListOf<String>()
        // Only ids not yet preloaded go forward; e.g. preloadIds [a] and a build list [a, b] give
        // curIds [b], mark b's trace if it exists, and leave preloadIds as [a, b].
        configIdList.forEach {
            if (!preloadIds.contains(it)) {
                curIds.add(it)
            }
        }
        // Ids without a trace are not marked here; a trace created later by version checking,
        // cache loading or hard-code loading reads the flag from preloadIds.
        curIds.map {
            configTraces[it]?.preLoad = true
        }
        preloadIds.addAll(curIds)
        listeners.toList().forEach { it.onConfigBuild(configIdList) }
    }

    override fun onConfigUpdated(type: Int, configId: String, status: Int, path: String) {
        logDebug("onConfigUpdated .. [$configId, $type, $status] -> $path")
        // The version is saved only when the update produced a file path.
        if (path.isNotEmpty()) {
            dirConfig.saveInt(configId, status)
        }
        if (configTraces[configId] == null) {
            configTraces[configId] = ConfigTrace(dirConfig, configId)
            logDebug("new Trace[$configId] is create when onConfigUpdated....")
        }
        configTraces[configId]?.let {
            it.configType = type
            it.configPath = path
            it.configVersion = status
            // Example: status 3 gives state 101, while status 0 or below gives -8.
            it.updateState(
                if (status > 0)
                    101
                else -8
            )
        }
        listeners.toList().forEach { it.onConfigUpdated(type, configId, status, path) }
        // The callback receives the result only after every listener has been notified.
        callback.onResult(ConfigData(configId, type, status))
    }

    override fun onConfigNewVersion(type: Int, configId: String, status: Int) {
        if (configTraces[configId] == null) {
            configTraces[configId] = ConfigTrace(dirConfig, configId)
            logDebug("new Trace[$configId] is create when onConfigNewVersion....")
        }
        configTraces[configId]?.let {
            it.configType = type
            it.updateState(20)
        }
        listeners.toList().forEach { it.onConfigNewVersion(type, configId, status) }
        // The data source is told about the checked version after the listeners.
        callback.onConfigChecked(configId, type, status)
    }

    override fun onCacheConfigLoaded(configList: List<ConfigData>) {
        logDebug("onConfig cached .. $configList")
        configList.forEach { config ->
            dirConfig.saveInt(config.configId, config.configVersion)
            if (configTraces[config.configId] == null) {
                configTraces[config.configId] = ConfigTrace(
                    dirConfig,
                    config.configId,
                    config.configType,
                    config.configVersion,
                    preLoad = preloadIds.contains(config.configId)
                )
                logDebug("new Trace[${config.configId}] is create when onCacheConfigLoaded....")
            } else {
                configTraces[config.configId]?.let {
                    it.configType = config.configType
                    it.configVersion = config.configVersion
                    it.preLoad = preloadIds.contains(config.configId)
                }
            }
            configTraces[config.configId]?.let {
                // The file path is rebuilt from the id, version and type.
                val path = it.dirConfig.buildFilePath(config.configId, config.configVersion, config.configType)
                it.configPath = path
                it.updateState(1)
            }
        }
        listeners.toList().forEach { it.onCacheConfigLoaded(configList) }
    }

    override fun onHardCodeLoaded(configList: List<ConfigData>) {
        logDebug("on hardcoded Configs copied and preload.. $configList")
        configList.forEach { config ->
            if (configTraces[config.configId] == null) {
                // Hard-coded configs are flagged true in this branch and in the else branch;
                // unlike cache loading, no path is set and the state is not updated.
                configTraces[config.configId] = ConfigTrace(
                    dirConfig,
                    config.configId,
                    config.configType,
                    config.configVersion,
                    true,
                    preloadIds.contains(config.configId)
                )
                logDebug("new Trace[${config.configId}] is create when onHardCodeLoaded....")
            } else {
                configTraces[config.configId]?.let {
                    it.configType = config.configType
                    it.configVersion = config.configVersion
                    it.isHardCode = true
                    it.preLoad = preloadIds.contains(config.configId)
                }
            }
        }
        listeners.toList().forEach {
            it.onHardCodeLoaded(configList)
        }
    }

    override fun onConfigLoadFailed(type: Int, configId: String, status: Int, throwable: Throwable?) {
        logWarn("onConfig loading failed.. [$configId, $type] -> $status(message:$throwable)")
        // An unknown id gets no trace here; the failure is still dispatched and reported.
        configTraces[configId]?.let {
            it.currentStep = status
            it.updateState(200)
        }
        listeners.toList().forEach { it.onConfigLoadFailed(type, configId, status, throwable) }
        // onError always receives a non-null throwable; without one, the message carries the
        // failed step.
        callback.onError(throwable ?: IllegalStateException("download failed, current step is $status"))
    }

    /**
     * Debug and warning output share TAG so all state messages can be filtered together.
     */
    fun logDebug(message: String) {
        logger.debug(TAG, message)
    }

    fun logWarn(message: String) {
        logger.warn(TAG, message)
    }

    companion object {
        private const val TAG = "ConfigState"
    }
}
