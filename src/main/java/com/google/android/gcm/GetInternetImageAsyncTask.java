/*
 * Downloads one image off the main thread and hands the decoded Bitmap to the callback on the main
 * thread, through AsyncTask's onPostExecute.
 */
package com.google.android.gcm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the image at the URL given to execute() and hands it to the callback; null when it could
 * not be fetched or decoded.
 */
public class GetInternetImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = "GetInternetImage";

    public interface Callback {
        void onImage(Bitmap bitmap);
    }

    private final Callback callback;

    public GetInternetImageAsyncTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // Only the first argument to execute() is read; a malformed or missing URL throws, and
            // the catch below turns that into null.
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Connecting and reading each get ten seconds, so a stalled host ends in null rather
            // than an endless wait.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "HTTP " + connection.getResponseCode() + " for " + urls[0]);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // decodeStream gives null when the bytes are not an image it can decode, so the
                // callback sees that the same as a failed fetch.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Log.w(TAG, "fetch failed: " + e);
            return null;
        } finally {
            // Runs on every way out, the non-200 return included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Runs on the main thread; bitmap may be null.
        callback.onImage(bitmap);
    }
}
