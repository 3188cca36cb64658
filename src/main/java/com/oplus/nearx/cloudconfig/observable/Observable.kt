/*
 * A stream pushed by hand: emit and emitError send to every current subscriber, while subscribe
 * runs the OnSubscribe start work for the new subscriber alone. subscribeOn picks the worker for
 * that start work and observeOn the worker for each delivery; without one, the work runs on the
 * calling thread. When the last subscriber disposes, onDispose runs, which map uses to drop its
 * upstream subscription.
 */
package com.oplus.nearx.cloudconfig.observable

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A stream of values: each emitted value reaches every subscriber until it disposes.
 */
class Observable<T> private constructor(
    private val onSubscribe: OnSubscribe<T>,
    private val onDispose: () -> Unit
) {
    private val subscribers = CopyOnWriteArrayList<Subscriber<T>>()
    private var subscribeScheduler: Scheduler? = null
    private var observeScheduler: Scheduler? = null

    /** Where the subscription work runs. */
    fun subscribeOn(scheduler: Scheduler): Observable<T> {
        subscribeScheduler = scheduler
        return this
    }

    /** Where the subscribers receive the values. */
    fun observeOn(scheduler: Scheduler): Observable<T> {
        observeScheduler = scheduler
        return this
    }

    fun subscribe(onNext: (T) -> Unit, onError: ((Throwable) -> Unit)? = null): Disposable {
        val subscriber = RealSubscriber(onNext, onError)
        val disposable = object : Disposable {
            override fun dispose() {
                // The source is released when its last subscriber leaves.
                if (subscribers.remove(subscriber) && subscribers.isEmpty()) onDispose()
            }
        }
        subscriber.attachDisposable(disposable)
        // The subscriber is listed before the start work runs, so values emitted during that work
        // already reach it.
        subscribers.add(subscriber)
        val start = Runnable { onSubscribe.subscribe { value -> deliver { subscriber(value) } } }
        subscribeScheduler?.createWorker()?.schedule(start) ?: start.run()
        return disposable
    }

    fun emit(value: T) {
        subscribers.forEach { deliver { it(value) } }
    }

    fun emitError(e: Throwable) {
        subscribers.forEach { deliver { it.onError(e) } }
    }

    /** The values turned by transform; a null result is not emitted. */
    fun <R> map(transform: (T) -> R?): Observable<R> {
        var upstream: Disposable? = null
        lateinit var mapped: Observable<R>
        mapped = create(object : OnSubscribe<R> {
            @Synchronized
            override fun subscribe(subscriber: (R) -> Unit) {
                // Only the first subscriber makes the upstream subscription, and later ones share
                // it because mapped.emit reaches them all; after the last one disposes, upstream
                // is reset and the next subscriber subscribes again.
                if (upstream == null) {
                    upstream = this@Observable.subscribe({ value -> transform(value)?.let { mapped.emit(it) } },
                            { mapped.emitError(it) })
                }
            }
        }) {
            upstream?.dispose()
            upstream = null
        }
        return mapped
    }

    private fun deliver(action: () -> Unit) {
        // Each delivery is scheduled as its own task on a new worker when observeOn was set.
        observeScheduler?.createWorker()?.schedule(Runnable(action)) ?: action()
    }

    companion object {
        fun <T> create(onSubscribe: OnSubscribe<T>, onDispose: () -> Unit = {}): Observable<T> =
            Observable(onSubscribe, onDispose)
    }
}
