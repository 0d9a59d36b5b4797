/*
 * Fetches the app's config/value settings with one GET; success and failure reach the caller
 * through the listener's callbacks.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

/**
 * App配置信息
 *
 */
public class AppConfigRequest extends HuaxiaBaseRequest {
	private static final String TAG = "AppConfigLogic";

	public void getConfig(NewcgListener listener) {
		// The body is null because this is a plain GET with nothing to send.
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.APP_CONFIG_URL, null, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}
}
