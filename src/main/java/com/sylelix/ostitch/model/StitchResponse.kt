package com.sylelix.ostitch.model

class StitchResponse<T> {
    /**
     * Starts at UNKNOWN (-998), and isUnset stays true until another status is written.
     */
    var statusCode: Int = -998
    var data: T? = null

    val isUnset: Boolean
        get() = statusCode == -998

    companion object {
        const val UNKNOWN = -998
    }
}
