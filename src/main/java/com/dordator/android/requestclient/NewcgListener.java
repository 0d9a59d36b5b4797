/*
 * Adapts Volley callbacks to two hooks. String bodies of successful responses go to
 * handlerSuccess, which does nothing unless overridden. Any Volley error is turned into a
 * RequestBaseResult and handed to the abstract handlerError. Each call to SuccessListener or
 * ErrorListener returns a new listener object.
 */
package com.dordator.android.requestclient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

public abstract class NewcgListener {
    private final String TAG = "NewcgListener";

    public abstract void handlerError(RequestBaseResult error);

    public void handlerSuccess(String jsonString) {
    }

    public Response.Listener<String> SuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handlerSuccess(response);
            }
        };
    }

    public Response.ErrorListener ErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //解析错误信息
                Log.log(TAG, volleyError.toString());
                // Default result with error and httpCode of -1, kept when there is no response
                // body or the body fails to parse.
                RequestBaseResult error = getBaseErrorResult(GlobalPamas.HTTP_ERROR_NETWORK);
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    // Decoded with the platform default charset.
                    String body = new String(volleyError.networkResponse.data);
                    try {
                        // A parse exception is swallowed and the default stays, but Gson returns
                        // null for an empty body, which is handled below.
                        error = new Gson().fromJson(body, RequestBaseResult.class);
                    } catch (Exception e) {
                    }
                }
                if (volleyError.networkResponse != null) {
                    // Only a server response can reach here with null; replacing it lets httpCode
                    // be set, e.g. a 500 with an empty body gives error -1, msg
                    // HTTP_ERROR_NETWORK, httpCode 500. Without any response (timeout, no
                    // connection) httpCode stays -1.
                    if (error == null) {
                        error = getBaseErrorResult(GlobalPamas.HTTP_ERROR_NETWORK);
                    }
                    error.httpCode = volleyError.networkResponse.statusCode;
                }
                Log.log(TAG, "错误码：" + error.httpCode + "==" + error.msg);
                handlerError(error);
            }
        };
    }

    /**
     * Protected so subclasses can change the fallback; every field that is set gets a fixed value
     * except the message.
     */
    protected RequestBaseResult getBaseErrorResult(String errorMsg) {
        RequestBaseResult errorResult = new RequestBaseResult();
        errorResult.error = -1;
        errorResult.msg = errorMsg;
        errorResult.httpCode = -1;
        return errorResult;
    }
}
