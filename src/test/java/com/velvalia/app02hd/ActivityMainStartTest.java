package com.velvalia.app02hd;

import static com.velvalia.app02hd.AppTestSupport.idle;
import static com.velvalia.app02hd.AppTestSupport.row;
import static com.velvalia.app02hd.AppTestSupport.rowNames;
import static com.velvalia.app02hd.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.p2p.pppp_api.P2PApi;
import com.torriza.sighthd.R;
import com.velvalia.IAVListener;
import com.velvalia.P2PDev;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.DeviceStandIn;

/**
 * The main screen's jobs, each from the start: MainApplication as Robolectric creates it,
 * ActivityMain launched as the app launches it, the cameras stored as the user saved them and the device
 * stand-in answering for them on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h800dp") // a phone tall enough for three rows
public class ActivityMainStartTest {
    private static final String FRONT = "HD-00112233-ABCDE";
    private static final String GARDEN = "HD-00445566-FGHIJ";
    private static final String PORCH = "HD-00778899-KLMNO";

    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceStandIn devices = new DeviceStandIn();
    private ActivityController<ActivityMain> controller;
    private ActivityMain main;
    private boolean started = false;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.initNativeGraphics();
        // the helpers are process-wide singletons; each test starts as a fresh app would
        AppTestSupport.reset(P2PDevHelper.class, DatabaseHelper.class, NetworkHelper.class, ServerUtilities.class);
        devices.add(FRONT, "Front door", "front1", "WAPP");
        devices.add(GARDEN, "Garden", "garden1", "WAPP");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
            waitFor("the sessions closed", () -> devices.sessions().isEmpty());
            waitFor("P2P released", AppTestSupport::p2pReleased);
        }
        if (started) {
            devices.stop();
        }
    }

    /**
     * Starts the stand-in, stores its cameras in its order with the passwords given (a camera's own where none
     * is given) and launches ActivityMain.
     */
    private ActivityMain launch(String... storedPasswords) throws Exception {
        devices.start(0);
        started = true;
        store(storedPasswords);
        return open();
    }

    private void store(String... storedPasswords) {
        int i = 0;
        for (DeviceStandIn.Device d : devices.devices()) {
            String password = i < storedPasswords.length && storedPasswords[i] != null ? storedPasswords[i] : d.password;
            DatabaseHelper.addCamera(app, d.name, d.did, password);
            i++;
        }
    }

    private ActivityMain open() {
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        main = controller.get();
        idle();
        return main;
    }

    private TextView status(String name) {
        View row = row(main, name);
        return row == null ? null : row.findViewById(R.id.cam_status1);
    }

    private boolean shows(String name, int text) {
        TextView status = status(name);
        return status != null && status.getText().toString().equals(app.getString(text));
    }

    private int color(int id) {
        return app.getResources().getColor(id);
    }

    private Drawable picture(String name) {
        return ((ImageView) row(main, name).findViewById(R.id.snapshot)).getDrawable();
    }

    /** The PIN dialog shown last (the overlay permission prompt may come after it). */
    private static AlertDialog pinDialog() {
        AlertDialog pin = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.passlock_editTextHide) != null) {
                pin = (AlertDialog) dialog;
            }
        }
        return pin;
    }

    private static void typePin(AlertDialog dialog, String pin) {
        EditText hidden = dialog.findViewById(R.id.passlock_editTextHide);
        for (char c : pin.toCharArray()) {
            hidden.append(String.valueOf(c));
        }
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** MainApplication's defaults, the P2P library initialised, the stored cameras listed and connecting. */
    @Test
    public void startWritesDefaultsInitialisesP2PAndListsStoredCameras() throws Exception {
        launch();
        SharedPreferences prefs = app.getSharedPreferences("omg_preference", Context.MODE_PRIVATE);
        assertEquals("value_on", prefs.getString("key_liveview_hw_decode_switch", null));
        assertEquals("value_on", prefs.getString("key_event_snapshot_switch", null));
        // initialised once: a second initialisation is refused as already done (PPCS error -2)
        assertEquals(-2, P2PApi.initialize(app.getString(com.lorsatec.ipcamapi.R.string.pppp_init_params)));
        assertEquals(List.of("Front door", "Garden"), rowNames(main));
        waitFor("both cameras connected", () -> devices.sessions().size() == 2);
    }

    /** With a PIN stored the list waits behind the PIN dialog; a wrong PIN keeps it, the right one opens the list. */
    @Test
    public void pinGateOpensTheListOnlyForTheRightPin() throws Exception {
        // as ActivityPasscodeLock stores it: the enable flag '1', then the PIN
        DatabaseHelper.updatePinCode(app, "11234", DatabaseHelper.setPinCode(app, ""));
        // Back on the PIN dialog leaves the app
        ActivityMain left = Robolectric.buildActivity(ActivityMain.class).setup().get();
        pinDialog().findViewById(R.id.passlock_editTextHide)
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(left.isFinishing());

        launch();
        AlertDialog gate = pinDialog();
        assertTrue(gate.isShowing());
        // the biometric prompt is for users who switched it on; the PIN dialog is the gate
        assertEquals(app.getString(R.string.pin_lock_verify_title), shadowOf(gate).getTitle().toString());

        typePin(gate, "4321");
        assertTrue(gate.isShowing());
        assertEquals(app.getString(R.string.pin_lock_wrong_pin), ShadowToast.getTextOfLatestToast());
        assertNull(main.findViewById(R.id.DevicesListRecycleView));

        typePin(gate, "1234");
        assertFalse(gate.isShowing());
        assertEquals(List.of("Front door", "Garden"), rowNames(main));
        waitFor("both cameras connected", () -> devices.sessions().size() == 2);
    }

    /** The main menu's "PIN lock" opens the PIN-lock setup screen. */
    @Test
    public void pinLockMenuItemOpensPasscodeLock() throws Exception {
        launch();
        main.findViewById(R.id.img_info).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ViewGroup items = (ViewGroup) menu.getContentView();
        View pinLock = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) items.getChildAt(i);
            for (int j = 0; j < item.getChildCount(); j++) {
                if (item.getChildAt(j) instanceof TextView
                        && ((TextView) item.getChildAt(j)).getText().toString().equals(app.getString(R.string.menu_title_pin_lock))) {
                    pinLock = item;
                }
            }
        }
        assertNotNull(pinLock);
        pinLock.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityPasscodeLock.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Both cameras show "Online" in the connected colour, then their snapshot (the device's frame, not the
     * offline picture); a camera stored with a wrong password shows the authorisation failure.
     */
    @Test
    public void devicesShowLiveStatusThenSnapshot_wrongPasswordShowsAuthorisationFailure() throws Exception {
        devices.add(PORCH, "Porch", "porch1", "WAPP");
        launch(null, null, "wrong");
        waitFor("both online", () -> shows("Front door", R.string.info_connected) && shows("Garden", R.string.info_connected));
        assertEquals(color(R.color.status_connected), status("Front door").getCurrentTextColor());
        assertEquals(color(R.color.status_connected), status("Garden").getCurrentTextColor());
        waitFor("the porch refused", () -> shows("Porch", R.string.info_connect_wrong_pwd));
        assertEquals(color(R.color.status_disconnected), status("Porch").getCurrentTextColor());

        for (String[] camera : new String[][]{{FRONT, "Front door"}, {GARDEN, "Garden"}}) {
            P2PDev dev = P2PDevHelper.getP2PDev(camera[0]);
            waitFor("the snapshot of " + camera[1], () -> dev.getSnapshot() != null
                    && picture(camera[1]) instanceof BitmapDrawable && ((BitmapDrawable) picture(camera[1])).getBitmap() == dev.getSnapshot());
        }
        assertEquals(R.mipmap.app_offline, shadowOf(picture("Porch")).getCreatedFromResId());
    }

    /** Cameras that could not be reached at the start connect with the bottom reconnect button once they are up. */
    @Test
    public void reconnectButtonConnectsTheDevicesThatAreUpAgain() throws Exception {
        store();
        open();
        P2PDev front = P2PDevHelper.getP2PDev(FRONT);
        P2PDev garden = P2PDevHelper.getP2PDev(GARDEN);
        // not reachable: the connection gives up (the device is unknown to the P2P network)
        waitFor("both failed", () -> front.m_nConnInfo == 5003 && garden.m_nConnInfo == 5003
                && shows("Front door", R.string.info_connect_wrong_did) && shows("Garden", R.string.info_connect_wrong_did));
        devices.start(0);
        started = true;
        Thread.sleep(500);
        assertTrue(devices.sessions().isEmpty());

        main.findViewById(R.id.img_reconn).performClick();
        waitFor("both online", () -> devices.sessions().size() == 2
                && shows("Front door", R.string.info_connected) && shows("Garden", R.string.info_connected));
    }

    /** A camera that closed its session (it rebooted) comes back Online with the reconnect button once it is up. */
    @Test
    public void reconnectButtonRevivesACameraThatClosedItsSession() throws Exception {
        launch();
        waitFor("both online", () -> shows("Front door", R.string.info_connected) && shows("Garden", R.string.info_connected));
        devices.stop();
        waitFor("the front door offline", () -> !shows("Front door", R.string.info_connected));
        devices.start(0);

        main.findViewById(R.id.img_reconn).performClick();
        waitFor("both online again", () -> devices.sessions().size() == 2
                && shows("Front door", R.string.info_connected) && shows("Garden", R.string.info_connected));
    }

    /**
     * The list's one-picture fetch ends at its 6 s wait; then live view of one camera shows its frames, back,
     * and of the other, back: no screen freezes.
     */
    @Test
    public void liveViewOfOneCameraThenAnotherAfterTheSnapshotTimeout() throws Exception {
        launch();
        waitFor("both online", () -> shows("Front door", R.string.info_connected) && shows("Garden", R.string.info_connected));
        for (String[] camera : new String[][]{{FRONT, "Front door"}, {GARDEN, "Garden"}}) {
            P2PDev dev = P2PDevHelper.getP2PDev(camera[0]);
            waitFor("the picture fetch of " + camera[1] + " over", () -> !dev.isGetRealPic());
            int[] frames = {0};
            dev.regAVListener(new IAVListener() {
                public void updateAVInfo(int what, Object obj, int arg1, int arg2) {}
                public void updateAVInfo2(int what, Object obj, int arg1, int arg2) {}
                public void updateVFrame(Bitmap bitmap, Object obj) { frames[0]++; }
            });
            row(main, camera[1]).findViewById(R.id.snapshot).performClick();
            waitFor("the live view of " + camera[1], () -> shadowOf(main).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult live = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(ActivityLiveView.class.getName(), live.intent.getComponent().getClassName());
            ActivityController<ActivityLiveView> view = Robolectric.buildActivity(ActivityLiveView.class, live.intent).setup();
            waitFor("frames of " + camera[1], () -> frames[0] > 5);
            view.get().onBackPressed();
            view.pause().stop().destroy();
            shadowOf(main).receiveResult(live.intent, Activity.RESULT_OK, new Intent());
            idle();
        }
    }

    /** The menu's Exit releases the devices (the stand-in sees their sessions close) and finishes. */
    @Test
    public void exitReleasesTheDevices() throws Exception {
        launch();
        waitFor("both connected", () -> devices.sessions().size() == 2 && P2PDevHelper.getP2PDev(GARDEN).isConnected());
        Menu menu = new RoboMenu(main);
        main.onPrepareOptionsMenu(menu);
        assertEquals(app.getString(R.string.opt_menuItem_exit), menu.getItem(0).getTitle().toString());
        main.onOptionsItemSelected(menu.getItem(0));
        assertTrue(main.isFinishing());
        waitFor("the sessions closed", () -> devices.sessions().isEmpty());
        assertFalse(P2PDevHelper.getP2PDev(FRONT).isConnected());
        assertFalse(P2PDevHelper.getP2PDev(GARDEN).isConnected());
    }

    /**
     * Tapping a camera that still has the default view password forces the change: ActivityModifyPassword
     * for result 7, and its new password goes to the camera.
     */
    @Test
    public void defaultViewPasswordForcesChangeThatReachesTheCamera() throws Exception {
        String defaultPassword = app.getString(R.string.device_default_security_psw);
        DeviceStandIn.Device porch = devices.add(PORCH, "Porch", defaultPassword, "WAPP");
        launch();
        P2PDev dev = P2PDevHelper.getP2PDev(PORCH);
        waitFor("the porch online with its model", () -> shows("Porch", R.string.info_connected)
                && dev.getParams().isSupportLiveViewPassword());

        row(main, "Porch").findViewById(R.id.snapshot).performClick();
        ShadowActivity.IntentForResult change = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityModifyPassword.class.getName(), change.intent.getComponent().getClassName());
        assertEquals(ActivityMain.RESULT_REQ_MODIFY_PASSWORD, change.requestCode);
        assertEquals(1002, change.intent.getIntExtra("passwordType", -1));

        ActivityModifyPassword form = Robolectric.buildActivity(ActivityModifyPassword.class, change.intent).setup().get();
        EditText old = form.findViewById(R.id.edtOldPassword);
        assertEquals(defaultPassword, old.getText().toString());
        assertFalse(old.isEnabled());
        ((EditText) form.findViewById(R.id.edtNewPassword)).setText("porch2");
        ((EditText) form.findViewById(R.id.edtConfirmPassword)).setText("porch2");
        form.findViewById(R.id.advModifyPwdBtnSave).performClick();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        shadowOf(main).receiveResult(change.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitFor("the camera's new password", () -> "porch2".equals(porch.camera.password()));
    }
}
