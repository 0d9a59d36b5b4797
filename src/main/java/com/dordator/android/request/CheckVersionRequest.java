/*
 * Asks the server for version info with one GET on the shared queue, reporting back through the
 * listener's callbacks.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

/**
 * 检查版本（启动时）
 *
 */
public class CheckVersionRequest extends HuaxiaBaseRequest {
	private static final String TAG = "CheckVersionRequest";

	public void checkVersion(NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.CHECKVERSION_URL, null, listener.SuccessListener(), listener.ErrorListener());
		// The tag lets pending version checks be found and cancelled by tag.
		request.setTag(TAG);
		queue.add(request);
	}
}
