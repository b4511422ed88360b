/*
 * Checks TelloPacket's builders, comparer and parser against fixed byte arrays in plain JUnit,
 * with no Android runtime. The static _sequence goes into built packets, so tests set it before
 * comparing.
 */
package jp.zalsano.telloaltsetter;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Arrays;

public class TelloPacketTest {

    /**
     * Takes ints so bytes above 0x7f can be written as plain hex; each is narrowed by cast.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void altitudeQueryHasLengthFieldBothCrcsAndLittleEndianId() {
        // Fixes the shared static sequence so the expected bytes are stable.
        TelloPacket._sequence = 0;
        assertArrayEquals(bytes(0xcc, 0x58, 0x00, 0x7c, 0x48, 0x56, 0x10, 0x00, 0x00, 0xc0, 0x55),
                TelloPacket.build11Packet((short) 72, Tello.TELLO_CMD_ALT_LIMIT));
    }

    @Test
    public void setAltitudeCarriesTheValueAndTheSequenceLittleEndian() {
        TelloPacket._sequence = 0;
        assertArrayEquals(bytes(0xcc, 0x68, 0x00, 0x51, 0x68, 0x58, 0x00, 0x00, 0x00, 0x19, 0x00, 0xa0, 0x11),
                TelloPacket.createSetAltitudePacket(25));
        TelloPacket._sequence = 0x1234;
        byte[] packet = TelloPacket.createSetAltitudePacket(300);
        // Worked example: sequence 0x1234 lands at offsets 7 and 8 as 0x34, 0x12. Value 300, which
        // is 0x012c, lands at 9 and 10 as 0x2c, 0x01, low byte first.
        assertArrayEquals(bytes(0x34, 0x12, 0x2c, 0x01), Arrays.copyOfRange(packet, 7, 11));
    }

    @Test
    public void takeOffAndLandAreCommands() {
        // Only the first seven bytes of each fixed packet are pinned here.
        assertArrayEquals(bytes(0xcc, 0x58, 0x00, 0x7c, 0x68, 0x54, 0x00), Arrays.copyOf(TelloPacket.takeOffPacket, 7));
        assertArrayEquals(bytes(0xcc, 0x60, 0x00, 0x27, 0x68, 0x55, 0x00), Arrays.copyOf(TelloPacket.landPacket, 7));
        assertEquals(0, TelloPacket.landPacket[9]);
    }

    @Test
    public void connectPacketsEndWithTheVideoPort() {
        byte[] ack = TelloPacket.createConnectAckPacket();
        assertArrayEquals("conn_ack:".getBytes(), Arrays.copyOf(ack, 9));
        assertArrayEquals(bytes(0x95, 0x17), Arrays.copyOfRange(TelloPacket.createConnectReqPacket(), 9, 11));
        // compareByteArray looks at the first 11 bytes. A longer copy of ack matches, the request
        // differs in its text, and a 10-byte copy fails.
        assertTrue(TelloPacket.compareByteArray(Arrays.copyOf(ack, 256), ack, 11));
        assertFalse(TelloPacket.compareByteArray(TelloPacket.createConnectReqPacket(), ack, 11));
        assertFalse(TelloPacket.compareByteArray(Arrays.copyOf(ack, 10), ack, 11));
    }

    @Test
    public void parseReadsTheDronesAnswerFromAWholeBuffer() {
        // The answer is padded to a 256-byte receive buffer, yet the parsed data is only the three
        // bytes after the nine-byte header. So the parser finds the end from the packet, not from
        // the buffer.
        byte[] buffer = Arrays.copyOf(bytes(0xcc, 0x70, 0x00, 0xcb, 0x48, 0x56, 0x10, 0x00, 0x00, 0x00, 0x0a, 0x00, 0x1d, 0x21), 256);
        TelloPacket packet = TelloPacket.parsePacket(buffer);
        assertEquals(Tello.TELLO_CMD_ALT_LIMIT, packet._commandID);
        assertArrayEquals(bytes(0, 10, 0), packet._data);
        // Worked example: 0xff low and 0x01 high give 0x01ff, which is 511.
        assertEquals(511, TelloPacket.LittleEndianToInt((byte) 0xff, (byte) 0x01));
    }

    @Test
    public void parseRejectsShortForeignAndTruncatedBuffers() {
        byte[] query = TelloPacket.build11Packet((short) 72, Tello.TELLO_CMD_ALT_LIMIT);
        // The rejected cases are a query cut to 10 bytes, the text handshake answer, and a 13-byte
        // set packet cut to 12.
        assertNull(TelloPacket.parsePacket(Arrays.copyOf(query, 10)));
        assertNull(TelloPacket.parsePacket(TelloPacket.createConnectAckPacket()));
        byte[] set = TelloPacket.createSetAltitudePacket(5);
        assertNull(TelloPacket.parsePacket(Arrays.copyOf(set, 12)));
    }
}
