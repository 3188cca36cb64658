/*
 * Wraps one cloud-config product: a CloudConfigCtrl is created lazily on first access to control
 * and is configured from global settings, with the subclass supplying the parser and the entity
 * classes. Because the lazy block calls the abstract methods, they run only after the subclass has
 * finished construction. checkUpdate limits forced update checks to one per 30 seconds.
 * updateSetting forwards version notices only for the matching productId, and release destroys the
 * control.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import android.content.Context
import com.heytap.common.LogLevel
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.DynamicAreaHost
import com.oplus.nearx.cloudconfig.Env
import com.oplus.nearx.cloudconfig.api.ConfigParser
import com.oplus.nearx.cloudconfig.device.ApkBuildInfo
import com.oplus.nearx.cloudconfig.retry.DefaultRetryPolicy
import com.heytap.nearx.net.INetworkCallback
import com.oplus.nearx.track.internal.common.TrackEnv
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.remoteconfig.CloudConfigLogHook
import com.oplus.nearx.track.internal.remoteconfig.CloudHttpClient
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import com.oplus.nearx.track.internal.utils.getLogger
import java.io.File
import java.util.Arrays
import kotlin.math.abs

abstract class BaseControl(
    appId: Long,
    protected val productId: String,
    private val autoUpdate: Boolean = false
) {


    /**
     * This is the time in milliseconds of the last check that was allowed through. Its start value
     * of 0 makes the first call pass, because now minus 0 is far above 30000.
     */
    var lastCheckTime = 0L

    /**
     * by lazy uses a synchronized initializer by default, so concurrent first reads build a single
     * CloudConfigCtrl. Deferring the build until here means subclass fields such as config keys
     * are already set when createParser runs.
     */
    val control: CloudConfigCtrl by lazy {
        val cloudHttpClient = CloudHttpClient(appId)
        newCloudConfigCtrl(
            productId = productId,
            client = cloudHttpClient,
            parser = createParser(),
            entityClasses = *getEntityClasses().toTypedArray()
        )
    }

    abstract fun createParser(): ConfigParser

    abstract fun getEntityClasses(): List<Class<*>>

    /**
     * The control's result is returned only when more than 30000 ms have passed; otherwise the
     * method returns false without a network call. lastCheckTime is set before the call, so a
     * failed check still blocks the next 30 s. For example, with last=100000, now=125000 gives
     * 25000 and returns false, while now=131000 gives 31000 and checks. abs makes a clock moved
     * back by more than 30 s count as due.
     */
    fun checkUpdate(): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        val isTimeToUpdate =
            abs(currentTimeMillis - lastCheckTime) > 30000L
        getLogger().debug(
            "BaseControl",
            "[$productId] [${this::class.java.simpleName}] checkUpdate lastCheckTime=$lastCheckTime, " +
                    "interval =${abs(currentTimeMillis - lastCheckTime)}, isTimeToUpdate=$isTimeToUpdate"
        )
        if (isTimeToUpdate) {
            lastCheckTime = currentTimeMillis
            return control.checkUpdate(true).apply {
                if (this) {
                    getLogger().debug("BaseControl", "[${productId}] [${this@BaseControl::class.java.simpleName}] checkUpdate productId of [$productId], checkUpdate success!")
                } else {
                    getLogger().debug("BaseControl", "[$productId] [${this@BaseControl::class.java.simpleName}] checkUpdate productId of [$productId], checkUpdate fail!")
                }
            }
        }
        return false
    }

    /**
     * Only TrackEnv.TEST maps to Env.TEST; every other value maps to RELEASE.
     */
    private fun getEnv() = when (GlobalConfigHelper.getEnv()) {
        TrackEnv.TEST -> Env.TEST
        else -> Env.RELEASE
    }

    /**
     * Each asset name under track_default gets the directory prefix, so "a.json" becomes
     * "track_default/a.json" where the separator is "/". Stripping "compass_" makes "compass_123"
     * keep names containing "123". The method returns null when assets.list does.
     */
    private fun listLocalAssets(context: Context, productId: String): Array<String>? {
        val localAssets = context.assets.list("track_default")
            ?.map {
                "track_default${File.separator}$it"
            }
            ?.toTypedArray()

        // 只取匹配当前 productId 的文件
        return localAssets?.filter { it.contains(productId.removePrefix("compass_")) }
            ?.toTypedArray()
    }

    fun getProductInfo(): Pair<String, Int> = control.productVersion()

    /**
     * Notices for other productIds are ignored, so the same notice can be sent to every control
     * and only the owner acts on it.
     */
    fun updateSetting(productId: String, version: Int) {
        if (this.productId == productId) {
            control.notifyProductUpdated(version)
        }

    }

    /**
     * A missing OS version is stored as an empty string in extMap, so the map value is never null.
     */
    private fun newCloudConfigCtrl(
        context: Context = GlobalConfigHelper.context,
        productId: String,
        client: CloudHttpClient,
        parser: ConfigParser,
        vararg entityClasses: Class<*>
    ): CloudConfigCtrl {
        // 构建 CloudConfigCtrl
        val apkBuildInfo = ApkBuildInfo(
            appVersion = GlobalConfigHelper.getAppVersion(),
            extMap = mapOf("C_OS_VERSION" to (PhoneMsgUtil.getOsVersion() ?: ""))
        )

        val builder = CloudConfigCtrl.Builder()
            .setEnv(getEnv())
            .setLogLevel(LogLevel.LEVEL_VERBOSE)
            .setLogHook(CloudConfigLogHook())
            .setProductId(productId)
            .setAreaHost(DynamicAreaHost())
            .setConfigParser(parser, *entityClasses)
            .setBuildInfo(apkBuildInfo)

        // Default configs are set only when at least one matching asset exists; otherwise the
        // builder keeps its own default.
        listLocalAssets(context, productId).let { localAssets ->
            if (!localAssets.isNullOrEmpty()) {
                getLogger().debug(
                    TAG,
                    "productId of [$productId], localAssets is [${Arrays.toString(localAssets)}]!"
                )
                builder.setDefaultConfigs(*localAssets)
            }
        }

        // The network check reads GlobalConfigHelper each time the library asks, so a change in
        // network permission applies without rebuilding the control. Net listening follows
        // autoUpdate.
        val configBuilder = builder.setRetryPolicy(DefaultRetryPolicy(3, 30))
            .setNetworkCallback(object : INetworkCallback {
                override fun isNetworkAvailable(): Boolean {
                    return GlobalConfigHelper.isNetworkAllowed()
                }
            })
            .setNetListening(autoUpdate)


        return configBuilder.setHttpClient(client).build(context)
    }

    open fun release() {
        // If control was never read, this builds it first and then destroys it.
        control.destroy()
    }

    companion object {
        private const val TAG = "BaseControl"
    }
}
