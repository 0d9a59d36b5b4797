/*
 * Wraps each attendance endpoint of AttendanceRequest in a method that builds a fresh request and
 * forwards the raw response body or error result to updateUIBySucess and updateUIByError. Both
 * hooks are empty for a subclass to override. Every call reports through the same pair, so a
 * caller that starts several requests at once cannot tell from the hook which one answered; it has
 * to order them or inspect the body. Nothing here parses responses, and cancelRequest drops
 * requests tagged with TAG.
 */
package com.dordator.android.Logic;

import android.content.Context;

import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.AttendanceRequest;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.requestclient.NewcgListener;

public class AttendanceLogic

/*******************************************************************************
 ******************************** Constant Define *******************************
 ******************************************************************************/
{
    // 通信标记，用以取消请求
    private static final String TAG = "AttendanceLogic";


    /**
     * http成功后的回调
     *
     * @param result
     */
    public void updateUIBySucess(String result) {

    }


    /**
     * http错误后的回调
     *
     * @param result
     */
    public void updateUIByError(RequestBaseResult result) {

    }


    /**
     * 获取是否能打卡
     */
    public void getIsCanUse() {
        // Each method creates its own AttendanceRequest, so no request state is shared between
        // calls.
        AttendanceRequest request = new AttendanceRequest();
        request.getIsCanUse(new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                updateUIBySucess(response);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        });
    }

    /**
     * 获取对应时间的位置信息
     */
    public void getLocationFromTime(String time) {
        AttendanceRequest request = new AttendanceRequest();
        // The time string goes after the listener, in the request's own parameter order, and is
        // not checked here.
        request.getLocationFromTime(new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                updateUIBySucess(response);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        }, time);
    }


    /**
     * 获取打卡位置
     */
    public void getLocation() {
        AttendanceRequest request = new AttendanceRequest();
        request.getLocation(new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                updateUIBySucess(response);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        });
    }

    /**
     * 获取历史打卡
     */
    public void getRecord() {
        AttendanceRequest request = new AttendanceRequest();
        // The history comes back as a raw string for the hook to parse.
        request.getRecord(new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                updateUIBySucess(response);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        });
    }

    /**
     * 获取打卡配置
     */
    public void getConfig() {
        AttendanceRequest request = new AttendanceRequest();
        // The configuration, like every other response, reaches updateUIBySucess unparsed, so an
        // override must tell it apart by its content.
        request.getConfig(new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                updateUIBySucess(response);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        });
    }

    /**
     * 获取是否有打卡申请
     */
    public void getApprovalNum() {
        AttendanceRequest request = new AttendanceRequest();
        // The answer arrives through the same success hook as every other call in this class.
        request.getApprovalNum(new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                updateUIBySucess(response);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        });
    }

    /**
     * 提交打卡记录
     */
    public void postRecord(Context context, int location_id, boolean isWifi, String wifi_or_gps) {
        AttendanceRequest request = new AttendanceRequest();
        // The context is handed to the request; location_id, isWifi and wifi_or_gps follow the
        // listener unchanged and in that order.
        request.postRecord(context, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                updateUIBySucess(response);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        }, location_id, isWifi, wifi_or_gps);
    }


    /**
     * 修改地点名称
     */
    public void updateMark(int location_id, boolean isWifi, String wifi_or_gps) {
        AttendanceRequest request = new AttendanceRequest();
        // Calls updatedMark on the request, whose name differs from this method's name.
        request.updatedMark(new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                updateUIBySucess(response);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        }, location_id, isWifi, wifi_or_gps);
    }

    /**
     * 添加地点名称
     */
    public void addMark(boolean isWifi, String wifi_or_gps) {
        AttendanceRequest request = new AttendanceRequest();
        // Unlike updateMark, this sends no location id, only the flag and the value.
        request.addMark(new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                updateUIBySucess(response);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        }, isWifi, wifi_or_gps);
    }

    /**
     * 提交打卡申请
     */
    public void updateRecord(Context context, int location_id, int recordId, boolean isWifi, String wifi_or_gps) {
        AttendanceRequest request = new AttendanceRequest();
        // location_id comes before recordId; both are ints, so swapping them still compiles but
        // sends the ids in the wrong places.
        request.updateRecord(context, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                updateUIBySucess(response);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        }, location_id, recordId, isWifi, wifi_or_gps);
    }


    public void cancelRequest() {
        // Cancels only requests tagged with TAG; none of the methods here pass a tag themselves.
        HuaxiaBaseRequest.cancelRequest(TAG);
    }

}
