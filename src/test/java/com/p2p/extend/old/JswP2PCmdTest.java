/*
 * Checks that a stream IO packet carrying an IOCTRL request survives the JswP2PCmd encryption and
 * decryption steps. The test builds the packet by hand and encrypts it with aesEncryptHeader. It
 * then reads the clear outer header back with AVStreamIOHead, decrypts a copy of the 16-byte head
 * with aesDecryptBuffer and parses it with AVIOCtrlHead. Last, it unmasks the payload by XOR with
 * the key that head carries. A session key differing in one bit must decrypt the same head to
 * other bytes.
 */
package com.p2p.extend.old;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.p2p.extend.AUTH_AV_IO_Proto;
import com.p2p.extend.AVIOCtrlHead;
import com.p2p.extend.AVStreamIOHead;
import com.p2p.extend.Packet;

import org.junit.Test;

import java.util.Arrays;

public class JswP2PCmdTest {

    /**
     * An IOCTRL packet as sendIOCtrl lays it out and encrypts it, read back the way readCamData
     * decrypts it: the AES head under the session key, the payload under the head's XOR key.
     */
    @Test
    public void streamIoEncryptionRoundTrip() {
        // Only the first 16 of the 32 key bytes are set, to 0x3C; the remaining 16 stay zero.
        byte[] sessionKey = new byte[32];
        Arrays.fill(sessionKey, 0, 16, (byte) 0x3C);
        byte[] payload = "list events of cam 0".getBytes();
        // The layout is a 4-byte stream header, a 16-byte IOCTRL head, then the payload, so 4 + 16
        // + 20 = 40 bytes here.
        byte[] packet = new byte[4 + 16 + payload.length];
        System.arraycopy(Packet.intToByteArray_Little(16 + payload.length), 0, packet, 0, 4);
        // Byte 3 of the size field is overwritten with the stream type. The later asserts expect
        // both the type and the size 36 to be read back from these four bytes.
        packet[3] = (byte) AUTH_AV_IO_Proto.SIO_TYPE_IOCTRL;
        // Head byte 0 holds the IOCTRL type and head byte 2 the payload length; only one length
        // byte is written, so the payload must stay under 256 bytes.
        packet[4] = AUTH_AV_IO_Proto.IOCTRL_TYPE_LISTEVENT_REQ;
        packet[6] = (byte) payload.length;
        System.arraycopy(payload, 0, packet, 20, payload.length);

        JswP2PCmd cmd = new JswP2PCmd();
        cmd.aesEncryptHeader(packet, packet.length, sessionKey);
        // The type byte no longer matches, which shows the head was encrypted in place inside
        // packet.
        assertNotEquals(AUTH_AV_IO_Proto.IOCTRL_TYPE_LISTEVENT_REQ, packet[4]);

        // The outer four bytes are parsed after encryption, so they must have stayed in clear.
        AVStreamIOHead stream = new AVStreamIOHead();
        stream.setData(packet);
        assertEquals(AUTH_AV_IO_Proto.SIO_TYPE_IOCTRL, stream.getStreamIOType());
        assertEquals(16 + payload.length, stream.getDataSize());

        byte[] head = Arrays.copyOfRange(packet, 4, 20);
        // A return of 0 is taken as success, and head now holds the decrypted bytes.
        assertEquals(0, cmd.aesDecryptBuffer(stream.getStreamIOType(), head, 16, sessionKey));
        AVIOCtrlHead ioCtrlHead = new AVIOCtrlHead();
        ioCtrlHead.setData(head, 0);
        assertEquals(AUTH_AV_IO_Proto.IOCTRL_TYPE_LISTEVENT_REQ, ioCtrlHead.getIOCtrlType());
        assertEquals(payload.length, ioCtrlHead.getDataSize());
        byte[] body = Arrays.copyOfRange(packet, 20, packet.length);
        // The payload left aesEncryptHeader masked, and XOR with the head's key must restore it
        // exactly.
        cmd.xorBytes(body, body.length, ioCtrlHead.getXorKey());
        assertArrayEquals(payload, body);

        // another key gives another head
        byte[] wrongKey = sessionKey.clone();
        wrongKey[0] ^= 1;
        // This is a fresh copy of the still-encrypted head from packet, because the earlier
        // decryption worked on a separate copy.
        byte[] wrongHead = Arrays.copyOfRange(packet, 4, 20);
        cmd.aesDecryptBuffer(stream.getStreamIOType(), wrongHead, 16, wrongKey);
        assertNotEquals(Packet.byteArrayToHex(head), Packet.byteArrayToHex(wrongHead));
    }
}
