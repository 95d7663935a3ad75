package com.daltara.app.utils;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Keeps the last successful exchange: ntpTime is server time at the elapsedRealtime() tick stored
 * in ntpTimeReference. Current server time is ntpTime + elapsedRealtime() - ntpTimeReference.
 */
public class SntpClient {
    private long ntpTime;
    private long ntpTimeReference;
    private long roundTripDelay;

    /** Read 4 bytes and return them as an unsigned 32 bit int value. As Java does not support unsigned data types, long is used. */
    private long readUnsignedInt(byte[] buffer, int offset) {
        long b0 = buffer[offset];
        long b1 = buffer[offset + 1];
        long b2 = buffer[offset + 2];
        long b3 = buffer[offset + 3];

        // Widening a byte to long sign-extends it, so 0xF0 reads as -16. Masking to 7 bits and
        // adding 0x80 restores 240, keeping each byte in 0..255.
        b0 = ((b0 & (byte) 0x80) == (byte) 0x80) ? (b0 & 0x7f) + 0x80 : b0;
        b1 = ((b1 & (byte) 0x80) == (byte) 0x80) ? (b1 & 0x7f) + 0x80 : b1;
        b2 = ((b2 & (byte) 0x80) == (byte) 0x80) ? (b2 & 0x7f) + 0x80 : b2;
        b3 = ((b3 & (byte) 0x80) == (byte) 0x80) ? (b3 & 0x7f) + 0x80 : b3;

        return (b0 << 24L) + (b1 << 16L) + (b2 << 8L) + b3;
    }

    /** Convert the timestamp (ms) to the ntp 64-bit timestamp and write it to buffer */
    private void writeTimestamp(byte[] buffer, int offset, long timestamp) {
        long seconds = timestamp / 1000L;
        long milliseconds = timestamp - seconds * 1000L;

        // seconds between 1900 and 1970
        seconds += 2208988800L;

        // write seconds in big-endian format
        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) (seconds);

        // write fraction in big-endian format
        long fraction = milliseconds * 0x100000000L / 1000L;

        // The fraction is 2^32 parts per second. 500 ms gives 500 * 0x100000000 / 1000 =
        // 0x80000000. Only its top three bytes are written here.
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);

        // low order bits should be random data
        buffer[offset++] = (byte) (Math.random() * 255.0);
    }

    /**
     * Reverses writeTimestamp. Seconds 0x83AA7E81 with fraction 0x80000000 gives 1000 ms of
     * 1970-epoch time plus 500.
     */
    private long readTimestamp(byte[] buffer, int offset) {
        return (readUnsignedInt(buffer, offset) - 2208988800L) * 1000L +				// seconds
                readUnsignedInt(buffer, offset + 4) * 1000L / 0x100000000L;		// milliseconds
    }

    /**
     * Stays 0 until requestTime has returned true at least once.
     */
    public long getNtpTime() {
        return ntpTime;
    }

    /**
     * Returns false on any failure, including unknown host, send error or receive timeout. The
     * fields then keep their previous values.
     */
    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);

            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[48];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);

            // NTP Request header, set version number and client mode
            buffer[0] = (3 << 3) + (3);

            long requestTimeMilliseconds = System.currentTimeMillis();
            // elapsedRealtime is not moved by wall-clock changes, so the round trip is measured on
            // it rather than on currentTimeMillis.
            long requestTicks = SystemClock.elapsedRealtime();
            // The server copies this transmit field into the originate field at offset 24 of its
            // reply.
            writeTimestamp(buffer, 40, requestTimeMilliseconds);

            // send the request
            socket.send(request);

            // read the response
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            // Blocks for at most timeout ms. The reply overwrites the request bytes in buffer.
            socket.receive(response);

            long responseTicks = SystemClock.elapsedRealtime();
            long responseTimeMilliseconds = requestTimeMilliseconds + (responseTicks - requestTicks);

            // extract the results
            long originateTime = readTimestamp(buffer, 24);     // When the client sent the request
            long receiveTime = readTimestamp(buffer, 32);       // When the server received the request
            long transmitTime = readTimestamp(buffer,40);       // When the server sent the response
            // Originate 1000, receive 1600, transmit 1610, local response 1020 give ((600) +
            // (590)) / 2 = 595 ms offset.
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTimeMilliseconds)) / 2L;

            // save the results
            this.ntpTime = responseTimeMilliseconds + clockOffset;
            this.ntpTimeReference = responseTicks;
            // The server's hold time (transmit - receive) is left out of the delay.
            this.roundTripDelay = (responseTicks - requestTicks) - (transmitTime - receiveTime);

            return true;
        } catch (Exception e){
            return false;
        } finally {
            if (socket != null)
                socket.close();
        }
    }

    public long getNtpTimeReference() {
        return ntpTimeReference;
    }

    public long getRoundTripDelay() {
        return roundTripDelay;
    }
}
