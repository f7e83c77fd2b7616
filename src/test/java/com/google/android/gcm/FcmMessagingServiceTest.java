package com.google.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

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
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

import standin.DeviceStandIn;
import standin.PushServerStandIn;

/** J50: a push for a camera of the list, authorised, becomes an event notification; one for another camera does not. */
@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceTest {
    private static final String PORCH = "HD-00445566-FGHIJ";

    private final Context app = RuntimeEnvironment.getApplication();
    private final PushServerStandIn pushServer = new PushServerStandIn();
    private final DeviceStandIn devices = new DeviceStandIn();
    private P2PDevHelper helper;

    @Before
    public void setUp() throws Exception {
        // process-wide singletons: each test starts as a fresh app would
        for (Class<?> c : new Class<?>[]{P2PDevHelper.class, DatabaseHelper.class, NetworkHelper.class, ServerUtilities.class, NotificationHelper.class}) {
            Field f = c.getDeclaredField(c == DatabaseHelper.class ? "__instance" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        devices.add(PORCH, "Porch", "pw2", "DC-X2");
        devices.start(0);
        helper = P2PDevHelper.getInstance(app);
        helper.initAll(null, "local");
        helper.initFcmService(app.getPackageName(), "http://127.0.0.1:" + pushServer.start(0), "android", "phone-1", false);
    }

    @After
    public void tearDown() throws Exception {
        helper.releaseDevs();
        devices.stop();
        pushServer.stop();
    }

    private void push(String did, String camIndex) {
        Intent message = new Intent()
                .putExtra("fcm_msg", "Motion detected " + did)
                .putExtra("fcm_did", did)
                .putExtra("fcm_model_name", "DC-X2")
                .putExtra("fcm_event_type", "1")
                .putExtra("fcm_cam_index", camIndex)
                .putExtra("google.sent_time", System.currentTimeMillis());
        Robolectric.buildService(FcmMessagingService.class, message).create().startCommand(0, 1);
    }

    private int snapshotWorks() throws Exception {
        return WorkManager.getInstance(app).getWorkInfosByTag(GetEventSnapshotWorker.class.getName()).get().size();
    }

    @Test
    public void knownCamerasEventBecomesANotification() throws Exception {
        // added and connected as the app does it: authorised, its mapping on the push server
        assertTrue(helper.addDeviceToDbAndList(PORCH, "Porch", "pw2"));
        P2PDevHelper.getP2PDev(PORCH).startConn(0);
        for (int i = 0; i < 500 && DatabaseHelper.getAuthorization(app, PORCH) != 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, DatabaseHelper.getAuthorization(app, PORCH));
        // event snapshots are on by default: the worker is queued (not run here)
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(work -> { }).setTaskExecutor(Executors.newSingleThreadExecutor()).build());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        push("HD-00999999-ZZZZZ", "0");
        assertEquals(0, notifications.size());

        push(PORCH, "0");
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Porch", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Motion detected ", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, snapshotWorks());

        // with event snapshots off, only the notification
        MainApplication.getInstance().setEventSnapshotThumbnailEnabled(false);
        push(PORCH, "1");
        assertEquals(2, notifications.size());
        assertEquals(1, snapshotWorks());
    }
}
