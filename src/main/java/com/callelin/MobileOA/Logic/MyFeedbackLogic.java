/*
 * Sends feedback text through a request built from the stored Context and maps the reply onto two
 * empty hooks: feed for a reply whose msg is "ok", and feedError otherwise. A request error is
 * passed to feedError unchanged. A bad reply passes either the parsed result or a new empty
 * RequestBaseResult.
 */
package com.callelin.MobileOA.Logic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.callelin.MobileOA.model.response.RequestBaseResult;
import com.callelin.MobileOA.request.MyFeedbackRequest;
import com.callelin.MobileOA.requestclient.NewcgListener;
import com.callelin.MobileOA.utility.Log;
import com.google.gson.Gson;

public class MyFeedbackLogic {
	/**
	 * Used only to build a MyFeedbackRequest on each feedBack call.
	 */
	private Context mContext;
	
	public MyFeedbackLogic(Context context) {
		mContext= context;
	}
		
	
	@SuppressLint("NewApi")
	public void feedBack(String feedbackContent){
		MyFeedbackRequest request=new MyFeedbackRequest(mContext);
		request.myFeedBack(feedbackContent, new NewcgListener(){
			@Override
			public void handlerError(RequestBaseResult result) {
				feedError(result);
			}
			@Override
			public void handlerSuccess(String response) {
				super.handlerSuccess(response);
				try {
					if(!response.isEmpty()){
						
						Gson  gson=new Gson();
						RequestBaseResult mEntity=gson.fromJson(response,RequestBaseResult.class);
						// feed() runs only when msg is "ok". Any other reply or a parse failure
						// calls feedError; an empty body calls neither feed nor feedError.
						if(mEntity.msg.equals("ok")){
							Log.log("AAA","意见反馈成功");
							feed();
						} else {
							feedError(mEntity);
						}
					}
				} catch (Exception e) {
					// A null msg or malformed JSON ends here, so feedError gets an empty result
					// instead of the server's.
					feedError(new RequestBaseResult());
				}
			
			}
		});
	}
	
	public void feedError(RequestBaseResult result) {

	}

	public void feed() {

	}
}
