/*
 * Fetches data from /user/ad with a GET that has no body, tagged with the caller's tag, and
 * delivers the result through the NewcgListener callbacks.
 */
package com.dordator.android.request;

import com.android.volley.Request;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

public class WorkPlatformADRequest extends HuaxiaBaseRequest{
	
	private static final String DESKTOP_URL= GlobalPamas.BASE_URL + "/user/ad";
	
    public void workPlatform(String tag,
                         final NewcgListener listener) {
        NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET,
        		DESKTOP_URL, null, listener.SuccessListener(), listener.ErrorListener());
        request.setTag(tag);
        queue.add(request);
    }
}
