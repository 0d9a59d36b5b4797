/*
 * Fetches the list of disabled module ids from the server, mirrors it into the local setting
 * table, and sends module changes back. Both get() and update() send a SettingRequest with a
 * NewcgListener callback, parse the reply with parserSettings, and route to updateUIBySucess or
 * updateUIByError. Only get() rewrites the local table, and it does so before the success hook
 * runs.
 */
package com.callelin.MobileOA.Logic;

import android.text.TextUtils;

import com.callelin.MobileOA.app.HuaXiaMOAApplication;
import com.callelin.MobileOA.dbDao.SettingDao;
import com.callelin.MobileOA.model.Setting;
import com.callelin.MobileOA.model.response.RequestBaseResult;
import com.callelin.MobileOA.model.response.SettingsResult;
import com.callelin.MobileOA.request.HuaxiaBaseRequest;
import com.callelin.MobileOA.request.SettingRequest;
import com.callelin.MobileOA.requestclient.NewcgListener;
import com.callelin.MobileOA.utility.Log;
import com.google.gson.Gson;

public class SettingLogic {
    /**
     * Passed with the fetch request so cancelRequest can cancel it, and also used as the log tag
     * for parse failures.
     */
    public static final String SETTING_RESULT_TAG = "SettingLogic";

    /**
     * 向服务器查询设置（被禁用的模块），成功后保存到本地
     */
    public void get() {
        SettingRequest settingRequest = new SettingRequest();
        settingRequest.getSetting(SETTING_RESULT_TAG, new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                SettingsResult settingsResult = parserSettings(result);
                // A reply that parses but lacks disabled_modules counts as an error, since
                // saveSettingsData walks that array.
                if (settingsResult == null || settingsResult.disabled_modules == null) {
                    updateUIByError(getBaseErrorResult("\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u5f02\u5e38"));
                } else {
                    //查询成功后，保存数据到本地
                    saveSettingsData(settingsResult.disabled_modules);
                    updateUIBySucess(settingsResult);

                }
            }

            @Override
            public void handlerError(RequestBaseResult BaseErrorResult) {
                updateUIByError(BaseErrorResult);
            }
        });
    }

    /**
     * Returns null for a null or empty reply and for JSON Gson cannot map, logging the exception
     * instead of throwing, so callers must check for null.
     */
    public SettingsResult parserSettings(String result) {
        SettingsResult settingsResult = null;
        try {
            if (!TextUtils.isEmpty(result)) {
                Gson gson = new Gson();
                settingsResult = gson.fromJson(result, SettingsResult.class);
            }
        } catch (Exception e) {
            Log.log(SETTING_RESULT_TAG, e);
        }
        return settingsResult;
    }

    //把返回的值保存到本地数据库中
    public void saveSettingsData(int[] disabled_modules) {
        SettingDao settingDao = new SettingDao(HuaXiaMOAApplication.getAppContext());

        //删除设置表中所有数据
        int deletedRows = settingDao.deleteSetting();
        Log.log("\u5220\u9664\u8bbe\u7f6e\u8868\u4e2d\u6240\u6709\u6570\u636e", deletedRows+"");

        for (int i = 0; i < disabled_modules.length; i++) {
            // Each id gets its own row, with an empty string and 0 in the other two fields.
            long rowId = settingDao.saveSetting(new Setting("", 0, disabled_modules[i]));
            Log.log("\u63d2\u5165\u8bbe\u7f6e\u6570\u636e"+rowId, disabled_modules[i] + "");
        }
    }

    public void update(int[] dm) {
        SettingRequest settingRequest = new SettingRequest();
        settingRequest.updateSettings(dm, new NewcgListener() {

            @Override
            public void handlerSuccess(String result) {
                SettingsResult settingsResult = parserSettings(result);
                // Unlike get(), only a missing parse result is an error here, and disabled_modules
                // is neither checked nor stored.
                if (settingsResult == null) {
                    updateUIByError(getBaseErrorResult("\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u5f02\u5e38"));
                } else {
                    updateUIBySucess(settingsResult);

                }
            }

            @Override
            public void handlerError(RequestBaseResult BaseErrorResult) {
                updateUIByError(BaseErrorResult);
            }

        });
    }

    /**
     * Empty here, so results reach no screen unless a subclass overrides these two hooks.
     */
    public void updateUIByError(RequestBaseResult BaseErrorResult) {
    }

    public void updateUIBySucess(SettingsResult settingsResult) {
    }

    //执行取消请求操作
    public void cancelRequest() {
        HuaxiaBaseRequest.cancelRequest(SETTING_RESULT_TAG);

    }

}
