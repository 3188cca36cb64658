package com.heytap.nearx.net

/**
 * An outgoing GET request: url with its query, headers, query params and extra configs
 * (the timeouts are kept in the configs under the [CONNECT_TIMEOUT], [READ_TIMEOUT] and
 * [WRITE_TIMEOUT] keys).
 */
class IRequest private constructor(
    val url: String,
    val headers: Map<String, String>,
    val params: Map<String, String>,
    val configs: Map<String, Any>
) {
    class Builder {
        private var url = ""
        val headers = mutableMapOf<String, String>()
        private val params = mutableMapOf<String, String>()
        private val configs = mutableMapOf<String, Any>()

        fun url(url: String) = apply { this.url = url }

        fun addHeader(key: String, value: String) = apply { headers[key] = value }

        fun addParam(key: String, value: String) = apply { params[key] = value }

        fun addConfig(key: String, value: Any) = apply { configs[key] = value }

        fun headers(): Map<String, String> = headers

        /** Negative values leave that timeout unset. */
        fun setTimeout(connect: Int, read: Int, write: Int) = apply {
            if (connect >= 0) configs[CONNECT_TIMEOUT] = connect
            if (read >= 0) configs[READ_TIMEOUT] = read
            if (write >= 0) configs[WRITE_TIMEOUT] = write
        }

        fun build() = IRequest(url, headers.toMap(), params.toMap(), configs.toMap())
    }

    companion object {
        const val CONNECT_TIMEOUT = "connect_timeout"
        const val READ_TIMEOUT = "read_timeout"
        const val WRITE_TIMEOUT = "write_timeout"
    }
}
