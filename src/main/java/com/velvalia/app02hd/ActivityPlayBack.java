/*
 * Plays back a recording from a P2P camera device, starting at a time passed in the launching
 * Intent, and shows its connection, resolution and frame-rate state. onCreate looks the device up
 * by index and builds the screen. onResume registers this activity as the device's AV and
 * IO-control listener, attaches the video view, starts AV and audio, and starts a timer. onPause,
 * the back paths, screen lock and the end of playback all go through stopPlayback, which
 * unregisters and stops on a worker thread. Device callbacks and timer ticks become Messages on
 * messageHandler, so every label and layout change happens in one place, in handleMessage.
 */
package com.velvalia.app02hd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.lorsatec.utility.ScreenUtil;
import com.lorsatec.view.TouchedTextureView;
import com.lorsatec.view.TouchedView;
import com.p2p.extend.AUTH_AV_IO_Proto;
import com.p2p.extend.Ex_DayTime_t;
import com.p2p.extend.Ex_IOCTRLPlayRecordResp;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.utility.TimerRefresh;

import java.util.Locale;

public class ActivityPlayBack extends Activity implements IAVListener, IRecvIOCtrlListener, TimerRefresh.IUpdate {

    /**
     * Codes that onTimerUpdate posts to messageHandler; they share its switch with the device
     * codes (8 and 5002 to 5213), so they must stay distinct from them.
     */
    public static final int INFO_CODE_ANDROID_SCREEN_LOCK = 6000;
    public static final int INFO_CODE_PLAYBACK_TIME_PROGRESS = 6001;

    private final static String TAG = "ActivityPlayBack";

    private int camIndex = 0;

    /**
     * Set true in landscape and false in portrait by onConfigurationChanged; being static, it
     * outlives any one instance.
     */
    public static boolean b_transverse = false;

    public View save_view;
    public static int i_onItem_PT = -1;
    public static ProgressDialog wait_dialog;
    /**
     * stopPlayback cancels these timers only when they are non-null.
     */
    CountDownTimer firstTimer = null;
    CountDownTimer secondTimer = null;
    /**
     * Counts timer ticks; it is reset in onResume and on every even tick, so the FPS calculation
     * runs on every second tick.
     */
    private int tickCount = 0;

    private RelativeLayout actionBarLayout = null;
    private LinearLayout backgroundLayout = null;
    private LinearLayout viewAreaLayout = null;
    private LinearLayout offlineLayout = null;
    private LinearLayout cameraInfoLayout = null;
    private LinearLayout functionsLayout = null;

    private TouchedView liveView = null;
    private TouchedTextureView decodeTextureView = null;

    /**
     * Stays -1 when the Intent carries no index, and then device is never looked up and stays
     * null.
     */
    private int deviceIndex = -1;
    private P2PDev device = null;

    private TextView cameraNameLabel = null;
    private TextView actionBarTitle = null;
    private TextView connectStatusLabel = null;
    private TextView resolutionLabel = null;
    private TextView sessionInfoLabel = null;
    private TextView snapshotLabel = null;
    private TextView soundLabel = null;

    private Button snapshotButton = null;
    private Button soundButton = null;

    /**
     * Flipped by the pause button and cleared on void-file, SD-busy, unknown-error and end
     * responses; onTimerUpdate only advances the playback time while it is true.
     */
    private boolean isPlaying = true;
    private boolean soundOn = false;

    private int connectionType = -1;
    /**
     * frameCount and connectionType come from arg1 and arg2 of message 5111; ConnectionInfo maps
     * connectionType 0 to direct and 1 to relay, and any other value to an empty name.
     */
    private int frameCount = 0;
    /**
     * Both stay 0 until a 5112 message reports a positive size, and the resolution label is only
     * written once both are non-zero.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Frames counted by addFPSCount since the last calculateFPS, which reads it and sets it back
     * to 0 under the same lock.
     */
    private int frameCounter = 0;
    /**
     * Holds the FormatFPS text such as "25.00", but ConnectionInfo may replace it with a grade
     * word until the next calculateFPS rewrites it.
     */
    private String fpsText = "0.00";
    /**
     * Start position read from the Intent, advanced by 1000 on each progress message and formatted
     * by formatTime for the status label.
     */
    private long playbackTime = 0;
    /**
     * Set by message 5211 and never cleared here; once set, onTimerUpdate stops posting progress
     * messages.
     */
    private volatile boolean playbackEnded = false;
    /**
     * Set by the disconnect and failure codes so that a later 5099 cannot overwrite their status
     * text; onResume clears it.
     */
    private volatile boolean sessionClosed = false;

    /**
     * Calls back onTimerUpdate; onResume starts it with 1000 and stopPlayback stops it.
     */
    protected TimerRefresh timerRefresh = new TimerRefresh(this);

    /**
     * Tap counter for the engineering toggle; it rolls back to 0 on the tenth tap.
     */
    public long i_down_type = 0;
    /**
     * Numeric copy of fpsText, which ConnectionInfo uses to choose the status text and the quality
     * grade.
     */
    public float i_FPS = (float) 0.0;

    /**
     * Guards stopPlayback so that its teardown runs once; onResume clears it.
     */
    public boolean b_quit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        deviceIndex = intent.getIntExtra("index", -1);
        camIndex = intent.getIntExtra("CamIndex", 0);
        playbackTime = intent.getLongExtra("PlaybackTime", 0);
        // When the device list is empty, ActivityMain is started and onCreate returns before any
        // view is built; this activity is not finished here.
        if (P2PDevHelper.getInstance(this).isEmpty()) {
            Intent intent2 = new Intent();
            intent2.setClass(ActivityPlayBack.this, ActivityMain.class);
            startActivity(intent2);
            return;
        }

        formatTime(playbackTime);
        if (deviceIndex >= 0)
            device = P2PDevHelper.getInstance(this).getMsDevs().get(deviceIndex);
        initViews();

        // The sound control is shown only for devices that report audio support; updateLayout
        // repeats the same check on every layout change.
        if (device.getParams().isSupportAudio()) {
            findViewById(R.id.liveviewSound).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.liveviewSound).setVisibility(View.GONE);
        }
    }

    /**
     * Formats the time as local time in the event-list date format; the status strings append this
     * text.
     */
    private String formatTime(long millisPlaybackTime) {
        return Ex_DayTime_t.getLocalFormatTime(millisPlaybackTime, Ex_DayTime_t.EVENT_LIST_DATE_FORMAT);
    }

    /**
     * Acts only while the view type is 2, the playback type. It sends 1 to the device to pause and
     * 2 to resume, and sets the device's local pause flag to match. The button shows the pause
     * icon while playing and the play icon while paused.
     */
    private View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 2 = playback view type
            if (ActivityMain.m_LiveViewType == 2) {
                isPlaying = !isPlaying;
                if (isPlaying) {
                    if (device != null) {
                        device.setPlaybackPause(false);
                        device.sendIOCtrl_playback(2); // resume
                        snapshotButton.setBackgroundResource(R.drawable.btn_selor_playback_pause);
                        snapshotLabel.setText(R.string.playback_paused);
                    }
                } else {
                    if (device != null) {
                        device.setPlaybackPause(true);
                        device.sendIOCtrl_playback(1); // pause
                        snapshotButton.setBackgroundResource(R.drawable.btn_selor_playback_play);
                        snapshotLabel.setText(R.string.play);
                    }
                }
            }
        }
    };

    /**
     * Without a device nothing changes. Otherwise it flips soundOn, passes it to the device and
     * swaps the icon, so while sound is on the button shows the sound-on icon and the label offers
     * mute.
     */
    private View.OnClickListener soundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (device == null)
                return;

            soundOn = !soundOn;
            if (device != null) {
                device.setSound(soundOn);
            }

            if (soundOn) {
                soundButton.setBackground(getResources().getDrawable(R.drawable.btn_selor_sound_on));
                soundLabel.setText(R.string.mute);
            } else {
                soundButton.setBackground(getResources().getDrawable(R.drawable.btn_selor_sound_off));
                soundLabel.setText(R.string.unmute);
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopPlayback();
            finish();
        }
    };

    // ten taps on the camera info area toggle the engineering display
    private View.OnClickListener cameraInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both branches count taps the same way, and only the target value of the static flag
            // differs. Starting from false, ten taps set it true and ten more set it false;
            // ConnectionInfo reads the flag to choose between raw FPS and a grade word.
            if (ActivityMain.b_Engineering_type == false) {
                i_down_type++;
                if (i_down_type == 10) {
                    i_down_type = 0;
                    ActivityMain.b_Engineering_type = true;
                }
            } else {
                i_down_type++;
                if (i_down_type == 10) {
                    i_down_type = 0;
                    ActivityMain.b_Engineering_type = false;
                }
            }
        }
    };

    private void stopPlayback() {
        // The teardown runs on a new thread, so the caller, usually followed by finish(), never
        // waits for stopAV. The b_quit check lets only the first call after each resume do the
        // work, and onResume clears it.
        Runnable runnable = new Runnable() {
            public void run() {
                if (b_quit == false) {
                    b_quit = true;

                    // The timers are stopped first so that none of them fires during teardown.
                    if (firstTimer != null)
                        firstTimer.cancel();

                    if (secondTimer != null)
                        secondTimer.cancel();

                    // The view is detached from the camera before the listeners go, so it stops
                    // drawing device frames.
                    if (liveView != null)
                        liveView.deAttachCamera();
                    // With no device there is nothing more to stop; b_quit stays true until the
                    // next onResume.
                    if (device == null)
                        return;

                    // Both listeners are removed before stopAV, so callbacks the device makes from
                    // here on no longer reach messageHandler.
                    device.unregRecvIOCtrlListener(ActivityPlayBack.this);
                    device.unregAVListener(ActivityPlayBack.this);
                    try {
                        device.stopAV();
                        timerRefresh.stopTimer();
                    } catch (Exception e) {
                        Log.e("LiveView", "Fail to stop AV while Back To Device List");
                    }

                    // Mirrors onResume, which sets this flag to true before starting AV.
                    device.m_bEnterLiveView = false;
                }
            }
        };

        new Thread(runnable).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Inflates the portrait layout, hides the controls that playback does not use, binds the
     * remaining labels and buttons with their initial icons, wires the four click listeners, then
     * sizes everything through updateLayout. It must run before onResume, which uses liveView.
     */
    private void initViews() {
        setContentView(R.layout.liveview_portrait);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // These parts of the layout serve live viewing only; with them gone, the screen keeps the
        // video area, the camera info, sound and the snapshot button, which here toggles pause and
        // play.
        findViewById(R.id.videoPlayerView_re_layout_parent).setVisibility(View.GONE);
        findViewById(R.id.linoutCameraIndex).setVisibility(View.GONE);
        findViewById(R.id.linoutRemoteCameraInfoSet).setVisibility(View.GONE);
        findViewById(R.id.llConversation).setVisibility(View.GONE);
        findViewById(R.id.pt_linear_layout).setVisibility(View.GONE);
        findViewById(R.id.liveViewLlArmDisarm).setVisibility(View.GONE);
        findViewById(R.id.liveViewNotifcationSwitch).setVisibility(View.GONE);
        findViewById(R.id.layoutTalkingVolumeRef).setVisibility(View.GONE);
        findViewById(R.id.rlSeekArc).setVisibility(View.GONE);
        findViewById(R.id.linoutManualRecord).setVisibility(View.GONE);
        findViewById(R.id.linoutPTZ).setVisibility(View.GONE);
        findViewById(R.id.linoutLight).setVisibility(View.GONE);
        findViewById(R.id.liveAdjustVideo).setVisibility(View.GONE);
        findViewById(R.id.linoutIntercomm).setVisibility(View.GONE);
        findViewById(R.id.linoutDoorLock1).setVisibility(View.GONE);
        findViewById(R.id.linoutDoorLock2).setVisibility(View.GONE);

        liveView = (TouchedView) findViewById(R.id.tochvLiveView);
        decodeTextureView = (TouchedTextureView) findViewById(R.id.tochvHwDecodeLiveView);
        backgroundLayout = (LinearLayout) findViewById(R.id.llLiveviewBackground);
        viewAreaLayout = (LinearLayout) findViewById(R.id.linoutViewArea);
        offlineLayout = (LinearLayout) findViewById(R.id.linoutOffline);
        functionsLayout = (LinearLayout) findViewById(R.id.linoutFunctionsSet);
        cameraNameLabel = (TextView) findViewById(R.id.txvCameraName);
        connectStatusLabel = (TextView) findViewById(R.id.txvConnectStatus);
        resolutionLabel = (TextView) findViewById(R.id.txvReso);
        sessionInfoLabel = (TextView) findViewById(R.id.txvSessionInfo);
        actionBarLayout = (RelativeLayout) findViewById(R.id.actionBarLayout);
        actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
        cameraInfoLayout = (LinearLayout) findViewById(R.id.linoutCameraInfoSet);
        soundButton = (Button) findViewById(R.id.btnSound);
        // Starts with the sound-on icon and the unmute label while soundOn is still false;
        // onResume later turns sound on without touching the icon.
        soundButton.setBackgroundResource(R.drawable.btn_selor_sound_on);
        soundLabel = (TextView) findViewById(R.id.txvSound);
        soundLabel.setText(getString(R.string.unmute));
        snapshotButton = (Button) findViewById(R.id.btnSnapshot);
        // The snapshot button is reused as the pause/resume control and starts with the pause
        // icon, matching isPlaying being true.
        snapshotButton.setBackgroundResource(R.drawable.btn_selor_playback_pause);
        snapshotLabel = (TextView) findViewById(R.id.txvSnapshot);
        snapshotLabel.setText(getString(R.string.playback_paused));
        // The hardware-decode surface is hidden and its listener cleared, so video is shown
        // through liveView, which onResume attaches to the device.
        decodeTextureView.setVisibility(View.GONE);
        decodeTextureView.setSurfaceTextureListener(null);
        findViewById(R.id.actionBarBtnBack).setOnClickListener(backClickListener);
        soundButton.setOnClickListener(soundClickListener);
        snapshotButton.setOnClickListener(pauseClickListener);
        cameraInfoLayout.setOnClickListener(cameraInfoClickListener);
        updateLayout();
    }

    /**
     * Portrait keeps the window non-fullscreen with the action bar, camera info and function
     * panels shown; landscape goes fullscreen on black and hides those panels. The video area is
     * then sized from ScreenUtil, and the device name, audio control and default labels are
     * refreshed. onConfigurationChanged and each new resolution call this again.
     */
    private void updateLayout() {
        boolean isPortrait = ScreenUtil.isPortrait(this);

        if (isPortrait) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.PrimeBackgroundColor));
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.black));
        }

        int visibilityState = isPortrait ? View.VISIBLE : View.GONE;
        actionBarLayout.setVisibility(visibilityState);
        cameraInfoLayout.setVisibility(visibilityState);
        functionsLayout.setVisibility(visibilityState);

        ScreenUtil screenUtil = ScreenUtil.getInstance();
        int areaWidth = screenUtil.getViewAreaWidth(isPortrait);
        // Picks the alternate area height only for models 3 and below playing exactly 640x480; a
        // 1280x720 stream or a model-4 device keeps the default height.
        boolean isNewSmallWindow = (device != null &&
                device.getParams().getModel() <= 3 &&
                videoWidth == 640 && videoHeight == 480);

        int areaHeight = screenUtil.getViewAreaHeight(isPortrait, isNewSmallWindow);

        viewAreaLayout.setLayoutParams(screenUtil.getLayoutParams(viewAreaLayout.getLayoutParams(), areaWidth, areaHeight));
        viewAreaLayout.invalidate();
        // This container may be absent from the layout, hence the null check; when it exists, it
        // gets the same size as the video area.
        RelativeLayout em_view = (RelativeLayout) findViewById(R.id.view_re_layout_parent);
        if (em_view != null) {
            em_view.setLayoutParams(screenUtil.getLayoutParams(em_view.getLayoutParams(), areaWidth, areaHeight));
            em_view.invalidate();
        }

        String actionBarTitleText = String.format("%s(%s)", getText(R.string.app_name).toString(), getText(R.string.liveview_type_playback).toString());
        actionBarTitle.setText(actionBarTitleText);

        if (device != null) {
            cameraNameLabel.setText(device.getCam_name());
            if (device.getParams().isSupportAudio()) {
                findViewById(R.id.liveviewSound).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.liveviewSound).setVisibility(View.GONE);
            }

            // Codes below 5099 are shown through ActivityMain.getInfoString; for 5099 and above
            // this branch leaves the status label as it is.
            if (device.m_nConnInfo < 5099) {
                connectStatusLabel.setText(ActivityMain.getInfoString(this, device.m_nConnInfo));
            } else {
                if (ActivityMain.b_new_firmware == true) {
                }
            }

            // Every layout pass resets these to Unknown and "N=0, 0.00FPS"; the next 5111 or 5112
            // message writes the resolution again.
            resolutionLabel.setText(getText(R.string.Unknown).toString());
            String sessionInfoText = getText(R.string.Unknown).toString() + ", N=0, 0.00FPS";
            sessionInfoLabel.setText(sessionInfoText);
        }
    }

    /**
     * Playback is torn down on every pause, so onResume has to set everything up again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        stopPlayback();
    }

    /**
     * Clears the teardown guard and session flags, marks the device as being in playback (view
     * type 2), and registers both listeners before startAV, so the first callbacks already reach
     * messageHandler. It then starts the once-per-1000 timer, turns sound on and starts audio. It
     * does nothing when there is no device.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

        if (device != null) {
            b_quit = false;
            sessionClosed = false;
            frameCounter = 0;
            device.setPlaybackPause(false);
            device.setPlaybackEnd(false);
            device.m_bEnterLiveView = true;
            ActivityMain.m_LiveViewType = 2;
            device.regAVListener(this);
            device.regRecvIOCtrlListener(this);
            liveView.attachCamera(device, 0);
            device.startAV(2, 0, (byte) camIndex, playbackTime, true);
            // tickCount restarts at 0 here, so the first FPS calculation comes on the second tick
            // after resume.
            tickCount = 0;
            timerRefresh.startTimer(1000);
            soundOn = true;
            device.setSound(soundOn);
            device.audioStart();
        }
    }

    @Override
    public void updateVFrame(Bitmap bitmap, Object user) {
        addFPSCount();
    }

    @Override
    public void updateAVInfo(int what, Object user, int arg1, int arg2) {
        // Copies the callback into a Message so that all handling runs in messageHandler, with the
        // sender object in obj.
        Message msg = messageHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = user;
        messageHandler.sendMessage(msg);

    }

    @Override
    public void updateAVInfo2(int what, Object user, int arg1, int arg2) {
        // Handled exactly like updateAVInfo; both feed the same switch.
        Message msg = messageHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = user;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onRecvIOCtrlData(int what, Object IOTCSession,
                                 byte[] data) {
        // A non-null payload is put in the message's Bundle under "data", the key handleMessage
        // reads back; with null data the message carries no bundle.
        Message msg = messageHandler.obtainMessage();
        msg.what = what;
        msg.obj = IOTCSession;
        if (data != null) {
            Bundle b = new Bundle();
            b.putByteArray("data", data);
            msg.setData(b);
        }
        messageHandler.sendMessage(msg);
    }

    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // getData never returns null, so byteArray is null only when no payload was attached.
            Bundle b = msg.getData();
            byte[] byteArray = null;
            if (b != null) {
                byteArray = b.getByteArray("data");
            }
            switch (msg.what) {
                case 5112: // resolution update
                    // Layout is redone when the width or the height differs from the current
                    // ones.
                    if (msg.arg1 > 0 && msg.arg2 > 0
                            && (msg.arg1 != videoWidth || msg.arg2 != videoHeight)) {

                        Log.d(TAG, "AV_RESOLUTION changed, current:" + videoWidth + "x" + videoHeight + " new:" + msg.arg1 + "x" + msg.arg2);
                        // For example, a 1280x720 report after 640x480 stores the new size and
                        // redoes the layout; a report with 0 in either value is ignored.
                        videoWidth = msg.arg1;
                        videoHeight = msg.arg2;

                        updateLayout();
                    }

                    if (videoWidth != 0 && videoHeight != 0) {
                        // Gives text such as "1280X720"; Locale.US keeps the digits Western
                        // whatever the device locale is.
                        String resText = String.format(Locale.US,"%dX%d", videoWidth, videoHeight);
                        if (resolutionLabel != null && resText != null) {
                            resolutionLabel.setText(resText);
                        }
                    }

                    break;

                case 5113: // current camera index
                    // The device's current camera index is taken from arg2.
                    if (device != null && device.m_nCurCamIndex != msg.arg2) {
                        device.m_nCurCamIndex = msg.arg2;
                    }
                    break;

                case 5111: // frame count and connection type
                    // Besides storing the counts, this path rewrites the resolution label, because
                    // updateLayout may have reset it to Unknown.
                    frameCount = msg.arg1;
                    connectionType = msg.arg2;

                    if (videoWidth != 0 && videoHeight != 0) {
                        String resText = String.format(Locale.US,"%dX%d", videoWidth, videoHeight);
                        if (resolutionLabel != null) {
                            resolutionLabel.setText(resText);
                        }
                    }

                    ConnectionInfo();
                    break;

                case INFO_CODE_ANDROID_SCREEN_LOCK:
                    // Posted by onTimerUpdate when the keyguard is up; playback is stopped and the
                    // screen closed.
                    stopPlayback();
                    finish();
                    break;

                case INFO_CODE_PLAYBACK_TIME_PROGRESS:
                    // One tick adds 1000 to the position, so after five ticks a start time of T
                    // has moved to T+5000.
                    playbackTime += 1000;
                    if (ActivityMain.b_new_firmware == false)
                        formatTime(playbackTime);

                    break;

                case 5002:
                    // A lost network closes the session, and the no-network text stays because
                    // 5099 no longer overrides it.
                    sessionClosed = true;
                    if (connectStatusLabel != null) {
                        connectStatusLabel.setText(getText(R.string.tips_no_network));
                    }

                    ConnectionInfo();
                    break;

                case 5006:
                    // Here the session is marked closed only when the message carries a sender
                    // object; the labels are reset to Unknown either way.
                    if ((P2PDev) msg.obj != null)
                        sessionClosed = true;

                    if (connectStatusLabel != null) {
                        connectStatusLabel.setText(getText(R.string.info_session_closed));
                        resolutionLabel.setText(getText(R.string.Unknown).toString());
                        String sessionInfoText = getText(R.string.Unknown).toString() + ", N=0, 0.00FPS";
                        sessionInfoLabel.setText(sessionInfoText);
                        ConnectionInfo();
                    }
                    break;

                case 5099:
                    // "Connected" is shown only while no closing code has arrived since the last
                    // resume.
                    if (connectStatusLabel != null && !sessionClosed) {
                        connectStatusLabel.setText(getText(R.string.info_connected));
                    }
                    break;

                case 5005:
                    if (connectStatusLabel != null) {
                        connectStatusLabel.setText(getText(R.string.info_connect_fail));
                    }
                    sessionClosed = true;
                    ConnectionInfo();
                    break;
                case 5213:
                    sessionClosed = true;
                    // Reveals the offline panel; it is not hidden again anywhere here.
                    offlineLayout.setVisibility(View.VISIBLE);
                    ConnectionInfo();
                    break;
                case 8: // playback record response
                    byte[] response_data = byteArray;
                    // A missing payload or one shorter than 12 bytes is dropped before parsing,
                    // which reads from offset 0.
                    if (response_data == null || response_data.length < 12) {
                        break;
                    }
                    Ex_IOCTRLPlayRecordResp isRecordResp = new Ex_IOCTRLPlayRecordResp(response_data, 0);
                    // On pause the status reads the paused text and the position; with new
                    // firmware the position part is left empty, giving "<paused>, ".
                    if (isRecordResp.getCmd() == AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_PAUSE) {
                        String info = "";
                        if (ActivityMain.b_new_firmware == false)
                            info = formatTime(playbackTime);
                        String connectStateText = String.format("%s, %s", getText(R.string.playback_paused), info);
                        connectStatusLabel.setText(connectStateText);
                    } else if (isRecordResp.getCmd() == AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_RESUME) {
                        if (ActivityMain.b_new_firmware == false)
                            formatTime(playbackTime);
                    } else if (isRecordResp.getCmd() == AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_END) {
                        if (device != null) {
                            // The end response only sets the device's end flag; closing the screen
                            // happens on message 5211.
                            device.setPlaybackEnd(true);
                        }
                    } else if (isRecordResp.getCmd() == AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_VOID_FILE) {
                        // The void-file, SD-busy and unknown-error responses each disable both
                        // buttons and clear isPlaying, which also stops the position from
                        // advancing.
                        isPlaying = false;
                        if (snapshotButton != null) {
                            snapshotButton.setEnabled(false);
                        }
                        if (soundButton != null) {
                            soundButton.setEnabled(false);
                        }
                        connectStatusLabel.setText(getText(R.string.playback_void_file));
                    } else if (isRecordResp.getCmd() == AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_SD_BUSY) {
                        isPlaying = false;
                        if (snapshotButton != null) {
                            snapshotButton.setEnabled(false);
                        }
                        if (soundButton != null) {
                            soundButton.setEnabled(false);
                        }
                        connectStatusLabel.setText(getText(R.string.tips_connection_full));
                        connectStatusLabel.setTextColor(Color.RED);
                        // The dialog's OK button stops playback but does not finish the activity,
                        // so the error text stays on screen.
                        AlertDialog.Builder build = new AlertDialog.Builder(ActivityPlayBack.this);
                        build.setIcon(android.R.drawable.ic_dialog_alert);
                        build.setMessage(R.string.tips_connection_full);
                        build.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stopPlayback();
                            }
                        }).show();
                    } else if (isRecordResp.getCmd() == AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_UNKNOW_ERROR) {
                        isPlaying = false;
                        if (snapshotButton != null) {
                            snapshotButton.setEnabled(false);
                        }
                        if (soundButton != null) {
                            soundButton.setEnabled(false);
                        }
                        connectStatusLabel.setText(getText(R.string.playback_unknow_error));
                    }
                    break;
                case 5211: // playback ended
                    // playbackEnded is set whatever the view type, and this stops progress
                    // messages. The screen is closed only when the view type is not 1.
                    playbackEnded = true;
                    if (ActivityMain.m_LiveViewType != 1) {
                        String info = "";
                        if (ActivityMain.b_new_firmware == false)
                            info = formatTime(playbackTime);
                        String connectStateText = String.format("%s, %s", getText(R.string.playback_play_end), info);
                        connectStatusLabel.setText(connectStateText);
                        isPlaying = false;

                        Activity activity = ActivityPlayBack.this;
                        Toast.makeText(activity, activity.getText(R.string.playback_play_end), Toast.LENGTH_SHORT).show();

                        stopPlayback();
                        finish();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reads the last two digits as hundredths. Tracing it: 2500 gives "25.00", 75 gives "0.75", 5
     * gives "0.05" and 0 gives "0.00".
     */
    protected String FormatFPS(long nFPS) {
        StringBuffer strFPS = new StringBuffer(Long.toString(nFPS));
        int length = strFPS.length();
        if (length > 2) {
            strFPS.insert(length - 2, '.');
        } else if (length == 2) {
            strFPS.insert(0, "0.");
        } else {
            strFPS.insert(0, "0.0");
        }
        return strFPS.toString();
    }

    /**
     * Synchronized on this, the same lock calculateFPS takes, so no frame is lost between reading
     * and clearing the counter.
     */
    public synchronized void addFPSCount() {
        frameCounter++;
    }

    public void calculateFPS(long timeInterval) {
        if (timeInterval <= 0)
            return;

        long fps = 0;
        synchronized (this) {
            // The counter is scaled by 100 and divided by the interval, and FormatFPS then reads
            // the last two digits as hundredths. For example, 50 frames over an interval of 2
            // gives 50 * 100 / 2 = 2500, which shows as "25.00". An interval of zero or less
            // returns early, so the counter is not cleared.
            fps = frameCounter * 100 / timeInterval;
            frameCounter = 0;
        }
        fpsText = FormatFPS(fps);
        // Parsed straight after FormatFPS has rewritten fpsText, so the text is always numeric at
        // this point even if ConnectionInfo had replaced it with a grade word.
        i_FPS = Float.valueOf(fpsText);
    }

    @Override
    public void onTimerUpdate() {
        tickCount++;

        if (tickCount % 2 == 0) {
            tickCount = 0;
            calculateFPS(2);

            if (isScreenLocked(this)) {
                Message msg = messageHandler.obtainMessage();
                msg.what = INFO_CODE_ANDROID_SCREEN_LOCK;
                msg.obj = device;
                messageHandler.sendMessage(msg);
            }
        }

        if (ActivityMain.m_LiveViewType == 2 && !playbackEnded && isPlaying) {
            Message msg = messageHandler.obtainMessage();
            msg.what = INFO_CODE_PLAYBACK_TIME_PROGRESS;
            msg.obj = device;
            messageHandler.sendMessage(msg);
        }
    }

    public static final boolean isScreenLocked(Context context) {
        // Reports true while the keyguard restricts input, which triggers the screen-lock message.
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    public void ConnectionInfo() {
        // Refreshes the status, resolution and session labels from the device's connection code
        // and the current frame rate. The codes 5005, 5006 and 5213 reset the labels and disable
        // both buttons; any other code picks a status by FPS band and enables both buttons.
        String netWork = "";
        if (connectionType == 0) {
            netWork = getText(R.string.Direct_Connection).toString();
        } else if (connectionType == 1) {
            netWork = getText(R.string.Relay_Connection).toString();
        }
        if (device != null) {
            switch (device.m_nConnInfo) {
                case 5005:
                case 5006:
                case 5213:
                    resolutionLabel.setText(getText(R.string.Unknown).toString());
                    String sessionInfoText = getText(R.string.Unknown).toString() + ", N=0, 0.00FPS";
                    sessionInfoLabel.setText(sessionInfoText);
                    snapshotButton.setEnabled(false);
                    soundButton.setEnabled(false);
                    break;
                default:
                    // The bands leave gaps: a rate such as 5.5 or 15.5 matches no branch, so the
                    // status label keeps its previous text.
                    if (i_FPS >= 0 && i_FPS <= 5) {
                        connectStatusLabel.setText(R.string.info_connecting);
                    } else if (i_FPS >= 6 && i_FPS <= 15) {
                        String info = formatTime(playbackTime);
                        String connectStateText = String.format("%s, %s", getText(R.string.playback_playing), info);
                        connectStatusLabel.setText(connectStateText);
                    } else if (i_FPS >= 16) {
                        String info = formatTime(playbackTime);
                        String connectStateText = String.format("%s, %s", getText(R.string.playback_playing), info);
                        connectStatusLabel.setText(connectStateText);
                    }
                    String sessionInfo;
                    // In engineering mode the session line shows the network, the frame count and
                    // the raw FPS, for example "Relay, N=120, 12.50FPS"; otherwise the FPS is
                    // replaced by a grade, for example 12.5 becomes Normal.
                    if (ActivityMain.b_Engineering_type == true) {
                        sessionInfo = String.format(Locale.US,"%s, N=%d, %sFPS", netWork, frameCount, fpsText);
                        if (sessionInfoLabel != null) {
                            sessionInfoLabel.setText(sessionInfo);
                        }
                    } else {
                        // These bands have the same gaps, so a rate of 5.5 keeps the numeric text
                        // "5.50".
                        if (i_FPS >= 0 && i_FPS <= 5) {
                            fpsText = getText(R.string.Poor).toString();
                        } else if (i_FPS >= 6 && i_FPS <= 15) {
                            fpsText = getText(R.string.Normal).toString();
                        } else if (i_FPS >= 16) {
                            fpsText = getText(R.string.Good).toString();
                        }

                        sessionInfo = String.format(Locale.US,"%s, N=%d, %s", netWork, frameCount, fpsText);
                        sessionInfoLabel.setText(sessionInfo);
                    }

                    snapshotButton.setEnabled(true);
                    soundButton.setEnabled(true);
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "onConfigurationChanged");
        // The orientation is read from the current resources; any value other than landscape or
        // portrait leaves the static flag unchanged, and the layout is redone in every case.
        final int origentation = getResources().getConfiguration().orientation;
        switch (origentation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                b_transverse = true;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                b_transverse = false;
                break;
            default:
                break;
        }

        updateLayout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops playback and finishes before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopPlayback();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
