/*
 * Subscribes to the area host list for one business through the cloud config service and hands
 * each emitted list to a caller's callback on the IO scheduler. The proxy in subscribeControl and
 * the parser from createParser both use configKey with version 1, so both name the same config
 * entry. release runs the base cleanup first and then disposes the stored subscription.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.oplus.nearx.cloudconfig.AreaHostEntity
import com.oplus.nearx.cloudconfig.AreaHostService
import com.oplus.nearx.cloudconfig.api.ConfigParser
import com.oplus.nearx.cloudconfig.observable.Disposable
import com.oplus.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.track.internal.utils.getLogger

class GlobalDomainControl(businessId: Long, isTest: Boolean) :
    BaseControl(businessId, PRODUCT_ID) {

    /**
     * For businessId 42 the key is BUSINESS_42_DOMAIN, or BUSINESS_42_DOMAIN_TEST when isTest is
     * set.
     */
    private val configKey: String =
        if (isTest) {
            String.format("BUSINESS_%s_DOMAIN_TEST", businessId)
        } else {
            String.format("BUSINESS_%s_DOMAIN", businessId)
        }

    private var subscription: Disposable? = null

    fun subscribeControl(subscriber: (List<AreaHostEntity>) -> Unit) {
        // Only the latest handle is kept, and that handle is the one release disposes. Stream
        // errors are logged and never reach subscriber.
        subscription = control.createProxy(AreaHostService::class.java, configKey, 1)
            .areaHosts()
            .observeOn(Scheduler.getIoScheduler())
            .subscribe(subscriber) { error ->
                getLogger().log(TAG, "subscribe error: ${error.message}")
            }
    }

    override fun release() {
        super.release()
        runCatching {
            subscription?.dispose()
            subscription = null
        }
    }

    override fun createParser(): ConfigParser {
        return object : ConfigParser {
            override fun configInfo(service: Class<*>): Pair<String, Int> = Pair(configKey, 1)
        }
    }

    override fun getEntityClasses(): List<Class<*>> = listOf(AreaHostEntity::class.java)

    companion object {
        private const val PRODUCT_ID = "global-domain_1281"
        private const val TAG = "GlobalDomainControl"
    }

}
