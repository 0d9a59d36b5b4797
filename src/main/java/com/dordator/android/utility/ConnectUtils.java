package com.dordator.android.utility;

import android.content.Context;
import android.webkit.CookieManager;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;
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
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(Constants.CON_TIME_OUT)
                .setSocketTimeout(Constants.READ_TIME_OUT)
                .build();
        HttpGet get = new HttpGet(url);
        get.setConfig(config);
        for (Map.Entry<String, String> header : HttpUtils.getHeaders(context).entrySet()) {
            if (header.getValue() != null) {
                get.addHeader(header.getKey(), header.getValue());
            }
        }
        String cookie = getCookie(url);
        if (cookie != null) {
            get.addHeader("Cookie", cookie);
        }
        CloseableHttpClient client = HttpClients.createDefault();
        try {
            CloseableHttpResponse response = client.execute(get);
            try {
                int code = response.getStatusLine().getStatusCode();
                Log.log(TAG, "GET " + url + " -> " + code);
                if (code != 200 || response.getEntity() == null) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                return new BufferedHttpEntity(response.getEntity());
            } finally {
                response.close();
            }
        } finally {
            client.close();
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
