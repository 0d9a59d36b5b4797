/*
 * Fetches the app configuration and hands the raw body to the application-wide runtime config
 * through updateRuntimeData, then calls updateUIBySucess. Errors go to updateUIByError. Both hooks
 * are empty for a subclass to override.
 */
package com.dordator.android.Logic;

import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.AppConfigRequest;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.requestclient.NewcgListener;

public class AppConfigLogic

/*******************************************************************************
 ******************************** Constant Define *******************************
 ******************************************************************************/
{
    // 通信标记，用以取消请求
    private static final String TAG = "AppConfigLogic";


    /**
     * http成功后的回调
     * @param result
     */
    public void updateUIBySucess(String result) {

    }
		

    /**
     * http错误后的回调
     * @param result
     */
    public void updateUIByError(RequestBaseResult result) {

    }
		

    /**
     * 获取配置信息
     */
    public void getAppConfig() throws Exception {
        AppConfigRequest request = new AppConfigRequest();
        request.getConfig(new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                try {
                    // Runs before updateUIBySucess, so an override that reads the runtime config
                    // already sees the new values.
                    HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().updateRuntimeData(response);
                } catch (Exception e) {
                    // A failure in updateRuntimeData is only printed; the success hook still fires
                    // with the same body.
                    e.printStackTrace();
                }
                updateUIBySucess(response);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        });
    }

    public void cancelRequest() {
        // Cancels requests tagged with TAG; getConfig is called without a tag argument here.
        HuaxiaBaseRequest.cancelRequest(TAG);
    }

}
