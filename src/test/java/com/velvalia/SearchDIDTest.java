/*
 * Runs SearchDID's LAN search against a DeviceStandIn that answers for two cameras on loopback,
 * once in plain and once in encrypted mode. It also injects a reply with a bad checksum, and runs
 * a search whose local port is already bound.
 */
package com.velvalia;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class SearchDIDTest {
    private final DeviceStandIn devices = new DeviceStandIn();

    @Before
    public void startDevices() throws Exception {
        devices.add("HD-00112233-ABCDE", "Garage", "pw1", "DC-X2");
        devices.add("DO-00445566-FGHIJ", "Porch", "pw2", "DP-D2");
        devices.start(0);
    }

    @After
    public void stopDevices() throws Exception {
        devices.stop();
    }

    /**
     * found is returned right after searchLAN, so every result must have reached the callback by
     * the time searchLAN returns; the timeout is set to 300 first.
     */
    private List<String> search(boolean plain, boolean encrypted) {
        List<String> found = new ArrayList<>();
        SearchDID.geInstance(RuntimeEnvironment.getApplication()).setTimeout(300).searchLAN(1, results -> {
            for (SearchLAN_Result r : results) {
                found.add(r.getDevId() + " " + r.getDeviceName() + " " + r.getIPAddress());
            }
        }, plain, encrypted);
        return found;
    }

    @Test
    public void lanSearchFindsTheStandInDevicesAndPassesOverAGarbledReply() {
        // a third device whose reply comes garbled: its checksum does not hold
        byte[] garbled = new byte[124];
        System.arraycopy("WAI1".getBytes(StandardCharsets.US_ASCII), 0, garbled, 0, 4);
        System.arraycopy("HD-00998877-ZZZZZ".getBytes(StandardCharsets.US_ASCII), 0, garbled, 16, 17);
        System.arraycopy("Shed".getBytes(StandardCharsets.US_ASCII), 0, garbled, 48, 4);
        devices.lanSearch.alsoSend.add(garbled);

        // Both cameras in the order they were added, each with the loopback address and without
        // the injected DID, for either search mode.
        List<String> expected = List.of("HD-00112233-ABCDE Garage 127.0.0.1", "DO-00445566-FGHIJ Porch 127.0.0.1");
        assertEquals(expected, search(true, false));
        assertEquals(expected, search(false, true));
    }

    @Test
    public void lanSearchWhoseLocalPortIsTakenEndsWithNoResults() throws Exception {
        try (DatagramSocket taken = new DatagramSocket()) {
            // The search's local port comes from the lansearch.localPort property; with it pointed
            // at a socket held open here, the result is an empty list.
            System.setProperty("lansearch.localPort", String.valueOf(taken.getLocalPort()));
            assertEquals(List.of(), search(true, false));
        }
    }
}
