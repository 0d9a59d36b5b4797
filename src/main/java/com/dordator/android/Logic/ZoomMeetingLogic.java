/*
 * Sends a create-meeting request with a topic and meeting details, logs the raw reply, parses it
 * with Gson into a ZoomMeetingResult and hands that to createMeetingSucess. Request failures go to
 * createMeetingError. Both hooks have empty bodies here.
 */
package com.dordator.android.Logic;

import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.model.response.ZoomMeetingResult;
import com.dordator.android.request.ZoomMeetingRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

public class ZoomMeetingLogic {
    private String TAG = "ZoomMeetingLogic";

    public void createMeeting(String topic, String meetingInfo){
        ZoomMeetingRequest zoomMeetingRequest = new ZoomMeetingRequest();
        NewcgListener newcgListener = new NewcgListener() {
            @Override
            public void handlerSuccess(String message) {
                Log.log(TAG,message);
                // This instance is replaced by the Gson result two lines below, so only the parsed
                // object reaches the hook. Gson returns null for an empty body, and parse
                // exceptions are not caught in this method.
                ZoomMeetingResult zoomMeetingResult = new ZoomMeetingResult();
                Gson gson = new Gson();
                zoomMeetingResult = gson.fromJson(message, ZoomMeetingResult.class);
                createMeetingSucess( zoomMeetingResult);
            }

            @Override
            public void handlerError(RequestBaseResult baseResult) {
                createMeetingError(baseResult);
            }
        };
        zoomMeetingRequest.createMeeting(topic, meetingInfo, newcgListener);
    }

    public void createMeetingSucess(ZoomMeetingResult result){

    }

    public void createMeetingError(RequestBaseResult baseResult){

    }
}
