/*
 * Requests a fresh cookie and reports the outcome: a reply that parses into a RefreshCookieResult
 * with msg "ok" goes to updateUIBySucess, and anything else goes to updateUIByError.
 */
package com.dordator.android.Logic;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.RefreshCookieResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.RefreshCookieRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 刷新令牌逻辑处理
 */
public class RefreshCookieLogic {

    private String TAG = "RefreshCookieLogic";

    /**
     * 刷新令牌
     */
    public void refreshCookie() {
        RefreshCookieRequest request = new RefreshCookieRequest();
        request.refreshCookie(new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                RefreshCookieResult cookieResult;
                try {
                    // Only JsonSyntaxException is caught; for a null reply Gson returns null,
                    // which the next check routes to the error hook.
                    cookieResult = new Gson().fromJson(result, RefreshCookieResult.class);//解析RefreshCookieResult
                } catch (JsonSyntaxException e) {
                    cookieResult = null;
                }
                // "ok".equals is null-safe, so a missing msg counts as failure, as does any msg
                // other than "ok".
                if (cookieResult != null && "ok".equals(cookieResult.msg)) {
                    updateUIBySucess(cookieResult);
                } else {
                    updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                }
            }

            @Override
            public void handlerError(RequestBaseResult errorResult) {
                updateUIByError(errorResult);
            }
        });
    }


    /**
     * 获取成功
     */
    public void updateUIBySucess(RefreshCookieResult cookieResult) {


    }

    /**
     * 获取失败
     *
     * @param requestBaseResult
     */
    public void updateUIByError(RequestBaseResult requestBaseResult) {

    }


}
