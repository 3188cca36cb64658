/*
 * Abstract base that carries a mutable, insertion-ordered map of string headers.
 */
package com.heytap.nearx.net.track

abstract class TrackAdapter {

    val headers = linkedMapOf<String, String>()

    companion object
}
