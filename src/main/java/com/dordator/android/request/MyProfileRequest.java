/*
 * Reads and updates the user's profile at /my/profile and triggers IM activation for a user id.
 * Each method builds a NewcgStringRequest with the caller's NewcgListener callbacks, tags it and
 * adds it to the inherited queue. Responses arrive only through those callbacks.
 */
package com.dordator.android.request;

import android.content.Context;

import com.android.volley.Request;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;
import com.google.gson.JsonObject;

public class MyProfileRequest extends HuaxiaBaseRequest {
	private static final String TAG_REQUEST_PUT = "MyProfileUpdate";
	private static final String TAG_OPEN_HXIM = "SetHXIMopen";
	private static final String MY_PROFILE_URL = GlobalPamas.BASE_URL + "/my/profile";

	public MyProfileRequest(Context ctx) {
	}

	/**
	 * 获取我的基本信息
	 * 
	 * @param listener
	 */
	public void myProfileGet(String tag, final NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET, MY_PROFILE_URL, null, listener.SuccessListener(), listener.ErrorListener());
		// The tag comes from the caller, unlike the fixed tags used by the other two methods.
		request.setTag(tag);
		queue.add(request);
	}

	/**
	 * 更新个人资料
	 * 
	 * @param sign
	 * @param addr
	 * @param listener
	 */
	public void myProfilePut(String sign, String addr,final NewcgListener listener) {
		JsonObject jo=new JsonObject();
		jo.addProperty("sign", sign);
		// Both values go into one JSON object that is sent as the PUT body, e.g.
		// {"sign":"s","addr":"a"}.
		jo.addProperty("addr", addr);
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.PUT, MY_PROFILE_URL,jo.toString(), listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_REQUEST_PUT);
		queue.add(request);
	}
	
	/**
	 * 为指定用户开通IM
	 */
	public void setHXIMopen(int id,final NewcgListener listener){
		// The id is appended straight onto OPEN_HX_IM, and the activation is requested with a GET
		// that has no body.
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET, GlobalPamas.OPEN_HX_IM+id, null, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_OPEN_HXIM);
		queue.add(request);
	}
}
