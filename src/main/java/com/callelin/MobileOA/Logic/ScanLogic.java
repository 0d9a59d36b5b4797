/*
 * Sends two kinds of ScanRequest: a scan, and a sign call carrying a URL, x and y coordinates and
 * a position. Both calls end in the same requestOk or requestError hooks, so a subclass cannot
 * tell from the hook which call finished. The reply body is only logged and never passed on.
 */
package com.callelin.MobileOA.Logic;

import android.content.Context;

import com.callelin.MobileOA.model.response.RequestBaseResult;
import com.callelin.MobileOA.request.ScanRequest;
import com.callelin.MobileOA.requestclient.NewcgListener;
import com.callelin.MobileOA.utility.Log;

public class ScanLogic {
    private Context mContext;

    public ScanLogic(Context context) {
        mContext = context;
    }

    public void getScan() {
        ScanRequest scanRequest = new ScanRequest(mContext);
        scanRequest.getScan(new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                // The base listener handles the response first; here it is then only logged before
                // requestOk.
                super.handlerSuccess(response);
                Log.log("AAA", "成功          返回：" + response);
                requestOk();
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                Log.log("AAA", "错误返回：" + result.toString());
                requestError(result);
            }
        });
    }

    public void getSign(String signUrl, double x, double y, String position) {
        ScanRequest signRequest = new ScanRequest(mContext);
        // The coordinates and position are passed to the request unchanged.
        signRequest.getSign(signUrl, x, y, position, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                super.handlerSuccess(response);
                Log.log("SIGN", "成功——————————>返回：" + response);
                requestOk();
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                Log.log("SIGN", "失败——————————>返回：" + result.toString());
                requestError(result);
            }
        });
    }

    public void requestError(RequestBaseResult result) {

    }

    public void requestOk() {

    }
}
