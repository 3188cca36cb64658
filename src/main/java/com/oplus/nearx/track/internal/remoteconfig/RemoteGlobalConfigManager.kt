/*
 * Holds one GlobalConfigControl for the process and copies the first entity of each config result
 * into three volatile backup-host strings, which stay empty until a result arrives. Calls other
 * than init do nothing while no control exists, and getProductVersion then returns null.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.GlobalConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.control.GlobalConfigControl
import com.oplus.nearx.track.internal.utils.getLogger

/**
 * Remote config shared by every app id (product 50351): the backup upload hosts.
 */
internal object RemoteGlobalConfigManager {

    private const val TAG = "RemoteGlobalConfigManager"

    private var control: GlobalConfigControl? = null

    /**
     * Remembered by init so setTestDevice can rebuild the control; 0 means init has not run.
     */
    private var appId: Long = 0L

    @Volatile
    var bizBackup: String = ""
        internal set

    @Volatile
    var techBackup: String = ""
        internal set

    @Volatile
    var balanceBackup: String = ""
        internal set

    /** Starts the shared control once; later calls keep the running one. */
    @Synchronized
    fun init(appId: Long, isTestDevice: Boolean) {
        if (control != null) return
        this.appId = appId
        control = GlobalConfigControl(appId, isTestDevice).apply {
            subscribeControl { list -> update(list) }
        }
    }

    private fun update(list: List<GlobalConfigEntity>) {
        getLogger().info(TAG, "global config result: $list")
        // An empty result keeps the hosts from the previous one.
        list.firstOrNull()?.let {
            bizBackup = it.bizBackupDomain
            techBackup = it.techBackupDomain
            balanceBackup = it.balanceBackupHost
        }
    }

    fun getProductVersion(): Pair<String, Int>? = control?.getProductInfo()

    fun notifyUpdate(productId: String, version: Int) {
        control?.updateSetting(productId, version)
    }

    fun checkUpdate() {
        control?.checkUpdate()
    }

    @Synchronized
    fun release() {
        control?.release()
        control = null
    }

    /** Switches the shared control to the test key. */
    @Synchronized
    fun setTestDevice(isTestDevice: Boolean) {
        if (appId == 0L) return
        // Both calls take this object's lock again, which a JVM monitor allows; the old control is
        // released before a new one is built with the same app id.
        release()
        init(appId, isTestDevice)
    }

    fun getBizBackupDomain(): String = bizBackup

    fun getTechBackupDomain(): String = techBackup

    fun getBackUploadHost(): String = balanceBackup
}
