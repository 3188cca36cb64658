/*
 * Adapts the cloud-config library's HTTP client interface to the track network stack. Each
 * IRequest becomes a TrackRequest carrying its headers, params and configs, is executed through
 * NetworkManager, and the result is wrapped back into an IResponse.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.heytap.nearx.net.ICloudHttpClient
import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse
import com.oplus.nearx.track.internal.upload.net.NetworkManager
import com.oplus.nearx.track.internal.upload.net.model.TrackRequest
import com.oplus.nearx.track.internal.utils.trackLogger

class CloudHttpClient(private val appId: Long) : ICloudHttpClient {

    override fun execute(request: IRequest): IResponse {
        // The method is always GET, whatever the incoming request holds.
        val builder = TrackRequest.Builder().setMethod("GET")
            .apply {
                request.headers.forEach {
                    // Header values are converted to strings; params go in as they are, and
                    // configs become extras.
                    addHeader(it.key, it.value.toString())
                }
                request.params.forEach {
                    addParam(it.key, it.value)
                }
                setExtras(request.configs)
            }
        val response = NetworkManager.createNetworkControl(30_000L, builder.build(request.url)).execute()
        trackLogger().debug(
            "CloudHttpClient", "body=[${response.getBody()}]"
        )
        // The body and content length are supplied as lambdas over the track response, and the
        // last map starts empty.
        return IResponse(
            response.getCode(), response.getMessage(), response.getHeaders(), {
                response.getBody()
            }, {
                response.getContentLength()
            }, mutableMapOf())
    }

}
