/*
 * Describes one outgoing call; Builder gathers method, headers, params, configs, extras and body,
 * and build takes the url last.
 */
package com.oplus.nearx.track.internal.upload.net.model

/**
 * An HTTP request of the SDK. Params go into the query string; a body makes it a POST.
 */
class TrackRequest private constructor(
    val url: String,
    val method: String,
    val headers: Map<String, String>,
    val params: Map<String, String>,
    val configs: Map<String, String>,
    val extras: Map<String, Any?>,
    val body: ByteArray?,
    val contentType: String
) {

    /**
     * Starts as a GET with a JSON UTF-8 content type; both senders use the content type only when
     * a body is set.
     */
    class Builder {
        private var method = "GET"
        private val headers = LinkedHashMap<String, String>()
        private val params = LinkedHashMap<String, String>()
        private val configs = LinkedHashMap<String, String>()
        private val extras = LinkedHashMap<String, Any?>()
        private var body: ByteArray? = null
        private var contentType = "application/json; charset=utf-8"

        fun setMethod(method: String): Builder = apply { this.method = method }

        fun addHeader(key: String, value: String): Builder = apply { headers[key] = value }

        fun addConfig(key: String, value: String): Builder = apply { configs[key] = value }

        /**
         * Merges into the params already added; a repeated key keeps the later value, as with
         * addParam.
         */
        fun setParams(params: Map<String, String>): Builder = apply { this.params.putAll(params) }

        fun addParam(key: String, value: String): Builder = apply { params[key] = value }

        /**
         * A null map adds nothing.
         */
        fun setExtras(extras: Map<String, Any?>?): Builder = apply { extras?.let { this.extras.putAll(it) } }

        /**
         * Setting a body switches the method to POST; a setMethod call made afterwards replaces
         * it.
         */
        fun setBody(body: ByteArray, contentType: String): Builder = apply {
            this.body = body
            this.contentType = contentType
            method = "POST"
        }

        fun build(url: String): TrackRequest =
            TrackRequest(url, method, headers, params, configs, extras, body, contentType)
    }
}
