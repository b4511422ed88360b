package standin;

import java.io.Closeable;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the drone, a device that is not rebuilt here. It listens for UDP on 127.0.0.1 and
 * answers as the drone does for what the app sends: a connect request, the altitude-limit query,
 * setting that limit, take-off and land. Every answer is computed from the packet and its state.
 * Start it from a test, or alone: java -cp target/test-classes standin.DroneStandIn [port] [limit]
 */
public class DroneStandIn implements Closeable {

    private static final int CMD_ALT_LIMIT = 0x1056;
    private static final int CMD_SET_ALT_LIMIT = 0x58;
    private static final int CMD_TAKEOFF = 0x54;
    private static final int CMD_LANDING = 0x55;
    private static final int TYPE_ANSWER = 0x48;

    private final DatagramSocket _socket;
    private final Thread _thread;
    private final PrintStream _log;
    private final List<byte[]> _received = new ArrayList<>();
    private int _altitudeLimit;
    private boolean _flying = false;

    /** port 0 takes a free one, told by getPort(); log, when not null, gets a line per packet. */
    public DroneStandIn(int port, int altitudeLimit, PrintStream log) throws SocketException {
        _socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        _altitudeLimit = altitudeLimit;
        _log = log;
        _thread = new Thread(this::serve, "drone-stand-in");
        _thread.start();
    }

    public int getPort() {
        return _socket.getLocalPort();
    }

    public synchronized int getAltitudeLimit() {
        return _altitudeLimit;
    }

    public synchronized boolean isFlying() {
        return _flying;
    }

    /** Every datagram received so far, oldest first. */
    public synchronized List<byte[]> getReceived() {
        return new ArrayList<>(_received);
    }

    @Override
    public void close() {
        _socket.close();
        try {
            _thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void serve() {
        byte[] buffer = new byte[2048];
        while (!_socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                _socket.receive(packet);
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                byte[] answer = handle(data);
                if (answer != null) {
                    _socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (Exception e) {
                if (!_socket.isClosed() && _log != null) _log.println("error: " + e);
            }
        }
    }

    /** Updates the state for one datagram and returns the answer, or null when there is none. */
    synchronized byte[] handle(byte[] data) {
        _received.add(data);
        String text = new String(data, 0, Math.min(9, data.length));
        if (text.equals("conn_req:") && data.length >= 11) {
            log("connect request, video port " + littleEndian(data, 9));
            byte[] answer = Arrays.copyOf("conn_ack:".getBytes(), 11);
            answer[9] = data[9];
            answer[10] = data[10];
            return answer;
        }
        if (data.length < 11 || (data[0] & 0xff) != 0xCC) {
            log("ignored " + data.length + " bytes");
            return null;
        }
        int command = littleEndian(data, 5);
        byte[] payload = Arrays.copyOfRange(data, 9, data.length - 2);
        log(String.format("command 0x%04x, payload %s", command, Arrays.toString(payload)));
        if (command == CMD_ALT_LIMIT) {
            return buildPacket(TYPE_ANSWER, CMD_ALT_LIMIT, littleEndian(data, 7),
                    new byte[]{0, (byte) _altitudeLimit, (byte) (_altitudeLimit >> 8)});
        } else if (command == CMD_SET_ALT_LIMIT && payload.length >= 2) {
            _altitudeLimit = littleEndian(payload, 0);
            log("altitude limit is now " + _altitudeLimit + " m");
        } else if (command == CMD_TAKEOFF) {
            _flying = true;
            log("flying");
        } else if (command == CMD_LANDING) {
            _flying = false;
            log("landed");
        }
        return null;
    }

    private void log(String line) {
        if (_log != null) _log.println(line);
    }

    private static int littleEndian(byte[] data, int offset) {
        return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8);
    }

    /** Header with its length field and CRC-8, type, command, sequence, payload, CRC-16. */
    private static byte[] buildPacket(int type, int command, int sequence, byte[] payload) {
        int length = 11 + payload.length;
        byte[] packet = new byte[length];
        int[] head = {0xCC, length << 3, length >> 5, 0, type, command, command >> 8, sequence, sequence >> 8};
        for (int i = 0; i < head.length; i++) packet[i] = (byte) head[i];
        packet[3] = (byte) reflectedCrc(packet, 3, 0x77, 0x8C);
        System.arraycopy(payload, 0, packet, 9, payload.length);
        int crc16 = reflectedCrc(packet, length - 2, 0x3692, 0x8408);
        packet[length - 2] = (byte) crc16;
        packet[length - 1] = (byte) (crc16 >> 8);
        return packet;
    }

    private static int reflectedCrc(byte[] data, int length, int crc, int polynomial) {
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) crc = (crc >>> 1) ^ ((crc & 1) != 0 ? polynomial : 0);
        }
        return crc;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8889;
        int limit = args.length > 1 ? Integer.parseInt(args[1]) : 10;
        DroneStandIn drone = new DroneStandIn(port, limit, System.out);
        System.out.println("drone stand-in on 127.0.0.1:" + drone.getPort() + ", altitude limit " + limit + " m");
        drone._thread.join();
    }
}
