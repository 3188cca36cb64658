/*
 * Starts HttpDnsNearX against a local HTTP-DNS server and checks lookups end to end. Without a
 * server the answer comes from the system resolver. With one, the white list, address rows, unit
 * set, server host list, GSLB key, weighted pick, request headers and the tracking SDK's resolver
 * are each asserted. The server's origin reaches the code through a system property, which the
 * test sets only after the tracking SDK's own HTTP-DNS has finished starting and clears
 * afterwards.
 */
package com.heytap.httpdns.webkit.extension.api

import com.heytap.baselib.database.param.QueryParam
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.httpdns.server.LocalHttpDnsServer
import com.heytap.httpdns.server.LocalHttpDnsServer.Record
import com.heytap.httpdns.server.LocalHttpDnsServer.ServerHost
import com.heytap.httpdns.serverHost.DnsServerClient
import com.heytap.httpdns.serverHost.DnsServerHostGet
import com.heytap.httpdns.serverHost.DnsServerRequest
import com.heytap.httpdns.serverHost.ServerConstants
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.httpdns.webkit.extension.util.DnsEnv
import com.heytap.nearx.taphttp.core.HeyCenter
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.upload.net.NetworkManager
import com.oplus.nearx.track.internal.upload.net.OkHttpDns
import com.oplus.nearx.track.internal.upload.net.model.TrackRequest
import okhttp3.httpdns.IpInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HttpDnsNearXTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun start(config: ConfigNearX): HttpDnsNearX {
        // Waits up to 20 seconds for the callback. The instance is kept only on success, so a
        // failed start reaches the !! below and throws.
        val latch = CountDownLatch(1)
        var started: HttpDnsNearX? = null
        HttpDnsNearX.start(app, config, object : CallbackNearX {
            override fun onResult(success: Boolean, dns: HttpDnsNearX?, error: String?) {
                if (success) started = dns
                latch.countDown()
            }
        })
        assertTrue(latch.await(20, TimeUnit.SECONDS))
        return started!!
    }

    @Test
    fun lookupWithoutServerFallsBackToLocalDns() {
        val dns = start(ConfigNearX.Builder().build())

        // The expected list comes from the same system resolver, so the check holds whatever
        // addresses localhost has on the machine.
        val expected = InetAddress.getAllByName("localhost").map { it.hostAddress }
        assertEquals(expected, dns.lookup("localhost")!!.map { it.getIp() })
    }

    @Test
    fun serverPathFetchesWhiteListAddressesAndServerHosts() {
        LocalHttpDnsServer().use { server ->
            server.whiteList += listOf("api.example.test", "short.example.test", "localhost", "weight.example.test", "v6.example.test")
            server.unitSet = "unit-a"
            // Each Record holds an address, a ttl in seconds and a weight. The 30/70 pair is read
            // back later as stored weights, and the 0/1 pair below drives the weighted pick.
            server.records["api.example.test"] = listOf(Record("127.0.0.2", 600, 30), Record("127.0.0.3", 600, 70))
            server.records["short.example.test"] = listOf(Record("127.0.0.4"))
            server.records["127.0.0.1"] = listOf(Record("127.0.0.9", 600, 1))
            server.records["weight.example.test"] = listOf(Record("127.0.0.5", 600, 0), Record("127.0.0.6", 600, 1))
            server.records["v6.example.test"] = listOf(Record("::1", 600, 1))
            server.serverHosts += ServerHost("127.0.0.1", 60, false)
            // HTTP-DNS requests go through the tracking SDK's HTTP stack, set up as StatProxy does. That
            // stack brings its own release-env HTTP-DNS, started here before the server is set, so that
            // it keeps off this server's host list (it would store it without the debug port).
            TrackApi.staticInit(app, TrackApi.StaticConfig.Builder("CN").build())
            // The throwaway request to port 1 on the loopback address brings the tracking SDK's
            // HTTP stack up. The loop then waits until HeyCenter's default executor has no active
            // task, so that start is done before the property points at this server.
            NetworkManager.createNetworkControl(-1, TrackRequest.Builder().build("http://127.0.0.1:1/")).execute()
            while ((HeyCenter.DEFAULT_EXECUTOR as ThreadPoolExecutor).activeCount > 0) Thread.sleep(20)
            System.setProperty(ServerConstants.SERVER_PROPERTY, server.origin)
            // The finally block clears the property so later tests do not see this server's
            // origin.
            try {
                val dns = start(ConfigNearX.Builder().setHttpHandler(OkHttpDns.DnsRequestHandler()).setApiEnv(DnsEnv.TEST).build())
                val dao = HttpDnsDao.create(app)
                // white list fetched at start and stored
                assertEquals(server.whiteList, dao.getWhiteDomainList().map { it.host })

                val before = System.currentTimeMillis()
                // A set comparison, since the two addresses may come back in either order.
                assertEquals(setOf("127.0.0.2", "127.0.0.3"), dns.lookup("api.example.test")!!.map { it.getIp() }.toSet())
                val after = System.currentTimeMillis()
                val rows = ipRows(dao, "api.example.test")
                assertEquals(setOf(30, 70), rows.map { it.weight }.toSet())
                // With a 600-second ttl, each row's expiry must lie between the times taken just
                // before and just after the lookup, plus 600000 ms.
                assertTrue(rows.all { it.expire in before + 600_000..after + 600_000 })
                assertEquals("unit-a", dao.getDnUnitSet("api.example.test").single().dnUnitSet)

                // a line with too few fields gives the ip alone, with an hour's ttl
                assertEquals(listOf("127.0.0.4"), dns.lookup("short.example.test")!!.map { it.getIp() })
                assertTrue(ipRows(dao, "short.example.test").all { it.ttl == 3600L && it.weight == 0 })

                // a host off the white list is not asked for; a failed answer falls back to local DNS
                assertEquals(listOf("127.0.0.1"), dns.lookup("127.0.0.1")!!.map { it.getIp() })
                val local = InetAddress.getAllByName("localhost").map { it.hostAddress }
                assertEquals(local, dns.lookup("localhost")!!.map { it.getIp() })

                // the server list is fetched in the background; in the test env the debug port applies
                val deadline = System.currentTimeMillis() + 10_000
                var hosts = dao.queryServerListByHost(server.origin)
                // Polls every 50 ms for up to 10 seconds before the single host is taken.
                while (hosts.isNullOrEmpty() && System.currentTimeMillis() < deadline) {
                    Thread.sleep(50)
                    hosts = dao.queryServerListByHost(server.origin)
                }
                val host = hosts!!.single()
                assertEquals("127.0.0.1", host.host)
                assertEquals("http", host.scheme)
                assertEquals(URL(server.origin).port, host.port)
                assertTrue(host.expiredAt > System.currentTimeMillis() + 50_000)
                // the GSLB key the server answers is kept (the server-list thread above saves it too)
                assertEquals(server.gslbKey, app.getSharedPreferences("pref_net_okhttp_v2", 0).getString("TAP-GSLB-KEY", null))

                // the weighted pick comes first and never picks a zero weight; an IPv6 literal is returned too
                repeat(20) { assertEquals("127.0.0.6", dns.lookup("weight.example.test")!!.first().getIp()) }
                assertEquals(listOf("::1"), dns.lookup("v6.example.test")!!.map { it.getIp() })

                // the server gets the app's package name with each request, and as the white list's app key
                assertEquals(app.packageName, server.lastHeaders[ServerConstants.HttpDnsPath.whiteListPath]!!["tap-app"])
                assertEquals(app.packageName, server.lastHeaders[ServerConstants.HttpDnsPath.Combine.path]!!["package-name"])

                // a request with no result check gets the first host's answer
                val env = EnvironmentVariant(ApiEnv.TEST, "CN")
                val hostGet = DnsServerHostGet.Builder(env).withPrimaryHost { "" }.withFallbackHost { "" }
                    .withHostListProvider { listOf(ServerHostInfo(server.origin).also { it.host = "127.0.0.1" }) }.build()
                // The mapper keeps only the raw body, which the server sends as the white list
                // joined by commas.
                val request = DnsServerRequest<String?>(ServerConstants.HttpDnsPath.whiteListPath).withResponseMapper { it?.body }
                assertEquals(server.whiteList.joinToString(","), DnsServerClient(env, null, null, hostGet).execute(request))

                // the tracking SDK's own resolver turns an IPv6 answer into that address
                val trackDns = OkHttpDns()
                var found = emptyList<InetAddress>()
                val end = System.currentTimeMillis() + 10_000
                // Polls for up to 10 seconds. runCatching turns a lookup that throws into an empty
                // result, so a failure before the answer is ready just retries after 50 ms.
                while (found.isEmpty() && System.currentTimeMillis() < end) {
                    found = runCatching { trackDns.lookup("v6.example.test") }.getOrDefault(emptyList())
                    if (found.isEmpty()) Thread.sleep(50)
                }
                assertEquals(listOf(InetAddress.getByName("::1")), found)
            } finally {
                System.clearProperty(ServerConstants.SERVER_PROPERTY)
            }
        }
    }

    /**
     * Reads a host's IpInfo rows straight from the database by host alone, whatever their DNS type
     * or network.
     */
    private fun ipRows(dao: HttpDnsDao, host: String): List<IpInfo> =
        dao.database.query(QueryParam(selection = "host = ?", selectionArgs = arrayOf(host)), IpInfo::class.java)!!
}
