/*
 * Shows a full-screen incoming doorbell call over the lock screen when a push message arrives.
 * startAudioNotification sets static flags before launch, and onStart reads them to decide whether
 * the screen stays or hands off to ActivityMain. Each onResume starts a one-second timer, the
 * calling animation and vibration, plus the ringtone when the call channel is allowed; onPause
 * stops all of these and releases the wake lock. The timer ends the call after 60 ticks with a
 * notification, or sooner once cancelAudioNotification marks the shown device as answered. Intent
 * extras give the device, channel, message and an optional snapshot URL, which is fetched in the
 * background.
 */
package com.google.android.gcm;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.syrevio.util.SynchronizedH264Decoder;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.utility.AppAnalysis;
import com.velvalia.utility.TimerRefresh;

public class ActivityNotificationDialog extends Activity implements TimerRefresh.IUpdate {
    private final static String TAG = ActivityNotificationDialog.class.getSimpleName();
    /**
     * Set true by startAudioNotification before launch, and onStart sends the user to the main
     * activity while it is false. It is cleared on destroy, on Close, on timeout, and when the
     * activity stops or restarts on an unlocked phone.
     */
    public static boolean calledFromGCM = false;
    /**
     * audioCancelled is set only for the device being shown and is read on every tick. gcmPending
     * marks a newly delivered push and is cleared in onStop, so onRestart keeps calledFromGCM set
     * while a push is still pending.
     */
    private static boolean audioCancelled = false, gcmPending = false;
    /**
     * Id of the device whose call is on screen; cancelAudioNotification compares against it, and
     * both timeout and destroy clear it.
     */
    private static String pendingDid = null;

    private TextView pleaseWaitText, deviceNameView;
    private AnimationDrawable animation;
    private ImageView pictureView, callingView;
    private Ringtone ringtone;
    private Vibrator vibrator;

    private Bitmap snapshot;
    private PowerManager.WakeLock wakeLock;
    private String did, modelName, camIndex, message;
    /**
     * Ticks counted by onTimerUpdate; with the 1000 ms period set in onResume, 60 ticks is about
     * one minute.
     */
    private int timerCount = 0;
    /**
     * Stays true until Open is pressed, and decides whether ending the call moves the task back or
     * finishes the activity.
     */
    private boolean sendToBackOnEnd = true;
    /**
     * Cleared by Open, Close or a remote cancel; the timeout posts its unanswered notification
     * only while this is still true.
     */
    private boolean answerPending = true;
    private TimerRefresh timer = new TimerRefresh(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_caller_id);

        bindViews();
        initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        pendingDid = null;
        calledFromGCM = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.v(TAG, "onNewIntent");

        // Replaces the stored intent so that readIntentExtras reads the new push's extras instead
        // of the first launch's.
        setIntent(intent);
        gcmPending = true;
        initialize();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        timer.stopTimer();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        stopEffects();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Log.v(TAG, "onRestart(), isPhoneLocked = " + isPhoneLocked());

        // Coming back to an unlocked phone with no new push means the screen is no longer
        // push-driven, so the next onStart opens the main activity.
        if (!isPhoneLocked() && !gcmPending) {
            calledFromGCM = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");

        timer.startTimer(1000);
        startCallingAnimation();
        startVibration();

        if (NotificationHelper.getInstance(this).isCallChannelAllowed()) {
            playRingtone();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!calledFromGCM) {
            // not started from a push notification, open the main activity instead
            openMainActivity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gcmPending = false;

        // On a locked phone the call screen stays alive behind the keyguard; on an unlocked one,
        // leaving it ends the call screen for good.
        if (!isPhoneLocked()) {
            calledFromGCM = false;
            finish();
        }
    }

    private void bindViews() {
        pleaseWaitText = findViewById(R.id.txvPleaseWait);
        TextView callerIdView = findViewById(R.id.txvVisitorCallingFrom);
        deviceNameView = findViewById(R.id.txvDeviceName);
        callingView = findViewById(R.id.imgvCalling);
        pictureView = findViewById(R.id.picture);

        Button openButton = findViewById(R.id.btnOpen);
        openButton.setOnClickListener(this::onOpenClicked);

        Button closeButton = findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    private void initialize() {
        acquireScreenWakeLock();
        readIntentExtras();
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            Log.w(TAG, "getDataFromPreviousActivity, bundle is null");
            return;
        }

        modelName = extras.getString(getString(com.lorsatec.ipcamapi.R.string.extra_fcm_model_name), null);
        did = extras.getString(getString(com.lorsatec.ipcamapi.R.string.extra_fcm_did), null);
        // Remembered statically so that a cancel for this device can reach the screen through
        // cancelAudioNotification.
        pendingDid = did;
        camIndex = extras.getString(getString(com.lorsatec.ipcamapi.R.string.extra_fcm_cam_index), null);

        String imageUrl = extras.getString(getString(com.lorsatec.ipcamapi.R.string.extra_fcm_image_url), null);
        message = extras.getString(getString(com.lorsatec.ipcamapi.R.string.extra_fcm_msg), null);
        deviceNameView.setText(modelName);

        // Bundle.getInt returns 0 when the id extra is absent, so notification 0 is the one
        // cancelled in that case.
        int notifyId = extras.getInt(getString(com.lorsatec.ipcamapi.R.string.extra_fcm_notify_id));
        NotificationHelper.cancelNotification(this, notifyId);

        Log.v(TAG, "getDataFromPreviousActivity, name=" + this.modelName + " did=" + this.did + " channel=" + this.camIndex + " id=" + notifyId);

        if (imageUrl != null) {
            // The download runs in the background, and onSnapshotLoaded receives the result, which
            // may be null.
            new GetInternetImageAsyncTask(this::onSnapshotLoaded).execute(imageUrl);
        }
    }

    @Override
    public void onTimerUpdate() {
        timerCount++;

        // On the 60th tick pendingDid is cleared so later cancels for this device are ignored, and
        // the activity finishes whether or not anyone answered.
        if (timerCount >= 60) {
            pendingDid = null;
            if (answerPending) {
                showNotification(R.string.no_one_answered_the_doorbell);

                calledFromGCM = false;
                if (sendToBackOnEnd) {
                    moveTaskToBack(true);
                }
            }

            finish();
        } else if (audioCancelled) {
            answerPending = false;
            showNotification(R.string.doorbell_answering);

            if (sendToBackOnEnd) {
                moveTaskToBack(true);
            } else {
                finish();
            }
        }
    }

    /**
     * Call before launching the screen for a new push: it clears any earlier cancel and marks the
     * launch as push-driven and pending.
     */
    public static void startAudioNotification() {
        calledFromGCM = true;

        audioCancelled = false;
        gcmPending = true;
    }

    public static void cancelAudioNotification(String did) {
        // Null, or an id other than the device now ringing, is ignored.
        if (did != null && did.equals(pendingDid)) {
            audioCancelled = true;
        }
    }

    private void onSnapshotLoaded(Bitmap bitmap) {
        // Kept even when null, so that showNotification falls back to a text-only notification.
        this.snapshot = bitmap;

        if (bitmap != null) {
            pleaseWaitText.setText(message);

            // The scaled image is posted to the UI thread because the image view must be changed
            // there.
            runOnUiThread(() -> showSnapshot(bitmap));
        }
    }

    private void showSnapshot(Bitmap bitmap) {
        bitmap = SynchronizedH264Decoder.scaleCallingImage(bitmap);
        pictureView.setImageBitmap(bitmap);
    }

    private void startCallingAnimation() {
        animation = (AnimationDrawable) getResources().getDrawable(R.drawable.audio_notification_calling);

        callingView.setImageDrawable(animation);
        animation.start();
    }

    private void playRingtone() {
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
        ringtone.play();
    }

    private void startVibration() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // The pattern alternates off and on times in milliseconds: wait 1000, buzz 10, pause
            // 100, buzz 100. Repeat index 0 loops it until stopEffects cancels it.
            vibrator.vibrate(new long[]{1000, 10, 100, 100}, 0);
        }
    }

    private boolean isPhoneLocked() {
        KeyguardManager manager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service counts as unlocked.
        return manager != null && manager.inKeyguardRestrictedInputMode();
    }

    private void onOpenClicked(View view) {
        answerPending = false;

        sendToBackOnEnd = false;
        openCameraView();
    }

    private void onCloseClicked(View v) {
        answerPending = false;

        calledFromGCM = false;
        if (sendToBackOnEnd) {
            moveTaskToBack(true);
        } else {
            finish();
        }
    }

    private void openCameraView() {
        // Joins device id, channel and a trailing 1 with colons and sends the result in the did
        // extra; for example, device "ABC" on channel "2" gives "ABC:2:1".
        String cameraTarget = this.did + ":" + this.camIndex + ":1";

        Intent intent = new Intent(this, ActivityMain.class);
        intent.putExtra(getString(com.lorsatec.ipcamapi.R.string.extra_fcm_did), cameraTarget);
        startActivity(intent);

        finish();
    }

    private void openMainActivity() {
        finish();
        startActivity(new Intent(this, ActivityMain.class));
    }

    private void showNotification(int messageId) {
        String name = modelName + " - " + getString(messageId);
        // The info passes the current audioCancelled, so the answered and the unanswered
        // notifications carry different flags.
        String info = P2PDevHelper.getFcmInfo(did, camIndex, audioCancelled);

        if (snapshot == null) {
            NotificationHelper.getInstance(this).showTextNotification(modelName, info, name);
        } else {
            NotificationHelper.getInstance(this).showBitmapNotification(modelName, info, name, snapshot);
        }
    }

    private void stopEffects() {
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }

        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }

        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    private void acquireScreenWakeLock() {
        Window window = getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // The wake lock is taken only on API 20+ while the screen is off. ACQUIRE_CAUSES_WAKEUP
        // turns the screen on, and the 2000 ms timeout releases the lock by itself, though onPause
        // may release it sooner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && pm != null && !pm.isInteractive()) {
            int flags = PowerManager.ACQUIRE_CAUSES_WAKEUP;

            // The level flag added to the wake-up flag depends on AppAnalysis's vendor check.
            if (AppAnalysis.getInstance().isJswVender())
                flags |= PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
            else
                flags |= 128;

            wakeLock = pm.newWakeLock(flags, "calling:wakeLockTag");
            wakeLock.acquire(2000);
        }
    }
}
