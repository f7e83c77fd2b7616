/*
 * Round-trips ints, shorts and longs through Packet's little- and big-endian helpers, and checks
 * how its string readers stop at a NUL byte or at the end of the array.
 */
package com.p2p.extend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PacketTest {

    @Test
    public void endianRoundTrips() {
        // Little-endian puts the lowest byte first, so 0x81020304 becomes 04 03 02 81. The high
        // bit of 0x81 also checks that the sign survives the round trip.
        byte[] little = Packet.intToByteArray_Little(0x81020304);
        assertArrayEquals(new byte[]{4, 3, 2, (byte) 0x81}, little);
        assertEquals(0x81020304, Packet.byteArrayToInt_Little(little, 0));
        assertEquals(0x81020304, Packet.byteArrayToInt_Little(little));
        assertEquals(0x81020304, Packet.byteArrayToInt_Big(Packet.intToByteArray_Big(0x81020304)));

        assertEquals((short) 0xF001, Packet.byteArrayToShort_Little(Packet.shortToByteArray_Little((short) 0xF001), 0));
        assertEquals((short) 0xF001, Packet.byteArrayToShort_Big(Packet.shortToByteArray_Big((short) 0xF001), 0));
        // The two big-endian bytes F0 01 read back as 0xF001 (61441), not as a negative value, so
        // the high byte is not sign-extended.
        assertEquals(0xF001, Packet.byteArrayToInt_Big(Packet.shortToByteArray_Big((short) 0xF001)));

        long millis = 0x0123456789ABCDEFL;
        byte[] longBytes = new byte[10];
        // Copied to offset 2 of a larger array to check that the offset argument is honoured.
        System.arraycopy(Packet.longToByteArray_Little(millis), 0, longBytes, 2, 8);
        assertEquals(millis, Packet.byteArrayToLong_Little(longBytes, 2));
    }

    @Test
    public void stringExtraction() {
        byte[] field = new byte[16];
        System.arraycopy("DID-123".getBytes(), 0, field, 0, 7);
        field[10] = 'x';
        // cut at the first NUL, and clipped to what remains of the array
        assertEquals("DID-123", Packet.getString(field));
        // Reading from index 4 stops at the NUL at index 7 even though 100 bytes were asked for,
        // so the 'x' at index 10 is never reached.
        assertEquals("123", Packet.byteArrayToString(field, 4, 100));
        assertEquals("DI", Packet.byteArrayToString(field, 0, 2));
    }
}
