/*
 * Asks the server with a GET to GlobalPamas.MANUAL_CHECKVERSION_URL on the inherited queue. The
 * body, read as text, goes to the listener's success callback; a failure goes to its error
 * callback.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

/**
 * 检查版本（手动）
 *
 */
public class ManualCheckVersionRequest extends HuaxiaBaseRequest {
	private static final String TAG = "ManualCheckVersionRequest";

	public void checkVersion(NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.MANUAL_CHECKVERSION_URL, null, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}
}
