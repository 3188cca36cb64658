/*
 * Takes the query keyword map and returns the map to query with instead.
 */
package com.oplus.nearx.cloudconfig.api

/**
 * A converter that also rewrites the query keywords.
 */
interface QueryConverter {
    fun convertQuery(map: Map<String, String>): Map<String, String>
}
