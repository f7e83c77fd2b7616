package com.velvalia.app02hd;

import static com.velvalia.app02hd.AppTestSupport.dialogWith;
import static com.velvalia.app02hd.AppTestSupport.idle;
import static com.velvalia.app02hd.AppTestSupport.row;
import static com.velvalia.app02hd.AppTestSupport.rowNames;
import static com.velvalia.app02hd.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.p2p.extend.AUTH_AV_IO_Proto;
import com.p2p.extend.Ex_SWifiAp;
import com.p2p.extend.Packet;
import com.torriza.sighthd.R;
import com.velvalia.helper.DatabaseHelper;
import com.velvalia.helper.NetworkHelper;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.helper.ServerUtilities;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.DeviceStandIn;
import voice.SSIDWiFiInfo;
import voice.decoder.DataDecoder;
import voice.decoder.VoiceRecognizer;
import voice.decoder.VoiceRecognizerListener;

/**
 * The add-device jobs, each from ActivityMain's Add button as the app joins it: a
 * scanned QR text is handed to the scanner's callback, the system Wi-Fi panel's answer to onActivityResult, and the
 * camera stand-in (or, for the sound wave, a listener on the tones' frequencies) tells what the camera was given.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobsTest {
    private static final String FRONT = "HD-00112233-ABCDE";
    private static final String GARDEN = "HD-00445566-FGHIJ";

    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceStandIn devices = new DeviceStandIn();
    private String defaultPassword;
    private ActivityController<ActivityMain> controller;
    private ActivityMain main;

    @Before
    public void setUp() throws Exception {
        // the helpers are process-wide singletons and the wizard keeps its choices in statics; each test starts
        // as a fresh app would
        AppTestSupport.reset(P2PDevHelper.class, DatabaseHelper.class, NetworkHelper.class,
                ServerUtilities.class, WizardHelper.class);
        FragmentActivityWizard.CAMERA_TYPE = FragmentActivityWizard.SELECT_IP_CAM;
        FragmentActivityWizard.mWifi = null;
        FragmentActivityWizard.newPassword = null;
        FragmentActivityWizard.wifiPassword = null;
        defaultPassword = app.getString(R.string.device_default_security_psw);
        // the phone is on its home Wi-Fi and sees no camera access point
        join("HomeNet");
        shadowOf(wifi()).setScanResults(new ArrayList<>());
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        P2PDevHelper.getInstance(app).releaseDevs();
        devices.stop();
        FragmentActivityWizard.CAMERA_TYPE = FragmentActivityWizard.SELECT_IP_CAM;
    }

    private WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    /** The phone is on the network of this SSID, with its address on this machine (where the LAN search runs). */
    private void join(String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:0" + (ssid.length() % 10));
        shadowOf(info).setNetworkId(ssid.hashCode() & 0xFFF);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi()).setConnectionInfo(info);
    }

    private static ScanResult accessPoint(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "02:00:00:00:00:01";
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return result;
    }

    private ActivityMain launch(String... stored) throws Exception {
        devices.start(0);
        for (String did : stored) {
            DeviceStandIn.Device d = devices.devices().stream().filter(x -> x.did.equals(did)).findFirst().get();
            DatabaseHelper.addCamera(app, d.name, d.did, d.password);
        }
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        main = controller.get();
        idle();
        return main;
    }

    private static void clickIn(int id) {
        Dialog dialog = dialogWith(id);
        assertNotNull("no dialog with " + id, dialog);
        dialog.findViewById(id).performClick();
        idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The positive button of the dialog shown last (its click is posted). */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Add, then the scanner's camera decodes this text (the scanner dialog stays open while it finds no DID). */
    private void scan(String text) throws Exception {
        if (dialogWith(R.id.barcode_scanner) == null) {
            click(main, R.id.img_add_device);
        }
        BarcodeView view = ((DecoratedBarcodeView) dialogWith(R.id.barcode_scanner).findViewById(R.id.barcode_scanner)).getBarcodeView();
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view)).barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        idle();
    }

    /** The screen that this activity started for result, created from its intent. */
    private static <T extends Activity> T started(Activity from, Class<T> type, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
        assertNotNull(next);
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        T screen = Robolectric.buildActivity(type, next.intent).setup().get();
        idle();
        return screen;
    }

    /** What the screen returned goes back to the one that started it. */
    private static void returnResult(Activity from, Activity screen) {
        assertTrue(screen.isFinishing());
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(next.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** The wizard that Add opened: the scanner's "manual" button when no code is scanned. */
    private FragmentActivityWizard wizardFromMenu(int choice) throws Exception {
        click(main, R.id.img_add_device);
        clickIn(R.id.btn_barcode_scanner_manually);
        FragmentActivityWizard wizard = started(main, FragmentActivityWizard.class, ActivityMain.RESULT_REQ_WIZARD);
        click(wizard, choice);
        return wizard;
    }

    /** The new password in the found-device page's dialog, then (when the camera lists networks) the router's. */
    private static void setPasswords(String password, String routerPassword) {
        AlertDialog passwordDialog = (AlertDialog) dialogWith(R.id.edtNewPassword);
        ((EditText) passwordDialog.findViewById(R.id.edtNewPassword)).setText(password);
        ((EditText) passwordDialog.findViewById(R.id.edtConfirmPassword)).setText(password);
        clickIn(R.id.btnOK);
        if (routerPassword != null) {
            // the camera's networks, then the password of the one picked
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            idle();
            ((EditText) dialogWith(R.id.edtWiFiPassword).findViewById(R.id.edtWiFiPassword)).setText(routerPassword);
            clickIn(R.id.btn_ok);
        }
    }

    /** A text that is no camera is ignored; a v3 code's wired connection opens the wizard on the wired search. */
    @Test
    public void qrCodeLeadsToTheConnectMethodAndTheWizardOfItsRequest() throws Exception {
        devices.add(GARDEN, "Garden", defaultPassword, "DC-X2");
        launch();
        scan("https://example.com/manual");
        assertTrue(dialogWith(R.id.barcode_scanner).isShowing());
        assertNull(dialogWith(R.id.btnEthernetConnection));

        scan(GARDEN + ",DC-X2");
        clickIn(R.id.btnEthernetConnection);
        clickIn(R.id.btnYesAndContinue);
        FragmentActivityWizard wizard = started(main, FragmentActivityWizard.class, ActivityMain.RESULT_REQ_WIZARD);
        assertEquals(FragmentActivityWizard.SELECT_WIRE_CAM, FragmentActivityWizard.getCameraType());
        // the wired camera is found on the LAN and connected with the default password
        waitFor("the wired camera connected", () -> dialogWith(R.id.wizardOdCamConnConnectedBtnNext) != null);
        assertEquals("'HD-00445566'", ((TextView) dialogWith(R.id.wizard_connected_text_did)
                .findViewById(R.id.wizard_connected_text_did)).getText().toString());
        assertEquals(1, devices.sessions().size());
    }

    /**
     * "Existing camera" opens the manual add with the scanned DID; an empty name and a short DID are refused,
     * the corrected DID is saved and listed, a duplicate is not stored twice, and an edited name reaches the camera.
     */
    @Test
    public void manualAddRefusesBadInputSavesTypedDidAndEditsTheName() throws Exception {
        devices.add(FRONT, "Front door", "front1", "WAPP");
        DeviceStandIn.Device garden = devices.add(GARDEN, "Garden", "garden1", "WAPP");
        launch(FRONT);
        scan(GARDEN + ",DC-X2");
        clickIn(R.id.btnExistingConnection);
        ActivitySetting setting = started(main, ActivitySetting.class, ActivityMain.RESULT_REQ_CODE_ADD);
        EditText name = setting.findViewById(R.id.cam_name);
        EditText did = setting.findViewById(R.id.dev_id1);
        assertEquals(GARDEN, did.getText().toString());

        name.setText(" ");
        click(setting, R.id.setting_tv_save);
        assertEquals(app.getString(R.string.tips_input_camname), latestMessage());
        name.setText("Garden");
        ((EditText) setting.findViewById(R.id.view_pwd)).setText("garden1");
        did.setText("HD-12");
        click(setting, R.id.setting_tv_save);
        confirm();
        assertEquals(app.getString(R.string.tips_did_15_char), latestMessage());
        did.setText(GARDEN);
        click(setting, R.id.setting_tv_save);
        confirm();
        returnResult(main, setting);
        waitFor("the garden listed and connected", () -> rowNames(main).contains("Garden")
                && P2PDevHelper.getP2PDev(GARDEN) != null && P2PDevHelper.getP2PDev(GARDEN).isConnected());

        // the front door again is refused: the database keeps one row of a DID
        scan(FRONT + ",DC-X2");
        clickIn(R.id.btnExistingConnection);
        setting = started(main, ActivitySetting.class, ActivityMain.RESULT_REQ_CODE_ADD);
        ((EditText) setting.findViewById(R.id.view_pwd)).setText("front1");
        click(setting, R.id.setting_tv_save);
        assertEquals(app.getString(R.string.tips_same_did), latestMessage());
        click(setting, R.id.setting_tv_cancel);
        returnResult(main, setting);
        assertEquals(2, P2PDevHelper.getInstance(app).getDatabaseCount(app));
        assertEquals(List.of("Front door", "Garden"), rowNames(main));

        row(main, "Garden").findViewById(R.id.dev_btn_setting).performClick();
        setting = started(main, ActivitySetting.class, ActivityMain.RESULT_REQ_CODE_MODI);
        ((EditText) setting.findViewById(R.id.cam_name)).setText("Garden gate");
        click(setting, R.id.setting_tv_save);
        confirm();
        waitFor("the camera's new name", () -> "Garden gate".equals(Packet.byteArrayToString(
                garden.camera.setting(AUTH_AV_IO_Proto.IOCTRL_TYPE_GET_DEVICE_CUSTOM_INFO_REQ), 0, 32)));
        returnResult(main, setting);
        waitFor("the row renamed", () -> rowNames(main).contains("Garden gate"));
    }

    /**
     * The IP camera through its own access point: joined, found on its LAN, given a new password and the
     * router's Wi-Fi from the two networks it sees, then saved and listed.
     */
    @Test
    public void softApSetupJoinsTheCameraGivesItTheRouterAndSavesIt() throws Exception {
        DeviceStandIn.Device camera = devices.add(GARDEN, "HD-00445566", defaultPassword, "WAPP");
        camera.camera.networks.add(new Ex_SWifiAp("HomeNet".getBytes(StandardCharsets.UTF_8), (byte) 6, (byte) 1, (byte) 0, (byte) 80));
        camera.camera.networks.add(new Ex_SWifiAp("Neighbour".getBytes(StandardCharsets.UTF_8), (byte) 6, (byte) 1, (byte) 0, (byte) 30));
        shadowOf(wifi()).setScanResults(new ArrayList<>(List.of(accessPoint("HD-00445566"))));
        launch();
        FragmentActivityWizard wizard = wizardFromMenu(R.id.btnWizardMenuIpCam);
        click(wizard, R.id.ivSettingWizardPageAddDeviceTipsSearchWifiDirect);

        // the one camera access point is joined with the Wi-Fi direct password; the phone reports the join
        assertNotNull(shadowOf(wifi()).getLastEnabledNetwork());
        join("HD-00445566");
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        wizard.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        waitFor("the camera found and connected", () -> dialogWith(R.id.edtNewPassword) != null);
        setPasswords("garden22", "homepass1");
        click(wizard, R.id.tvSettingWizardPageFoundDeviceTipsToLive);
        waitFor("the wizard done", wizard::isFinishing);
        assertEquals("garden22", camera.camera.password());
        assertEquals("HomeNet", camera.camera.wizard.routerSsid());
        assertEquals("homepass1", camera.camera.wizard.routerPassword());

        returnResult(main, wizard);
        waitFor("the camera listed", () -> rowNames(main).contains("HD-00445566"));
        assertEquals("garden22", P2PDevHelper.getP2PDev(GARDEN).getView_pwd());
    }

    /** The menu's wired camera: found on the LAN, connected, given a new password, saved and listed. */
    @Test
    public void wiredCameraFromTheMenuIsFoundConnectedAndSaved() throws Exception {
        DeviceStandIn.Device camera = devices.add(GARDEN, "Garden", defaultPassword, "DC-X2");
        launch();
        FragmentActivityWizard wizard = wizardFromMenu(R.id.btnWizardMenuWireCam);
        waitFor("the wired camera connected", () -> dialogWith(R.id.wizardOdCamConnConnectedBtnNext) != null);
        clickIn(R.id.wizardOdCamConnConnectedBtnNext);
        setPasswords("garden22", null);
        click(wizard, R.id.tvSettingWizardPageFoundDeviceTipsToLive);
        waitFor("the wizard done", wizard::isFinishing);
        assertEquals("garden22", camera.camera.password());

        returnResult(main, wizard);
        waitFor("the camera listed and connected", () -> rowNames(main).contains("HD-00445566")
                && P2PDevHelper.getP2PDev(GARDEN).isConnected());
    }

    /**
     * A sound-wave kit's code: the tips, then the router chosen in the system Wi-Fi panel and its password
     * played as tones (heard on the kit's frequencies), and the camera saved and listed.
     */
    @Test
    public void soundWaveKitPlaysTheRouterAndSavesTheCamera() throws Exception {
        devices.add(GARDEN, "Garden", defaultPassword, "SMH-T1R");
        List<String> heard = new ArrayList<>();
        VoiceRecognizer camera = new VoiceRecognizer(44100);
        int[] freqs = new int[19];
        for (int i = 0; i < freqs.length; i++) {
            freqs[i] = 16000 + i * 150;
        }
        camera.setFreqs(freqs);
        camera.setListener(new VoiceRecognizerListener() {
            @Override
            public void onRecognizeStart(float level) {
            }

            @Override
            public void onRecognizeEnd(float level, int dataLen, String text) {
                SSIDWiFiInfo info = DataDecoder.decodeSSIDWiFi(dataLen, text.getBytes(StandardCharsets.UTF_8));
                heard.add(info.ssid + " " + info.pwd);
            }
        });
        camera.start();
        launch();
        scan(GARDEN + ",SMH-T1R");
        FragmentActivityWizard wizard = started(main, FragmentActivityWizard.class, ActivityMain.RESULT_REQ_WIZARD);
        click(wizard, R.id.btnSettingWizardPageAddBatteryCameraKit);
        clickIn(R.id.btnYesAndContinue);
        ((ViewPager) wizard.findViewById(R.id.viewPagerBatCamKit)).setCurrentItem(2);
        idle();
        click(wizard, R.id.btnOK);

        // the scanned DID is taken; the router is chosen in the system's Wi-Fi panel
        confirm();
        idle();
        ShadowActivity.IntentForResult panel = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, panel.intent.getAction());
        // back with the network's name hidden though GPS is on: the Wi-Fi dialog still offers the panel again
        join(WifiManager.UNKNOWN_SSID);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(wizard).receiveResult(panel.intent, Activity.RESULT_OK, null);
        idle();
        clickIn(R.id.tvWiFiSSID);
        panel = shadowOf(wizard).getNextStartedActivityForResult();
        join("HomeNet");
        shadowOf(wizard).receiveResult(panel.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("HomeNet", ((TextView) dialogWith(R.id.tvWiFiSSID).findViewById(R.id.tvWiFiSSID)).getText().toString());
        ((EditText) dialogWith(R.id.edtWiFiPassword).findViewById(R.id.edtWiFiPassword)).setText("homepass1");
        clickIn(R.id.btn_ok);
        waitFor("the tones heard", () -> !heard.isEmpty());
        camera.stop();
        assertEquals(List.of("HomeNet homepass1"), heard);

        // saved with the default password; ActivityMain connects once the camera has had time to join the router
        clickIn(R.id.btnAddBatteryCameraKitContinue);
        returnResult(main, wizard);
        waitFor("the camera listed", () -> rowNames(main).contains("HD-00445566"));
        assertEquals(defaultPassword, P2PDevHelper.getP2PDev(GARDEN).getView_pwd());
    }

    /**
     * An outdoor camera not found on the LAN: the failure offers the reset help, which leads back to the
     * camera's add page; "connect manually" opens the manual add, whose camera the wizard hands to the list.
     */
    @Test
    public void outdoorCameraFailureOffersResetHelpAndManualConnect() throws Exception {
        launch();
        FragmentActivityWizard wizard = wizardFromMenu(R.id.btnWizardMenuOutdoorCam);
        assertEquals(View.GONE, wizard.findViewById(R.id.tvSettingWizardPageAddDeviceTipsSearchBLE).getVisibility());
        click(wizard, R.id.btnWizardAddDeviceFromLan);
        waitFor("the failure", () -> dialogWith(R.id.wizardBtnReset) != null);
        clickIn(R.id.wizardBtnReset);
        assertNotNull(wizard.findViewById(R.id.imageViewTroubleshottingModel));
        click(wizard, R.id.btnOkAndReset);
        assertEquals(FragmentActivityWizard.SELECT_OUTDOOR_CAM, FragmentActivityWizard.getCameraType());

        // reset, the camera is up; the search again misses it and the user connects manually
        click(wizard, R.id.btnWizardAddDeviceFromLan);
        waitFor("the failure again", () -> dialogWith(R.id.wizardBtnConnManual) != null);
        devices.add(GARDEN, "Garden", "garden1", "WAPP");
        System.setProperty("ppcs.device." + GARDEN, "127.0.0.1:" + devices.port());
        clickIn(R.id.wizardBtnConnManual);
        ActivitySetting setting = started(wizard, ActivitySetting.class, FragmentActivityWizard.RESULT_REQ_CODE_ADD);
        ((EditText) setting.findViewById(R.id.cam_name)).setText("Garden");
        ((EditText) setting.findViewById(R.id.dev_id1)).setText(GARDEN);
        ((EditText) setting.findViewById(R.id.view_pwd)).setText("garden1");
        click(setting, R.id.setting_tv_save);
        confirm();
        returnResult(wizard, setting);
        returnResult(main, wizard);
        waitFor("the camera listed and connected", () -> rowNames(main).contains("Garden")
                && P2PDevHelper.getP2PDev(GARDEN).isConnected());
    }
}
