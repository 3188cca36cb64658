// Stand-in for the tracking SDK's upload server: a small HTTP server on 127.0.0.1 that takes the
// event batches (POST /track/upload, a JSON array of {"head","body"}) and the balance counters
// (POST /track/balance, {"head","body"}) as the SDK sends them, keeps what it received and
// answers {"code":200} for a well-formed request, {"code":400} otherwise.
package com.oplus.nearx.track.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class TrackUploadServer private constructor(private val server: HttpServer) {

    /** Every event ({"head","body"}) received so far, in arrival order. */
    val events = CopyOnWriteArrayList<JSONObject>()

    /** Every balance upload ({"head","body"}) received so far. */
    val balances = CopyOnWriteArrayList<JSONObject>()

    /** The base URL to give the SDK as its upload host. */
    val host: String get() = "http://127.0.0.1:" + server.address.port

    init {
        server.createContext("/track/upload") { exchange ->
            handle(exchange) { text ->
                val array = JSONArray(text)
                val items = (0 until array.length()).map { array.getJSONObject(it) }
                if (items.all { it.has("head") && it.has("body") }) events.addAll(items) else null
            }
        }
        server.createContext("/track/balance") { exchange ->
            handle(exchange) { text ->
                val json = JSONObject(text)
                if (json.has("head") && json.has("body")) balances.add(json) else null
            }
        }
    }

    private fun handle(exchange: HttpExchange, accept: (String) -> Any?) {
        val ok = try {
            exchange.requestMethod == "POST" &&
                accept(exchange.requestBody.readBytes().toString(Charsets.UTF_8)) != null
        } catch (e: Exception) {
            false
        }
        val answer = if (ok) "{\"code\":200,\"msg\":\"success\"}" else "{\"code\":400,\"msg\":\"bad request\"}"
        val bytes = answer.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (ok) 200 else 400, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    fun stop() {
        server.stop(0)
    }

    companion object {
        /** Starts a server on a free loopback port. */
        @JvmStatic
        fun start(): TrackUploadServer {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            return TrackUploadServer(server).also { server.start() }
        }
    }
}
