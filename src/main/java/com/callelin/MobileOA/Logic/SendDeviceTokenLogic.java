/*
 * Uploads a device token under a fixed tag and reports the parsed reply, or the request error,
 * through two empty hooks meant for overriding. cancelRequest aborts the upload by the same tag.
 */
package com.callelin.MobileOA.Logic;

import android.annotation.SuppressLint;

import com.callelin.MobileOA.model.response.RequestBaseResult;
import com.callelin.MobileOA.request.HuaxiaBaseRequest;
import com.callelin.MobileOA.request.SendDeviceTokenRequest;
import com.callelin.MobileOA.requestclient.NewcgListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class SendDeviceTokenLogic {

	/**
	 * Public constant; send and cancelRequest both use it, so a pending upload is cancelled by
	 * this value.
	 */
	public static final String SENDTOKEN_RESULT_TAG = "SendDeviceTokenLogic";

	@SuppressLint("NewApi")
	public void send(String token) {
		SendDeviceTokenRequest requst = new SendDeviceTokenRequest();
		requst.send(SENDTOKEN_RESULT_TAG, token, new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {

				Gson gson = new Gson();
				// No empty or null guard: an empty body yields a null result for the hook, and
				// malformed JSON goes to updateUIByError.
				RequestBaseResult baseResult;
				try {
					baseResult = gson.fromJson(response,
							RequestBaseResult.class);
				} catch (JsonParseException e) {
					// Only JsonParseException is caught; the error hook gets null, and the return
					// stops updateUIBySucess from also firing.
					updateUIByError(null);
					return;
				}
				updateUIBySucess(baseResult);
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}
		});
	}

	public void updateUIByError(RequestBaseResult result) {

	}

	public void updateUIBySucess(RequestBaseResult result) {

	}

	public void cancelRequest() {
		HuaxiaBaseRequest.cancelRequest(SENDTOKEN_RESULT_TAG);
	}
}
