/*
 * Uploads a signature image for a case and passes either the parsed ImageUpLoadResult or the error
 * to two empty hooks.
 */
package com.dordator.android.Logic;

import com.dordator.android.model.response.ImageUpLoadResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.SaveSignRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.google.gson.Gson;

/**
 * 保存签名逻辑
 */
public class SaveSignLogic {

    private String TAG = "SaveSignLogic";

    /**
     * 保存签名
     */
    public void save(String caseId, String imgFilePath) {
        SaveSignRequest request = new SaveSignRequest();

        // The arguments go in the order TAG, imgFilePath, caseId, which reverses the order of this
        // method's own parameters.
        request.save(TAG, imgFilePath, caseId, new NewcgListener() {
            @Override
            public void handlerSuccess(String json) {
                // There is no msg or status check, so every success reply reaches
                // updateUIBySucess, possibly as null.
                ImageUpLoadResult result = getIamgeResult(json);
                updateUIBySucess(result);
            }

            @Override
            public void handlerError(RequestBaseResult errorResult) {
                updateUIByError(errorResult);
            }
        });


    }

    /**
     * 反序列化 Json 的结果
     *
     * @param json
     * @return
     */
    private ImageUpLoadResult getIamgeResult(String json) {
        // Only null is screened here; a Gson parse exception is not caught and leaves
        // handlerSuccess without either hook running.
        if (json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, ImageUpLoadResult.class);

        }
        return null;
    }


    /**
     * 保存成功
     */
    public void updateUIBySucess(ImageUpLoadResult result) {


    }

    /**
     * 保存失败
     *
     * @param requestBaseResult
     */
    public void updateUIByError(RequestBaseResult requestBaseResult) {

    }


}
