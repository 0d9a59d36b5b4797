/*
 * Sends a scan request, and a sign-in with a scanned code and location, each through a fresh
 * ScanRequest built from the stored Context. Success bodies are only logged and never parsed, so
 * any success reply calls requestOk, while errors are logged and passed to requestError. Both
 * calls share the same two hooks, so an override cannot tell which request finished.
 */
package com.dordator.android.Logic;

import android.content.Context;

import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.ScanRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;

/**
 * @category 我的扫描
 */
public class ScanLogic {
    private final String TAG = "ScanLogic";
    private Context mContext;

    public ScanLogic(Context context) {
        this.mContext = context;
    }


    /**
     * 扫一扫
     */
    public void getScan() {
        ScanRequest request = new ScanRequest(mContext);
        request.getScan(new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                super.handlerSuccess(result);
                Log.log(TAG,"成功返回："+result);
                requestOk();
            }

            @Override
            public void handlerError(RequestBaseResult errorResult) {
                Log.log(TAG,"错误返回："+errorResult.toString());
                requestError(errorResult);
            }
        });
    }


    /**
     * @param code       扫描出的二维码
     * @param longitude
     * @param latitude
     * @param additional 附加信息
     */
    public void getSign(String code, double longitude, double latitude, String additional) {
        ScanRequest request = new ScanRequest(mContext);
        // The code, coordinates and extra text are passed as given, with longitude before
        // latitude.
        request.getSign(code, longitude, latitude, additional, new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                super.handlerSuccess(result);
                Log.log(TAG,"成功—>"+result);
                requestOk();
            }

            @Override
            public void handlerError(RequestBaseResult errorResult) {
                Log.log(TAG,"失败—>"+errorResult.toString());
                requestError(errorResult);
            }
        });
    }

    /**
     * 请求成功
     */
    public void requestOk() {

    }


    /**
     * 请求失败
     */
    public void requestError(RequestBaseResult errorResult) {

    }


}
