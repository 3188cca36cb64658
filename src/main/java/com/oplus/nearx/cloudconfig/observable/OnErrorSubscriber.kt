/*
 * The error half of a subscriber, called when a stream reports a failure.
 */
package com.oplus.nearx.cloudconfig.observable

interface OnErrorSubscriber {
    fun onError(e: Throwable)
}
