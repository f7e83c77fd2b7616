/*
 * Drives the live-view screens from ActivityMain against the cameras of DeviceStandIn and reads
 * what each camera received back from it. start stores every added camera, launches ActivityMain
 * and waits for each row to read connected; opened then builds the screen ActivityMain started for
 * a result. The tests tap buttons, menu items and dialogs, then poll camera state with waitFor. A
 * single screen controller is kept at a time, so a test that opens a second one destroys the first
 * and clears the field. tearDown destroys that screen, then the main screen, waits for P2P to be
 * released and stops the devices.
 */
package com.velvalia.app02hd;

import static com.velvalia.app02hd.AppTestSupport.findText;
import static com.velvalia.app02hd.AppTestSupport.idle;
import static com.velvalia.app02hd.AppTestSupport.row;
import static com.velvalia.app02hd.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;


import com.google.android.gcm.NotificationHelper;
import com.lorsatec.view.TouchedView;
import com.p2p.extend.AUTH_AV_IO_Proto;
import com.p2p.extend.Ex_IOCTRLLightingWK;
import com.p2p.extend.SensorInfo;
import com.torriza.sighthd.R;
import com.velvalia.P2PDev;
import com.velvalia.SearchDID;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import java.util.List;

import javax.imageio.ImageIO;

import standin.CameraProtocol;
import standin.DeviceStandIn;

/**
 * The live view jobs, each from ActivityMain (a row's snapshot tap, or the quad button) against the
 * device stand-in; what the camera received or holds is read back from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewJobsTest {
    /**
     * Cameras whose DID starts with DO- are the OV kind, which open ActivityScLiveView.
     */
    private static final String FRONT = "HD-00112233-ABCDE";
    private static final String GARDEN = "HD-00445566-FGHIJ";
    private static final String PORCH = "HD-00778899-KLMNO";
    private static final String OV = "DO-00123456-PQRST";

    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceStandIn devices = new DeviceStandIn();
    /**
     * The main screen's controller; when set, tearDown also waits for P2P to be released.
     */
    private ActivityController<ActivityMain> controller;
    /**
     * The one screen opened from main; opened replaces it without destroying the previous one.
     */
    private ActivityController<? extends Activity> screen;
    private ActivityMain main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.initNativeGraphics();
        // software decoding, and a phone's external storage
        ((MainApplication) app).setHwDecoderAccelerate(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the helpers are process-wide singletons; each test starts as a fresh app would
        AppTestSupport.reset(P2PDevHelper.class, DatabaseHelper.class, NetworkHelper.class,
                ServerUtilities.class, NotificationHelper.class, SearchDID.class);
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            // The opened screen goes before main, the reverse of opening order.
            screen.pause().stop().destroy();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
            waitFor("P2P released", AppTestSupport::p2pReleased);
        }
        devices.stop();
    }

    /** Starts the stand-in, stores its cameras, launches ActivityMain and waits until every row shows Online. */
    private void start() throws Exception {
        devices.start(0);
        for (DeviceStandIn.Device d : devices.devices()) {
            DatabaseHelper.addCamera(app, d.name, d.did, d.password);
        }
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        main = controller.get();
        for (DeviceStandIn.Device d : devices.devices()) {
            // Loops over every stored camera, so start returns only once all rows read connected.
            waitFor(d.name + " online", () -> row(main, d.name) != null
                    && app.getString(R.string.info_connected).equals(((TextView) row(main, d.name).findViewById(R.id.cam_status1)).getText().toString()));
        }
    }

    /** Opens the screen that ActivityMain started for a result. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T opened(Class<T> cls) throws Exception {
        // ActivityMain opens these screens for a result, so the intent is taken from that queue,
        // not the plain one.
        waitFor(cls.getSimpleName(), () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        // Fails fast when ActivityMain opened a different screen.
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, next.intent).setup();
        screen = c;
        return c.get();
    }

    private void tapMenuItem(String title) {
        // The menu is a PopupWindow; the item is found by its text, and its parent, the clickable
        // row, is what gets clicked.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View item = findText(popup.getContentView(), title);
        assertNotNull("menu item " + title, item);
        ((View) item.getParent()).performClick();
        idle();
    }

    /** Taps the row's snapshot, as a user opens live view, and opens the screen that ActivityMain started. */
    private <T extends Activity> T liveView(String name, Class<T> cls) throws Exception {
        row(main, name).findViewById(R.id.snapshot).performClick();
        return opened(cls);
    }

    /**
     * Throws NoSuchElementException when no device has that DID.
     */
    private static DeviceStandIn.Device device(DeviceStandIn devices, String did) {
        return devices.devices().stream().filter(d -> d.did.equals(did)).findFirst().get();
    }

    private CameraProtocol camera(String did) {
        return device(devices, did).camera;
    }

    /** Types into the admin password dialog shown last and presses OK. */
    private static void typeAdminPassword(String password) {
        // The dialog's password field is filled and OK pressed; the camera decides.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtAdminPassword)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void touch(View view, int action) {
        // A single event at (1, 1) with no meta state; hold-to-talk needs a DOWN and an UP sent
        // separately.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
        idle();
    }

    /** A row's snapshot opens live view of that camera, a non-OV one in ActivityLiveView, an OV one in ActivityScLiveView. */
    @Test
    public void rowSnapshotOpensTheLiveViewOfItsKind() throws Exception {
        devices.add(FRONT, "Front door", "front1", "WAPP");
        devices.add(OV, "Gate", "gate1", "RVDP-OCSRO");
        start();
        liveView("Front door", ActivityLiveView.class);
        waitFor("the front door streaming", () -> camera(FRONT).isStreaming());
        // Destroying the live view must end the camera's stream; screen is cleared so tearDown
        // does not destroy it again.
        screen.pause().stop().destroy();
        screen = null;
        waitFor("the front door stopped", () -> !camera(FRONT).isStreaming());

        liveView("Gate", ActivityScLiveView.class);
        waitFor("the gate streaming", () -> camera(OV).isStreaming());
        // Opening the gate's view does not restart the front door's stream.
        assertFalse(camera(FRONT).isStreaming());
    }

    /**
     * The camera's frames are decoded and shown, a snapshot of the camera's picture is written, record shows
     * its badge once the camera records, and listen switches the camera's audio on and off.
     */
    @Test
    public void framesShownSnapshotWrittenRecordBadgeAndListen() throws Exception {
        devices.add(FRONT, "Front door", "front1", "WAPP");
        start();
        ActivityLiveView live = liveView("Front door", ActivityLiveView.class);
        TouchedView video = live.findViewById(R.id.tochvLiveView);
        // Waits for the decoder to produce a frame, so the snapshot has a picture to write.
        waitFor("a decoded frame", () -> video.getLastFrame() != null);

        live.findViewById(R.id.btnSnapshot).performClick();
        // The snapshot is written at once on the tap into the external snapshot folder, one file,
        // the size of the camera's 320 by 240 picture.
        File[] shots = new File(Environment.getExternalStorageDirectory(), "snapshot").listFiles();
        assertEquals(1, shots.length);
        BufferedImage shot = ImageIO.read(shots[0]);
        assertEquals(320, shot.getWidth());
        assertEquals(240, shot.getHeight());

        live.findViewById(R.id.btnRec).performClick();
        // The badge must show and the camera must be recording, so a badge without the request
        // does not pass.
        waitFor("the recording badge", () -> camera(FRONT).live.isRecording()
                && live.findViewById(R.id.linoutRecordingNow).getVisibility() == View.VISIBLE);

        // Audio is off on the camera when the screen opens, and each tap on the sound button
        // switches it.
        waitFor("live audio off as the screen opens", () -> !camera(FRONT).live.isListening());
        live.findViewById(R.id.btnSound).performClick();
        waitFor("listening", () -> camera(FRONT).live.isListening());
        live.findViewById(R.id.btnSound).performClick();
        waitFor("not listening", () -> !camera(FRONT).live.isListening());
    }

    /** Holding talk opens the camera's speaker, which plays the app's audio; a PTZ point stored and gone to. */
    @Test
    public void talkReachesTheCameraAndAPtzPointIsStoredAndGoneTo() throws Exception {
        devices.add(GARDEN, "Garden", "garden1", "GMPT2");
        start();
        ActivityLiveView live = liveView("Garden", ActivityLiveView.class);
        waitFor("streaming", () -> camera(GARDEN).isStreaming());
        View talk = live.findViewById(R.id.btnIntercomm);
        // Talk lasts while the button is held; the camera has to have received audio bytes, not
        // just an opened speaker.
        touch(talk, MotionEvent.ACTION_DOWN);
        waitFor("the app's audio played", () -> camera(GARDEN).live.isTalking() && camera(GARDEN).live.talkBytes() > 0);
        touch(talk, MotionEvent.ACTION_UP);
        waitFor("the speaker closed", () -> !camera(GARDEN).live.isTalking());

        // The PTZ button shows a menu: record a point, then which one.
        live.findViewById(R.id.btnPtzZero).performClick();
        tapMenuItem(live.getString(R.string.tips_record_pt));
        tapMenuItem(live.getString(R.string.tips_record_pt1));
        // Menu item 1 stores the position at index 0.
        waitFor("point 1 stored", () -> camera(GARDEN).sensors.stream().anyMatch(s -> s.mIndex == 0 && s.isEnable()));
        live.findViewById(R.id.btnPtzZero).performClick();
        // Reset here means going to a stored point; item 1 moves the camera to index 0.
        tapMenuItem(live.getString(R.string.tips_reset_pt));
        tapMenuItem(live.getString(R.string.tips_reset_pt1));
        waitFor("moved to point 1", () -> camera(GARDEN).live.position() == 0);
    }

    /**
     * A door lock opens only for the camera's admin password (the app tells a refusal), the siren sounds and
     * stops, the light settings are kept by the camera, and event notification goes off and on again.
     */
    @Test
    public void doorSirenLightAndEventNotify() throws Exception {
        devices.add(PORCH, "Porch", "porch1", "RVDP-DSI");
        devices.add(GARDEN, "Garden", "garden1", "LC-W2");
        start();
        ActivityLiveView door = liveView("Porch", ActivityLiveView.class);
        waitFor("streaming", () -> camera(PORCH).isStreaming());
        door.findViewById(R.id.btnRvdpDoorLock1).performClick();
        // A wrong password must be refused by the camera, with the toast shown and the waiting
        // dialog closed.
        typeAdminPassword("wrong");
        waitFor("the refusal, no more waiting", () -> door.getString(R.string.toast_rvdp_door_lock_action_rejected)
                .equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        // After the refusal no lock has been opened.
        assertTrue(camera(PORCH).live.opened().isEmpty());
        door.findViewById(R.id.btnRvdpDoorLock1).performClick();
        typeAdminPassword("admin");
        // Lock 1 is the only one opened.
        waitFor("lock 1 open", () -> camera(PORCH).live.opened().equals(List.of(1)));

        // on a doorbell the switch is always there (other models only while armed)
        CameraProtocol porch = camera(PORCH);
        P2PDev dev = P2PDevHelper.getP2PDev(PORCH);
        // The switch's state is read from the camera first; clicking before then would act on an
        // unknown state.
        waitFor("the notification switch fetched", () -> dev.getGCMStatus() == 1);
        door.findViewById(R.id.imageViewNotifcationSwitch).performClick();
        // The camera keeps the push setting as its first byte; off needs both the camera's byte
        // and the app's status at 0.
        waitFor("notification off", () -> porch.setting(AUTH_AV_IO_Proto.IOCTRL_TYPE_GET_APNS_SERVER_PUSH_REQ)[0] == 0
                && dev.getGCMStatus() == 0);
        door.findViewById(R.id.imageViewNotifcationSwitch).performClick();
        waitFor("notification on", () -> porch.setting(AUTH_AV_IO_Proto.IOCTRL_TYPE_GET_APNS_SERVER_PUSH_REQ)[0] == 1);
        // The door's screen is destroyed and cleared before the garden's opens, since only one
        // screen is kept.
        screen.pause().stop().destroy();
        screen = null;

        ActivityLiveView light = liveView("Garden", ActivityLiveView.class);
        CameraProtocol garden = camera(GARDEN);
        light.findViewById(R.id.btnAlarm).performClick();
        // The alarm button toggles the siren; each state has its own toast.
        waitFor("the siren on", () -> garden.live.isSirenOn()
                && light.getString(R.string.txtInstantAlarm).equals(ShadowToast.getTextOfLatestToast()));
        light.findViewById(R.id.btnAlarm).performClick();
        waitFor("the siren off", () -> !garden.live.isSirenOn()
                && light.getString(R.string.txtReleaseAlarm).equals(ShadowToast.getTextOfLatestToast()));

        // The light settings have to come from the camera before its dialog is used.
        waitFor("the light settings fetched", () -> light.findViewById(R.id.rlSeekArc).getVisibility() == View.VISIBLE);
        light.findViewById(R.id.btnLight).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        ((SeekBar) settings.findViewById(R.id.sbar_pir_sensitivity)).setProgress(6);
        settings.findViewById(R.id.btn_light_setting_save).performClick();
        Ex_IOCTRLLightingWK kept = new Ex_IOCTRLLightingWK();
        // The camera's kept settings are parsed again on every poll, so the wait ends once the
        // saved value reaches it.
        waitFor("the dimmer kept", () -> {
            kept.setData(garden.setting(AUTH_AV_IO_Proto.IOCTRL_TYPE_GET_WK_LIGHTING_SETTING_REQ));
            return kept.getDimmer() == 70;
        });
    }

    /** On a tablet, three cameras put in the quad slots; "show view" opens the quad screen showing them. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void quadScreenShowsTheCamerasOfTheSlots() throws Exception {
        devices.add(FRONT, "Front door", "front1", "WAPP");
        devices.add(GARDEN, "Garden", "garden1", "WAPP");
        devices.add(PORCH, "Porch", "porch1", "WAPP");
        start();
        main.findViewById(R.id.text_quad_view).performClick();
        idle();
        // The quad setting puts the list in slot mode, where each row's segment button assigns
        // that camera to a slot.
        tapMenuItem(main.getString(R.string.quad_setting));
        for (String name : new String[]{"Front door", "Garden", "Porch"}) {
            row(main, name).findViewById(R.id.dev_segment).performClick();
            idle();
        }
        main.findViewById(R.id.text_quad_view).performClick();
        idle();
        main.findViewById(R.id.text_quad_view).performClick();
        idle();
        tapMenuItem(main.getString(R.string.quad_show_view));
        // The quad screen is opened for a result like the others, so opened finds it.
        ActivityLiveViewQuad quad = opened(ActivityLiveViewQuad.class);
        int[] cells = {R.id.liveViewCell1, R.id.liveViewCell2, R.id.liveViewCell3};
        for (int i = 0; i < cells.length; i++) {
            TouchedView cell = quad.findViewById(cells[i]).findViewById(R.id.liveCellTochvLiveView);
            // Each cell draws frames of its own camera; a missing frame in any one fails.
            waitFor("a frame in cell " + (i + 1), () -> cell.getLastFrame() != null);
        }
        waitFor("the three streaming", () -> camera(FRONT).isStreaming() && camera(GARDEN).isStreaming() && camera(PORCH).isStreaming());
        // paused and resumed, as when the screen goes off and on: the cells bind their cameras again
        screen.pause().resume();
        waitFor("the three streaming again", () -> camera(FRONT).isStreaming() && camera(GARDEN).isStreaming() && camera(PORCH).isStreaming());
    }

    /** The OV live view shows the controls of its model, and talk reaches the camera. */
    @Test
    public void ovLiveViewShowsItsControlsAndTalkReachesTheCamera() throws Exception {
        devices.add(OV, "Gate", "gate1", "RVDP-OCSRO");
        start();
        ActivityScLiveView live = liveView("Gate", ActivityScLiveView.class);
        waitFor("streaming", () -> camera(OV).isStreaming());
        // Each control that this model has must be visible; the wait is per control, so the
        // failure names the one missing.
        for (int id : new int[]{R.id.btnSnapshot, R.id.btnSound, R.id.btnRec, R.id.btnIntercomm, R.id.btnDoorOpen}) {
            waitFor("control " + live.getResources().getResourceEntryName(id), () -> live.findViewById(id).getVisibility() == View.VISIBLE);
        }
        View talk = live.findViewById(R.id.btnIntercomm);
        touch(talk, MotionEvent.ACTION_DOWN);
        waitFor("the app's audio played", () -> camera(OV).live.isTalking() && camera(OV).live.talkBytes() > 0);
        touch(talk, MotionEvent.ACTION_UP);
        waitFor("the speaker closed", () -> !camera(OV).live.isTalking());
    }

    /** ActivitySetting's arm image arms the camera with its admin password; a wrong one is refused. */
    @Test
    public void armFromSettingsWithTheAdminPassword() throws Exception {
        devices.add(FRONT, "Front door", "front1", "WAPP");
        start();
        // The settings button switches the list to settings mode, where each row has a settings
        // button.
        main.findViewById(R.id.img_setting).performClick();
        idle();
        row(main, "Front door").findViewById(R.id.dev_btn_setting).performClick();
        ActivitySetting setting = opened(ActivitySetting.class);
        View arm = setting.findViewById(R.id.imageViewArm);
        // The arm row shows only once the camera's state is fetched.
        waitFor("the arm row", () -> setting.findViewById(R.id.settingTableRowDisarm).getVisibility() == View.VISIBLE);
        arm.performClick();
        typeAdminPassword("wrong");
        waitFor("the refusal", () -> setting.getString(R.string.toast_wrong_admin_passwd).equals(ShadowToast.getTextOfLatestToast()));
        // The refused password leaves the camera unarmed.
        assertFalse(camera(FRONT).isArmed());
        arm.performClick();
        typeAdminPassword("admin");
        waitFor("armed", () -> camera(FRONT).isArmed());
    }

    /** The live view lists the camera's stored points from its RF table; the PTZ dialog goes to the one stored. */
    @Test
    public void liveViewListsTheCamerasStoredPoints() throws Exception {
        devices.add(FRONT, "Front door", "front1", "WAPP-PS");
        // A stored point at index 1 is added to the camera before start, so the app finds it when
        // it reads the camera's table.
        SensorInfo point = new SensorInfo(true);
        point.mIndex = 1;
        point.enablePosition(true);
        device(devices, FRONT).camera.sensors.add(point);
        start();
        ActivityLiveView live = liveView("Front door", ActivityLiveView.class);
        waitFor("streaming", () -> camera(FRONT).isStreaming());
        Dialog ptz = null;
        // The PTZ tap is retried, idling between taps, until the latest dialog is a showing one,
        // failing after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (ptz == null || !ptz.isShowing()) {
            assertTrue("the PTZ dialog", System.currentTimeMillis() < end);
            live.findViewById(R.id.btnPtzZero).performClick();
            idle();
            ptz = ShadowDialog.getLatestDialog();
        }
        // Point 1 is not stored, so its row has no listener; point 2 is, and goes to index 1.
        assertFalse(ptz.findViewById(R.id.ptzLlGoToPoint1).hasOnClickListeners());
        ptz.findViewById(R.id.ptzLlGoToPoint2).performClick();
        waitFor("moved to point 2", () -> camera(FRONT).live.position() == 1);
    }

}
