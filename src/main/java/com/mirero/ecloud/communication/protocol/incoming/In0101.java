/*
 * Receives a platform message as a JSON text body and, when handled, routes it by its MsgType.
 * Schedule messages go to the messenger as raw JSON, and all others are parsed into a
 * PlatformMessage first.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import android.text.TextUtils;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.ec.model.PlatformMessage;

import org.json.JSONObject;

/**
 * 平台消息
 *
 */
public class In0101 extends IncomingMessage {

    private String json;
    private long messageid;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        if (!TextUtils.isEmpty(json)) {
            // Any failure is printed and the message dropped, including invalid JSON or a missing
            // MsgType key, which makes getString throw JSONException.
            try {
                JSONObject object = new JSONObject(json);
                if ("schedule".equals(object.getString("MsgType"))) {
                    // 日程消息
                    messenger.onPlatformScheduleMessageNotice(json);
                } else {
                    PlatformMessage messageNotice = PlatformMessage.parseJson(json);
                    // A null parse result is skipped without notifying the messenger.
                    if (messageNotice != null) {
                        messenger.onPlatformMessageNotice(messageNotice);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void decode(byte[] bs){
        super.decode(bs);
        if (body != null) {
            json = new String(body);
        }
    }

}
