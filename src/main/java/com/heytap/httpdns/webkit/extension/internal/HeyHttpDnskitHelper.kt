/*
 * Builds a HeyCenter wired for HTTP DNS from a ConfigNearX, or returns null when no config is
 * given. It first makes a logger from the config's level and optional hook. It then adds URL
 * parsing, an optional request handler and APK info through the static HeyCenter.addService, and
 * adds device, stats and HttpDns components to the new instance with regComponent. Order matters:
 * the APK info service must be added before it is read back as the DNS appKey. The process flag
 * picks the preference names, and one SharedPreferences object is shared by the stats helper and
 * HttpDnsCore.
 */
package com.heytap.httpdns.webkit.extension.internal

import android.content.Context

import com.heytap.common.Logger
import com.heytap.common.iinterface.HttpDns
import com.heytap.common.iinterface.IApkInfo
import com.heytap.common.iinterface.IDevice
import com.heytap.common.iinterface.IReqHeaderChain
import com.heytap.common.iinterface.IRequestHandler
import com.heytap.common.iinterface.IUrlParse
import com.heytap.common.iinterface.setDefaultUserAgent
import com.heytap.common.manager.ApkInfo
import com.heytap.common.manager.DeviceInfo
import com.heytap.common.manager.ProcessProperties
import com.heytap.common.util.defaultValue
import com.heytap.httpdns.HttpDnsCore
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.allnetHttpDns.AllnetDnsConfig
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.webkit.extension.api.ConfigNearX
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

internal object HeyHttpDnskitHelper {

    fun build(
        context: Context,
        config: ConfigNearX?
    ): HeyCenter? {
        // A null config yields null before any logger, service or component is created.
        if (config == null) {
            return null
        } else {
            val logLevel = config.logLevel
            val logger = Logger(logLevel.toLogLevel())
            config.logHook?.let {
                logger.setLogHook(it.toLogHook())
            }
          // Services below go through HeyCenter's companion, not this instance, while regComponent
          // calls attach to this instance.
          val heyCenter = HeyCenter(context, logger)

            // url parse
            HeyCenter.addService(
                IUrlParse::class.java,
                HttpUrlParse()
            )

            // request handler
            val requestHandler = config.httpHandler
            // Without an httpHandler no IRequestHandler is added here.
            if (requestHandler != null) {
                HeyCenter.addService(
                    IRequestHandler::class.java,
                    requestHandler.toRequestHandler()
                )
            }

            // Must precede the getService call that fills httpDnsConfig.appKey from this service's
            // package name.
            HeyCenter.addService(
                IApkInfo::class.java,
                ApkInfo(context, logger)
            )

            heyCenter.regComponent(IDevice::class.java, DeviceInfo(context, logger, config.heyTapId))

            // process sp
            val dnkitPref = if (config.processFlag.isNullOrBlank()) "" else "_" + config.processFlag
            val dummyPreferenceId = if (config.processFlag.isNullOrBlank()) "" else config.processFlag
            val processProperties =
                ProcessProperties(context, logger, dummyPreferenceId)
            // This one prefs object is given to both HttpStatHelper and HttpDnsCore.
            val prefs = context.getSharedPreferences(processProperties.prefName, Context.MODE_PRIVATE)

            val httpDnsDao = HttpDnsDao.create(context, logger, processProperties.getProcessFlag(), dnkitPref)

            val statConfig = config.statConfig
            // Stats are wired only when statConfig is present and enabled; sampleRatio is passed
            // as the ratio.
            if (statConfig != null && statConfig.enable) {
                heyCenter.regComponent(
                    HttpStatHelper::class.java,
                    HttpStatHelper(
                        cdo = heyCenter, config = HttpStatConfig(
                            config.statConfig.enable, null, ratio = config.statConfig.sampleRatio
                        ),
                        statSharePrefs = prefs
                    )
                )
            }

            // Only the environment gets the upper-cased region; httpDnsConfig below keeps it as
            // given.
            val environment = EnvironmentVariant(config.apiEnv.toApiEnv(), config.region.toUpperCase())
            // If no IApkInfo is found, appKey falls back to defaultValue() of a null package name.
            val apkInfo = HeyCenter.getService(IApkInfo::class.java)

            val httpDnsConfig = HttpDnsConfig(
                enableHttps = true,
                region = config.region,
                appKey = apkInfo?.getPackageName().defaultValue(),
                isOpenSocket = true,
                domainFilter = config.domainFilter
            )
            // The domain whitelist refresh runs once on the new core before it is registered.
            heyCenter.regComponent(
                HttpDns::class.java,
                HttpDnsCore(
                    heyCenter,
                    environment,
                    httpDnsConfig,
                    AllnetDnsConfig(
                        false,
                        ""
                    ),
                    httpDnsDao,
                    prefs,
                    null,
                    null
                ).apply { this.refreshDomainWhiteList()/*先请求一次域名白名单*/ }
            )
            // The fixed Version string becomes the default user agent.
            heyCenter.setDefaultUserAgent(Version.version)
            // The handler overrides nothing, so only the defaults declared in IReqHeaderChain take
            // effect.
            heyCenter.addRequestHeaderHandler(object : IReqHeaderChain {
            })
            return heyCenter
        }
    }


}
