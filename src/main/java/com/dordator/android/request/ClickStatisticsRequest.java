/*
 * Reports one click statistic with a GET to the statistics URL, passing the given name as the id
 * query value. The request is tagged so cancelRequest(TAG) can withdraw it. The name is appended
 * without URL encoding.
 */
package com.dordator.android.request;

import com.android.volley.Request;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

public class ClickStatisticsRequest extends HuaxiaBaseRequest {
    public static final String TAG = "ClickStatisticsRequest";

    public void requestClickStat(NewcgListener listener,String name) {
        NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET,GlobalPamas.CLICK_STATISTICS+"?id="+name,null,listener.SuccessListener(), listener.ErrorListener());
        request.setTag(TAG);
        queue.add(request);
    }
}
