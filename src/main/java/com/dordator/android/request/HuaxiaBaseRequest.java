/*
 * Gives every request class one process-wide Volley queue, fetched once when the class loads, and
 * a static way to cancel queued requests by tag.
 */
package com.dordator.android.request;

import com.android.volley.RequestQueue;
import com.dordator.android.app.HuaXiaMOAVolley;
import com.dordator.android.utility.Log;

/**
 * 所有请求的基类
 *
 */
public class HuaxiaBaseRequest {
    public static final RequestQueue queue = HuaXiaMOAVolley.getRequestQueue();

    /**
     *  取消与tag相关的请求
     */
    public static void cancelRequest(String tag) {
        try {
            // Any exception, such as Volley rejecting a null tag, is logged instead of being
            // thrown to the caller.
            queue.cancelAll(tag);
        } catch (Exception e) {
            Log.log(tag,e);
        }
    }

}
