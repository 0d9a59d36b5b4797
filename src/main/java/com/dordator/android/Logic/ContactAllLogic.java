/*
 * Issues two independent contact requests, isAll and versionnum, each with its own pair of result
 * hooks, so their answers never share a callback. The hooks are empty for a subclass to override
 * and receive the raw body or error unparsed. Neither call passes a request tag.
 */
package com.dordator.android.Logic;

import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.ContactAllRequest;
import com.dordator.android.requestclient.NewcgListener;

/**
 *
 * Function: 联系人全更新logic
 *
 */
public class ContactAllLogic

/*******************************************************************************
 ******************************** Constant Define *******************************
 ******************************************************************************/
{
    public static final String TAG = "ContactAllLogic";

    /**
     * http成功后的回调
     * @param result
     */
    public void isAllSucess(String result) {

    }


    /**
     * http错误后的回调
     * @param result
     */
    public void isAllError(RequestBaseResult result) {

    }


    /**
     * http成功后的回调
     * @param result
     */
    public void versionnumSucess(String result) {

    }


    /**
     * http错误后的回调
     * @param result
     */
    public void versionnumError(RequestBaseResult result) {

    }
		

    /**
     * Sends data ahead of the listener, unlike versionnum, which takes only the listener; the
     * reply goes to isAllSucess or isAllError.
     */
    public void isAll(String data){
        ContactAllRequest request = new ContactAllRequest();
        request.isAll(data, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                isAllSucess(response);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                isAllError(result);
            }
        });
    }

    /**
     * Takes no input; the reply goes only to versionnumSucess or versionnumError.
     */
    public void versionnum(){
        ContactAllRequest request = new ContactAllRequest();
        request.versionnum(new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                versionnumSucess(response);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                versionnumError(result);
            }
        });
    }
}
