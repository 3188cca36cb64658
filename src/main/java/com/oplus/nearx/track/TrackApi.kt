/*
 * One tracking instance per app id, reached through getInstance, which asks ContextManager.
 * staticInit hands region, upload flag and the application to GlobalConfigHelper, whose context
 * setExceptionProcess later uses. staticInit also installs, once only, the crash handler and a
 * network callback that flushes every initialized instance on reconnect. init stores the app id
 * and channel in the common database and starts remote config. The database, remote config,
 * upload, balance and record managers are built lazily and share the same DAOs and remote config.
 */
package com.oplus.nearx.track

import android.app.Application
import com.oplus.nearx.track.internal.autoevent.StatExceptionHandler
import com.oplus.nearx.track.internal.balance.TrackBalanceManager
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.record.TrackRecordManager
import com.oplus.nearx.track.internal.remoteconfig.IRemoteConfig
import com.oplus.nearx.track.internal.remoteconfig.RemoteAppConfigManager
import com.oplus.nearx.track.internal.storage.db.TrackCommonDbManager
import com.oplus.nearx.track.internal.storage.db.TrackDbManager
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import com.oplus.nearx.track.internal.upload.TrackUploadManager
import com.oplus.nearx.track.internal.utils.AppModuleIdHelper
import com.oplus.nearx.track.internal.utils.NetworkUtil
import com.oplus.nearx.track.internal.utils.TrackTypeHelper
import com.oplus.nearx.track.internal.utils.executeAsync
import com.oplus.nearx.track.internal.utils.getLogger
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The tracking SDK of one app id: records events through the rules into its database and uploads
 * them. staticInit sets the SDK up for the process, init(config) for the app id.
 */
class TrackApi internal constructor(val appId: Long) {

    /**
     * Null until init; until then the getters fall back to defaults or to the stored app config.
     */
    @Volatile
    private var config: Config? = null

    /**
     * Set once by init and read by the network callback, so an instance that was never initialized
     * is never flushed on reconnect.
     */
    private val initialized = AtomicBoolean(false)

    private var exceptionProcess: IExceptionProcess? = null

    /**
     * Built on first use; the upload, balance and record managers take their DAOs from it, so it
     * is created before any of them.
     */
    private val trackDbManager: TrackDbManager by lazy { TrackDbManager(appId) }

    private val remoteConfig: RemoteAppConfigManager by lazy { RemoteAppConfigManager(appId) }

    private val trackUploadManager: TrackUploadManager by lazy {
        TrackUploadManager(appId, trackDbManager.trackDataDao, remoteConfig)
    }

    private val trackBalanceManager: TrackBalanceManager by lazy {
        TrackBalanceManager(appId, trackDbManager.balanceDataDao, remoteConfig)
    }

    /**
     * Shares the track data DAO with the upload manager.
     */
    private val recordManager: TrackRecordManager by lazy {
        TrackRecordManager(appId, trackDbManager.trackDataDao, remoteConfig)
    }

    /** Sets this app id up once: registers it, starts remote config and clears old balance counts. */
    fun init(config: Config) {
        // A second init is ignored and keeps the first config, even when the new one differs.
        if (!initialized.compareAndSet(false, true)) return
        this.config = config
        getLogger().info(TAG, "appId=[$appId] init channel=[${config.channel}]")
        // These database steps go to executeAsync, and remoteConfig.init is called right after
        // handing them over.
        executeAsync {
            TrackCommonDbManager.commonDao.saveAppIds(AppIds(appId = appId))
            TrackCommonDbManager.commonDao.saveAppConfig(AppConfig(appId = appId, channel = config.channel))
            trackDbManager.balanceDataDao.cleanOverdueBalance()
        }
        remoteConfig.init()
    }

    fun track(eventGroup: String, eventId: String, map: Map<String, Any?>?) {
        // A null map tracks the event with no properties.
        track(eventGroup, eventId, if (map == null) JSONObject() else JSONObject(map))
    }

    fun track(eventGroup: String, eventId: String, properties: JSONObject) {
        // The outcome reported by the record manager is only logged at debug level.
        recordManager.trackEvent(eventGroup, eventId, properties) { event, result, isRealTime, success, executeCode ->
            getLogger().debug(TAG, "appId=[$appId] event=[$event] result=$result realtime=$isRealTime success=$success code=$executeCode")
        }
    }

    /**
     * Before init the secret key is empty and the cache limit is the default.
     */
    fun getSecretKey(): String = config?.secretKey ?: ""

    fun getMaxCacheSize(): Long = config?.maxCacheSize ?: DEFAULT_MAX_CACHE_SIZE

    /** This app sets no custom client id. */
    fun getCustomClientId(): String = ""

    /** This app sets no user id. */
    fun getUserId(): String = ""

    /** No IMEI is readable on current Android versions. */
    fun getImei(): String = ""

    /** Calls back at once with this app id's channel (and no custom head). */
    fun getAppConfig(callback: (AppConfig?) -> Unit) {
        // Before init the config comes from the common database, where an earlier init saved it.
        val cfg = config
        callback(
            if (cfg != null) AppConfig(appId = appId, channel = cfg.channel)
            else TrackCommonDbManager.commonDao.queryAppConfig(appId)
        )
    }

    fun getUploadManager(): TrackUploadManager = trackUploadManager

    fun getBalanceManager(): TrackBalanceManager = trackBalanceManager

    fun getRemoteConfig(): IRemoteConfig = remoteConfig

    fun getDbManager(): TrackDbManager = trackDbManager

    /**
     * Also called for every initialized instance when the network comes back, unless remote config
     * disables that.
     */
    fun flush() {
        trackUploadManager.flushAll()
    }

    fun getExceptionProcess(): IExceptionProcess? = exceptionProcess

    fun setExceptionProcess(process: IExceptionProcess) {
        // The process goes both to this instance and to this app id's collector; the first
        // collector made also installs the crash handler.
        exceptionProcess = process
        TrackExceptionCollector.getInstance(GlobalConfigHelper.context, appId).setExceptionProcess(process)
    }

    /** Process-wide settings. */
    class StaticConfig private constructor(val region: String, val uploadEnabled: Boolean) {

        /**
         * Uploads stay off unless enableUpload(true) is called.
         */
        class Builder(private val region: String) {
            private var uploadEnabled = false

            /** Whether the SDK may use the network: NTP, remote config and uploads. */
            fun enableUpload(enable: Boolean): Builder = apply { uploadEnabled = enable }

            fun build(): StaticConfig = StaticConfig(region, uploadEnabled)
        }
    }

    /** Settings of one app id. secretKey encrypts the stored events. */
    class Config private constructor(val channel: String, val secretKey: String, val maxCacheSize: Long) {
        class Builder(private val channel: String, private val secretKey: String) {
            private var maxCacheSize = DEFAULT_MAX_CACHE_SIZE

            /** Largest database size in bytes; past it the oldest events are deleted. */
            fun setMaxCacheSize(size: Long): Builder = apply { maxCacheSize = size }

            fun build(): Config = Config(channel, secretKey, maxCacheSize)
        }
    }

    companion object {
        private const val TAG = "TrackApi"
        /**
         * 64 × 1024 × 1024 = 67,108,864 bytes, used when no config or no size was set.
         */
        private const val DEFAULT_MAX_CACHE_SIZE = 64L * 1024 * 1024
        /**
         * Guards the one-time part of staticInit for the whole process.
         */
        private val staticInitialized = AtomicBoolean(false)

        @JvmStatic
        fun getInstance(appId: Long): TrackApi = ContextManager.getTrackApi(appId)

        /** The host app's instance (see AppModuleIdHelper), else the first one made. */
        @JvmStatic
        fun getDefaultInstance(): TrackApi? {
            // A module id of 0 falls back to whichever instance the cache lists first, or null
            // when there is none.
            val moduleId = AppModuleIdHelper.getAppModuleId()
            return if (moduleId != 0L) getInstance(moduleId) else ContextManager.trackApiCache.values.firstOrNull()
        }

        /** Applies the process settings; the crash handler and network callback are set up once. */
        @JvmStatic
        fun staticInit(application: Application, staticConfig: StaticConfig) {
            // Runs on every call, so a later staticInit can change the region and upload setting
            // even though the handler and callback are not set up again.
            GlobalConfigHelper.init(application, staticConfig.region, staticConfig.uploadEnabled)
            if (!staticInitialized.compareAndSet(false, true)) return
            StatExceptionHandler.init()
            TrackTypeHelper.init()
            NetworkUtil.registerNetworkCallback(application, object : NetworkUtil.OnNetConnectListener {
                override fun onNetConnected() {
                    ContextManager.trackApiCache.values.forEach {
                        if (it.initialized.get() && !it.remoteConfig.getDisableNetConnectedFlush()) it.flush()
                    }
                }
            })
        }
    }
}
