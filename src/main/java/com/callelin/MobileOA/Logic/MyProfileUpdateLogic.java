package com.callelin.MobileOA.Logic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.callelin.MobileOA.dbDao.ContactDao;
import com.callelin.MobileOA.model.response.RequestBaseResult;
import com.callelin.MobileOA.request.MyProfileRequest;
import com.callelin.MobileOA.requestclient.NewcgListener;
import com.callelin.MobileOA.utility.Log;
import com.google.gson.Gson;

/**
 * Sends the edited signature and address and mirrors them into the local contact table.
 */
public class MyProfileUpdateLogic {

	private Context mContext;

	public MyProfileUpdateLogic(Context context) {
		mContext = context;
	}

	@SuppressLint("NewApi")
	public void updateProfile(int userID,final String sign,final String addr) {
		MyProfileRequest request = new MyProfileRequest(mContext);
		request.myProfilePut(sign,addr, new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {

				RequestBaseResult mEntity = null;
				try {
					// A missing msg or a failing DB write throws here and is swallowed.
					if (!response.isEmpty()) {
						Gson g = new Gson();
						mEntity = g.fromJson(response, RequestBaseResult.class);
						Log.log("AAA", "修改个人信息" + mEntity.msg);
						// The local copy changes only on an "ok" reply, and updatePf below runs
						// only for that reply.
						if (mEntity.msg.equals("ok")) {
							ContactDao dao = new ContactDao(mContext);
							dao.updateProfile(sign, addr);
						}
					}
				} catch (Exception e) {

				}
				if (mEntity != null && "ok".equals(mEntity.msg)) {
					updatePf();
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

	public void updateUIByError(RequestBaseResult result) {

	}

	/**
	 * Empty hook called after an "ok" reply; override it to react.
	 */
	public void updatePf() {

	}

}
