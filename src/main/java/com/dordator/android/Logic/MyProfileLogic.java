/*
 * Fetches the current user's profile, stores it in the local contact table, copies its avatar into
 * the current login record, and then reports it. profile sends the request under
 * MyProfile_REQUEST_TAG, the same tag cancelRequest uses to stop it. keepProfile does the storing
 * and is public, so it can also be called directly. The ContactDao is built once in the
 * constructor and is exposed as a public field.
 */
package com.dordator.android.Logic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.model.MyProfileEntity;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.request.MyProfileRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.google.gson.Gson;

/**
 * 获取个人信息逻辑
 */
public class MyProfileLogic {

    private String MyProfile_REQUEST_TAG = "MyProfileLogic";

    private Context mContext;
    public ContactDao dao;

    public MyProfileLogic(Context context) {
        this.mContext = context;
        dao = new ContactDao(mContext);
    }

    /**
     * 获取个人信息
     */
    @SuppressLint("NewApi")
    public void profile() {
        MyProfileRequest request = new MyProfileRequest(mContext);
        request.myProfileGet(MyProfile_REQUEST_TAG, new NewcgListener() {
            @Override
            public void handlerSuccess(String json) {

                // Stays null for an empty body or a parse failure, and a null json throws inside
                // the try and ends the same way; all three go to updateUIByError.
                MyProfileEntity result = null;
                try {
                    if (!json.isEmpty()) {
                        result = new Gson().fromJson(json, MyProfileEntity.class);
                    }
                } catch (Exception e) {
                }

                if (result != null) {

                    // Storing runs first and is not inside a try, so if it throws,
                    // updateUIBySucess is not called.
                    keepProfile(result);//保存、logininfo
                    updateUIBySucess(result);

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
     * 保存、logininfo
     *
     * @param result
     */
    public void keepProfile(MyProfileEntity result) {
        // The lookup by the profile's id decides between inserting a new contact and updating the
        // one already found.
        Contact contact = dao.queryUserIdData(result.id);
        if (contact == null) {
            dao.insertProfile(result);
        } else {
            dao.updateProfile(contact, result);
        }

        LoginDao loginDao = new LoginDao(mContext);
        LoginInfo info = loginDao.getCurrentUser();

        // Only the avatar is copied into the login record; the other profile fields go only to the
        // contact table.
        info.userIcon = result.avatar;
        loginDao.update(info);
    }


    /**
     * 取消获取个人信息请求
     */
    public void cancelRequest() {
        HuaxiaBaseRequest.cancelRequest(MyProfile_REQUEST_TAG);
    }


    public void updateUIBySucess(MyProfileEntity result) {
    }

    public void updateUIByError(RequestBaseResult resultError) {
        // 可选则根据case 状态而定
    }
}
