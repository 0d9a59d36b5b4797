package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class GestureLockRequest extends HuaxiaBaseRequest {
    private static final String TAG_REQUEST = "GestureLock";

    public void postSave(String key, NewcgListener listener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("secret_key", key);
        NewcgStringRequest mAddNewAlbum = new NewcgStringRequest(Method.POST, GlobalPamas.GESTURELOCK_SAVE, jsonObject.toString(), listener.SuccessListener(), listener.ErrorListener());
        mAddNewAlbum.setTag(TAG_REQUEST);
        queue.add(mAddNewAlbum);
    }

    public class Modules {
        public Modules(int[] moduleId) {
            this.module_list = moduleId;
        }

        public int[] module_list;
    }

    public void postModule(int[] moduleId, NewcgListener listener) {
        Modules m = new Modules(moduleId);
        Gson j = new Gson();
        String json = j.toJson(m);
        NewcgStringRequest mAddNewAlbum = new NewcgStringRequest(Method.POST, GlobalPamas.GESTURELOCK_MODULE, json, listener.SuccessListener(), listener.ErrorListener());
        mAddNewAlbum.setTag(TAG_REQUEST);
        queue.add(mAddNewAlbum);
    }

}
