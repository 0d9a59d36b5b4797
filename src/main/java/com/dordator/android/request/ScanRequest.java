/*
 * Sends a GET to the fixed SCAN_SUCCESS address and a POST with coordinates and an address string
 * to a caller-given URL. Both wrap a NewcgStringRequest around the caller's NewcgListener
 * callbacks, tag it with a fixed tag and add it to the inherited queue.
 */
package com.dordator.android.request;

import android.content.Context;

import com.android.volley.Request;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;
import com.google.gson.Gson;

import java.io.Serializable;

public class ScanRequest extends HuaxiaBaseRequest{
	private static final String TAG_REQUEST_GET = "SCAN SUCCESS";
	private static final String TAG_REQUEST_SIGN= "SCAN_SIGN_SUCCESS";
	private static final String SCAN_SUCCESS =GlobalPamas.SCAN_SUCCESS;

	public ScanRequest(Context ctx) {
	}
	
	/**
	 * Gson writes these fields under their own names, so the body looks like
	 * {"xaxis":1.5,"yaxis":2.5,"position":"..."}. Renaming a field changes the JSON key the server
	 * receives.
	 */
	class SignBody implements Serializable{
		double xaxis;
		double yaxis;
		String position;
	}

	public void getScan(final NewcgListener listener) {

		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET, SCAN_SUCCESS,null, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_REQUEST_GET);
		queue.add(request);
	}

	public void getSign(String url,double x,double y,String address,final NewcgListener listener) {
		SignBody body=new SignBody();
		body.xaxis = x;
		body.yaxis = y;
		body.position = address;
		Gson gson=new Gson();
		String json=gson.toJson(body);
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.POST, url,json, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_REQUEST_SIGN);
		queue.add(request);
	}
}
