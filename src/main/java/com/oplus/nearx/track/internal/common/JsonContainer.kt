/*
 * Parses text into an org.json object and reads int values from it; create and fromString simply
 * call parse, which throws JSONException on malformed text.
 */
package com.oplus.nearx.track.internal.common

import org.json.JSONObject

/**
 * Thin reader over a JSON object; getInt throws when the key is missing.
 */
class JsonContainer private constructor(private val json: JSONObject) {

    fun getInt(key: String): Int = json.getInt(key)

    companion object {
        @JvmStatic
        fun parse(text: String): JsonContainer = JsonContainer(JSONObject(text))

        @JvmStatic
        fun create(text: String): JsonContainer = parse(text)

        @JvmStatic
        fun fromString(text: String): JsonContainer = parse(text)
    }
}
