package com.velvalia.helper;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velvalia.P2PDev;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the push server (fcm_server_url): registers this phone's push token and maps the
 * devices to it, so that the server pushes their events here. Every reply goes to the handler
 * given to init as a Message whose obj is the reply text: 6000 token changed, 6001 first token,
 * 6002 client registered, 6003 mapping of all devices, 6004 mapping of one device, 6005 query of
 * the mapped devices, 6006 unmapping of one device; 6100 when a call needs a token that is
 * missing. The server calls block, so they run on the callers' worker threads.
 */
public class ServerUtilities {
    private static final String TAG = "ServerUtilities";
    // The app type whose token comes from Firebase messaging, fetched by runExtraSetup.
    public static final String EXTRA_SETUP_APP_TYPE = "android";
    private static ServerUtilities instance = null;

    private Handler handler;
    private String appName;
    private String clientId;
    private boolean isLogging;
    private String serverUrl;
    private String appType;
    private volatile String token = null;

    public static synchronized ServerUtilities getInstance() {
        if (instance == null) {
            instance = new ServerUtilities();
        }
        return instance;
    }

    /**
     * @param appName  the app's package name, sent with the client registration
     * @param clientId the phone's unique id, which the server knows the client by
     */
    public ServerUtilities init(String appName, Handler handler, String clientId, boolean isLogging) {
        this.appName = appName;
        this.handler = handler;
        this.clientId = clientId;
        this.isLogging = isLogging;
        return this;
    }

    public ServerUtilities setServerUrl(String serverUrl, String appType) {
        this.serverUrl = serverUrl;
        this.appType = appType;
        return this;
    }

    public void runExtraSetup() {
        fetchToken(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                setPushToken(task.getResult().getToken());
            } else {
                Log.e(TAG, "fetchToken failed, " + task.getException());
            }
        });
    }

    // The listener gets the registration token of Firebase messaging, as the instance-id result
    // that P2PDevHelper reads (the id is this phone's client id).
    public void fetchToken(OnCompleteListener<InstanceIdResult> listener) {
        FirebaseMessaging.getInstance().getToken().continueWith(task -> {
            String pushToken = task.getResult();
            return (InstanceIdResult) new InstanceIdResult() {
                @Override
                public String getId() {
                    return clientId;
                }

                @Override
                public String getToken() {
                    return pushToken;
                }
            };
        }).addOnCompleteListener(listener);
    }

    public String getToken() {
        return token;
    }

    /**
     * Stores the token of the push service: 6001 for the first one, 6000 for a later one.
     */
    public void setPushToken(String pushToken) {
        String oldToken = token;
        token = pushToken;
        sendMessage(handler, oldToken == null ? 6001 : 6000, pushToken);
    }

    public void registerClient() {
        call(6002, "/client", "token=" + encode(token) + "&id=" + encode(clientId)
                + "&app=" + encode(appName) + "&type=" + encode(appType));
    }

    public void queryMapping() {
        call(6005, "/mapping?token=" + encode(token), null);
    }

    /**
     * Maps every device of the list to the token; replace first drops the client's earlier
     * mappings, e.g. under its old token.
     */
    public void registerMapping(List<P2PDev> devices, boolean replace) {
        List<String> dids = new ArrayList<>();
        for (P2PDev dev : devices) {
            dids.add(dev.getDev_id1());
        }
        call(6003, "/mapping", "token=" + encode(token) + "&id=" + encode(clientId)
                + "&dids=" + encode(String.join(",", dids)) + "&replace=" + (replace ? 1 : 0));
    }

    public boolean registerSingleMapping(P2PDev dev) {
        String respond = call(6004, "/mapping", "token=" + encode(token)
                + "&id=" + encode(clientId) + "&dids=" + encode(dev.getDev_id1()) + "&replace=0");
        return respond != null && respond.contains("mapping is OK");
    }

    public boolean unregisterSingleMapping(P2PDev dev) {
        String respond = call(6006, "/unmapping", "token=" + encode(token)
                + "&did=" + encode(dev.getDev_id1()));
        return respond != null && respond.contains("unmapping is OK");
    }

    /**
     * Answers on its own thread with 5999 and the server time in seconds.
     */
    public void getServerTime(String eventId, Handler timeHandler) {
        new Thread(() -> {
            String time = request("/time?eid=" + encode(eventId), null);
            if (time != null) {
                sendMessage(timeHandler, 5999, time.trim());
            }
        }).start();
    }

    // A server call that needs the token; its reply goes to the handler as message what.
    private String call(int what, String path, String form) {
        if (token == null) {
            sendMessage(handler, 6100, null);
            return null;
        }
        String respond = request(path, form);
        if (respond != null) {
            sendMessage(handler, what, respond);
        }
        return respond;
    }

    private void sendMessage(Handler target, int what, String text) {
        if (target != null) {
            target.sendMessage(target.obtainMessage(what, text));
        }
    }

    private static String encode(String value) {
        return Uri.encode(value == null ? "" : value);
    }

    /** POSTs the form, or GETs when form is null; the reply text, or null when the call fails. */
    private String request(String path, String form) {
        if (serverUrl == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                String respond = bytes.toString("UTF-8");
                if (isLogging) {
                    Log.d(TAG, path + " -> " + respond);
                }
                return respond;
            }
        } catch (IOException e) {
            Log.e(TAG, "request " + path + " failed, " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
