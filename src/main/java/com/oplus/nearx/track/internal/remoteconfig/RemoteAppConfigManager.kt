/*
 * Builds one app's remote configuration by subscribing to two cloud-config controls and caching
 * what they deliver in a GlobalCloudConfig. init starts the global manager, registers callbacks
 * that copy domains, app settings, event rules and blacklists into cloudConfig, and keeps
 * references to the controls. Getters then read that cache, while checkUpdate, notifyUpdate and
 * release fan out to the global manager and both controls. Until init has run, both control
 * references are null, so these calls reach only the global manager.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.log.HLogManager
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.GlobalCloudConfig
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.remoteconfig.control.AppConfigControl
import com.oplus.nearx.track.internal.remoteconfig.control.GlobalDomainControl
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper
import com.oplus.nearx.track.internal.utils.getLogger
import kotlin.random.Random

internal class RemoteAppConfigManager(val appId: Long) : IRemoteConfig {

    private var domainControl: GlobalDomainControl? = null

    private var appConfigControl: AppConfigControl? = null

    /**
     * Holds the latest values the subscriptions deliver; most getters read from here, so before
     * the first callback they return whatever defaults GlobalCloudConfig starts with.
     */
    private val cloudConfig: GlobalCloudConfig = GlobalCloudConfig()

    /**
     * Declared after cloudConfig because the initializer reads cloudConfig.appConfig, and Kotlin
     * runs property initializers in declaration order; placed above, it would read an unset field.
     */
    private var hashUploadTime: Long = pickRandomHashTime()

    override fun init(isTestDevice: Boolean) {
        getLogger().info(
            "RemoteConfigManager",
            "appId=[$appId] init appConfig starting... isTestDevice=[$isTestDevice]"
        )
        // Starts the global config with the same test-device flag before the app-specific controls
        // are created.
        RemoteGlobalConfigManager.init(appId, isTestDevice)
        //==========Query the CloudConfig global domains configurations =========
        GlobalDomainControl(appId, isTestDevice).apply {
            subscribeControl {
                getLogger().info(
                    "RemoteConfigManager",
                    "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... globalDomain result: $it"
                )
                cloudConfig.updateGlobalDomains(it)
            }

            // Stored after the subscription is registered so later checkUpdate, notifyUpdate and
            // release calls reach this control.
            domainControl = this
        }

        //==========Query the CloudConfig application configurations =========
        AppConfigControl(appId, isTestDevice).apply {
            subscribeAppConfigEntityControl {
                getLogger().info(
                    "RemoteConfigManager",
                    "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... appConfig result: $it"
                )
                cloudConfig.appConfig = it

                // Re-picked because the new config may carry a different
                // hashTimeFrom/hashTimeUntil range; without this the value picked from the
                // defaults at construction would stay in use.
                hashUploadTime = pickRandomHashTime()
                getLogger().info(
                    "RemoteConfigManager",
                    "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success update hashUploadTime:$hashUploadTime"
                )

                // Only a device not already treated as a test device checks the delivered list. A
                // match is saved as true and never cleared here, so later init calls using the
                // default parameter start in test mode, while this session keeps isTestDevice
                // false.
                if (!isTestDevice) {
                    getLogger().info(
                        "RemoteConfigManager",
                        "appId=[$appId] isTestDevice=[$isTestDevice] environment is release, check current device is in the testDeviceList..."
                    )

                    val testDevice =
                        CheckTestDeviceUtils.isTestDevice(appId, it.testDeviceList)
                    //when match a device then save "isTestDevice" to SharePreferences.
                    if (testDevice)
                        SharePreferenceHelper.getSp().putBoolean("isTestDevice", testDevice)
                }

                //set Hlog function
                if (HLogManager.getInstance().isAvailable() && it.enableHLog) {
                    HLogManager.getInstance().init(GlobalConfigHelper.hLogSettings)
                    HLogManager.getInstance().setEnable(it.enableHLog)
                }
                getLogger().info(
                    "HLog",
                    "appId=[$appId], HLog function is ${it.enableHLog}"
                )
            }

            // Event rules and the blacklist arrive through separate callbacks and replace their
            // parts of the cache independently of the app config.
            subscribeEventRuleEntityControl {
                cloudConfig.setEventRules(it)
                getLogger().info(
                    "RemoteConfigManager",
                    "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... eventRule result: $it"
                )
            }

            subscribeBlackEntityControl {
                cloudConfig.setEventBlacklist(it)
                getLogger().info(
                    "RemoteConfigManager",
                    "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... blackEventRule result: $it"
                )
            }
            appConfigControl = this
        }
    }

    override fun getBizDomain(): String {
        return cloudConfig.bizDomain
    }

    override fun getEventRules(): Map<String, EventRuleEntity> {
        return cloudConfig.eventRules
    }

    /**
     * Collects up to three pairs in a fixed order: global manager, domain control, app control. A
     * null source, including a control before init, is skipped, so the list can be empty.
     */
    override fun getProductVersions(): List<Pair<String, Int>> {
        getLogger().info(
            "RemoteConfigManager",
            "appId=[$appId] ===getProductVersion==="
        )
        val productVersions = mutableListOf<Pair<String, Int>>()
        RemoteGlobalConfigManager.getProductVersion()?.let { productVersions.add(it) }
        domainControl?.getProductInfo()?.let { productVersions.add(it) }
        appConfigControl?.getProductInfo()?.let { productVersions.add(it) }

        return productVersions
    }

    override fun getDisableNetConnectedFlush(): Boolean {
        getLogger().info(
            "RemoteConfigManager",
            "appId=[$appId] getDisableNetConnectedFlush: ${cloudConfig.appConfig.disableNetConnectedFlush}"
        )
        return cloudConfig.appConfig.disableNetConnectedFlush
    }

    override fun isEnableHLog(): Boolean {
        getLogger().info(
            "RemoteConfigManager",
            "appId=[$appId] isEnableHLog: ${cloudConfig.appConfig.enableHLog}"
        )
        return cloudConfig.appConfig.enableHLog
    }

    override fun getBalanceSwitch(): Boolean {
        getLogger().info(
            "RemoteConfigManager",
            "appId=[$appId] getBalanceSwitch: ${cloudConfig.appConfig.balanceSwitch}"
        )
        return cloudConfig.appConfig.balanceSwitch
    }

    /**
     * Unlike the other interval getters, this returns the randomly picked value rather than a
     * config field.
     */
    override fun getHashUploadIntervalTime(): Long {
        getLogger().info(
            "RemoteConfigManager",
            "appId=[$appId] getHashUploadIntervalTime: ${hashUploadTime}"
        )
        return hashUploadTime
    }

    override fun getEnableFlush(): Boolean {
        getLogger().info(
            "RemoteConfigManager",
            "appId=[$appId] getEnableFlush: ${cloudConfig.appConfig.enableFlush}"
        )
        return cloudConfig.appConfig.enableFlush
    }

    override fun getTechDomain(): String {
        return cloudConfig.techDomain
    }

    override fun getUploadIntervalCount(): Int {
        getLogger().info(
            "RemoteConfigManager",
            "appId=[$appId] getUploadIntervalCount: ${cloudConfig.appConfig.uploadIntervalCount}"
        )
        return cloudConfig.appConfig.uploadIntervalCount
    }

    override fun getHashUploadIntervalCount(): Int {
        getLogger().info(
            "RemoteConfigManager",
            "appId=[$appId] getHashUploadIntervalCount: ${cloudConfig.appConfig.hashUploadIntervalCount}"
        )
        return cloudConfig.appConfig.hashUploadIntervalCount
    }

    override fun getUploadIntervalTime(): Long {
        getLogger().info(
            "RemoteConfigManager",
            "appId=[$appId] getUploadIntervalTime: ${cloudConfig.appConfig.uploadIntervalTime}"
        )
        return cloudConfig.appConfig.uploadIntervalTime
    }

    override fun getBalanceHeaderSwitch(): Long {
        getLogger().info(
            "RemoteConfigManager",
            "appId=[$appId] getBalanceHeaderSwitch: ${cloudConfig.appConfig.balanceHeadSwitch}"
        )
        return cloudConfig.appConfig.balanceHeadSwitch
    }

    /**
     * Unlike getProductVersions, reports only the app-config control's product, and null before
     * init.
     */
    override fun getProductVersion(): Pair<String, Int>? {
        return appConfigControl?.getProductInfo()
    }

    /**
     * Forwards the same product update to the global manager and both controls; a control not yet
     * created is skipped.
     */
    override fun notifyUpdate(productId: String, productVersion: Int) {
        getLogger().info(
            "RemoteConfigManager",
            "appId=[$appId] ===notifyUpdate==="
        )
        RemoteGlobalConfigManager.notifyUpdate(productId, productVersion)
        domainControl?.updateSetting(productId, productVersion)
        appConfigControl?.updateSetting(productId, productVersion)
    }

    override fun getBlackEventRules(): Map<String, EventBlackEntity> {
        return cloudConfig.eventBlacklist
    }

    /**
     * Results of the refresh come back through the callbacks registered in init, not as a return
     * value.
     */
    override fun checkUpdate() {
        getLogger().info("RemoteConfigManager", "appId=[$appId] ===checkUpdate===")
        RemoteGlobalConfigManager.checkUpdate()
        domainControl?.checkUpdate()
        appConfigControl?.checkUpdate()
    }

    override fun release() {
        getLogger().info("RemoteConfigManager", "appId=[$appId] ===release===")
        // The global manager is reached statically rather than through this instance, so it is
        // released along with this instance's two controls.
        RemoteGlobalConfigManager.release()
        domainControl?.release()
        appConfigControl?.release()
    }

    /**
     * Picks a random time inside the configured range. With from 1000 and until 5000,
     * nextLong(1000, 5001) gives 1000..5000 inclusive; equal bounds of 3000 give exactly 3000. If
     * the bounds are swapped (from 5000, until 1000), nextLong(1000, 5000) gives 1000..4999, so
     * the larger bound is excluded.
     */
    private fun pickRandomHashTime(): Long {
        val hashTimeFrom = cloudConfig.appConfig.hashTimeFrom
        val hashTimeUntil = cloudConfig.appConfig.hashTimeUntil

        return if (hashTimeFrom <= hashTimeUntil)
            Random.nextLong(hashTimeFrom, hashTimeUntil + 1)
        else
            Random.nextLong(hashTimeUntil, hashTimeFrom)
    }

    companion object {

    }
}
