/*
 * Posts either a gesture-lock code or a set of module IDs through GestureLockRequest and reports
 * the outcome through two empty callbacks for a subclass to override. On success the body is
 * parsed into a RequestBaseResult before updateUIBySucess receives it. On failure the request
 * layer's RequestBaseResult goes straight to updateUIByError.
 */
package com.dordator.android.Logic;

import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.GestureLockRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.google.gson.Gson;

/**
 * 手势锁处理类
 */
public class GestureLockLogic {

    /**
     * 保存、登录解锁
     *
     * @param gestureCode 解锁密码
     */
    public void postSave(String gestureCode) {
        new GestureLockRequest().postSave(gestureCode, new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult base) {
                updateUIByError(base);
            }

            @Override
            public void handlerSuccess(String json) {
                // The parent handlerSuccess runs first, before the body is parsed.
                super.handlerSuccess(json);
                RequestBaseResult resultBase = parserRequestBaseResult(json);
                updateUIBySucess(resultBase);
            }
        });
    }

    /**
     * 开启手势锁偏好设置
     */
    public void postModule(int[] moduleIds) {
        new GestureLockRequest().postModule(moduleIds, new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult base) {
                updateUIByError(base);
            }

            @Override
            public void handlerSuccess(String json) {
                super.handlerSuccess(json);
                RequestBaseResult resultBase = parserRequestBaseResult(json);
                updateUIBySucess(resultBase);
            }
        });
    }

    /**
     * Parses without catching, so a malformed body throws out of handlerSuccess instead of
     * reaching updateUIByError. An empty body gives null to updateUIBySucess.
     */
    private RequestBaseResult parserRequestBaseResult(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, RequestBaseResult.class);
    }

    public void updateUIByError(RequestBaseResult base) {
    }

    public void updateUIBySucess(RequestBaseResult base) {
    }
}
