/*
 * Downloads contacts changed since a date. It builds the contact/updated URL from BASE_URL, logs
 * it, and queues a GET under the caller's tag so the code that started it can cancel it.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;
import com.dordator.android.utility.Log;

/**
 *联系人请求类
 */
public class ContactsUpdateRequest extends HuaxiaBaseRequest{
	private final String TAG = "ContactsUpdateRequest";
    private static String UPDATE_CONTACT_URL;
    
    /**
     * 检索联系人
     * @param tag  请求标签
     * @param updateddate  更新日期
     * @param listener
     */
    public void updateContacts(String tag,String updateddate, NewcgListener listener) {
        // This is a static field shared by every instance and replaced on each call. The date is
        // appended without encoding.
        UPDATE_CONTACT_URL = GlobalPamas.BASE_URL + "/contact/updated?date="+updateddate;
        Log.log(TAG, "下载联系人网址："+UPDATE_CONTACT_URL);
        NewcgStringRequest mGetContact = new NewcgStringRequest(Method.GET, UPDATE_CONTACT_URL,null,listener.SuccessListener(),listener.ErrorListener());
        mGetContact.setTag(tag);
        queue.add(mGetContact);    
    }
}
