/*
 * Fetches work-platform data, badge data, the meeting list and badge-hide responses, and forwards
 * each result to empty callback methods, so results reach the UI only through a subclass that
 * overrides them. Every request takes an anonymous NewcgListener. On success it passes the raw
 * JSON string to updateUIBySucess, and on failure it passes the RequestBaseResult to
 * updateUIByError. workPlatform also parses the JSON into Desktop rows and stores them for the
 * current user through DesktopDao before forwarding. Each request is keyed by one of the tag
 * fields, and cancelRequest cancels by the desktop tag only.
 */
package com.dordator.android.Logic;

import android.content.Context;
import android.text.TextUtils;

import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.DesktopRequest;
import com.dordator.android.request.GetDesktopRequest;
import com.dordator.android.request.HideDesktopRequest;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作平台业务处理类
 *
 */
public class DesktopLogic {
    public String TAG = "DesktopLogic";
    /**
     * The tags identify requests for cancellation, but cancelRequest only uses
     * DESKTOP_REQUEST_TAG, so badge, meeting and hide requests are never cancelled by this class.
     */
    public String DESKTOP_REQUEST_TAG = "get_desktop_request_tag";
    public String GET_BADGE_REQUEST_TAG = "get_desktopbadge_request_tag";
    public String GET_MEETING_REQUEST_TAG = "get_desktopmeeting_request_tag";
    public String HIDE_BADGE_REQUEST_TAG = "hide_desktopbadge_request_tag";

    /**
     * 获取工作平台数据
     */
    public void VerifyToken() {
        // Makes the same request as workPlatform, but the response is only forwarded and never
        // saved to the database.
        new DesktopRequest().get(DESKTOP_REQUEST_TAG, new NewcgListener() {
            @Override
            public void handlerSuccess(String json) {
                updateUIBySucess(json);

            }

            @Override
            public void handlerError(RequestBaseResult base) {
                updateUIByError(base);

            }
        });
    }

    /**
     * 获取工作平台数据并保存到数据库
     */
    public void workPlatform(final Context context) {
        new DesktopRequest().get(DESKTOP_REQUEST_TAG, new NewcgListener() {
            @Override
            public void handlerSuccess(String json) {
                Log.log(TAG, "请求工作平台数据==" + json);
                // updateUISucess(true) fires only after a successful save and before
                // updateUIBySucess, which runs whether or not the save worked, so a subclass sees
                // the save signal first.
                if (saveDeskTopData(context,json)){
                    updateUISucess(true);
                }
                updateUIBySucess(json);

            }

            @Override
            public void handlerError(RequestBaseResult base) {
                updateUIByError(base);
            }
        });
    }

    /**
     * Returns true only when the JSON is non-empty, parses as a list of Desktop and is inserted
     * under the ID from LoginInfo.getCurrentUserID. An empty or null string returns false without
     * calling insert, and any parse or insert exception is printed and also yields false. For
     * example, "[]" parses to an empty list, is passed to insert and returns true.
     */
    public boolean saveDeskTopData(Context c, String json) {
        boolean saved = false;
        DesktopDao dao = new DesktopDao(c);
        List<Desktop> list = new ArrayList<Desktop>();
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(json)) {
            try {
                list = gson.fromJson(json, new TypeToken<List<Desktop>>() {
                }.getType());
                dao.insert(list, LoginInfo.getCurrentUserID(c));
                saved = true;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return saved;
    }

    /**
     * 获取badge数据
     */
    public void getDesktopBadgeView(){
        new GetDesktopRequest().get(GET_BADGE_REQUEST_TAG, new NewcgListener(){
            @Override
            public void handlerError(RequestBaseResult base) {
                updateUIByError(base);
            }

            @Override
            public void handlerSuccess(String json) {
                updateUIBySucess(json);
            }
        });
    }

    /**
     * 获取会议列表
     */
    public void getMeeting(){
        new GetDesktopRequest().getMeeting(GET_MEETING_REQUEST_TAG, new NewcgListener(){
            @Override
            public void handlerError(RequestBaseResult base) {
                updateUIByError(base);
            }

            @Override
            public void handlerSuccess(String json) {
                Log.log(TAG, "工作平台会议列表==" + json);
                updateUIBySucess(json);
            }
        });
    }

    /**
     * 隐藏badge view
     *
     * @param itemCode 当前item的标识
     */
    public void hideDesktopBadgeView(final String itemCode) {
        new HideDesktopRequest().get(HIDE_BADGE_REQUEST_TAG, itemCode, new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult base) {
                updateUIByError(base);
            }

            @Override
            public void handlerSuccess(String json) {
                updateUIBySucess(json);
            }
        });
    }

    /**
     * 取消请求
     */
    public void cancelRequest() {
        HuaxiaBaseRequest.cancelRequest(DESKTOP_REQUEST_TAG);
    }

    //UI回调
    public void updateUISucess(boolean success){}
    public void updateUIBySucess(String json){

    }
    public void updateUIByError(RequestBaseResult resultBase){

    }
}
