package com.lorsatec.jcloud;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the jcloud requests as JSON and hands each answer to the one listener, on OkHttp's
 * threads. An answer is a success when its "ErrorCode" is 0. The code of the last request posted
 * is kept for the listener to read.
 */
public class OKHttpAgent {
    private static final String TAG = "OKHttpAgent";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static OKHttpAgent instance;
    private static volatile int requestCode;

    private final OkHttpClient client;
    private volatile IRequestInterface listener;
    // The session cookie that sign in sets goes with every later request.
    private volatile List<Cookie> cookies = new ArrayList<>();

    public interface IRequestInterface {
        void onRequestSuccess(String msg);

        /** The server refused the request; msg is its JSON answer with "ErrorCode" and "ErrorDesc". */
        void onRequestFail(String msg);

        /** The answer was no jcloud answer (an HTTP error or no JSON); msg says what came. */
        void onRequestFailMsg(String msg);

        void onNetworkFail(String msg);

        void showLoading();
    }

    private OKHttpAgent() {
        client = new OkHttpClient.Builder()
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                        cookies = list;
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        return cookies;
                    }
                })
                .build();
    }

    public static synchronized OKHttpAgent getInstance() {
        if (instance == null) {
            instance = new OKHttpAgent();
        }
        return instance;
    }

    public static int getRequestCode() {
        return requestCode;
    }

    /** Replaces the listener held before. */
    public void setRequestListener(IRequestInterface listener) {
        this.listener = listener;
    }

    /** Sends the request in the background; throws when it cannot be written. */
    public void postRequest(ApiRequest request) throws IOException {
        String body;
        try {
            body = request.toJSON().toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        requestCode = request.requestCode;
        // The answer goes to the listener that posted the request, also once it is replaced or cleared.
        final IRequestInterface listener = this.listener;
        listener.showLoading();
        Request httpRequest = new Request.Builder()
                .url(Constants.serverUrl + request.path)
                .post(RequestBody.create(body, JSON))
                .build();
        client.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "request " + request.requestCode + " failed: " + e);
                listener.onNetworkFail(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                try (Response r = response) {
                    text = r.body().string();
                    if (!r.isSuccessful()) {
                        listener.onRequestFailMsg(r.code() + " " + r.message());
                        return;
                    }
                }
                try {
                    if (new JSONObject(text).getInt("ErrorCode") == 0) {
                        listener.onRequestSuccess(text);
                    } else {
                        listener.onRequestFail(text);
                    }
                } catch (JSONException e) {
                    listener.onRequestFailMsg(text);
                }
            }
        });
    }
}
