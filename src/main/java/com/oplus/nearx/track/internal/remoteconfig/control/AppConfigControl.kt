/*
 * Keeps one app's remote tracking configuration under a product id built from its appId, with a
 * separate test product. The parser maps each of three entity classes to its own appId-scoped key
 * at version 1, and the base class reads it when the shared control is first built. Each subscribe
 * method queries one key, supplies a default, delivers results on the IO scheduler and keeps the
 * Disposable so release can dispose it after the control is destroyed.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.oplus.nearx.cloudconfig.api.ConfigParser
import com.oplus.nearx.cloudconfig.observable.Disposable
import com.oplus.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.utils.getLogger

/**
 * Test mode adds a "_test" suffix, so appId 123 gives "compass_123_test" instead of "compass_123".
 * autoUpdate is the inverse of test, so net listening is on only for the release product.
 */
class AppConfigControl(
    private val appId: Long,
    test: Boolean
) : BaseControl(
    appId,
    if (test) "compass_${appId}_test" else "compass_${appId}",
    !test
) {

    /**
     * All three keys embed the appId, so controls for different apps query different keys.
     */
    private val configKey = "BUSINESS_${appId}_CONFIG"

    private val banListKey = "BUSINESS_${appId}_BanList_V3"

    private val eventRuleKey = "BUSINESS_${appId}_EventRule_V3"

    /**
     * Each subscribe call overwrites its field, and release disposes only the handle stored at
     * that moment.
     */
    private var appConfigSubscription: Disposable? = null

    private var blackListSubscription: Disposable? = null

    private var eventRuleSubscription: Disposable? = null

    override fun createParser(): ConfigParser {
        return object : ConfigParser {
            /**
             * Each recognised class gets its own key. Every class, matched or not, is reported at
             * version 1.
             */
            override fun configInfo(service: Class<*>): Pair<String, Int> {
                return when (service) {
                    EventRuleEntity::class.java -> eventRuleKey
                    AppConfigEntity::class.java -> configKey
                    EventBlackEntity::class.java -> banListKey
                    else -> ""
                } to 1
            }
        }
    }

    override fun getEntityClasses(): List<Class<*>> {
        // These classes go to the builder together with the parser. A class added here needs a
        // branch in configInfo to get a real key.
        return listOf(EventRuleEntity::class.java, AppConfigEntity::class.java,EventBlackEntity::class.java)
    }

    /**
     * The control is destroyed first, then the subscriptions. runCatching stops an exception
     * thrown by a dispose from escaping release.
     */
    override fun release() {
        super.release()
        runCatching {
            appConfigSubscription?.dispose()
            blackListSubscription?.dispose()
            eventRuleSubscription?.dispose()
            appConfigSubscription = null
            blackListSubscription = null
            eventRuleSubscription = null
        }

    }


    /**
     * Reading control here builds the CloudConfigCtrl if this is its first use. A default
     * AppConfigEntity is supplied for the query. The subscriber runs on the IO scheduler, and
     * errors are only logged at debug level.
     */
    fun subscribeAppConfigEntityControl(subscriber: (AppConfigEntity) -> Unit) {
        appConfigSubscription = control.query(configKey)
            .setDefault(AppConfigEntity())
            .entity(AppConfigEntity::class.java)
            .observeOn(Scheduler.getIoScheduler())
            .subscribe(subscriber, { throwable ->
                getLogger().debug(TAG, "subscribe error: ${throwable.message}")
            })
    }

    /**
     * This uses the same pipeline, but entities() parses the key as a list and the default is an
     * empty list.
     */
    fun subscribeBlackEntityControl(subscriber: (List<EventBlackEntity>) -> Unit) {
        blackListSubscription = control.query(banListKey)
            .setDefault(emptyList<Any>())
            .entities(EventBlackEntity::class.java)
            .observeOn(Scheduler.getIoScheduler())
            .subscribe(subscriber, { throwable ->
                getLogger().debug(TAG, "subscribe error: ${throwable.message}")
            })
    }

    /**
     * The rule list follows the same list pipeline as the ban list above, using its own key.
     */
    fun subscribeEventRuleEntityControl(subscriber: (List<EventRuleEntity>) -> Unit) {
        eventRuleSubscription = control.query(eventRuleKey)
            .setDefault(emptyList<Any>())
            .entities(EventRuleEntity::class.java)
            .observeOn(Scheduler.getIoScheduler())
            .subscribe(subscriber, { throwable ->
                getLogger().debug(TAG, "subscribe error: ${throwable.message}")
            })
    }


    companion object {
        private const val TAG = "AppConfigControl"
    }
}
