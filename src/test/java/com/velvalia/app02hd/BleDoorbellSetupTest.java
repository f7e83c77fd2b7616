/*
 * Drives the Bluetooth doorbell setup end to end under Robolectric. Each activity is built by hand
 * from the intent its parent started for a result, and each result is fed back up the chain. setUp
 * resets the app's singletons, leaves Bluetooth off, names the doorbell's address and routes any
 * GATT connection there to the BleDoorbellStandIn, which records the router network, password and
 * restart it receives. The test plays the user through the dialogs, checks what the doorbell got,
 * then starts DeviceStandIn with the new password so ActivityMain can connect. tearDown destroys
 * ActivityMain and waits for its sessions and P2P to close before stopping DeviceStandIn.
 */
package com.velvalia.app02hd;

import static com.velvalia.app02hd.AppTestSupport.dialogWith;
import static com.velvalia.app02hd.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p2p.extend.Ex_SWifiAp;
import com.torriza.sighthd.R;
import com.velvalia.helper.DatabaseHelper;
import com.velvalia.helper.NetworkHelper;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.helper.ServerUtilities;
import com.velvalia.wizard.BleDeviceWizardActivity;
import com.velvalia.wizard.BluetoothLeService;
import com.velvalia.wizard.FragmentActivityWizard;
import com.velvalia.wizard.WizardHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.BleDoorbellStandIn;
import standin.DeviceStandIn;

/**
 * The Bluetooth doorbell setup, from ActivityMain's Add button: the wizard menu's doorbell, Bluetooth switched on
 * through the system's panel, the LE scan, the GATT link through BluetoothLeService, the router Wi-Fi and the new
 * password written, the camera saved; ActivityMain then connects to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class BleDoorbellSetupTest {
    /**
     * Address the doorbell is reached at: setUp names this device and installs its GATT
     * interceptor, and the first scan result reports it.
     */
    private static final String ADDRESS = "00:11:22:AA:BB:CC";

    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceStandIn devices = new DeviceStandIn();
    /**
     * Advertises as Doorbell-X2 with UID HD-00246810-DOORB and starts with the app's default
     * security password; it offers two networks, HomeNet with the larger signal value, 90 against
     * 40.
     */
    private final BleDoorbellStandIn doorbell = new BleDoorbellStandIn("Doorbell-X2", "HD-00246810-DOORB",
            app.getString(R.string.device_default_security_psw), network("HomeNet", 90), network("Neighbour", 40));
    private ActivityController<ActivityMain> controller;
    /**
     * Set once DeviceStandIn has started, so tearDown stops it only in a test that got that far.
     */
    private boolean started = false;

    private static Ex_SWifiAp network(String ssid, int signal) {
        // Arrays.copyOf zero-pads the SSID's ASCII bytes to 32, e.g. HomeNet's 7 bytes followed by
        // 25 zeros; the last argument carries the signal value.
        return new Ex_SWifiAp(Arrays.copyOf(ssid.getBytes(StandardCharsets.US_ASCII), 32), (byte) 6, (byte) 1, (byte) 0, (byte) signal);
    }

    @Before
    public void setUp() throws Exception {
        // the helpers are process-wide singletons; each test starts as a fresh app would
        AppTestSupport.reset(P2PDevHelper.class, DatabaseHelper.class, NetworkHelper.class,
                ServerUtilities.class, WizardHelper.class);
        // the phone: Bluetooth LE, switched off; the doorbell advertising nearby
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // With Bluetooth off, BleDeviceWizardActivity starts the enable request that the test
        // checks and then answers.
        shadowOf(adapter()).setEnabled(false);
        BluetoothDevice device = adapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName(doorbell.name);
        // a GATT connection reaches the doorbell's setup service and comes up a moment later
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt link = shadowOf(gatt);
            link.addDiscoverableService(doorbell.service());
            link.setGattCallback(doorbell.link(link.getGattCallback()));
            // Posting to the main looper makes the connection arrive on a later idle, after
            // connectGatt has returned, rather than inside that call.
            new Handler(Looper.getMainLooper()).post(() -> link.notifyConnection(ADDRESS));
        });
        // BluetoothLeService answers the wizard's bindService
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        // Binding to BluetoothLeService hands back the binder of the service built here, so the
        // wizard works with this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(new Intent(app, BluetoothLeService.class)));
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
            // ActivityMain is destroyed before DeviceStandIn stops, and these waits let its
            // sessions and the P2P library close first.
            waitFor("the sessions closed", () -> devices.sessions().isEmpty());
            waitFor("P2P released", AppTestSupport::p2pReleased);
        }
        if (started) {
            devices.stop();
        }
    }

    private BluetoothAdapter adapter() {
        return app.getSystemService(BluetoothManager.class).getAdapter();
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        // Each wait allows 40 s, covering the GATT exchange and the later P2P connection.
        AppTestSupport.waitFor(what, 40000, condition);
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * Finds the laid-out row whose cam_name matches and compares its first status line with the
     * given string resource; returns false when the list is absent or no such row is laid out.
     */
    private static boolean shows(ActivityMain main, String name, int text) {
        RecyclerView list = main.findViewById(R.id.DevicesListRecycleView);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.cam_name)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.cam_status1)).getText().toString().equals(main.getString(text));
            }
        }
        return false;
    }

    /** The doorbell found, given the router Wi-Fi and a new password, saved, and connected from the list. */
    @Test
    public void doorbellSetUpOverBluetoothIsSavedAndConnects() throws Exception {
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        idle();
        click(main.findViewById(R.id.img_add_device));
        click(dialogWith(R.id.btn_barcode_scanner_manually).findViewById(R.id.btn_barcode_scanner_manually));
        // Robolectric only records activities started for a result, so each one is built here from
        // its recorded intent and later answered with receiveResult.
        ShadowActivity.IntentForResult toWizard = shadowOf(main).getNextStartedActivityForResult();
        FragmentActivityWizard wizard = Robolectric.buildActivity(FragmentActivityWizard.class, toWizard.intent).setup().get();
        idle();
        click(wizard.findViewById(R.id.btnWizardMenuDoorbellCam));
        ShadowActivity.IntentForResult toBle = shadowOf(wizard).getNextStartedActivityForResult();
        BleDeviceWizardActivity ble = Robolectric.buildActivity(BleDeviceWizardActivity.class, toBle.intent).setup().get();

        // Bluetooth is off: the system's panel switches it on
        ShadowActivity.IntentForResult enable = shadowOf(ble).getNextStartedActivityForResult();
        // Bluetooth is switched on only after the request is seen; the RESULT_OK answer then lets
        // the activity go on with the adapter enabled.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        shadowOf(adapter()).setEnabled(true);
        // the doorbell and a headset that advertises its name only
        shadowOf(adapter().getBluetoothLeScanner()).addScanResult(new ScanResult(adapter().getRemoteDevice(ADDRESS),
                ScanRecord.parseFromBytes(doorbell.advertisement()), -55, SystemClock.elapsedRealtimeNanos()));
        // A second device at another address; the search list below must leave it out and show
        // exactly one entry.
        shadowOf(adapter().getBluetoothLeScanner()).addScanResult(new ScanResult(adapter().getRemoteDevice("00:11:22:DD:EE:FF"),
                ScanRecord.parseFromBytes(new byte[]{2, 0x01, 0x06, 4, 0x09, 'H', 'S', '1'}), -40, SystemClock.elapsedRealtimeNanos()));
        shadowOf(ble).receiveResult(enable.intent, Activity.RESULT_OK, null);
        idle();

        click(ble.findViewById(R.id.doorbellBtnNext));
        // Next brings a confirmation dialog, and confirming it leads to the dialog holding
        // lstSearchResult.
        click(dialogWith(R.id.btnConfirm).findViewById(R.id.btnConfirm));
        ListView found = dialogWith(R.id.lstSearchResult).findViewById(R.id.lstSearchResult);
        assertEquals(1, found.getAdapter().getCount());
        // Clicking the first row picks the doorbell and opens the GATT link prepared in setUp.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);

        // connected, the session key and UID read, the doorbell's networks listed: the router and its password
        waitFor("the Wi-Fi list", () -> dialogWith(R.id.spinWiFiSSID) != null);
        Dialog wifi = dialogWith(R.id.spinWiFiSSID);
        ((EditText) wifi.findViewById(R.id.edtWiFiPassword)).setText("home-pass-1");
        click(wifi.findViewById(R.id.btn_ok));
        waitFor("the password dialog", () -> dialogWith(R.id.edtConfirmPassword) != null);
        Dialog password = dialogWith(R.id.edtConfirmPassword);
        // one longer than the 32 bytes that the doorbell takes is refused and the dialog stays
        ((EditText) password.findViewById(R.id.edtNewPassword)).setText("door2468-door2468-door2468-door2468");
        ((EditText) password.findViewById(R.id.edtConfirmPassword)).setText("door2468-door2468-door2468-door2468");
        click(password.findViewById(R.id.btnOK));
        // A refused password leaves the same dialog showing, so its fields are simply refilled
        // below.
        assertTrue(password.isShowing());
        ((EditText) password.findViewById(R.id.edtNewPassword)).setText("door2468");
        ((EditText) password.findViewById(R.id.edtConfirmPassword)).setText("door2468");
        click(password.findViewById(R.id.btnOK));
        // The activity finishes once the router network and the new password have been written to
        // the doorbell.
        waitFor("the setup ended", ble::isFinishing);

        // One string checks all four values the doorbell received, so a mismatch shows them side
        // by side.
        assertEquals("HomeNet home-pass-1 door2468 true", doorbell.routerSsid() + " " + doorbell.routerPassword()
                + " " + doorbell.password() + " " + doorbell.isRestarted());
        assertEquals(Activity.RESULT_OK, shadowOf(ble).getResultCode());
        // The wizard takes the Bluetooth activity's result and finishes, passing it on to
        // ActivityMain through its own result below.
        shadowOf(wizard).receiveResult(toBle.intent, Activity.RESULT_OK, shadowOf(ble).getResultIntent());
        assertTrue(wizard.isFinishing());

        // the doorbell, restarted on the router, answers over P2P with the password it was given
        devices.add(doorbell.uid, doorbell.name, doorbell.password(), "WAPP");
        devices.start(0);
        started = true;
        shadowOf(main).receiveResult(toWizard.intent, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
        waitFor("the doorbell connected", () -> shows(main, doorbell.name, R.string.info_connected));
        // The P2PDev_id extra of the Bluetooth result names the saved database row, whose first
        // device id must be the doorbell's UID.
        assertEquals(doorbell.uid, P2PDevHelper.getInstance(app).getDeviceFromDatabase(
                shadowOf(ble).getResultIntent().getLongExtra("P2PDev_id", -1)).getDev_id1());
    }
}
