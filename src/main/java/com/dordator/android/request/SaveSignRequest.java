/*
 * Posts a caller-supplied string body to a caller-supplied URL under a caller-supplied tag, adding
 * nothing of its own, and the NewcgListener receives the outcome.
 */
package com.dordator.android.request;

import com.android.volley.Request;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

public class SaveSignRequest extends HuaxiaBaseRequest{

    public void save(String tag,String url, String content,
                    final NewcgListener listener) {
        NewcgStringRequest request = new NewcgStringRequest(Request.Method.POST,
                url, content, listener.SuccessListener(), listener.ErrorListener());
        request.setTag(tag);
        queue.add(request);
    }


}
