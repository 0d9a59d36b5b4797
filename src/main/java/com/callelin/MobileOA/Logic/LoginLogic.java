/*
 * Sends a login with the user name and password from a LoginInfo and reports the result through
 * two empty hooks. A reply counts as success only if it parses into a LoginResult whose msg is
 * "ok". Any other reply, including one that cannot be parsed, goes to updateUIByError with a built
 * error result, while a request error is passed on unchanged.
 */
package com.callelin.MobileOA.Logic;

import android.util.Log;

import com.callelin.MobileOA.DBmodel.LoginInfo;
import com.callelin.MobileOA.model.response.LoginResult;
import com.callelin.MobileOA.model.response.RequestBaseResult;
import com.callelin.MobileOA.request.LoginRequest;
import com.callelin.MobileOA.requestclient.NewcgListener;
import com.google.gson.Gson;

public class LoginLogic {	
	/**
	 * Log tag used when parsing the login reply fails.
	 */
	private String Login_TAG_RESULT = "LoginLogic";
	private String MyProfile_REQUEST_TAG = "MyProfileLogic";
	private String DESKTOP_REQUEST_TAG = "get_desktop_request_tag";
	
	public void login(LoginInfo login){
		LoginRequest loginRequest = new LoginRequest();
		
		loginRequest.login(login.userName,login.userPWD, new NewcgListener() {
			
			@Override
			public void handlerSuccess(String response) {
				LoginResult result = parserResult(response);
				// Putting the literal first keeps a null msg from throwing. A msg such as "fail"
				// falls to the error branch.
				if(result!=null&&"ok".equals(result.msg))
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
	
	private LoginResult parserResult(String response)
	{
		LoginResult result = null;
		// An empty body returns null without parsing. A parse exception is logged and also returns
		// null, so the caller treats both cases as a server-data error.
		if(!response.isEmpty()){
			try {
				Gson gson = new Gson();
				result = gson.fromJson(response, LoginResult.class);
			} catch (Exception e) {
				Log.e(Login_TAG_RESULT, ""+e);
			}
		}
		return result;
	}
	
	public void updateUIBySucess(LoginResult result)
	{
		
	}
	
	
	public void updateUIByError(RequestBaseResult result)
	{
		
	}
}
