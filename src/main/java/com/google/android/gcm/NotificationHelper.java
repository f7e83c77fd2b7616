/*
 * Turns an incoming push payload, from Firebase messaging or an MQTT bundle, into a full-screen
 * calling dialog, a cancel of that dialog, or a regular notification. A caller first stores a
 * payload with setIntent or setMQTTIntent, which advance the shared notification counter and
 * record send and receive times, and then calls AnalysisMessage. AnalysisMessage validates the
 * payload into fields on the single shared instance, appends a log entry to a file, and
 * dispatches. Because one process-wide instance holds all state, each stored payload replaces the
 * previous one, and the last accepted device, event and channel values drive a two-second
 * duplicate filter. A calling payload is shown directly when its send time is under a minute old;
 * otherwise a server time lookup decides.
 */
package com.google.android.gcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.RemoteMessage;
import com.lorsatec.ipcamapi.R;
import com.velvalia.P2PDev;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.helper.DatabaseHelper;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.helper.ServerUtilities;
import com.velvalia.model.ModelHelper;
import com.velvalia.utility.AppAnalysis;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationHelper {
    private static final String TAG = NotificationHelper.class.getSimpleName();
    /**
     * Created lazily by getInstance and keeps whichever context was passed first.
     */
    private static NotificationHelper instance;
    /**
     * Advanced by storeIntent before each payload is processed, so the first payload's
     * notification uses 103. It serves as the notification id in postEventNotification and is also
     * placed in the dialog bundle.
     */
    private static int notificationId = 102;
    private final Context context;
    /**
     * Set to wall-clock milliseconds by storeIntent. lastReceiveTime copies it only when
     * validateIntent accepts a payload, so their difference is the gap since the last accepted
     * payload.
     */
    private long receiveTime = 0;
    private long lastReceiveTime = 0;
    /**
     * Milliseconds. Stays 0 when the payload carried no usable send time.
     */
    private long sendTime = 0;
    /**
     * Holds either the cleaned message body or an "error," prefixed reason, as produced by
     * validateIntent.
     */
    private String result = "";
    private Intent intent;
    /**
     * These start as "" so that the equals calls in the duplicate check cannot hit null before the
     * first payload is accepted. deviceName is assigned from the database before its null check,
     * so it can become null.
     */
    private String deviceId = "";
    private String deviceName = "";
    private String deviceType = "";
    private String eventType = "";
    private String camIndex = "";
    private String eventId = "";
    private String imageUrl = "";

    //private constructor
    private NotificationHelper(Context ctx) {
        context = ctx;
    }

    private String readEventTime(Intent intent) {
        return intent.getStringExtra(context.getString(R.string.extra_fcm_event_time));
    }

    private String readEventType(Intent intent) {
        return intent.getStringExtra(context.getString(R.string.extra_fcm_event_type));
    }

    /**
     * A positive stored send time wins. Otherwise the long extra is read, with a parsed string
     * extra as the default. The parse runs eagerly even when the long extra is present.
     */
    private long readSendTime(Intent intent) {
        if (sendTime > 0) return sendTime;

        return intent.getLongExtra(context.getString(R.string.extra_fcm_send_time), parseGoogleSendTime(intent.getStringExtra(context.getString(R.string.extra_fcm_send_time))));
    }

    /**
     * Null input and strings shaped like "yyyy/MM/dd-HH:mm:ss" both give 0. Any other string is
     * parsed as whole seconds and multiplied by 1000, so "12" gives 12000. "12.5" fails
     * Long.parseLong and gives 0 after a stack trace.
     */
    private long parseGoogleSendTime(String time) {
        if (time == null) return 0L;

        boolean match = Pattern.compile("[0-9]{4}/[0-9]{2}/[0-9]{2}-[0-9]{2}:[0-9]{2}:[0-9]{2}").matcher(time).matches();
        if (match) return 0L;

        // The numeric check only feeds the log line. The parse below runs whatever it reports.
        boolean number = isNumeric(time.replaceAll("[^\\d.]", ""));
        Log.d(TAG, "getGoogleSendTime, [" + time + "] is number=" + number);
        try {
            //Timestamps sent in seconds and must be converted to milliseconds to behave as TimeStamp object
            return Long.parseLong(time) * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    private String readImageUrl(Intent intent) {
        return intent.getStringExtra(context.getString(R.string.extra_fcm_image_url));
    }

    private String readMessage(Intent intent) {
        if (intent == null) return null;

        return intent.getStringExtra(context.getString(R.string.extra_fcm_msg));
    }

    private String readMessageBody(Intent intent) {
        String msg = readMessage(intent);
        String did = readDeviceId(intent);

        // replaceAll treats the device ID as a regular expression. Every occurrence of it is
        // removed, and so are all newlines.
        return (msg == null || did == null) ? null : msg.replaceAll(did, "").replaceAll("\n", "");
    }

    /**
     * Returns null below Android O, for an empty id, when the manager is missing, or when no
     * channel with that id was created.
     */
    private NotificationChannel getChannel(@Nullable String channelId) {
        if (TextUtils.isEmpty(channelId) || getNotificationManager() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                )
            return null;

        return getNotificationManager().getNotificationChannel(channelId);
    }

    private NotificationManager getNotificationManager() {
        return lookupNotificationManager(context);
    }

    private static NotificationManager lookupNotificationManager(@NonNull Context ctx) {
        return (NotificationManager) ctx.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private boolean isCallingModel() {
        // Requires model support for audio notification and the exact event type string "44".
        return isAudioNotificationSupported()
                && (getEventType() != null)
                && (getEventType().equals("44"));
    }

    private boolean shouldShowCallingNotification() {
        // All three must hold: a calling event, the app not in the foreground, and the calling
        // channel enabled.
        return isCallingModel() && isAppInBackground() && isCallingChannelEnabled();
    }

    private boolean isAppInBackground() {
        return !isAppInForeground();
    }

    private boolean isAppInForeground() {
        // Treats the app as foreground only if some running process named after the package has
        // IMPORTANCE_FOREGROUND. A missing manager or process list therefore counts as background.
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && info.processName.equals(getAppPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isDeviceAuthorized(String did) {
        // Without Play services the database check is skipped and every device passes. With them,
        // the stored authorization must equal 1.
        return !checkGooglePlayServicesAvailable(context) || 1 == DatabaseHelper.getAuthorization(context, did);
    }

    private boolean isCancelModel() {
        return isAudioNotificationSupported()
                && (getEventType() != null)
                && (getEventType().equals("94"));
    }

    private boolean isNumeric(String str) {
        if (str == null)
            return false;
        // The pattern "[0-9]*" also matches the empty string, so "" counts as numeric.
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    private boolean isAudioNotificationSupported() {
        // When the break_unknown_model resource is false, every model counts as supporting audio.
        // Otherwise the answer comes from the deviceType field, which validateIntent fills in, so
        // this gives false until a payload has been accepted.
        if (context.getResources().getBoolean(R.bool.break_unknown_model))
            return (deviceType != null && getEventType() != null)
                    ? (new ModelHelper(context, deviceType).isSupportAudioNotification())
                    : false;
        else
            return true;
    }

    /**
     * Runs 3 seconds after the dialog is launched. It posts a text notification only if the app is
     * still in the background and live view has not been entered.
     */
    private void showActivityIfBackground(String deviceName, String did, String msg) {
        boolean background = isAppInBackground();
        Log.v(TAG, "Check 'showGettingNotificationActivity' is on Background=" + background);
        if (background && !P2PDevHelper.getInstance(context).isEntryLiveView())
            showTextNotification(deviceName, did, msg);
    }

    /**
     * Checks run in order and the first failure returns its "error," string. The field updates
     * happen only after every check passes, so a rejected payload leaves the previous accepted
     * values in place.
     */
    private String validateIntent(Intent intent) {
        if (intent == null) return "error, intent is null";

        String messageContent = readMessage(intent);
        if (messageContent == null) return "error, message is null";

        String deviceId = readDeviceId(intent);
        if (deviceId == null) return "error, device ID is null";

        String systemName = DatabaseHelper.querySystemName(context, deviceId);
        this.deviceName = systemName;
        if (systemName == null) return "error, device ID do not exist in database";

        if (!isDeviceAuthorized(deviceId)) return "error, device ID authorization failed";

        String deviceType = readModelName(intent);
        if (deviceType == null) return "error, device type is null";

        String eventType = readEventType(intent);
        if (eventType == null) return "error, event type is null";

        String camIndex = readCamIndex(intent);
        if (camIndex == null) return "error, camera index is null";

        // Duplicate filter. For example, with lastReceiveTime at 10000 and receiveTime at 11500,
        // the gap of 1500 is under 2000 and the payload is rejected. Because lastReceiveTime is
        // not moved on rejection, the window stays anchored to the earlier accepted payload.
        if (this.deviceId.equals(deviceId) && this.deviceType.equals(deviceType) && this.eventType.equals(eventType) && this.camIndex.equals(camIndex) && Math.abs(receiveTime - lastReceiveTime) < 2000)
            return "error, generateNotification, receive time less than 2 seconds";

        lastReceiveTime = receiveTime;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.eventType = eventType;
        readEventTime(intent);
        this.camIndex = camIndex;
        // eventId and imageUrl may become null when the payload lacks them.
        // checkServerTimeThenNotify and hasImageUrl read these fields.
        this.eventId = readEventId(intent);
        this.imageUrl = readImageUrl(intent);

        // Newlines are stripped first, then the device ID is removed as a regular expression. The
        // result becomes the notification text.
        messageContent = messageContent.replaceAll("\n", "");
        messageContent = messageContent.replaceAll(deviceId, "");

        return messageContent;
    }

    private void postNotification(int notificationId, Notification notification) {
        if (lookupNotificationManager(context) != null)
            lookupNotificationManager(context).notify(notificationId, notification);
    }

    private boolean isWithinOneMinute(long sendTime) {
        return isWithinOneMinuteOf(System.currentTimeMillis(), sendTime);
    }

    private boolean isWithinOneMinuteOf(long time, long toCompare) {
        long time_dif = Math.abs(time - toCompare);
        // The comparison is strict, so a difference of exactly 60000 ms counts as expired.
        return time_dif < 60 * 1000;
    }

    public static void cancelNotification(@NonNull Context ctx, int notifyId) {
        if (lookupNotificationManager(ctx) == null) return;

        lookupNotificationManager(ctx).cancel(notifyId);
    }

    public static boolean checkGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
        return (status == ConnectionResult.SUCCESS);
    }

    /**
     * Copies each requested key from the "PushCastPayload" bundle as a string. The camera index
     * defaults to "0" and the send time is read as a long, which Bundle.getLong gives as 0 when
     * absent. Returns null when there is no origin or no bundle.
     */
    private Intent buildMqttIntent(Intent origin, Context ctx, int... key) {
        if (origin == null) return null;

        Bundle bundle = origin.getBundleExtra("PushCastPayload");
        if (bundle == null) return null;

        Intent result = new Intent();
        for (int i : key)
            result.putExtra(ctx.getString(i), bundle.getString(ctx.getString(i)));

        result.putExtra(context.getString(R.string.extra_fcm_cam_index), bundle.getString(ctx.getString(R.string.extra_fcm_cam_index), "0"));
        result.putExtra(context.getString(R.string.extra_fcm_did), bundle.getString(ctx.getString(R.string.extra_fcm_did), null));
        result.putExtra(context.getString(R.string.extra_fcm_send_time), bundle.getLong(ctx.getString(R.string.extra_fcm_send_time)));
        return result;
    }

    private void pushFcmInfo(String msg) {
        // The FCM info string is passed as the msg argument, which showNotification places in the
        // device-ID extra of the main-activity intent. The cleaned message becomes the visible
        // text.
        String fcmInfo = P2PDevHelper.getFcmInfo(getDeviceId(), getCamIndex(), isCallingModel());
        postEventNotification(getDeviceName(), fcmInfo, msg);
    }

    private void storeIntent(Intent intent, long sendTime) {
        // The counter advances before validation, so even a rejected payload consumes an id.
        notificationId++;
        // Once stored here, this value takes precedence over the intent's own send-time extras in
        // readSendTime.
        this.sendTime = sendTime;
        receiveTime = System.currentTimeMillis();
        this.intent = intent;
        Log.d(TAG, "setIntent, current time=" + receiveTime + " send time=" + sendTime);
    }

    private void showCallingNotification(String msg) {
        Log.v(TAG, "Calling ID event(type=44) did=" + deviceId + " channel:" + camIndex + " name:" + deviceName+" eid:"+eventId+" msg:"+msg);
        // The audio is started before the dialog activity is launched.
        ActivityNotificationDialog.startAudioNotification();
        startNotificationDialog(deviceId, camIndex, deviceName, imageUrl, msg);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Contexts passed on
     * later calls are ignored.
     */
    public static synchronized NotificationHelper getInstance(@NonNull Context ctx) {
        if (instance == null)
            instance = new NotificationHelper(ctx);
        return instance;
    }

    private boolean isValidResult(String result) {
        // Throws on null input. Because result starts as "", isResultValid reports true before any
        // payload has been analysed.
        return !result.startsWith("error,");
    }

    private void postEventNotification(String title, String msg, String ticker) {
        showNotification(getEventChannelId(), notificationId, title, msg, ticker, null);
    }

    private boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    private boolean isChannelBypassAllowed(String id) {
        // Below Android O this always allows. Otherwise it allows when priority-only Do Not
        // Disturb is off or when the channel exists and may bypass it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return true;

        NotificationChannel channel = getChannel(id);
        return !isDoNotDisturbOn() || (channel != null && channel.canBypassDnd());
    }

    private void startNotificationDialog(String did, String channel, String deviceName, String imageUrl, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.extra_fcm_did), did);
        // The model-name key carries the display name of the device, not its model.
        bundle.putString(context.getString(R.string.extra_fcm_model_name), deviceName);
        bundle.putString(context.getString(R.string.extra_fcm_cam_index), channel);
        bundle.putString(context.getString(R.string.extra_fcm_image_url), imageUrl);
        bundle.putString(context.getString(R.string.extra_fcm_msg), msg);
        bundle.putInt(context.getString(R.string.extra_fcm_notify_id), notificationId);

        Intent intent = new Intent(context, ActivityNotificationDialog.class);
        intent.putExtras(bundle);
        // A new task is required to start an activity from a non-activity context. CLEAR_TOP
        // reuses an existing dialog.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

        //Fall back to a regular notification if the app is still in the background
        new Handler(context.getMainLooper()).postDelayed(() -> showActivityIfBackground(deviceName, did, msg), 3000);
    }

    private boolean isChannelEnabled(String id) {
        // Notifications must be enabled app-wide. On Android O and later, an existing channel must
        // also not have IMPORTANCE_NONE. A channel that has not been created falls back to the
        // app-wide setting alone.
        NotificationChannel channel = getChannel(id);
        if ((channel != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            return (areNotificationsEnabled() && channel.getImportance() != NotificationManager.IMPORTANCE_NONE);
        } else {
            return areNotificationsEnabled();
        }
    }

    private void showNotification(@NonNull String id, int notificationId, String title, String msg, String ticker, Bitmap imgBitmap) {
        /**
         * 這個函式將顯示一般通知，由 FirebaseMessaging 和 MQTT 共同使用。
         */
        if (!isChannelEnabled(id)) {
            Log.w(TAG, "ID:" + id + " not enabled.");
            return;
        }

        if (lookupNotificationManager(context) == null) {
            Log.e(TAG, "Notification manager not found.");
            return;
        }

        Log.d(TAG, "FCM id="+ notificationId+" name="+title+" extraDid="+msg);

        Intent intent = new Intent(context, ActivityMain.class);
        // The msg parameter travels to the main activity as the device-ID extra. The ticker is the
        // text the user actually sees.
        intent.putExtra(context.getString(R.string.extra_fcm_did), msg);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Calling notifications share request code 101, and FLAG_CANCEL_CURRENT replaces the
        // earlier PendingIntent. Event notifications use their own notificationId as the request
        // code, so each keeps its own intent.
        PendingIntent pIntent = id.equals(getCallingChannelId())
                ? PendingIntent.getActivity(context, 101, intent, PendingIntent.FLAG_CANCEL_CURRENT)
                : PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Uri iconSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Uses a big picture when a bitmap is given, with the large icon cleared in the expanded
        // view. Otherwise it uses big text with the ticker.
        NotificationCompat.Style style = (imgBitmap == null)
                ? new NotificationCompat.BigTextStyle().bigText(ticker)
                : new NotificationCompat.BigPictureStyle().bigPicture(imgBitmap).bigLargeIcon(null);
        //imgBitmap是大圖片，setLargeIcon(imgBitmap)是設置小圖片在大圖片暫停顯示後的小圖片

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id)
                .setStyle(style)
                .setSmallIcon(com.torriza.sighthd.R.mipmap.ntf_alert)
                .setContentTitle(title)      // set title
                .setContentText(ticker)         // set contents text,Move the text which cannot display to show on Notification.
                .setAutoCancel(true)            //In the Notify, the function of clearing after clicking on the mouse
                .setSound(iconSound)
                .setVibrate(new long[0])        // shaking
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)//Show the full notification on the lock screen
                .setContentIntent(pIntent);//After clicking on the Ntf , execute the setContentIntent(pIntent) take us back to initial activity.

        //設定小圖示為小圖,當圖片暫停顯示時，顯示這個setLargeIcon(imgBitmap)的小圖片
        if (imgBitmap != null) builder.setLargeIcon(imgBitmap);

        // Calling-channel notifications get high priority and the call category. All other
        // channels get default priority and the event category.
        if (id.equals(getCallingChannelId())) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setCategory(NotificationCompat.CATEGORY_CALL); //首先，來電/通話的設定與一般 event 的通知不同，通知的 Channel 為來電性質。
        } else {
            //針對 Channel 的 Priority 如下設定。初始訊息是由各個Local Notification Manager設定的Channel ID。
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            //代表該類通知的條件，若沒有特定類型就不帶。
            builder.setCategory(NotificationCompat.CATEGORY_EVENT);
        }

        Notification ntf = builder.build();

        // The flag is added after build because the builder output is modified directly.
        ntf.flags |= Notification.FLAG_SHOW_LIGHTS;

        // Posting with an id that is already showing replaces that notification.
        postNotification(notificationId, ntf);//pIntent定義了被點擊之後執行的東西，同時以notificationId(當作:int id)註冊給系統

    }

    private void checkServerTimeThenNotify(String msg) {
        // Asks the server for a time tied to eventId and handles the reply on the main thread.
        ServerUtilities.getInstance().getServerTime(eventId, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message reply) {
                // Only replies with what equal to 5999 are handled, and their obj is read as a
                // string. Any other reply is ignored, so no notification appears.
                if (reply.what == 5999) {
                    String serverTime = (String) reply.obj;
                    Log.d(TAG, "checkServerTimeAndShowCallingId, server time=" + serverTime);

                    // The server time is parsed as seconds. For example, "100" gives 100000, and a
                    // sendTime of 70000 is 30000 away, so the calling dialog is shown.
                    long sTime = parseGoogleSendTime(serverTime);

                    if (isWithinOneMinuteOf(sTime, sendTime)) {
                        showCallingNotification(msg);
                    }

                }
            }
        });
    }

    private boolean isDoNotDisturbOn() {
        NotificationManager nmManager = lookupNotificationManager(context);
        // Only the priority-only interruption filter counts as Do Not Disturb here. The other
        // filters return false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && nmManager != null
                && (nmManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_PRIORITY);
    }

    /**
     * Appends one human-readable entry per payload to the log file from AppAnalysis. Write and
     * close errors are printed, not thrown.
     */
    private void writeGcmLog(long time, Intent intent) {
        if (intent == null) return;

        String msg = readMessageBody(intent);
        String did = readDeviceId(intent);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat df2 = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.US);
        String output = "-== FileBaseMessage ==-\n"
                + "Rec time=" + df.format(new Date(time))
                + ", Msg time=" + df2.format(new Date(readSendTime(intent)))
                + ",\nDID=" + did;

        output += (readModelName(intent) == null) ? ""
                : ",\nModel:" + readModelName(intent);
        output += (readEventType(intent) == null) ? ""
                : ", Event type:" + readEventType(intent);
        output += (readCamIndex(intent) == null) ? ""
                : ", Channel:" + readCamIndex(intent);
        output += ",\n" + "Msg=" + msg
                + ",\nNotified:" + (isResultValid() ? "success" : (areNotificationsEnabled() ? "failure(" + result + ")" : "disabled"));

        output += ",\nNotify not expired:"
                + ((sendTime > 0) ? (Boolean.valueOf(isWithinOneMinute(sendTime))) : sendTime)
                + ",\nApp on foreground:" + isAppInForeground()
                + ",\nRAW=" + (intent.getData() != null ? intent.getData().toString() : intent.getStringExtra(context.getResources().getString(R.string.extra_payload)))
                + "\n\n";

        AppAnalysis aa = AppAnalysis.getInstance().setSandboxPath(context.getFilesDir().getPath());

        BufferedWriter fw = null;
        try {
            // Opens the file in append mode so each entry is added to earlier ones.
            fw = new BufferedWriter(new FileWriter(aa.getGcmLog(), true));
            fw.write(output);
            fw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void dispatchNotification(String msg) {
        // The cancel event is checked first. A calling event is then handled only when
        // shouldShowCallingNotification holds. Everything else becomes a regular event
        // notification.
        if (isCancelModel()) {
            Log.v(TAG, "Calling ID cancel on another user.");
            //另一個子帳號取消來電
            ActivityNotificationDialog.cancelAudioNotification(deviceId);
        } else if (shouldShowCallingNotification()) {
            // A send time of 0 is far from the current time, so payloads without a send time
            // always go through the server check.
            if (isWithinOneMinute(sendTime)) {
                /** The critical flow. **/
                showCallingNotification(msg);
            } else {
                Log.w(TAG, "Check send time expired of calling failure, sendtime=" + sendTime);
                checkServerTimeThenNotify(msg);
            }
        } else {
            pushFcmInfo(msg);
        }
    }

    private String getAppPackageName() {
        return context.getPackageName();
    }

    private String getCallingChannelId() {
        return context.getString(com.torriza.sighthd.R.string.calling_notification_channel_id);
    }

    private String readCamIndex(Intent intent) {
        return intent.getStringExtra(context.getString(R.string.extra_fcm_cam_index));
    }

    private String getCommonChannelId() {
        return context.getString(com.torriza.sighthd.R.string.common_notification_channel_id);
    }

    private String readModelName(Intent intent) {
        return intent.getStringExtra(context.getString(R.string.extra_fcm_model_name));
    }

    private String readDeviceId(Intent intent) {
        // Searches the message text first and falls back to the device-ID extra. Returns null when
        // neither contains a recognisable ID.
        String did = P2PDev.findDidInStringArrays(readMessage(intent));
        if (did == null)
            did = P2PDev.findDidInStringArrays(intent.getStringExtra(context.getString(R.string.extra_fcm_did)));
        return did;
    }

    private String readEventId(Intent intent) {
        return intent.getStringExtra(context.getString(R.string.extra_fcm_eid));
    }

    private String getEventChannelId() {
        return context.getString(com.torriza.sighthd.R.string.event_notification_channel_id);
    }

    /**
     * Must follow setIntent or setMQTTIntent. When setMQTTIntent built nothing, the previously
     * stored intent is analysed again, or the result is "error, intent is null" if none was ever
     * stored. The log is written whether or not validation passes. A valid payload still returns
     * false when notifications are disabled.
     */
    public boolean AnalysisMessage() {
        result = validateIntent(intent);
        writeGcmLog(receiveTime, intent);

        boolean success = isValidResult(result);
        if (success) {
            if (areNotificationsEnabled()) {
                dispatchNotification(result);
            } else {
                Log.w(TAG, "Notifications not enabled.");
                return false;
            }
        } else {
            Log.e(TAG, "Analysis message, " + result);
        }
        return success;
    }

    String getEventType() {
        return eventType;
    }

    String getResult() {
        return result;
    }

    int getNotificationId() {
        return notificationId;
    }

    boolean hasImageUrl() {
        return imageUrl != null && imageUrl.length() > 0;
    }

    boolean isImageUnsupported() {
        return false;
    }

    boolean hasImageOrBitmap() {
        // isImageUnsupported always returns false, so this reduces to hasImageUrl.
        return hasImageUrl() || isImageUnsupported();
    }

    boolean isResultValid() {
        return isValidResult(getResult());
    }

    void showTextNotification(String deviceName, String msg, String ticker) {
        // Posts on the calling channel. The msg argument becomes the device-ID extra, and the
        // ticker becomes the visible text.
        showBitmapNotification(deviceName, msg, ticker, null);
    }

    public boolean isCallingChannelEnabled() {
        return isChannelEnabled(getCallingChannelId());
    }

    boolean isCallChannelAllowed() {
        return isChannelBypassAllowed(getCallingChannelId());
    }

    void showBitmapNotification(String deviceName, String msg, String ticker, Bitmap bitmap) {
        showNotification(getCallingChannelId(), notificationId, deviceName, msg, ticker, bitmap);
    }

    void showEventNotificationWithId(int notificationId, String deviceName, String msg, String ticker, Bitmap bitmap) {
        // Lets callers choose the id, so the notification can be updated or cancelled under that
        // same id.
        showNotification(getEventChannelId(), notificationId, deviceName, msg, ticker, bitmap);
    }

    String getCamIndex() {
        return camIndex;
    }

    public NotificationHelper setIntent(RemoteMessage remoteMessage) {
        // The Firebase data map is stored as text under the payload extra so that writeGcmLog can
        // print it as RAW. The sent time is already in milliseconds.
        Intent intent = remoteMessage.toIntent();
        intent.putExtra(context.getResources().getString(R.string.extra_payload), remoteMessage.getData().toString());
        storeIntent(intent, remoteMessage.getSentTime());
        return this;
    }

    public NotificationHelper setMQTTIntent(Intent intent) {
        // When the incoming intent has no MQTT bundle, nothing is stored and the earlier payload
        // remains current.
        Intent result = buildMqttIntent(intent, context, R.string.extra_fcm_model_name,
                R.string.extra_fcm_msg,
                R.string.extra_fcm_event_type,
                R.string.extra_fcm_did,
                R.string.extra_fcm_event_seq);
        if (result != null)
            storeIntent(result, result.getLongExtra(context.getString(R.string.extra_fcm_send_time), 0L));
        return this;
    }

    /**
     * Does nothing when the common channel is disabled.
     */
    public void startOnGoingNotification(String title) {
        String channelId = getCommonChannelId();

        if (!isChannelEnabled(channelId))
            return;

        Intent intent = new Intent(context, ActivityMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT, together with notification id 0 below, makes
        // each call replace the previous status notification.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(com.torriza.sighthd.R.mipmap.logo)
                .setContentTitle(context.getString(com.torriza.sighthd.R.string.app_name))
                .setContentText(title)
                .setContentIntent(pIntent);

        postNotification(0, builder.build());
    }

    String getDeviceId() {
        return deviceId;
    }

    String getDeviceName() {
        return deviceName;
    }

    public void setIntent(Intent intent, String sendTime) {
        // The send time arrives as a string of seconds and is converted to milliseconds before
        // storing. Unparseable or date-shaped strings store 0.
        storeIntent(intent, parseGoogleSendTime(sendTime));
    }

}
