/*
 * Sends a POST whose body is the given string, tagged "ImageUpLoad". The target is either the
 * fixed upload URL under BASE_DOWNLOAD_URL or a URL the caller supplies.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

public class ImageUpLoadRequest extends HuaxiaBaseRequest {

    private static final String TAG_REQUEST_POST = "ImageUpLoad";
    private static final String IMAGE_UPLOAD_URL = GlobalPamas.BASE_DOWNLOAD_URL + "/hxmobile/uploadfile";

    public void imageUpLoad( String path, NewcgListener listener) {

        // The path argument itself becomes the POST body text. This class reads no file, so the
        // caller must pass exactly what the server expects in the body.
        NewcgStringRequest mGetImageUpLoad = new NewcgStringRequest(Method.POST,IMAGE_UPLOAD_URL,path,listener.SuccessListener(),listener.ErrorListener());
        mGetImageUpLoad.setTag(TAG_REQUEST_POST);
        queue.add(mGetImageUpLoad);
    }
    
    public void imageUpLoadUrl( String path,String url, NewcgListener listener) {

        NewcgStringRequest mGetImageUpLoad = new NewcgStringRequest(Method.POST,url,path,listener.SuccessListener(),listener.ErrorListener());
        mGetImageUpLoad.setTag(TAG_REQUEST_POST);
        queue.add(mGetImageUpLoad);
    }
}
