/*
 * Builds an OkHttp request from a TrackRequest, runs it synchronously on a shared client and maps
 * the reply to a TrackResponse; any exception becomes code -1 with the exception text as message.
 * A positive timeout derives a client with that limit for connect, read and write, leaving the
 * shared one unchanged.
 */
package com.oplus.nearx.track.internal.upload.net.control

import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.CloudCtrlUpdateInterceptor
import com.oplus.nearx.track.internal.upload.net.OkHttpDns
import com.oplus.nearx.track.internal.upload.net.model.TrackRequest
import com.oplus.nearx.track.internal.upload.net.model.TrackResponse
import com.oplus.nearx.track.internal.utils.getLogger
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import java.util.concurrent.TimeUnit

/**
 * Sends a request with OkHttp, resolving hosts through OkHttpDns; timeout <= 0 keeps OkHttp's
 * defaults.
 */
internal class OkHttpClientNetworkControl(
    private val timeout: Long,
    private val request: TrackRequest
) : IUploadNetwork {

    override fun execute(): TrackResponse {
        return try {
            // toHttpUrl throws on a malformed url, which the catch turns into -1;
            // addQueryParameter encodes each param.
            val url = request.url.toHttpUrl().newBuilder().apply {
                request.params.forEach { (k, v) -> addQueryParameter(k, v) }
            }.build()
            val builder = Request.Builder().url(url)
            request.headers.forEach { (k, v) -> builder.header(k, v) }
            val body = request.body
            if (body != null) {
                builder.method(request.method, body.toRequestBody(request.contentType.toMediaTypeOrNull()))
            } else {
                // OkHttp rejects a null body for methods that need one, such as POST, and the
                // catch then returns -1.
                builder.method(request.method, null)
            }
            val client = if (timeout > 0) {
                // newBuilder shares the base client's connection pool, DNS and interceptors, so
                // only the timeouts differ.
                baseClient.newBuilder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build()
            } else baseClient
            // use closes the response once the body has been read in full.
            client.newCall(builder.build()).execute().use { response ->
                val bytes = response.body?.bytes() ?: ByteArray(0)
                TrackResponse(
                    response.code, response.message,
                    // names as the server sent them: readers look headers up as "TAP-GSLB-KEY"
                    response.headers.names().associateWith { response.headers.values(it).joinToString(",") },
                    bytes, bytes.size.toLong()
                )
            }
        } catch (e: Exception) {
            getLogger().warn(TAG, "request ${request.url} failed: $e")
            TrackResponse(-1, e.toString(), null, null, 0)
        }
    }

    companion object {
        private const val TAG = "OkHttpClientNetworkControl"

        /**
         * Built lazily, once per process, with OkHttpDns and CloudCtrlUpdateInterceptor for every
         * call.
         */
        private val baseClient: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .dns(OkHttpDns())
                .addInterceptor(CloudCtrlUpdateInterceptor())
                .build()
        }
    }
}
