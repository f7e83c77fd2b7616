/*
 * Runs as a WorkManager task that posts an event notification with a picture for a push message.
 * SnapshotFetcher reads the notification id, device id, camera name, channel, message, event time
 * and image URL from the worker input. When an image URL is given, the picture is downloaded in
 * the background and posted. Otherwise the device is looked up and connected over P2P; once the
 * connection reports ready, the snapshot at the event time is requested, posted and the device
 * disconnected. A ten-second timer on its own looper thread keeps doWork blocked meanwhile and
 * disconnects when it ends.
 */
package com.google.android.gcm;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lorsatec.ipcamapi.R;
import com.p2p.extend.Ex_DayTime_t;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.helper.P2PDevHelper;

import java.util.Objects;

public class GetEventSnapshotWorker extends Worker {
    private GetEventSnapshotWorker.SnapshotFetcher fetcher;

    private boolean verbose = false;

    public GetEventSnapshotWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

        fetcher = new GetEventSnapshotWorker.SnapshotFetcher(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        if (fetcher == null)
            return Result.failure();

        fetcher.fetchSnapshotImage();
        // Success is returned whether or not a picture was shown; on the URL path doWork returns
        // as soon as the download has started.
        return Result.success();
    }

    class SnapshotFetcher implements IRecvIOCtrlListener, IAVListener {
        private final String TAG = SnapshotFetcher.class.getSimpleName();
        private Context context;
        private Data inputData;
        private P2PDev device;
        private int notifyId;
        private long sendTime;
        private String devId, camName, camIndex, msg, imageUrl, eventTime;

        SnapshotFetcher(Context context, @NonNull WorkerParameters params) {
            loadInputData(context, params);
        }

        private void fetchSnapshotImage() {
            // A missing or empty URL selects the device path.
            if (imageUrl == null || imageUrl.length() <= 0) {
                connectDevice();
                return;
            }

            String info = P2PDevHelper.getFcmInfo(devId, camIndex, false);
            new GetInternetImageAsyncTask(bitmap -> notifyWithBitmap(info, bitmap)).execute(imageUrl);
        }

        /**
         * Returns without connecting when the device is not in the database or the event time is
         * missing.
         */
        private void connectDevice() {
            P2PDevHelper helper = P2PDevHelper.getInstance(context);

            device = helper.getDeviceFromDatabase(devId);
            if (device == null) {
                Log.w(TAG, "doGetEventSnapshot, camera not exist");
                return;
            }

            if (eventTime == null) {
                Log.w(TAG, "doGetEventSnapshot, event time not exist");
                return;
            }

            helper.initP2P(context.getString(R.string.pppp_init_params));

            // Listeners are registered before startConn so that the ready and snapshot callbacks
            // are not missed.
            device.regRecvIOCtrlListener(this);
            device.regAVListener(this);
            device.startConn(0);

            // A worker thread has no Looper, and CountDownTimer needs one. A fresh thread prepares
            // one and blocks in loop() until onFinish quits it; this thread waits for it.
            Thread timerThread = new Thread(() -> {
                if(Looper.myLooper() == null) {
                    Looper.prepare();
                }

                // Runs 10 s in total with a tick every 2 s; ticks do nothing. onFinish quits the
                // looper, which lets loop() return and ends the thread, and disconnects, so the
                // attempt is capped at about ten seconds even if no snapshot arrives.
                new CountDownTimer(10000, 2000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (Looper.myLooper() != null) {
                            Objects.requireNonNull(Looper.myLooper()).quit();
                        }

                        disconnect();
                    }
                }.start();
                Looper.loop();
            });
            timerThread.start();
            try {
                // Blocks the worker thread until the timer thread's looper quits.
                timerThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        private void loadInputData(@NonNull Context context, @NonNull WorkerParameters params) {
            inputData = params.getInputData();
            this.context = context;

            // Defaults to -1 when absent; a missing send time reads as 0.
            notifyId = inputData.getInt(context.getResources().getString(R.string.extra_fcm_notify_id), -1);
            sendTime = inputData.getLong(context.getResources().getString(R.string.extra_fcm_send_time), 0);

            msg = getInputString(R.string.extra_fcm_msg);
            devId = getInputString(R.string.extra_fcm_did);
            camName = getInputString(R.string.extra_fcm_cam_name);
            camIndex = getInputString(R.string.extra_fcm_cam_index);

            eventTime = getInputString(R.string.extra_fcm_event_time);
            imageUrl = getInputString(R.string.extra_fcm_image_url);

            if (verbose) {
                Log.v(TAG, "Get input data, id=" + notifyId + " devId=" + devId + " channel=" + camIndex + " sendTime=" + sendTime + " " + Ex_DayTime_t.getLocalFormatTime(sendTime) +
                        " eventTime=" + eventTime + " " + Ex_DayTime_t.getLocalFormatTime(getEventTimeMillis()));
            }
        }

        /**
         * Keys are resource strings, and a missing key yields null.
         */
        private String getInputString(int resId) {
            return inputData.getString(context.getResources().getString(resId));
        }

        private void notifyWithBitmap(String info, Bitmap bitmap) {
            // A null download result posts nothing.
            if (bitmap != null) {
                NotificationHelper.getInstance(context).showEventNotificationWithId(notifyId, camName, info, msg, bitmap);
            }
        }

        private void onSnapshotData(byte[] data) {
            Bitmap bitmap = Ex_DayTime_t.getEvensSnapshot(data);
            // Returns without disconnecting; the timer's onFinish still disconnects later.
            if (bitmap == null)
                return;

            String message = P2PDevHelper.getFcmInfo(devId, camIndex, false);

            NotificationHelper.getInstance(context).showEventNotificationWithId(notifyId, camName, message, msg, bitmap);
            disconnect();
        }

        void requestSnapshot() {
            // Asks channel 0 for the snapshot at the event time, in milliseconds.
            device.sendIOCtrl_fetchSnapshot(0, getEventTimeMillis());
        }

        long getEventTimeMillis() {
            // The event time is a string of whole seconds; "1500" gives 1500000. A non-numeric
            // value throws NumberFormatException.
            return Long.valueOf(eventTime) * 1000L;
        }

        /**
         * Stops the connection first, then drops both listeners so no further callbacks reach this
         * fetcher.
         */
        void disconnect() {
            device.stopConn(true);
            device.unregAVListener(this);
            device.unregRecvIOCtrlListener(this);
        }

        @Override
        public void onRecvIOCtrlData(int type, Object object, byte[] data) {
            switch (type) {
                case 84: // connection is ready, ask for the event snapshot
                    requestSnapshot();
                    break;

                case 535: // snapshot data received
                    onSnapshotData(data);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void updateAVInfo(int codeInfo, Object object, int frameCount, int incompleteFrameCount) {
            switch (codeInfo) {
                case 5003:
                case 5005:
                case 5006:
                    // connection failed or closed
                    disconnect();
                    Log.e(TAG, "updateAVInfo, Connect failure");
                    break;
            }
        }

        @Override
        public void updateAVInfo2(int codeInfo, Object object, int arg1, int arg2) {
        }

        @Override
        public void updateVFrame(Bitmap bitmap, Object o) {
        }
    }
}
