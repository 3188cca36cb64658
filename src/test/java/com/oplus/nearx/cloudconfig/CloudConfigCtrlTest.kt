/*
 * Runs the cloud config controller end to end against a local ConfigServer. build points the
 * controller at the server's check-update URL, with a parser that maps Row to the database config
 * and any other class to the file config. Tests publish packages, then wait on each config's trace
 * state while the controller works in the background. Per test, the HTTP client is swapped to
 * record URLs, throw, or corrupt package bodies. tearDown closes the server and clears
 * CloudConfigCtrl.instanceMap, so no controller from an earlier test stays registered.
 */
package com.oplus.nearx.cloudconfig

import android.database.sqlite.SQLiteDatabase
import android.os.Build
import com.heytap.common.LogLevel
import com.heytap.nearx.net.ICloudHttpClient
import com.heytap.nearx.net.INetworkCallback
import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse
import com.oplus.nearx.cloudconfig.anotation.Key
import com.oplus.nearx.cloudconfig.anotation.QueryName
import com.oplus.nearx.cloudconfig.api.AreaHost
import com.oplus.nearx.cloudconfig.api.ConfigParser
import com.oplus.nearx.cloudconfig.api.ExceptionHandler
import com.oplus.nearx.cloudconfig.api.FileService
import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigRequest
import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.oplus.nearx.cloudconfig.bean.PluginInfo
import com.oplus.nearx.cloudconfig.bean.TapManifest
import com.oplus.nearx.cloudconfig.bean.isFailed
import com.oplus.nearx.cloudconfig.bean.isSuccessCode
import com.oplus.nearx.cloudconfig.bean.unGzip
import com.oplus.nearx.cloudconfig.retry.DefaultRetryPolicy
import com.oplus.nearx.cloudconfig.retry.IRetryPolicy
import com.oplus.nearx.cloudconfig.server.ConfigServer
import com.oplus.nearx.cloudconfig.stat.TaskStat
import okio.ByteString
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.IOException
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CloudConfigCtrlTest {
    /**
     * Every parameter has a default, so Kotlin also gives Row a no-argument constructor.
     */
    data class Row(val name: String = "", val value: Int = 0)

    /**
     * Reached only through createProxy with an explicit code and version; its one method returns
     * the plugin config's manifest.
     */
    interface PluginService {
        fun manifest(): TapManifest
    }

    interface RowService {
        @Key(DB)
        fun rows(@QueryName("name") name: String): List<Row>
    }

    private val context = RuntimeEnvironment.getApplication()
    private val server = ConfigServer(60_000)

    @After
    fun tearDown() {
        server.close()
        CloudConfigCtrl.instanceMap.clear()
    }

    /**
     * The defaults are the real network callback, HTTP client and retry policy; each test
     * overrides only the one it needs to fail or observe.
     */
    private fun build(
        network: INetworkCallback = INetworkCallback.DEFAULT,
        client: ICloudHttpClient = ICloudHttpClient.DEFAULT,
        retry: IRetryPolicy = DefaultRetryPolicy()
    ): CloudConfigCtrl = CloudConfigCtrl.Builder()
        .setEnv(Env.TEST)
        .setLogLevel(LogLevel.LEVEL_NONE)
        .setProductId("p1")
        .setAreaHost(object : AreaHost {
            // Every request uses the local server's check-update URL.
            override fun getHost(): String = server.checkUpdateUrl
            override fun attach(cloudConfig: CloudConfigCtrl) {}
        })
        .setConfigParser(object : ConfigParser {
            // The type paired with each code must agree with the type publish uses for that code,
            // and PLUGIN's type is given directly to createProxy.
            override fun configInfo(service: Class<*>): Pair<String, Int> =
                if (service == Row::class.java) Pair(DB, 1) else Pair(FILE, 2)
        }, Row::class.java, File::class.java)
        .setNetworkCallback(network)
        .setHttpClient(client)
        .setRetryPolicy(retry)
        .setNetListening(true)
        .build(context)

    /**
     * Builds a real SQLite file with a rows table holding the given values, returns its bytes and
     * deletes the file; nanoTime keeps the file names of repeated calls apart.
     */
    private fun database(vararg rows: Row): ByteArray {
        val file = File(context.cacheDir, "rows-${System.nanoTime()}.db")
        // use closes the database, so every insert is in the file before its bytes are read.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE rows (name TEXT, value INTEGER)")
            rows.forEach { db.execSQL("INSERT INTO rows (name, value) VALUES (?, ?)", arrayOf(it.name, it.value)) }
        }
        return file.readBytes().also { file.delete() }
    }

    /**
     * Both configs are published at version 1; the file config's content is the text "hello".
     */
    private fun publishBoth(vararg rows: Row) {
        server.publish(DB, 1, 1, mapOf("rows.db" to database(*rows)))
        server.publish(FILE, 2, 1, mapOf("greeting.txt" to "hello".toByteArray()))
    }

    /**
     * Polls every 20 ms for up to 10 s. On timeout, check throws an IllegalStateException whose
     * message is what() at that moment.
     */
    private fun await(what: () -> String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end, what)
            Thread.sleep(20)
        }
    }

    /**
     * On timeout, the trace's describe(true) text becomes the failure message, showing where the
     * config got stuck.
     */
    private fun awaitState(ctrl: CloudConfigCtrl, code: String, test: (Int) -> Boolean) =
        await({ ctrl.getConfigTrace(code).describe(true) }) { test(ctrl.getConfigTrace(code).state) }

    @Test
    fun firstCheckDownloadsAndUnpacksDatabaseAndFileConfigs() {
        publishBoth(Row("a", 1))
        // The client appends from a background thread while the test reads, so the list must be
        // thread-safe.
        val urls = CopyOnWriteArrayList<String>()
        val ctrl = build(client = object : ICloudHttpClient {
            override fun execute(request: IRequest): IResponse = ICloudHttpClient.DEFAULT.execute(request.also { urls += it.url })
        })
        awaitState(ctrl, DB) { it == 101 }
        awaitState(ctrl, FILE) { it == 101 }

        // The database config is unpacked into the app's database directory, under a name ending
        // in _code@version, here _cc_rows@1.
        val db = File(ctrl.getConfigTrace(DB).configPath)
        assertEquals(context.getDatabasePath(db.name), db)
        assertTrue(db.name.endsWith("_$DB@1"))
        assertEquals("hello", File(ctrl.getConfigTrace(FILE).configPath).readText())

        // the request names the product, both configs and the device conditions in their own fields
        val body = urls.first().substringAfter("body=").substringBefore('&')
        // The first request's body query parameter, cut at the next &, is decoded back: URL-safe
        // Base64, then gunzip, then the request message.
        val request = CheckUpdateConfigRequest.ADAPTER.decode(Base64.getUrlDecoder().decode(body).unGzip())
        assertEquals("p1", request.product_id)
        assertEquals(setOf(DB, FILE), request.item_list.map { it.config_code }.toSet())
        val condition = request.system_condition!!
        assertEquals(Build.VERSION.SDK_INT.toString(), condition.platform_os_version)
        assertEquals(Build.BRAND, condition.platform_brand)
        assertEquals(Build.MODEL, condition.model)
        assertEquals("", condition.channel_id)
    }

    @Test
    fun queryEmitsTheRowsAndAgainAfterANewerVersion() {
        publishBoth(Row("a", 1), Row("b", 2))
        val ctrl = build()
        awaitState(ctrl, DB) { it == 101 }
        // poll blocks until the background subscriber delivers, or 10 s pass and it gives null,
        // which fails the comparison.
        val values = LinkedBlockingQueue<List<Row>>()
        // The subscription stays open: it emits the current rows first, and again whenever the
        // config changes.
        ctrl.query(DB).entities(Row::class.java).subscribe({ values.put(it) })
        assertEquals(listOf(Row("a", 1), Row("b", 2)), values.poll(10, TimeUnit.SECONDS))

        // the server tells of a newer product version, as the tracking gateway does
        server.publish(DB, 1, 2, mapOf("rows.db" to database(Row("c", 3))))
        // The newer product version makes the controller check again, and the same subscriber
        // receives version 2's rows without subscribing anew.
        ctrl.notifyProductUpdated(2)
        assertEquals(listOf(Row("c", 3)), values.poll(10, TimeUnit.SECONDS))
        assertEquals(2, ctrl.getConfigTrace(DB).configVersion)
    }

    @Test
    fun proxyAnswersAnAnnotatedMethod() {
        publishBoth(Row("a", 1), Row("b", 2))
        val ctrl = build()
        awaitState(ctrl, DB) { it == 101 }
        // Only rows whose name is "b" come back.
        assertEquals(listOf(Row("b", 2)), ctrl.createProxy(RowService::class.java).rows("b"))
    }

    @Test
    fun fileServiceGivesTheFileOfAFileConfig() {
        // With no rows, the database config still exists, but only the file config matters here.
        publishBoth()
        val ctrl = build()
        awaitState(ctrl, FILE) { it == 101 }
        // A null file makes the comparison fail instead of throwing.
        assertEquals("hello", ctrl.createProxy(FileService::class.java).getFile(FILE)?.readText())
    }

    @Test
    fun pluginConfigGivesItsManifestWithThePluginPaths() {
        val manifest = TapManifest(PLUGIN, 1, listOf(PluginInfo("tool", "", 4L)))
        // The package carries an encoded TapManifest and the plugin file. The manifest's path
        // starts empty, and the test expects it to be filled in after unpacking.
        server.publish(PLUGIN, 3, 1, mapOf("TapManifest" to TapManifest.ADAPTER.encode(manifest), "tool.bin" to "tool".toByteArray()))
        val ctrl = build()
        // The proxy is made only once the controller is initialized.
        await({ "initialized" }) { ctrl.isInitialized }
        val service = ctrl.createProxy(PluginService::class.java, PLUGIN, 3)
        // Before the download completes, the proxy is expected to give the default manifest's
        // plugins.
        assertEquals(TapManifest().plugins, service.manifest().plugins)
        awaitState(ctrl, PLUGIN) { it == 101 }
        val plugin = service.manifest().plugins.single()
        // After unpacking, the plugin's path names the extracted file, whose content is what was
        // published.
        assertEquals("tool", File(plugin.path!!).readText())
    }

    @Test
    fun aPluginConfigWithoutManifestGivesTheDefaultManifest() {
        server.publish(PLUGIN, 3, 1, mapOf("tool.bin" to "tool".toByteArray()))
        val ctrl = build()
        await({ "initialized" }) { ctrl.isInitialized }
        val service = ctrl.createProxy(PluginService::class.java, PLUGIN, 3)
        service.manifest()
        awaitState(ctrl, PLUGIN) { it == 101 }
        // With no TapManifest entry in the package, the manifest stays the default even after the
        // config reaches 101.
        assertEquals(TapManifest().plugins, service.manifest().plugins)
    }

    @Test
    fun offlineStartFailsTheCheckingConfigs() {
        publishBoth(Row("a", 1))
        // The latch holds isNetworkAvailable until the subscriber is in place, so the failed start
        // is seen by a subscriber that already exists.
        val subscribed = CountDownLatch(1)
        val ctrl = build(network = object : INetworkCallback {
            override fun isNetworkAvailable(): Boolean {
                // It waits up to 10 s, then reports no network whatever happened.
                subscribed.await(10, TimeUnit.SECONDS)
                return false
            }
        })
        val values = LinkedBlockingQueue<List<Row>>()
        // The default rows are what the subscriber gets when the config can't be loaded.
        ctrl.query(DB).setDefault(listOf(Row("default", 0))).entities(Row::class.java).subscribe({ values.put(it) })
        subscribed.countDown()

        assertEquals(listOf(Row("default", 0)), values.poll(10, TimeUnit.SECONDS))
        val trace = ctrl.getConfigTrace(DB)
        assertTrue(isFailed(trace.state))
        assertEquals(-4, trace.errorCode)
        // The controller still counts as initialized after the failed start.
        assertTrue(ctrl.isInitialized)
    }

    @Test
    fun aMalformedAnswerFailsTheCheckAndTheNextCheckLoads() {
        publishBoth(Row("a", 1))
        // Only the next answer is malformed, so the forced check that follows is answered
        // normally.
        server.answerMalformedOnce()
        val ctrl = build()
        awaitState(ctrl, DB) { isFailed(it) }
        assertEquals(-101, ctrl.getConfigTrace(DB).errorCode)

        // The forced check must be accepted (true) and then load the config.
        assertTrue(ctrl.checkUpdate(true))
        awaitState(ctrl, DB) { it == 101 }
    }

    @Test
    fun aCheckThatThrowsLeavesItsConfigsFreeForTheNextCheck() {
        publishBoth(Row("a", 1))
        val registered = CountDownLatch(1)
        val handled = CountDownLatch(1)
        val ctrl = build(client = object : ICloudHttpClient {
            override fun execute(request: IRequest): IResponse {
                // Requests throw only after the handler is registered and until it has run once,
                // so the exception reaches that handler; afterwards requests go through.
                if (handled.count > 0 && registered.await(10, TimeUnit.SECONDS)) throw IllegalStateException("no route")
                return ICloudHttpClient.DEFAULT.execute(request)
            }
        })
        ctrl.registerService(ExceptionHandler::class.java, object : ExceptionHandler {
            override fun handleException(msg: String, throwable: Throwable) = handled.countDown()
        })
        registered.countDown()
        assertTrue(handled.await(10, TimeUnit.SECONDS))

        // Being accepted and reaching 101 shows the thrown check did not keep hold of the configs.
        assertTrue(ctrl.checkUpdate(true))
        awaitState(ctrl, DB) { it == 101 }
    }

    @Test
    fun aFailedDownloadAfterAWifiOnlySkipStartsARetry() {
        // Only the database config is marked Wi-Fi-only; the file config is published as usual.
        server.publish(DB, 1, 1, mapOf("rows.db" to database(Row("a", 1))), networkType = 1)
        val retries = LinkedBlockingQueue<String>()
        val ctrl = build(client = object : ICloudHttpClient {
            override fun execute(request: IRequest): IResponse =
                if (request.url.contains("/package/")) throw IOException("reset") else ICloudHttpClient.DEFAULT.execute(request)
        }, retry = object : DefaultRetryPolicy() {
            // startRetry only records the key, so no real retry is scheduled.
            override fun startRetry(key: String) = retries.put(key)
        })
        // off Wi-Fi the Wi-Fi-only config waits for Wi-Fi, with no retry
        awaitState(ctrl, FILE) { isFailed(it) }
        assertEquals(-12, ctrl.getConfigTrace(DB).errorCode)
        // poll without a timeout returns at once, so this checks that no retry has been queued so
        // far.
        assertEquals(null, retries.poll())

        // a later failure for another reason is retried
        server.publish(DB, 1, 2, mapOf("rows.db" to database(Row("a", 1))))
        assertTrue(ctrl.checkUpdate(true))
        // Within 10 s, some key must reach startRetry.
        assertTrue(retries.poll(10, TimeUnit.SECONDS) != null)
    }

    @Test
    fun anHttpErrorCodeIsNoSuccessCode() {
        // Neither 404 nor 500 counts as a success code.
        assertFalse(404.isSuccessCode() || 500.isSuccessCode())
    }

    @Test
    fun aPackageThatFailsItsChecksumIsNotUnpacked() {
        publishBoth(Row("a", 1))
        val ctrl = build(client = object : ICloudHttpClient {
            override fun execute(request: IRequest): IResponse {
                val response = ICloudHttpClient.DEFAULT.execute(request)
                if (!request.url.contains("/package/")) return response
                // The body is copied and its last byte raised by one, so the package no longer
                // matches its checksum; other requests pass unchanged.
                val body = response.body!!.copyOf().also { it[it.size - 1] = (it.last() + 1).toByte() }
                // A new response keeps the code, message and headers but serves the changed bytes
                // and their length.
                return IResponse(response.code, response.message, response.header, { body }, { body.size.toLong() }, mutableMapOf())
            }
        })
        awaitState(ctrl, DB) { isFailed(it) }
        assertEquals(TaskStat.STEP_VERIFY_FAILED, ctrl.getConfigTrace(DB).errorCode)
        // No database file with the config code in its name exists, so nothing was unpacked.
        assertEquals(emptyList<String>(), context.databaseList().filter { it.contains(DB) })
    }

    @Test
    fun aResponseWithAnUnknownFieldIsDecoded() {
        // tag 9, varint 5: a field this client does not know
        val unknown = ByteString.of(0x48, 0x05)
        val bytes = CheckUpdateConfigResponse.ADAPTER.encode(
            CheckUpdateConfigResponse(error_code = 200, product_max_version = 7, unknownFields = unknown))
        val response = CheckUpdateConfigResponse.ADAPTER.decode(bytes)
        // The known fields keep their values when a response that carries unknown fields is
        // encoded and decoded again.
        assertEquals(200 to 7, response.error_code to response.product_max_version)
    }

    companion object {
        /**
         * These are the config codes; the parser maps Row to DB and every other service class to
         * FILE.
         */
        const val DB = "cc_rows"
        const val FILE = "cc_file"
        const val PLUGIN = "cc_plugin"
    }
}
