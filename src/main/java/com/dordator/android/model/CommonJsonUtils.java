/*
 * Deserializes a JSON string into CollectCommon, creating a new default Gson for every call.
 */
package com.dordator.android.model;

import com.google.gson.Gson;

public class CommonJsonUtils {
    public static CollectCommon parseJsonByGson(String json) {

        Gson gson = new Gson();
        CollectCommon deserialized = gson.fromJson(json, CollectCommon.class);

        return deserialized;
    }

}
