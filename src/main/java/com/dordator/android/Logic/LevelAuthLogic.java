/*
 * Requests the user's authentication level and hands a parsed LevelAuthResult to
 * getLevelAuthSucess, or a RequestBaseResult to getLevelAuthError. Both callbacks are empty for a
 * subclass to override.
 */
package com.dordator.android.Logic;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.LevelAuthResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.LevelAuthRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * 认证级别业务处理类
 */
public class LevelAuthLogic {

    public static final String RESULT_TAG = "LevelAuthLogic";

    /**
     * 获取认证状态
     */
    public void getLevelAuth() {
        new LevelAuthRequest().getLevelAuth(new NewcgListener() {
            @Override
            public void handlerSuccess(String json) {

                // Only null json goes to the error path. An empty string parses to null and is
                // passed to getLevelAuthSucess. Gson parse exceptions go to the error path.
                if (json != null) {
                    Gson gson = new Gson();
                    LevelAuthResult levelAuthResult;
                    try {
                        levelAuthResult = gson.fromJson(json, LevelAuthResult.class);
                    } catch (JsonParseException e) {
                        // Returning here keeps getLevelAuthSucess from also running after a parse
                        // failure.
                        getLevelAuthError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                        return;
                    }
                    getLevelAuthSucess(levelAuthResult);
                } else {
                    // A null body yields the same server-return error as a parse failure, so the
                    // callback cannot tell the two cases apart.
                    getLevelAuthError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                }
            }

            @Override
            public void handlerError(RequestBaseResult base) {
                // Request-layer failures pass through unchanged, keeping their own content rather
                // than the server-return error.
                getLevelAuthError(base);
            }
        });
    }

    public void getLevelAuthSucess(LevelAuthResult levelAuthResult) {

    }

    public void getLevelAuthError(RequestBaseResult base) {

    }
}
