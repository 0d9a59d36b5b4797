/*
 * Asks the server about the anniversary event and passes the raw body or the error result to
 * updateUIBySucess or updateUIByError. Both hooks are empty here for a subclass to override, and
 * nothing is parsed.
 */
package com.dordator.android.Logic;

import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.AnniversaryRequest;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.requestclient.NewcgListener;

/**
 *
 * Function: 是否周年活动logic
 *
 */
public class AnniversaryLogic

/*******************************************************************************
 ******************************** Constant Define *******************************
 ******************************************************************************/
{
    private static final String AD_TAG = "AnniversaryLogic";

    public void getAnniversary(){
        AnniversaryRequest request = new AnniversaryRequest();
        request.getAnniversary(new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                updateUIBySucess(response);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        });
    }

    /**
     * Receives the response string exactly as the request delivered it.
     */
    public void updateUIBySucess(String result){

    };

    public void updateUIByError(RequestBaseResult result){

    };

    public void cancelRequest() {
        // Cancels by the literal "AnniversaryRequest", not by this class's AD_TAG constant, which
        // getAnniversary never passes.
        HuaxiaBaseRequest.cancelRequest("AnniversaryRequest");
    }

}
