package com.dordator.android.utility;

import android.content.Context;
import android.webkit.CookieManager;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP GET with the app's request headers (the same ones the Volley requests send),
 * for work that runs on its own thread.
 */
public class ConnectUtils {

    private static final String TAG = "ConnectUtils";

    /**
     * GETs url and returns the response body, read fully into memory so the connection is
     * already closed. Throws IOException on a network error or when the server does not answer
     * 200.
     */
    public static HttpEntity getHttpEntity(Context context, String url) throws IOException {
        // HttpURLConnection rather than HttpClients: the framework's legacy org.apache.http
        // classes shadow httpclient 4.5's SSL and request classes.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(Constants.CON_TIME_OUT);
        conn.setReadTimeout(Constants.READ_TIME_OUT);
        conn.setRequestMethod("GET");
        for (Map.Entry<String, String> header : HttpUtils.getHeaders(context).entrySet()) {
            if (header.getValue() != null) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        String cookie = getCookie(url);
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        try {
            int code = conn.getResponseCode();
            Log.log(TAG, "GET " + url + " -> " + code);
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return new ByteArrayEntity(out.toByteArray());
        } finally {
            conn.disconnect();
        }
    }

    /**
     * The cookies the web view holds for url, null when there are none.
     */
    static String getCookie(String url) {
        try {
            return CookieManager.getInstance().getCookie(url);
        } catch (Exception e) {
            Log.log(TAG, e);
            return null;
        }
    }
}
