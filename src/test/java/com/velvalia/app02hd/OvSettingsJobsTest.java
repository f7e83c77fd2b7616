/*
 * Robolectric tests drive the app from ActivityMain through ActivitySetting and its admin-password
 * dialog into the advanced settings, against a camera served by DeviceStandIn, and then check what
 * that camera's CameraProtocol recorded. openAdvanced is the shared path; openOvSettings and
 * openSensorSetup continue it into the screen each camera opens. Each activity is started through
 * start, so tearDown can destroy them all. setUp resets the app's process-wide singletons and the
 * static b_wait flag so that every test begins alike. The app works off the main thread, so each
 * step polls with waitFor. The firmware tests also run a FirmwareHostStandIn that serves files
 * from the TemporaryFolder on the port of the app's firmware URL.
 */
package com.velvalia.app02hd;

import static com.velvalia.app02hd.AppTestSupport.idle;
import static com.velvalia.app02hd.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p2p.extend.SensorInfo;
import com.torriza.sighthd.R;
import com.velvalia.P2PDev;
import com.velvalia.helper.DatabaseHelper;
import com.velvalia.helper.NetworkHelper;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.helper.ServerUtilities;
import com.velvalia.sensor.FragmentActivitySensorSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import standin.CameraProtocol;
import standin.DeviceStandIn;
import standin.FirmwareHostStandIn;

/**
 * The OV settings jobs, each started from ActivitySetting's "Advanced" as the program joins it: ActivityMain lists the
 * stored camera, its row's setting button (edit mode) opens ActivitySetting, "Advanced" asks for the admin password
 * and opens the OV settings (ActivityScSettingAdvanced) or the others' (ActivitySettingAdvanced).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class OvSettingsJobsTest {
    /**
     * Added with model OV788, this ID is expected to reach ActivityScSettingAdvanced; RF, added
     * with model WAPP-QSR, is expected to reach ActivitySettingAdvanced.
     */
    private static final String OV = "CO-000123-ABCDE";
    private static final String RF = "HD-00778899-KLMNO";
    /**
     * Set on the camera in openAdvanced and typed into the login dialog; the first test changes it
     * to adm2n8 afterwards.
     */
    private static final String ADMIN = "adm1n9";

    /**
     * Gives each test a fresh root for the firmware host's files, which JUnit deletes after the
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests add their cameras here before openAdvanced starts it; tearDown stops it.
     */
    private final DeviceStandIn devices = new DeviceStandIn();
    /**
     * Holds every controller created by start, in launch order, so tearDown can unwind them.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Set by openAdvanced and kept so its controller stays referenced while later screens run.
     */
    private ActivityMain main;

    @Before
    public void setUp() throws Exception {
        // the app's process-wide singletons, as a newly started app has them
        AppTestSupport.reset(P2PDevHelper.class, DatabaseHelper.class, NetworkHelper.class, ServerUtilities.class);
        // b_wait is static and outlives a test in the same JVM; if a previous test left it true,
        // every wait on !b_wait would time out.
        ActivityScSettingAdvanced.b_wait = false;
    }

    @After
    public void tearDown() throws Exception {
        // Walks backwards, so screens are destroyed before the ones that started them and
        // ActivityMain goes last.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
        // Stops the devices only after the app has released its P2P connections.
        waitFor("P2P released", AppTestSupport::p2pReleased);
        devices.stop();
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() carries the activity through create, start and resume; idle then runs the work
        // those callbacks posted.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /**
     * Callers use this only where an AlertDialog is the newest dialog; ProgressDialog also extends
     * AlertDialog.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The stored camera listed and online in ActivityMain, its setting button, ActivitySetting's "Advanced" and the
     * admin password typed: returns the screen that the login opens (request 9).
     */
    private Intent openAdvanced(DeviceStandIn.Device camera) throws Exception {
        devices.start(0);
        // Stored before ActivityMain is created so that the camera appears in its list.
        DatabaseHelper.addCamera(app, camera.name, camera.did, camera.password);
        main = start(ActivityMain.class, new Intent(app, ActivityMain.class));
        P2PDev dev = P2PDevHelper.getP2PDev(camera.did);
        // Polls because the connection and the model name arrive off the main thread.
        waitFor("the camera online with its model", () -> dev.isConnected() && camera.model.equals(dev.getModelName()));
        // the camera's admin password is no longer the default one (a default one forces its change first)
        dev.sendIOCtrl_changeAdminPassword("admin".getBytes(), ADMIN.getBytes());

        // Puts the list into edit mode, which the row's dev_btn_setting needs.
        main.findViewById(R.id.img_setting).performClick();
        RecyclerView list = main.findViewById(R.id.DevicesListRecycleView);
        list.getChildAt(0).findViewById(R.id.dev_btn_setting).performClick();
        // Robolectric records the for-result launch without running it, so the test starts
        // ActivitySetting itself with the recorded intent.
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivitySetting.class.getName(), edit.getComponent().getClassName());
        ActivitySetting setting = start(ActivitySetting.class, edit);

        setting.findViewById(R.id.btn_advance).performClick();
        idle();
        AlertDialog gate = latestDialog();
        ((EditText) gate.findViewById(R.id.edtAdminPassword)).setText(ADMIN);
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda hand back the entry it found.
        // getNextStartedActivityForResult removes the entry it returns, so it must be kept rather
        // than read again.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor("the advanced settings", () -> (next[0] = shadowOf(setting).getNextStartedActivityForResult()) != null);
        // The intent's text is the failure message, showing which screen was opened with the wrong
        // code.
        assertEquals(next[0].intent.toString(), 9, next[0].requestCode);
        return next[0].intent;
    }

    private ActivityScSettingAdvanced openOvSettings(DeviceStandIn.Device camera) throws Exception {
        Intent intent = openAdvanced(camera);
        assertEquals(ActivityScSettingAdvanced.class.getName(), intent.getComponent().getClassName());
        ActivityScSettingAdvanced settings = start(ActivityScSettingAdvanced.class, intent);
        // Both conditions are needed: b_wait false alone could hold before loading begins, and the
        // device type shows the model only once the camera has answered.
        waitFor("the settings loaded", () -> !ActivityScSettingAdvanced.b_wait
                && camera.model.equals(text(settings, R.id.txtDeviceType)));
        return settings;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types into a password dialog of the OV settings and presses its OK. */
    private static void changePassword(Activity settings, int button, String old, String fresh) {
        // Opens the dialog; idle lets it show before latestDialog reads it. New and confirm get
        // the same text so that they match.
        settings.findViewById(button).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.edtOldPassword)).setText(old);
        ((EditText) dialog.findViewById(R.id.edtNewPassword)).setText(fresh);
        ((EditText) dialog.findViewById(R.id.edtConfirmPassword)).setText(fresh);
        dialog.findViewById(R.id.btnOK).performClick();
    }

    private static String adminPassword(CameraProtocol camera) throws Exception {
        // Reads CameraProtocol's private adminPassword field by reflection.
        Field field = CameraProtocol.class.getDeclaredField("adminPassword");
        field.setAccessible(true);
        return (String) field.get(camera);
    }

    /** A spinner touched, a check box, the router's Wi-Fi, both passwords, then save and exit. */
    @Test
    public void ovSettingsReachTheCameraAndSaveAndExitRestartsIt() throws Exception {
        DeviceStandIn.Device camera = devices.add(OV, "Porch", "porch1", "OV788");
        ActivityScSettingAdvanced settings = openOvSettings(camera);
        CameraProtocol device = camera.camera;
        assertEquals(device.hardware.ssid, text(settings, R.id.txtWiFiSSID));

        Spinner brightness = settings.findViewById(R.id.spinBrightness);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP touch reaches the spinner before setSelection, so the change to item 1
        // follows a touch, as it would on a phone.
        brightness.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        brightness.setSelection(1);
        // The camera must record 43 for selection 1, and b_wait must drop so that the next change
        // is not sent while this one is pending.
        waitFor("the brightness set", () -> Byte.valueOf((byte) 43).equals(device.hardware.ovSetting(130))
                && !ActivityScSettingAdvanced.b_wait);

        CheckBox whiteLight = settings.findViewById(R.id.chk_led_Enable);
        // The white light starts on, so the click turns it off and the camera is expected to
        // record 0.
        assertTrue(whiteLight.isChecked());
        whiteLight.performClick();
        waitFor("the white light off", () -> Byte.valueOf((byte) 0).equals(device.hardware.ovSetting(186))
                && !ActivityScSettingAdvanced.b_wait);

        // the phone's Wi-Fi scan lists the 2.4 GHz networks; one chosen, its password typed, then applied
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of(
                ShadowScanResult.newInstance("Upstairs", "00:11:22:33:44:55", "[WPA2-PSK]", -50, 2437),
                ShadowScanResult.newInstance("Office5G", "00:11:22:33:44:66", "[WPA2-PSK]", -40, 5180)));
        settings.findViewById(R.id.btnManageWiFiNetworks).performClick();
        waitFor("the networks listed", () -> findList(latestDialog()) != null);
        ListView networks = findList(latestDialog());
        // Of the two scan results, only the 2437 MHz network is listed; the one on 5180 MHz is
        // left out.
        assertEquals(1, networks.getCount());
        // Passes a row view built by the adapter, as a real tap would.
        networks.performItemClick(networks.getAdapter().getView(0, null, networks), 0, 0);
        ((EditText) settings.findViewById(R.id.editWiFiPassword)).setText("upstairs9");
        // Pressing btn_back is what sends the chosen SSID and the typed password to the camera.
        settings.findViewById(R.id.btn_back).performClick();
        waitFor("the router set", () -> "Upstairs".equals(device.hardware.ssid) && "upstairs9".equals(device.hardware.wifiPassword)
                && !ActivityScSettingAdvanced.b_wait);

        changePassword(settings, R.id.btnModifyPasswd, "porch1", "porch2");
        // The new view password must reach both the camera and the app's database row for OV.
        waitFor("the view password", () -> "porch2".equals(device.password())
                && "porch2".equals(DatabaseHelper.queryViewPassword(app, OV)));
        changePassword(settings, R.id.btnAdminPasswd, ADMIN, "adm2n8");
        // waitFor's lambda can't throw the checked reflection exceptions, so they are rethrown
        // unchecked.
        waitFor("the admin password", () -> {
            try {
                return "adm2n8".equals(adminPassword(device));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        // save and exit: the changed settings take effect as the camera restarts
        settings.findViewById(R.id.actionBarBtnBack).performClick();
        // Exactly one reboot is expected, and the screen must close after it.
        waitFor("the camera restarted and the screen closed", () -> device.hardware.reboots() == 1 && settings.isFinishing());
    }

    /** The next screen that this activity started plainly (the started-for-result ones are in the same list). */
    private static Intent nextStarted(Activity activity, Class<?> screen) {
        // Consumes started intents one at a time and skips other screens until one matches; it
        // returns null once the list is empty, and skipped intents are gone.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private static void waitForMessage(int message) throws InterruptedException {
        // Resolves the resource once; contentEquals compares it with the dialog's CharSequence
        // message, which can't be compared with equals.
        String text = RuntimeEnvironment.getApplication().getString(message);
        waitFor(text, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && text.contentEquals(shadowOf(dialog).getMessage());
        });
    }

    /**
     * The firmware button checks the firmware host's version file, downloads the newer image and its MD5, then
     * uploads the image to the camera with the progress to its end; the camera holds the image that the host served.
     */
    @Test
    public void ovFirmwareCheckedDownloadedVerifiedAndUploaded() throws Exception {
        byte[] image = new byte[80000];
        // A fixed seed makes the 80000-byte image the same on every run.
        new Random(43).nextBytes(image);
        FirmwareHostStandIn host = firmwareHost(image, md5(image));
        try {
            DeviceStandIn.Device camera = devices.add(OV, "Porch", "porch1", "OV788");
            ActivityScSettingAdvanced settings = openOvSettings(camera);
            Button firmware = settings.findViewById(R.id.btnFirmwareUpdate);
            assertEquals(View.VISIBLE, settings.findViewById(R.id.linearLayout_firmware_update).getVisibility());
            // Before the check, the button offers sc_check; after a successful download it offers
            // sc_update.
            assertEquals(app.getString(R.string.sc_check), firmware.getText().toString());

            firmware.performClick();
            waitForMessage(R.string.sc_download_image);
            // Accepts the download offer; the second dialog then offers to upload to the camera.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitForMessage(R.string.sc_update_firmware);
            assertEquals(app.getString(R.string.sc_update), firmware.getText().toString());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor("the firmware upgraded", settings::isFinishing);

            // The camera holds the exact bytes the host served, stored as FW.BIN.
            assertArrayEquals(image, camera.camera.hardware.firmware());
            assertEquals("FW.BIN", camera.camera.hardware.firmwareName());
            ProgressDialog upload = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.sc_firmware_updating), shadowOf(upload).getMessage().toString());
            // The last progress dialog reads 100, so the upload was reported to its end.
            assertEquals(100, upload.getProgress());
        } finally {
            // The host is stopped even when an assertion fails, freeing its port for the next
            // test.
            host.stop();
        }
    }

    /** An image whose MD5 file does not match it is not offered for the camera, and nothing is uploaded. */
    @Test
    public void imageFailingItsMd5IsNotUploaded() throws Exception {
        byte[] image = new byte[80000];
        new Random(44).nextBytes(image);
        String md5 = md5(image);
        // Flips the lowest bit of byte 100 after hashing, so the served MD5 file describes an
        // image the host no longer serves.
        image[100] ^= 1;
        FirmwareHostStandIn host = firmwareHost(image, md5);
        try {
            DeviceStandIn.Device camera = devices.add(OV, "Porch", "porch1", "OV788");
            ActivityScSettingAdvanced settings = openOvSettings(camera);
            Button firmware = settings.findViewById(R.id.btnFirmwareUpdate);
            firmware.performClick();
            waitForMessage(R.string.sc_download_image);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitForMessage(R.string.tips_download_updates_fail);
            // The button keeps sc_check, and no firmware name on the camera means no upload
            // started.
            assertEquals(app.getString(R.string.sc_check), firmware.getText().toString());
            assertNull(camera.camera.hardware.firmwareName());
        } finally {
            host.stop();
        }
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // Formatter adds 256 to a negative Byte for %x, so -1 becomes "ff"; the 16 digest
            // bytes give 32 lowercase hex digits.
            md5.append(String.format("%02x", b));
        }
        return md5.toString();
    }

    /**
     * The firmware host with a newer OV788 firmware (0640; the camera has 0639): its version file, the image and the
     * MD5 file, sent at the pace of a host across the internet (the image takes a while, the one-line MD5 file not).
     */
    private FirmwareHostStandIn firmwareHost(byte[] image, String md5) throws Exception {
        File model = new File(folder.getRoot(), "OV788");
        // The folder is fresh for each test, so mkdirs must create the directory and return true.
        assertTrue(model.mkdirs());
        Files.write(new File(model, "version.xml").toPath(),
                "<firmware><version>0640</version><file>OV788_0640.bin</file><md5>OV788_0640.md5</md5></firmware>".getBytes("UTF-8"));
        Files.write(new File(model, "OV788_0640.bin").toPath(), image);
        // Written in md5sum style: the hash, two spaces, then the file name.
        Files.write(new File(model, "OV788_0640.md5").toPath(), (md5 + "  OV788_0640.bin\n").getBytes("UTF-8"));
        FirmwareHostStandIn host = new FirmwareHostStandIn(folder.getRoot(), 40000);
        // Listens on the port taken from the app's own firmware_server_url, so the app's requests
        // reach it; getPort returns -1 if the URL names no port.
        host.start(Uri.parse(app.getString(R.string.firmware_server_url)).getPort());
        return host;
    }

    /** ActivitySettingAdvanced opened from the camera's row, then its sensor setup row. */
    private FragmentActivitySensorSetup openSensorSetup(DeviceStandIn.Device camera) throws Exception {
        Intent intent = openAdvanced(camera);
        assertEquals(ActivitySettingAdvanced.class.getName(), intent.getComponent().getClassName());
        ActivitySettingAdvanced advanced = start(ActivitySettingAdvanced.class, intent);
        // The sensor setup is launched plainly, not for result, so nextStarted finds it.
        advanced.findViewById(R.id.linoutSensorSetup).performClick();
        return start(FragmentActivitySensorSetup.class, nextStarted(advanced, FragmentActivitySensorSetup.class));
    }

    /** The camera's sensors listed, a new one paired and named, then renamed and deleted. */
    @Test
    public void sensorsListedPairedNamedEditedAndDeleted() throws Exception {
        DeviceStandIn.Device camera = devices.add(RF, "Hall", "hall12", "WAPP-QSR");
        List<SensorInfo> table = camera.camera.sensors;
        // The camera starts with one sensor at index 3, which every later list is checked against.
        table.add(new SensorInfo(3, new byte[]{1, 0, 0, 0}, (byte) 1, SensorInfo.RF_PIR, (byte) 0, (byte) 0, (byte) 0, (byte) 0, "Hall PIR"));
        FragmentActivitySensorSetup setup = openSensorSetup(camera);
        waitFor("the sensor list", () -> sensorNames(setup).equals(List.of("Hall PIR")));

        // pair a remote: the camera finds one of that type, the new sensor is named and added
        setup.findViewById(R.id.ivAddSensor).performClick();
        idle();
        setup.findViewById(R.id.setup_select_remoter).performClick();
        waitFor("the paired sensor", () -> setup.findViewById(R.id.sensorSetupEditName) != null);
        ((EditText) setup.findViewById(R.id.sensorSetupEditName)).setText("Key fob");
        setup.findViewById(R.id.sensorSetupNext).performClick();
        waitFor("the new sensor listed", () -> sensorNames(setup).equals(List.of("Hall PIR", "Key fob")));
        // The paired remote is expected at index 4, next to the existing index 3.
        SensorInfo added = table.stream().filter(s -> s.mIndex == 4).findFirst().get();
        assertEquals("Key fob", added.mSensorName);
        assertEquals(SensorInfo.RF_REMOTER, added.mType);

        // edit: renamed
        ListView list = setup.findViewById(R.id.list_sensor);
        // Position 1 is the second row; no view is passed.
        list.performItemClick(null, 1, 1);
        waitFor("the editor", () -> setup.findViewById(R.id.sensorEditName) != null);
        ((EditText) setup.findViewById(R.id.sensorEditName)).setText("Car key");
        setup.findViewById(R.id.sensorEditSave).performClick();
        waitFor("the renamed sensor", () -> sensorNames(setup).equals(List.of("Hall PIR", "Car key")));
        assertEquals("Car key", table.stream().filter(s -> s.mIndex == 4).findFirst().get().mSensorName);

        // delete
        ((ListView) setup.findViewById(R.id.list_sensor)).performItemClick(null, 1, 1);
        waitFor("the editor", () -> setup.findViewById(R.id.sensorEditDelete) != null);
        setup.findViewById(R.id.sensorEditDelete).performClick();
        waitFor("the sensor deleted", () -> sensorNames(setup).equals(List.of("Hall PIR")));
        // Only the sensor at index 3 is left, so deleting removed the new one.
        assertEquals(1, table.size());
        assertEquals(3, table.get(0).mIndex);
    }

    /** A sensor that the camera already lists, paired again, opens the editor on that sensor, and the edit is saved to it. */
    @Test
    public void aListedSensorPairedAgainIsEdited() throws Exception {
        DeviceStandIn.Device camera = devices.add(RF, "Hall", "hall12", "WAPP-QSR");
        List<SensorInfo> table = camera.camera.sensors;
        // 0x5000 is the ID that the camera's first pairing finds
        table.add(new SensorInfo(3, new byte[]{0, 0x50, 0, 0}, (byte) 1, SensorInfo.RF_REMOTER, (byte) 0, (byte) 0, (byte) 0, (byte) 0, "Gate remote"));
        FragmentActivitySensorSetup setup = openSensorSetup(camera);
        waitFor("the sensor list", () -> sensorNames(setup).equals(List.of("Gate remote")));

        setup.findViewById(R.id.ivAddSensor).performClick();
        idle();
        setup.findViewById(R.id.setup_select_remoter).performClick();
        waitFor("the editor", () -> setup.findViewById(R.id.sensorEditName) != null);
        // The editor opens prefilled with the listed sensor's name instead of the new-sensor
        // naming screen.
        assertEquals("Gate remote", ((EditText) setup.findViewById(R.id.sensorEditName)).getText().toString());
        ((EditText) setup.findViewById(R.id.sensorEditName)).setText("Car key");
        setup.findViewById(R.id.sensorEditSave).performClick();
        waitFor("the renamed sensor", () -> sensorNames(setup).equals(List.of("Car key")));
        // The index stays 3, so the existing entry was edited in place and no sensor was added.
        assertEquals(3, table.get(0).mIndex);
    }

    private static List<String> sensorNames(FragmentActivitySensorSetup setup) {
        List<String> names = new ArrayList<>();
        ListView list = setup.findViewById(R.id.list_sensor);
        // Before the list view exists this returns an empty list, so waitFor keeps polling instead
        // of failing on null.
        for (int i = 0; list != null && i < list.getCount(); i++) {
            // getView builds a fresh row for each position, so rows the screen hasn't laid out are
            // read too.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.sensor_name)).getText().toString());
        }
        return names;
    }

    /** The list that a dialog shows (the Wi-Fi dialog's view holds one). */
    private static ListView findList(Dialog dialog) {
        // A breadth-first walk over the dialog's view tree: children are appended to the list
        // while it is scanned, and the first ListView found is returned. It returns null when
        // there is none, for instance before the Wi-Fi list exists.
        List<View> views = new ArrayList<>(List.of(dialog.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ListView) {
                return (ListView) views.get(i);
            }
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    views.add(group.getChildAt(j));
                }
            }
        }
        return null;
    }
}
