/*
 * Posts user feedback to /message/feedback. The content string is the whole request body,
 * unchanged and not wrapped in JSON here, so callers must pass it already in the format the
 * endpoint expects.
 */
package com.dordator.android.request;

import android.content.Context;

import com.android.volley.Request;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

public class MyFeedbackRequest extends HuaxiaBaseRequest {
	private static final String TAG_REQUEST_POST = "MyFeedback";
	private static final String MY_PROFILE_URL = GlobalPamas.BASE_URL + "/message/feedback";

	public MyFeedbackRequest(Context ctx) {
	}

	/**
	 * 提交意见反馈
	 * 
	 * @param content
	 * @param listener
	 */
	public void myFeedBack(String content,final NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.POST, MY_PROFILE_URL, content, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_REQUEST_POST);
		queue.add(request);
	}

	

}
