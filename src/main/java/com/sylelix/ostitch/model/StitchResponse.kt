/*
 * Response holder whose isUnset stays true until statusCode leaves the UNKNOWN sentinel.
 */
package com.sylelix.ostitch.model

class StitchResponse<T> {
    var statusCode: Int = UNKNOWN
    var data: T? = null

    val isUnset: Boolean
        get() = statusCode == UNKNOWN

    companion object {
        const val UNKNOWN = -998
    }
}
