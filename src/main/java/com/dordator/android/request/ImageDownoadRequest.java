/*
 * Downloads bitmaps through ImageRequestWithAuth on the shared queue. downLoadImage puts
 * BASE_DOWNLOAD_URL in front of a server-relative path, while downLoadImage2 takes a complete URL.
 * Both are static, so no instance is needed.
 */
package com.dordator.android.request;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.ImageRequestWithAuth;

public class ImageDownoadRequest extends HuaxiaBaseRequest {

    /**
     *  下载图片
     */
    public static void downLoadImage(final String tag, final String path, Response.Listener < Bitmap > callback, Response.ErrorListener errorListener){
        // Both size limits are passed as 0. RGB_565 stores two bytes per pixel without alpha, half
        // the memory of ARGB_8888.
        ImageRequestWithAuth imagerequest = new ImageRequestWithAuth(GlobalPamas.BASE_DOWNLOAD_URL+path,callback,0,0,Bitmap.Config.RGB_565, errorListener);
        imagerequest.setTag(tag);
        queue.add(imagerequest);
    }
    
    public static void downLoadImage2(final String tag, final String urlPath, Response.Listener < Bitmap > callback, Response.ErrorListener errorListener){
        ImageRequestWithAuth imagerequest = new ImageRequestWithAuth(urlPath,callback,0,0,Bitmap.Config.RGB_565, errorListener);
        imagerequest.setTag(tag);
        queue.add(imagerequest);
    }

}
