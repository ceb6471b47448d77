package app.media;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * An attendee's port on 127.0.0.1 that reads the RTP packets sent to it.
 */
class RtpProbe {

    /**
     * RTP payload type numbers for JPEG video, GSM and µ-law audio.
     */
    static final int JPEG = 26;
    static final int GSM = 3;
    static final int ULAW = 0;

    /**
     * The packets that reach the port within the time.
     */
    static List<byte[]> collect(int port, long millis) throws IOException {
        List<byte[]> packets = new ArrayList<byte[]>();
        // JMF closes a disposed session's sockets late, and binds its own with reuse
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        try {
            socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
            // A 100 ms timeout lets the loop check the deadline even when nothing arrives.
            socket.setSoTimeout(100);
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                // 65536 bytes holds any UDP datagram.
                DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                // Trimmed to the received length.
                byte[] data = new byte[packet.getLength()];
                System.arraycopy(packet.getData(), 0, data, 0, data.length);
                packets.add(data);
            }
        } finally {
            socket.close();
        }
        return packets;
    }

    static int payloadType(byte[] packet) {
        // The second header byte carries the marker bit on top and the payload type in the low 7
        // bits.
        return packet[1] & 0x7f;
    }

    /**
     * How many frames the packets carry: one RTP timestamp a frame.
     */
    static int frames(List<byte[]> packets) {
        java.util.Set<Integer> stamps = new java.util.HashSet<Integer>();
        for (byte[] packet : packets) {
            // Header bytes 4 to 7 are the RTP timestamp.
            stamps.add(java.nio.ByteBuffer.wrap(packet, 4, 4).getInt());
        }
        return stamps.size();
    }

    /**
     * The picture size of a JPEG/RTP packet (RFC 2435 gives it in 8-pixel blocks).
     */
    static String jpegSize(byte[] packet) {
        // After the 12-byte RTP header, bytes 6 and 7 of the JPEG header are width and height: 22
        // and 18 give 176x144.
        return (packet[18] & 0xff) * 8 + "x" + (packet[19] & 0xff) * 8;
    }
}
