/*
 * Requests the department scope for a given level and forwards the raw body or error result to
 * updateUIBySucess or updateUIByError. Both hooks are empty for a subclass to override.
 */
package com.dordator.android.Logic;

import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.DeptScopeRequest;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.requestclient.NewcgListener;

public class DeptScopeLogic

/*******************************************************************************
 ******************************** Constant Define *******************************
 ******************************************************************************/
{

    private static final String TAG = "DeptScopeLogic";


    /**
     * http成功后的回调
     *
     * @param result
     */
    public void updateUIBySucess(String result) {

    }


    /**
     * http错误后的回调
     *
     * @param result
     */
    public void updateUIByError(RequestBaseResult result) {

    }


    /**
     * Holds no state; each getDeptScope call builds its own request.
     */
    public DeptScopeLogic() {
    }

    public void getDeptScope(String level) {
        DeptScopeRequest request = new DeptScopeRequest();
        // level goes after the listener and is passed on unchanged.
        request.getDeptScope(new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                updateUIBySucess(response);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        }, level);
    }


    /**
     * 取消异步请求
     */
    public void cancelRequest() {
        // Cancels by the literal "DeptScopeRequest"; the TAG constant is not used anywhere in this
        // class.
        HuaxiaBaseRequest.cancelRequest("DeptScopeRequest");
    }
}
