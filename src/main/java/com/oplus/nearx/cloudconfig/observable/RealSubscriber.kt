/*
 * Wraps a value callback and an optional error callback; on error it runs the error callback, then
 * disposes whatever Disposable was attached, if one was.
 */
package com.oplus.nearx.cloudconfig.observable

internal class RealSubscriber<T>(
    private val subscriber: (T) -> Unit, private val onErrorAction: ((Throwable) -> Unit)?
) : Subscriber<T> {

    var disposable: Disposable? = null

    fun attachDisposable(disposable: Disposable) {
        this.disposable = disposable
    }

    /**
     * The registration stays, so every later value arrives too.
     */
    override fun invoke(value: T) {
        subscriber(value)
    }

    override fun onError(e: Throwable) {
        onErrorAction?.invoke(e)
        disposable?.dispose()
    }

}
