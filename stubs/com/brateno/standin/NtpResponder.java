package com.brateno.standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * The stand-in server's NTP service (UDP 123): answers each client request as a stratum-1 server
 * with this machine's clock.
 */
final class NtpResponder extends Thread {
    private static final long OFFSET_1900_TO_1970 = 2_208_988_800L;
    private final DatagramSocket socket;

    NtpResponder(InetAddress address) throws IOException {
        super("standin-ntp");
        setDaemon(true);
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(address, 123));
    }

    @Override
    public void run() {
        byte[] buffer = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                long received = System.currentTimeMillis();
                if (request.getLength() < 48 || (buffer[0] & 0x7) != 3) {
                    continue;
                }
                byte[] reply = new byte[48];
                // The reply is always version 3, whatever version the client sent, while an NTP
                // server answers in the client's own version.
                reply[0] = 0x1C; // LI 0, version 3, mode 4 (server)
                reply[1] = 1; // stratum 1
                System.arraycopy(buffer, 40, reply, 24, 8); // originate = the client's transmit
                writeTimestamp(reply, 32, received);
                writeTimestamp(reply, 40, System.currentTimeMillis());
                socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    void close() {
        socket.close();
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
