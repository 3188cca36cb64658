/*
 * Creates, caches and runs per-product config controllers. Builder.build either reuses a live
 * controller found under a key made from build info and product id, or makes a new one, registers
 * its services and calls initialize. initialize validates local and asset configs on a background
 * scheduler, then fetches updates when the network is up. Service classes are turned into config
 * ids through parsers held by the ProxyManager. Each checked config gets an EntityProvider whose
 * class follows the config type, and a provider of the wrong class is replaced. Services must be
 * registered before initialize, because initialize and every update check look them up.
 */
package com.oplus.nearx.cloudconfig

import android.Manifest.permission
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.oplus.nearx.cloudconfig.api.AreaCode
import com.oplus.nearx.cloudconfig.api.AreaHost
import com.oplus.nearx.cloudconfig.api.ConfigParser
import com.oplus.nearx.cloudconfig.api.DefaultStatisticHandler
import com.oplus.nearx.cloudconfig.api.EntityAdapter
import com.oplus.nearx.cloudconfig.api.EntityConverter
import com.oplus.nearx.cloudconfig.api.EntityProvider
import com.oplus.nearx.cloudconfig.api.ExceptionHandler
import com.oplus.nearx.cloudconfig.api.ICloudConfig
import com.oplus.nearx.cloudconfig.api.ICloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.IConfigStateListener
import com.oplus.nearx.cloudconfig.api.IHardcodeSources
import com.oplus.nearx.cloudconfig.api.StatisticHandler
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.bean.QueryBuilder
import com.oplus.nearx.cloudconfig.bean.isLoadedState
import com.oplus.nearx.cloudconfig.bean.isUpdatedState
import com.oplus.nearx.cloudconfig.datasource.DataSourceManager
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.device.ApkBuildInfo
import com.oplus.nearx.cloudconfig.device.BuildKey
import com.oplus.nearx.cloudconfig.device.DeviceInfo
import com.oplus.nearx.cloudconfig.device.MatchConditions
import com.oplus.nearx.cloudconfig.impl.EntitiesAdapterImpl
import com.oplus.nearx.cloudconfig.impl.EntityConverterImpl
import com.oplus.nearx.cloudconfig.impl.EntityDBProvider
import com.oplus.nearx.cloudconfig.impl.EntityFileProvider
import com.oplus.nearx.cloudconfig.impl.EntityPluginFileProvider
import com.oplus.nearx.cloudconfig.impl.FixedAreaCodeHost
import com.oplus.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.cloudconfig.proxy.ParameterHandler
import com.oplus.nearx.cloudconfig.proxy.ProxyManager
import com.oplus.nearx.cloudconfig.receiver.NetStateChangeReceiver
import com.oplus.nearx.cloudconfig.retry.DefaultRetryPolicy
import com.oplus.nearx.cloudconfig.retry.IRetryPolicy
import com.oplus.nearx.cloudconfig.util.LogUtils
import com.oplus.nearx.cloudconfig.util.ProcessProperties
import com.oplus.nearx.cloudconfig.util.getBusinessVersionName
import com.heytap.nearx.net.ICloudHttpClient
import com.heytap.nearx.net.INetworkCallback
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Acts as both the controller and the config facade for one product. Builder.build keeps every
 * controller it creates in instanceMap, and callers get back the same controller for the same
 * build key while it is still reachable.
 */
class CloudConfigCtrl(
        val context: Context,
        private val env: Env,
        val logger: Logger,
        maxConfigCount: Int,
        private val providerFactory: EntityProvider.Factory<*>,
        private val converterFactory: EntityConverter.Factory,
        private val adapterFactories:
        List<EntityAdapter.Factory>,
        private val hardcodeSources: List<IHardcodeSources>,
        private val serviceClasses:
        List<Class<*>>,
        private val productId: String,
        configRootDir: String,
        private val matchConditions:
        MatchConditions,
        private val fireUntilFetched: Boolean,
        private val netListening: Boolean
) :
        ICloudConfigCtrl, ICloudConfig {

    /**
     * findConverter searches only this list, which holds just the default converter factory. With
     * a null skipPast the start index is 0 and this factory is tried. Skipping this factory gives
     * a start index of 1, past the end, so the search throws.
     */
    private val converterFactories: List<EntityConverter.ConverterFactory> =
            listOf(EntityConverterImpl.DEFAULT_CONVERTER_FACTORY)
    /**
     * Gets this controller and turns service classes into (config id, type) pairs. It also builds
     * the proxies, the parameter handlers and the file service that watches providers.
     */
    private val proxyManager = ProxyManager(this)
    private val serviceManager = NearXServiceManager()
    /**
     * Holds one provider per config id. newEntityProvider fills it, and onConfigChecked replaces
     * an entry when the reported type needs another provider class.
     */
    private val providers = ConcurrentHashMap<String, EntityProvider<*>>()
    /**
     * Gets the match conditions as a string and the netListening flag. It is read later for the
     * stored product version and is passed to the network receiver.
     */
    private val dirConfig
            = DirConfig(context, env, productId, configRootDir, matchConditions.toString(), logger, netListening)
    /**
     * Property initializers run from top to bottom, so dirConfig above is already set when this
     * line uses it. Moving this line above dirConfig would pass an uninitialized value.
     */
    private val dataSourceManager = DataSourceManager.create(this, productId, maxConfigCount, dirConfig, matchConditions)
    /**
     * Becomes true either before the state listeners fire, when fireUntilFetched is false, or
     * after the first network attempt (or the offline branch). updateConfig does nothing until
     * then, and newEntityProvider does not request a fetch until then.
     */
    private val initialized: AtomicBoolean = AtomicBoolean(false)
    /**
     * Stays 0 until a requestUpdate succeeds, so the first canRequestUpdate always passes its time
     * test, because the current time minus 0 is far above 120000.
     */
    private var lastUpdateTime: Long = 0
    /**
     * Set only on the scheduler thread, and only when netListening is true. destroy unregisters it
     * and clears it.
     */
    private var netStateReceiver: NetStateChangeReceiver? = null

    override val isReleaseEnv: Boolean
        get() = env.isRelease()

    fun isFireUntilFetched(): Boolean = fireUntilFetched

    fun initialize() {
        // Runs on the caller's thread before any background work, so the area host is attached
        // before the first update request.
        getService(AreaHost::class.java)?.attach(this)
        LogUtils.setLogger(logger)
        // Everything below runs on the scheduler, so initialize returns before local configs are
        // validated and isInitialized may still be false right after build.
        Scheduler.execute {
            if (netListening) {
                netStateReceiver = NetStateChangeReceiver(this, dirConfig)
                val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
                // Only broadcasters that hold CHANGE_NETWORK_STATE can deliver to this receiver.
                // The null handler makes Android deliver on the main thread.
                context.registerReceiver(netStateReceiver,
                        intentFilter,
                        permission.CHANGE_NETWORK_STATE, null)
            }

            getService(IRetryPolicy::class.java)?.attach(this, context, matchConditions.toMap())

            // Resolves each service class through the parsers that build registered before calling
            // initialize, so custom parsers decide which config ids are validated.
            val finalServiceList = serviceClasses.map {
                getServiceKey(it).first
            }
            // The callback's second argument fires the state listeners. With fireUntilFetched
            // true, initialized stays false while the listeners run and turns true only after the
            // network branch below. Both branches use compareAndSet, so an earlier true is kept.
            dataSourceManager.validateLocalConfigs(context, hardcodeSources,
                    finalServiceList
            ) { _, stateListener ->
                if (!fireUntilFetched) initialized.set(true)
                stateListener()
                if (isNetworkAvailable()) {
                    // Calls requestUpdate directly and bypasses the canRequestUpdate throttle, so
                    // the first fetch at start always goes out when the network is up.
                    val result = requestUpdate()
                    initialized.compareAndSet(false, true)
                    logDebug(
                            "on ConfigInstance initialized , net checkUpdating ${if (result) "success" else "failed"}" +
                                    ", and fireUntilFetched[$fireUntilFetched]\n")
                    if (!result) {
                        // A failed fetch and the offline branch both end in failCheckingConfigs,
                        // so configs that were waiting on this check are released.
                        dataSourceManager.failCheckingConfigs()
                    }
                } else {
                    initialized.compareAndSet(false, true)
                    dataSourceManager.failCheckingConfigs()
                }
            }
        }
    }

    /**
     * Only a successful check moves lastUpdateTime forward, so a failed check does not start the
     * throttle window. The empty default list is passed through to checkUpdate as it is.
     */
    fun requestUpdate(configIds: List<String> = ArrayList()): Boolean {
        val result = dataSourceManager.checkUpdate(context, configIds)
        if (result) {
            lastUpdateTime = System.currentTimeMillis()
        }
        return result
    }

    val isInitialized: Boolean
        get() = initialized.get()

    /**
     * Example: the last success was at 1,000,000 ms. At 1,100,000 the gap is 100,000, which is not
     * above 120000, so the result is false unless force is set. At 1,130,000 the result is true.
     */
    fun canRequestUpdate(force: Boolean): Boolean {
        return if (System.currentTimeMillis() - lastUpdateTime > 120000 || force)
            true
        else {
            logWithTag("you has already requested in last 90 seconds [Gateway version checker] from CheckUpdate",
                    "Update($productId)")
            false
        }
    }

    /**
     * Returns false when no INetworkCallback is registered, so every check path treats the device
     * as offline until build registers one.
     */
    fun isNetworkAvailable(): Boolean {
        return getService(INetworkCallback::class.java)?.isNetworkAvailable() ?: false
    }

    fun updateConfig(configId: String) {
        if (!initialized.get()) return
        dataSourceManager.requestConfigIfNeeded(context, configId, isNetworkAvailable())
    }

    /**
     * Creates the trace on first use, so asking for an unknown config id also registers a trace
     * for it.
     */
    fun getConfigTrace(configId: String): ConfigTrace {
        return dataSourceManager.stateListener.getOrCreateTrace(configId)
    }

    /**
     * Type 1 maps to EntityDBProvider, 2 to EntityFileProvider and 3 to EntityPluginFileProvider.
     * A missing provider or one of another class is rebuilt with direct=true. For example, an id
     * that holds a DB provider and is reported as type 2 gets a new file provider. Any other type
     * is only logged.
     */
    override fun onConfigChecked(configType: Int, configId: String, version: Int) {
        logDebug("onConfigChecked: NetWork configType:$configType, configId:$configId, version:$version", "ConfigState")
        when (configType) {
            2 -> {
                if (providers[configId] !is EntityFileProvider) {
                    newEntityProvider(configId, configType, true)
                }
            }
            1 -> {
                if (providers[configId] !is EntityDBProvider) {
                    newEntityProvider(configId, configType, true)
                }
            }
            3 -> {
                if (providers[configId] !is EntityPluginFileProvider) {
                    newEntityProvider(configId, configType, true)
                }
            }
            else -> {
                logDebug("NewWork excation configType：$configType,configId:$configId,version:$version", "ConfigCheck")
            }
        }
    }

    /**
     * log and logWithTag write at warn level and logDebug writes at debug level. A null tag
     * becomes the string "null" through toString.
     */
    fun logWithTag(any: Any, tag: String?) {
        logger.warn(tag.toString(), any.toString())
    }

    fun log(msg: String) {
        logger.warn("CloudConfig", msg)
    }

    fun logDebug(any: Any, tag: String? = "CloudConfig") {
        logger.debug(tag.toString(), any.toString())
    }

    /**
     * Registers no parser, so the config id comes from whatever parser ProxyManager already has
     * for service.
     */
    override fun <T> createProxy(service: Class<T>): T {
        return proxyManager.createProxy(service)
    }

    /**
     * A proxy of service whose methods read the config configId of the given type.
     */
    fun <T> createProxy(service: Class<T>, configId: String, type: Int): T {
        // The anonymous parser is never ConfigParser.DEFAULT, so registerParser always passes it
        // on. getServiceKey(service) then yields the same (configId, type) pair the proxy uses.
        registerParser(object : ConfigParser {
            override fun configInfo(service: Class<*>): Pair<String, Int> = Pair(configId, type)
        }, service)
        return proxyManager.createProxy(service, configId, type)
    }

    /**
     * An observable query of the config configCode.
     */
    fun query(configCode: String): QueryBuilder = QueryBuilder(this, configCode)

    /**
     * The product id and the product version of the last successful check.
     */
    fun productVersion(): Pair<String, Int> = Pair(productId, dirConfig.readInt("ProductVersion"))

    /**
     * The server has a product version: a newer one than the local one is fetched at once.
     */
    fun notifyProductUpdated(version: Int) {
        // Example: the stored version is 5 and version is 6, so a forced check runs. That check
        // skips the throttle but still needs the network. A version of 5 or less does nothing.
        if (version > productVersion().second) checkUpdate(true)
    }

    /**
     * Stops listening to the network and forgets this controller, so that the next build makes
     * a new one.
     */
    fun destroy() {
        // Clearing the field after unregistering means a second destroy skips unregisterReceiver,
        // which Android rejects for a receiver that is not registered.
        netStateReceiver?.let {
            context.unregisterReceiver(it)
            netStateReceiver = null
        }
        // Matches by identity, so only entries pointing at this controller are dropped. The next
        // build with that key then creates a new controller.
        synchronized(instanceMap) {
            instanceMap.entries.removeAll { it.value.get() === this }
        }
    }

    /**
     * A null or empty array returns early without a check. Otherwise the new ids are registered
     * and a non-forced check follows, which the throttle and the network state can still skip.
     */
    fun updateServices(serviceClasses: Array<out Class<*>>?) {
        if (serviceClasses.isNullOrEmpty())
            return
        val list = serviceClasses.map {
            getServiceKey(it).first
        }
        dataSourceManager.registerConfigs(list)
        checkUpdateNow()
    }

    fun getServiceKey(service: Class<*>): Pair<String, Int> {
        return proxyManager.configInfo(service)
    }

    fun getStateListener(): IConfigStateListener {
        return dataSourceManager.stateListener
    }


    fun <H> getParameterHandler(method: Method, index: Int, type: Type, annotations: Array<Annotation>
                                , annotation: Annotation)
            : ParameterHandler<H>? {
        return proxyManager.createParameterHandler<H>(method, index, type, annotations, annotation)
    }


    /**
     * A null or default parser is ignored, so the mapping ProxyManager already holds stays in
     * place.
     */
    fun registerParser(parser: ConfigParser?, vararg clazz: Class<*>) {
        if (parser != null && parser != ConfigParser.DEFAULT)
            proxyManager.registerConfigParser(parser, env, logger, *clazz)
    }

    fun checkUpdate(force: Boolean): Boolean {
        // The conditions short-circuit from left to right. When offline, the throttle message is
        // never logged and lastUpdateTime is not read. requestUpdate runs only when both earlier
        // tests pass.
        return isNetworkAvailable() && canRequestUpdate(force) && requestUpdate()
    }

    override fun checkUpdateNow() = checkUpdate(false)

    /**
     * Searches from the first factory. findConverter throws rather than returning null when
     * nothing matches.
     */
    fun <In, Out> getConverter(inType: Type, outType: Type): EntityConverter<In, Out>? {
        return findConverter(null, inType, outType)
    }

    fun getEntityAdapter(returnType: Type, annotations: Array<Annotation>)
            : EntityAdapter<*, *> {
        return findEntityAdapter(null, returnType, annotations)
    }

    /**
     * indexOf returns -1 for a null or unknown skipPast, so the search starts at 0. Example: with
     * factories [A, B, C] and skipPast B, start is 2 and only C is tried. On failure the message
     * lists A and B as skipped and C as tried. The first non-null adapter wins, so list order sets
     * priority.
     */
    fun findEntityAdapter(skipPast: EntityAdapter.Factory?, returnType: Type?, annotations: Array<Annotation>?)
            : EntityAdapter<*, *> {
        // require throws IllegalArgumentException with these messages before any factory is asked.
        require(returnType != null) { "returnType == null" }
        require(annotations != null) { "annotations == null" }
        // resume the search after the skipped factory
        val start = adapterFactories.indexOf(skipPast) + 1
        for (i in start until adapterFactories.size) {
            val adapter = adapterFactories[i].create(returnType, annotations, this)
            if (adapter != null) {
                return adapter
            }
        }
        val builder = StringBuilder("Could not locate call adapter for ")
                .append(returnType)
                .append(".\n")
        if (skipPast != null) {
            builder.append("  Skipped:")
            for (i in 0 until start) {
                builder.append("\n   * ").append(adapterFactories[i].javaClass.name)
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        for (i in start until adapterFactories.size) {
            builder.append("\n   * ").append(adapterFactories[i].javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    /**
     * Follows the same skip-and-resume walk as findEntityAdapter. The unchecked cast trusts each
     * factory to return a converter for exactly inType and outType.
     */
    @Suppress("UNCHECKED_CAST")
    fun <In, Out> findConverter(skipPast: EntityConverter.ConverterFactory?, inType: Type, outType: Type)
            : EntityConverter<In, Out> {
        // resume the search after the skipped factory
        val start = converterFactories.indexOf(skipPast) + 1
        for (i in start until converterFactories.size) {
            val converter = converterFactories[i].create(this, inType, outType) as EntityConverter<In, Out>?
            if (converter != null) {
                return converter
            }
        }
        val builder = StringBuilder("Could not locate converter from ")
                .append(inType)
                .append(" to ")
                .append(outType)
                .append(".\n")
        if (skipPast != null) {
            builder.append("  Skipped:")
            for (i in 0 until start) {
                builder.append("\n   * ").append(converterFactories[i].javaClass.name)
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        for (i in start until converterFactories.size) {
            builder.append("\n   * ").append(converterFactories[i].javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    /**
     * Services are keyed by class, so registering a class again goes to serviceManager for that
     * same key. getService returns null for a class that was never registered.
     */
    override fun <T> registerService(clazz: Class<T>, implementation: T) {
        serviceManager.registerService(clazz, implementation)
    }

    override fun <T> getService(clazz: Class<T>): T? {
        return serviceManager.getService(clazz)
    }

    /**
     * With direct false, an existing provider is returned untouched. With direct true, a new
     * provider always replaces it. A trace's configType is set only while it is still 0, so the
     * first type seen sticks.
     */
    fun newEntityProvider(moduleId: String, providerType: Int, direct: Boolean = false): EntityProvider<*>? {
        if (direct || !providers.containsKey(moduleId)) {
            val configTrace = getConfigTrace(moduleId)
            if (configTrace.configType == 0) {
                configTrace.configType = providerType
            }
            // The fetch is requested before the provider exists and passes the current network
            // state. Before initialize finishes, no fetch is made here.
            if (initialized.get() && configTrace.needsUpdate()) updateConfig(moduleId)
            val provider = providerFactory.create(context, configTrace)
            //获取文件时，显式的通知文件已更改
            configTrace.registerObserver {
                // Forwards only the loaded and updated states, so other state changes never reach
                // the provider.
                if (isLoadedState(configTrace.state) || isUpdatedState(configTrace.state)) {
                    provider.onConfigUpdated(configTrace.configId, configTrace.configVersion, configTrace.configPath)
                }
            }

            // Registered with the file service before it goes into the map, so the provider is
            // watched by the time another caller can see it.
            proxyManager.getFileService().watchProvider(provider)

            providers[moduleId] = provider
        }
        return providers[moduleId]
    }

    override fun recordCustomEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
        // Does nothing when no StatisticHandler is registered. build always registers one, either
        // the handler given or a DefaultStatisticHandler.
        getService(StatisticHandler::class.java)?.recordCustomEvent(context, 20246, categoryId, eventId, map)
    }

    override fun handleException(msg: String, throwable: Throwable) {
        // build registers an ExceptionHandler only when one was set, so without one exceptions
        // reported here are dropped.
        getService(ExceptionHandler::class.java)?.handleException(msg, throwable)
    }

    /**
     * Holds settings until build. Every setter returns the same Builder so calls can be chained.
     */
    class Builder() {
        /**** base info ****/
        private var productId: String = ""
        private var configRootDir: String = ""
        /**
         * In a release env, build uses the env's own host and ignores areaCode unless an areaHost
         * was set.
         */
        private var env: Env = Env.RELEASE
        private var fireUntilFetched: Boolean = false
        private var netListening: Boolean = false

        /**** app info ****/
        private var buildInfo: ApkBuildInfo = ApkBuildInfo()
        private var logLevel: LogLevel = LogLevel.LEVEL_WARNING
        private var logHook: Logger.ILogHook? = null

        /**** http ****/
        private var httpClient: ICloudHttpClient = ICloudHttpClient.DEFAULT
        private var networkCallback: INetworkCallback = INetworkCallback.DEFAULT
        private var areaCode: AreaCode = AreaCode.CN
        private var areaHost: AreaHost? = null
        private var retryPolicy: IRetryPolicy? = null

        /** services */
        private var services: Array<out Class<*>>? = null

        /** post-processors */
        private var statisticHandler: StatisticHandler? = null
        private var exceptionHandler: ExceptionHandler? = null


        /**** config ****/
        private var providerFactory: EntityProvider.Factory<*> = EntityProvider.DEFAULT_FACTORY
        private var converterFactory: EntityConverter.Factory = EntityConverterImpl.DEFAULT_FACTORY
        private var adapterFactories: List<EntityAdapter.Factory>
                = listOf(EntitiesAdapterImpl.FACTORY)
        private var assetsResNames: Array<String>? = null
        /**
         * build appends the asset sources to this list, so calling build twice on one Builder
         * appends them twice.
         */
        private var hardcodeSources: MutableList<IHardcodeSources> = ArrayList()
        /**
         * Passed to DataSourceManager.create as the maximum config count.
         */
        private var maxConfigEntityCount: Int = 100

        /**
         * registerParser ignores DEFAULT, so with this value the ProxyManager's own mapping is
         * used.
         */
        private var configParser: ConfigParser = ConfigParser.DEFAULT


        fun setProductId(productId: String): Builder {
            this.productId = productId
            return this
        }

        fun setAreaCode(areaCode: AreaCode): Builder {
            this.areaCode = areaCode
            return this
        }

        fun setBuildInfo(params: ApkBuildInfo): Builder {
            this.buildInfo = params
            return this
        }

        fun setLogLevel(logLevel: LogLevel): Builder {
            this.logLevel = logLevel
            return this
        }

        fun setServices(vararg clazz: Class<*>): Builder {
            this.services = clazz
            return this
        }

        fun setEnv(env: Env): Builder {
            this.env = env
            return this
        }

        fun setLogHook(logHook: Logger.ILogHook): Builder {
            this.logHook = logHook
            return this
        }

        /** The config server to ask; it takes precedence over the env's and the area code's. */
        fun setAreaHost(areaHost: AreaHost): Builder {
            this.areaHost = areaHost
            return this
        }

        /** The parser that maps clazz to their configs; these configs are checked at start. */
        fun setConfigParser(parser: ConfigParser, vararg clazz: Class<*>): Builder {
            // Replaces any classes given to setServices, and setServices likewise replaces these,
            // so the later call wins.
            this.configParser = parser
            this.services = clazz
            return this
        }

        /** Config packages in the app's assets, loaded at start. */
        fun setDefaultConfigs(vararg assetNames: String): Builder {
            // Copies the names, so later changes to the caller's array do not affect build.
            this.assetsResNames = arrayOf(*assetNames)
            return this
        }

        fun setRetryPolicy(retryPolicy: IRetryPolicy): Builder {
            this.retryPolicy = retryPolicy
            return this
        }

        fun setNetworkCallback(networkCallback: INetworkCallback): Builder {
            this.networkCallback = networkCallback
            return this
        }

        /** Check again when the network comes back after a failed check. */
        fun setNetListening(netListening: Boolean): Builder {
            this.netListening = netListening
            return this
        }

        fun setHttpClient(httpClient: ICloudHttpClient): Builder {
            this.httpClient = httpClient
            return this
        }


        fun build(context: Context): CloudConfigCtrl {
            // Throws IllegalArgumentException for an empty or whitespace-only product id.
            require(productId.isNotBlank()) { "ensure you have set correct product id before use configs!" }

            // An explicit areaHost wins. Otherwise release uses a fixed host from env.host() and
            // other envs use areaCode. The result is written back, so a later build on this
            // Builder keeps it.
            areaHost = areaHost ?: if (env.isRelease()) {
                //设置为对应的地区域名
                FixedAreaCodeHost(env.host())
            } else {
                areaCode.createHost()
            }

            assetsResNames?.also { names ->
                val assetSources = names.map {
                    object : IHardcodeSources {
                        override fun sourceBytes(): ByteArray {
                            // Each sourceBytes call opens the asset again and reads it fully.
                            // Nothing is read at build time.
                            val stream = context.applicationContext.assets.open(it)
                            val bytes = stream.readBytes()
                            stream.close()
                            return bytes
                        }
                    }
                }
                hardcodeSources.addAll(assetSources)
            }

            // Created on every build. When a cached controller is reused, this logger is discarded
            // and only logHook is applied to the controller's own logger.
            val logger = Logger(logLevel, "NearX.CloudConfig($productId)").apply {
                logHook?.also {
                    setLogHook(it)
                }
            }

            // Build info and product id together form the key, so a different product id or build
            // info gets its own controller.
            val mapKey = buildInfo.buildKey(productId)
            val cloudConfigIns = instanceMap[mapKey]?.get()
            // A controller is created when the key is absent or its weak reference has been
            // cleared by the garbage collector.
            if (!instanceMap.containsKey(mapKey) || cloudConfigIns == null) {
                val applicationContext = context.applicationContext
                // Gets the application context, not the one passed in, so the controller does not
                // hold on to the caller's context.
                val newIns = CloudConfigCtrl(
                        applicationContext,
                        env,
                        logger,
                        maxConfigEntityCount,
                        providerFactory, converterFactory,
                        adapterFactories, hardcodeSources,
                        services?.toList() ?: arrayListOf(),
                        productId, configRootDir,
                        createMatchConditions(buildInfo, context, logger), fireUntilFetched,
                        netListening)
                // The map holds only a weak reference, so the caller must keep the returned
                // controller or it may be collected and rebuilt.
                instanceMap[mapKey] = WeakReference(newIns)
                // Services are registered before initialize because initialize looks up AreaHost,
                // IRetryPolicy and INetworkCallback.
                newIns.run {
                    registerService(StatisticHandler::class.java,
                            statisticHandler ?: DefaultStatisticHandler(context.applicationContext, logger))
                    exceptionHandler?.also { exceptionHandler ->
                        registerService(ExceptionHandler::class.java, exceptionHandler)
                    }
                    registerService(ICloudHttpClient::class.java, httpClient)
                    areaHost?.also { areaHost ->
                        registerService(AreaHost::class.java, areaHost)
                    }
                    registerService(IRetryPolicy::class.java, retryPolicy ?: DefaultRetryPolicy())
                    registerService(INetworkCallback::class.java, networkCallback)
                    if (!services.isNullOrEmpty()) {
                        // services is non-null here because of the check above, and the parser is
                        // registered before initialize resolves config ids.
                        registerParser(configParser, *services!!)
                    }
                    initialize()
                }
                return newIns
            } else {
                // The cached controller keeps its original env, HTTP client, handlers and
                // factories. checkReusableCtrl only logs those differences and applies the log
                // hook, parser and services.
                checkReusableCtrl(cloudConfigIns)
                return cloudConfigIns
            }
        }

        /**
         * Compares with equals, so a new but equal object is not logged. exceptionHandler,
         * statisticHandler and retryPolicy are compared only when they were set.
         */
        fun checkReusableCtrl(ins: CloudConfigCtrl) {
            //check env
            if (env != ins.env) {
                ins.log("you have set different apiEnv with same cloudInstance[$productId], current env is ${ins.env}")
            }
            //reset
            if (httpClient != ins.getService(ICloudHttpClient::class.java)) {
                ins.log("you have reset httpClient with cloudInstance[$productId]")
            }
            if (exceptionHandler != null && exceptionHandler != ins.getService(ExceptionHandler::class.java)) {
                ins.log("you have reset ExceptionHandler with cloudInstance[$productId]")
            }
            if (statisticHandler != null && statisticHandler != ins.getService(StatisticHandler::class.java)) {
                ins.log("you have reset StatisticHandler with cloudInstance[$productId]")
            }
            if (retryPolicy != null && retryPolicy != ins.getService(IRetryPolicy::class.java)) {
                ins.log("you have reset IRetryPolicy with cloudInstance[$productId]")
            }
            if (networkCallback != ins.getService(INetworkCallback::class.java)) {
                ins.log("you have reset INetworkCallback with cloudInstance[$productId]")
            }
            if (providerFactory != ins.providerFactory) {
                ins.log("you have set different dataProviderFactory with same cloudInstance[$productId]..")
            }
            if (converterFactory != ins.converterFactory) {
                ins.log("you have set different entityConverterFactory with same cloudInstance[$productId]..")
            }
            if (adapterFactories != ins.adapterFactories) {
                ins.log("you have set different entityAdaptFactories with same cloudInstance[$productId]..")
            }
            logHook?.also {
                ins.logger.setLogHook(it)
            }
            // Registers the parser only when it is not the default and classes were given.
            // updateServices then registers those ids and runs a non-forced check.
            if (configParser != ConfigParser.DEFAULT && !services.isNullOrEmpty()) {
                ins.registerParser(configParser, *services!!)
            }
            ins.updateServices(services)

            ins.logger.info("CloudConfig", "use cached cloudConfig Instance...")
        }

        fun createMatchConditions(
                buildInfo: ApkBuildInfo,
                context: Context,
                logger: Logger): MatchConditions {
            val deviceInfo = DeviceInfo(context)
            // The current process name, or an empty string when it cannot be read, fills
            // appVersionName.
            val currentPackage = ProcessProperties.getProcessName(context) ?: ""
            val language = deviceInfo.language
            val osVersionCode = deviceInfo.osVersionCode
            val operator = deviceInfo.operator
            // An empty name is read from the context. Otherwise it is trimmed and uppercased, for
            // example " 1.2.a " becomes "1.2.A".
            val businessVersionName = if (buildInfo.businessVersionName.isEmpty()) {
                getBusinessVersionName(context, logger)
            } else {
                buildInfo.businessVersionName.trim().toUpperCase()
            }
            val appSubVersion = buildInfo.appSubVersion
            val businessVersionCode = buildInfo.businessVersionCode
            val grayBatchId: Int =
                    buildInfo.grayBatch % 10000
            val grayConditions = buildInfo.grayConditions.toMap()

            return MatchConditions(
                    appVersionName = currentPackage,
                    businessVersionName = businessVersionName,
                    language = language,
                    osVersionCode = osVersionCode,
                    businessVersionCode = businessVersionCode,
                    appSubVersion = appSubVersion,
                    operator = operator,
                    grayBatchId = grayBatchId,
                    grayConditions = grayConditions
            )
        }

    }

    companion object {
        /**
         * The map is created on first access and shared by every Builder in the process. A cleared
         * weak reference leaves its key in place until build overwrites it or destroy removes it.
         */
        private val instanceMapLazy = lazy {
            mutableMapOf<BuildKey, WeakReference<CloudConfigCtrl>>()

        }
        val instanceMap: MutableMap<BuildKey, WeakReference<CloudConfigCtrl>> by instanceMapLazy
    }
}
