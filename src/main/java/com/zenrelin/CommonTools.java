package com.zenrelin;

import android.content.Context;

import com.torriza.sighthd.R;
import com.velvalia.helper.P2PDevHelper;

/**
 * The app's one web account controller and the web account saved on this phone (preferences
 * "omg_preference", where the web login page saves it).
 */
public class CommonTools {
    private static final String PREFERENCES = "omg_preference";
    private static final String KEY_WEB_ACCOUNT = "key_web_account";
    private static final String KEY_WEB_PASSWORD = "key_web_password";

    private static JswOmgWebController webController;

    /** One controller for the whole app, so a camera set on one screen is enrolled from the next. */
    public static synchronized JswOmgWebController getWebController(Context context) {
        if (webController == null) {
            webController = new JswOmgWebController(context.getString(R.string.omg_web_server_url));
        }
        return webController;
    }

    /**
     * Adds the camera set on the controller to the app's devices (database and list) and binds it to the
     * logged-in web account; the listener gets the result of the binding.
     */
    public static void addCamDevice(Context context) {
        JswOmgWebController controller = getWebController(context);
        P2PDevHelper.getInstance(context).addDeviceToDbAndList(controller.getDid(), controller.getName(), controller.getPassword());
        controller.enroll();
    }

    /** Null when no web account was saved. */
    public static String loadWebAccount(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_WEB_ACCOUNT, null);
    }

    /** Saved by the web login page (CloudSettingWeb), where loadWebAccount and loadWebPassword read it. */
    public static void saveWebAccount(Context context, String account, String password) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY_WEB_ACCOUNT, account).putString(KEY_WEB_PASSWORD, password).apply();
    }

    public static String loadWebPassword(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_WEB_PASSWORD, null);
    }
}
