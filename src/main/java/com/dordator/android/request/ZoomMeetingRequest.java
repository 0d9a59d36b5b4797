/*
 * Asks the server to create a meeting by posting creator and attender to CREATEMEETING_URL as
 * JSON. The request carries the fixed ZoomMeeting tag, and the outcome arrives through the
 * NewcgListener.
 */
package com.dordator.android.request;

import com.android.volley.Request;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;
import com.google.gson.JsonObject;

public class ZoomMeetingRequest extends HuaxiaBaseRequest{
    private static final String TAG_REQUEST = "ZoomMeeting";


    public void createMeeting(String creator,String attender,
                         final NewcgListener listener) {
    	JsonObject jo=new JsonObject();
    	jo.addProperty("creator", creator);
    	// The attender is sent under the key attend, not attender, e.g.
    	// {"creator":"a","attend":"b"}.
    	jo.addProperty("attend", attender);
        NewcgStringRequest request = new NewcgStringRequest(Request.Method.POST,
        		GlobalPamas.CREATEMEETING_URL, jo.toString(), listener.SuccessListener(), listener.ErrorListener());
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }


}
