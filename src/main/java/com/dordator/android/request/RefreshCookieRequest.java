/*
 * Sends a GET with no body to GlobalPamas.REFRESH_COOKIE on the inherited queue. The request is
 * tagged with the class name so it can be looked up by tag, and the answer reaches the listener as
 * text.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

/**
 * 刷新令牌
 *
 */
public class RefreshCookieRequest extends HuaxiaBaseRequest {
	private static final String TAG = "RefreshCookieRequest";

	public void refreshCookie(NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.REFRESH_COOKIE, null, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}
}
