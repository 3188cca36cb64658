/*
 * Receives a failure together with a message about it.
 */
package com.oplus.nearx.cloudconfig.api

interface ExceptionHandler {
    fun handleException(msg: String, throwable: Throwable)
}
