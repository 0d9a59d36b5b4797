package com.dordator.android.Logic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.MyFeedbackRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

/***
 * 意见反馈逻辑
 */
public class MyFeedbackLogic {
    private final String TAG = "MyFeedbackLogic";
    private Context mContext;

    public MyFeedbackLogic(Context context) {
        this.mContext = context;
    }

    /**
     * 意见反馈接口
     *
     * @param msg
     */
    @SuppressLint("NewApi")
    public void feedBack(String msg) {
        MyFeedbackRequest request = new MyFeedbackRequest(mContext);
        request.myFeedBack(msg, new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                super.handlerSuccess(result);

                try {
                    if (!result.isEmpty()) {
                        RequestBaseResult requestBaseResult = new Gson().fromJson(result, RequestBaseResult.class);

                        // Only msg "ok" calls feed(). Another msg or an empty body calls
                        // neither feed() nor feedError; a parse failure or null msg calls feedError.
                        if (requestBaseResult.msg.equals("ok")) {
                            Log.log(TAG,"意见反馈成功");
                            feed();
                        }
                    }
                } catch (Exception e) {
                    Log.log(TAG, "意见反馈结果解析失败: " + e);
                    feedError(new Gson().fromJson("{}", RequestBaseResult.class));
                }
            }

            @Override
            public void handlerError(RequestBaseResult errorResult) {
                // feedError runs from handlerError and when a success reply cannot be parsed.
                feedError(errorResult);
            }
        });
    }

    /**
     * 意见反馈请求ok
     */
    public void feed() {


    }


    /**
     * 意见反馈请求error
     *
     * @param errorResult
     */
    public void feedError(RequestBaseResult errorResult) {
        // 可选则根据case 状态而定
    }
}
