/*
 * Builds protocol byte layouts by hand and checks that each parsing class reads its fields from
 * the expected offsets. The layouts covered are the stream IO head followed by the IOCTRL head, an
 * audio frame head, a Wi-Fi AP entry, the day-time struct and a list-event response. Multi-byte
 * fields are written with Packet's little-endian helpers, so the offsets used here are the layout
 * those classes must keep.
 */
package com.p2p.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ProtocolLayoutTest {

    /**
     * Stream IO head + IOCTRL head as P2PDevSDK.sendIOCtrlPacket lays them out, and a frame head as
     * sendPcmAudio does.
     */
    @Test
    public void streamIoctrlAndFrameHeads() {
        byte[] packet = new byte[4 + 16 + 300];
        // The length 316 goes into bytes 0 to 3 low byte first. Byte 3, zero for any size below
        // 2^24, is then replaced by the stream type, so the size must be read from bytes 0 to 2
        // only.
        System.arraycopy(Packet.intToByteArray_Little(16 + 300), 0, packet, 0, 4);
        packet[3] = AUTH_AV_IO_Proto.SIO_TYPE_IOCTRL;
        // Bytes 4 and 5 hold the IOCTRL type low byte first, here 0x8011.
        packet[4] = (byte) 0x11;
        packet[5] = (byte) 0x80;
        // Bytes 6 and 7 hold the payload size 300, low byte first: 0x2C, then 0x01.
        packet[6] = (byte) 300;
        packet[7] = (byte) (300 >>> 8);
        packet[8] = 0x5A;

        AVStreamIOHead stream = new AVStreamIOHead();
        stream.setData(packet);
        assertEquals(AUTH_AV_IO_Proto.SIO_TYPE_IOCTRL, stream.getStreamIOType());
        assertEquals(316, stream.getDataSize());
        AVIOCtrlHead head = new AVIOCtrlHead();
        // The IOCTRL head starts at offset 4 of the same array, right after the 4-byte stream
        // head.
        head.setData(packet, 4);
        assertEquals(AUTH_AV_IO_Proto.IOCTRL_TYPE_GET_OBJECT_DETECTION_RESP, head.getIOCtrlType());
        assertEquals(300, head.getDataSize());
        assertEquals(0x5A, head.getXorKey());

        byte[] audio = new byte[16];
        audio[0] = -1;
        audio[1] = 4;
        audio[3] = 1;
        // Bytes 8 to 11 hold the payload size and bytes 12 to 15 the timestamp. The codec and flag
        // come from the single bytes set in the first four.
        System.arraycopy(Packet.intToByteArray_Little(640), 0, audio, 8, 4);
        System.arraycopy(Packet.intToByteArray_Little(0xFFFFFFF0), 0, audio, 12, 4);
        AVFrameHead frame = new AVFrameHead();
        frame.setData(audio, 0);
        assertEquals(AUTH_AV_IO_Proto.CODECID_A_PCM, frame.getCodecID());
        assertEquals(AUTH_AV_IO_Proto.VFRAME_FLAG_P, frame.getFlag());
        assertEquals(640, frame.getDataSize());
        // 0xFFFFFFF0 must come back as the long 4294967280, not as -16, so the timestamp is read
        // unsigned.
        assertEquals(0xFFFFFFF0L, frame.getTimeStamp());
    }

    @Test
    public void wifiApFromBytes() {
        // The SSID fills the first 32 bytes. Encryption type, mode, status and signal follow as
        // single bytes at offsets 32 to 35.
        byte[] entry = new byte[Ex_SWifiAp.getTotalSize()];
        System.arraycopy("HomeNet".getBytes(), 0, entry, 0, 7);
        entry[32] = AUTH_AV_IO_Proto.IOCTRL_WIFIAPENC_WPA2_AES;
        entry[33] = AUTH_AV_IO_Proto.IOCTRL_WIFIAPMODE_MANAGED;
        entry[34] = 1;
        // (byte) 200 is stored as -56, and reading it back as 200 shows that the signal is read
        // unsigned.
        entry[35] = (byte) 200;
        Ex_SWifiAp ap = new Ex_SWifiAp(entry);
        assertEquals("HomeNet", ap.getStringOfSSID(0));
        assertEquals(AUTH_AV_IO_Proto.IOCTRL_WIFIAPENC_WPA2_AES, ap.enctype);
        assertEquals(AUTH_AV_IO_Proto.IOCTRL_WIFIAPMODE_MANAGED, ap.mode);
        assertEquals(1, ap.status);
        assertEquals(200, ap.signal);

        // an entry cut after the SSID keeps it and reads as no signal
        Ex_SWifiAp cut = new Ex_SWifiAp("Cafe".getBytes());
        assertEquals("Cafe", cut.getStringOfSSID(0));
        assertEquals(0, cut.signal);
    }

    @Test
    public void dayTimeRoundTrip() {
        // The month is passed as 2, one-based, unlike Calendar.FEBRUARY. The year is stored as a
        // little-endian short at offset 0.
        byte[] raw = Ex_DayTime_t.parseContent(2024, 2, 29, Calendar.THURSDAY, 23, 59, 58);
        assertEquals(2024, Packet.byteArrayToShort_Little(raw, 0));
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        utc.clear();
        utc.set(2024, Calendar.FEBRUARY, 29, 23, 59, 58);
        Ex_DayTime_t dayTime = new Ex_DayTime_t(raw);
        // With true the fields are read as UTC; with false, as in the local-time check below, they
        // are read in the default time zone.
        assertEquals(utc.getTimeInMillis(), dayTime.getTimeInMillis(true));
        assertEquals("2024/02/29 23:59:58", dayTime.getFormatDate());

        // the same fields as local wall time
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(2024, Calendar.FEBRUARY, 29, 23, 59, 58);
        assertEquals(local.getTimeInMillis(), dayTime.getTimeInMillis(false));

        long millis = 1718000000000L;
        // This millis value has no millisecond part, so an exact round trip is expected.
        assertEquals(millis, new Ex_DayTime_t(Ex_DayTime_t.parseContent(millis)).getTimeInMillis(true));
        // This variant takes no weekday and stores one itself at index 4; 29 February 2024 was a
        // Thursday.
        assertEquals(Calendar.THURSDAY, Ex_DayTime_t.parseContentZenreLin(2024, 2, 29, 23, 59, 58)[4]);
    }

    @Test
    public void listEventRespWithEvents() {
        long first = 1718000000000L;
        long second = first + 60000L;
        // 12-byte head, then 12-byte records; the last one lacks its two unread tail bytes
        byte[] data = new byte[12 + 12 + 10];
        System.arraycopy(Packet.intToByteArray_Little(2), 0, data, 0, 4);
        data[9] = 1;
        data[10] = 3;
        data[11] = 1;
        System.arraycopy(Ex_DayTime_t.parseContent(first), 0, data, 12, 8);
        data[20] = AUTH_AV_IO_Proto.IOCTRL_EVENT_MD;
        data[21] = 0;
        System.arraycopy(Ex_DayTime_t.parseContent(second), 0, data, 24, 8);
        data[32] = AUTH_AV_IO_Proto.IOCTRL_EVENT_IOALARM;
        data[33] = 1;

        // The first record's time is read back as the same UTC millis that parseContent was given.
        Ex_IOCTRLListEventResp resp = new Ex_IOCTRLListEventResp(data);
        assertEquals(2, resp.getCount());
        assertEquals(1, resp.getEventEndFlag());
        List<EventInfo> events = resp.getEventInfoList();
        assertEquals(first, events.get(0).utcTime);
        assertEquals(AUTH_AV_IO_Proto.IOCTRL_EVENT_MD, events.get(0).EventType);
        assertEquals(0, events.get(0).EventStatus);
        assertEquals(second, events.get(1).utcTime);
        assertEquals(AUTH_AV_IO_Proto.IOCTRL_EVENT_IOALARM, events.get(1).EventType);
        assertEquals(1, events.get(1).EventStatus);
        // the same record parsed again is the same event (the snapshot queue drops it)
        assertTrue(new Ex_IOCTRLListEventResp(data).getEventInfoList().contains(events.get(1)));
    }
}
