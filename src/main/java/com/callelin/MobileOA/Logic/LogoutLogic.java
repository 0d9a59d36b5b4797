/*
 * Sends a logout request built from the given Context, and only logs when the server answers with
 * msg "ok". No result reaches the caller, and the error callback does nothing.
 */
package com.callelin.MobileOA.Logic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.callelin.MobileOA.model.response.RequestBaseResult;
import com.callelin.MobileOA.request.LogoutRequest;
import com.callelin.MobileOA.requestclient.NewcgListener;
import com.callelin.MobileOA.utility.Log;
import com.google.gson.Gson;

public class LogoutLogic {
	private Context mContext;
	
	public LogoutLogic(Context c){
		// Kept for building a new LogoutRequest each time userBack runs.
		this.mContext = c;
	}
	
	@SuppressLint("NewApi")
	public void userBack(){
		LogoutRequest request=new LogoutRequest(mContext);
		request.userOut(new NewcgListener(){

			@Override
			public void handlerSuccess(String response) {
				// Parsing runs inside the try, so a null body, malformed JSON or a reply without
				// msg all end in the empty catch.
				try {
					if(!response.isEmpty()){
						Gson g=new Gson();
						RequestBaseResult mEntity=g.fromJson(response, RequestBaseResult.class);
						if(mEntity.msg.equals("ok")){
							Log.log("AAA", "成功退出");
						}
					}
				} catch (Exception e) {
				}
				
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				
			}
			
		});
	}
}
