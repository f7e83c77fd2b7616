package com.velvalia.jcloud.page.userlogin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in jcloud account, kept in the app's preferences so that it outlives the screen.
 * newInstance(Context) must run before the setters.
 */
public class UserAccountCache {
    private static final UserAccountCache instance = new UserAccountCache();

    private SharedPreferences preferences;

    public static UserAccountCache getInstance() {
        return instance;
    }

    public void newInstance(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("jcloud_account", Context.MODE_PRIVATE);
    }

    public void setCloudUserID(String id) {
        preferences.edit().putString("cloud_user_id", id).apply();
    }

    /** The email of the signed-in account, "" when none. */
    public String getUserEmail() {
        return preferences.getString("user_email", "");
    }

    public void setUserEmail(String email) {
        preferences.edit().putString("user_email", email).apply();
    }

    /** The password is not kept: nothing reads it back, and the preferences file is no place for it. */
    public void setPassWord(String password) {
    }
}
