/*
 * Base class for Volley requests that send a JSON string body with a shared set of headers;
 * subclasses still supply parseNetworkResponse. The constructor picks the headers. In
 * Constants.isMoni mode, a URL containing "simulate/load" gets only the simulate and Content-Type
 * headers. Every other case refreshes the static version, client id and device fields, reads the
 * current user's token through LoginInfo, and then runs CreateHeaders. Volley later reads
 * getHeaders, getBodyContentType and getBody, and it passes parsed results to the listener through
 * deliverResponse.
 */
package com.dordator.android.requestclient;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class NewcgRequest<T> extends Request<T> {
    /**
     * Default socket timeout in milliseconds
     */
    public static final int SOCKET_TIMEOUT = 30 * 1000;
    /**
     * Static and rewritten by each non-simulate construction; Client_ID stays null until the first
     * such request.
     */
    public static String VERSION;
    public static String Client_ID;
    public static String DEVICE = "android";
    private final String TAG = "NewcgRequest";

    /**
     * Filled only in the constructor; getHeaders hands out this same map.
     */
    protected Map<String, String> headers;
    /**
     * Charset for request.
     */
    private static final String PROTOCOL_CHARSET = "utf-8";
    private static final String PROTOCOL_CONTENT_TYPE =
            String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    private final Response.Listener<T> mListener;
    private final String mRequestBody;
    private String token;

    /**
     * @param method <ul><li>{@link Method#GET}</li><li>{@link Method#POST}</li><li>{@link
     *               Method#PUT}</li><li>{@link Method#DELETE}</li></ul>
     * @param url    URL of the request to make
     */
    public NewcgRequest(int method, String url, String requestBody,
                        Response.Listener<T> listener,
                        Response.ErrorListener errorListener) {
        // The URL must be set by super first, because CreateHeaders reads it back through getUrl
        // for the cookie lookup.
        super(method, url, errorListener);
        mListener = listener;
        mRequestBody = requestBody;
        headers = new HashMap<String, String>();
        if (Constants.isMoni) {
            // This branch leaves VERSION, Client_ID and token as they were, so the log lines below
            // show values from an earlier request.
            if (url.contains("simulate/load")) {
                headers.put("simulate", "1");
                headers.put("Content-Type", "application/json");
            } else {
                VERSION = Constants.client_version == "" ? Utils
                        .getVersionName() : Constants.client_version;
                Client_ID = Constants.client_id == "" ? Utils.getDevice()
                        : Constants.client_id;
                DEVICE = Constants.device_type == "" ? DEVICE
                        : Constants.device_type;
                token = LoginInfo.getCurrentUserToken(HuaXiaMOAApplication
                        .getAppContext());
                CreateHeaders();
            }
        } else {
            VERSION = Utils.getVersionName();
            Client_ID = Utils.getDevice();
            token = LoginInfo.getCurrentUserToken(HuaXiaMOAApplication
                    .getAppContext());
            CreateHeaders();
        }
        // Zero retries gives a single attempt of up to 30000 ms.
        setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, 0, 2f));//设置超时时间
        Log.log(TAG, "Version==" + VERSION);
        Log.log(TAG, "Client_ID==" + Client_ID);
        Log.log(TAG, "DEVICE==" + DEVICE);
        Log.log(TAG, "NewcgRequest-Volley-Request==" + requestBody);
        Log.log(TAG, "NewcgRequest-Volley-URL==" + url);
        // only header names are logged, values hold the access token and cookies
        Log.log(TAG, "Header==" + headers.keySet().toString());
    }

    protected void CreateHeaders() {
        headers.put("client_id", Client_ID);
        headers.put("device", DEVICE);
        headers.put("client_version", VERSION);
        if (Constants.isMoni) {
            headers.put("company", Constants.company == "" ? ""
                    : Constants.company);
        } else {
            headers.put("company", GlobalPamas.COMPANY);

            try {
                // Copies the cookies that the WebView cookie store holds for this URL. Any
                // exception is printed and the Cookie header is left unset.
                String cookie = CookieManager.getInstance().getCookie(getUrl());
                headers.put("Cookie", cookie);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // GlobalPamas.language equal to 1 selects "en"; any other value, including unset, selects
        // "zh".
        if (GlobalPamas.language == 1) {
            headers.put("language", "en");
        } else {
            headers.put("language", "zh");
        }
        // Left out entirely when the token is null or empty, so no empty access_token header is
        // sent.
        if (!TextUtils.isEmpty(token)) {
            headers.put("access_token", token);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this only for a response that parsed successfully on a request that was not
        // cancelled.
        mListener.onResponse(response);
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body makes Volley send no body; UTF-8 exists on every Java platform, so the
            // catch branch is not expected to run.
            return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    mRequestBody, PROTOCOL_CHARSET);
            return null;
        }
    }
}
