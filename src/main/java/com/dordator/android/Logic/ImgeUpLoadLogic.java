/*
 * Uploads an image file through ImageUpLoadRequest, either to its default target or to a given
 * URL. It passes the parsed ImageUpLoadResult to imageU, or the request layer's RequestBaseResult
 * to imageUError. Both callbacks are empty for a subclass to override.
 */
package com.dordator.android.Logic;

import com.dordator.android.model.response.ImageUpLoadResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.ImageUpLoadRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.google.gson.Gson;

/**
 * 图片上传
 */
public class ImgeUpLoadLogic {
    //上传图片
    public void upLoad(String imagePath){
        new ImageUpLoadRequest().imageUpLoad(imagePath,new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult base) {
                imageUError(base);
            }

            @Override
            public void handlerSuccess(String json) {
                ImageUpLoadResult result = getIamgeResult(json);
                imageU(result);

            }
        });
    }

    //上传图片
    public void upLoadUrl(String url,String imagePath){
        new ImageUpLoadRequest().imageUpLoadUrl(url,imagePath,new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult base) {
                imageUError(base);
            }

            @Override
            public void handlerSuccess(String json) {
                ImageUpLoadResult result=getIamgeResult(json);
                imageU(result);

            }
        });
    }
    /**
     * Returns null for a null body or when Gson throws, and Gson also returns null for an empty
     * body. This means imageU can receive null even though the request itself succeeded.
     */
    private ImageUpLoadResult getIamgeResult(String json){
        ImageUpLoadResult result=null;
        if (json!=null){
            try {
                Gson gson=new Gson();
                result=gson.fromJson(json,ImageUpLoadResult.class);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        return  result;
    }
    public void imageU(ImageUpLoadResult imageUpLoadResul){

    }

    public void imageUError(RequestBaseResult base){

    }

}
