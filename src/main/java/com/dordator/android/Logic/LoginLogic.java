/*
 * Logs in with a user name and password, or sends a simulate request for a user code, and reports
 * the parsed LoginResult to updateUIBySucess only when its msg equals "ok". Any other outcome,
 * including an empty body or a parse failure, becomes an error result built from
 * GlobalPamas.HTTP_ERROR_SERVER_RETURN. Request failures pass through unchanged. Both paths share
 * parserResult, which also copies device and client fields from the response into Constants when
 * Constants.isMoni is set.
 */
package com.dordator.android.Logic;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.LoginResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.LoginRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

/**
 * 登录业务处理类
 */
public class LoginLogic {
    private String TAG = "LoginLogic";

    /**
     * 登录请求
     *
     */
    public void login(final LoginInfo infoObj) {
        new LoginRequest().login(infoObj.userName, infoObj.userPWD, new NewcgListener() {
            @Override
            public void handlerSuccess(String json) {
                LoginResult loginResult = parserResult(json);
                // Comparing with "ok".equals keeps a null msg from throwing and sends it to the
                // error branch.
                if (loginResult != null && "ok".equals(loginResult.msg)) {
                    updateUIBySucess(loginResult);
                } else {
                    updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                }

            }

            @Override
            public void handlerError(RequestBaseResult base) {
                updateUIByError(base);
            }
        });
    }

    private LoginResult parserResult(String json) {
        // An empty body returns null without parsing. A parse exception is logged and also returns
        // null, so either case ends in the caller's error branch.
        if (!json.isEmpty()) {
            LoginResult loginResult = null;
            try {
                Gson gson = new Gson();
                loginResult = gson.fromJson(json, LoginResult.class);
                // This copy happens during parsing, before the caller checks msg, so Constants is
                // updated even when the response is then reported as an error.
                if (Constants.isMoni) {
                    //为模拟人
                    Constants.device_type = loginResult.device_type;
                    Constants.client_id = loginResult.client_id;
                    Constants.device_token = loginResult.device_token;
                    Constants.client_version = loginResult.client_version;
                    Constants.os_version = loginResult.os_version;
                    Constants.company = loginResult.company;
                }
            } catch (Exception e) {
                Log.log(TAG, e);
            }
            return loginResult;
        } else {
            return null;
        }
    }

    /**
     * 模拟人请求
     */
    public void simulate(String userCode) {
        new LoginRequest().simulate(userCode, new NewcgListener() {
            @Override
            public void handlerSuccess(String json) {
                LoginResult loginResult = parserResult(json);
                if (loginResult != null && "ok".equals(loginResult.msg)) {
                    updateUIBySucess(loginResult);
                } else {
                    updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                }
            }

            @Override
            public void handlerError(RequestBaseResult base) {
                updateUIByError(base);
            }
        });
    }

    public void updateUIBySucess(LoginResult loginResult) {

    }

    public void updateUIByError(RequestBaseResult base) {

    }
}
