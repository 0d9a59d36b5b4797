/*
 * Saves the gesture-lock secret and the list of modules the lock covers, each as a JSON POST
 * tagged "GestureLock". postSave builds its body with JsonObject, while postModule serializes a
 * Modules holder with Gson, so the field name in Modules decides the JSON key.
 */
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
        NewcgStringRequest request = new NewcgStringRequest(Method.POST, GlobalPamas.GESTURELOCK_SAVE, jsonObject.toString(), listener.SuccessListener(), listener.ErrorListener());
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }

    /**
     * Gson names the key after the field, so ids {3,5} become {"module_list":[3,5]}. Renaming
     * module_list changes what the server receives.
     */
    public class Modules {
        public Modules(int[] moduleId) {
            this.module_list = moduleId;
        }

        public int[] module_list;
    }

    public void postModule(int[] moduleId, NewcgListener listener) {
        Modules modules = new Modules(moduleId);
        Gson gson = new Gson();
        String json = gson.toJson(modules);
        NewcgStringRequest request = new NewcgStringRequest(Method.POST, GlobalPamas.GESTURELOCK_MODULE, json, listener.SuccessListener(), listener.ErrorListener());
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }

}
