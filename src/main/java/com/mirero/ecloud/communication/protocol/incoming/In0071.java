/*
 * Decodes a broadcast message notice and hands every decoded field to the messenger's
 * onBroadcastMessageNotice in one call. The body starts with a fixed header of ids, send time,
 * type, reply flag, source message id and a 300-byte title, followed by a 2-byte length. The type
 * byte then selects either a variable-length text or a fixed block of file details. Fields the
 * chosen branch skips stay unset, which is null or 0 on a fresh instance.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 接收广播消息
 *
 */
public class In0071 extends IncomingMessage {

    private int senderid;
    private int recverid;
    private long messageId;
    private int sendtime;
    private String title;
    private String message;
    private int type;
    private int callreply;
    private long srcMessageId;
    private int filesize;
    private String filename;
    private String url;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onBroadcastMessageNotice(this.senderid, this.recverid, this.sendtime, this.title, this.message, this.messageId, this.type, this.callreply, this.srcMessageId, this.filesize, this.filename, this.url);
    }

    /**
     * Header offsets are sender id 0-3, receiver id 4-7, message id 8-15, send time 16-19, type
     * 20, reply flag 21, source message id 22-29, title 30-329 and length 330-331, so the variable
     * part starts at 332.
     */
    @Override
    public void decode(byte[] by){
        super.decode(by);
        int position = 0;
        int length = 4;
        byte[] senderidb = new byte[4];
        System.arraycopy(body, position, senderidb, 0, length);
        position += length;
        senderid = bytes4ToInt(senderidb);

        length = senderidb.length;
        byte[] recveridb = new byte[4];
        System.arraycopy(body, position, recveridb, 0, length);
        position += length;
        recverid = bytes4ToInt(recveridb);

        length = 8;
        byte[] messageIdb = new byte[length];
        System.arraycopy(body, position, messageIdb, 0, messageIdb.length);
        position += length;
        messageId = ByteBufferUtils.bytes8ToLong(messageIdb);

        length = 4;
        byte[] sendtimeb = new byte[4];
        System.arraycopy(body, position, sendtimeb, 0, length);
        position += length;
        sendtime = bytes4ToInt(sendtimeb);

        length = 1;
        byte[] typeb = new byte[1];
        System.arraycopy(body, position, typeb, 0, length);
        position += length;
        // The byte is sign-extended, so a wire value of 0xFF gives -1, which takes the file
        // branch.
        type = typeb[0];

        length = 1;
        byte[] callreplyb = new byte[1];
        System.arraycopy(body, position, callreplyb, 0, callreplyb.length);
        position += length;
        callreply = callreplyb[0];

        length = 8;
        byte[] srcMessageIdb = new byte[8];
        System.arraycopy(body, position, srcMessageIdb, 0, srcMessageIdb.length);
        position += length;
        srcMessageId = ByteBufferUtils.bytes8ToLong(srcMessageIdb);

        length = 300;
        byte[] titleb = new byte[length];
        System.arraycopy(body, position, titleb, 0, titleb.length);
        position += length;
        // String.trim removes every leading and trailing char at or below U+0020, which drops NUL
        // padding from the fixed field.
        title = new String(titleb).trim();

        length = 2;
        byte[] messageLengthb = new byte[length];
        System.arraycopy(body, position, messageLengthb, 0, messageLengthb.length);
        position += length;
        int messageLength = bytes2ToInt(messageLengthb);

        // 类型0和1携带消息正文，其余类型携带文件信息
        if(type==0 || type==1){
            // The copy is clamped to what the body holds: a declared 500 with only 100 bytes left
            // reads 100, and a negative count becomes 0.
            length = Math.max(0, Math.min(messageLength, body.length - position));
            byte[] messageb = new byte[length];
            System.arraycopy(body, position, messageb, 0, messageb.length);
            position += length;
            message = new String(messageb).trim();
        }else{
            length = 4;
            byte[] filesizeb = new byte[4];
            System.arraycopy(body, position, filesizeb, 0, length);
            position += length;
            filesize = bytes4ToInt(filesizeb);

            // The file block uses fixed widths: the size is at 332, the 101-byte name at 336 and
            // the 7-byte url at 437.
            length = 101;
            byte[] filenameb = new byte[length];
            System.arraycopy(body, position, filenameb, 0, filenameb.length);
            position += length;
            filename = new String(filenameb).trim();
            length = 7;
            byte[] urlb = new byte[length];
            System.arraycopy(body, position, urlb, 0, urlb.length);
            position += length;
            url = new String(urlb).trim();
            // 类型7在文件信息后另带50字节的消息
            if(type==7){
                // Type 7's text runs from offset 444 to 493.
                length = 50;
                byte[] messageb = new byte[length];
                System.arraycopy(body, position, messageb, 0, messageb.length);
                position += length;
                message = new String(messageb).trim();
            }
        }
    }
}
