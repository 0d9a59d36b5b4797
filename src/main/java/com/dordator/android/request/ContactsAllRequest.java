/*
 * Fetches contacts changed since a date. It builds the contact/updated URL from BASE_URL on every
 * call and queues a GET tagged "contact_update".
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

public class ContactsAllRequest extends HuaxiaBaseRequest {
    private static String UPDATE_CONTACT_URL;
    private static final String TAG_REQUEST = "contact_update";
    

    public void updateContacts(String updateddate, NewcgListener listener) {
        // The URL lives in a static field rewritten on each call. All instances share it, and it
        // holds the last address built.
        UPDATE_CONTACT_URL = GlobalPamas.BASE_URL + "/contact/updated?date="+updateddate;        
        NewcgStringRequest mGetContact = new NewcgStringRequest(Method.GET, UPDATE_CONTACT_URL,null,listener.SuccessListener(),listener.ErrorListener());
        mGetContact.setTag(TAG_REQUEST);
        queue.add(mGetContact);    
    }    
}
