/*
 * Fetches desktop badge counts and desktop meeting information, each with a body-less GET under
 * the caller's tag. A caller that passes the same tag to both can cancel them with one call.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

public class GetDesktopRequest  extends HuaxiaBaseRequest{
    /**
     * This value is copied from GlobalPamas once, when the class is initialized. getMeeting
     * instead reads its constant at each call.
     */
    private static final String DESKTOPBADGE_URL = GlobalPamas.GETDESKTOPBADGE;

    public void get(final String tag, NewcgListener listener){
        NewcgStringRequest desktopRequest = new NewcgStringRequest(Method.GET,DESKTOPBADGE_URL,null,listener.SuccessListener(),listener.ErrorListener());
        desktopRequest.setTag(tag);
        queue.add(desktopRequest);
    }
    
    
    public void getMeeting(final String tag, NewcgListener listener){
        NewcgStringRequest desktopRequest = new NewcgStringRequest(Method.GET, GlobalPamas.GETDESKTOPMEETINF,null,listener.SuccessListener(),listener.ErrorListener());
        desktopRequest.setTag(tag);
        queue.add(desktopRequest);
    }

}
