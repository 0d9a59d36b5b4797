/*
 * Requests unread-mail information, parses it into a MailInfoResult, stores it for the given user
 * ID through UnreadMessageOperateDao and then reports it to updateUIBySucess. An empty or
 * unparseable body becomes an error result built from GlobalPamas.HTTP_ERROR_SERVER_RETURN. A
 * request failure forwards the request layer's result to updateUIByError. The request is tagged
 * with TAG_LOGIC so that cancelRequestMail can stop it.
 */
package com.dordator.android.Logic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.UnreadMessageOperateDao;
import com.dordator.android.model.response.MailInfoResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.GetMailRequest;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

/**
 * 获取未读邮件信息
 */

public class GetMailInfoLogic {

    public static final String TAG_LOGIC = "GetMailInfoLogic";

    public GetMailInfoLogic() {
    }

    @SuppressLint("NewApi")
    public void get(final Context context, final int userID) {
        new GetMailRequest().get(TAG_LOGIC, new NewcgListener() {
            @Override
            public void handlerSuccess(String json) {
                Log.log(TAG_LOGIC, "" + json);
                MailInfoResult result = null;
                try {
                    // An empty body skips parsing and leaves result null. A parse exception is
                    // logged and also leaves it null, so both cases take the error branch below.
                    if (!json.isEmpty()) {
                        Gson gson = new Gson();
                        result = gson.fromJson(json, MailInfoResult.class);
                    }
                } catch (Exception e) {
                    Log.log(TAG_LOGIC, e);
                }

                if (result != null) {
                    // Saving happens before the UI callback, so the stored unread data is in place
                    // when updateUIBySucess runs.
                    new UnreadMessageOperateDao(context).saveUnreadMail(result, userID);
                    updateUIBySucess(result);
                } else {
                    updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                }

            }

            @Override
            public void handlerError(RequestBaseResult base) {
                Log.log(TAG_LOGIC, "" + base.msg);
                updateUIByError(base);
            }
        });
    }

    //取消邮件信息请求
    public void cancelRequestMail() {
        HuaxiaBaseRequest.cancelRequest(TAG_LOGIC);
    }


    public void updateUIBySucess(MailInfoResult mailInfoResult) {
    }

    public void updateUIByError(RequestBaseResult baseResult) {

    }

}
