/*
 * Lets callers send a request without knowing which HTTP client runs it.
 */
package com.oplus.nearx.track.internal.upload.net.control

import com.oplus.nearx.track.internal.upload.net.model.TrackResponse

/**
 * Sends one prepared request and returns its response.
 */
interface IUploadNetwork {
    fun execute(): TrackResponse
}
