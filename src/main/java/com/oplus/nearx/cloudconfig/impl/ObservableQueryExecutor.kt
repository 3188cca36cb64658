/*
 * Answers a query with an Observable that runs queryEntities again each time configCode is emitted
 * on an internal state observable. The executor registers itself with the config trace and
 * receives state ints through invoke. onConfigStateChanged decides whether a state warrants an
 * emission, and emitEvent fires it and records that a first event happened. Subscribing checks the
 * current state for an immediate emission. Disposing unregisters from the trace, and empty query
 * results go out as errors.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.bean.EntityQueryParams
import com.oplus.nearx.cloudconfig.bean.isFailed
import com.oplus.nearx.cloudconfig.bean.isLoaded
import com.oplus.nearx.cloudconfig.bean.isUpdated
import com.oplus.nearx.cloudconfig.observable.Observable
import com.oplus.nearx.cloudconfig.observable.OnErrorSubscriber
import com.oplus.nearx.cloudconfig.observable.OnSubscribe
import com.oplus.nearx.cloudconfig.observable.Scheduler
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 携带观察性的异步请求实现
 */

internal class ObservableQueryExecutor<T>(
    cloudConfig: CloudConfigCtrl,
    configCode: String
) : QueryExecutor<T>(cloudConfig, configCode), (Int) -> Unit, OnErrorSubscriber {


    private val stateObservable: Observable<String>
    /**
     * Set by every emission. Once true, only updated or changed states trigger emissions.
     */
    private val firstEventFired: AtomicBoolean = AtomicBoolean(false)
    private val configTrace = cloudConfig.getConfigTrace(configCode)

    init {
        stateObservable = Observable.create(object : OnSubscribe<String> {
            override fun subscribe(subscriber: (String) -> Unit) {
                val state = configTrace.state
                when {
                    // After init, a loaded or failed local state is delivered at once. Before
                    // init, only an updated or failed state is; anything else waits for a later
                    // state change.
                    cloudConfig.isInitialized -> {
                        when {
                            isLoaded(state) || isFailed(state) -> {
                                emitEvent("onConfigSubscribed, fireEvent user localResult ${configTrace.describe()}")

                            }
                        }
                    }
                    else -> {
                        when {
                            isUpdated(state) || isFailed(state) -> emitEvent("onConfigSubscribed, fireEvent with netResult $state")
                            else -> cloudConfig.logger.info(
                                displayName,
                                "onConfigSubscribed, wait for Init ..."
                            )
                        }
                    }
                }


            }
        }
        ) {
            // Runs on dispose, so the trace stops calling invoke for this executor.
            configTrace.unregisterObserver(this)
            cloudConfig.logger.info(
                displayName,
                "onDisposed, unregister current observable ... "
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <R> query(queryParams: EntityQueryParams, adapter: IDataWrapper): R? {
        configTrace.registerObserver(this)
        // The returned value is the mapped Observable itself, so R must be that Observable type.
        // The emitted configCode is ignored by map.
        return stateObservable.subscribeOn(Scheduler.getIoScheduler())
            .map {
                // With no matching data, the error goes to subscribers and map yields null.
                queryEntities<T>(queryParams, adapter) ?: run {
                    onError(IllegalStateException("未匹配到符合条件的数据"))
                    null
                }
            } as R?
    }

    override fun invoke(configState: Int) {
        onConfigStateChanged(configState)
    }

    private fun onConfigStateChanged(configState: Int) {
        when {
            // An updated or changed state always emits, whether or not an event has fired before.
            isUpdated(configState) || configTrace.isStateChanged(configState) -> {
                emitEvent("onConfigChanged, fireEvent with state: ${configTrace.describe()}...")

            }
            else -> {
                when {
                    cloudConfig.isInitialized && !firstEventFired.get() -> {
                        when {
                            // A loaded state is held back when the controller is set to fire only
                            // after fetching; a failed state is not.
                            isLoaded(configState) && !cloudConfig.isFireUntilFetched() -> {
                                emitEvent("onConfigLoaded, fireEvent for first time, state: ${configTrace.describe()}")

                            }
                            isFailed(configState) -> {
                                emitEvent("onConfigFailed, fireEvent for first time, state: ${configTrace.describe(true)}")

                            }
                            else -> {
                                cloudConfig.logger.info(
                                    displayName,
                                    "onConfigStateChanged,  need not fireEvent, state: ${configTrace.describe()}"
                                )

                            }
                        }
                    }
                    else -> {
                        cloudConfig.logger.info(
                            displayName,
                            "onConfigStateChanged,  needn't fireEvent, state: ${configTrace.describe()}"
                        )

                    }
                }

            }
        }

    }

    private fun emitEvent(message: String) {
        // The flag is set after the emit. A concurrent state change in between can still pass the
        // first-event check.
        stateObservable.emit(configCode)
        firstEventFired.set(true)
        cloudConfig.logger.info(displayName, message)
    }

    override fun onError(e: Throwable) {
        stateObservable.emitError(e)
    }
}
