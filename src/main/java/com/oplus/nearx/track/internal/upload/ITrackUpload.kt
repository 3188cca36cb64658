/*
 * Declares the upload entry points: threshold-checked flushing, flushing by upload and data type,
 * worker flushing, single-bean upload and flush-all.
 */
package com.oplus.nearx.track.internal.upload

import com.oplus.nearx.track.internal.record.TrackBean

interface ITrackUpload {

    fun flushChecked(num: Int, uploadType: Int, dataType: Int)

    fun flush(uploadType: Int, dataType: Int)

    fun flushWorker()

    fun uploadTrackBean(trackBean: TrackBean)

    fun uploadWithTrackBean(trackBean: TrackBean)

    fun flushAll()
}
