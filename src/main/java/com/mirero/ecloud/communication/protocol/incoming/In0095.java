/*
 * Decodes a broadcast that a contact's info changed, made of a contact id, a one-byte field type
 * and a length-prefixed value string, and passes all three to onUserInfoEditNotice.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 广播联系人信息变更
 *
 */
public class In0095 extends IncomingMessage {
    private int contactid;
    private int type;
    private String value;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onUserInfoEditNotice(this.contactid,this.type,this.value);
    }

    @Override
    public void decode(byte[] bs){
        super.decode(bs);
        int position = 0;
        int length = 4;
        byte[] contactidb = new byte[length];
        System.arraycopy(body, position, contactidb, 0, contactidb.length);
        contactid = bytes4ToInt(contactidb);
        position += length;//当前位置

        length = 1;
        byte[] typeb = new byte[length];
        System.arraycopy(body, position, typeb, 0, typeb.length);
        // The type byte is sign-extended, so 0x90 becomes -112.
        type = typeb[0];
        position += length;//当前位置

        length = 1;
        byte[] valuelengthb = new byte[length];
        System.arraycopy(body, position, valuelengthb, 0, valuelengthb.length);
        // Masking with 0xFF reads the length as unsigned, 0 to 255, so a raw 0xC8 gives 200 rather
        // than -56.
        int valuelength = valuelengthb[0] & 0xFF;
        position += length;//当前位置

        // The read is clamped to the bytes left after offset 6: a declared 200 with a 56-byte body
        // reads 50 bytes, and a length of 0 yields an empty string.
        length = Math.max(0, Math.min(valuelength, body.length - position));
        byte[] valueb = new byte[length];
        System.arraycopy(body, position, valueb, 0, valueb.length);
        value = new String(valueb).trim();
        position += length;//当前位置

    }
}
