/*
 * Builds and enqueues the message HTTP calls: fetching messages by date, page, polling time or
 * chat partner, sending messages, marking them read, and reading to-do lists. Each method
 * assembles a URL and, for POST and PUT, a JSON body from JsonObject. It wraps them in a
 * NewcgStringRequest whose callbacks come from the caller's NewcgListener, tags it in most cases,
 * and adds it to the queue inherited from HuaxiaBaseRequest. Several methods write the static
 * MESSAGE_URL and read it back straight away, so that field only ever holds the most recently
 * built URL. Nothing waits for a response; results arrive through the listener.
 */
package com.dordator.android.request;

import android.net.Uri;

import com.android.volley.Request;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;
import com.dordator.android.utility.Log;
import com.google.gson.JsonObject;

public class MessagesRequest extends HuaxiaBaseRequest {
	/**
	 * Shared by all instances and overwritten by each URL-building method just before its request
	 * is created, so its value matters only within a single call.
	 */
	private static String MESSAGE_URL = "";

	/**
	 * This tag is public while the other tags are private, so outside code can refer to the diff
	 * request by this value.
	 */
	public static final String Diff_TAG_REQUEST = "Messages_diff";
	private static final String BY_PAGE_TAG_REQUEST = "GetMessages_ByPage";
	private static final String PUSH_TAG_REQUEST = "GetMessages_push";

	private static final String Read_TAG_REQUEST = "Messages_Read";

	/**
	 * 获取正常消息
	 * 
	 * @param date
	 * @param listener
	 */
	public void getMessageByDate(String TAG_RQ, final String date, final NewcgListener listener) {
		// A null, empty or blank date falls back to the bare MSG_URL; otherwise the date is
		// appended unencoded, e.g. date d1 gives MSG_URL?date=d1.
		if (date != null && !date.trim().equals("")) {
			MESSAGE_URL = GlobalPamas.MSG_URL+"?date="+date;
		}else {
			MESSAGE_URL = GlobalPamas.MSG_URL;
		}
		Log.log(TAG_RQ, "获取消息url=="+MESSAGE_URL);
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET, MESSAGE_URL, null, listener.SuccessListener(), listener.ErrorListener());
		// The tag is the caller's TAG_RQ rather than a fixed one, so each caller decides how its
		// requests are grouped.
		request.setTag(TAG_RQ);
		queue.add(request);
	}

	/**
	 * 获取最新的已读消息
	 * 以page为条件
	 * @param listener
	 */
	public void postMessageDiffDate(String page, final NewcgListener listener) {
		JsonObject jo=new JsonObject();
		// The page value is sent under the key data, e.g. page 3 posts {"data":"3"} to
		// MSG_DIFF_URL.
		jo.addProperty("data", page);
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.POST, GlobalPamas.MSG_DIFF_URL,jo.toString(), listener.SuccessListener(), listener.ErrorListener());
		request.setTag(Diff_TAG_REQUEST);
		queue.add(request);
	}

	
	/**
	 * 获取消息
	 * 
	 * @param date
	 * @param page
	 * @param listener
	 */
	public void getMessageByPage(String date,String page, final NewcgListener listener) {
		// date and page are rewritten into query fragments, and page picks ? or & depending on
		// whether a date fragment exists. Example: date d1 with page 2 gives
		// /message/paged?date=d1&page=2, page 2 alone gives /message/paged?page=2, and both blank
		// gives /message/paged.
		if (date != null && !date.trim().equals("")) {
			date="?date="+date;
		}else {
			date="";
		}
		if (page != null && !page.trim().equals("")) {
			page=(date.equals("")?"?page=":"&page=")+page;
		}else {
			page="";
		}
		MESSAGE_URL = GlobalPamas.BASE_URL+"/message/paged"+date+page;
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET, MESSAGE_URL, null, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(BY_PAGE_TAG_REQUEST);
		queue.add(request);
	}

	/**
	 * 标记消息为已读
	 * 
	 * @param id
	 * @param listener
	 */
	public void putReadMessages(int id, final NewcgListener listener) {
		// The id is concatenated directly onto MSG_READ_URL, e.g. id 42 gives MSG_READ_URL
		// followed by 42, and the PUT carries no body.
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.PUT, GlobalPamas.MSG_READ_URL+id, null, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(Read_TAG_REQUEST);
		queue.add(request);
	}

	/**
	 * 发送消息,根据接受人id
	 * 
	 * @param take_from
	 *            发消息人
	 * @param take_to
	 *            接受消息人
	 * @param message
	 *            消息内容
	 * @param listener
	 */
	public void sendMessage(int take_from, int take_to, String message, final NewcgListener listener) {
		MESSAGE_URL = GlobalPamas.BASE_URL + "/message/slmobile";
		JsonObject jo=new JsonObject();
		// The receiver is identified by numeric id under reciveid; the name-based overload below
		// sends partner instead.
		jo.addProperty("sendid", take_from);
		jo.addProperty("reciveid", take_to);
		jo.addProperty("content", message);
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.POST, MESSAGE_URL,jo.toString(), listener.SuccessListener(), listener.ErrorListener());
		// Uses BY_PAGE_TAG_REQUEST, the same tag as getMessageByPage and the other sendMessage, so
		// anything acting on that tag reaches all three.
		request.setTag(BY_PAGE_TAG_REQUEST);
		queue.add(request);
	}

	/**
	 * 发送消息，根据接受人姓名
	 * 
	 * @param take_from
	 *            发送人id
	 * @param take_to
	 *            接受人姓名
	 * @param message
	 *            消息内容
	 * @param listener
	 */
	public void sendMessage(int take_from, String take_to, String message, final NewcgListener listener) {
		MESSAGE_URL = GlobalPamas.BASE_URL + "/message/slmobile";
		JsonObject jo=new JsonObject();
		jo.addProperty("sendid", take_from);
		jo.addProperty("content", message);
		// The receiver's name goes under partner and no reciveid is sent; the endpoint is the same
		// /message/slmobile.
		jo.addProperty("partner", take_to);
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.POST, MESSAGE_URL,jo.toString(), listener.SuccessListener(), listener.ErrorListener());
		request.setTag(BY_PAGE_TAG_REQUEST);
		queue.add(request);
	}

	/**
	 * 消息轮询推送机制
	 * 
	 * @param lastTime
	 *            请求所有消息中最新的一条的发送时间
	 * @param listener
	 */
	public void getMessageByPush(String lastTime, final NewcgListener listener) {
		MESSAGE_URL = GlobalPamas.BASE_URL + "/rollpollingmessage";
		// Without a usable lastTime the poll requests /rollpollingmessage with no query; otherwise
		// lasttime is appended unencoded, e.g. t1 gives /rollpollingmessage?lasttime=t1.
		if (lastTime != null && !lastTime.trim().equals("")) {
			lastTime="?lasttime="+lastTime;
		}else {
			lastTime="";
		}
		MESSAGE_URL+=lastTime;
		Log.log("url", MESSAGE_URL);
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET, MESSAGE_URL, null, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(PUSH_TAG_REQUEST);
		queue.add(request);
	}
	
	/**
	 * 与自己进行聊天
	 * 
	 * @param TAG_RQ
	 * @param person
	 *            被查询人
	 * @param sendperson
	 *            消息发送人
	 * @param listener
	 */
	public void getMessagesBySelf(String TAG_RQ, int person, int sendperson, final NewcgListener listener) {
		// Both ids are ints, so they go into the query without encoding.
		MESSAGE_URL = GlobalPamas.BASE_URL+"/messagebysl?person="+person+"&sendperson="+sendperson;
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET, MESSAGE_URL, null, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_RQ);
		queue.add(request);
	}

	public void getMessagesBySelf(String TAG_RQ, int person, String sendperson, final NewcgListener listener) {
		// The partner name is percent-encoded with Uri.encode, so spaces, & or non-ASCII
		// characters in the name don't break the query.
		MESSAGE_URL = GlobalPamas.BASE_URL+"/messagebysl?person="+person+"&partner="+Uri.encode(sendperson);
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET, MESSAGE_URL, null, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_RQ);
		queue.add(request);
	}

	
	/**
	 * 标记消息全部已读
	 * @param listener
	 */
	public void putMessageAllRead(String moduleid,final NewcgListener listener) {
		JsonObject jo=new JsonObject();
		jo.addProperty("module_id", moduleid);
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.PUT, GlobalPamas.MSG_ALLREAD_URL, jo.toString(), listener.SuccessListener(), listener.ErrorListener());
		// No tag is set here or in the two to-do methods below, so these requests can't be picked
		// out by tag.
		queue.add(request);
	}
	/**
	 * 待办
	 * @param listener
	 */
	public void getAllToDo(final NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET, GlobalPamas.MSG_ALLTODO_URL, null, listener.SuccessListener(), listener.ErrorListener());
		queue.add(request);
	}

	/**
	 * 同步待办
	 * @param listener
	 */
	public void getSyncToDo(final NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET, GlobalPamas.MSG_SYNCTODO_URL, null, listener.SuccessListener(), listener.ErrorListener());
		queue.add(request);
	}
}
