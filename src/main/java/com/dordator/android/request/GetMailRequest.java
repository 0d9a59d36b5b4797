/*
 * Fetches mail information with a GET under the caller's tag. The URL is BASE_URL plus
 * "/mailinfo", fixed once when the class is initialized, so a later change to BASE_URL would not
 * be seen here.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

/**
 * 获取邮件信息
 * 
 *
 */
public class GetMailRequest extends HuaxiaBaseRequest{

    private static final String MAILREQUEST_URL = GlobalPamas.BASE_URL + "/mailinfo";

    public void get(final String tag, NewcgListener listener) {
        NewcgStringRequest mailinfo = new NewcgStringRequest(Method.GET, MAILREQUEST_URL, null, listener.SuccessListener(), listener.ErrorListener());
        mailinfo.setTag(tag);
        queue.add(mailinfo);
    }
}
