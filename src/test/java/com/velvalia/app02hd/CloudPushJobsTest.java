/*
 * Tests the app's cloud account, MQTT push and notification work against loopback servers.
 * PushServerStandIn and WebAccountStandIn listen on the ports named in the app's URL strings, and
 * DeviceStandIn serves the cameras. Each test stores cameras through start, which runs
 * DeviceStandIn once, adds only cameras not yet in the database and waits for their P2P
 * connections; exit destroys ActivityMain and waits for P2P to be released. resetSingletons
 * between two launches in one test makes the second behave like a fresh process, while
 * DeviceStandIn and its cameras carry over. tearDown exits before stopping the servers and resets
 * the wizard's static camera type.
 */
package com.velvalia.app02hd;

import static com.velvalia.app02hd.AppTestSupport.idle;
import static com.velvalia.app02hd.AppTestSupport.rowNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import com.google.android.gcm.NotificationHelper;
import com.obsalor.MQTTBroadcastReceiver;
import com.torriza.sighthd.BuildConfig;
import com.torriza.sighthd.R;
import com.velvalia.P2PDev;
import com.velvalia.helper.DatabaseHelper;
import com.velvalia.helper.NetworkHelper;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.helper.ServerUtilities;
import com.velvalia.wizard.FragmentActivityWizard;
import com.zenrelin.CommonTools;
import com.zenrelin.wizard.AdvGuideStorageActivity;
import com.zenrelin.wizard.CloudSettingWeb;
import com.zenrelin.wizard.NewSetupCameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.DeviceStandIn;
import standin.PushServerStandIn;
import standin.WebAccountStandIn;

/**
 * The cloud and push jobs from the start: MainApplication and ActivityMain as the app starts, the cameras stored
 * as the user saved them, the device stand-in and the web account stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPushJobsTest {
    private static final String DOOR = "CO-00112233-ABCDE";
    private static final String PORCH = "HD-00445566-FGHIJ";
    /**
     * Stored under the name ZenreLin-778899 with the default security password, the same name the
     * sensor test gives the camera's access point.
     */
    private static final String SENSOR = "CO-00778899-KLMNO";
    private static final String ACCOUNT = "ann@example.com";
    private static final String PASSWORD = "ann-secret";

    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceStandIn devices = new DeviceStandIn();
    private final WebAccountStandIn web = new WebAccountStandIn();
    private final PushServerStandIn push = new PushServerStandIn();
    /**
     * These flags record what has started, so tearDown stops only that; pushStarted also keeps a
     * retry from starting the push server twice.
     */
    private boolean pushStarted = false;
    private boolean standInStarted = false;
    private ActivityController<ActivityMain> controller;
    private ActivityMain main;

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        // the URLs name the ports; another run on this machine may hold one for a moment
        for (int i = 0; ; i++) {
            try {
                if (!pushStarted) {
                    push.start(port(app.getString(com.lorsatec.ipcamapi.R.string.fcm_server_url)));
                    pushStarted = true;
                }
                web.start(port(app.getString(R.string.omg_web_server_url)));
                break;
            } catch (BindException e) {
                assertTrue(i < 100);
                Thread.sleep(100);
            }
        }
        // The one account of every test, which saved or entered credentials must match.
        web.addAccount(ACCOUNT, PASSWORD);
    }

    @After
    public void tearDown() throws Exception {
        // Exits first so the camera sessions end before DeviceStandIn and the servers stop.
        exit();
        if (standInStarted) {
            devices.stop();
        }
        web.stop();
        push.stop();
        // the wizard keeps the camera kind chosen in a static
        FragmentActivityWizard.CAMERA_TYPE = FragmentActivityWizard.SELECT_IP_CAM;
    }

    /** The app's process-wide singletons, as a newly started app process has them. */
    private static void resetSingletons() throws Exception {
        // Also resets NotificationHelper and CommonTools, whose web controller the tests query
        // after a relaunch.
        AppTestSupport.reset(P2PDevHelper.class, DatabaseHelper.class, NetworkHelper.class,
                ServerUtilities.class, NotificationHelper.class, CommonTools.class);
    }

    private static int port(String url) throws Exception {
        // Takes the port from the URL string; URL.getPort gives -1 when the string names none.
        return new URL(url).getPort();
    }

    /** The device stand-in with these cameras, on loopback. */
    private void standIn(String... dids) throws Exception {
        // Gives each DID its name, password and model: DOOR and PORCH their own, any other the
        // default security password.
        for (String did : dids) {
            if (did.equals(DOOR)) {
                devices.add(DOOR, "Door", "door1", "DP-D2");
            } else if (did.equals(PORCH)) {
                devices.add(PORCH, "Porch", "porch1", "DC-X2");
            } else {
                devices.add(did, "ZenreLin-778899", app.getString(R.string.device_default_security_psw), "DP-D2");
            }
        }
        devices.start(0);
        standInStarted = true;
    }

    /** Stores the cameras (those not stored yet), launches ActivityMain and waits until they are connected. */
    private void start(String... dids) throws Exception {
        // DeviceStandIn starts once per test: a test that called standIn first, or a second start
        // after exit, reuses it, e.g. the binding test's standIn(DOOR) followed by two start(DOOR)
        // calls.
        if (!standInStarted) {
            standIn(dids);
        }
        for (String did : dids) {
            DeviceStandIn.Device d = device(did);
            // Only a DID not yet stored is added, so a relaunch within one test does not add it
            // twice.
            if (DatabaseHelper.querySystemName(app, did) == null) {
                DatabaseHelper.addCamera(app, d.name, d.did, d.password);
            }
        }
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        main = controller.get();
        for (String did : dids) {
            // The null check covers the time before ActivityMain has created the device's P2PDev.
            waitFor(did + " connected", () -> P2PDevHelper.getP2PDev(did) != null && P2PDevHelper.getP2PDev(did).isConnected());
        }
    }

    /** Leaves the app as its Exit does and waits until the P2P library is released. */
    private void exit() throws Exception {
        if (controller == null) {
            return;
        }
        controller.pause().stop().destroy();
        controller = null;
        waitFor("P2P released", AppTestSupport::p2pReleased);
    }

    private DeviceStandIn.Device device(String did) {
        // Throws NoSuchElementException for a DID that was never given to standIn.
        return devices.devices().stream().filter(d -> d.did.equals(did)).findFirst().get();
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        // Each wait here allows 15 s.
        AppTestSupport.waitFor(what, 15000, condition);
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Keeps only notifications on the event channel, leaving out the ongoing one on the common
     * channel.
     */
    private List<Notification> eventNotifications() {
        return notifications().getAllNotifications().stream()
                .filter(n -> app.getString(R.string.event_notification_channel_id).equals(n.getChannelId())).collect(Collectors.toList());
    }


    @Test
    public void sensorCameraSetupEndsWithTheCameraEnrolledAndListed() throws Exception {
        // The sensor camera runs before the app starts but is not stored; start() with no DIDs
        // then stores and awaits nothing.
        standIn(SENSOR);
        // the web account logged in through the app (its login page saved it), the phone on its home Wi-Fi and
        // seeing the sensor camera's access point
        CommonTools.saveWebAccount(app, ACCOUNT, PASSWORD);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        join(wifi, "HomeNet");
        ScanResult accessPoint = new ScanResult();
        accessPoint.SSID = "ZenreLin-778899";
        accessPoint.BSSID = "02:00:00:00:00:01";
        accessPoint.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wifi).setScanResults(new ArrayList<>(List.of(accessPoint)));
        start();
        // The saved account makes ActivityMain log in at start, before the wizard's enrolment
        // needs it.
        waitFor("logged in", () -> CommonTools.getWebController(app).isLogined());

        // Add, no code to scan: the wizard's menu, the sensor camera, its access point joined
        main.findViewById(R.id.img_add_device).performClick();
        idle();
        shownDialogWith(R.id.btn_barcode_scanner_manually).findViewById(R.id.btn_barcode_scanner_manually).performClick();
        idle();
        ShadowActivity.IntentForResult wizardIntent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityMain.RESULT_REQ_WIZARD, wizardIntent.requestCode);
        // Clearing the started-activity queue makes the wait below end only on an activity the
        // wizard starts afterwards.
        shadowOf(app).clearNextStartedActivities();
        FragmentActivityWizard wizard = Robolectric.buildActivity(FragmentActivityWizard.class, wizardIntent.intent).setup().get();
        idle();
        wizard.findViewById(R.id.btnWizardMenuSensorCam).performClick();
        idle();
        wizard.findViewById(R.id.ivSettingWizardPageAddDeviceTipsSearchWifiDirect).performClick();
        idle();
        // The phone now reports the camera's access point as its network, and the broadcast tells
        // the wizard the Wi-Fi is connected.
        join(wifi, "ZenreLin-778899");
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        wizard.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));

        // found on the LAN: the setup enrolls it on the web account
        waitFor("the camera setup", () -> shadowOf(wizard).peekNextStartedActivity() != null);
        Intent setupIntent = shadowOf(wizard).getNextStartedActivity();
        assertEquals(NewSetupCameraActivity.class.getName(), setupIntent.getComponent().getClassName());
        assertTrue(wizard.isFinishing());
        NewSetupCameraActivity setup = Robolectric.buildActivity(NewSetupCameraActivity.class, setupIntent).setup().get();
        TextView result = setup.findViewById(R.id.textWait);
        // btnNext is enabled once the setup has its result, which must be the enrolled text and a
        // DID status of 0 on the account.
        waitFor("the setup's result", () -> setup.findViewById(R.id.btnNext).isEnabled());
        assertEquals(app.getString(R.string.wizard_camera_enrolled), result.getText().toString());
        assertEquals(0, CommonTools.getWebController(app).getDIDStatus(SENSOR));
        setup.findViewById(R.id.btnNext).performClick();
        assertTrue(setup.isFinishing());

        // back on the list, which gets the wizard's result: the camera listed and connecting
        controller.pause();
        shadowOf(main).receiveResult(wizardIntent.intent, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
        controller.resume();
        waitFor("the camera listed and connected", () -> rowNames(main).contains("ZenreLin-778899")
                && P2PDevHelper.getP2PDev(SENSOR).isConnected());
    }

    /** The phone is on the network of this SSID, with its address on this machine (where the LAN search runs). */
    private static void join(WifiManager wifi, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The BSSID ends in the SSID's length mod 10, e.g. HomeNet's 7 gives 02:00:00:00:00:07 and
        // ZenreLin-778899's 15 gives 05; the network id keeps the hash's low 12 bits, 0 to 4095.
        shadowOf(info).setBSSID("02:00:00:00:00:0" + (ssid.length() % 10));
        shadowOf(info).setNetworkId(ssid.hashCode() & 0xFFF);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setConnectionInfo(info);
    }

    private static Dialog shownDialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a dialog still showing counts, because ShadowDialog also lists dialogs that
            // were shown earlier.
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog with " + id);
    }


    @Test
    public void cloudLoginPageLogsInAndTheNextTapOpensTheStorageSetup() throws Exception {
        start(DOOR);
        // ActivityScSettingAdvanced finds the camera by the index P2PDevHelper gives DOOR.
        Intent index = new Intent().putExtra("P2PDev_index", P2PDevHelper.getMsDevsIndex(DOOR));
        ActivityScSettingAdvanced settings = Robolectric.buildActivity(ActivityScSettingAdvanced.class, index).setup().get();
        // Without a login, the cloud button opens CloudSettingWeb; after login, the same button
        // opens AdvGuideStorageActivity.
        settings.findViewById(R.id.btnCloudSetting).performClick();
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(CloudSettingWeb.class.getName(), login.getComponent().getClassName());

        // the page's form, filled in and sent as the WebView sends it: the page's URL with the form's fields
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) Robolectric.buildActivity(CloudSettingWeb.class, login)
                .setup().get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        String url = shadowOf(page).getLastLoadedUrl();
        // The login form is fetched straight from the web server and must be a GET form with
        // account and password fields.
        String form = fetch(url);
        assertTrue(form, form.contains("method=\"get\"") && form.contains("name=\"account\"") && form.contains("name=\"password\""));
        // A GET form submits its fields as query parameters, appended here with & to the loaded
        // URL.
        String sent = url + "&account=" + ACCOUNT + "&password=" + PASSWORD;
        // False lets the WebView load the submission itself; the test then sends the same request
        // with fetch.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, sent));
        assertTrue(fetch(sent).contains("Logged in."));
        // Logging in through the page must also log the web controller in and save both the
        // account and the password.
        waitFor("logged in", () -> CommonTools.getWebController(app).isLogined());
        assertEquals(ACCOUNT, CommonTools.loadWebAccount(app));
        assertEquals(PASSWORD, CommonTools.loadWebPassword(app));

        settings.findViewById(R.id.btnCloudSetting).performClick();
        assertEquals(AdvGuideStorageActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }


    @Test
    public void theStartLogsInWithTheSavedAccountAndTheCloudBindingReachesTheCamera() throws Exception {
        // the door camera added and enrolled on the account (as its setup left it)
        standIn(DOOR);
        // Enrols DOOR on the account as its setup would, then resets the singletons so the launch
        // below starts logged out.
        com.zenrelin.JswOmgWebController account = CommonTools.getWebController(app);
        account.login(ACCOUNT, PASSWORD);
        waitFor("enroller logged in", account::isLogined);
        account.setDid(DOOR);
        account.setName("Door");
        account.setPassword(device(DOOR).password);
        CommonTools.addCamDevice(app);
        waitFor("door enrolled", () -> account.getDIDStatus(DOOR) == 0);
        resetSingletons();

        // a wrong saved password: no login, no binding sent
        CommonTools.saveWebAccount(app, ACCOUNT, "wrong");
        start(DOOR);
        P2PDev door = P2PDevHelper.getP2PDev(DOOR);
        // Once the device info shows cloud support, a login would have had its chance; the 300 ms
        // pause gives it longer before the test checks that none happened.
        waitFor("the door's device info", () -> door.isCloudSupported());
        Thread.sleep(300);
        assertFalse(CommonTools.getWebController(app).isLogined());
        assertNull(device(DOOR).camera.cloud.cloudBinding());

        // A second launch with the right password must log in and send a binding that the camera
        // records as true.
        exit();
        resetSingletons();
        CommonTools.saveWebAccount(app, ACCOUNT, PASSWORD);
        start(DOOR);
        waitFor("the binding sent", () -> device(DOOR).camera.cloud.cloudBinding() != null);
        assertTrue(CommonTools.getWebController(app).isLogined());
        assertTrue(device(DOOR).camera.cloud.cloudBinding());
    }


    @Test
    public void anMqttBroadcastForAStoredCameraBecomesItsEventNotification() throws Exception {
        start(PORCH);
        // Broadcasts are sent only after the database marks PORCH authorised, value 1.
        waitFor("authorised", () -> DatabaseHelper.getAuthorization(app, PORCH) == 1);
        // A DID that is not stored comes first and must not produce a notification; only the PORCH
        // broadcast does.
        for (String did : new String[]{"HD-00999999-ZZZZZ", PORCH}) {
            Bundle payload = new Bundle();
            payload.putString("fcm_msg", "Motion detected " + did);
            payload.putString("fcm_did", did);
            payload.putString("fcm_model_name", "DC-X2");
            payload.putString("fcm_event_type", "1");
            app.sendBroadcast(new Intent().setComponent(new ComponentName(app, MQTTBroadcastReceiver.class))
                    .putExtra("PushCastPayload", payload));
            idle();
        }
        assertEquals(1, eventNotifications().size());
        Notification event = eventNotifications().get(0);
        // The title is the stored camera name, Porch, and the text is fcm_msg with the DID
        // removed, leaving "Motion detected" and a trailing space.
        assertEquals("Porch", event.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Motion detected ", event.extras.getString(Notification.EXTRA_TEXT));
    }


    @Test
    public void tappingAnEventNotificationOpensThatCamerasLiveView() throws Exception {
        start(PORCH);
        waitFor("authorised", () -> DatabaseHelper.getAuthorization(app, PORCH) == 1);
        NotificationHelper.getInstance(app).setIntent(new Intent()
                .putExtra("fcm_msg", "Motion detected " + PORCH).putExtra("fcm_did", PORCH)
                .putExtra("fcm_model_name", "DC-X2").putExtra("fcm_event_type", "1").putExtra("fcm_cam_index", "0"),
                String.valueOf(System.currentTimeMillis() / 1000));
        assertTrue(NotificationHelper.getInstance(app).AnalysisMessage());
        // getSavedIntent recovers the intent wrapped in the notification's PendingIntent.
        Intent tap = shadowOf(eventNotifications().get(0).contentIntent).getSavedIntent();

        // warm: the running list gets the tap
        controller.newIntent(tap);
        assertOpensTheLiveViewOf(PORCH);

        // cold: the app is started by the tap
        exit();
        resetSingletons();
        // Cold start: after exit and a reset, ActivityMain is launched with the tap as its
        // starting intent.
        controller = Robolectric.buildActivity(ActivityMain.class, tap).setup();
        main = controller.get();
        assertOpensTheLiveViewOf(PORCH);
    }

    private void assertOpensTheLiveViewOf(String did) {
        waitFor("the live view", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ActivityLiveView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(did, P2PDevHelper.getInstance(app).getCurrentDevice().getDev_id1());
        // the user leaves the live view, which ends the notification entry
        P2PDevHelper.getInstance(app).cleanCurrentDeviceInfo();
    }


    @Test
    public void theStartMakesTheThreeChannelsAndTheOngoingNotificationWithTheVersion() throws Exception {
        start(PORCH);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each row pairs a channel id resource with the importance the app must give it: low,
        // default and high.
        int[][] channels = {
                {R.string.common_notification_channel_id, NotificationManager.IMPORTANCE_LOW},
                {R.string.event_notification_channel_id, NotificationManager.IMPORTANCE_DEFAULT},
                {R.string.calling_notification_channel_id, NotificationManager.IMPORTANCE_HIGH}};
        for (int[] channel : channels) {
            NotificationChannel made = manager.getNotificationChannel(app.getString(channel[0]));
            assertEquals(channel[1], made.getImportance());
        }
        // The ongoing notification has id 0 and shows the app name and "Current Ver:" followed by
        // the build's version name.
        Notification ongoing = notifications().getNotification(0);
        assertEquals(app.getString(R.string.common_notification_channel_id), ongoing.getChannelId());
        assertEquals(app.getString(R.string.app_name), ongoing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Current Ver:" + BuildConfig.VERSION_NAME, ongoing.extras.getString(Notification.EXTRA_TEXT));
    }
}
