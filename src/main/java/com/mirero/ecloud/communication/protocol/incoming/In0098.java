/*
 * Receives the platform list as a text body, turns it into a string in decode, and parses it into
 * Platform objects when the message is handled.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import android.text.TextUtils;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.ec.model.Platform;

import java.util.ArrayList;

/**
 * 平台列表
 *
 */
public class In0098 extends IncomingMessage {

    private String xml;

    @Override
    public void messageReceived(ECloudSession session) {
        // 平台列表解析
        ECloudMessenger messenger = session.getMessenger();
        // Nothing is reported for a null or empty body, and onPlatformSync runs only when
        // Platform.parse returns nonzero, receiving that value together with the filled list.
        if (!TextUtils.isEmpty(xml)) {
            ArrayList<Platform> platforms = new ArrayList<Platform>();
            int parse = Platform.parse(xml, platforms);
            if (parse != 0) {
                messenger.onPlatformSync(parse, platforms);
            }
        }
    }

    @Override
    public void decode(byte[] bs){
        super.decode(bs);
        if (body != null) {
            xml = new String(body).trim();
        }
    }

}
