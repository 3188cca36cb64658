/*
 * Chooses the transport for track requests: while the global useOkHttp flag is true, which is its
 * default, an OkHttpClientNetworkControl is built, and otherwise an
 * HttpsURLConnectionNetworkControl. The flag is read at each creation, so a change affects only
 * controls created afterwards.
 */
package com.oplus.nearx.track.internal.upload.net

import com.oplus.nearx.track.internal.upload.net.control.HttpsURLConnectionNetworkControl
import com.oplus.nearx.track.internal.upload.net.control.IUploadNetwork
import com.oplus.nearx.track.internal.upload.net.control.OkHttpClientNetworkControl
import com.oplus.nearx.track.internal.upload.net.model.TrackRequest

object NetworkManager {
    @JvmField
    var useOkHttp = true

    /**
     * create the network control that sends the request
     */
    fun createNetworkControl(
        timeout: Long,
        trackRequest: TrackRequest
    ): IUploadNetwork {
        return if (useOkHttp) {
            OkHttpClientNetworkControl(timeout, trackRequest)
        } else {
            HttpsURLConnectionNetworkControl(timeout, trackRequest)
        }
    }
}
