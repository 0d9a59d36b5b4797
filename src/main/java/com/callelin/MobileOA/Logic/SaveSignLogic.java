/*
 * Sends a body to a caller-given URL under a fixed tag. The reply is parsed as an
 * ImageUpLoadResult for the success hook; a request error goes straight to the error hook.
 */
package com.callelin.MobileOA.Logic;

import com.callelin.MobileOA.model.response.ImageUpLoadResult;
import com.callelin.MobileOA.model.response.RequestBaseResult;
import com.callelin.MobileOA.request.SaveSignRequest;
import com.callelin.MobileOA.requestclient.NewcgListener;
import com.google.gson.Gson;

public class SaveSignLogic {

    private String TAG = "Save_Sign_Tag";

    public SaveSignLogic() {

    }

    public void save(String body, String url){
        SaveSignRequest request = new SaveSignRequest();
        // The request takes url before body, the reverse of this method's parameter order.
        request.save(TAG, url, body, new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }

            @Override
            public void handlerSuccess(String response) {
                // getIamgeResult returns null for a null response, so the success hook may receive
                // null; malformed JSON throws from Gson here instead of reaching updateUIByError.
                ImageUpLoadResult result = getIamgeResult(response);
                updateUIBySucess(result);
            }
        });
    }

    public void updateUIBySucess(ImageUpLoadResult result){

    }

    public void updateUIByError(RequestBaseResult result){

    }

    /**
     * 解析字符串获取解析对象
     */
    private ImageUpLoadResult getIamgeResult(String response){
        ImageUpLoadResult result = null;
        if (response != null) {
            Gson g = new Gson();
            result = g.fromJson(response, ImageUpLoadResult.class);
        }
        return result;
    }

}
