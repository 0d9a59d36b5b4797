/*
 * Fetches an ad list from the server, passes it to ADUtility.analyzeAD, and reports the result
 * through getADSucess, which is empty here so a subclass overrides it. Flag 1 comes with an entity
 * and flag 0 comes with null. A response whose msg is "ok" is saved raw under "admag" in the
 * "huaxiaSP" preferences. Both a network error and a non-"ok" msg fall back to that saved copy.
 * getAD sets the shared sp field that the callbacks and analyzeAD read, so it has to run first.
 * The ad request carries AD_TAG, which both cancel methods use.
 */
package com.dordator.android.Logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordator.android.model.ADImageEntity;
import com.dordator.android.model.ADImageListEntity;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.ADimageRequest;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.ADUtility;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

public class ADimageLogic

/*******************************************************************************
 ******************************** Constant Define *******************************
 ******************************************************************************/
{
    // 通信标记，用以取消请求
    private static final String AD_TAG = "AD_Logic";

    /**
     * 1:	广告选取 <br>
     * 0: 无广告，错误等，均不展示广告
     */
    public void getADSucess(int isShow ,ADImageEntity mEntity){

    };

    public void getADError(RequestBaseResult result){

    };

    /**
     * Stays null until getAD runs; each later getAD call reopens the same preferences file.
     */
    private SharedPreferences sp;

    public void getAD(final Context mcontext){
        ADimageRequest request = new ADimageRequest();
        sp = mcontext.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE);
        request.get(AD_TAG, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                // Any exception in parsing or in ADUtility, including a body with no msg, ends in
                // getADSucess(0, null), so the caller is told to show no ad.
                try {
                    // 解析并回调
                    analyzeAD(response,mcontext);
                } catch (Exception e) {
                    e.printStackTrace();
                    getADSucess(0, null);
                }
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                // On a network failure this reuses the last "ok" response cached by analyzeAD;
                // with nothing cached it reports no ad.
                String admagStr = sp.getString("admag",null);
                if(admagStr==null) {
                    getADSucess(0, null);
                }else{
                    ADImageListEntity entity = new Gson().fromJson(admagStr,
                            ADImageListEntity.class);
                    ADUtility utility = new ADUtility();
                    ADImageEntity mEntity = utility.analyzeAD(entity,mcontext,sp,1);
                    // A null from ADUtility is reported as flag 0, the same as having no cache.
                    if(mEntity==null) {
                        getADSucess(0, null);
                    }else{
                        getADSucess(1, mEntity);
                    }
                }
            }
        });
    }

    /**
     * Reports an ad click by id; both callbacks are empty, so the outcome is ignored.
     */
    public void adclicks(int id){
        ADimageRequest request = new ADimageRequest();
        request.adclicks(id, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {

            }

            @Override
            public void handlerError(RequestBaseResult result) {

            }
        });
    }

    /**
     * Follows the same fire-and-forget pattern as adclicks, here for a display count.
     */
    public void adshowcount(int id){
        ADimageRequest request = new ADimageRequest();
        request.adshowcount(id, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {

            }

            @Override
            public void handlerError(RequestBaseResult result) {

            }
        });
    }

    /**
     * Only msg "ok" uses the fresh list; any other msg takes the same cache fallback as
     * handlerError.
     */
    private void analyzeAD(String response,Context context) throws Exception {
        ADImageListEntity entity = new Gson().fromJson(response,
                ADImageListEntity.class);
        if(entity.msg.equals("ok")) {
            ADUtility utility = new ADUtility();
            ADImageEntity mEntity = utility.analyzeAD(entity,context,sp,1);
            if(mEntity==null) {
                getADSucess(0, null);
            }else{
                getADSucess(1, mEntity);
            }
            // Runs after the callback and only on "ok", so an error reply never overwrites the
            // cached list; commit writes synchronously.
            sp.edit().putString("admag",response).commit();
        }else{
            String admagStr = sp.getString("admag",null);
            if(admagStr==null) {
                getADSucess(0, null);
            }else{
                ADImageListEntity cachedEntity = new Gson().fromJson(admagStr,
                        ADImageListEntity.class);
                ADUtility utility = new ADUtility();
                ADImageEntity mEntity = utility.analyzeAD(cachedEntity,context,sp,1);
                if(mEntity==null) {
                    getADSucess(0, null);
                }else{
                    getADSucess(1, mEntity);
                }
            }
        }
    }

    public void cancelRequest() {
        HuaxiaBaseRequest.cancelRequest(AD_TAG);
    }

    /**
     * Being static, it lets a caller without an instance cancel the same tag that cancelRequest
     * cancels.
     */
    public static void cancelRequestADImage(){
        Log.log(AD_TAG, "取消请求新消息");
        HuaxiaBaseRequest.cancelRequest(AD_TAG);
    }
}
