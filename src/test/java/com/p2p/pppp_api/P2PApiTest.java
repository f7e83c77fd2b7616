package com.p2p.pppp_api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;

public class P2PApiTest {

    private static final String DID = "TEST-000001-ABCDE";

    private DeviceStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new DeviceStandIn();
        standIn.add(DID, "Front door", "123456", "DWH5");
        standIn.start(0);
        P2PApi.initialize("init");
    }

    @After
    public void tearDown() throws Exception {
        P2PApi.deinitialize();
        standIn.stop();
    }

    @Test
    public void callsBeforeInitializeFail() {
        assertEquals(0, P2PApi.deinitialize());
        assertEquals(-1, P2PApi.connect(DID, true, 0));
        assertEquals(-1, P2PApi.detectNetwork(new P2PApi.NetInfoData(), 0));
        int[] size = {4};
        assertEquals(-1, P2PApi.read(0, 0, new byte[4], size, 10));
        assertEquals(0, size[0]);
        assertEquals(0, P2PApi.initialize("init"));
        assertEquals(-2, P2PApi.initialize("init"));
    }

    @Test
    public void writeIsAnsweredOnTheChannelAndShortReadTimesOut() {
        // the device sends back on channel 2 each 4 bytes that come on channel 0
        standIn.setHandler(DID, session -> {
            byte[] buf = new byte[4];
            int[] size = new int[1];
            while (session.isOpen()) {
                size[0] = 4;
                if (session.read(0, buf, size, 100) == 0) {
                    session.write(2, buf, 4);
                }
            }
        });
        int handle = P2PApi.connect(DID, true, 0);
        assertTrue(handle >= 0);
        P2PApi.SessionData info = new P2PApi.SessionData();
        assertEquals(0, P2PApi.check(handle, info));
        assertEquals(0, info.getMode());

        assertEquals(4, P2PApi.write(handle, 0, "ping".getBytes(), 4));
        byte[] buf = new byte[8];
        int[] size = {2};
        assertEquals(0, P2PApi.read(handle, 2, buf, size, 2000));
        int[] writeSize = new int[1];
        int[] readSize = new int[1];
        assertEquals(0, P2PApi.checkBuffer(handle, 2, writeSize, readSize));
        assertEquals(2, readSize[0]);

        size[0] = 8;
        assertEquals(-3, P2PApi.read(handle, 2, buf, size, 200));
        assertEquals(2, size[0]);
        assertArrayEquals("ng".getBytes(), Arrays.copyOf(buf, 2));
    }

    @Test
    public void connectFindsOnlyDevicesThatTheSettingsName() throws Exception {
        assertEquals(-4, P2PApi.connect("NONE-000000-XXXXX", true, 0));
        // mapped to the stand-in, which holds no such device
        System.setProperty("ppcs.device.OTHR-000002-ABCDE", "127.0.0.1:" + standIn.port());
        assertEquals(-6, P2PApi.connect("OTHR-000002-ABCDE", true, 0));
        System.clearProperty("ppcs.device.OTHR-000002-ABCDE");

        File map = File.createTempFile("ppcs-devices", ".properties");
        standIn.writeMap(map);
        System.clearProperty("ppcs.device." + DID);
        System.setProperty("ppcs.devices", map.getPath());
        try {
            assertTrue(P2PApi.connect(DID, true, 0) >= 0);
        } finally {
            System.clearProperty("ppcs.devices");
            map.delete();
        }
    }

    @Test
    public void sessionClosedByDeviceIsReportedAfterItsData() throws Exception {
        standIn.setHandler(DID, session -> session.write(0, "bye".getBytes(), 3));
        int handle = P2PApi.connect(DID, true, 0);
        byte[] buf = new byte[8];
        int[] size = {3};
        assertEquals(0, P2PApi.read(handle, 0, buf, size, 2000));
        size[0] = 4;
        assertEquals(-12, P2PApi.read(handle, 0, buf, size, 2000));
        assertEquals(0, size[0]);
        assertEquals(-12, P2PApi.check(handle, new P2PApi.SessionData()));
        assertEquals(0, P2PApi.close(handle));
        assertEquals(-11, P2PApi.check(handle, new P2PApi.SessionData()));
    }

    @Test
    public void standInSeesTheAppCloseItsSession() throws Exception {
        int handle = P2PApi.connect(DID, true, 0);
        assertEquals(1, standIn.sessions().size());
        assertEquals(0, P2PApi.forceClose(handle));
        waitFor(() -> standIn.sessions().isEmpty());
        assertEquals(-11, P2PApi.write(handle, 0, new byte[1], 1));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
