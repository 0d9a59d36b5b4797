/*
 * Wraps two WXRequest calls, one fetching an access token and one posting a subscribe value for an
 * open id. Each callback is forwarded unchanged to a matching pair of hooks with empty bodies:
 * success hooks receive the raw response string and error hooks receive the RequestBaseResult.
 * Nothing is parsed or stored here, and each call builds a new WXRequest.
 */
package com.dordator.android.Logic;

import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.WXRequest;
import com.dordator.android.requestclient.NewcgListener;

public class WXLogic {
    final String TAG = "WXCommonLogic";

    public void getAccessToken() {
        WXRequest wxRequest = new WXRequest();
        wxRequest.getAccessToken(new NewcgListener() {
            @Override
            public void handlerSuccess(String message) {
                getAccessTokenOk(message);
            }

            @Override
            public void handlerError(RequestBaseResult baseResult) {
                getAccessTokenError(baseResult);
            }
        });
    }

    /**
     * Receives the response body exactly as the request returned it; any parsing of the token is
     * left to an override.
     */
    public void getAccessTokenOk(String message) {

    }

    public void getAccessTokenError(RequestBaseResult baseResult) {

    }


    /**
     * Both strings are passed through unchecked, so null or empty values go to the request
     * unchanged.
     */
    public void postSubscribe(String wxOpenId, String subscribe) {
        WXRequest wxRequest = new WXRequest();
        wxRequest.postSubscribe(wxOpenId, subscribe, new NewcgListener() {
            @Override
            public void handlerSuccess(String message) {
                postSubscribeOk(message);
            }

            @Override
            public void handlerError(RequestBaseResult baseResult) {
                postSubscribeError(baseResult);
            }
        });
    }

    public void postSubscribeOk(String message) {
    }

    public void postSubscribeError(RequestBaseResult baseResult) {
    }
}
