/*
 * Sends a logout request for the stored context and only logs when the server answers with msg
 * "ok". It reports nothing back, so callers get no success or error signal.
 */
package com.dordator.android.Logic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.LogoutRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

public class LogoutLogic {

    public final String TAG = "LogoutLogic";
    private Context mContext;

    public LogoutLogic(Context context) {
        mContext = context;
    }

    /**
     * 退出处理
     */
    @SuppressLint("NewApi")
    public void userBack() {
        new LogoutRequest(mContext).userOut(new NewcgListener() {
            @Override
            public void handlerSuccess(String json) {
                // Any exception while parsing or reading msg, including a null result or null msg,
                // is swallowed by returning, and a failed request is ignored the same way.
                try {
                    if (!json.isEmpty()) {
                        Gson gson = new Gson();
                        RequestBaseResult baseResult = gson.fromJson(json, RequestBaseResult.class);
                        if (baseResult.msg.equals("ok")) {
                            Log.log(TAG, "成功退出");
                        }
                    }
                } catch (Exception e) {
                    return;
                }
            }

            @Override
            public void handlerError(RequestBaseResult base) {
                return;
            }
        });
    }
}
