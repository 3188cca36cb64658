package com.oplus.nearx.cloudconfig.observable

/**
 * RealSubscriber calls this after an error.
 */
interface Disposable {
    fun dispose()
}
