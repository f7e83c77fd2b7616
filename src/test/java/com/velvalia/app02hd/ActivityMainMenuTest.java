/*
 * Launches MainApplication and ActivityMain under Robolectric with cameras of a DeviceStandIn
 * stored in the database, then does each main-menu job through ActivityMain's own views. The jobs
 * are deleting in edit mode with push unmapping, drag reordering, quad slots, the privacy
 * announcement and info menu, the hidden settings screen, the engineering list exchange over the
 * LAN and database import. start stores the given cameras and waits for every row to read Online.
 * exit destroys the activity and waits until the P2P layer is released. restart chains exit,
 * resetSingletons and a start with no new cameras, so only what the database and preferences hold
 * survives it. All waiting goes through idleUntil, which idles the main looper until a condition
 * holds or 15 s pass.
 */
package com.velvalia.app02hd;

import static com.velvalia.app02hd.AppTestSupport.findText;
import static com.velvalia.app02hd.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gcm.NotificationHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.kyleduo.switchbutton.SwitchButton;
import com.torriza.sighthd.BuildConfig;
import com.torriza.sighthd.R;
import com.velvalia.P2PDev;
import com.velvalia.SearchDID;
import com.velvalia.SearchLAN_Result;
import com.velvalia.helper.DatabaseHelper;
import com.velvalia.helper.NetworkHelper;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.helper.ServerUtilities;
import com.velvalia.utility.ScrollListenerWebView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;
import standin.PushServerStandIn;

/**
 * The main menu's jobs from the start: the app is launched as Android launches it (MainApplication, then ActivityMain) with cameras
 * of the device stand-in stored, and each job is done through ActivityMain's own buttons, menus and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainMenuTest {
    private static final String FRONT = "HD-00112233-ABCDE";
    private static final String GARDEN = "HD-00445566-FGHIJ";

    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceStandIn devices = new DeviceStandIn();
    private ActivityController<ActivityMain> controller;
    private ActivityMain main;

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        devices.add(FRONT, "Front door", "4321ab", "DC-X2");
        devices.add(GARDEN, "Garden", "8765cd", "WAPP-RAS");
        devices.start(0);
    }

    @After
    public void tearDown() throws Exception {
        exit();
        devices.stop();
        // Both flags are static and a test may change them, so they are reset for the tests that
        // follow.
        ActivityMain.b_Engineering_type = false;
        ActivityMain.SHOW_HIDE_MENU = false;
    }

    // ---- the shared setup: stand-ins, stored cameras, launch, idle until a condition ----

    /** The app's process-wide singletons, as a newly started app process has them. */
    private static void resetSingletons() throws Exception {
        // The helpers that hold process-wide instances, including SearchDID, whose socket field
        // the engineering test reads.
        AppTestSupport.reset(P2PDevHelper.class, DatabaseHelper.class, NetworkHelper.class,
                ServerUtilities.class, NotificationHelper.class, SearchDID.class);
    }

    /** Stores these cameras of the stand-in, launches ActivityMain and waits until every stored one shows its live status. */
    private void start(String... dids) {
        for (String did : dids) {
            DeviceStandIn.Device d = device(did);
            DatabaseHelper.addCamera(app, d.name, d.did, d.password);
        }
        // The count covers every camera in the database, including those from an earlier run when
        // called through restart.
        int stored = P2PDevHelper.getInstance(app).getDatabaseCount(app);
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        main = controller.get();
        // Every row must end in " Online", e.g. "Front door Online"; with no cameras stored the
        // condition holds as soon as the list is empty.
        idleUntil("all online", () -> rows().size() == stored && rows().stream().allMatch(r -> r.endsWith(" Online")));
    }

    /** Leaves the app as its Exit does (exitApp releases the devices on a worker thread) and waits for the release. */
    private void exit() throws Exception {
        // A no-op when nothing was launched, so tearDown also works for tests that failed before
        // start.
        if (controller == null) {
            return;
        }
        // Lifecycle steps in order; clearing controller makes a second exit do nothing.
        controller.pause().stop().destroy();
        controller = null;
        idleUntil("P2P released", AppTestSupport::p2pReleased);
    }

    private void restart() throws Exception {
        // exit waits for the P2P release before the singletons are replaced, then the app is
        // launched again from the stored state only.
        exit();
        resetSingletons();
        start();
    }

    private DeviceStandIn.Device device(String did) {
        return devices.devices().stream().filter(d -> d.did.equals(did)).findFirst().get();
    }

    private void idleUntil(String what, BooleanSupplier condition) {
        // The deadline is checked before each idle, and the failure message carries the rows as
        // shown at that moment.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + " " + rowsOrNone(), System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private String rowsOrNone() {
        // main is null before the first launch, where rows() would have no activity to search.
        return main == null ? "" : rows().toString();
    }

    private RecyclerView list() {
        return main.findViewById(R.id.DevicesListRecycleView);
    }

    /** The device list's rows as shown: "name status". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list();
        // Only children currently laid out are read, so rows scrolled off screen are missing; a
        // missing list gives an empty result.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.cam_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.cam_status1)).getText());
        }
        return rows;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (String row : rows()) {
            // Cuts the last word, the status; "Front door Online" becomes "Front door".
            names.add(row.substring(0, row.lastIndexOf(' ')));
        }
        return names;
    }

    private View row(String name) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches on the exact name among the laid-out children; the error lists the rows that
            // were found.
            if (((TextView) list.getChildAt(i).findViewById(R.id.cam_name)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + rows());
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /** Taps an item of the QuickAction menu that is showing. */
    private void tapMenuItem(String title) {
        // The newest popup of the application must be showing; the title's parent view is the one
        // clicked, and the popup must close after the tap.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View item = findText(popup.getContentView(), title);
        assertNotNull("menu item " + title, item);
        ((View) item.getParent()).performClick();
        assertFalse(popup.isShowing());
        idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialogTitled(String title) {
        // Only a showing AlertDialog whose title matches exactly is returned, and null if there is
        // none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static String pref(Context context, String file, String key) {
        // Reads a string from a named preferences file and gives null when the key is absent.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void deleteInEditModeUnmapsRemovesAndKeepsOrDeletesVideos() throws Exception {
        PushServerStandIn push = new PushServerStandIn();
        startPushServer(push);
        try {
            // each camera's recordings in its own folder
            File video = new File(P2PDev.getStorageRoot(), "record/" + GARDEN + "/video_20240102_030405.mp4");
            File frontVideo = new File(P2PDev.getStorageRoot(), "record/" + FRONT + "/video_20240102_030405.mp4");
            // Both recording folders exist before launch, so deleting one camera can be seen to
            // affect only its own folder.
            assertTrue(video.getParentFile().mkdirs() && video.createNewFile());
            assertTrue(frontVideo.getParentFile().mkdirs() && frontVideo.createNewFile());
            start(FRONT, GARDEN);
            // mapped on the push server when they authorised
            idleUntil("both mapped", () -> ServerUtilities.getInstance().getToken() != null
                    && push.mappings(ServerUtilities.getInstance().getToken()).containsAll(Arrays.asList(FRONT, GARDEN)));
            // The token is captured once and used for every later mapping lookup.
            String token = ServerUtilities.getInstance().getToken();

            // edit mode (the settings button) shows each row's delete button
            assertEquals(View.GONE, row("Front door").findViewById(R.id.dev_btn_delete).getVisibility());
            click(R.id.img_setting);
            View delete = row("Front door").findViewById(R.id.dev_btn_delete);
            assertEquals(View.VISIBLE, delete.getVisibility());
            delete.performClick();
            idle();
            // The confirmation is the latest AlertDialog, titled tips_del1 and naming the camera
            // in quotes.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.tips_del1), shadowOf(dialog).getTitle().toString());
            assertEquals("Delete 'Front door' ?", text(dialog, R.id.dlg_del_msg));
            // Ticking the check box keeps Garden's video file when the first camera is deleted.
            CheckBox keepVideos = dialog.findViewById(R.id.dlg_del_checkBox);
            keepVideos.setChecked(true);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Unmapping runs asynchronously, so the test waits for the push server before checking
            // the rest.
            idleUntil("unmapped", () -> !push.mappings(token).contains(FRONT));

            assertEquals(List.of("Garden Online"), rows());
            assertNull(DatabaseHelper.querySystemName(app, FRONT));
            assertNull(P2PDevHelper.getP2PDev(FRONT));
            assertEquals("[" + GARDEN + "]", push.mappings(token).toString());
            // Among the broadcasts, one has msgType "unpair" and the deleted DID.
            assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(mqtt ->
                    ("unpair " + FRONT).equals(mqtt.getStringExtra("msgType") + " " + mqtt.getStringExtra("DID"))));
            assertTrue(video.exists());

            // the last one, videos not kept: they are deleted and the empty-list screen shows
            click(R.id.img_setting);
            row("Garden").findViewById(R.id.dev_btn_delete).performClick();
            idle();
            // The check box is left unticked here, so Garden's video is deleted while FRONT's
            // folder is untouched.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idleUntil("unmapped", () -> push.mappings(token).isEmpty());
            assertFalse(video.exists());
            assertTrue(frontVideo.exists());
            assertNull(DatabaseHelper.querySystemName(app, GARDEN));
            // viewLoadDb is in the layout once no cameras remain.
            assertNotNull(main.findViewById(R.id.viewLoadDb));
        } finally {
            // The push server is stopped in finally, so its port is free for the next test even
            // after a failure.
            push.stop();
        }
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void rowDraggedBelowTheNextKeepsItsPlaceAfterRestart() throws Exception {
        start(FRONT, GARDEN);
        assertEquals(List.of("Front door", "Garden"), names());

        // long press on the first row, then drag it down over the second (ItemTouchHelper with RecycleItemMoveCallback)
        RecyclerView list = list();
        View first = list.getChildAt(0);
        // room to drag within the list (ItemTouchHelper's auto-scroll at the edge would spin the paused looper)
        assertTrue(list.getChildAt(1).getBottom() + first.getHeight() < list.getHeight());
        float x = first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling past the long-press timeout, plus 100 ms, lets ItemTouchHelper start the drag
        // before any move.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // Ten moves of 0.15 row heights each, 1.5 rows in all; with 100 px rows y moves down 15,
        // 30, up to 150 px.
        for (int i = 1; i <= 10; i++) {
            long now = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x, y + first.getHeight() * 0.15f * i, 0));
            idle();
        }
        long up = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.5f, 0));
        idle();
        assertEquals(List.of("Garden", "Front door"), names());

        // The new order must come back from storage after a restart that adds no cameras.
        restart();
        assertEquals(List.of("Garden", "Front door"), names());
    }

    @Test
    public void quadOnPhoneAsksForSlots_onTabletSegmentsAssignAndClearSlotsAndShowViewOpensQuad() throws Exception {
        start(FRONT, GARDEN);
        // a phone: the quad button opens quad view directly; with no slot set it tells how and enters edit mode
        click(R.id.img_quad_view);
        assertEquals(main.getString(R.string.quad_view_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row("Front door").findViewById(R.id.dev_btn_delete).getVisibility());
        assertNull(shadowOf(main).peekNextStartedActivityForResult());

        // a tablet: the quad button's menu; "quad setting" shows each row's segment, a tap takes or frees a slot
        RuntimeEnvironment.setQualifiers("xlarge-land");
        restart();
        click(R.id.text_quad_view);
        tapMenuItem(main.getString(R.string.quad_setting));
        // Front takes slot 1 and Garden slot 2; a second tap on Front frees its slot and clears
        // its text, giving " 2".
        segment("Front door").performClick();
        idle();
        segment("Garden").performClick();
        idle();
        assertEquals("1 2", segment("Front door").getText() + " " + segment("Garden").getText());
        segment("Front door").performClick();
        idle();
        assertEquals(" 2", segment("Front door").getText() + " " + segment("Garden").getText());
        MainApplication application = (MainApplication) app;
        // Slots are indexed from 0, so Garden's shown "2" is index 1 and the others are null.
        assertEquals(Arrays.asList(null, GARDEN, null, null), Arrays.asList(application.getQuadViewDeviceId(0),
                application.getQuadViewDeviceId(1), application.getQuadViewDeviceId(2), application.getQuadViewDeviceId(3)));
        // After this tap the segments are hidden.
        click(R.id.text_quad_view);
        assertEquals(View.GONE, segment("Garden").getVisibility());

        click(R.id.text_quad_view);
        tapMenuItem(main.getString(R.string.quad_show_view));
        idleUntil("quad view", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult quad = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityLiveViewQuad.class.getName(), quad.intent.getComponent().getClassName());
        assertEquals(ActivityMain.RESULT_REQ_CAMERA_VIEW, quad.requestCode);
        // The intent carries segment1 and no segment0, matching the slot assignment above.
        assertEquals(1, quad.intent.getIntExtra("segment1", -1));
        assertFalse(quad.intent.hasExtra("segment0"));
    }

    private TextView segment(String name) {
        return row(name).findViewById(R.id.dev_segment);
    }

    @Test
    public void gdprReadAndAgreed_menuTogglesKeptInPreferences_aboutShowsVersions() throws Exception {
        // A single camera is enough, and the announcement appears at this first start.
        start(FRONT);
        // the announcement at the first start; its details are the asset, to be read to the end before agreeing
        AlertDialog gdpr = dialogTitled(main.getString(R.string.privacy_policy));
        assertNotNull(gdpr);
        // The dialog cannot be cancelled, and its message is privacy_policy_content.
        assertFalse(shadowOf(gdpr).isCancelable());
        assertEquals(main.getString(R.string.privacy_policy_content), shadowOf(gdpr).getMessage().toString());
        // The negative button opens the details dialog, whose action bar is hidden.
        gdpr.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, policy.findViewById(R.id.gdprActionBar).getVisibility());
        ScrollListenerWebView page = (ScrollListenerWebView) ((ViewGroup) policy.findViewById(R.id.policyView)).getChildAt(0);
        assertEquals("file:///android_asset/gdpr_announcement_en.htm", shadowOf(page).getLastLoadedUrl());
        // open() throws if the loaded asset is not in the app, so the URL above points at a real
        // file.
        main.getAssets().open("gdpr_announcement_en.htm").close();
        TextView agree = policy.findViewById(R.id.textViewAgree);
        assertEquals(View.GONE, agree.getVisibility());
        // The agree link is hidden until the page is scrolled; a scroll of 100 shows it.
        page.scrollTo(0, 100);
        assertEquals(View.VISIBLE, agree.getVisibility());
        agree.performClick();
        assertFalse(policy.isShowing());
        // Agreeing closes the dialog and stores value_on in omg_preference.
        assertEquals("value_on", pref(app, "omg_preference", "key_agree_gdpr_announcement"));

        // the info menu's toggles: each tick is stored at once
        assertEquals("value_off", toggle(R.string.txtVideoHwDecodeEnable, "key_liveview_hw_decode_switch"));
        assertEquals("value_off", toggle(R.string.optEventSnapshot, "key_event_snapshot_switch"));
        assertEquals("value_on", toggle(R.string.txtVideoHwDecodeEnable, "key_liveview_hw_decode_switch"));

        click(R.id.img_info);
        tapMenuItem(main.getString(R.string.optAbout));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about instanceof AboutDialog);
        assertEquals(main.getString(R.string.app_name), shadowOf(about).getTitle().toString());
        // The version line is "V" plus BuildConfig.VERSION_NAME, and the API line names
        // P2PDev.getApiVersion().
        assertEquals("V" + BuildConfig.VERSION_NAME, text(about, R.id.app_version));
        assertEquals("P2P API version: " + P2PDev.getApiVersion(), text(about, R.id.api_ver));
        assertEquals(main.getString(R.string.about_url), text(about, R.id.web_url));
    }

    /** Ticks the option of a menu item's dialog; the dialog showed the stored state. Returns the stored value. */
    private String toggle(int item, String key) {
        // The stored value is read before the dialog opens; the first option's check state must
        // agree with it, value_on meaning checked.
        String before = pref(app, "omg_preference", key);
        click(R.id.img_info);
        tapMenuItem(main.getString(item));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView option = dialog.getListView();
        assertEquals("value_on".equals(before), option.isItemChecked(0));
        // The first option is clicked through the list, then the positive button confirms and the
        // value is read back.
        option.performItemClick(option.getAdapter().getView(0, null, option), 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return pref(app, "omg_preference", key);
    }

    @Test
    public void sevenTapsOnApiVersionOpenSettings_switchKept_qrExport_backupRestore_quickAdd() throws Exception {
        start(FRONT);
        // Waits for the model because the camera's QR text includes it.
        idleUntil("model", () -> "DC-X2".equals(P2PDevHelper.getP2PDev(FRONT).getModelName()));
        // Six taps on the API version open nothing; after seven, CommonSettingsActivity is started
        // for RESULT_COMMON_SETTINGS.
        tapApiVersionAndClose(6);
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        tapApiVersionAndClose(7);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CommonSettingsActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(ActivityMain.RESULT_COMMON_SETTINGS, opened.requestCode);
        // The settings screen is built from the recorded intent, as Android would start it.
        CommonSettingsActivity settings = Robolectric.buildActivity(CommonSettingsActivity.class, opened.intent).setup().get();
        ExpandableListView items = settings.findViewById(R.id.expandableListView);

        // a switch: stored, and shown on when the screen opens again
        SwitchButton sessionInfo = item(items, "Show Session Info").findViewById(R.id.listItemSwitch);
        assertFalse(sessionInfo.isChecked());
        sessionInfo.performClick();
        // A single click stores sw_enabled under show_session_info in preference_common_settings.
        assertEquals("sw_enabled", pref(settings, "preference_common_settings", "show_session_info"));
        // A second instance reads the stored value and shows the switch on; clicking it off makes
        // showSessionInfoEnabled false.
        CommonSettingsActivity again = Robolectric.buildActivity(CommonSettingsActivity.class, opened.intent).setup().get();
        SwitchButton shownAgain = item(again.findViewById(R.id.expandableListView), "Show Session Info").findViewById(R.id.listItemSwitch);
        assertTrue(shownAgain.isChecked());
        shownAgain.performClick();
        assertFalse(CommonSettingsActivity.showSessionInfoEnabled());

        // the camera's row carries its QR code: base64 of "did,model,password,name"
        ImageView qr = item(items, "Front door(DC-X2)").findViewById(R.id.listItemIvIcon);
        assertEquals(FRONT + ",DC-X2,4321ab,Front door", decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        // the database backed up to <storage>/<app_name>/camera.db and restored from there
        File backup = new File(P2PDev.getStorageRoot(), "IP Camera/camera.db");
        clickItem(items, "Database backup");
        assertTrue(backup.isFile());
        // Renaming after the backup makes the restore visible: the stored name returns to Front
        // door.
        DatabaseHelper.updateCameraName(app, "Renamed", P2PDevHelper.getP2PDev(FRONT).get_id());
        assertEquals("Renamed", DatabaseHelper.querySystemName(app, FRONT));
        clickItem(items, "Database restore");
        assertEquals("Front door", DatabaseHelper.querySystemName(app, FRONT));
        assertEquals(100, shadowOf(settings).getResultCode());

        // quick add: the LAN search finds both cameras; the new one is stored with 0000 and the screen closes
        clickItem(items, "Quick add all devices");
        Dialog searching = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.setting_wizard_searching_for_camera), String.valueOf(shadowOf(searching).getTitle()));
        // Quick add finishes the screen on its own; GARDEN, which was not stored before, is added
        // with password 0000.
        idleUntil("quick add", settings::isFinishing);
        assertEquals("0000", DatabaseHelper.queryViewPassword(app, GARDEN));
        // The settings result goes back to ActivityMain as its activity result, which reloads the
        // list with the new camera.
        shadowOf(main).receiveResult(opened.intent, shadowOf(settings).getResultCode(), null);
        idleUntil("list reloaded", () -> names().equals(List.of("Front door", "Garden45566")));
    }

    private void tapApiVersionAndClose(int taps) {
        // Each call opens a new About dialog, taps api_ver the given number of times, then closes
        // it with the positive button.
        click(R.id.img_info);
        tapMenuItem(main.getString(R.string.optAbout));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < taps; i++) {
            about.findViewById(R.id.api_ver).performClick();
        }
        about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The row of the settings list whose title starts so, as the list shows it. */
    private static View item(ExpandableListView items, String title) {
        // Walks every group and child, matching child text by prefix; the group is expanded so the
        // child has a flat list position.
        android.widget.ExpandableListAdapter adapter = items.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (String.valueOf(adapter.getChild(g, c)).startsWith(title)) {
                    items.expandGroup(g);
                    View view = adapter.getChildView(g, c, false, null, items);
                    // clickItem needs the flat position that performItemClick expects, so it is
                    // derived from the packed child position and kept on the view.
                    view.setTag(R.id.tag_item, items.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)));
                    return view;
                }
            }
        }
        throw new AssertionError("no item " + title);
    }

    private void clickItem(ExpandableListView items, String title) {
        View view = item(items, title);
        // The click goes through the list with the stored flat position, as a tap on that row
        // would.
        items.performItemClick(view, (Integer) view.getTag(R.id.tag_item), 0);
        idle();
    }

    private static String decodeQr(Bitmap bitmap) throws Exception {
        // ARGB pixels become luminance, then a binarised image for the QR reader; the decoded text
        // is Base64, here "did,model,password,name".
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        return new String(Base64.getDecoder().decode(text), "UTF-8");
    }

    @Test
    public void engineeringAddMenuReceivesAndSendsTheDeviceListBetweenTwoPhones() throws Exception {
        start(FRONT);
        // the add button's long press shows the engineering menu only in engineering mode (live view toggles it)
        main.findViewById(R.id.img_add_device).performLongClick();
        assertNull(shadowOf(app).getLatestPopupWindow());
        ActivityMain.b_Engineering_type = true;

        // the other phone on this LAN runs the app too (its own SearchDID) and sends its list: one camera
        SearchDID otherPhone = otherAppsSearchDID();
        P2PDev garden = P2PDev.getInstance(app, GARDEN);
        garden.setCam_name("Garden");
        garden.setView_pwd("654321");
        // The port is registered before the other phone's socket binds it.
        nextListeningPort();
        // waitDevicesListRequest blocks until a request comes, so it runs on its own thread and is
        // joined later.
        Thread sending = new Thread(() -> otherPhone.waitDevicesListRequest(List.of(garden)));
        sending.start();
        awaitListening(otherPhone);
        main.findViewById(R.id.img_add_device).performLongClick();
        tapMenuItem("Receive device list");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.setting_wizard_searching_for_camera), String.valueOf(shadowOf(progress).getTitle()));
        // The received camera is stored with the other phone's password and shown by its name.
        idleUntil("list received", () -> names().equals(List.of("Front door", "Garden")));
        assertFalse(progress.isShowing());
        assertEquals("654321", DatabaseHelper.queryViewPassword(app, GARDEN));
        sending.join();

        // this phone sends its list; the other phone's app receives it (as its LanSearchDialog asks)
        nextListeningPort();
        main.findViewById(R.id.img_add_device).performLongClick();
        tapMenuItem("Send device list");
        awaitListening(SearchDID.geInstance(app));
        List<String> received = new ArrayList<>();
        // searchDevicesList gives each sent camera; user data carries the password, e.g. "4321ab"
        // for FRONT.
        otherPhone.setTimeout(2500).searchDevicesList(list -> {
            for (SearchLAN_Result result : list) {
                received.add(result.getDevId() + " " + result.getDeviceName() + " " + result.getUserData());
            }
        });
        assertEquals(List.of(FRONT + " Front door 4321ab", GARDEN + " Garden 654321"), received);
    }

    /** The other phone's app has its own SearchDID, a singleton of that app's process. */
    private SearchDID otherAppsSearchDID() throws Exception {
        // The static field s holds this app's SearchDID; clearing it makes geInstance build a
        // second one, and putting it back leaves this app's own in place.
        Field s = SearchDID.class.getDeclaredField("s");
        s.setAccessible(true);
        Object thisApps = s.get(null);
        s.set(null, null);
        SearchDID other = SearchDID.geInstance(app);
        s.set(null, thisApps);
        return other;
    }

    /** The next SearchDID socket binds a free port, which the LAN stand-in passes the phones' broadcasts to. */
    private void nextListeningPort() throws Exception {
        try (DatagramSocket free = new DatagramSocket(0)) {
            System.setProperty("lansearch.localPort", String.valueOf(free.getLocalPort()));
            devices.lanSearch.phones.add(free.getLocalPort());
        }
    }

    private void awaitListening(SearchDID searchDID) throws Exception {
        // The socket field becomes non-null once the SearchDID has bound; the property is then set
        // back to 0 so later sockets do not reuse that port.
        Field socket = SearchDID.class.getDeclaredField("socket");
        socket.setAccessible(true);
        idleUntil("listening", () -> {
            try {
                return socket.get(searchDID) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        System.setProperty("lansearch.localPort", "0");
    }

    @Test
    public void longPressOnTheEmptyListImportsCameraDbFromStorage() throws Exception {
        // <storage>/<app_name>/camera.db, the backup of another database that holds two cameras
        DatabaseHelper.addCamera(app, "Front door", FRONT, "4321ab");
        DatabaseHelper.addCamera(app, "Garden", GARDEN, "8765cd");
        File backup = new File(P2PDev.getStorageRoot(), "IP Camera/camera.db");
        assertTrue(backup.getParentFile().mkdirs());
        DatabaseHelper.getInstance(app).backup(app, backup.getPath());
        assertTrue(app.deleteDatabase("CameraDB1"));
        resetSingletons();

        // With no cameras stored, start returns once the list is empty, and the long press imports
        // the backup.
        start();
        View loadDb = main.findViewById(R.id.viewLoadDb);
        assertTrue(loadDb.performLongClick());
        idle();
        assertEquals(List.of("Front door", "Garden"), names());
        assertEquals("8765cd", DatabaseHelper.queryViewPassword(app, GARDEN));
    }

    /** fcm_server_url names port 8081; another run on this machine may hold it for a moment. */
    private static void startPushServer(PushServerStandIn push) throws Exception {
        // Up to 101 attempts, 100 ms apart, about 10 s; the last BindException is rethrown.
        for (int i = 0; ; i++) {
            try {
                push.start(8081);
                return;
            } catch (BindException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }
}
