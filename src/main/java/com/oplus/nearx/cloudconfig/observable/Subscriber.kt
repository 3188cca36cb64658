/*
 * A subscriber takes values by being invoked as a function and takes failures through onError.
 */
package com.oplus.nearx.cloudconfig.observable

interface Subscriber<T> : (T) -> Unit, OnErrorSubscriber
