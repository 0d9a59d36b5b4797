/*
 * Fetches the current user's profile from the server, stores it locally and reports the outcome
 * through two empty hooks meant for overriding. A reply is parsed into MyProfileEntity. It is then
 * written to the contact table and to the current login's icon, and only after that handed to
 * updateUIBySucess. cancelRequest aborts the fetch through the tag they share.
 */
package com.callelin.MobileOA.Logic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.callelin.MobileOA.DBmodel.Contact;
import com.callelin.MobileOA.DBmodel.LoginInfo;
import com.callelin.MobileOA.dbDao.ContactDao;
import com.callelin.MobileOA.dbDao.LoginDao;
import com.callelin.MobileOA.model.MyProfileEntity;
import com.callelin.MobileOA.model.response.RequestBaseResult;
import com.callelin.MobileOA.request.HuaxiaBaseRequest;
import com.callelin.MobileOA.request.MyProfileRequest;
import com.callelin.MobileOA.requestclient.NewcgListener;
import com.google.gson.Gson;

public class MyProfileLogic {

	private Context mContext;
	public ContactDao dao;
	/**
	 * Tag shared by profile() and cancelRequest; changing it on one side only leaves cancelRequest
	 * unable to stop the fetch.
	 */
	private String MyProfile_REQUEST_TAG = "MyProfileLogic";
	public MyProfileLogic(Context context) {
		mContext = context;
		dao = new ContactDao(context);
	}
	
	@SuppressLint("NewApi")
	public void profile() {
		MyProfileRequest request = new MyProfileRequest(mContext);
		request.myProfileGet(MyProfile_REQUEST_TAG, new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {

				MyProfileEntity mEntity = null;
				try {
					// A null response throws here and is swallowed by the empty catch, so it takes
					// the same error path as an empty or unparsable body.
					if(!response.isEmpty()){
						Gson g = new Gson();
						mEntity = g.fromJson(response, MyProfileEntity.class);
				    }
				} catch (Exception e) {

				}
				if (mEntity != null) {
					// Runs before updateUIBySucess, so the local tables already hold the new
					// profile when the hook fires.
					keepProfile(mEntity);
				updateUIBySucess(mEntity);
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


	public void keepProfile(MyProfileEntity mEntity) {
		// Upsert keyed on the server id: with no matching row a new one is inserted, otherwise the
		// existing row is updated through its local _id.
		Contact myProfile = dao.queryUserIdData(mEntity.id);
		if (myProfile == null) {
			dao.insertProfile(mEntity);
		} else {
			dao.updateProfile(myProfile._id, mEntity);
		}
		LoginDao loginDao = new LoginDao(mContext);
		LoginInfo info = loginDao.getCurrentUser();
		// Only the avatar is copied into the login record; the record's other fields are written
		// back as read.
		info.userIcon = mEntity.avatar;
		loginDao.update(info);
	}

	public void cancelRequest(){
		HuaxiaBaseRequest.cancelRequest(MyProfile_REQUEST_TAG);
	}
	
	public void updateUIBySucess(MyProfileEntity result){
		
	}
	
	public void updateUIByError(RequestBaseResult result){
		
	}
	
}
