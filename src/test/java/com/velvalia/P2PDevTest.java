package com.velvalia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.p2p.extend.Ex_IOCTRLTimestamp;
import com.syrevio.util.AdpcmCodec;
import com.torriza.sighthd.R;
import com.velvalia.app02hd.AppTestSupport;
import com.velvalia.app02hd.DownloadFileAsyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.CameraProtocol;
import standin.DeviceStandIn;
import standin.FirmwareHostStandIn;

/**
 * The device core's jobs and the OV path: P2PDev.getInstance's device (P2PDevSDK) against the device stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class P2PDevTest {
    /**
     * The ordinary camera, registered in setUp with password secret1 and model WAPP; connected()
     * always uses this one.
     */
    private static final String DID = "TEST-000002-ABCDE";
    /**
     * The camera for the OV path; the tests expect isOvSerial to be true for it right after
     * getInstance, before any connection.
     */
    private static final String OV_DID = "CO-000123-ABCDE";

    private DeviceStandIn standIn;
    /**
     * Device-side handles the tests read to see what the camera received: app time, arm state,
     * stored settings and whether it is streaming.
     */
    private CameraProtocol camera;
    private CameraProtocol ovCamera;
    /**
     * Every P2PDev a test creates through device(), so tearDown can stop each connection even when
     * an assertion failed midway.
     */
    private final List<P2PDev> devices = new ArrayList<>();
    /**
     * Held in a field so that tearDown removes the same listener instance that setUp added.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener audioOut = (track, data, format) -> onAudio(data);
    /**
     * Guarded by this: filled by the synchronized onAudio and read only inside synchronized code.
     */
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();

    /**
     * Listens as P2PDevHelper does: statuses and replies go to a Handler on the main looper, which sends the app's time
     * on 5099 as P2PDevHelper's handler does.
     */
    private static class App implements IAVListener, IRecvIOCtrlListener {
        /**
         * Status codes in arrival order, limited to 5001 to 5099; tests compare the whole list, so
         * one extra or missing status fails them.
         */
        final List<Integer> statuses = new ArrayList<>();
        /**
         * The latest payload for each IOCtrl type, keyed by msg.what; a second reply of a type
         * replaces the first, so a test that needs a fresh reply removes the key before waiting.
         */
        final Map<Integer, byte[]> replies = new ConcurrentHashMap<>();
        /**
         * updateVFrame writes these directly rather than through the handler, so they are atomic
         * and volatile for the test thread to read.
         */
        final AtomicInteger frames = new AtomicInteger();
        volatile Bitmap lastFrame;
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                P2PDev dev = (P2PDev) msg.obj;
                // IOCtrl replies go through the same handler with their own what values, so only
                // this range counts as a status.
                if (msg.what >= 5001 && msg.what <= 5099) {
                    statuses.add(msg.what);
                }
                // On 5099 the handler answers with the app time: OV devices through
                // P2PDevSDK.changeDateTime, the others with whole seconds from a GMT calendar,
                // e.g. 12345678 ms is sent as 12345.
                if (msg.what == 5099) {
                    if (dev.isOvSerial()) {
                        ((P2PDevSDK) dev).changeDateTime();
                    } else {
                        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
                        dev.sendIOCtrl_setAppTime(cal.getTimeInMillis() / 1000L);
                    }
                }
                // Only onRecvIOCtrlData attaches a data bundle, so statuses from updateAVInfo
                // never land in replies.
                byte[] data = msg.getData().getByteArray("data");
                if (data != null) {
                    replies.put(msg.what, data);
                }
            }
        };

        @Override
        public void updateAVInfo(int codeInfo, Object obj, int arg1, int arg2) {
            // The device arrives as obj and comes back as msg.obj in handleMessage; posting defers
            // all handling until the main looper is idled.
            Message msg = handler.obtainMessage(codeInfo, arg1, arg2, obj);
            handler.sendMessage(msg);
        }

        @Override
        public void updateAVInfo2(int codeInfo, Object obj, int arg1, int arg2) {
        }

        @Override
        public void updateVFrame(Bitmap bitmap, Object obj) {
            lastFrame = bitmap;
            frames.incrementAndGet();
        }

        @Override
        public void onRecvIOCtrlData(int type, Object obj, byte[] data) {
            // Same message shape as updateAVInfo, with type as what and the device as obj, so
            // handleMessage treats both alike.
            Message msg = handler.obtainMessage(type, obj);
            if (data != null) {
                Bundle bundle = new Bundle();
                bundle.putByteArray("data", data);
                msg.setData(bundle);
            }
            handler.sendMessage(msg);
        }
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.initNativeGraphics();
        standIn = new DeviceStandIn();
        camera = standIn.add(DID, "Porch", "secret1", "WAPP").camera;
        ovCamera = standIn.add(OV_DID, "Door", "secret2", "RVDP-OCSRO").camera;
        standIn.start(0);
        P2PDev.initAll("local");
        ShadowAudioTrack.addAudioDataListener(audioOut);
    }

    @After
    public void tearDown() throws Exception {
        ShadowAudioTrack.removeAudioDataListener(audioOut);
        for (P2PDev dev : devices) {
            dev.stopConn(true);
        }
        P2PDev.deinitAll();
        standIn.stop();
    }

    /**
     * Keeps a whole buffer if any byte is nonzero and drops buffers that are all zeros; a 640-byte
     * buffer with one nonzero byte is appended complete, zeros included.
     */
    private synchronized void onAudio(byte[] data) {
        for (byte b : data) {
            if (b != 0) {
                // the player writes silence while it waits for frames; keep what was decoded
                pcm.write(data, 0, data.length);
                return;
            }
        }
    }

    private P2PDev device(String did, String password, App app) {
        // The password and both listeners are set before startConn, and the device is recorded for
        // tearDown.
        P2PDev dev = P2PDev.getInstance(RuntimeEnvironment.getApplication(), did);
        dev.setView_pwd(password);
        dev.regAVListener(app);
        dev.regRecvIOCtrlListener(app);
        devices.add(dev);
        return dev;
    }

    /** Connects and waits for the device info and the custom info that the device sends after it. */
    private P2PDev connected(App app) throws Exception {
        // startConn(0) must report success; the wait for reply 84 also lets the statuses posted
        // before it run.
        P2PDev dev = device(DID, "secret1", app);
        assertTrue(dev.startConn(0));
        waitFor(() -> app.replies.containsKey(84));
        return dev;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idling the main looper and then sleeping 10 ms, about 5 s in all.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs messages posted during the last sleep, so a condition met at the end
        // of the loop is still seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void connectByDidThenStopConnEndsTheSession() throws Exception {
        App app = new App();
        P2PDev dev = connected(app);
        // The full status sequence of a good connection, in order; 5009 is already present once
        // reply 84 has been handled.
        assertEquals(List.of(5001, 5099, 5009), app.statuses);
        assertTrue(dev.isConnected());
        // isViewPwdOK is 0 for an accepted password; the wrong-password test expects 1.
        assertEquals(0, dev.isViewPwdOK());
        assertEquals(1, dev.getAuthorization());
        assertEquals("WAPP", dev.getModelName());
        assertEquals("1.0.3.7", dev.getCameraFw());
        assertEquals("IPCAM", dev.getNickname());
        assertEquals(1, standIn.sessions().size());

        dev.stopConn(false);
        // Waits for the session to close on the device side first, then for 5006 to reach the
        // listener.
        waitFor(() -> standIn.sessions().isEmpty());
        waitFor(() -> app.statuses.contains(5006));
        assertFalse(dev.isConnected());
        assertFalse(dev.isRecvIOCtrlAlive());
    }

    @Test
    public void wrongPasswordGivesAuthorisationFailure() throws Exception {
        App app = new App();
        P2PDev dev = device(DID, "wrong", app);
        dev.startConn(0);
        waitFor(() -> app.statuses.contains(5004));
        // No 5099 comes with a rejected password, so the handler never sends the time and
        // camera.appTime() stays 0.
        assertEquals(List.of(5001, 5010, 5004), app.statuses);
        assertEquals(1, dev.isViewPwdOK());
        assertFalse(dev.isAuthorized());
        assertTrue(dev.isAuthorizeFailing());
        assertEquals(0, camera.appTime());
    }

    @Test
    public void setThenFetchReturnsWhatWasSetToRegisteredListenersOnly() throws Exception {
        App app = new App();
        P2PDev dev = connected(app);
        // Registered and then unregistered at once; the last assertion checks that it got none of
        // the replies.
        App gone = new App();
        dev.regRecvIOCtrlListener(gone);
        dev.unregRecvIOCtrlListener(gone);

        dev.sendIOCtrl_NickName("Garden");
        dev.sendIOCtrl_fetchDeviceStatus();
        // The nickname is set and then fetched; waiting on getNickname shows that the fetched
        // status carries the new name.
        waitFor(() -> dev.getNickname().equals("Garden"));

        // Before any arm reply the status reads -1.
        assertEquals(-1, dev.getAmarmStatus());
        dev.sendIOCtrl_ArmSetting(true, "admin");
        dev.sendIOCtrl_fetchArmSetting();
        waitFor(() -> app.replies.containsKey(189));
        assertTrue(dev.isArmed());
        assertTrue(camera.isArmed());
        // a wrong admin password changes nothing
        app.replies.remove(187);
        // "guess" is not the admin password the camera accepts, so reply 187 starts with 1 and
        // isArmed stays true.
        dev.sendIOCtrl_ArmSetting(false, "guess");
        waitFor(() -> app.replies.containsKey(187));
        assertEquals(1, app.replies.get(187)[0]);
        assertTrue(dev.isArmed());

        // A positive return means the request was sent: OSD off, position 5, board colour 12, font
        // colour 14, format index 3.
        assertTrue(dev.sendIOCtrl_setTimeStampFeatures(false, 5, 12, 14, 3) > 0);
        dev.sendIOCtrl_fetchTimeStampStatus();
        waitFor(() -> app.replies.containsKey(Ex_IOCTRLTimestamp.GET_TIMESTAMP_RESP));
        Ex_IOCTRLTimestamp stamp = new Ex_IOCTRLTimestamp();
        stamp.setData(app.replies.get(Ex_IOCTRLTimestamp.GET_TIMESTAMP_RESP));
        assertFalse(stamp.isOsdEnabled());
        assertEquals(List.of(5, 12, 14, 3), List.of(stamp.getPosition(), stamp.getBoardColor(), stamp.getFontColor(), stamp.getOsdFormatIndex()));
        // The bytes the camera stored for GET_TIMESTAMP_REQ equal the parsed reply's bytes, so the
        // set and the fetch round-trip the same five fields.
        assertArrayEquals(stamp.getBytes(), camera.setting(Ex_IOCTRLTimestamp.GET_TIMESTAMP_REQ));

        assertTrue(gone.replies.isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startAvBringsFramesAndDecodedAudioUntilStopAv() throws Exception {
        App app = new App();
        P2PDev dev = connected(app);
        // Sound is enabled before startAV so that the player writes the decoded audio.
        dev.setSound(true);
        dev.startAV(1, 0, (byte) 0, 0L, true);
        // The ADPCM frames CameraProtocol streams, in sending order; the expected PCM below is
        // decoded from them.
        byte[][] sent = CameraProtocol.audioFrames();
        // At least 5 video frames and 50 PCM blocks of 640 bytes, i.e. 32000 bytes of audio that
        // is not silence.
        waitFor(() -> app.frames.get() >= 5 && pcmSize() >= 50 * 640);
        assertEquals(320, app.lastFrame.getWidth());
        assertEquals(240, app.lastFrame.getHeight());
        assertTrue(app.statuses.contains(5099));
        assertTrue(camera.isStreaming());

        // After stopAV and the end of streaming, the frame count must stay the same through a
        // further 200 ms.
        dev.stopAV();
        waitFor(() -> !camera.isStreaming());
        int frames = app.frames.get();
        Thread.sleep(200);
        assertEquals(frames, app.frames.get());

        // the player decoded the stand-in's ADPCM in order, as one stream from the first frame's head
        byte[] played;
        synchronized (this) {
            played = pcm.toByteArray();
        }
        // A fresh decoder state decodes exactly as many sent frames as there are whole 640-byte
        // blocks played; 32640 bytes played means 51 frames.
        AdpcmCodec.resetDecoder(0, 0);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        byte[] out = new byte[640];
        for (int i = 0; i < played.length / out.length; i++) {
            AdpcmCodec.decode(sent[i], sent[i].length, out);
            expected.write(out, 0, out.length);
        }
        assertArrayEquals(expected.toByteArray(), played);
        // The last I-frame can still be decoded after stopAV and has the stream's height of 240.
        Bitmap last = dev.decodeLastIFrame();
        assertNotNull(last);
        assertEquals(240, last.getHeight());
    }

    /**
     * Synchronized with onAudio, so waitFor reads a consistent size while the audio thread writes.
     */
    private synchronized int pcmSize() {
        return pcm.size();
    }

    @Test
    public void appTimeIsSentOnAuthorisation() throws Exception {
        App app = new App();
        connected(app);
        // The handler sends seconds, yet appTime is compared with System.currentTimeMillis within
        // 5 s.
        waitFor(() -> camera.appTime() != 0);
        assertTrue(Math.abs(System.currentTimeMillis() - camera.appTime()) < 5000);
    }

    @Test
    public void ovDeviceConnectsAndGetsItsDeviceInfo() throws Exception {
        App app = new App();
        P2PDev dev = device(OV_DID, "secret2", app);
        assertTrue(dev.isOvSerial());
        dev.startConn(0);
        // Waits for reply 6 and for the OV camera's time, which comes through changeDateTime
        // rather than sendIOCtrl_setAppTime.
        waitFor(() -> app.replies.containsKey(6) && ovCamera.appTime() != 0);
        assertEquals(List.of(5001, 5099, 5009), app.statuses);
        assertEquals("RVDP-OCSRO", dev.getModelName());
        assertTrue(dev.getParams().isRVDP());
        // Firmware version and MAC come from the OV device info once reply 6 has been handled.
        assertEquals(639, dev.fwVersionInt);
        assertEquals("78:9A:BC", dev.lowerMac);
        // OV devices get their time as wall-clock fields, to the second
        assertTrue(Math.abs(System.currentTimeMillis() - ovCamera.appTime()) < 5000);
    }

    @Test
    public void firmwareVersionFileIsReadAndCompared() throws Exception {
        App app = new App();
        P2PDev dev = device(OV_DID, "secret2", app);
        dev.startConn(0);
        waitFor(() -> app.replies.containsKey(6));
        // A temporary directory serves as the firmware host's root, with the file at
        // <model>/version.xml, the layout the test places for the device's URL.
        File root = Files.createTempDirectory("fwhost").toFile();
        File hosted = new File(root, dev.getModelName() + "/version.xml");
        hosted.getParentFile().mkdirs();
        FirmwareHostStandIn host = new FirmwareHostStandIn(root);
        // The host listens on the port taken from firmware_server_url, so
        // getFirmwareVersionFileUrl reaches it.
        host.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.firmware_server_url)).getPort());
        try {
            // the device runs 639: 0640 is newer, 0639 is not
            for (String version : new String[]{"0640", "0639"}) {
                Files.write(hosted.toPath(), ("<firmware><version>" + version + "</version></firmware>").getBytes("UTF-8"));
                File local = new File(dev.getFirmwareVersionFilePath());
                local.getParentFile().mkdirs();
                // get() blocks until the download finishes, so the comparison reads the file of
                // this round.
                new DownloadFileAsyncTask(RuntimeEnvironment.getApplication(), local.getPath()) {
                }.execute(dev.getFirmwareVersionFileUrl()).get();
                // Only the round with 0640 may report a greater version.
                assertEquals(version.equals("0640"), dev.isFileVersionGreater(local));
            }
        } finally {
            host.stop();
        }
    }
}
