/*
 * Single-method callback receiving a result of type T, which may be null.
 */
package com.sylelix.ostitch.model

interface StitchCallback<T> {
    fun onResult(response: T?)
}
