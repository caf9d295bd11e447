/*
 * Test-only stand-in for a DNS name server (RFC 1035 over UDP) for app.download's tests.
 * Listens on loopback at an ephemeral port and answers TXT questions from the zone the test
 * gives it (name -> TXT strings); names not in the zone get NXDOMAIN.
 */
package app.download;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public final class LoopbackDnsServer implements Closeable {
    private final DatagramSocket socket;
    private final Map<String, List<String>> zone;

    public LoopbackDnsServer(Map<String, List<String>> zone) throws IOException {
        this.zone = zone;
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "dns-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    private void serve() {
        byte[] buf = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                byte[] reply = answer(buf);
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private byte[] answer(byte[] q) {
        StringBuilder name = new StringBuilder();
        int at = 12;
        // Only the first question's name is read, label by label. Compression pointers, which RFC
        // 1035 allows in names, are not followed as a full name server would follow them.
        for (; q[at] != 0; at += q[at] + 1) {
            name.append(name.length() > 0 ? "." : "").append(new String(q, at + 1, q[at], StandardCharsets.ISO_8859_1));
        }
        boolean txt = (q[at + 1] << 8 | q[at + 2] & 0xff) == 16;
        List<String> records = zone.get(name.toString().toLowerCase());
        int count = records != null && txt ? records.size() : 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(q, 0, 2);
        out.write(0x81 | q[2] & 1);                         // response, recursion desired as asked
        out.write(records == null ? 0x83 : 0x80);           // recursion available, NXDOMAIN or no error
        out.writeBytes(new byte[] {0, 1, 0, (byte) count, 0, 0, 0, 0});
        out.write(q, 12, at + 5 - 12);                      // the question
        for (int i = 0; i < count; i++) {
            byte[] text = records.get(i).getBytes(StandardCharsets.ISO_8859_1);
            out.writeBytes(new byte[] {(byte) 0xc0, 12, 0, 16, 0, 1, 0, 0, 0, 60, 0, (byte) (text.length + 1), (byte) text.length});
            out.writeBytes(text);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        socket.close();
    }
}
