/*
 * Drives RTX chat calls. Each public method builds a new RTXRequest, sends it under a fixed tag
 * and turns the reply into a call on one of the empty hooks that a subclass overrides. List and
 * detail replies are also written to local storage through MessageUtil before their success hook
 * runs. Send and image calls carry a caller-supplied time into every hook so the caller can match
 * a reply to what it sent. The cancel methods abort requests by the same tags.
 */
package com.callelin.MobileOA.Logic;

import android.content.Context;
import android.text.TextUtils;

import com.callelin.MobileOA.model.RTXStatus;
import com.callelin.MobileOA.model.response.RTXDetailResult;
import com.callelin.MobileOA.model.response.RTXGetImageResult;
import com.callelin.MobileOA.model.response.RTXListResult;
import com.callelin.MobileOA.model.response.RequestBaseResult;
import com.callelin.MobileOA.request.HuaxiaBaseRequest;
import com.callelin.MobileOA.request.RTXRequest;
import com.callelin.MobileOA.requestclient.NewcgListener;
import com.callelin.MobileOA.utility.Log;
import com.callelin.MobileOA.utility.MessageUtil;
import com.google.gson.Gson;

public class RTXLogic {

	/**
	 * 获取会话列表
	 */
	private static final String GET_RTXLIST_REQUEST_TAG = "RTXLogic_getlist";

	/**
	 * 发送新消息
	 */
	private static final String GET_SENDRTX_REQUEST_TAG = "RTXLogic_sendRTX";

	/**
	 * 获取聊天记录
	 */
	private static final String GET_RTXDETAIL_REQUEST_TAG = "RTXLogic_getdetail";
	/**
	 * 获取rtx的图片地址
	 */
    private static final String GET_RTX_IMAGEURL_TAG = "RTXLogic_getIamgeUrl";

	/**
	 * 转发消息
	 */
	private static final String GET_RTX_FORWARD_TAG = "RTXLogic_addFORWARD";
	/**
	 * 获取RTX状态
	 */
	private static final String GET_RTXSTATUS_REQUEST_TAG = "RTXLogic_getStatus";

	/**
	 * 获取会话列表
	 */
	public void getlist(final Context mContext, final int userID, String date) {
		RTXRequest request = new RTXRequest();
		request.getRTXList(GET_RTXLIST_REQUEST_TAG, date, new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {

				Log.log("Logic","Logic==RTX==List=="+response);
				RTXListResult result = null;
				// An empty or null response skips parsing and leaves result null, and a parse
				// failure is logged and does the same; both end in the generic error hook.
				if (!TextUtils.isEmpty(response)) {
					Gson g = new Gson();
					try {
						result = g.fromJson(response, RTXListResult.class);
					} catch (Exception e) {
						Log.log("GetMessagesLogic", e);
					}
				}
				if (result != null) {
					// Stored for this userID before the success hook runs, so storage already
					// holds the new list when the hook fires.
					MessageUtil.saveRTXListMessage(mContext, userID, result);
					updateUIBySucess(result);
				} else {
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
	 * 发送单聊信息
	 */
	public void sendSingle(int receiver,final String content,final long time){
		RTXRequest request = new RTXRequest();
		request.sendRTXSingle(GET_SENDRTX_REQUEST_TAG, receiver, content, new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				RequestBaseResult result = null;
				if (!TextUtils.isEmpty(response)) {
					Gson g = new Gson();
					try {
						result = g.fromJson(response, RequestBaseResult.class);
					} catch (Exception e) {
						Log.log("GetMessagesLogic", e);
					}
				}
				// Three outcomes: msg "ok" passes the raw response, content and time to the
				// success hook; msg "error" passes the server's own content as the error text; any
				// other reply, including an empty or unparsable one, reports a generic data error.
				if (result != null&&result.msg.equals("ok")) {
					updateUIBySucess(response,content,time);
				} else if (result != null&&result.msg.equals("error")){
					updateUIByError(getBaseErrorResult(result.content),time);
				} else {
					updateUIByError(
							getBaseErrorResult("服务器返回数据异常"), time);
				}

			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result, time);

			}
		});
	}

	/**
	 * 发送群聊信息
	 */
	public void sendGroup(String partner,final String content,final long time){
		RTXRequest request = new RTXRequest();
		// Same reply handling as sendSingle; only the request call and the String partner id
		// differ.
		request.sendRTXGroup(GET_SENDRTX_REQUEST_TAG, partner, content, new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				RequestBaseResult result = null;
				if (!TextUtils.isEmpty(response)) {
					Gson g = new Gson();
					try {
						result = g.fromJson(response, RequestBaseResult.class);
					} catch (Exception e) {
						Log.log("GetMessagesLogic", e);
					}
				}
				if (result != null&&result.msg.equals("ok")) {
					updateUIBySucess(response,content,time);
				} else if (result != null&&result.msg.equals("error")){
					updateUIByError(getBaseErrorResult(result.content),time);
				} else {
					updateUIByError(
							getBaseErrorResult("服务器返回数据异常"), time);
				}

			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result, time);

			}
		});
	}

	/**
	 * 获取聊天详情
	 */
	public void getDetail(final Context context, String encryptStr, final String partner, final int userID) {
		RTXRequest request = new RTXRequest();
		// encryptStr is passed to the request unchanged.
		request.getRTXDetail(GET_RTXDETAIL_REQUEST_TAG, encryptStr, partner, new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {

				RTXDetailResult result = null;
				if (!TextUtils.isEmpty(response)) {
					Gson g = new Gson();
					try {
						Log.log("GetMessagesLogic", "返回值===" + response);
						result = g.fromJson(response, RTXDetailResult.class);
					} catch (Exception e) {
						Log.log("GetMessagesLogic", e);
					}

				}
				if (result != null) {
					// Stored under this partner and userID before the success hook runs.
					MessageUtil.saveRTXDetail(context, result, partner, userID);
					updateUIBySucess(result);
				} else {
					updateUIByError(getBaseErrorResult("服务器返回数据异常"));
				}
			}


			@Override
			public void handlerError(RequestBaseResult result) {
				Log.log("调取自己发送过得消息", "" + result);
				updateUIByError(result);

			}
		});
	}
	
	

	/**
	 * 获取RTX状态
	 */
	public void getRTXStatus(final int userID){
		RTXRequest request = new RTXRequest();
		request.getRTXStatus(GET_RTXSTATUS_REQUEST_TAG,userID, new NewcgListener() {
			
			@Override
			public void handlerSuccess(String response) {
				Log.log("RTXLogic_getStatus",response);
				Gson gson =new Gson();
				// Parsed with no empty check and no catch; an empty body gives Gson's null to the
				// hook, and handlerError below is empty, so a failed request reaches no hook.
				RTXStatus rtxStatus =gson.fromJson(response, RTXStatus.class);
				updateUIBySucess(rtxStatus);
			}
			
			@Override
			public void handlerError(RequestBaseResult result) {

			}
		});
	}




	/**
	 * 获取图片URL
	 */
	public void getImageUrl(String fileName, String file, final long time){
		RTXRequest request =new RTXRequest();
		request.getImageUrl(GET_RTX_IMAGEURL_TAG, fileName, file, new NewcgListener() {

			@Override
			public void handlerSuccess(String response) {
				// result starts as an empty object rather than null, and every hook call sits
				// inside the non-empty branch, so an empty response calls no hook at all and only
				// the final log runs.
				RTXGetImageResult result = new RTXGetImageResult();
				if (!TextUtils.isEmpty(response)) {
					Gson g = new Gson();
					try {
						result = g.fromJson(response, RTXGetImageResult.class);
						Log.i("getImageUrl","response--------------->"+response);
						// msg "ok" goes to updateImageUrlSuccess with the caller's time; any other
						// msg, or an exception caught below, goes to updateUIByError(time), which
						// carries no error details.
						if (result.msg.equals("ok")){
							updateImageUrlSuccess(result,time);
						}else{updateUIByError(time);}
					} catch (Exception e) {
						Log.log("getImageUrl", "Exception------------->"+e);
						updateUIByError(time);
					}

				}
				Log.i("getImageUrl", "----------------------->ok");



			}

			@Override
			public void handlerError(RequestBaseResult result) {
				Log.log("图片发送失败",""+result);
				// Request failures use a separate hook, updateImageUrlError, which also receives
				// the result.
				updateImageUrlError(result,time);

			}
		});
	}


	/**
	 * 向服务器上传图片地址
	 */
    public void sendRtxForward(String receiver,String partner,String name,int height,int width,long size,String url,String small,int type){
		RTXRequest request =new RTXRequest();
		// The reply is not parsed; the raw string goes to updateUIBySucess(String).
		request.addRtxForward(GET_RTX_FORWARD_TAG,receiver, partner, name, height, width, size, url, small, type, new NewcgListener() {

			@Override
			public void handlerSuccess(String response) {
				updateUIBySucess(response);

			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);

			}
		});
	}
	/**
	 * 取消发送消息的请求
	 */
	public void cancelRequestSend() {
		// sendSingle and sendGroup share this tag, so this cancels pending sends of either kind.
		HuaxiaBaseRequest.cancelRequest(GET_SENDRTX_REQUEST_TAG);
	}

	/**
	 * 取消请求
	 */
	public void cancelRequestRTXDetail() {
		HuaxiaBaseRequest.cancelRequest(GET_RTXDETAIL_REQUEST_TAG);
	}

	/**
	 * 取消获取会话列表的请求
	 */

	public void cancelRequestRTXList() {
		Log.log("取消请求新消息", "......");
		HuaxiaBaseRequest.cancelRequest(GET_RTXLIST_REQUEST_TAG);
	}

	/**
	 * Success hook for sends: the raw reply plus the content and time given to sendSingle or
	 * sendGroup.
	 */
	public void updateUIBySucess(String result, String content,long time) {

	}

	public void updateUIBySucess(String result) {

	}


	public void updateUIBySucess(RTXStatus result) {

	}

	public void updateUIBySucess(RTXListResult result) {

	}

	public void updateUIBySucess(RTXDetailResult result) {

	}

	public void updateUIByError(RequestBaseResult result) {

	}

	/**
	 * Error hook for sends, carrying the same time the caller passed in.
	 */
	public void updateUIByError(RequestBaseResult result, long time) {

	}
	
	
	
	public void updateImageUrlSuccess(RTXGetImageResult result,long time){
		
	}
	public void updateImageUrlError(RequestBaseResult result,long time){
		
	}

	/**
	 * Error hook for getImageUrl parse failures and non-ok replies; only the time tells which
	 * image failed.
	 */
	public void updateUIByError(long time) {
		
	}

}
