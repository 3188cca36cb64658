/*
 * Manages the global tracking configuration under a fixed productId that does not depend on appId;
 * the test flag changes only the query key. The parser maps every class to that one key,
 * subscribeControl delivers the parsed list on the IO scheduler, and release destroys the control
 * before disposing the subscription.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.oplus.nearx.cloudconfig.api.ConfigParser
import com.oplus.nearx.cloudconfig.observable.Disposable
import com.oplus.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.GlobalConfigEntity
import com.oplus.nearx.track.internal.utils.getLogger

/**
 * autoUpdate keeps its default of false, so net listening is off in both test and release modes.
 */
class GlobalConfigControl(appId: Long, test: Boolean) : BaseControl(appId, "50351") {

    private val configKey: String = if (test) "TrackGlobalConfig3_test" else "TrackGlobalConfig3"

    private var subscription: Disposable? = null

    override fun createParser(): ConfigParser {
        return object : ConfigParser {
            /**
             * Every class maps to configKey at version 1, and GlobalConfigEntity is the only
             * registered class.
             */
            override fun configInfo(service: Class<*>): Pair<String, Int> {
                return configKey to 1
            }
        }
    }

    override fun getEntityClasses(): List<Class<*>> {
        return listOf(GlobalConfigEntity::class.java)
    }

    override fun release() {
        super.release()
        runCatching {
            subscription?.dispose()
            subscription = null
        }
    }


    /**
     * Each call replaces the stored subscription, and only the latest one is disposed by release.
     * An empty list is the default, and errors are only logged.
     */
    fun subscribeControl(subscriber: (List<GlobalConfigEntity>) -> Unit) {
        subscription = control.query(configKey)
            .setDefault(emptyList<Any>())
            .entities(GlobalConfigEntity::class.java)
            .observeOn(Scheduler.getIoScheduler())
            .subscribe(subscriber, { throwable ->
                getLogger().debug(TAG, "subscribe error: ${throwable.message}")
            })
    }

    companion object {
        private const val TAG = "GlobalConfigControl"
    }
}
