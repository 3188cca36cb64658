/*
 * Builds and runs the JSON POST that both upload requests share. sendRequest fixes the events
 * path, and post turns a host into a base URL, adds the app id and SDK version headers, and
 * executes the request through NetworkManager.
 */
package com.oplus.nearx.track.internal.upload.request

import com.oplus.nearx.track.internal.upload.net.NetworkManager
import com.oplus.nearx.track.internal.upload.net.model.TrackRequest
import com.oplus.nearx.track.internal.upload.net.model.TrackResponse

/**
 * POSTs a JSON array of events to <host>/track/upload.
 */
internal class TrackUploadRequest(private val appId: Long) {

    fun sendRequest(host: String, body: String): TrackResponse = post(appId, host, PATH, body)

    companion object {
        private const val PATH = "/track/upload"
        private const val TIMEOUT_MS = 30_000L

        /** A host without a scheme is reached over https. */
        internal fun post(appId: Long, host: String, path: String, body: String): TrackResponse {
            val base = if (host.contains("://")) host.trimEnd('/') else "https://" + host.trimEnd('/')
            val request = TrackRequest.Builder()
                .addHeader("appId", appId.toString())
                .addHeader("sdkVersion", "30411")
                .setBody(body.toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")
                .build(base + path)
            return NetworkManager.createNetworkControl(TIMEOUT_MS, request).execute()
        }
    }
}
