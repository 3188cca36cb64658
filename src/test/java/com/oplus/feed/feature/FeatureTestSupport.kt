/*
 * Shared helpers for the feature tests. freshApp hands AppUtil this test's application.
 * LocalLogServer runs an HTTP server on a free local port and points the logger at it through a
 * system property. It queues every request so a test can wait for one by path.
 */
package com.oplus.feed.feature

import android.app.Application
import com.oplus.feed.base.utils.AppUtil
import com.oplus.log.Logger
import com.sun.net.httpserver.HttpServer
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** This test's application, also as AppUtil's (which keeps the first one it was given across tests). */
fun freshApp(): Application {
    val app = RuntimeEnvironment.getApplication()
    // Reflection clears the private static field, so initApplication, which keeps only the first
    // application it gets, takes this one.
    AppUtil::class.java.getDeclaredField("application").apply { isAccessible = true }.set(null, null)
    AppUtil.initApplication(app)
    return app
}

/** A log server on 127.0.0.1 for the log SDK stand-in: records each request as "path?query\nbody". */
class LocalLogServer(private val checkAnswer: String) : AutoCloseable {
    val requests = LinkedBlockingQueue<String>()
    /**
     * Port 0 lets the system pick a free port, which the init block reads back from server.address
     * to build the property.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            // A request with no query is recorded with "null" after the question mark, because
            // Kotlin string templates render null that way.
            requests.add("${exchange.requestURI.path}?${exchange.requestURI.query}\n$body")
            // Only /check gets the configured answer; every other path is answered "ok".
            val answer = (if (exchange.requestURI.path == "/check") checkAnswer else "ok").toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        start()
    }

    init {
        System.setProperty(Logger.SERVER_PROPERTY, "http://127.0.0.1:${server.address.port}")
    }

    /** The next request whose path is [path], waiting at most 10 s. */
    fun next(path: String): String {
        while (true) {
            // Requests for other paths are taken off the queue and dropped while waiting, so a
            // later call to next for them won't find them.
            val request = requests.poll(10, TimeUnit.SECONDS) ?: throw AssertionError("no $path request")
            if (request.startsWith("$path?")) return request
        }
    }

    override fun close() {
        // Clearing the property before stopping means later tests don't inherit this server's
        // address.
        System.clearProperty(Logger.SERVER_PROPERTY)
        server.stop(0)
    }
}
