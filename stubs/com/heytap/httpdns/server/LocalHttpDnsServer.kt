// Stand-in for the maker's HTTP-DNS (GSLB) servers: a small HTTP server on 127.0.0.1, for a bounded
// time, that answers the three requests the client sends (server list, white list, combine) from the
// data it holds. The client reaches it when the system property ServerConstants.SERVER_PROPERTY is
// set to [origin]. It keeps the headers of the last request to each path.
package com.heytap.httpdns.server

import com.heytap.httpdns.serverHost.ServerConstants
import java.io.Closeable
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.net.URI
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class LocalHttpDnsServer(lifetimeMillis: Long = 60_000) : Closeable {

    /** An address of a domain; without ttl it is sent as the short, ip-only line. */
    class Record(val ip: String, val ttl: Long? = null, val weight: Int = 0)

    /** A server address of the server list. */
    class ServerHost(val host: String, val ttlSeconds: Long, val https: Boolean)

    val whiteList: MutableList<String> = CopyOnWriteArrayList()
    val records: MutableMap<String, List<Record>> = ConcurrentHashMap()
    val serverHosts: MutableList<ServerHost> = CopyOnWriteArrayList()

    @Volatile
    var unitSet: String = ""

    /** The headers (names lower-cased) of the last request to each path. */
    val lastHeaders: MutableMap<String, Map<String, String>> = ConcurrentHashMap()

    /** The key handed to clients that send none. */
    val gslbKey: String = UUID.randomUUID().toString()

    private val socket = ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"))
    private val deadline = System.currentTimeMillis() + lifetimeMillis

    val origin: String
        get() = "http://127.0.0.1:${socket.localPort}"

    init {
        socket.soTimeout = 500
        thread(isDaemon = true, name = "LocalHttpDnsServer") {
            while (!socket.isClosed && System.currentTimeMillis() < deadline) {
                val client = try {
                    socket.accept()
                } catch (e: SocketTimeoutException) {
                    continue
                } catch (e: Exception) {
                    break
                }
                thread(isDaemon = true) { client.use { handle(it) } }
            }
            socket.close()
        }
    }

    private fun handle(client: Socket) {
        client.soTimeout = 5000
        val reader = client.getInputStream().bufferedReader()
        val target = reader.readLine()?.split(" ")?.getOrNull(1) ?: return
        val headers = generateSequence { reader.readLine()?.takeIf { it.isNotEmpty() } }
            .associate { it.substringBefore(":").trim().lowercase() to it.substringAfter(":").trim() }
        val uri = URI(target)
        lastHeaders[uri.path] = headers
        val params = uri.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        val body: String? = when (uri.path) {
            ServerConstants.HttpDnsPath.serverHostPath -> serverHosts.joinToString("\n") {
                "${it.host},${it.ttlSeconds},${if (it.https) 1 else 0}"
            }
            ServerConstants.HttpDnsPath.whiteListPath -> whiteList.joinToString(",")
            // first line the unit set, then one line per address: ip,ttl,weight and two unused fields
            ServerConstants.HttpDnsPath.Combine.path -> records[params["dn"]]?.let { list ->
                (listOf(unitSet) + list.map { if (it.ttl == null) it.ip else "${it.ip},${it.ttl},${it.weight},0,0" })
                    .joinToString("\n")
            }
            else -> null
        }
        val bytes = body.orEmpty().toByteArray()
        val key = headers["tap-gslb-key"].takeUnless { it.isNullOrEmpty() } ?: gslbKey
        val head = (if (body == null) "HTTP/1.1 404 Not Found" else "HTTP/1.1 200 OK") +
            "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: ${bytes.size}\r\nConnection: close" +
            "\r\nTAP-GSLB-KEY: $key\r\nhttpdns_debug_port: ${socket.localPort}\r\n\r\n"
        client.getOutputStream().apply {
            write(head.toByteArray())
            write(bytes)
            flush()
        }
    }

    override fun close() = socket.close()
}
