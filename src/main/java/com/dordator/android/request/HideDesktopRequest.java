/*
 * Hides one desktop badge by sending a GET with the badge id as the id query value, e.g. "?id=7",
 * under the caller's tag. The base address is read from GlobalPamas once, when the class is
 * initialized.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

/**
 * 隐藏桌面徽章
 *
 */
public class HideDesktopRequest extends HuaxiaBaseRequest{
    private static final String DESKTOPBADGE_URL = GlobalPamas.HIDEDESKTOPBADGE;

    public void get(final String tag,final String id, NewcgListener listener){
        NewcgStringRequest desktopRequest = new NewcgStringRequest(Method.GET,DESKTOPBADGE_URL+"?id="+id,null,listener.SuccessListener(),listener.ErrorListener());
        desktopRequest.setTag(tag);
        queue.add(desktopRequest);
    }
    class HideDesktop{
        String id;
    }
}
