package com.oplus.nearx.cloudconfig.observable

internal class RealSubscriber<T>(
    private val subscriber: (T) -> Unit, private val onErrorAction: ((Throwable) -> Unit)?
) : Subscriber<T> {

    var disposable: Disposable? = null

    fun attachDisposable(disposable: Disposable) {
        this.disposable = disposable
    }

    /**
     * This is one-shot: the registration is released right after the first value. Without an
     * attached disposable, nothing is released.
     */
    override fun invoke(value: T) {
        subscriber(value)
        disposable?.dispose() //自动解除注册
    }

    /**
     * Errors also end the subscription. With no error action, the error is dropped.
     */
    override fun onError(e: Throwable) {
        onErrorAction?.invoke(e)
        disposable?.dispose()
    }

}
