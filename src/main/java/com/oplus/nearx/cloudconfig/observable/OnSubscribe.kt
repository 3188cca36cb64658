/*
 * Source contract: subscribe registers a callback that receives values of T.
 */
package com.oplus.nearx.cloudconfig.observable

interface OnSubscribe<T> {
    fun subscribe(subscriber: (T) -> Unit)
}
