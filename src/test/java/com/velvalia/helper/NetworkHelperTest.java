/*
 * Checks NetworkHelper against Robolectric's shadowed system services: whether a network is
 * available, whether mobile data is on, saving and restoring the Wi-Fi network joined before a
 * camera access point, and joining a WEP access point. Each test first sets the shadows
 * (connection info, active network, SIM state, global setting) and then calls the helper, so the
 * helper reads whatever the shadows hold at the moment of the call.
 */
package com.velvalia.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NetworkHelper helper = new NetworkHelper(context);

    /**
     * Replaces the WifiManager's current connection with one reporting this SSID and network id,
     * which saveNetworkStatus then reads back.
     */
    private void connectTo(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    @Test
    public void reachabilityAndMobileData() {
        // The default shadow connectivity has an active network; setting it to null makes the
        // helper report none.
        assertTrue(helper.isNetworkAvailable());
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(helper.isNetworkAvailable());

        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        // With the SIM ready and telephony data enabled, the global "mobile_data" setting alone
        // decides the next two results; with it back at 1, an absent SIM still gives false.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setDataEnabled(true);
        Settings.Global.putInt(context.getContentResolver(), "mobile_data", 1);
        assertTrue(NetworkHelper.mobileDataEnabled(context));
        Settings.Global.putInt(context.getContentResolver(), "mobile_data", 0);
        assertFalse(NetworkHelper.mobileDataEnabled(context));
        Settings.Global.putInt(context.getContentResolver(), "mobile_data", 1);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(NetworkHelper.mobileDataEnabled(context));
    }

    @Test
    public void previousNetworkIsSavedAndRestored() {
        connectTo("HomeWifi", 7);
        // "CAM-" is the SSID prefix the helper treats as a camera access point; "HomeWifi" lacks
        // it, so its id 7 is returned.
        int saved = helper.saveNetworkStatus("CAM-");
        assertEquals(7, saved);

        // joined the camera's own access point: it is never saved as the network to go back to
        connectTo("CAM-1234", 9);
        // The prefix case gets -2, set apart from the -1 for no network below.
        assertEquals(-2, helper.saveNetworkStatus("CAM-"));

        assertTrue(helper.restoreNetworkStatus(saved));
        // Restoring network 7 re-enables it; the first element of the shadow's last enabled pair
        // holds that id.
        assertEquals(7, (int) shadowOf(context.getSystemService(WifiManager.class)).getLastEnabledNetwork().first);
        // -1 stands for nothing saved, so there is nothing to restore and the call gives false.
        assertFalse(helper.restoreNetworkStatus(-1));

        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(-1, helper.saveNetworkStatus("CAM-"));
    }

    /**
     * A scan result with "[WEP]" capabilities must become a saved configuration whose first WEP
     * key is the ten hex digits as typed, and whose id is the one SSID_Enable returns.
     */
    @Test
    public void wepAccessPointIsJoinedWithItsHexKey() {
        int id = helper.SSID_Enable(ShadowScanResult.newInstance("CAM-1234", "00:11:22:33:44:55", "[WEP]", -40, 2437), "0123456789");
        WifiConfiguration saved = context.getSystemService(WifiManager.class).getConfiguredNetworks().get(0);
        assertEquals(id, saved.networkId);
        assertEquals("0123456789", saved.wepKeys[0]);
    }
}
