package com.oplus.nearx.track.internal.common.ntp

import org.apache.commons.net.ntp.NtpV3Impl
import org.apache.commons.net.ntp.NtpV3Packet
import org.apache.commons.net.ntp.TimeInfo
import org.apache.commons.net.ntp.TimeStamp
import java.io.IOException
import java.net.InetAddress

class NTPUDPClient : DatagramSocketClient() {

    var version: Int = NtpV3Packet.VERSION_3


    /**
     * Contacts the specified NTP time server on the default NTP port and returns the time
     * information it provides.
     *
     * @param host The address of the server to contact.
     * @return The time information retrieved from the server.
     * @throws IOException If an error occurs while retrieving the time
     */
    @Throws(IOException::class)
    fun getTime(host: InetAddress?): TimeInfo {
        return getTime(host, NtpV3Packet.NTP_PORT)
    }

    /**
     * Contacts the specified NTP time server at the specified port and returns the time information
     * it provides.
     *
     * @param host The address of the server to contact.
     * @return The time information retrieved from the server.
     * @throws IOException If an error occurs while retrieving the time
     */
    @Throws(IOException::class)
    fun getTime(host: InetAddress?, port: Int): TimeInfo {
        // Opens lazily and leaves the socket open after returning, so the caller must close it.
        if (!isConnected) {
            open()
        }

        val xmitMessage: NtpV3Packet = NtpV3Impl()
        // client mode
        xmitMessage.setMode(NtpV3Packet.MODE_CLIENT)
        xmitMessage.setVersion(version)
        val xmitPacket = xmitMessage.getDatagramPacket()
        if (xmitPacket != null) {
            xmitPacket.address = host
        }
        if (xmitPacket != null) {
            xmitPacket.port = port
        }

        val returnMessage: NtpV3Packet = NtpV3Impl()
        val returnPacket = returnMessage.getDatagramPacket()

        // Stamped just before send to keep the gap between the recorded and actual send time
        // small.
        val xmitTimeStamp: TimeStamp = TimeStamp.getCurrentTime()
        xmitMessage.setTransmitTime(xmitTimeStamp)

        socket!!.send(xmitPacket)

        // Blocks until a reply arrives. With soTimeout 0 it waits indefinitely; otherwise it
        // throws SocketTimeoutException when the timeout passes.
        socket!!.receive(returnPacket)

        // Local arrival time is taken right after receive and handed to TimeInfo with the reply.
        val returnTime = System.currentTimeMillis()

        return TimeInfo(returnMessage, returnTime, false)

    }

}
