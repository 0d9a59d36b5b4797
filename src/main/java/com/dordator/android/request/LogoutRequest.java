/*
 * Logs the user out with a body-less GET to BASE_URL plus "/user/logout", tagged "Logout". The URL
 * is fixed once, when the class is initialized.
 */
package com.dordator.android.request;

import android.content.Context;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

public class LogoutRequest extends HuaxiaBaseRequest {
	private static final String TAG_REQUEST_GET = "Logout";
	private static final String MY_PROFILE_URL = GlobalPamas.BASE_URL + "/user/logout";

	/**
	 * The context is taken but not stored, so any Context, even a short-lived one, can be passed.
	 */
	public LogoutRequest(Context context) {
		super();
	}

	public void userOut(NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, MY_PROFILE_URL,null,listener.SuccessListener(),listener.ErrorListener());
		request.setTag(TAG_REQUEST_GET);
		queue.add(request);
	}

}
