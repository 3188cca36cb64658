/*
 * Checks that NtpHelper answers from the local clock until a sync, and from server time after it.
 * The server is a one-shot NTP responder on loopback that runs a day ahead.
 */
package com.oplus.nearx.track.internal.common.ntp

import com.oplus.nearx.track.TrackApi
import org.apache.commons.net.ntp.NtpV3Impl
import org.apache.commons.net.ntp.TimeStamp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlin.concurrent.thread
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class NtpHelperTest {
    /**
     * 86,400,000 ms, far beyond the one-minute tolerance, so the two clocks can't be confused.
     */
    private val day = 24 * 60 * 60 * 1000L

    @Test
    fun timeComesFromTheNtpServerOnceSyncedAndFromTheLocalClockBefore() {
        TrackApi.staticInit(RuntimeEnvironment.getApplication(), TrackApi.StaticConfig.Builder("CN").enableUpload(true).build())
        // A time server on this machine, one day ahead of the local clock; it answers one query.
        val socket = DatagramSocket(123, InetAddress.getByName("127.0.0.1")).apply { soTimeout = 10_000 }
        val server = thread {
            socket.use {
                val request = NtpV3Impl()
                it.receive(request.datagramPacket)
                val reply = NtpV3Impl().apply {
                    mode = 4
                    version = 3
                    stratum = 1
                    // Mode 4 marks a server reply, and echoing the request's transmit time as
                    // originate time lets the client match the reply to its query.
                    originateTimeStamp = request.transmitTimeStamp
                    setTransmitTime(TimeStamp.getNtpTime(System.currentTimeMillis() + day))
                }
                val packet = reply.datagramPacket
                it.send(DatagramPacket(packet.data, packet.length, request.datagramPacket.socketAddress))
            }
        }
        NtpHelper.ntpServer = "127.0.0.1"
        NtpHelper.lastResult = null
        // -600,000 ms puts the last sync well in the past; the test expects the next call to start
        // a sync.
        NtpHelper.lastSyncElapsed = -10 * 60 * 1000L

        // Not synced yet: the local clock answers and a sync starts.
        val before = mutableListOf<Pair<Long, Int>>()
        NtpHelper.getCurrentTime { time, channel -> before += time to channel }
        server.join(10_000)
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 20 ms, for up to 10 s, until the sync has stored its result.
        while (NtpHelper.lastResult == null && System.currentTimeMillis() < deadline) Thread.sleep(20)

        assertEquals(2, before.single().second)
        assertTrue(abs(before.single().first - System.currentTimeMillis()) < 60_000)
        NtpHelper.getCurrentTime { time, channel ->
            assertEquals(1, channel)
            assertTrue(abs(time - (System.currentTimeMillis() + day)) < 60_000)
        }
    }
}
