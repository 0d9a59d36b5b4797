/*
 * Uploads the device token with a PUT of {"device_token": token} to /my/device_token, tagging the
 * request with the caller's tag and adding it to the inherited queue.
 */
package com.dordator.android.request;

import com.android.volley.Request;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;
import com.google.gson.JsonObject;

public class SendDeviceTokenRequest extends HuaxiaBaseRequest {
	
	/**
	 * Built once from GlobalPamas.BASE_URL when the class loads, so a later change to BASE_URL
	 * does not reach it.
	 */
	private static String SDT_URL= GlobalPamas.BASE_URL+"/my/device_token";
	
    public void send(String tag,String token,
            final NewcgListener listener) {
    	JsonObject jo=new JsonObject();
    	jo.addProperty("device_token", token);
        NewcgStringRequest request = new NewcgStringRequest(Request.Method.PUT,
        		SDT_URL, jo.toString(), listener.SuccessListener(), listener.ErrorListener());
        request.setTag(tag);
        queue.add(request);
    }
}
