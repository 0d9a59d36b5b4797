/*
 * Sends a do-not-disturb setting for an RTX target and fetches the current do-not-disturb list,
 * each under its own tag. Both report through the same pair of empty hooks meant for overriding,
 * so a subclass cannot tell from the hook which call finished.
 */
package com.callelin.MobileOA.Logic;

import com.callelin.MobileOA.model.response.RequestBaseResult;
import com.callelin.MobileOA.request.RTXRequest;
import com.callelin.MobileOA.requestclient.NewcgListener;
import com.callelin.MobileOA.utility.Log;

public class RTXNoDisturbLogic {

	private static final String GET_SENDNODISTRUB_REQUEST_TAG = "RTXNoDisturbLogic_sendNoDistrub";

	private static final String GET_SENDNODISTRUB_LIST_REQUEST_TAG = "RTXNoDisturbListLogic_sendNoDistrub";

	/**
	 * 设置免打扰
	 */
	public void sendNoDisturb(String target, int allow_or_deny) {
		RTXRequest request = new RTXRequest();
		// allow_or_deny is forwarded unchanged; nothing here checks its value.
		request.sendNoDisturb(GET_SENDNODISTRUB_REQUEST_TAG, target,
				allow_or_deny, new NewcgListener() {

					@Override
					public void handlerSuccess(String response) {
						Log.log(GET_SENDNODISTRUB_REQUEST_TAG, response);
						// Success is a substring test, not a parse: any reply containing "ok"
						// anywhere, even inside another word, counts.
						if (response.contains("ok")) {
							updateUIBySucess(response);
						} else {
							updateUIByError(
									getBaseErrorResult("服务器返回数据异常"));
						}

					}

					@Override
					public void handlerError(RequestBaseResult result) {
						updateUIByError(result);

					}
				});
	}

	public void getNoDisturbList() {
		RTXRequest request = new RTXRequest();
		request.getNoDisturbList(GET_SENDNODISTRUB_LIST_REQUEST_TAG,
				new NewcgListener() {

					@Override
					public void handlerSuccess(String response) {
						Log.log(GET_SENDNODISTRUB_LIST_REQUEST_TAG, response);
						// The list reply is passed on raw, with no parsing or check.
						updateUIBySucess(response);
					}

					@Override
					public void handlerError(RequestBaseResult result) {
						Log.log(GET_SENDNODISTRUB_LIST_REQUEST_TAG, result.msg);
						updateUIByError(result);

					}
				});
	}

	public void updateUIBySucess(String result) {

	}

	public void updateUIByError(RequestBaseResult result) {

	}
}
