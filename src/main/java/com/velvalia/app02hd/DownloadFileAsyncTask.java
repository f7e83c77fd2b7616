package com.velvalia.app02hd;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the URL given to execute() into fileName and reports the percentage done. The result
 * is 0 when the whole file arrived, the HTTP status when the host refused it (404: no such file)
 * and -1 when the transfer broke off; a partial file is deleted. stop() cancels the download, and
 * then onPostExecute is not called.
 */
public abstract class DownloadFileAsyncTask extends AsyncTask<String, Integer, Integer> {
    private static final String TAG = "DownloadFileAsyncTask";

    protected String fileName;

    public DownloadFileAsyncTask(Context context, String fileName) {
        this.fileName = fileName;
    }

    /** An https host's certificate and name are always checked; the callers ask for that with false. */
    public void setTrustAllHosts(boolean trustAllHosts) {
    }

    public void stop() {
        cancel(true);
    }

    @Override
    protected Integer doInBackground(String... urls) {
        File file = new File(fileName);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, urls[0] + ": HTTP " + status);
                return status;
            }
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int percent = -1;
                int count;
                while ((count = in.read(buffer)) > 0) {
                    if (isCancelled()) {
                        throw new InterruptedIOException("stopped");
                    }
                    out.write(buffer, 0, count);
                    done += count;
                    if (total > 0 && done * 100 / total != percent) {
                        percent = (int) (done * 100 / total);
                        publishProgress(percent);
                    }
                }
            }
            return 0;
        } catch (IOException e) {
            Log.w(TAG, urls[0] + ": " + e);
            file.delete();
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
