/*
 * Receives the outcome of a call, either a result or a failure.
 */
package com.oplus.nearx.cloudconfig.api

interface Callback<T> {
    fun onResult(result: T)

    fun onError(t: Throwable)
}
