/*
 * Stand-in for Huawei HMS Core (com.huawei.hms.aaid.HmsInstanceId), which is not served by any
 * registry this build can reach. Only the members the app calls. Tokens are made on the device
 * (a random id per app id and scope, kept in the preferences "hms_push_standin"); no Huawei
 * server is asked.
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessageService;

import java.util.UUID;

public class HmsInstanceId {
    private static final String PREFS = "hms_push_standin";
    /**
     * Status code of the real SDK for invalid arguments.
     */
    private static final int ARGUMENTS_INVALID = 907135000;

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        Context app = context.getApplicationContext();
        return new HmsInstanceId(app != null ? app : context);
    }

    /**
     * The app's push token for appId and scope. A new token is also handed to the app's push
     * service (onNewToken), as HMS Core does.
     */
    public String getToken(String appId, String scope) throws ApiException {
        String key = key(appId, scope);
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = sp.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(key, token).commit();
            Intent intent = new Intent(HmsMessageService.ACTION_MESSAGING_EVENT);
            intent.setPackage(context.getPackageName());
            intent.putExtra(HmsMessageService.EXTRA_MESSAGE_TYPE, HmsMessageService.TYPE_NEW_TOKEN);
            intent.putExtra(HmsMessageService.EXTRA_DEVICE_TOKEN, token);
            context.startService(intent);
        }
        return token;
    }

    /**
     * Forgets the token for appId and scope; the next getToken makes a new one.
     */
    public void deleteToken(String appId, String scope) throws ApiException {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .remove(key(appId, scope)).commit();
    }

    private static String key(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(scope)) {
            throw new ApiException(ARGUMENTS_INVALID, "arguments invalid");
        }
        return "token_" + appId + "_" + scope;
    }
}
