package com.oplus.nearx.cloudconfig.observable

/**
 * RealSubscriber calls this after its first value or error.
 */
interface Disposable {
    fun dispose()
}
