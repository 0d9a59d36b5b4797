/*
 * Checks the server for a newer app version in two ways, check and manualCheck, which differ only
 * in the request class and handle replies identically. A non-empty body is parsed with Gson into
 * CheckVersionResult and passed to updateUIBySucess. An empty or unparseable body becomes an error
 * result built from HTTP_ERROR_SERVER_RETURN and goes to updateUIByError, as transport errors do.
 * Both hooks are empty for a subclass to override.
 */
package com.dordator.android.Logic;

import android.annotation.SuppressLint;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.CheckVersionResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.CheckVersionRequest;
import com.dordator.android.request.ManualCheckVersionRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

public class CheckVersionLogic
/*******************************************************************************
 ******************************** Constant Define *******************************
 ******************************************************************************/
{
    public static final String TAG = "CheckVersionLogic";

    public CheckVersionLogic() {
    }

    @SuppressLint("NewApi")
    public void check() {
        CheckVersionRequest request = new CheckVersionRequest();
        request.checkVersion(new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                Log.log(TAG, "checkVersion==" + response);
                CheckVersionResult result = null;
                try {
                    // An empty body skips parsing and leaves result null, so it routes to the
                    // error hook.
                    if (!response.isEmpty()) {
                        result = (new Gson()).fromJson(response, CheckVersionResult.class);
                        // If Gson returns null, this line throws; the catch logs it and result
                        // stays null, so the reply takes the error path.
                        Log.log("CheckVersionLogic","md5的值：" + result.md5);
                    }
                } catch (Exception e) {
                    Log.log(TAG, e);
                }

                // The success hook therefore never receives null; every failure to get a parsed
                // object becomes the server-return error code.
                if (result != null)
                    updateUIBySucess(result);
                else
                    updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                // Logs result.msg, then forwards the transport error unchanged.
                Log.log(TAG, "handlerError==" + result.msg);
                updateUIByError(result);
            }
        });
    }

    @SuppressLint("NewApi")
    public void manualCheck() {
        // Uses ManualCheckVersionRequest; the handling below repeats check() and must be kept in
        // step with it.
        ManualCheckVersionRequest request = new ManualCheckVersionRequest();
        request.checkVersion(new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                Log.log(TAG, "checkVersion==" + response);
                CheckVersionResult result = null;
                try {
                    if (!response.isEmpty()) {
                        result = (new Gson()).fromJson(response, CheckVersionResult.class);
                        Log.log("CheckVersionLogic","md5的值：" + result.md5);
                    }
                } catch (Exception e) {
                    Log.log(TAG, e);
                }

                if (result != null)
                    updateUIBySucess(result);
                else
                    updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                Log.log(TAG, "handlerError==" + result.msg);
                updateUIByError(result);
            }
        });
    }


    public void updateUIBySucess(CheckVersionResult result) {

    }

    public void updateUIByError(RequestBaseResult result) {

    }


}
