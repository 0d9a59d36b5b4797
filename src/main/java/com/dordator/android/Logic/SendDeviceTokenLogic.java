/*
 * Registers the device token with the server and reports the parsed reply. The request carries
 * SENDTOKEN_RESULT_TAG, which cancelRequest passes to HuaxiaBaseRequest.cancelRequest to stop it.
 */
package com.dordator.android.Logic;

import android.annotation.SuppressLint;

import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.request.SendDeviceTokenRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * 发送极光推送所需的device_token逻辑业务
 */
public class SendDeviceTokenLogic {


    /**
     * Public and static, so other code can cancel this request by the same tag.
     */
    public static final String SENDTOKEN_RESULT_TAG = "SendDeviceTokenLogic";

    /**
     * 发送极光推送所需的device_token
     */
    @SuppressLint("NewApi")
    public void send(String deviceToken) {
        SendDeviceTokenRequest request = new SendDeviceTokenRequest();
        request.send(SENDTOKEN_RESULT_TAG, deviceToken, new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                //解析RequestBaseResult
                RequestBaseResult tokenResult;
                // JsonParseException also covers JsonSyntaxException; on a parse failure the error
                // hook receives null rather than an empty result.
                try {
                    tokenResult = new Gson().fromJson(result, RequestBaseResult.class);
                } catch (JsonParseException e) {
                    updateUIByError(null);
                    return;
                }
                // There is no msg check, so a reply the server refused still reaches
                // updateUIBySucess, and a null reply gives a null tokenResult.
                updateUIBySucess(tokenResult);
            }

            @Override
            public void handlerError(RequestBaseResult errorResult) {
                updateUIByError(errorResult);
            }
        });


    }


    /**
     * 取消请求
     */
    public void cancelRequest() {
        HuaxiaBaseRequest.cancelRequest(SENDTOKEN_RESULT_TAG);
    }






    public void updateUIBySucess(RequestBaseResult requestTimeLineBean) {


    }


    /**
     * Overrides must accept null, which is passed when the reply cannot be parsed.
     */
    public void updateUIByError(RequestBaseResult requestBaseResult) {


    }

}
