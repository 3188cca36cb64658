// Stand-in for the remote-config server, on 127.0.0.1 only and for a bounded time. It answers the
// check-update request (GET <url>?body=<url-safe base64 of gzip(CheckUpdateConfigRequest)>) with
// gzip(CheckUpdateConfigResponse), listing the published version of each asked config, and serves
// the config packages (see datasource.task.ConfigPackage) at the URLs it lists.
package com.oplus.nearx.cloudconfig.server

import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigRequest
import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.oplus.nearx.cloudconfig.bean.UpdateConfigItem
import com.oplus.nearx.cloudconfig.bean.gzip
import com.oplus.nearx.cloudconfig.bean.unGzip
import com.oplus.nearx.cloudconfig.util.md5Hex
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ConfigServer(lifetimeMillis: Long = 120_000) : Closeable {
    private class Published(val type: Int, val version: Int, val path: String, val md5: String, val networkType: Int?)

    private val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    private val deadline = System.currentTimeMillis() + lifetimeMillis
    private val configs = ConcurrentHashMap<String, Published>()
    private val packages = ConcurrentHashMap<String, ByteArray>()

    @Volatile
    private var malformedNext = false

    /** The check-update URL, for the Builder's area host. */
    val checkUpdateUrl: String get() = "http://127.0.0.1:${socket.localPort}/v2/checkUpdate"

    init {
        socket.soTimeout = 500
        Thread({ serve() }, "ConfigServer").apply { isDaemon = true }.start()
    }

    /**
     * Makes version the current one of the config; files are the payload of its package, and a
     * networkType of 1 lets it download on Wi-Fi only.
     */
    fun publish(configCode: String, type: Int, version: Int, files: Map<String, ByteArray>, networkType: Int? = null) {
        val bytes = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { zip ->
                zip.putNextEntry(ZipEntry("config.properties"))
                zip.write("config_code=$configCode\ntype=$type\nversion=$version\n".toByteArray())
                files.forEach { (name, content) ->
                    zip.putNextEntry(ZipEntry(name))
                    zip.write(content)
                }
            }
        }.toByteArray()
        val path = "/package/$configCode/$version"
        packages[path] = bytes
        configs[configCode] = Published(type, version, path, bytes.md5Hex(), networkType)
    }

    /** The next check-update answer is not gzipped. */
    fun answerMalformedOnce() {
        malformedNext = true
    }

    override fun close() {
        socket.close()
    }

    private fun serve() {
        while (!socket.isClosed && System.currentTimeMillis() < deadline) {
            try {
                socket.accept().use { handle(it) }
            } catch (e: SocketTimeoutException) {
                // look at the deadline again
            } catch (e: Exception) {
                if (socket.isClosed) break
            }
        }
        socket.close()
    }

    private fun handle(client: Socket) {
        client.soTimeout = 10_000
        val input = client.getInputStream().bufferedReader(Charsets.ISO_8859_1)
        val target = input.readLine()?.split(" ")?.getOrNull(1) ?: return
        while (!input.readLine().isNullOrEmpty()) {
            // headers are not needed
        }
        val path = target.substringBefore('?')
        val body = when {
            path == "/v2/checkUpdate" -> checkUpdate(target.substringAfter('?', ""))
            else -> packages[path]
        }
        val status = if (body == null) "404 Not Found" else "200 OK"
        val out = client.getOutputStream()
        out.write(("HTTP/1.1 $status\r\nContent-Type: application/octet-stream\r\n" +
                "Content-Length: ${body?.size ?: 0}\r\nConnection: close\r\n\r\n").toByteArray(Charsets.ISO_8859_1))
        body?.let { out.write(it) }
        out.flush()
    }

    private fun checkUpdate(query: String): ByteArray? {
        val encoded = query.split('&').firstOrNull { it.startsWith("body=") }?.substringAfter('=') ?: return null
        val request = CheckUpdateConfigRequest.ADAPTER.decode(Base64.getUrlDecoder().decode(encoded).unGzip())
        val base = checkUpdateUrl.substringBefore("/v2/")
        val items = request.item_list.map { item ->
            val code = item.config_code ?: ""
            configs[code]?.let { UpdateConfigItem(code, it.type, it.version, base + it.path, it.md5, it.networkType) }
                ?: UpdateConfigItem(code, version = -2)
        }
        val response = CheckUpdateConfigResponse(200, items, request.product_id, configs.values.maxOfOrNull { it.version } ?: 0)
        val bytes = CheckUpdateConfigResponse.ADAPTER.encode(response)
        if (malformedNext) {
            malformedNext = false
            return bytes
        }
        return bytes.gzip()
    }
}
