/*
 * Robolectric tests of FcmMessagingService, driven by intents built like FCM messages. Each test
 * resets the app's singletons and WorkManager, serves the porch camera from the devices server and
 * runs the push server. It then adds and connects the camera through P2PDevHelper and waits until
 * the database marks it authorised. Pushes go straight into the service, and the tests read the
 * shadow NotificationManager, the started call screen and its MediaPlayer, or the snapshot
 * worker's picture. tearDown releases the devices and stops every server, including the image host
 * when a test started one.
 */
package com.google.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.sun.net.httpserver.HttpServer;
import com.torriza.sighthd.R;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.app02hd.AppTestSupport;
import com.velvalia.app02hd.MainApplication;
import com.velvalia.helper.DatabaseHelper;
import com.velvalia.helper.NetworkHelper;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.helper.ServerUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;
import standin.PushServerStandIn;

/**
 * A push for a camera of the list, authorised, becomes an event notification; one for another camera does not.
 * A doorbell call rings the call screen. The snapshot worker posts the event's picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FcmMessagingServiceTest {
    /**
     * DID of the one camera the devices server knows and the tests add; its name "Porch" is what
     * notifications and the call screen must show.
     */
    private static final String PORCH = "HD-00445566-FGHIJ";

    private final Context app = RuntimeEnvironment.getApplication();
    private final PushServerStandIn pushServer = new PushServerStandIn();
    private HttpServer imageHost;
    private final DeviceStandIn devices = new DeviceStandIn();
    private P2PDevHelper helper;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.initNativeGraphics();
        // WorkManager is process-wide too: each test initialises its own
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            // Reflection reaches the private static fields; setting them to null lets each test's
            // WorkManager.initialize succeed, since it throws when an instance is already set.
            Field f = WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        // process-wide singletons: each test starts as a fresh app would
        AppTestSupport.reset(P2PDevHelper.class, DatabaseHelper.class, NetworkHelper.class, ServerUtilities.class, NotificationHelper.class);
        devices.add(PORCH, "Porch", "pw2", "DC-X2");
        devices.start(0);
        helper = P2PDevHelper.getInstance(app);
        helper.initAll(null, "local");
        // pushServer.start(0) returns the port it bound, so the URL points at this test's own
        // instance.
        helper.initFcmService(app.getPackageName(), "http://127.0.0.1:" + pushServer.start(0), "android", "phone-1", false);
    }

    @After
    public void tearDown() throws Exception {
        helper.releaseDevs();
        devices.stop();
        pushServer.stop();
        if (imageHost != null) {
            imageHost.stop(0);
        }
    }

    private void push(String did, String camIndex) {
        push(did, camIndex, "1", null, null);
    }

    private void push(String did, String camIndex, String eventType, String imageUrl, String eventTime) {
        // The message ends with the DID; the first test expects the notification text without it.
        Intent message = new Intent()
                .putExtra("fcm_msg", "Motion detected " + did)
                .putExtra("fcm_did", did)
                .putExtra("fcm_model_name", "DC-X2")
                .putExtra("fcm_event_type", eventType)
                .putExtra("fcm_cam_index", camIndex)
                .putExtra("fcm_image_url", imageUrl)
                .putExtra("fcm_event_time", eventTime)
                .putExtra("google.sent_time", System.currentTimeMillis());
        // create then startCommand hands the intent to onStartCommand on the test thread; the
        // first test counts notifications right after push returns, with no wait.
        Robolectric.buildService(FcmMessagingService.class, message).create().startCommand(0, 1);
    }

    /** The porch camera added and connected as the app does it: authorised, its mapping on the push server. */
    private void addAndAuthorise() throws Exception {
        // Must return true, since the porch camera is not yet in the list here.
        assertTrue(helper.addDeviceToDbAndList(PORCH, "Porch", "pw2"));
        // The connection runs in the background, so authorisation is polled below rather than
        // checked at once.
        P2PDevHelper.getP2PDev(PORCH).startConn(0);
        waitFor("authorised", () -> DatabaseHelper.getAuthorization(app, PORCH) == 1);
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // A 15000 ms deadline from the first check; a condition already true returns without
        // idling.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Runs main-looper tasks due within 100 ms of Robolectric's clock, so main-thread
            // posts go ahead, while the real 20 ms sleep gives background threads time.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** An image host on loopback that serves one JPEG of the given size; returns its URL. */
    private String serveImage(int width, int height) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank ARGB_8888 bitmap of the asked size, as JPEG at quality 90; only its width is
        // checked later, e.g. 64.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Port 0 on the loopback address lets the system pick a free port, read back in the
        // returned URL; backlog 0 takes the default.
        imageHost = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        imageHost.createContext("/event.jpg", exchange -> {
            // Each request gets the same bytes, with their exact length as the response length.
            exchange.sendResponseHeaders(200, jpeg.size());
            exchange.getResponseBody().write(jpeg.toByteArray());
            exchange.close();
        });
        imageHost.start();
        return "http://127.0.0.1:" + imageHost.getAddress().getPort() + "/event.jpg";
    }

    private int snapshotWorks() throws Exception {
        // Counts every WorkInfo tagged with the worker's class name, whatever its state; get
        // blocks on the future that WorkManager's task executor completes.
        return WorkManager.getInstance(app).getWorkInfosByTag(GetEventSnapshotWorker.class.getName()).get().size();
    }

    @Test
    public void knownCamerasEventBecomesANotification() throws Exception {
        addAndAuthorise();
        // event snapshots are on by default: the worker is queued (not run here)
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(work -> { }).setTaskExecutor(Executors.newSingleThreadExecutor()).build());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        push("HD-00999999-ZZZZZ", "0");
        assertEquals(0, notifications.size());

        push(PORCH, "0");
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Porch", notification.extras.getString(Notification.EXTRA_TITLE));
        // The pushed message was "Motion detected " plus the DID; the expected text is that
        // message without the DID.
        assertEquals("Motion detected ", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, snapshotWorks());

        // with event snapshots off, only the notification
        MainApplication.getInstance().setEventSnapshotThumbnailEnabled(false);
        // Camera index "1" makes a second event of the same camera; the count of works must stay
        // at 1.
        push(PORCH, "1");
        assertEquals(2, notifications.size());
        assertEquals(1, snapshotWorks());
    }

    @Test
    public void doorbellCallShowsTheCallScreenWithThePicture_openGoesToLiveView_closeStopsTheRinging() throws Exception {
        addAndAuthorise();
        // what a phone has and Robolectric's host lacks: a default ringtone that plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps each MediaPlayer shadow in creation order: index 0 is the first call's ringing,
        // the last one the second call's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // the app in the background, where a call gets the call screen
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // With only this cached process listed, the app counts as in the background.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));

        // Event type "44" with a 64 by 48 picture URL; the service must start
        // ActivityNotificationDialog, read as the next started activity.
        push(PORCH, "0", "44", serveImage(64, 48), null);
        Intent call = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(ActivityNotificationDialog.class.getName(), call.getComponent().getClassName());
        // setup runs create, start and resume, as a shown screen would.
        ActivityController<ActivityNotificationDialog> screen = Robolectric.buildActivity(ActivityNotificationDialog.class, call).setup();
        ImageView picture = screen.get().findViewById(R.id.picture);
        // The picture loads in the background; a BitmapDrawable means the URL's JPEG arrived.
        waitFor("the picture", () -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals("Porch", ((TextView) screen.get().findViewById(R.id.txvDeviceName)).getText().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // Open: the camera's live view through ActivityMain
        screen.get().findViewById(R.id.btnOpen).performClick();
        Intent open = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), open.getComponent().getClassName());
        // The extra carries the DID followed by ":0:1", not the bare DID.
        assertEquals(PORCH + ":0:1", open.getStringExtra("fcm_did"));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();

        // Close on the next call: the screen goes to the back, and the ringing stops there
        push(PORCH, "1", "44", null, null);
        screen = Robolectric.buildActivity(ActivityNotificationDialog.class, shadowOf((Application) app).getNextStartedActivity()).setup();
        // The last created player belongs to this second call.
        ShadowMediaPlayer ringing = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, ringing.getState());
        screen.get().findViewById(R.id.btnClose).performClick();
        // Close sends the task to the back; the screen is not destroyed at this point.
        assertTrue(shadowOf(screen.get()).isTaskMovedToBack());
        // Only pause and stop run before the check, so the ringing must end by onStop, not
        // onDestroy.
        screen.pause().stop();
        // stopped and let go
        assertEquals(ShadowMediaPlayer.State.END, ringing.getState());
        screen.destroy();
    }

    @Test
    public void snapshotWorkerPostsTheEventPictureFromTheUrlOrFromTheCamera() throws Exception {
        addAndAuthorise();
        // This executor runs each worker on one thread, so the snapshot worker really fetches and
        // posts the picture.
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        push(PORCH, "0", "1", serveImage(64, 48), null);
        // Index 0 is the first posted notification; the wait ends once its EXTRA_PICTURE holds a
        // bitmap.
        waitFor("the picture from the URL", () -> picture(notifications.getAllNotifications().get(0)) != null);
        // Width 64 matches the served JPEG, which shows the picture came from the URL.
        assertEquals(64, picture(notifications.getAllNotifications().get(0)).getWidth());

        // no URL: the camera's snapshot of the event
        long eventTime = devices.devices().iterator().next().camera.events.get(0).utcTime / 1000;
        push(PORCH, "1", "1", null, String.valueOf(eventTime));
        // The second notification must exist and carry its picture before its width is read.
        waitFor("the picture from the camera", () -> notifications.size() == 2 && picture(notifications.getAllNotifications().get(1)) != null);
        // 160 differs from the 64 of the URL image, so this picture came from the camera.
        assertEquals(160, picture(notifications.getAllNotifications().get(1)).getWidth());
    }

    private static Bitmap picture(Notification notification) {
        // Null when the notification has no big picture, which the waits above treat as not yet
        // done.
        return (Bitmap) notification.extras.getParcelable(Notification.EXTRA_PICTURE);
    }
}
