package com.heytap.nearx.net

import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * Runs the requests of the remote-config SDK. The body comes back as the server sent it.
 */
interface ICloudHttpClient {

    fun execute(request: IRequest): IResponse

    companion object {
        private val okHttpClient by lazy { OkHttpClient() }

        /**
         * A GET through OkHttp. Timeouts of the request that are not positive keep OkHttp's own.
         */
        val DEFAULT: ICloudHttpClient = object : ICloudHttpClient {
            override fun execute(request: IRequest): IResponse {
                val client = okHttpClient.newBuilder().apply {
                    (request.configs[IRequest.CONNECT_TIMEOUT] as? Int)?.takeIf { it > 0 }?.let { connectTimeout(it.toLong(), TimeUnit.MILLISECONDS) }
                    (request.configs[IRequest.READ_TIMEOUT] as? Int)?.takeIf { it > 0 }?.let { readTimeout(it.toLong(), TimeUnit.MILLISECONDS) }
                    (request.configs[IRequest.WRITE_TIMEOUT] as? Int)?.takeIf { it > 0 }?.let { writeTimeout(it.toLong(), TimeUnit.MILLISECONDS) }
                }.build()
                val builder = Request.Builder().url(request.url)
                request.headers.forEach { (key, value) -> builder.addHeader(key, value) }
                client.newCall(builder.build()).execute().use { response ->
                    val bytes = response.body?.bytes()
                    return IResponse(response.code, response.message, response.headers.toMap(),
                            { bytes }, { bytes?.size?.toLong() ?: 0L }, mutableMapOf())
                }
            }
        }

        fun defaultClient(): ICloudHttpClient = DEFAULT
    }
}
