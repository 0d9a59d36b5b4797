/*
 * Calls the WeChat API directly. One GET fetches an access_token, passing the app id and secret in
 * the query string, and one POST sends a subscription message using such a token. Both go through
 * NewcgStringRequest with the caller's NewcgListener and fixed tags.
 */
package com.dordator.android.request;

import com.android.volley.Request;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

public class WXRequest extends HuaxiaBaseRequest{
	private static final String TAG_REQUEST = "WXRequest";
	private static final String TAG_PostREQUEST = "WXRequestpost";

	/**
	 * 获取微信access_token
	 * 
	 * @param listener
	 */
	public void getAccessToken(final NewcgListener listener) {
		String url="https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=YOUR_APP_ID&secret=YOUR_APP_SECRET";
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET,
				url, null, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_REQUEST);
		queue.add(request);
	}

	/**
	 * 发送订阅服务通知
	 * @param access_token
	 * @param body
	 * @param listener
	 */
	public void postSubscribe(String access_token,String body,final NewcgListener listener) {
		// access_token is appended unencoded and body is posted as given, so the caller supplies
		// the finished JSON.
		String url="https://api.weixin.qq.com/cgi-bin/message/template/subscribe?access_token="+access_token;
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.POST,
				url, body, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_PostREQUEST);
		queue.add(request);
	}
}
