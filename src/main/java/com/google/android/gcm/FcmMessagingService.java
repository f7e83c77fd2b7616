package com.google.android.gcm;

import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorsatec.ipcamapi.R;
import com.velvalia.app02hd.MainApplication;

import java.util.Map;

/**
 * The app's push service. Every message goes to NotificationHelper, which checks it against the
 * device list and shows it. When event snapshots are on, an event that was shown is handed to
 * GetEventSnapshotWorker, which posts it again under the same id with the picture.
 */
public class FcmMessagingService extends FirebaseMessagingService {
    private static final String TAG = FcmMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived, sent=" + remoteMessage.getSentTime() + " data=" + remoteMessage.getData());
        NotificationHelper helper = NotificationHelper.getInstance(getApplicationContext()).setIntent(remoteMessage);
        if (helper.AnalysisMessage() && MainApplication.getInstance().eventSnapshotThumbnailEnabled()) {
            // 44 rings the call screen and 94 stops it; neither is an event notification.
            String eventType = helper.getEventType();
            if (!"44".equals(eventType) && !"94".equals(eventType)) {
                enqueueSnapshot(helper, remoteMessage);
            }
        }
    }

    private void enqueueSnapshot(NotificationHelper helper, RemoteMessage remoteMessage) {
        Map<String, String> message = remoteMessage.getData();
        Data input = new Data.Builder()
                .putInt(getString(R.string.extra_fcm_notify_id), helper.getNotificationId())
                .putLong(getString(R.string.extra_fcm_send_time), remoteMessage.getSentTime())
                .putString(getString(R.string.extra_fcm_msg), helper.getResult())
                .putString(getString(R.string.extra_fcm_did), helper.getDeviceId())
                .putString(getString(R.string.extra_fcm_cam_name), helper.getDeviceName())
                .putString(getString(R.string.extra_fcm_cam_index), helper.getCamIndex())
                .putString(getString(R.string.extra_fcm_event_time), message.get(getString(R.string.extra_fcm_event_time)))
                .putString(getString(R.string.extra_fcm_image_url), message.get(getString(R.string.extra_fcm_image_url)))
                .build();
        WorkManager.getInstance(getApplicationContext())
                .enqueue(new OneTimeWorkRequest.Builder(GetEventSnapshotWorker.class).setInputData(input).build());
    }
}
