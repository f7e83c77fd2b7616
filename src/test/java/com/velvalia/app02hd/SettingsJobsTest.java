package com.velvalia.app02hd;

import static com.p2p.extend.AUTH_AV_IO_Proto.*;
import static com.velvalia.app02hd.AppTestSupport.dialogWith;
import static com.velvalia.app02hd.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;


import com.lorsatec.security.VerifyAdminPasswordDialog;
import com.p2p.extend.Ex_IOCTRLTimestamp;
import com.p2p.extend.Packet;
import com.torriza.sighthd.R;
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
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;

/**
 * The settings jobs from ActivitySetting's "Advanced" as the app joins it (ActivityMain, edit, the row's setting, Advanced and
 * the admin password), and the form from ActivityMain's forced change of a default view password, each against the device
 * stand-in; what the camera holds is read back from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private static final String YARD = "HD-00123456-ABCDE";
    private static final String PORCH = "HD-00654321-FGHIJ";
    private static final String ADMIN = "yard-admin7";

    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceStandIn devices = new DeviceStandIn();
    private DeviceStandIn.Device yard;
    private DeviceStandIn.Device porch;
    private ActivityController<ActivityMain> controller;
    private ActivityMain main;
    private ActivitySetting setting;

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        // a camera with both masks, the time stamp and detection modes, but no motion detection levels
        yard = devices.add(YARD, "Yard", "yard12", "LC-RCM");
        porch = devices.add(PORCH, "Porch", app.getString(R.string.device_default_security_psw), "WAPP");
        devices.start(0);
    }

    @After
    public void tearDown() throws Exception {
        exit();
        devices.stop();
    }

    // ---- the shared setup: stand-in, stored camera, launch, idle until a condition ----

    private static void resetSingletons() throws Exception {
        AppTestSupport.reset(P2PDevHelper.class, DatabaseHelper.class, NetworkHelper.class,
                ServerUtilities.class, VerifyAdminPasswordDialog.class);
    }

    /** Launches ActivityMain over the stored cameras and waits until the camera is online with its model known. */
    private void start(String did) {
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        main = controller.get();
        waitFor("online", () -> P2PDevHelper.getP2PDev(did) != null && P2PDevHelper.getP2PDev(did).isConnected()
                && P2PDevHelper.getP2PDev(did).getParams().getModeName().length() > 0 && row(did) != null);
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

    private static void waitFor(String what, BooleanSupplier condition) {
        AppTestSupport.waitFor(what, 15000, condition);
    }

    private View row(String did) {
        return AppTestSupport.row(main, P2PDevHelper.getP2PDev(did).getCam_name());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** ActivityMain's edit mode, then the row's setting button: ActivitySetting as ActivityMain starts it. */
    private void openSetting() {
        main.findViewById(R.id.img_setting).performClick();
        idle();
        row(YARD).findViewById(R.id.dev_btn_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivitySetting.class.getName(), intent.getComponent().getClassName());
        setting = Robolectric.buildActivity(ActivitySetting.class, intent).setup().get();
    }

    private long settledAt = 0;

    /**
     * True once the main looper has had nothing to do for 300 ms: the device's replies so far are handled (the admin
     * check listens to the next reply only, whatever it is).
     */
    private boolean settled() {
        if (!ShadowLooper.shadowMainLooper().isIdle()) {
            settledAt = 0;
            return false;
        }
        if (settledAt == 0) {
            settledAt = System.currentTimeMillis();
        }
        return System.currentTimeMillis() - settledAt > 300;
    }

    /** "Advanced", then the password typed into the admin password dialog and OK. */
    private void typeAdminPassword(String password) {
        // the last reply handled to its end (it closes the admin dialog shown then) before a user could tap again
        waitFor("the replies handled", this::settled);
        setting.findViewById(R.id.btn_advance).performClick();
        idle();
        AlertDialog auth = (AlertDialog) dialogWith(R.id.edtAdminPassword);
        ((EditText) auth.findViewById(R.id.edtAdminPassword)).setText(password);
        auth.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private ActivityController<ActivitySettingAdvanced> advancedController;

    /** The advanced settings that the admin password opens, started with the intent that ActivitySetting gives. */
    private ActivitySettingAdvanced advanced(String password) {
        typeAdminPassword(password);
        waitFor("the advanced settings", () -> shadowOf(setting).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(ActivitySettingAdvanced.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(9, next.requestCode);
        advancedController = Robolectric.buildActivity(ActivitySettingAdvanced.class, next.intent).setup();
        return advancedController.get();
    }

    private void startYard() {
        DatabaseHelper.addCamera(app, yard.name, yard.did, yard.password);
        start(YARD);
        openSetting();
    }

    /** An empty and a wrong admin password are refused, the default one forces its change, the new one opens the screen. */
    @Test
    public void adminGateRefusesEmptyAndWrong_forcesChangeOfTheDefault_opensForTheRight() {
        startYard();
        typeAdminPassword("");
        assertEquals(app.getString(R.string.tips_input_password), ShadowToast.getTextOfLatestToast());
        typeAdminPassword("wrong9");
        waitFor("the refusal", () -> app.getString(R.string.toast_wrong_admin_passwd).equals(ShadowToast.getTextOfLatestToast()));

        // the factory password is taken by the camera but must be changed first
        typeAdminPassword(app.getString(R.string.device_default_admin_psw));
        waitFor("the forced change", () -> dialogWith(R.id.edtConfirmPassword) != null);
        Dialog change = dialogWith(R.id.edtConfirmPassword);
        ((EditText) change.findViewById(R.id.edtNewPassword)).setText(ADMIN);
        ((EditText) change.findViewById(R.id.edtConfirmPassword)).setText(ADMIN);
        change.findViewById(R.id.btnOK).performClick();
        waitFor("the camera's new admin password", () -> ADMIN.equals(yard.camera.setup.adminPassword()));
        assertNull(shadowOf(setting).peekNextStartedActivityForResult());

        ActivitySettingAdvanced advanced = advanced(ADMIN);
        assertFalse(advanced.isFinishing());
    }

    /**
     * The advanced screen shows the camera's device info and its detection mode, offers only the rows the model
     * has (no motion detection level chooser: the model has no levels), and its notify switch reaches the camera.
     */
    @Test
    public void advancedShowsTheCamerasInfoAndModes_notifySwitchReachesTheCamera() {
        yard.camera.setup.setAdminPassword(ADMIN);
        startYard();
        ActivitySettingAdvanced advanced = advanced(ADMIN);
        waitFor("the detection mode", () -> text(advanced, R.id.txtDetectMode).equals(app.getString(R.string.detect_mode_off)));
        assertEquals(View.GONE, advanced.findViewById(R.id.linearLayoutMotionDetect).getVisibility());
        assertEquals(View.VISIBLE, advanced.findViewById(R.id.linoutMotionMask).getVisibility());
        assertEquals(View.VISIBLE, advanced.findViewById(R.id.linoutTimeStamp).getVisibility());

        advanced.findViewById(R.id.linoutDeviceInformation).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("LC-RCM", ((TextView) info.findViewById(R.id.txtDeviceModel)).getText().toString());
        assertEquals("StandIn", ((TextView) info.findViewById(R.id.txtDeviceCustom)).getText().toString());
        info.findViewById(R.id.infoBtnOk).performClick();

        CheckBox notify = advanced.findViewById(R.id.chk_Notify_Enable);
        waitFor("the camera's notify setting", notify::isChecked);
        notify.performClick();
        waitFor("notify off on the camera", () -> yard.camera.setting(IOCTRL_TYPE_GET_APNS_SERVER_PUSH_REQ)[0] == 0);
    }

    /** A detection mode and motion level chosen in ActivityDetectMode reach the camera, and the screen opens on them again. */
    @Test
    public void detectionModeChosenReachesTheCamera() {
        yard.camera.setup.setAdminPassword(ADMIN);
        startYard();
        ActivitySettingAdvanced advanced = advanced(ADMIN);
        waitFor("the detection mode", () -> text(advanced, R.id.txtDetectMode).equals(app.getString(R.string.detect_mode_off)));
        advanced.findViewById(R.id.linearLayoutDetectMode).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(advanced).getNextStartedActivityForResult();
        ActivityDetectMode detectMode = Robolectric.buildActivity(ActivityDetectMode.class, opened.intent).setup().get();

        // software motion, its day level set on the slider first
        ListView modes = detectMode.findViewById(R.id.lvContent);
        int software = Arrays.asList(opened.intent.getStringArrayExtra("FunctionItems")).indexOf(app.getString(R.string.detect_mode_software));
        ((SeekBar) detectMode.findViewById(R.id.sBarMotionDetectionDay)).setProgress(70);
        modes.performItemClick(modes.getAdapter().getView(software, null, modes), software, software);
        shadowOf(advanced).receiveResult(opened.intent, shadowOf(detectMode).getResultCode(), shadowOf(detectMode).getResultIntent());
        waitFor("the mode on the camera", () -> yard.camera.setting(IOCTRL_TYPE_GETDETECTMODE_REQ)[0] == 3
                && yard.camera.setting(IOCTRL_TYPE_GET_MOTION_SENSITIVITY_REQ)[0] == 70);

        // back in ActivitySetting and Advanced again: the camera's mode and level
        advancedController.pause().stop().destroy();
        ActivitySettingAdvanced again = advanced(ADMIN);
        waitFor("the camera's mode", () -> text(again, R.id.txtDetectMode).equals(app.getString(R.string.detect_mode_software))
                && text(again, R.id.txtMotionDetectionDay).endsWith(":70%"));
    }

    /** The motion mask and the privacy mask, each chosen from the mask row, drawn and submitted, reach the camera. */
    @Test
    public void motionMaskAndPrivacyMaskReachTheCamera() {
        yard.camera.setup.setAdminPassword(ADMIN);
        startYard();
        ActivitySettingAdvanced advanced = advanced(ADMIN);
        for (int mask = 0; mask <= 1; mask++) {
            advanced.findViewById(R.id.linoutMotionMask).performClick();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(mask);
            Intent intent = shadowOf(advanced).getNextStartedActivity();
            assertEquals(ActivityMotionMask.class.getName(), intent.getComponent().getClassName());
            ActivityMotionMask editor = Robolectric.buildActivity(ActivityMotionMask.class, intent).setup().get();
            waitFor("the camera's mask", () -> !ShadowDialog.getLatestDialog().isShowing());
            // the right two fifths masked, then submitted
            editor.findViewById(R.id.motionMaskButtonTwoFifthsOfTheRight).performClick();
            editor.findViewById(R.id.motionMaskBtnSubmit).performClick();
            waitFor("the editor closed", editor::isFinishing);
        }
        // the motion mask has a bit for each free cell of its 5 x 5 grid, the privacy mask a '1' for each masked
        // cell of its 40 x 24 grid after a 4-byte head
        int motion = Packet.byteArrayToInt_Little(yard.camera.setting(IOCTRL_TYPE_GET_MOTION_MASK_REQ), 0);
        byte[] privacy = yard.camera.setting(IOCTRL_TYPE_GET_VIDEO_PRIVACY_MASK_REQ);
        for (int row = 0; row < 5; row++) {
            assertEquals("free left, masked right", 1, (motion >> row * 5 & 1) - (motion >> row * 5 + 4 & 1));
        }
        for (int row = 0; row < 24; row++) {
            assertEquals("free left, masked right", "01", "" + (char) privacy[4 + row * 40] + (char) privacy[4 + row * 40 + 39]);
        }
    }

    /** The time stamp's board colour and its position, dragged to the lower right, reach the camera. */
    @Test
    public void timeStampColourAndPositionReachTheCamera() {
        yard.camera.setup.setAdminPassword(ADMIN);
        startYard();
        ActivitySettingAdvanced advanced = advanced(ADMIN);
        advanced.findViewById(R.id.linoutTimeStamp).performClick();
        Intent intent = shadowOf(advanced).getNextStartedActivity();
        assertEquals(ActivityTimeStamp.class.getName(), intent.getComponent().getClassName());
        ActivityTimeStamp stamp = Robolectric.buildActivity(ActivityTimeStamp.class, intent).setup().get();
        View overlay = stamp.findViewById(R.id.TimeStampLayout);
        waitFor("the camera's time stamp", () -> overlay.getVisibility() == View.VISIBLE);

        stamp.findViewById(R.id.TimeStampButton2).performClick();
        View root = stamp.findViewById(R.id.TimeStampRootLayout);
        overlay.performLongClick();
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
            root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action)
                    .setX(root.getWidth() * 0.9f).setY(root.getHeight() * 0.9f).setLocalState(overlay).build());
        }
        stamp.findViewById(R.id.TimeStampBtnSubmit).performClick();
        waitFor("the editor closed", stamp::isFinishing);

        Ex_IOCTRLTimestamp held = new Ex_IOCTRLTimestamp();
        held.setData(yard.camera.setting(Ex_IOCTRLTimestamp.GET_TIMESTAMP_REQ));
        assertEquals(Ex_IOCTRLTimestamp.PALETTE_COLOR_GREEN, held.getBoardColor());
        assertEquals(Ex_IOCTRLTimestamp.ALIGN_BOTTOM_RIGHT, held.getPosition());
    }

    /**
     * The form that ActivityMain's forced change opens for a camera with the default view password: its checks,
     * then the new password on the camera and kept by the app, so that after a restart the camera is reached with it.
     */
    @Test
    public void viewPasswordFormChecksThenTheNewPasswordWorksAfterARestart() throws Exception {
        DatabaseHelper.addCamera(app, porch.name, porch.did, porch.password);
        start(PORCH);
        row(PORCH).findViewById(R.id.snapshot).performClick();
        ShadowActivity.IntentForResult change = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityModifyPassword.class.getName(), change.intent.getComponent().getClassName());
        ActivityModifyPassword form = Robolectric.buildActivity(ActivityModifyPassword.class, change.intent).setup().get();

        // empty, the same as the old one, not confirmed, a factory password: each refused, the form stays
        String[][] refused = {{"", ""}, {porch.password, porch.password}, {"porch7", "porch8"}, {"admin", "admin"}};
        int[] tips = {R.string.tips_all_field_can_not_empty, R.string.tips_new_passwords_the_same_as_old,
                R.string.toast_new_and_confirm_psw_not_match};
        for (int i = 0; i < refused.length; i++) {
            ((EditText) form.findViewById(R.id.edtNewPassword)).setText(refused[i][0]);
            ((EditText) form.findViewById(R.id.edtConfirmPassword)).setText(refused[i][1]);
            form.findViewById(R.id.advModifyPwdBtnSave).performClick();
            assertFalse(form.isFinishing());
            if (i < tips.length) {
                assertEquals(app.getString(tips[i]), ShadowToast.getTextOfLatestToast());
            }
        }
        // the factory password gets the failure dialog
        dialogWith(R.id.btn_pwd_fail_ok).findViewById(R.id.btn_pwd_fail_ok).performClick();

        ((EditText) form.findViewById(R.id.edtNewPassword)).setText("porch7");
        ((EditText) form.findViewById(R.id.edtConfirmPassword)).setText("porch7");
        form.findViewById(R.id.advModifyPwdBtnSave).performClick();
        assertTrue(form.isFinishing());
        shadowOf(main).receiveResult(change.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor("the camera's new password", () -> "porch7".equals(porch.camera.password())
                && "porch7".equals(P2PDevHelper.getP2PDev(PORCH).getView_pwd()));

        // a new start over the same database reaches the camera with it
        exit();
        resetSingletons();
        start(PORCH);
        assertEquals("porch7", P2PDevHelper.getP2PDev(PORCH).getView_pwd());
    }
}
