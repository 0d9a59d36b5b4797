/*
 * Fetches the workbench desktop with a body-less GET to DESKTOP_URL, tagged "desktop" so
 * cancelRequest("desktop") withdraws it. The listener's success and error callbacks receive the
 * outcome.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

/**
 * 工作台桌面请求
 * 
 */
public class DesktopRequest extends HuaxiaBaseRequest {
	private static final String TAG = "desktop";

	public void get(final String userName, NewcgListener listener){
	    NewcgStringRequest desktopRequest = new NewcgStringRequest(Method.GET, GlobalPamas.DESKTOP_URL, null, listener.SuccessListener(), listener.ErrorListener());
		desktopRequest.setTag(TAG);
		queue.add(desktopRequest);
	}
}
