package com.heytap.nearx.net

/**
 * A finished response. The body is read once, on first use.
 */
class IResponse(
    val code: Int,
    val message: String,
    val header: Map<String, String>,
    private val bodyFunction: () -> ByteArray?,
    private val contentLengthFunction: () -> Long,
    val configs: MutableMap<String, Any>
) {
    val headers: Map<String, String>
        get() = header

    val isSuccess: Boolean
        get() = code in 200..299

    val body: ByteArray? by lazy { bodyFunction() }

    val contentLength: Long
        get() = contentLengthFunction()

    val bodyString: String
        get() = body?.toString(Charsets.UTF_8) ?: ""

    fun headers(): Map<String, String> = header
}
