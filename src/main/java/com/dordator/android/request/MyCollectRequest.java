/*
 * Sends the favorites calls: uploading one favorite, listing favorites since a date, and deleting
 * by id. All of them use the /favorite base path held in MY_PROFILE_URL. Each method builds its
 * URL or body and wraps it in a NewcgStringRequest wired to the caller's NewcgListener. It tags
 * the request with a fixed tag per HTTP method and adds it to the inherited queue.
 */
package com.dordator.android.request;

import android.content.Context;

import com.android.volley.Request;
import com.dordator.android.DBmodel.MyCollectEntity;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;
import com.dordator.android.utility.Log;
import com.google.gson.JsonObject;

public class MyCollectRequest extends HuaxiaBaseRequest {
	private static final String TAG_REQUEST_POST = "MyCollectPOST";
	private static final String TAG_REQUEST_GET = "MyCollectGET";
	private static final String TAG_REQUEST_DELETE = "MyCollectDELETE";
	
	private static final String TAG = "MyCollectRequest";
	
	private static final String MY_PROFILE_URL = GlobalPamas.BASE_URL
			+ "/favorite";

	public MyCollectRequest(Context ctx) {
	}

	/**
	 * 上传收藏
	 * 
	 * @param mc
	 * @param listener
	 */
	public void postCollect(MyCollectEntity mc,final NewcgListener listener) {
		JsonObject jo=new JsonObject();
		JsonObject contentJson=new JsonObject();
		contentJson.addProperty("collectionTime", mc.collectionTime);
		contentJson.addProperty("detailUrl", mc.detailUrl);
		contentJson.addProperty("source", mc.source);
		contentJson.addProperty("title", mc.title);
		// The favorite's fields are first serialized to a JSON string and stored as the string
		// value of content. The body is therefore {"content":"{\"collectionTime\":...}"}, holding
		// an escaped inner object rather than a nested one.
		jo.addProperty("content", contentJson.toString());
		Log.log(TAG, "上传收藏POST=="+jo.toString());
		NewcgStringRequest request = new NewcgStringRequest(
				Request.Method.POST, MY_PROFILE_URL,jo.toString(), listener.SuccessListener(),
				listener.ErrorListener());
		request.setTag(TAG_REQUEST_POST);
		queue.add(request);
	}

	/**
	 * 获取我的收藏
	 * @param date
	 * @param listener
	 */
	public void getCollect(String date,final NewcgListener listener) {
		Log.log(TAG, "上次更新收藏时间："+date);
		// date is appended without a check, so a null date becomes the text null in the query.
		String url=MY_PROFILE_URL + "/list?date=" + date;
		NewcgStringRequest request = new NewcgStringRequest(
				Request.Method.GET, url, null, listener.SuccessListener(),
				listener.ErrorListener());
		request.setTag(TAG_REQUEST_GET);
		queue.add(request);
	}

	/**
	 * 删除收藏
	 * 
	 * @param ids
	 * @param listener
	 */
	public void deleteCollect(String ids,final NewcgListener listener) {
		// ids is sent unchanged in the id parameter, so whatever separator the caller uses for
		// several ids reaches the server as is.
		String url = MY_PROFILE_URL + "?id=" + ids;
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.DELETE,
				url, null, listener.SuccessListener(),
				listener.ErrorListener());
		request.setTag(TAG_REQUEST_DELETE);
		queue.add(request);
	}

	
}
