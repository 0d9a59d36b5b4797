/*
 * Fetches and updates the server's list of disabled module ids through SettingRequest, and parses
 * each JSON reply with Gson into a SettingsResult. A successful fetch rewrites the local settings
 * table with the returned ids and then calls the success hook. An update only parses the reply and
 * reports it. Results reach updateUIBySucess and updateUIByError, whose bodies are empty here, so
 * overriding them is the only way to react to an outcome.
 */
package com.dordator.android.Logic;

import android.text.TextUtils;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.dbDao.SettingDao;
import com.dordator.android.model.Setting;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.model.response.SettingsResult;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.request.SettingRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

public class SettingLogic {
    /**
     * Used both as the log tag and as the request tag that cancelRequest cancels; get passes the
     * same text as a literal, so cancelling reaches that request.
     */
    public static final String SETTING_RESULT_TAG = "SettingLogic";

    public void get() {
        NewcgListener listener = new NewcgListener() {
            @Override
            public void handlerSuccess(String message) {
                SettingsResult settingsResult = parserSettings(message);
                // A reply that parses but has no disabled_modules is handled like an unparseable
                // one: it is reported as a server-return error and the stored settings stay as
                // they were.
                if (settingsResult != null && settingsResult.disabled_modules != null) {
                    saveSettingsData(settingsResult.disabled_modules);
                    updateUIBySucess(settingsResult);
                } else {
                    updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                }
            }

            @Override
            public void handlerError(RequestBaseResult baseResult) {
                updateUIByError(baseResult);
            }
        };
        new SettingRequest().getSetting("SettingLogic", listener);
    }

    /**
     * Returns null for a null or empty message and for any exception thrown while parsing, after
     * logging it, so every caller must check for null. For example, "" returns null without Gson
     * being called.
     */
    public SettingsResult parserSettings(String message) {
        SettingsResult response = null;
        try {
            if (!TextUtils.isEmpty(message)) {
                response = new Gson().fromJson(message, SettingsResult.class);
            }
        } catch (Exception e) {
            Log.log(SETTING_RESULT_TAG, e);
        }
        return response;
    }

    /**
     * Rewrites the table as an exact copy of the array: everything is deleted first, then one row
     * is inserted per id, in array order. Without the delete, ids from earlier fetches would stay
     * beside the new ones. An empty array leaves the table empty.
     */
    public void saveSettingsData(int[] disabled_modules) {
        SettingDao settingDao = new SettingDao(HuaXiaMOAApplication.getAppContext());

        //首先删除数据库里面的所有内容
        int result = settingDao.deleteSetting();
        Log.log(SETTING_RESULT_TAG, "删除设置表中所有数据" + result);

        //再依次插入数据
        Setting setting;
        for (int i = 0; i < disabled_modules.length; i++) {
            // Only the module id comes from the server; the other two constructor arguments are
            // always "" and 0.
            setting = new Setting("", 0, disabled_modules[i]);
            long resultLong = settingDao.saveSetting(setting);
            Log.log(SETTING_RESULT_TAG, "插入设置数据" + resultLong + ":" + disabled_modules[i]);
        }
    }

    /**
     * 更新设置
     *
     * @param types 设置的值
     */
    public void update(int[] types) {
        SettingRequest settingRequest = new SettingRequest();
        settingRequest.updateSettings(types, new NewcgListener() {
            @Override
            public void handlerSuccess(String message) {
                SettingsResult settingsResult = parserSettings(message);
                // Unlike get, a non-null parse result is enough here, and nothing is written
                // locally, so the table only changes on the next get.
                if (settingsResult != null) {
                    updateUIBySucess(settingsResult);
                } else {
                    updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                }
            }

            @Override
            public void handlerError(RequestBaseResult baseResult) {
                updateUIByError(baseResult);
            }
        });
    }


    public void updateUIBySucess(SettingsResult data) {

    }

    public void updateUIByError(RequestBaseResult baseResult) {

    }


    /**
     * Cancels only requests registered under SETTING_RESULT_TAG, which covers get; update is
     * issued without passing a tag.
     */
    public void cancelRequest() {
        HuaxiaBaseRequest.cancelRequest(SettingLogic.SETTING_RESULT_TAG);
    }
}
