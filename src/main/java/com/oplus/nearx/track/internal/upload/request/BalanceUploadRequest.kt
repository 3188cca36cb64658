/*
 * Sends balance counters for one app id as JSON, reusing TrackUploadRequest.post with the balance
 * path instead of the upload path.
 */
package com.oplus.nearx.track.internal.upload.request

import com.oplus.nearx.track.internal.upload.net.model.TrackResponse

/**
 * POSTs the balance counters ({"head":…,"body":…}) to <host>/track/balance.
 */
internal class BalanceUploadRequest(private val appId: Long) {

    fun sendRequest(host: String, body: String): TrackResponse =
        TrackUploadRequest.post(appId, host, "/track/balance", body)
}
