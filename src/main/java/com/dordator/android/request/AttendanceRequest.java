/*
 * Builds every attendance request: checking whether the feature can be used, reading clock-in
 * locations, records, settings and pending approval counts, and posting clock-ins and remarks.
 * Every request carries the same TAG, so one cancelRequest(TAG) call withdraws any still queued
 * from this class. The four POST methods send a JSON body to the same record URL and differ only
 * in the fields they set. In each of them sign is 1 when isFirstSignIn is true and 2 otherwise.
 * Logging is wrapped in try/catch, so a logger failure is printed and the request is still queued.
 */
package com.dordator.android.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.dordator.android.LogManager.LogManager;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;
import com.dordator.android.utility.Utils;
import com.google.gson.JsonObject;

public class AttendanceRequest extends HuaxiaBaseRequest {
	
	public static final String TAG="AttendanceRequest";

	public void getIsCanUse(NewcgListener listener){
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.ATTENDANCE_IS_CAN_USE, null, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}
	
	/**
	 * 打卡坐标
	 */
	public void getLocation(NewcgListener listener){
		try {
			LogManager.getInstance().logInfo(TAG, "getLocation");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.ATTENDANCE_LOCATION_URL, null, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}
	
	public void getLocationFromTime(NewcgListener listener,String time){
		try {
			LogManager.getInstance().logInfo(TAG, "getLocationFromTime...time = "+time);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The time string is added to the date query without encoding, so a value with spaces or
		// "&" reaches the URL exactly as given.
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.ATTENDANCE_LOCATION_URL+"?date="+time, null, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}
	
	/**
	 * 获取打卡记录
	 */
	public void getRecord(NewcgListener listener){
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.ATTENDANCE_GET_RECORD_URL, null, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}
	
	/**
	 * 获取考勤配置
	 */
	public void getConfig(NewcgListener listener){
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, GlobalPamas.ATTENDANCE_GET_CONFIG_URL, null, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}
	
	/**
	 * 
	 * 签到打卡
	 */
	public void postRecord(final Context mContext,NewcgListener listener,int locationId,boolean isFirstSignIn,String dateTime){
		try {
			LogManager.getInstance().logInfo(TAG, "postRecord...locationId = "+locationId+", isFirstSignIn = "+isFirstSignIn+", dateTime = "+dateTime);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Both values start as "unknown". If getIMEI throws, getDevice is skipped and both fields
		// are sent as "unknown". A failure only in getDevice keeps the IMEI already read.
		String IMEI="unknown",deviceName="unknown";
		try {
			IMEI = Utils.getIMEI(mContext);
			deviceName = Utils.getDevice();// 获取设备名称
		} catch (Exception e) {
			e.printStackTrace();
		}

		JsonObject jsonObject=new JsonObject();
		// status is 0 here and in updateRecord and updatedMark, while addMark sends 2. Unlike
		// updateRecord, this body carries no id.
		jsonObject.addProperty("status",0);
		jsonObject.addProperty("location_id",locationId);
		jsonObject.addProperty("sign",isFirstSignIn?1:2);
		jsonObject.addProperty("phone_type",deviceName);
		jsonObject.addProperty("phone_sign",IMEI);
		jsonObject.addProperty("datetimes",dateTime);
		// The JSON object is turned into a string once and passed as the request body. The
		// listener's success and error callbacks receive the outcome.
		NewcgStringRequest request = new NewcgStringRequest(Method.POST, GlobalPamas.ATTENDANCE_POST_RECORD_URL, jsonObject.toString(), listener.SuccessListener(), listener.ErrorListener());
		
		request.setTag(TAG);
		queue.add(request);
	}
	
	/**
	 * 
	 * 更新打卡备注
	 */
	public void updatedMark(NewcgListener listener,int record_id,boolean isFirstSignIn,String mark){
		try {
			LogManager.getInstance().logInfo(TAG, "postRecord...recordId = "+record_id+", isFirstSignIn = "+isFirstSignIn+", mark = "+mark);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		JsonObject jsonObject=new JsonObject();
		// Carries the record id plus status, sign and mark. Location, device and date-time fields
		// are left out of this body.
		jsonObject.addProperty("id",record_id);
		jsonObject.addProperty("status",0);
		jsonObject.addProperty("sign",isFirstSignIn?1:2);
		jsonObject.addProperty("mark",mark);
		NewcgStringRequest request = new NewcgStringRequest(Method.POST, GlobalPamas.ATTENDANCE_POST_RECORD_URL, jsonObject.toString(), listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);

	}
	
	/**
	 * 
	 * 添加打卡备注
	 */
	public void addMark(NewcgListener listener,boolean isFirstSignIn,String mark){
		JsonObject jsonObject=new JsonObject();
		// No id is sent and status is 2, which separates this body from updatedMark's on the
		// shared URL.
		jsonObject.addProperty("status",2);
		jsonObject.addProperty("sign",isFirstSignIn?1:2);
		jsonObject.addProperty("mark",mark);
		NewcgStringRequest request = new NewcgStringRequest(Method.POST, GlobalPamas.ATTENDANCE_POST_RECORD_URL, jsonObject.toString(), listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}
	
	/**
	 * 
	 * 更新打卡记录
	 */
	public void updateRecord(final Context mContext,NewcgListener listener,int recordId,int locationId,boolean isFirstSignIn,String dateTime){
		try {
			LogManager.getInstance().logInfo(TAG, "postRecord...recordId = "+recordId+", locationId = "+locationId+", isFirstSignIn = "+isFirstSignIn+", dateTime = "+dateTime);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		String IMEI="unknown",deviceName="unknown";
		try {
			IMEI = Utils.getIMEI(mContext);
			deviceName = Utils.getDevice();// 获取设备名称
		} catch (Exception e) {
			e.printStackTrace();
		}

		JsonObject jsonObject=new JsonObject();
		// Same body as postRecord plus the record id, so the device lookup and its "unknown"
		// fallback apply here too.
		jsonObject.addProperty("id",recordId);
		jsonObject.addProperty("status",0);
		jsonObject.addProperty("location_id",locationId);
		jsonObject.addProperty("sign",isFirstSignIn?1:2);
		jsonObject.addProperty("phone_type",deviceName);
		jsonObject.addProperty("phone_sign",IMEI);
		jsonObject.addProperty("datetimes",dateTime);
		NewcgStringRequest request = new NewcgStringRequest(Method.POST, GlobalPamas.ATTENDANCE_POST_RECORD_URL, jsonObject.toString(), listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);

	}
	
	
	public void getApprovalNum(final NewcgListener listener){
		NewcgStringRequest approvalNumRequest=new NewcgStringRequest(Request.Method.GET,GlobalPamas.ATTENDANCE_APPROVAL_NUM_URL,null,listener.SuccessListener(),listener.ErrorListener());
		approvalNumRequest.setTag(TAG);
		queue.add(approvalNumRequest);
	}
	
}
