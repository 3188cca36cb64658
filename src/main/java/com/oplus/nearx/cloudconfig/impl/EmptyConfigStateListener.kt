/*
 * Implements every IConfigStateListener callback as a no-op, so a subclass of this open class can
 * override only the events it cares about and silently ignore the others.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.api.IConfigStateListener
import com.oplus.nearx.cloudconfig.bean.ConfigData

internal open class EmptyConfigStateListener: IConfigStateListener {

    override fun onNetworkTypeChanged(networkType: String) {

    }

    override fun onConfigVersionChecking(configId: String) {

    }

    override fun onConfigLoading(type: Int, configId: String, status: Int) {

    }

    override fun onConfigBuild(configIdList: List<String>) {

    }

    override fun onConfigUpdated(type: Int, configId: String, status: Int, path: String) {

    }

    override fun onConfigNewVersion(type: Int, configId: String, status: Int) {

    }

    override fun onCacheConfigLoaded(configList: List<ConfigData>) {

    }

    override fun onHardCodeLoaded(configList: List<ConfigData>) {

    }

    /**
     * Failures are ignored as well, including any throwable passed in.
     */
    override fun onConfigLoadFailed(type: Int, configId: String, status: Int, throwable: Throwable?) {

    }
}
