package com.zenrelin;

import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Client of the web account server: logs in to an account and binds cameras (DIDs) to it. The
 * camera to enroll is set with setDid/setName/setPassword, often by one screen for the next one.
 * Every request answers with JSON whose "code" is 0 or a JswOmgWebFailEnum code.
 */
public class JswOmgWebController {
    private static final String TAG = "JswOmgWeb";

    private final String serverUrl;
    // Token of the logged-in session; null until a login succeeds.
    private volatile String token;
    private OnOmgWebListener listener;
    private String did;
    private String name;
    private String password;

    JswOmgWebController(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setListener(OnOmgWebListener listener) {
        this.listener = listener;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    String getDid() {
        return did;
    }

    String getName() {
        return name;
    }

    String getPassword() {
        return password;
    }

    public boolean isLogined() {
        return token != null;
    }

    /**
     * Logs in on a background thread and tells the listener. A new login drops the session held
     * before, so a failed one leaves the controller logged out.
     */
    public void login(final String account, final String password) {
        token = null;
        new Thread(() -> {
            JswOmgWebFailEnum fail;
            try {
                JSONObject reply = request("api/login",
                        new JSONObject().put("account", account).put("password", password));
                int code = reply.getInt("code");
                if (code == 0) {
                    token = reply.getString("token");
                    if (listener != null) listener.onLoginSuccess();
                    return;
                }
                fail = JswOmgWebFailEnum.fromCode(code);
            } catch (IOException | JSONException e) {
                Log.w(TAG, "login: " + e);
                fail = JswOmgWebFailEnum.NETWORK_ERROR;
            }
            if (listener != null) listener.onLoginFail(fail);
        }).start();
    }

    /**
     * Blocks until the server answers, so it must run off the UI thread. Returns -1 when the
     * camera is bound to no account, 0 when it is bound to this one, 1 when to another one, and
     * -2 when the status could not be fetched.
     */
    public int getDIDStatus(String did) {
        try {
            JSONObject reply = request("api/did_status?did=" + Uri.encode(did), null);
            if (reply.getInt("code") == 0) {
                return reply.getInt("status");
            }
            Log.w(TAG, "getDIDStatus: code " + reply.getInt("code"));
        } catch (IOException | JSONException e) {
            Log.w(TAG, "getDIDStatus: " + e);
        }
        return -2;
    }

    /** The page where the user logs in to set up the cloud storage of the camera set last. */
    public String getAdvSettingLoginUrl() {
        return serverUrl + "adv_setting/login?did=" + Uri.encode(did);
    }

    /** Binds the camera set last to the logged-in account, on a background thread. */
    void enroll() {
        new Thread(() -> {
            JswOmgWebFailEnum fail;
            try {
                int code = request("api/enroll",
                        new JSONObject().put("did", did).put("name", name).put("password", password)).getInt("code");
                if (code == 0) {
                    if (listener != null) listener.onEnrollSuccess();
                    return;
                }
                fail = JswOmgWebFailEnum.fromCode(code);
            } catch (IOException | JSONException e) {
                Log.w(TAG, "enroll: " + e);
                fail = JswOmgWebFailEnum.NETWORK_ERROR;
            }
            if (listener != null) listener.onEnrollFail(fail);
        }).start();
    }

    /** POSTs body as JSON, or GETs when body is null, and returns the one-line JSON reply. */
    private JSONObject request(String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            String session = token;
            if (session != null) {
                connection.setRequestProperty("Token", session);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                return new JSONObject(reader.readLine());
            }
        } finally {
            connection.disconnect();
        }
    }
}
