/*
 * Sends a click-statistics payload to the server and forwards the raw reply or error to
 * updateUIBySucess or updateUIByError. Both hooks are empty for a subclass to override.
 */
package com.dordator.android.Logic;

import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.ClickStatisticsRequest;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.requestclient.NewcgListener;

public class ClickStatistixsLogic

/*******************************************************************************
 ******************************** Constant Define *******************************
 ******************************************************************************/
{
    private static final String TAG = "ClickStatistixsLogic";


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
     * data is passed on unchanged after the listener; nothing here builds or checks it.
     */
    public void requestClickStat(String data){
        ClickStatisticsRequest request = new ClickStatisticsRequest();
        request.requestClickStat(new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                updateUIBySucess(response);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        }, data);
    }

    public void cancelRequest() {
        // Cancels by the literal "ClickStatisticsRequest"; the TAG constant is not used for this.
        HuaxiaBaseRequest.cancelRequest("ClickStatisticsRequest");
    }

}
