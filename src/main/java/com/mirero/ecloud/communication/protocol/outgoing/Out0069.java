/*
 * Encodes a chat-group message (function 69) sent to many receivers in one frame. The constructor
 * stores the sender, a JSON array of receivers with a separate count, ids, timing and content
 * type. setFileValue must run before encode for any contentType other than 0, because encode then
 * calls getBytes on filename and url. encode writes the common header, a fixed 500-byte receiver
 * block, the message attributes and a 100-byte zero addon, then a message field at 638 whose
 * layout depends on contentType: raw text for 0, file data plus a 50-byte addon for 7, and file
 * data alone otherwise.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天组发送消息。
 * 
 */
public final class Out0069 extends OutgoingMessage {
    private final int userid;
    /**
     * Each element must be a JSONObject with integer keys "id" and "type"; each is encoded as 5
     * bytes.
     */
    private JSONArray reciversJson;
    /**
     * Written as-is into the 2-byte count slot and never derived from reciversJson.length(), so
     * the caller must keep the two in agreement.
     */
    private int reciverNum;
	private long message_id;
    private int sendTime;
    private int contentType;
    private int msgType;
    private long scrMessageId;
    private String message;
    private int filesize;
    private String filename;
    private String url;
    
    public Out0069(int userid, JSONArray reciversJson, int reciverNum, long message_id, int sendTime, int contentType, int msgType, long scrMessageId, String message) {
        this.functionNo = 69;
        this.userid = userid;
        this.reciversJson = reciversJson;
        this.reciverNum = reciverNum;
        this.message_id = message_id;
        this.sendTime = sendTime;
        this.contentType = contentType;
        this.msgType = msgType;
        this.scrMessageId = scrMessageId;
        this.message = message;
    }
    
    public long getScrMessageId() {
        return this.scrMessageId;
    }
    
    public void setFileValue(int filesize, String filename, String url) {
        this.filesize = filesize;
        this.filename = filename;
        this.url = url;
    }

    @Override
    public byte[] encode() {
        byte[] messageBuf = message.getBytes();
        int msgLength = messageBuf.length;
        int msg_field_length = 0;
        if (contentType == 0) {
            // Text here is the raw message bytes with no 10-byte prefix, unlike the function-61
            // layout.
            msg_field_length = msgLength;
        }
        else if (contentType == 7) {
            // 162 = 4 filesize + 101 filename + 7 url slot + 50 addon; other file types drop the
            // addon and get 112.
            msg_field_length = 4 + 101 + 7 + 50;
        }
        else {
            msg_field_length = 4 + 101 + 7;
        }

        // 642 is four past the field start at 638, so the last four bytes of every frame stay
        // zero; for example, text "hi" gives 644.
        length = 642 + msg_field_length/*消息域*/;
        content = new byte[length];
        byte[] fieldBuf = new byte[4];
        intToBytes2(length, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 0, 2);
        intToBytes2(functionNo, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 2, 2);
        intToBytes4(transactionId, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 4, 4);

        intToBytes4(userid, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 8, 4);

        // 多个recver
        byte[] group_recvers_temp_buf = new byte[500];
        int index = 0;
        for (int i = 0; i < reciversJson.length(); i++) {
            JSONObject tmpobj;
            // Both ints are read before anything is written, so an entry missing either key is
            // only logged. index does not advance, and later entries move up into its place.
            try {
                tmpobj = (JSONObject) reciversJson.get(i);
                int temp_receiver_id = tmpobj.getInt("id");
                int temp_receiver_type = tmpobj.getInt("type");
                intToBytes4(temp_receiver_id, fieldBuf);
                System.arraycopy(fieldBuf, 0, group_recvers_temp_buf, index, 4);
                index += 4;
                byte[] recver_tmp_buf = new byte[1];
                recver_tmp_buf[0] = (byte) temp_receiver_type;
                System.arraycopy(recver_tmp_buf, 0, group_recvers_temp_buf, index, 1);
                index += 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The whole 500-byte block is copied to 12 to 511 whatever the receiver count.
        System.arraycopy(group_recvers_temp_buf, 0, content, 12, 500);
        
        // 12+500
        intToBytes2(reciverNum, fieldBuf);
        // The count sits at 512 and 513, then the message id at 514 to 521 and the send time at
        // 522 to 525.
        System.arraycopy(fieldBuf, 0, content, 512, 2);
        // 8个字节消息id
        System.arraycopy(ByteBufferUtils.longToBytes8(message_id), 0, content, 514, 8);
        
        intToBytes4(sendTime, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 522, 4);

        // 1个字节类型
        byte[] tmptypebuf = new byte[1];
        tmptypebuf[0] = (byte) contentType;
        System.arraycopy(tmptypebuf, 0, content, 526, 1);
        
        tmptypebuf = new byte[1];
        tmptypebuf[0] = (byte) msgType;
        System.arraycopy(tmptypebuf, 0, content, 527, 1);

        // 8个字节消息id
        System.arraycopy(ByteBufferUtils.longToBytes8(scrMessageId), 0, content, 528, 8);
        
        //////////100byte addon///////////
        byte[] addonBuf = new byte[100];
        // The 100 zero bytes occupy 536 to 635.
        System.arraycopy(addonBuf, 0, content, 536, addonBuf.length);
        //////////100byte addon///////////
        
        intToBytes2(msg_field_length, fieldBuf);
        // The field length is written at 636 and 637, right before the field itself starts at 638.
        System.arraycopy(fieldBuf, 0, content, 536+100, 2);
        
        if (contentType == 0) {
            System.arraycopy(messageBuf, 0, content, 638 , messageBuf.length);
        }
        else if (contentType == 7) {
            intToBytes4(filesize, fieldBuf);
            System.arraycopy(fieldBuf, 0, content, 638, 4);
            
            byte[] filenameBuf = new byte[101];
            byte[] _filename = filename.getBytes();
            // The filename is cut to 101 bytes and zero-padded, then placed at 642 to 742.
            System.arraycopy(_filename, 0, filenameBuf, 0, Math.min(_filename.length, filenameBuf.length));
            System.arraycopy(filenameBuf, 0, content, 638 + 4, filenameBuf.length);
            
            byte[] _url = url.getBytes();
            // Exactly 6 url bytes go into the 7-byte slot at 743, so byte 749 stays zero.
            System.arraycopy(_url, 0, content, 638 + filenameBuf.length + 4, 6);
            
            byte[] addonBuf1 = new byte[50];
            System.arraycopy(messageBuf, 0, addonBuf1, 0, messageBuf.length);
            // The addon fills 750 to 799, which leaves the type-7 frame of 804 bytes ending in
            // four zero bytes.
            System.arraycopy(addonBuf1, 0, content, 638 + filenameBuf.length + 4 + 7, addonBuf1.length);
        }
        else {
            // Other file types use the same size, filename and url layout without the addon; the
            // field ends at 750 and the frame is 754.
            intToBytes4(filesize, fieldBuf);
            System.arraycopy(fieldBuf, 0, content, 638, 4);
            
            byte[] filenameBuf = new byte[101];
            byte[] _filename = filename.getBytes();
            System.arraycopy(_filename, 0, filenameBuf, 0, Math.min(_filename.length, filenameBuf.length));
            System.arraycopy(filenameBuf, 0, content, 638 + 4, filenameBuf.length);
            
            byte[] _url = url.getBytes();
            System.arraycopy(_url, 0, content, 638 + 4 + filenameBuf.length, 6);
            
        }

        return content;
    }

}
