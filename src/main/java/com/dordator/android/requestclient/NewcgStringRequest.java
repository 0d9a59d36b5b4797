package com.dordator.android.requestclient;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * A NewcgRequest whose answer is the response body as text. The body is read as UTF-8 unless the
 * response names another charset.
 */
public class NewcgStringRequest extends NewcgRequest<String> {

    public NewcgStringRequest(int method, String url, String requestBody,
                              Response.Listener<String> listener,
                              Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
