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
    /** Kept in memory only, so that the password is never written to the preferences file. */
    private String password;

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

    public void setPassWord(String password) {
        this.password = password;
    }
}
