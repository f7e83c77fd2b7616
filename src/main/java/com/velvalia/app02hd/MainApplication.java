/*
 * Keeps app-wide settings in the "omg_preference" SharedPreferences file, storing booleans as
 * "value_on"/"value_off" strings and ints with -1 as the missing default. A second file,
 * "quard_view_mapping", assigns device ids to four quad-view slots under keys "qvi0" to "qvi3",
 * encrypting each id with AESHelper. onCreate publishes the static instance and writes default
 * decode and snapshot switches only when they are absent. checkUniqueId saves an IMEI-based or
 * Wi-Fi MAC id by writing the preference file directly. If neither id is available, it registers a
 * Wi-Fi state receiver that retries once Wi-Fi is enabled.
 */
package com.velvalia.app02hd;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.lorsatec.utility.NotificationsUtils;
import com.velvalia.P2PDev;
import com.velvalia.security.AESHelper;

public class MainApplication extends MultiDexApplication {
    private String logTag = MainApplication.class.getSimpleName();
    /**
     * Gates every diagnostic log call and whether the activity lifecycle logger is registered at
     * all.
     */
    private boolean debugLogging = false;

    /**
     * Registered by checkUniqueId only after saveUniqueId fails, so it receives Wi-Fi state change
     * broadcasts.
     */
    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses 4 (WIFI_STATE_UNKNOWN) when the extra is missing, so a malformed intent never
            // triggers a retry.
            int wifiState = intent.getIntExtra("wifi_state", 4);
            if (debugLogging) Log.i(logTag, "onReceive(): wifiState=" + wifiState);
            // 3 == WIFI_STATE_ENABLED: the MAC address may now be readable
            if (wifiState == 3) {
                // Checking the type first keeps an id that has already been saved from being
                // overwritten by later enable events.
                String idType = getStringPreference("key_unique_id_type");
                if (idType == null) saveUniqueId();
            }
        }
    }

    /**
     * Only logs; onCreate registers it just when debugLogging is set.
     */
    private class ActivityLifecycleLogger implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            if (debugLogging)
                Log.d(logTag, "onActivityCreated(): " + activity.getClass().getSimpleName() + ", bundle=" + bundle);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (debugLogging)
                Log.d(logTag, "onActivityDestroyed(): " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (debugLogging)
                Log.d(logTag, "onActivityPaused(): " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (debugLogging)
                Log.d(logTag, "onActivityResumed(): " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            if (debugLogging)
                Log.d(logTag, "onActivitySaveInstanceState(): " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (debugLogging)
                Log.d(logTag, "onActivityStarted(): " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (debugLogging)
                Log.d(logTag, "onActivityStopped(): " + activity.getClass().getSimpleName());
        }
    }

    /**
     * Set in onCreate, so getInstance returns null until the framework has created the
     * application.
     */
    private static MainApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so classes in secondary dex files can load before onCreate or
        // any provider uses them.
        MultiDex.install(this);
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public void onCreate() {
        super.onCreate();

        instance = this;

        if (Build.VERSION.SDK_INT > 19) {
            // The notification status is only logged and is queried only above API 19.
            Log.i(logTag, "Notification status:" + NotificationsUtils.isNotificationEnabled(this));
        }

        if (debugLogging) Log.d(logTag, "onCreate(): ");

        if (debugLogging) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleLogger());
        }

        // The default is written only when the key is absent, so a user's later choice survives
        // restarts. On API 16, "value_off" is stored; on API 17 and up, "value_on" is stored.
        String pref = getStringPreference("key_liveview_hw_decode_switch");
        if (null == pref) {
            if (Build.VERSION.SDK_INT > 16) {
                setHwDecoderAccelerate(true);
            } else {
                setHwDecoderAccelerate(false);
            }

            if (debugLogging) {
                pref = getStringPreference("key_liveview_hw_decode_switch");
                Log.d(logTag, "onCreate(): KEY_FUNC_LIVEVIEW_HW_DECODE_SWITCH=" + pref);
            }
        }

        // On first launch, event snapshot thumbnails default to enabled.
        pref = getStringPreference("key_event_snapshot_switch");
        if (null == pref) {
            setEventSnapshotThumbnailEnabled(true);
        }

    }

    /**
     * Finds the slot holding uid and frees it, returning that slot or -1 when uid is not mapped.
     * uid must be non-null because getQuadViewIndex calls uid.equals.
     */
    public int clearQuadViewIndex(String uid) {
        int index = getQuadViewIndex(uid);
        return clearQuadViewMapping(index);
    }

    private int clearQuadViewMapping(int index) {
        int result = -1;

        if (index > -1) {
            SharedPreferences sp = getSharedPreferences("quard_view_mapping", MODE_PRIVATE);
            String key = "qvi" + index;
            // Putting null removes the key, so getQuadViewDeviceId then returns null and the slot
            // counts as free again.
            sp.edit().putString(key, null).apply();
            result = index;
        }

        return result;
    }

    public boolean eventSnapshotThumbnailEnabled() {
        return getBooleanPreference("key_event_snapshot_switch");
    }

    public boolean getGdprAgree() {
        return getBooleanPreference("key_agree_gdpr_announcement");
    }

    public int getGdprVersion() {
        return getIntPreference("previous_version_code");
    }

    /**
     * Scans slots 0 to 3 and returns the first empty one. With slots 0 and 1 taken, the result is
     * 2; with all four taken, it is -1.
     */
    public int getNonUsedQuadViewIndex() {
        int result = -1;

        for (int i = 0; i < 4; i++) {
            String deviceId = getQuadViewDeviceId(i);
            if (null == deviceId) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Counts occupied slots out of four, so the result is between 0 and 4.
     */
    public int getQuadViewCount() {
        int count = 0;

        for (int i = 0; i < 4; i++) {
            String deviceId = getQuadViewDeviceId(i);
            if (null != deviceId) {
                count++;
            }
        }

        return count;
    }

    public String getQuadViewDeviceId(int index) {
        SharedPreferences sp = getSharedPreferences("quard_view_mapping", MODE_PRIVATE);
        String key = "qvi" + index;
        String deviceId = sp.getString(key, null);
        // values that are not plain device ids are stored encrypted
        if ((null != deviceId) && !P2PDev.checkDidPattern(deviceId)) {
            deviceId = AESHelper.aesDecodeString(deviceId);
        }
        return deviceId;
    }

    /**
     * Compares against decoded ids, so the caller passes the plain uid and gets the slot or -1.
     */
    public int getQuadViewIndex(String uid) {
        int result = -1;

        for (int i = 0; i < 4; i++) {
            String deviceId = getQuadViewDeviceId(i);
            if (uid.equals(deviceId)) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Each screen getter returns -1 until setScreenResolution has stored values.
     */
    public int getScreenHeight() {
        return getIntPreference("screen_height");
    }

    public int getScreenWidth() {
        return getIntPreference("screen_width");
    }

    public int getSystemBarHeight() {
        return getIntPreference("screen_bar_height");
    }

    /**
     * Stays null until saveUniqueId has stored an IMEI or MAC.
     */
    public String getUniqueId() {
        return getStringPreference("key_unique_id");
    }

    @SuppressLint("HardwareIds")
    private boolean saveUniqueId() {
        String imei = null;
        String mac = null;

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if ((PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.READ_PHONE_STATE))
                    && (null != telephonyManager)) {
                try {
                    // On API 26 and up, getImei is used. If it throws, ANDROID_ID is stored
                    // instead, still under type "value_imei".
                    imei = telephonyManager.getImei();
                } catch (Exception e) {
                    e.printStackTrace();
                    imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }
        } else {
            if ((PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE))
                    && (null != telephonyManager)) {
                // Before API 26, getDeviceId is used with no fallback, so a null result leaves
                // only the MAC path.
                imei = telephonyManager.getDeviceId();
            }
        }

        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // Connection info is checked before use; the MAC may still be null, which leads to the
        // failure path.
        if ((null != wifiManager) && (null != wifiManager.getConnectionInfo())) {
            mac = wifiManager.getConnectionInfo().getMacAddress();
        }

        if (debugLogging) {
            Log.d(logTag, "saveUniqueID(): IMEI=" + imei);
            Log.d(logTag, "saveUniqueID(): MAC=" + mac);
        }

        if (null != imei) {
            // Writes directly to the preference file because setStringPreference refuses both
            // unique id keys. apply() saves asynchronously.
            getSharedPreferences("omg_preference", Context.MODE_PRIVATE).edit()
                    .putString("key_unique_id", imei)
                    .putString("key_unique_id_type", "value_imei")
                    .apply();
            return true;
        }

        if (null != mac) {
            getSharedPreferences("omg_preference", Context.MODE_PRIVATE).edit()
                    .putString("key_unique_id", mac)
                    .putString("key_unique_id_type", "value_mac")
                    .apply();
            return true;
        }

        Log.w(logTag, "saveUniqueID(): Not availible!");
        return false;
    }

    /**
     * Acts only when no id type is stored; onCreate does not call it, so a caller must.
     */
    public void checkUniqueId() {
        String key = "key_unique_id_type";
        String value = getStringPreference(key);
        if (null == value) {
            boolean b = saveUniqueId();

            if (debugLogging) {
                key = "key_unique_id";
                value = getStringPreference(key);
                Log.d(logTag, "onCreate(): KEY_UNIQUE_ID=" + value);
                key = "key_unique_id_type";
                value = getStringPreference(key);
                Log.d(logTag, "onCreate(): KEY_UNIQUE_ID_TYPE=" + value);
            }

            // retry once Wi-Fi is enabled and a MAC address can be read
            if (!b) {
                IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
                registerReceiver(new WifiStateReceiver(), filter);
            }
        }
    }

    /**
     * Returns false both when hardware decoding is switched off and when the key was never set.
     */
    public boolean hardwareDecoderAccelerateEnabled() {
        return getBooleanPreference("key_liveview_hw_decode_switch");
    }

    public boolean isRoiSettingAnimateSeenItAlready() {
        return getBooleanPreference("key_roi_guide_animate");
    }

    /**
     * Records that the ROI guide animation has been shown, so isRoiSettingAnimateSeenItAlready
     * reports true from then on.
     */
    public void roiSettingAnimateSeenItAlready() {
        setStringPreference("key_roi_guide_animate", "value_on");
    }

    public boolean setEventSnapshotThumbnailEnabled(boolean enable) {
        return setBooleanPreference("key_event_snapshot_switch", enable);
    }

    public boolean setHwDecoderAccelerate(boolean enable) {
        return setBooleanPreference("key_liveview_hw_decode_switch", enable);
    }

    /**
     * Stores the same on/off strings as setBooleanPreference, so getGdprAgree can read the result
     * back.
     */
    public boolean setGdprAgree(boolean isAgree) {
        String STR_ON = "value_on";
        String STR_OFF = "value_off";
        return setStringPreference("key_agree_gdpr_announcement", ((isAgree) ? STR_ON : STR_OFF));
    }

    public boolean setGdprVersion(int v) {
        return setIntPreference("previous_version_code", v);
    }

    /**
     * Uses three separate synchronous commits; a failure in one does not stop the others.
     */
    public void setScreenResolution(int width, int height, int barHeight) {
        setIntPreference("screen_width", width);
        setIntPreference("screen_height", height);
        setIntPreference("screen_bar_height", barHeight);
    }

    public boolean biometricEnabled() {
        return getBooleanPreference("key_biometric_switch");
    }

    public boolean setBiometricEnabled(boolean enable) {
        return setBooleanPreference("key_biometric_switch", enable);
    }

    /**
     * Toggles a device in the quad view. A mapped uid is removed and its old slot is returned. An
     * unmapped uid is placed in the first free slot, or -1 is returned when all four slots are
     * full. For example, uid in slot 1 gives 1 and frees the slot; calling again puts it back in
     * the lowest free slot.
     */
    public int swapQuadViewIndex(String uid) {
        int index = clearQuadViewIndex(uid);
        if (index < 0) {
            index = storeQuadViewDevice(uid);
        }
        return index;
    }

    /**
     * Encrypts the uid before saving it with apply(). It returns -1 and writes nothing when no
     * slot is free.
     */
    private int storeQuadViewDevice(String uid) {
        int index = getNonUsedQuadViewIndex();

        if (index > -1) {
            String encryptedUid = AESHelper.aesEncodeString(uid);
            SharedPreferences sp = getSharedPreferences("quard_view_mapping", MODE_PRIVATE);
            String key = "qvi" + index;
            sp.edit().putString(key, encryptedUid).apply();
        }

        return index;
    }

    /**
     * Only the exact string "value_on" gives true; a missing key or any other string gives false.
     */
    private boolean getBooleanPreference(String key) {
        boolean result = false;

        String data = getStringPreference(key);
        if (null != data) {
            result = data.equals("value_on");
        }

        return result;
    }

    private int getIntPreference(String key) {
        // A stored -1 cannot be told apart from a missing key.
        return getSharedPreferences("omg_preference", MODE_PRIVATE).getInt(key, -1);
    }

    private String getStringPreference(String key) {
        return getSharedPreferences("omg_preference", MODE_PRIVATE).getString(key, null);
    }

    private boolean setBooleanPreference(String key, boolean data) {
        String STR_ON = "value_on";
        String STR_OFF = "value_off";
        return setStringPreference(key, ((data) ? STR_ON : STR_OFF));
    }

    private boolean setIntPreference(String key, int data) {
        if (null == key) {
            return false;
        }

        // commit() writes synchronously and reports whether the write succeeded.
        return getSharedPreferences("omg_preference", MODE_PRIVATE).edit().putInt(key, data).commit();
    }

    private boolean setStringPreference(String key, String data) {
        // Null or empty keys and values are rejected with false before the preference file is
        // touched.
        if ((null == key) || (null == data) || (key.length() == 0) || (data.length() == 0)) {
            Log.w(logTag, "setPreference(): Empty field of key or value!");
            return false;
        }

        // Keeps the unique id and its type writable only through saveUniqueId.
        if (key.equals("key_unique_id") || key.equals("key_unique_id_type")) {
            Log.w(logTag, "setPreference(" + key + ") is not support!");
            return false;
        }

        boolean result = getSharedPreferences("omg_preference", MODE_PRIVATE).edit().putString(key, data).commit();

        if (debugLogging) {
            String answer = (result) ? "successfully!" : "abortively!";
            Log.d(logTag, "setPreference(" + key + ")=" + data + " " + answer);
        }

        return result;
    }
}
