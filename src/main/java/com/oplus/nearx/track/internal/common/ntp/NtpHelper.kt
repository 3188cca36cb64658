/*
 * Keeps an NTP-corrected clock. A background sync asks the configured server, or pool.ntp.org if
 * that fails, and stores the server time together with the elapsed-realtime moment it arrived.
 * getCurrentTime moves that pair forward using the monotonic clock. Until a result exists, it
 * hands back the local wall clock and starts a sync. A sync is skipped when there is no network,
 * when isCtaOpen is false, within two minutes of the last attempt, or while another sync is
 * running.
 */
package com.oplus.nearx.track.internal.common.ntp

import android.os.SystemClock
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.utils.NetworkUtil
import com.oplus.nearx.track.internal.utils.executeAsync
import com.oplus.nearx.track.internal.utils.stackTraceOf
import com.oplus.nearx.track.internal.utils.trackLogger
import java.net.InetAddress

object NtpHelper {
    @Volatile var lastResult: NtpTimeResult? = null

    @Volatile var lastSyncElapsed: Long = 0

    @Volatile var syncing: Boolean = false

    @Volatile var ntpServer: String = "pool.ntp.org"

    data class NtpTimeResult(
        val requestNtpTime: Long,
        val elapsedRealtimeWhenNtpGet: Long
    )

    /**
     * Returns null on any exception, such as an unresolvable host or a 5-second receive timeout.
     * The socket is closed on every path.
     */
    private fun fetchNetTime(host: String?): Long? {
        val client = NTPUDPClient()
        try {
            // We want to timeout if a response takes longer than 5 seconds
            client.soTimeout = 5000

            val inetAddress = InetAddress.getByName(host)
            val timeInfo = client.getTime(inetAddress)
            // This is the server's transmit timestamp in Java milliseconds, or null if the reply
            // has none.
            val networkTime = timeInfo.getMessage().getTransmitTimeStamp()?.getTime()

            trackLogger().i("NtpHelper", "getNtpNetTime success! time=[$networkTime]")
            return networkTime
        } catch (e: Exception) {
            trackLogger().e(
                "NtpHelper",
                "getNtpNetTime error=[" + stackTraceOf(e) + "]"
            )
        } finally {
            client.close()
        }

        return null
    }

    /**
     * Delivers the NTP-corrected time with channel 1, or the local clock with channel 2
     * while no NTP result is available yet.
     */
    fun getCurrentTime(callback: (time: Long, channel: Int) -> Unit) {
        synchronized(this) {
            lastResult?.let {
                callback(toCurrentTime(it), 1)
            } ?: run {
                callback(System.currentTimeMillis(), 2)
                initNetTimeAsync(ntpServer)
            }
        }
    }

    private fun toCurrentTime(it: NtpTimeResult): Long {
        // Example: NTP time 1,000,000 read at elapsed 50,000; at elapsed 53,000 this gives
        // 1,003,000. Elapsed realtime ignores changes to the wall clock.
        return it.requestNtpTime + (SystemClock.elapsedRealtime() - it.elapsedRealtimeWhenNtpGet)
    }

    fun initNetTimeAsync(ntpServer: String?) {
        if (!ntpServer.isNullOrBlank()) {
            this.ntpServer = ntpServer
        }
        val applicationContext = GlobalConfigHelper.context
        val isNetworkAvailable = NetworkUtil.isNetworkConnected(applicationContext)

        if (!isNetworkAvailable || !GlobalConfigHelper.isCtaOpen()) {
            trackLogger().i(
                "NtpHelper",
                "error=[No network connected!] ,cta is [${GlobalConfigHelper.isCtaOpen()}]"
            )
            return
        }

        // Example: if the last attempt was at elapsed 100,000 ms, a call at 190,000 is refused
        // because 90,000 < 120,000. The timestamp is set when an attempt starts, so failed
        // attempts also wait.
        if (SystemClock.elapsedRealtime() - lastSyncElapsed < 2 * 60 * 1000L || syncing) {
            trackLogger().i(
                "NtpHelper",
                "not allow request, 2 minutes interval or already has a ntpTask running[${syncing}]"
            )
            return
        }

        executeAsync {
            lastSyncElapsed = SystemClock.elapsedRealtime()
            syncing = true
            var requestNtpTime = fetchNetTime(this.ntpServer)
            // A null or non-positive result from the configured server leads to exactly one retry
            // against the default pool.
            if (requestNtpTime == null || requestNtpTime <= 0) {
                requestNtpTime = fetchNetTime("pool.ntp.org")
            }
            syncing = false
            requestNtpTime?.let {
                lastResult = NtpTimeResult(it, SystemClock.elapsedRealtime())
            }
        }
    }
}
