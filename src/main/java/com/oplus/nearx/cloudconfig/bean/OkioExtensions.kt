/*
 * Wraps okio's conversions in short extension functions and uses them to gzip and ungzip byte
 * arrays in memory. Each chain goes from stream to Sink or Source, then through gzip, then into a
 * buffer, and closing the outer buffer closes the whole chain.
 */
package com.oplus.nearx.cloudconfig.bean

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream

import okio.BufferedSink
import okio.BufferedSource
import okio.GzipSink
import okio.GzipSource
import okio.Sink
import okio.Source
import okio.buffer
import okio.sink
import okio.source

/**
 * Compresses the whole array in memory. The gzip sink is closed before toByteArray so its trailer
 * is already in baos.
 */
fun ByteArray.gzip(): ByteArray {
    val baos = ByteArrayOutputStream(this.size)
    try {
        // Bytes written pass through the buffer, then gzip, then into baos; closing the buffer
        // flushes all three.
        val sinkBuffer = baos.toSink().toGzip().toBuffer()
        try {
            sinkBuffer.write(this)
        } finally {
            sinkBuffer.close()
        }
        // Even an empty input yields a complete gzip stream with header and trailer.
        return baos.toByteArray()
    } finally {
        baos.close()
    }
}

fun Sink.toBuffer(): BufferedSink = this.buffer()

fun Source.toBuffer(): BufferedSource = this.buffer()

fun Sink.toGzip(): GzipSink = GzipSink(this)

fun Source.toGzip(): GzipSource = GzipSource(this)

fun File.toSink(): Sink = this.sink()

fun OutputStream.toSink(): Sink = this.sink()

fun File.toSource(): Source = this.source()

fun InputStream.toSource(): Source = this.source()

/**
 * Inflates the whole array in memory. The gzip source checks the header and trailer, so corrupt or
 * truncated input throws an IOException.
 */
fun ByteArray.unGzip(): ByteArray {
    val sourceBuffer = ByteArrayInputStream(this)
        .toSource()
        .toGzip()
        .toBuffer()
    return try {
        // Reads to the end of the stream, so the whole inflated result must fit in memory.
        sourceBuffer.readByteArray()
    } finally {
        sourceBuffer.close()
    }
}
