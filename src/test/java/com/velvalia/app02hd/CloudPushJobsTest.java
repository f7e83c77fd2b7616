package com.velvalia.app02hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gcm.NotificationHelper;
import com.obsalor.MQTTBroadcastReceiver;
import com.p2p.pppp_api.PPCS_APIs;
import com.torriza.sighthd.BuildConfig;
import com.torriza.sighthd.R;
import com.velvalia.P2PDev;
import com.velvalia.helper.DatabaseHelper;
import com.velvalia.helper.NetworkHelper;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.helper.ServerUtilities;
import com.zenrelin.CommonTools;
import com.zenrelin.wizard.AdvGuideStorageActivity;
import com.zenrelin.wizard.CloudSettingWeb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.DeviceStandIn;
import standin.PushServerStandIn;
import standin.WebAccountStandIn;

/**
 * J44, J48, J51, J55 and J56 from the start: MainApplication and ActivityMain as the app starts, the cameras stored
 * as the user saved them, the device stand-in and the web account stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPushJobsTest {
    private static final String DOOR = "CO-00112233-ABCDE";
    private static final String PORCH = "HD-00445566-FGHIJ";
    private static final String ACCOUNT = "ann@example.com";
    private static final String PASSWORD = "ann-secret";

    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceStandIn devices = new DeviceStandIn();
    private final WebAccountStandIn web = new WebAccountStandIn();
    private final PushServerStandIn push = new PushServerStandIn();
    private boolean pushStarted = false;
    private ActivityController<ActivityMain> controller;
    private ActivityMain main;

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        devices.add(DOOR, "Door", "door1", "DP-D2");
        devices.add(PORCH, "Porch", "porch1", "DC-X2");
        devices.start(0);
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
        web.addAccount(ACCOUNT, PASSWORD);
    }

    @After
    public void tearDown() throws Exception {
        exit();
        devices.stop();
        web.stop();
        push.stop();
    }

    /** The app's process-wide singletons, as a newly started app process has them. */
    private static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{P2PDevHelper.class, DatabaseHelper.class, NetworkHelper.class,
                ServerUtilities.class, NotificationHelper.class, CommonTools.class}) {
            Field f = c.getDeclaredField(c == DatabaseHelper.class ? "__instance" : c == CommonTools.class ? "webController" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static int port(String url) throws Exception {
        return new URL(url).getPort();
    }

    /** Stores the cameras, launches ActivityMain and waits until they are connected. */
    private void start(String... dids) {
        for (String did : dids) {
            DeviceStandIn.Device d = device(did);
            DatabaseHelper.addCamera(app, d.name, d.did, d.password);
        }
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        main = controller.get();
        for (String did : dids) {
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
        Field initialized = PPCS_APIs.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        waitFor("P2P released", () -> {
            try {
                return !initialized.getBoolean(null);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    private DeviceStandIn.Device device(String did) {
        return devices.devices().stream().filter(d -> d.did.equals(did)).findFirst().get();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private List<Notification> eventNotifications() {
        return notifications().getAllNotifications().stream()
                .filter(n -> app.getString(R.string.event_notification_channel_id).equals(n.getChannelId())).collect(Collectors.toList());
    }

    // ---- J44 ----

    @Test
    public void j44_cloudLoginPageLogsInAndTheNextTapOpensTheStorageSetup() throws Exception {
        start(DOOR);
        Intent index = new Intent().putExtra("P2PDev_index", P2PDevHelper.getMsDevsIndex(DOOR));
        ActivityScSettingAdvanced settings = Robolectric.buildActivity(ActivityScSettingAdvanced.class, index).setup().get();
        settings.findViewById(R.id.btnCloudSetting).performClick();
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(CloudSettingWeb.class.getName(), login.getComponent().getClassName());

        // the page's form, filled in and sent as the WebView sends it: the page's URL with the form's fields
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) Robolectric.buildActivity(CloudSettingWeb.class, login)
                .setup().get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        String url = shadowOf(page).getLastLoadedUrl();
        String form = fetch(url);
        assertTrue(form, form.contains("method=\"get\"") && form.contains("name=\"account\"") && form.contains("name=\"password\""));
        String sent = url + "&account=" + ACCOUNT + "&password=" + PASSWORD;
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, sent));
        assertTrue(fetch(sent).contains("Logged in."));
        waitFor("logged in", () -> CommonTools.getWebController(app).isLogined());
        assertEquals(ACCOUNT, CommonTools.loadWebAccount(app));
        assertEquals(PASSWORD, CommonTools.loadWebPassword(app));

        settings.findViewById(R.id.btnCloudSetting).performClick();
        assertEquals(AdvGuideStorageActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- J48 ----

    @Test
    public void j48_theStartLogsInWithTheSavedAccountAndTheCloudBindingReachesTheCamera() throws Exception {
        // the door camera enrolled on the account (as its setup left it)
        com.zenrelin.JswOmgWebController account = CommonTools.getWebController(app);
        account.login(ACCOUNT, PASSWORD);
        waitFor("enroller logged in", account::isLogined);
        account.setDid(DOOR);
        CommonTools.addCamDevice(app);
        waitFor("door enrolled", () -> account.getDIDStatus(DOOR) == 0);
        resetSingletons();

        // a wrong saved password: no login, no binding sent
        CommonTools.saveWebAccount(app, ACCOUNT, "wrong");
        start(DOOR);
        P2PDev door = P2PDevHelper.getP2PDev(DOOR);
        waitFor("the door's device info", () -> door.isCloudSupported());
        Thread.sleep(300);
        assertFalse(CommonTools.getWebController(app).isLogined());
        assertNull(device(DOOR).camera.cloud.cloudBinding());

        exit();
        resetSingletons();
        CommonTools.saveWebAccount(app, ACCOUNT, PASSWORD);
        start(DOOR);
        waitFor("the binding sent", () -> device(DOOR).camera.cloud.cloudBinding() != null);
        assertTrue(CommonTools.getWebController(app).isLogined());
        assertTrue(device(DOOR).camera.cloud.cloudBinding());
    }

    // ---- J51 ----

    @Test
    public void j51_anMqttBroadcastForAStoredCameraBecomesItsEventNotification() throws Exception {
        start(PORCH);
        waitFor("authorised", () -> DatabaseHelper.getAuthorization(app, PORCH) == 1);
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
        assertEquals("Porch", event.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Motion detected ", event.extras.getString(Notification.EXTRA_TEXT));
    }

    // ---- J55 ----

    @Test
    public void j55_tappingAnEventNotificationOpensThatCamerasLiveView() throws Exception {
        start(PORCH);
        waitFor("authorised", () -> DatabaseHelper.getAuthorization(app, PORCH) == 1);
        NotificationHelper.getInstance(app).setIntent(new Intent()
                .putExtra("fcm_msg", "Motion detected " + PORCH).putExtra("fcm_did", PORCH)
                .putExtra("fcm_model_name", "DC-X2").putExtra("fcm_event_type", "1").putExtra("fcm_cam_index", "0"),
                String.valueOf(System.currentTimeMillis() / 1000));
        assertTrue(NotificationHelper.getInstance(app).AnalysisMessage());
        Intent tap = shadowOf(eventNotifications().get(0).contentIntent).getSavedIntent();

        // warm: the running list gets the tap
        controller.newIntent(tap);
        assertOpensTheLiveViewOf(PORCH);

        // cold: the app is started by the tap
        exit();
        resetSingletons();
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

    // ---- J56 ----

    @Test
    public void j56_theStartMakesTheThreeChannelsAndTheOngoingNotificationWithTheVersion() throws Exception {
        start(PORCH);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int[][] channels = {
                {R.string.common_notification_channel_id, NotificationManager.IMPORTANCE_LOW},
                {R.string.event_notification_channel_id, NotificationManager.IMPORTANCE_DEFAULT},
                {R.string.calling_notification_channel_id, NotificationManager.IMPORTANCE_HIGH}};
        for (int[] channel : channels) {
            NotificationChannel made = manager.getNotificationChannel(app.getString(channel[0]));
            assertEquals(channel[1], made.getImportance());
        }
        Notification ongoing = notifications().getNotification(0);
        assertEquals(app.getString(R.string.common_notification_channel_id), ongoing.getChannelId());
        assertEquals(app.getString(R.string.app_name), ongoing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Current Ver:" + BuildConfig.VERSION_NAME, ongoing.extras.getString(Notification.EXTRA_TEXT));
    }
}
