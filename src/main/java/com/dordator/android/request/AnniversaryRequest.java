/*
 * Sends one GET to the anniversary address on the shared queue and hands the answer string to the
 * listener's callbacks.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

/**
 * 周年活动信息
 *
 */
public class AnniversaryRequest extends HuaxiaBaseRequest {
	private static final String TAG = "AnniversaryRequest";

	public void getAnniversary(NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.ANNIVERSARY_URL, null, listener.SuccessListener(), listener.ErrorListener());
		// The tag lets pending requests of this kind be cancelled by tag.
		request.setTag(TAG);
		queue.add(request);
	}
}
