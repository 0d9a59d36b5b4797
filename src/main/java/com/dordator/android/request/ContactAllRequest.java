/*
 * Issues two GETs that share one tag: a check whose query text the caller supplies, and a
 * version-number fetch. Cancelling "ContactAllRequest" removes both if they are still queued.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

public class ContactAllRequest extends HuaxiaBaseRequest {
    private static final String TAG_REQUEST_GET = "ContactAllRequest";

    public void isAll( final String jsonstr, NewcgListener listener) {
            // jsonstr is appended directly to ISALL_URL, so the caller must pass text already
            // shaped for that URL.
            NewcgStringRequest contactAll = new NewcgStringRequest(Method.GET,GlobalPamas.ISALL_URL+jsonstr,null,listener.SuccessListener(),listener.ErrorListener());
            contactAll.setTag(TAG_REQUEST_GET);
            queue.add(contactAll);
    }
    
    public void versionnum( NewcgListener listener) {
            NewcgStringRequest contactAll = new NewcgStringRequest(Method.GET,GlobalPamas.VERSIONNUM_URL,null,listener.SuccessListener(),listener.ErrorListener());
            contactAll.setTag(TAG_REQUEST_GET);
            queue.add(contactAll);
    }
}
