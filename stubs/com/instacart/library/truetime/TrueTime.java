package com.instacart.library.truetime;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Stand-in for TrueTime, the NTP client library (not served as a package here): a small SNTP
 * client (RFC 4330) with only the members the SDK uses. initialize(host) asks the host's NTP
 * server (UDP port 123) once and keeps the clock offset; clearCachedInfo() forgets it.
 */
public class TrueTime {
    private static final int NTP_PORT = 123;
    private static final int TIMEOUT_MS = 30_000;
    /**
     * Seconds from 1900-01-01 (NTP era 0) to 1970-01-01.
     */
    private static final long OFFSET_1900_TO_1970 = 2_208_988_800L;
    private static volatile Long sClockOffsetMs;

    protected void initialize(String ntpHost) throws IOException {
        byte[] buffer = new byte[48];
        buffer[0] = 0x1B; // LI 0, version 3, mode 3 (client)
        long requestTime = System.currentTimeMillis();
        writeTimestamp(buffer, 40, requestTime);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MS);
            InetAddress address = InetAddress.getByName(ntpHost);
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));
            DatagramPacket response = new DatagramPacket(new byte[48], 48);
            socket.receive(response);
            long responseTime = System.currentTimeMillis();
            byte[] data = response.getData();
            if (response.getLength() < 48 || (data[0] & 0x7) != 4) {
                throw new IOException("not an NTP server reply");
            }
            // The reply's originate timestamp must echo this request's transmit timestamp.
            for (int i = 0; i < 8; i++) {
                if (data[24 + i] != buffer[40 + i]) {
                    throw new IOException("NTP reply does not answer this request");
                }
            }
            long receive = readTimestamp(data, 32);
            long transmit = readTimestamp(data, 40);
            sClockOffsetMs = ((receive - requestTime) + (transmit - responseTime)) / 2;
        }
    }

    /**
     * This clears only the in-memory offset. TrueTime's clearCachedInfo also clears the offset it
     * can keep in shared preferences.
     */
    public static void clearCachedInfo() {
        sClockOffsetMs = null;
    }

    private static long readTimestamp(byte[] data, int offset) {
        long seconds = 0;
        long fraction = 0;
        for (int i = 0; i < 4; i++) {
            seconds = (seconds << 8) | (data[offset + i] & 0xFF);
            fraction = (fraction << 8) | (data[offset + 4 + i] & 0xFF);
        }
        return (seconds - OFFSET_1900_TO_1970) * 1000 + (fraction * 1000L >>> 32);
    }

    private static void writeTimestamp(byte[] data, int offset, long millis) {
        long seconds = millis / 1000 + OFFSET_1900_TO_1970;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 3; i >= 0; i--) {
            data[offset + i] = (byte) seconds;
            data[offset + 4 + i] = (byte) fraction;
            seconds >>= 8;
            fraction >>= 8;
        }
    }
}
