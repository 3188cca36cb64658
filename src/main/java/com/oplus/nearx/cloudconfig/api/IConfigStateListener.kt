/*
 * Observes configs as they move through their steps, reporting each with its type, id and a status
 * code. Further events report the network type, the configs built, and the configs loaded from the
 * cache or from packages shipped with the app.
 */
package com.oplus.nearx.cloudconfig.api

import com.oplus.nearx.cloudconfig.bean.ConfigData

/**
 * The steps of a config: checking, loading, updated (a version of 0 or less means removed),
 * failed.
 */
interface IConfigStateListener {
    fun onNetworkTypeChanged(networkType: String)

    fun onConfigVersionChecking(configId: String)

    fun onConfigLoading(type: Int, configId: String, status: Int)

    fun onConfigBuild(configIdList: List<String>)

    fun onConfigUpdated(type: Int, configId: String, status: Int, path: String)

    fun onConfigNewVersion(type: Int, configId: String, status: Int)

    fun onCacheConfigLoaded(configList: List<ConfigData>)

    fun onHardCodeLoaded(configList: List<ConfigData>)

    fun onConfigLoadFailed(type: Int, configId: String, status: Int, throwable: Throwable?)
}
