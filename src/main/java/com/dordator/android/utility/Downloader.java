package com.dordator.android.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads a URL to a file with the app's request headers. With a handler set, it reports the
 * file length (obj = Long), each chunk read (arg1 = bytes), completion and failure under the four
 * message codes given to setHandler. Runs on the caller's thread.
 */
public class Downloader {

    private static final String TAG = "Downloader";

    private Handler handler;
    private int whatFileLength;
    private int whatProgress;
    private int whatComplete;
    private int whatFail;
    private volatile boolean canceled = false;

    /**
     * Sets where progress goes and the message codes for file length, progress, completion and
     * failure.
     */
    public void setHandler(Handler handler, int whatFileLength, int whatProgress, int whatComplete, int whatFail) {
        this.handler = handler;
        this.whatFileLength = whatFileLength;
        this.whatProgress = whatProgress;
        this.whatComplete = whatComplete;
        this.whatFail = whatFail;
    }

    /**
     * Stops a running download; the partial file is deleted and no further message is sent.
     */
    public void cancel() {
        canceled = true;
    }

    /**
     * Downloads url to path (folders are created). Failures are reported to the handler with the
     * failure code; without a handler they are thrown.
     */
    public void download(Context context, String path, String url) throws Exception {
        try {
            boolean done = load(context, path, url, true);
            if (done) {
                send(whatComplete, 0, path);
            }
        } catch (Exception e) {
            Log.log(TAG, e);
            new File(path).delete();
            if (handler == null) {
                throw e;
            }
            if (!canceled) {
                send(whatFail, 0, e.getMessage());
            }
        }
    }

    /**
     * Downloads url to path without reporting progress; returns whether the file was written.
     */
    public boolean downloadWithoutHandler(Context context, String path, String url) {
        try {
            return load(context, path, url, false);
        } catch (Exception e) {
            Log.log(TAG, e);
            new File(path).delete();
            return false;
        }
    }

    private boolean load(Context context, String path, String url, boolean report) throws IOException {
        canceled = false;
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(Constants.CON_TIME_OUT);
        conn.setReadTimeout(Constants.READ_TIME_OUT);
        conn.setRequestMethod("GET");
        if (context != null) {
            for (Map.Entry<String, String> header : HttpUtils.getHeaders(context).entrySet()) {
                if (header.getValue() != null) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
        }
        String cookie = ConnectUtils.getCookie(url);
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long length = conn.getContentLength();
            if (report) {
                send(whatFileLength, 0, Long.valueOf(length));
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                if (canceled) {
                    out.close();
                    out = null;
                    file.delete();
                    return false;
                }
                out.write(buffer, 0, len);
                if (report) {
                    send(whatProgress, len, null);
                }
            }
            out.flush();
            Log.log(TAG, "downloaded " + url + " -> " + path);
            return true;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            conn.disconnect();
        }
    }

    private void send(int what, int arg1, Object obj) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        msg.arg1 = arg1;
        msg.obj = obj;
        handler.sendMessage(msg);
    }
}
