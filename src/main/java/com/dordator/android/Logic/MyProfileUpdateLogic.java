/*
 * Sends profile edits and the instant-messaging switch to the server through MyProfileRequest.
 * updateProfile writes the new phone and description to the local ContactDao only after the server
 * answers msg "ok", and then calls updatePf. setHXIMopen hands the raw reply to updateHXIM without
 * parsing it. Both calls share updateUIByError for failures, and all three hooks are empty for a
 * subclass or override to fill.
 */
package com.dordator.android.Logic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.MyProfileRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

/**
 * 修改个人信息逻辑
 */
public class MyProfileUpdateLogic {
    private final String TAG = "MyProfileUpdateLogic";
    private Context mContext;

    public MyProfileUpdateLogic(Context context) {
        this.mContext = context;
    }


    /**
     * 修改个人信息
     * @param id
     * @param phone
     * @param desc
     */
    @SuppressLint("NewApi")
    public void updateProfile(int id, final String phone, final String desc) {
        // phone and desc are final so the listener can write the same values locally once the
        // server accepts them.
        MyProfileRequest request = new MyProfileRequest(mContext);
        request.myProfilePut(phone, desc, new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                // updatePf is reached only when msg is "ok" and the local update completes.
                RequestBaseResult requestBaseResult = null;
                boolean updated = false;
                try {
                    if (!result.isEmpty()) {
                        requestBaseResult = new Gson().fromJson(result, RequestBaseResult.class);
                        Log.log(TAG,"修改个人信息"+requestBaseResult.msg);

                        if (requestBaseResult.msg.equals("ok")) {
                            // The local row changes only after the server has said ok, so a
                            // refused edit leaves the stored phone and description as they were.
                            ContactDao dao = new ContactDao(mContext);
                            dao.updateProfile(phone,desc);
                            updated = true;
                        }
                    }
                } catch (Exception e) {
                }

                // An empty body, a parse failure, a refused update or a failed local update is
                // reported as HTTP_ERROR_SERVER_RETURN.
                if (updated) {

                    updatePf();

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

    /***
     * 是否开启huaxia即时通讯
     * @param openOrClose 是否开启
     */
    @SuppressLint("NewApi")
    public void setHXIMopen(final int openOrClose) {
        MyProfileRequest request = new MyProfileRequest(mContext);
        request.setHXIMopen( openOrClose, new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                // The body is passed through unchanged with no msg check, so any successful reply
                // reaches updateHXIM.
                updateHXIM(result);
            }

            @Override
            public void handlerError(RequestBaseResult errorResult) {
                updateUIByError(errorResult);
            }


        });
    }


    public void updateHXIM(String result) {
    }

    public void updatePf(){

    }

    /**
     * Shared by updateProfile and setHXIMopen, so the argument alone does not tell which call
     * failed.
     */
    public void updateUIByError(RequestBaseResult resultError) {
        // 可选则根据case 状态而定
    }
}
