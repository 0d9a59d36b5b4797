/*
 * Signs the user in, or, through the simulate URL, signs in as a named user; each is sent as a
 * JSON POST tagged "Login". login encrypts the password with a key taken from the user name before
 * sending. It also adds the Android release string, so the server gets the OS version.
 */
package com.dordator.android.request;

import android.os.Build;
import android.util.Base64;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;
import com.dordator.android.utility.Utils;
import com.google.gson.JsonObject;

public class LoginRequest extends HuaxiaBaseRequest {
    private static final String TAG_REQUEST = "Login";

    /**
     * 执行登录
     * 
     * @param userName  用户名
     * @param pwd   密码
     * @param listener  监听器
     */
    public void login(final String userName, String pwd, NewcgListener listener){
        // A null pwd throws here, before any request is queued.
        byte[] pwdByte = pwd.getBytes();

        // The AES key is the bytes of the lowercased MD5 string of the user name, so the same name
        // always gives the same key.
        byte[] keyBytes = Utils.encryptByMD5(userName).toLowerCase().getBytes();
        String encryptedPwd = "";
        // If encryption throws, the error is printed and the request still goes out with an empty
        // password field.
        try {
            encryptedPwd = Base64.encodeToString(Utils.encryptAES(pwdByte, keyBytes), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String osVersion = Build.VERSION.RELEASE;
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("username",userName);
        jsonObject.addProperty("password",encryptedPwd);
        jsonObject.addProperty("osversion",osVersion);
        
        NewcgStringRequest request = new NewcgStringRequest(Method.POST, GlobalPamas.BASE_URL + "/user/login",jsonObject.toString(),listener.SuccessListener(),listener.ErrorListener());
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }

    /**
     * 模拟登录
     *
     * @param username  用户名
     * @param listener  监听器
     */
    public void simulate (String username,NewcgListener listener) {
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("username",username);

        NewcgStringRequest request = new NewcgStringRequest(Method.POST, GlobalPamas.MONI_URL,jsonObject.toString(),listener.SuccessListener(),listener.ErrorListener());
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }
}
