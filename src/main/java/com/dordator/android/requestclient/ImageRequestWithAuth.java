/*
 * Builds a Volley image request that carries the same identifying headers as the app's JSON
 * requests. The constructor picks the client version, client id and device type from Constants
 * when Constants.isMoni is set, and from Utils otherwise. It stores them in static fields shared
 * by every instance, takes the token from Constants.loginInfo, and then fills the header map that
 * Volley reads through getHeaders. Errors go straight to the listener given at construction.
 */
package com.dordator.android.requestclient;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Utils;

import java.util.HashMap;
import java.util.Map;

public class ImageRequestWithAuth extends ImageRequest {
    /**
     * Default socket timeout in milliseconds
     */
    public static final int SOCKET_TIMEOUT = 20 * 1000;
    /**
     * Static, and rewritten by every constructor call, so these hold the values of the most
     * recently built request.
     */
    public static String VERSION;
    public static String Client_ID = "";
    public static String DEVICE = "android";
    protected Map<String, String> headers;
    /**
     * Charset for request.
     */
    private static final String PROTOCOL_CHARSET = "utf-8";
    private static final String PROTOCOL_CONTENT_TYPE =
            String.format("application/json; charset=%s", PROTOCOL_CHARSET);
    private String token;
    private Response.ErrorListener errorListener;


    public ImageRequestWithAuth(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
        this.errorListener = errorListener;
        // Zero retries means one attempt of up to 20000 ms, so the backoff multiplier 2f never
        // comes into play.
        setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, 0, 2f));//设置超时时间
        if (Constants.isMoni) {
            VERSION = Constants.client_version == "" ? Utils
                    .getVersionName() : Constants.client_version;
            Client_ID = Constants.client_id == "" ? Utils.getDevice()
                    : Constants.client_id;
            DEVICE = Constants.device_type == "" ? DEVICE
                    : Constants.device_type;
        } else {
            VERSION = Utils.getVersionName();
            Client_ID = Utils.getDevice();
        }
        headers = new HashMap<String, String>();
        // With no login info the access_token header is still sent, as an empty string.
        token = Constants.loginInfo == null ? "" : Constants.loginInfo.token;
        // This must come after the static fields and token are set, because CreateHeaders copies
        // their current values into the map.
        CreateHeaders();
    }

    protected void CreateHeaders() {
        headers.put("client_id", Client_ID);
        headers.put("device", DEVICE);
        headers.put("client_version", VERSION);
        headers.put("Content-Type", "application/json");
        headers.put("access_token", token);
        if (Constants.isMoni) {
            headers.put("company", Constants.company == "" ? ""
                    : Constants.company);
        } else {
            headers.put("company", GlobalPamas.COMPANY);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }


    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }
}
