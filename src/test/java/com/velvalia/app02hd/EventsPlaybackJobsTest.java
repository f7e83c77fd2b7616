/*
 * Drives the event-list and playback screens end to end under Robolectric, from ActivityMain's
 * launch to what the camera held by DeviceStandIn received or kept. Each test adds a camera to
 * DeviceStandIn, and openEvents starts the devices, stores the camera and opens its event list.
 * The screens are then driven by taps and dialog buttons and checked by polling with waitFor. next
 * and back move between screens in Android's lifecycle order and record every controller in
 * controllers. tearDown relies on that list to destroy the screens and to wait for the P2P
 * sessions to close before stopping the devices. The two shadow classes keep the media player's
 * surface or playback parameters so the tests can read them back.
 */
package com.velvalia.app02hd;

import static com.velvalia.app02hd.AppTestSupport.idle;
import static com.velvalia.app02hd.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Environment;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.p2p.extend.Ex_DayTime_t;
import com.torriza.sighthd.R;
import com.velvalia.P2PDev;
import com.velvalia.helper.DatabaseHelper;
import com.velvalia.helper.NetworkHelper;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.helper.ServerUtilities;
import com.velvalia.liveview.VideoPlayback;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.CameraProtocol;
import standin.DeviceStandIn;

/**
 * The event and playback jobs, each from the start: ActivityMain as the app launches it, its Events button,
 * then a camera's event button, against the device stand-in's cameras and the events they hold (storage mounted).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h800dp")
public class EventsPlaybackJobsTest {
    /**
     * One application per test; the helpers' singletons are reset against it in setUp.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceStandIn devices = new DeviceStandIn();
    /**
     * Every controller that next, openEvents or a test built, in opening order, so tearDown can
     * destroy the newest screen first.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Each MediaPlayer the app creates, filled by the create listener set in setUp; tests read the
     * last one to find the player a screen uses.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityMain main;
    /**
     * Set once openEvents has started the devices, so tearDown waits for sessions and stops them
     * only in tests that opened any.
     */
    private boolean started = false;

    @Before
    public void setUp() throws Exception {
        // Native graphics let the decoded frames and thumbnails become real bitmaps.
        AppTestSupport.initNativeGraphics();
        AppTestSupport.reset(P2PDevHelper.class, DatabaseHelper.class, NetworkHelper.class, ServerUtilities.class);
        // Mounted storage lets downloads and the event folder be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the phone's media framework: every file plays for 3 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Records each player as it is made, so a test can find it after the screen created it out
        // of sight.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() throws Exception {
        // Walks backwards so a screen opened later goes before the one beneath it, as when Android
        // unwinds a back stack.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<?> c = controllers.get(i);
            // Screens that back() already destroyed are skipped; destroying twice would throw.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        if (started) {
            // The devices stop only after the app has closed every session and released P2P, so no
            // close request meets a stopped device.
            waitFor("the sessions closed", () -> devices.sessions().isEmpty());
            waitFor("P2P released", AppTestSupport::p2pReleased);
            devices.stop();
        }
    }

    /** Launches ActivityMain with the camera stored, waits for it online, taps Events and the camera's event button. */
    private Activity openEvents(DeviceStandIn.Device camera) throws Exception {
        return openEvents(camera, true);
    }

    /** As openEvents, with the list's live picture of the camera done, or still pending (pictureDone false). */
    private Activity openEvents(DeviceStandIn.Device camera, boolean pictureDone) throws Exception {
        // Port 0 lets DeviceStandIn pick a free port.
        devices.start(0);
        started = true;
        DatabaseHelper.addCamera(app, camera.name, camera.did, camera.password);
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        controllers.add(controller);
        // The main screen is kept in the field, although only openEvents reads it.
        main = controller.get();
        // Index 0 is the one camera stored just above.
        P2PDev dev = P2PDevHelper.getP2PDev(0);
        // With pictureDone false the wait ends while the live picture is still being taken, so the
        // later tap lands during it.
        waitFor("the camera online, its live picture done or pending", () -> dev.isAuthorized()
                && (pictureDone ? dev.getSnapshot() != null && !dev.isGetRealPic() : dev.isGetRealPic()));
        // The Events button turns the device list into its events mode; idle lets the rows redraw
        // before the row's button is looked up.
        main.findViewById(R.id.img_event).performClick();
        idle();
        RecyclerView list = main.findViewById(R.id.DevicesListRecycleView);
        // Only the first row exists, since one camera was stored.
        list.getChildAt(0).findViewById(R.id.dev_btn_event).performClick();
        return next(main);
    }

    private ActivityController<?> controllerOf(Activity activity) {
        // Throws NoSuchElementException if the activity was not built through controllers.
        return controllers.stream().filter(c -> c.get() == activity).findFirst().get();
    }

    /** The screen that from started last, created and resumed while from goes to the background, as Android does. */
    private Activity next(Activity from) throws Exception {
        waitFor("a screen started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // from is paused before the new screen is created and resumed, and stopped only after it,
        // in the order Android uses.
        controllerOf(from).pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        controllers.add(controller);
        controllerOf(from).stop();
        return controller.get();
    }

    /** Back from a screen that finishes itself: it goes, the one below comes back. */
    private void back(Activity screen, Activity below) throws Exception {
        // Waits for the screen to call finish itself, as its back button does.
        waitFor("the screen finished", screen::isFinishing);
        controllerOf(screen).pause();
        // The screen below restarts and resumes before the finished one stops, so its onResume
        // runs while the other is still alive.
        controllerOf(below).restart().resume();
        controllerOf(screen).stop().destroy();
        idle();
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    /**
     * position is the adapter position; the ListView holds views only for the visible rows, so the
     * index is taken relative to the first visible one and the row must be on screen.
     */
    private static View row(Activity list, int position, int id) {
        ListView view = list.findViewById(R.id.lstEventList);
        return view.getChildAt(position - view.getFirstVisiblePosition()).findViewById(id);
    }

    /**
     * When footers are added, the adapter's count includes them, so they are subtracted to count
     * event rows only; an empty list gives 0.
     */
    private static int rows(Activity list) {
        return ((ListView) list.findViewById(R.id.lstEventList)).getAdapter().getCount()
                - ((ListView) list.findViewById(R.id.lstEventList)).getFooterViewsCount();
    }

    private static void clickPositive(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The filter's start date set one day back through its date picker. */
    private static void startADayEarlier(AlertDialog filter) {
        filter.findViewById(R.id.btn_event_startdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar.MONTH is zero-based, which is what updateDate takes, so the date passes through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        clickPositive(picker);
        clickPositive(filter);
    }

    /** The mobile-data warning of a download, answered OK when the phone is on mobile data. */
    private static void acceptMobileWarning() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_mobile_ok) != null) {
            dialog.findViewById(R.id.btn_mobile_ok).performClick();
            idle();
        }
    }

    /**
     * Rounds down to the start of the clock hour: 7 265 000 ms less 65 000 gives 7 200 000.
     * floorMod keeps the remainder non-negative, so a negative time also goes down.
     */
    private static long hourOf(long time) {
        return time - Math.floorMod(time, 3600000L);
    }

    private static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    /**
     * The last hour's events with their thumbnails and the week's chart from the camera's events, a wider filter,
     * a download to a file, then delete one and delete all: gone on the camera too.
     */
    @Test
    public void eventListChartFilterDownloadAndDelete() throws Exception {
        // The camera comes with events of its own; the test reads their times and sizes back from
        // camera.events.
        CameraProtocol camera = devices.add("HD-00112233-ABCDE", "Porch", "porch1", "WAPP-RAS").camera;
        Activity list = openEvents(devices.devices().iterator().next());
        // The last entry is the event the last hour's list shows as its one row.
        long lastHour = camera.events.get(camera.events.size() - 1).utcTime;
        waitFor("the last hour's event with its thumbnail", () -> rows(list) == 1
                && row(list, 0, R.id.snapshot).getVisibility() == View.VISIBLE);
        // The row shows the event time in the list's local format, so both sides are formatted by
        // the same Ex_DayTime_t call.
        assertEquals(Ex_DayTime_t.getLocalFormatTime(lastHour, Ex_DayTime_t.EVENT_LIST_DATE_FORMAT),
                ((TextView) row(list, 0, R.id.time)).getText().toString());
        assertTrue(((ImageView) row(list, 0, R.id.snapshot)).getDrawable() instanceof BitmapDrawable);
        // The chart's bar heights are summed over every data set; the total must equal the
        // camera's event count, one per event.
        float bars = 0;
        BarData chart = ((BarChart) list.findViewById(R.id.chart1)).getData();
        for (int d = 0; d < chart.getDataSetCount(); d++) {
            IBarDataSet set = chart.getDataSetByIndex(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                bars += set.getEntryForIndex(i).getY();
            }
        }
        assertEquals(camera.events.size(), (int) bars);

        list.findViewById(R.id.linoutSearchEvent).performClick();
        startADayEarlier((AlertDialog) ShadowDialog.getLatestDialog());
        // A day back takes in three of the camera's events.
        waitFor("the day's three events", () -> rows(list) == 3);

        row(list, 0, R.id.eventDownload).performClick();
        acceptMobileWarning();
        long first = camera.events.get(0).utcTime;
        // The download's file name comes from the time of the camera's first event, which is what
        // row 0 shows after the wider filter.
        String file = P2PDevHelper.getP2PDev(0).getEventFolderPath() + "/" + Ex_DayTime_t.getVideoFileName(first) + ".mp4";
        waitFor("the download saved", () -> app.getString(R.string.tips_save8).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(camera.playback.file(camera.events.get(0)), read(file));
        // After the download the row's button reads Share instead of Download.
        assertEquals(app.getString(R.string.btn_share), ((TextView) row(list, 0, R.id.eventDownload)).getText().toString());

        // Delete mode shows the check boxes; idle lets them appear before row 0's is tapped.
        list.findViewById(R.id.linoutDelRecFile).performClick();
        idle();
        row(list, 0, R.id.check_del).performClick();
        list.findViewById(R.id.linoutDelectConfirm).performClick();
        clickPositive(ShadowDialog.getLatestDialog());
        // Waits on both the list and the camera, so a row dropped only on the phone does not pass.
        waitFor("the first event removed", () -> rows(list) == 2 && camera.events.stream().noneMatch(e -> e.utcTime == first));

        // Delete-all asks once more; its confirmation empties the camera, then the list.
        list.findViewById(R.id.linoutDeleteAllFiles).performClick();
        clickPositive(ShadowDialog.getLatestDialog());
        waitFor("all removed on the camera", () -> camera.events.isEmpty());
        assertEquals(0, rows(list));
    }

    /**
     * An SD recording tapped while the list's live picture is pending shows its frames; pause and resume reach
     * the camera; a second recording plays too.
     */
    @Test
    public void sdPlaybackShowsFramesPausesAndResumes() throws Exception {
        DeviceStandIn.Device porch = devices.add("HD-00445566-FGHIJ", "Porch", "porch1", "WAPP");
        long now = System.currentTimeMillis();
        // One second into the previous clock hour, which adds a second row to the last hour's
        // list.
        porch.camera.events.add(new CameraProtocol.Event(hourOf(now - 3600000L) + 1000L, 1));
        Activity list = openEvents(porch, false);
        CameraProtocol camera = porch.camera;
        waitFor("the last hour's events", () -> rows(list) >= 2);
        assertTrue("the live picture pending at the tap", P2PDevHelper.getP2PDev(0).isGetRealPic());

        // Opens row 0, then row 1, each as its own playback screen.
        for (int n = 0; n < 2; n++) {
            shadowOf((ListView) list.findViewById(R.id.lstEventList)).performItemClick(n);
            Activity playback = next(list);
            // The resolution label fills in only once decoded frames arrive.
            waitFor("the recording's frames", () -> "320X240".equals(text(playback, R.id.txvReso).toString()));
            if (n == 0) {
                // On this screen the snapshot button toggles pause and resume, so the same tap is
                // made twice.
                playback.findViewById(R.id.btnSnapshot).performClick();
                waitFor("paused on the camera", () -> camera.playback.controls.contains(1)
                        && text(playback, R.id.txvConnectStatus).toString().startsWith(app.getString(R.string.playback_paused)));
                playback.findViewById(R.id.btnSnapshot).performClick();
                waitFor("resumed on the camera", () -> camera.playback.controls.contains(2));
            }
            playback.findViewById(R.id.actionBarBtnBack).performClick();
            back(playback, list);
            // Stop requests add up over the loop: one after the first recording, two after the
            // second.
            long stops = n + 1;
            waitFor("playback stopped", () -> camera.playback.controls.stream().filter(c -> c == 3).count() == stops);
        }
        // One start request for each of the two recordings opened.
        assertEquals(2, camera.playback.controls.stream().filter(c -> c == 0).count());
    }

    /** The list position of the event at time on the OV list (its rows show the local time). */
    private static int position(Activity list, long time) {
        ListView view = list.findViewById(R.id.lstEventList);
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView t = view.getChildAt(i).findViewById(R.id.time);
            if (t != null && t.getText().toString().contains(ActivityScEventListSD.getLocalTime(time))) {
                return view.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    /** An OV camera (cloud) with a video event besides its photo events, its list of the last day. */
    private Activity ovDayList(DeviceStandIn.Device camera, CameraProtocol.Event video) throws Exception {
        // The video event is added before the list opens, so it is in the camera's first reply.
        camera.camera.events.add(video);
        Activity list = openEvents(camera);
        // The OV list shows its filter as it opens, so the filter is the latest dialog without a
        // tap.
        startADayEarlier((AlertDialog) ShadowDialog.getLatestDialog());
        P2PDev dev = P2PDevHelper.getP2PDev(0);
        // the list asked the device info, on which the device list takes a picture from the live stream
        waitFor("the day's four events, the live picture done", () -> rows(list) == 4 && !dev.isGetRealPic());
        return list;
    }

    /** Downloads the event at the row of time; waits for the file saved. */
    private void download(Activity list, long time) throws Exception {
        // The row is found by its time, since the OV list's order is not the camera's.
        row(list, position(list, time), R.id.eventDownload).performClick();
        acceptMobileWarning();
        waitFor("the download saved", () -> app.getString(R.string.tips_save8).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The OV list of a filtered range, a download to the event's file, a batch delete that the camera does. */
    @Test
    public void ovEventListFilterDownloadAndBatchDelete() throws Exception {
        DeviceStandIn.Device porch = devices.add("DO-00778899-KLMNO", "Porch", "porch1", "DP-D2");
        CameraProtocol.Event video = new CameraProtocol.Event(System.currentTimeMillis() - 1800000L, 0);
        Activity list = ovDayList(porch, video);

        download(list, video.utcTime);
        // The saved file must hold the camera's recording byte for byte, at the path P2PDev
        // derives from the event's time.
        assertArrayEquals(porch.camera.playback.file(video), read(P2PDevHelper.getP2PDev(0).getEventFilePath(video.utcTime, 0, 0)));

        // Delete mode, select all, then confirm; the camera deletes them all.
        list.findViewById(R.id.del_recfile_btn).performClick();
        list.findViewById(R.id.del_selall_btn).performClick();
        list.findViewById(R.id.del_confirm_btn).performClick();
        clickPositive(ShadowDialog.getLatestDialog());
        waitFor("all removed on the camera", () -> porch.camera.events.isEmpty());
        assertEquals(0, rows(list));
    }

    /** The phone's media player, which keeps the surface that it draws on (Robolectric's hands it to native code). */
    @Implements(MediaPlayer.class)
    public static class MediaPlayerWithSurface extends ShadowMediaPlayer {
        private Surface surface;

        @Implementation
        protected void setSurface(Surface surface) {
            this.surface = surface;
        }
    }

    /** An OV photo played from the device (type 1), then a stored video (type 3) with sound, on the screen's surface. */
    @Test
    @Config(shadows = MediaPlayerWithSurface.class)
    public void ovPlaybackOfPhotoFromDeviceAndStoredVideo() throws Exception {
        DeviceStandIn.Device porch = devices.add("DO-00778899-KLMNO", "Porch", "porch1", "DP-D2");
        CameraProtocol.Event video = new CameraProtocol.Event(System.currentTimeMillis() - 1800000L, 0);
        Activity list = ovDayList(porch, video);
        // The camera's first event is a photo.
        CameraProtocol.Event photo = porch.camera.events.get(0);

        shadowOf((ListView) list.findViewById(R.id.lstEventList)).performItemClick(position(list, photo.utcTime));
        // A photo event is played from the device, so its screen shows a picture fetched from the
        // camera.
        Activity fromDevice = next(list);
        waitFor("the photo shown", () -> ((ImageView) fromDevice.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
        BitmapDrawable picture = (BitmapDrawable) ((ImageView) fromDevice.findViewById(R.id.imageView)).getDrawable();
        // The fetched photo is 160 pixels wide.
        assertEquals(160, picture.getBitmap().getWidth());
        fromDevice.findViewById(R.id.actionBarBtnBack).performClick();
        back(fromDevice, list);

        // The video is downloaded first so the tap plays the stored file (type 3), not one fetched
        // from the camera.
        download(list, video.utcTime);
        shadowOf((ListView) list.findViewById(R.id.lstEventList)).performItemClick(position(list, video.utcTime));
        Activity stored = next(list);
        assertEquals(3, stored.getIntent().getIntExtra("type", -1));
        // The last player made is the screen's; it must start without the surface being ready.
        waitFor("the stored video playing", () -> !players.isEmpty() && players.get(players.size() - 1).isPlaying());
        assertArrayEquals(porch.camera.playback.file(video), read(stored.getIntent().getStringExtra("filePath")));
        assertFalse("the sound on, as its button shows", ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .isStreamMute(AudioManager.STREAM_MUSIC));
        MediaPlayer player = players.get(players.size() - 1);
        // The surface reaches the player only once the TextureView reports its texture.
        surfaceReady(stored);
        assertNotNull(((MediaPlayerWithSurface) Shadow.extract(player)).surface);
        stored.findViewById(R.id.actionBarBtnBack).performClick();
        back(stored, list);
        // Leaving the screen releases its player, which puts the shadow in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** A stored file that cannot be read, an empty photo or a missing video: the screen says so. */
    @Test
    public void storedFileThatCannotBeReadShowsTheFailure() throws Exception {
        File photo = new File(app.getFilesDir(), "photo.jpg");
        // An empty file, which cannot be shown as a photo.
        assertTrue(photo.createNewFile());
        // Each pair is a path and an eventType: the empty photo with 1, then an .mp4 path that
        // does not exist with 0.
        for (Object[] file : new Object[][]{{photo.getPath(), (byte) 1}, {photo.getPath() + ".mp4", (byte) 0}}) {
            // Reset so the check sees only the toast of this screen.
            ShadowToast.reset();
            Intent intent = new Intent(app, ActivityScPlayBack.class).putExtra("type", 3)
                    .putExtra("filePath", (String) file[0]).putExtra("eventType", (byte) file[1]);
            // Added to controllers so tearDown destroys the screen; started stays false, so no
            // sessions are awaited.
            controllers.add(Robolectric.buildActivity(ActivityScPlayBack.class, intent).setup());
            assertEquals(app.getString(R.string.playback_fail), ShadowToast.getTextOfLatestToast());
        }
    }

    /** The playback's frame rate is the frames of its two-second window per second. */
    @Test
    public void playbackFrameRateIsFramesPerSecond() {
        // Built directly, not launched; only the counter methods and i_FPS are used.
        ActivityScPlayBack playback = new ActivityScPlayBack();
        for (int i = 0; i < 10; i++) {
            playback.addFPSCount();
        }
        // Ten frames over a two-second window give 10 / 2 = 5 frames a second.
        playback.calculateFPS(2);
        assertEquals(5.0f, playback.i_FPS, 0.001f);
    }

    /** The phone's display gives the playback screen its surface. */
    private static void surfaceReady(Activity playback) {
        TextureView view = playback.findViewById(R.id.videoPlayerTextureView);
        // Calls the screen's own listener with a new texture of 320 by 240, as when the view is
        // drawn.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        idle();
    }

    /** The phone's media player keeps its playback parameters (speed), which Robolectric's leaves to native code. */
    @Implements(MediaPlayer.class)
    public static class MediaPlayerWithParams extends ShadowMediaPlayer {
        /**
         * Begins with default parameters, so a read before any set still returns an object.
         */
        private PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    /** An MP4 event played from its downloaded file, then one fetched from the camera into the event folder. */
    @Test
    @Config(shadows = MediaPlayerWithParams.class)
    public void mp4PlaybackOfDownloadedAndRemoteEvent() throws Exception {
        DeviceStandIn.Device porch = devices.add("HD-00112233-ABCDE", "Porch", "porch1", "WAPP-RAS");
        // One second into the previous hour, giving the last hour's list two rows.
        porch.camera.events.add(new CameraProtocol.Event(hourOf(System.currentTimeMillis() - 3600000L) + 1000L, 1));
        Activity list = openEvents(porch);
        waitFor("the last hour's events", () -> rows(list) == 2);
        // The camera's fourth event, which row 1 fetches and plays.
        CameraProtocol.Event remote = porch.camera.events.get(3);
        P2PDev dev = P2PDevHelper.getP2PDev(0);

        row(list, 0, R.id.eventDownload).performClick();
        acceptMobileWarning();
        waitFor("the download saved", () -> app.getString(R.string.tips_save8).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf((ListView) list.findViewById(R.id.lstEventList)).performItemClick(0);
        Activity downloaded = next(list);
        // A downloaded MP4 opens in VideoPlayback with LiveViewType 4.
        assertEquals(VideoPlayback.class, downloaded.getClass());
        assertEquals(4, downloaded.getIntent().getIntExtra("LiveViewType", -1));
        surfaceReady(downloaded);
        waitFor("the downloaded file prepared", () -> players.size() == 1 && shadowOf(players.get(0)).getState() != ShadowMediaPlayer.State.INITIALIZED);
        // The downloaded file plays without any start request to the camera.
        assertFalse(porch.camera.playback.controls.contains(0));
        downloaded.findViewById(R.id.actionBarBtnBack).performClick();
        back(downloaded, list);

        shadowOf((ListView) list.findViewById(R.id.lstEventList)).performItemClick(1);
        Activity fetched = next(list);
        // A row that was not downloaded opens with LiveViewType 2 and is fetched from the camera.
        assertEquals(2, fetched.getIntent().getIntExtra("LiveViewType", -1));
        surfaceReady(fetched);
        String file = dev.getEventFolderPath() + "/" + dev.getDownloadVideoTempName();
        // Done when the second player exists and the temporary file has reached the recording's
        // full length.
        waitFor("the recording fetched and played", () -> players.size() == 2 && new File(file).length() == porch.camera.playback.file(remote).length);
        assertArrayEquals(porch.camera.playback.file(remote), read(file));
        // The player also recorded which event time it fetched.
        assertEquals(remote.utcTime, dev.m_playbackUTCTime);
    }
}
