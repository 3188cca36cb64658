/*
 * Turns a TrackRequest into one HttpURLConnection call and its result into a TrackResponse: params
 * join the query string, headers become request properties, and a body is written before the
 * response is read. Any exception ends as code -1 with the exception text as message, and an
 * opened connection is always disconnected.
 */
package com.oplus.nearx.track.internal.upload.net.control

import android.net.Uri
import com.oplus.nearx.track.internal.upload.net.model.TrackRequest
import com.oplus.nearx.track.internal.upload.net.model.TrackResponse
import com.oplus.nearx.track.internal.utils.getLogger
import java.net.HttpURLConnection
import java.net.URL

/**
 * Sends a request with HttpURLConnection (http or https); timeout <= 0 keeps the defaults.
 */
internal class HttpsURLConnectionNetworkControl(
    private val timeout: Long,
    private val request: TrackRequest
) : IUploadNetwork {

    override fun execute(): TrackResponse {
        var connection: HttpURLConnection? = null
        return try {
            // appendQueryParameter encodes each value and keeps any query the url already has.
            val uri = Uri.parse(request.url).buildUpon().apply {
                request.params.forEach { (k, v) -> appendQueryParameter(k, v) }
            }.build()
            connection = (URL(uri.toString()).openConnection() as HttpURLConnection).apply {
                requestMethod = request.method
                if (timeout > 0) {
                    connectTimeout = timeout.toInt()
                    readTimeout = timeout.toInt()
                }
                request.headers.forEach { (k, v) -> setRequestProperty(k, v) }
            }
            request.body?.let { body ->
                connection.doOutput = true
                // Content-Type comes from the request only when a body exists.
                connection.setRequestProperty("Content-Type", request.contentType)
                connection.outputStream.use { it.write(body) }
            }
            val code = connection.responseCode
            // Codes of 400 and up carry their text on errorStream, which may be null, giving an
            // empty body.
            val stream = if (code >= 400) connection.errorStream else connection.inputStream
            val bytes = stream?.use { it.readBytes() } ?: ByteArray(0)
            // HttpURLConnection lists the status line under a null key, dropped here; repeated
            // headers are joined with commas.
            val headers = connection.headerFields.filterKeys { it != null }
                .mapValues { it.value.joinToString(",") }
            TrackResponse(code, connection.responseMessage, headers, bytes, bytes.size.toLong())
        } catch (e: Exception) {
            getLogger().warn("HttpsURLConnectionNetworkControl", "request ${request.url} failed: $e")
            TrackResponse(-1, e.toString(), null, null, 0)
        } finally {
            connection?.disconnect()
        }
    }
}
