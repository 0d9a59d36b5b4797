package com.callelin.MobileOA.Logic;

import android.text.TextUtils;

import com.callelin.MobileOA.model.response.MessagePushResult;
import com.callelin.MobileOA.model.response.MessagesResult;
import com.callelin.MobileOA.model.response.RequestBaseResult;
import com.callelin.MobileOA.request.HuaxiaBaseRequest;
import com.callelin.MobileOA.request.MessagesRequest;
import com.callelin.MobileOA.requestclient.NewcgListener;
import com.callelin.MobileOA.utility.Log;
import com.google.gson.Gson;

public class MessagesLogic {

	/**
	 * Tag for the by-date request, and also the log tag for MessagesResult parse errors.
	 */
	private static final String BY_DATE_TAG_REQUEST = "GetMessages_ByDate";


	/** 一键已读
	 * 
	 * @param module_id 已读系统的id
	 */
	public void putAllRead(String module_id)
	{
		MessagesRequest request = new MessagesRequest();
		// The reply body is not parsed: any successful response calls the no-argument hook.
		request.putMessageAllRead(module_id, new NewcgListener() {

			@Override
			public void handlerSuccess(String response) {
				updateUIBySucess();
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}
		});
	}

	public void diffDate(String todoIds)
	{
		MessagesRequest request = new MessagesRequest();
		// Reports the same way as byDate, but the request has no tag, so cancelRequestNewMessage
		// does not stop it.
		request.postMessageDiffDate(todoIds, new NewcgListener() {

			@Override
			public void handlerSuccess(String response) {
				Log.log("Logic", "Logic==Message=="+response);
				MessagesResult result = GetMessageResult(response);
				if(result != null)
				{
					updateUIBySucess(result);
				}else{
					updateUIByError(getBaseErrorResult("服务器返回数据异常"));
				}
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}
		});
	}

	public void byDate(String date)
	{
		MessagesRequest request = new MessagesRequest();
		// Sent with a tag so that cancelRequestNewMessage can cancel it while it is pending.
		request.getMessageByDate(BY_DATE_TAG_REQUEST, date, new NewcgListener() {

			@Override
			public void handlerSuccess(String response) {
				Log.log("Logic", "Logic==Message=="+response);
				MessagesResult result = GetMessageResult(response);
				if(result != null)
				{
					updateUIBySucess(result);
				}else{
					updateUIByError(getBaseErrorResult("服务器返回数据异常"));
				}
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}
		});
	}

	/**
	 * Returns null for a null or empty body and for JSON that fails to parse, logging the
	 * exception. Callers report a null result as a server-data error.
	 */
	private MessagesResult GetMessageResult(String response)
	{
		MessagesResult result = null;
		if(!TextUtils.isEmpty(response))
		{
			Gson g = new Gson();
			try {
				result = g.fromJson(response, MessagesResult.class);
			} catch (Exception e) {
				Log.log(BY_DATE_TAG_REQUEST, e);
			}
		}
		return result;
	}

	/**
	 * Push接口
	 * @param lastTime 上一次消息中的时间
	 */
	public void push(String lastTime){
		MessagesRequest request=new MessagesRequest();
		// lastTime is passed unchanged, and a parsed reply goes to the MessagePushResult overload.
		request.getMessageByPush(lastTime, new NewcgListener(){

			@Override
			public void handlerSuccess(String response) {
				Log.log("", response);
				MessagePushResult result=GetMessagePushResult(response);
				if(result!=null){
					updateUIBySucess(result);
				}else{
					updateUIByError(getBaseErrorResult("服务器返回数据异常"));
				}
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}

		});
	}

	/**
	 * Same rules as GetMessageResult, applied to the push reply type.
	 */
	private MessagePushResult GetMessagePushResult(String response)
	{
		MessagePushResult result = null;
		if(!TextUtils.isEmpty(response))
		{
			Gson g = new Gson();
			try {
				result = g.fromJson(response, MessagePushResult.class);
			} catch (Exception e) {
				Log.log("GetMessagesLogic", e);
			}
		}
		return result;
	}


	/**
	 * 已读接口
	 * @param msgID
	 */
	public void read(int msgID){
		MessagesRequest request=new MessagesRequest();
		// Success only logs and errors are dropped, so no hook runs for this call.
		request.putReadMessages(msgID, new NewcgListener(){

			@Override
			public void handlerSuccess(String response) {
				Log.log("调用已读接口成功", response+"");

			}

			@Override
			public void handlerError(RequestBaseResult result) {

			}
		});



	}


	/**
	 * Called only by putAllRead.
	 */
	public void updateUIBySucess()
	{

	}

	/**
	 * Called by diffDate and byDate.
	 */
	public void updateUIBySucess(MessagesResult response)
	{

	}

	/**
	 * Called by push.
	 */
	public void updateUIBySucess(MessagePushResult result)
	{

	}

	/**
	 * Receives request errors from putAllRead, diffDate, byDate and push, plus the built error for
	 * an empty or unparseable reply.
	 */
	public void updateUIByError(RequestBaseResult result)
	{

	}


	public void cancelRequestNewMessage(){
		Log.log("取消请求新消息", "......");
		// Cancels only the tagged by-date request; other requests started here keep running.
		HuaxiaBaseRequest.cancelRequest(BY_DATE_TAG_REQUEST);
	}

}
