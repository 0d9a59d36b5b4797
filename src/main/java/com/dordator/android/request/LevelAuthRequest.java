/*
 * Queues a GET to GlobalPamas.LEVELAUTH_URL with no body. The listener's success callback gets the
 * response body as a string, decoded as UTF-8 unless the response names another charset.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

/**
 * 认证级别
 *
 */
public class LevelAuthRequest extends HuaxiaBaseRequest {
	private static final String TAG = "LevelAuthRequest";

	public void getLevelAuth(NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.LEVELAUTH_URL, null, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}
}
