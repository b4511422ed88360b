package jp.zalsano.telloaltsetter;

/**
 * Builds and parses the drone's binary packets.
 * A command packet is: 0xCC, the packet length shifted left by 3 (2 bytes, little-endian), the
 * CRC-8 of those three bytes, the packet type, the command id (2 bytes), a sequence number
 * (2 bytes), the payload, and the CRC-16 of everything before it (2 bytes). Multi-byte values are
 * little-endian.
 */
public class TelloPacket {

    private static final int HEADER = 0xCC;
    private static final int TYPE_COMMAND = 0x68;
    /** Header, type, command id and sequence number come before the payload. */
    private static final int PAYLOAD_OFFSET = 9;
    /** A packet with no payload: the 9 header bytes and the 2 CRC-16 bytes. */
    private static final int MIN_LENGTH = PAYLOAD_OFFSET + 2;

    /** Sequence number of the next packet built. */
    static int _sequence = 0;

    public int _commandID;
    public byte[] _data;

    /**
     * Built when the class loads, in this order, so takeOffPacket always carries sequence 0 and
     * landPacket sequence 1, however often they are sent.
     */
    public static byte[] takeOffPacket = buildPacket(TYPE_COMMAND, Tello.TELLO_CMD_TAKEOFF, new byte[0]);
    public static byte[] landPacket = buildPacket(TYPE_COMMAND, Tello.TELLO_CMD_LANDING, new byte[]{0});


    /** "conn_req:" and the video port, low byte first. */
    public static byte[] createConnectReqPacket() {
        return createConnectPacket("conn_req:");
    }

    /** The drone's answer to createConnectReqPacket: "conn_ack:" and the same port bytes. */
    public static byte[] createConnectAckPacket() {
        return createConnectPacket("conn_ack:");
    }

    /**
     * prefix.length() counts chars, so the prefix must encode to one byte per char, as these ASCII
     * prefixes do.
     */
    private static byte[] createConnectPacket(String prefix) {
        byte[] packet = new byte[prefix.length() + 2];
        System.arraycopy(prefix.getBytes(), 0, packet, 0, prefix.length());
        packet[prefix.length()] = (byte) Tello.TELLO_PORT_VIDEO;
        packet[prefix.length() + 1] = (byte) (Tello.TELLO_PORT_VIDEO >> 8);
        return packet;
    }

    /** True when the first len bytes of both arrays match; false when either is shorter. */
    public static boolean compareByteArray(byte[] a, byte[] b, int len) {
        if (a.length < len || b.length < len) return false;
        for (int i = 0; i < len; i++) {
            if (a[i] != b[i]) return false;
        }
        return true;
    }

    /** A packet with no payload, 11 bytes long. */
    public static byte[] build11Packet(short type, int command) {
        return buildPacket(type, command, new byte[0]);
    }

    /** Sets the altitude limit to alt meters. */
    public static byte[] createSetAltitudePacket(int alt) {
        // Two bytes, low first, so values above 65535 lose their high bits. Example: 25 gives
        // 0x19, 0x00.
        return buildPacket(TYPE_COMMAND, Tello.TELLO_CMD_SET_ALT_LIMIT, new byte[]{(byte) alt, (byte) (alt >> 8)});
    }

    private static byte[] buildPacket(int type, int command, byte[] payload) {
        int length = MIN_LENGTH + payload.length;
        byte[] packet = new byte[length];
        packet[0] = (byte) HEADER;
        // The length field holds length << 3 split across two bytes, so packet[2] is (length << 3)
        // >> 8. Example: length 11 gives 88 = 0x58, then 0.
        packet[1] = (byte) (length << 3);
        packet[2] = (byte) (length >> 5);
        // The CRC-8 covers only bytes 0 to 2, so it must come after the length bytes.
        packet[3] = (byte) crc(packet, 3, 0x77, 0x8C);
        packet[4] = (byte) type;
        packet[5] = (byte) command;
        packet[6] = (byte) (command >> 8);
        packet[7] = (byte) _sequence;
        packet[8] = (byte) (_sequence >> 8);
        // Every packet built takes the next number. Only the low 16 bits go out, so the number
        // wraps after 65535.
        _sequence++;
        System.arraycopy(payload, 0, packet, PAYLOAD_OFFSET, payload.length);
        // The CRC-16 covers every byte but its own two, so it must come after the payload copy.
        int crc = crc(packet, length - 2, 0x3692, 0x8408);
        packet[length - 2] = (byte) crc;
        packet[length - 1] = (byte) (crc >> 8);
        return packet;
    }

    /**
     * data may be a whole receive buffer: the packet's end comes from its length field. Null when
     * data does not start with 0xCC or is shorter than 11 bytes or than that length.
     */
    public static TelloPacket parsePacket(byte[] data) {
        if (data == null || data.length < MIN_LENGTH || (data[0] & 0xff) != HEADER) return null;
        // Undoes the shift done by buildPacket. Neither CRC is checked here.
        int length = LittleEndianToInt(data[1], data[2]) >> 3;
        // The lower bound keeps the payload size below from going negative, and the upper bound
        // keeps the copy inside data.
        if (length < MIN_LENGTH || data.length < length) return null;

        TelloPacket packet = new TelloPacket();
        packet._commandID = LittleEndianToInt(data[5], data[6]);
        packet._data = new byte[length - MIN_LENGTH];
        System.arraycopy(data, PAYLOAD_OFFSET, packet._data, 0, packet._data.length);
        return packet;
    }

    /** Unsigned: low + 256 * high. */
    public static int LittleEndianToInt(byte low, byte high) {
        return (low & 0xff) | ((high & 0xff) << 8);
    }

    /**
     * A reflected CRC with no final xor. CRC-8: polynomial 0x8C, initial value 0x77. CRC-16:
     * polynomial 0x8408, initial value 0x3692.
     */
    private static int crc(byte[] bytes, int len, int initial, int polynomial) {
        int crc = initial;
        for (int i = 0; i < len; i++) {
            crc ^= bytes[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ polynomial : crc >>> 1;
            }
        }
        return crc;
    }
}
