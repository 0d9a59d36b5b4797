/*
 * Sends the three advertisement calls over the shared Volley queue: it fetches the ad payload,
 * then bumps an ad's display count and click count by id. Each call builds a body-less GET and
 * passes the caller's listener callbacks straight to the request.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

public class ADimageRequest extends HuaxiaBaseRequest {
	
	private static final String TAG="ADimageRequest";

	public void get(final String tag, NewcgListener listener){
	    NewcgStringRequest adRequest = new NewcgStringRequest(Method.GET, GlobalPamas.AD_URL,null, listener.SuccessListener(), listener.ErrorListener());
		adRequest.setTag(tag);
		queue.add(adRequest);
	}
	
	/**
	 * 展示次数+1
	 * 
	 * @param id
	 * @param listener
	 */
	public void adshowcount(final int id,NewcgListener listener){
		// The id is appended as text, so id 42 requests AD_SHOWCOUNT_URl followed by "42". No tag
		// is set here or in adclicks, so cancelRequest cannot withdraw either call.
		NewcgStringRequest adshowcountRequest = new NewcgStringRequest(Method.GET, GlobalPamas.AD_SHOWCOUNT_URl+id,null,listener.SuccessListener(), listener.ErrorListener());
		queue.add(adshowcountRequest);
	}
	
	/**
	 * 点击次数+1
	 * 
	 * @param id
	 * @param listener
	 */
	public void adclicks(final int id,NewcgListener listener){
		NewcgStringRequest adclicksRequest = new NewcgStringRequest(Method.GET, GlobalPamas.AD_CLICKS_URL+id,null,listener.SuccessListener(), listener.ErrorListener());
		queue.add(adclicksRequest);
	}
	
}
