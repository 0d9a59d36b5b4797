/*
 * Encodes a chat message (function 61) into one byte frame. The constructors store the
 * identifiers, content type, timing and forwarding source. Receiver, group id and file fields come
 * from setters, which must run before encode because encode reads those fields. encode sizes the
 * frame from content_type, writes a 64-byte block of header and attributes, then a message field
 * whose layout depends on content_type. Types 0 and 50 carry a 10-byte zero prefix and the message
 * bytes, type 7 carries file data plus a 50-byte addon, and every other type carries file data
 * only; for those non-text types filename and url must be set, since encode calls getBytes on
 * both.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import android.util.Log;

import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 发送消息。
 * 
 */
public final class Out0061 extends OutgoingMessage {

    private final int sender_id;
    /**
     * Starts at 0 and an empty string, so a message that never calls setReceiver or setGroupID
     * still encodes: the receiver slot gets 0 and the 20-byte group slot stays zero-filled.
     */
    private int       receiver_id = 0;
    private String    group_id    = "";
    private final long message_id;
    private final int  content_type;
    private final int  sendtime;
    private final int  localmsgid;
    private final int  msg_type;
    private final String message;
    private int        filesize;
    private String     filename;
    private String     url;

    /**
     * Written as a single byte at offset 44; the constructor javadoc gives 0 for a person and 1
     * for a group.
     */
    private int        group_flag;

    /**
     * Stays 0 unless the ten-argument constructor sets it; encode writes it as one byte at offset
     * 46.
     */
    private int        receipt     = 0;
    /**
     * Written as 8 bytes at offsets 48 to 55.
     */
    private final long srcMessageId;

    /**
     * @param sender_id
     *            消息发送者id。
     * @param message_id
     *            消息发送者分配的消息标识，可用于消息出错时的诊断。
     * @param content_type
     *            消息类型：文本、图片、文件、表情、电子名片、其他可扩展消息卡片类型、文件分享给单人或群、文件分享分为2步。
     * @param message
     *            消息内容。消息类型为消息内容。
     * @param sendtime
     *            发送时间。
     * @param group_flag
     *            0人，1群。
     * @param localmsgid
     *            发送方本地消息id
     * @param msg_type
     *            1 点对点消息 2 点对点撤回
     * @param srcMessageId 
     *            0 非转发消息  其他 原消息id
     */
    public Out0061(final int sender_id, final long message_id, final int content_type, final String message,
            final int sendtime, int group_flag, int localmsgid, final int msg_type, final long srcMessageId) {
        this.functionNo = 61;
        this.sender_id = sender_id;
        this.message_id = message_id;
        this.content_type = content_type;
        this.message = message;
        this.sendtime = sendtime;
        this.group_flag = group_flag;
        this.localmsgid = localmsgid;
        this.msg_type = msg_type;
        this.srcMessageId = srcMessageId;
    }
    
    /**
     * @param sender_id
     *            消息发送者id。
     * @param message_id
     *            消息发送者分配的消息标识，可用于消息出错时的诊断。
     * @param content_type
     *            消息类型：0--文本，1--图片，2--二进制文件，3--音频文件，4--视频文件，5--表情，6--其他可扩展消息卡片， 7--文件分享给单人或群，8--文件分享分为2步，9--gif图片 49--企业公告，50--富文本col=7 。
     * @param message
     *            消息内容。消息类型为消息内容。
     * @param sendtime
     *            发送时间。
     * @param group_flag
     *            0人，1群。
     * @param localmsgid
     *            发送方本地消息id
     * @param msg_type
     *            1 点对点消息 2 点对点撤回
     * @param receipt
     *            42 (0x2A)--需要回执计数 
     *            43 (0x2B)--已读需要计数 
     *            如果没有，或者发送失败可以使用默认构造方法 
     *            前提是该消息是需要回执的
     * @param srcMessageId 
     *            0 非转发消息  其他 原消息id
     */
    public Out0061(final int sender_id, final long message_id, final int content_type, final String message,
            final int sendtime, int group_flag, int localmsgid, final int msg_type, int receipt, final long srcMessageId) {
        // Delegates to the nine-argument constructor so functionNo and the shared fields are set
        // in one place; receipt is the only extra value.
        this(sender_id, message_id, content_type, message, sendtime, group_flag, localmsgid, msg_type, srcMessageId);
        this.receipt = receipt;
    }

    /**
     * Read by encode only for content types other than 0 and 50, where it fills the 4-byte size
     * slot.
     */
    public void setFilesize(final int filesize) {
        this.filesize = filesize;
    }

    /**
     * Must be set before encode for types other than 0 and 50; its bytes are padded into a
     * 301-byte slot.
     */
    public void setFilename(final String filename) {
        this.filename = filename;
    }

    /**
     * Must be set before encode for types other than 0 and 50; at most 41 of its bytes reach the
     * frame.
     */
    public void setUrl(final String url) {
        this.url = url;
    }

    /**
     * 设置群id。
     * 
     * @param group_id
     *            组id。
     */
    public void setGroupID(String group_id) {
        this.group_id = group_id;
    }

    /**
     * @return 消息标识。
     */
    public long getMessage_id() {
        return this.message_id;
    }

    public void setReceiver(int receiver_id) {
        this.receiver_id = receiver_id;
    }

    public int getGroupFlag() {
        return this.group_flag;
    }
    
    public String getGroupId() {
        return this.group_id;
    }

    public int getLocalmsgid() {
        return this.localmsgid;
    }

    public int getMsg_type() {
        return this.msg_type;
    }
    
    public int getReceipt() {
        return this.receipt;
    }

    @Override
    public byte[] encode() {
        // Uses the platform default charset, and for types 0 and 50 the byte count, not the
        // character count, sets the frame size.
        byte[] messageBuf = message.getBytes();
        int msgLength = messageBuf.length;
        int msg_field_length = 0;
        if (content_type == 0 || content_type == 50) {
            // Example: "hi" gives 2 bytes, so the field is 12 and the whole frame is 76.
            msg_field_length = 10 + msgLength;
        }
        else if (content_type == 7) {
            // 406 = 10 zero bytes + 4 filesize + 301 filename + 41 url + 50 addon, so the addon
            // starts at 64 + 356 = 420.
            msg_field_length = 336 + 10 + 10 + 50;
        }
        else {
            // 346 = 4 filesize + 301 filename + 41 url, with no 10-byte prefix.
            msg_field_length = 336 + 10;
        }

        // Only the low two bytes of this total are copied into the frame's first two bytes.
        length = 64/*消息头及属性*/ + msg_field_length/*消息域*/;
        content = new byte[length];
        // Reused as scratch for every integer; each copy takes just the first 2 or 4 bytes, so
        // leftovers from an earlier value never reach the frame.
        byte[] fieldBuf = new byte[4];
        intToBytes2(length, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 0, 2);
        intToBytes2(functionNo, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 2, 2);
        intToBytes4(transactionId, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 4, 4);

        intToBytes4(sender_id, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 8, 4);

        intToBytes4(receiver_id, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 12, 4);

        byte[] group_id_buf = group_id.getBytes();
        byte[] group_id_temp_buf = new byte[20];
        // Copying through a zeroed 20-byte buffer leaves the unused tail of the group slot,
        // offsets 16 to 35, as zeros.
        System.arraycopy(group_id_buf, 0, group_id_temp_buf, 0, group_id_buf.length);
        System.arraycopy(group_id_temp_buf, 0, content, 16, 20);
        // 8个字节消息id
        System.arraycopy(ByteBufferUtils.longToBytes8(message_id), 0,  content, 36, 8);
        // 1个字节群组消息
        byte[] tmpflagbuf = new byte[1];
        // The cast keeps only the low 8 bits of the int.
        tmpflagbuf[0] = (byte) group_flag;
        System.arraycopy(tmpflagbuf, 0, content, 44, 1);
        // 1个字节类型
        byte[] tmptypebuf = new byte[1];
        tmptypebuf[0] = (byte) content_type;
        System.arraycopy(tmptypebuf, 0, content, 45, 1);
        
        tmptypebuf = new byte[1];
        tmptypebuf[0] = (byte) receipt;
        System.arraycopy(tmptypebuf, 0, content, 46, 1);
        // 消息类型
        tmptypebuf = new byte[1];
        tmptypebuf[0] = (byte) msg_type;
        System.arraycopy(tmptypebuf, 0, content, 47, 1);
        //转发id
        System.arraycopy(ByteBufferUtils.longToBytes8(srcMessageId), 0,  content, 48, 8);

        intToBytes4(sendtime, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 56, 4);

        byte[] version = new byte[1];
        version[0] = 1;
        // Both copies have length 0, so offsets 60 and 61 stay zero and the value 1 in version
        // never reaches the frame.
        System.arraycopy(version, 0, content, 60, 0/*默认版本没用*/);
        System.arraycopy(version, 0, content, 61, 0/*默认版本没用*/);
        
        // Offsets 62 and 63 hold the field length, which tells the reader where the variable part
        // ends.
        intToBytes2(msg_field_length, fieldBuf);
        System.arraycopy(fieldBuf, 0, content, 62, 2);
        
        // Text layout: 10 zero bytes at 64 to 73, then the message bytes from 74 to the end of the
        // frame.
        if (content_type == 0) {
            byte[] messageIdBuf = new byte[10];
            System.arraycopy(messageIdBuf, 0, content, 64, messageIdBuf.length);
            System.arraycopy(messageBuf, 0, content, 64 + 10/*消息id*/, messageBuf.length);
        }
        else if (content_type == 7) {
            byte[] messageIdBuf = new byte[10];
            System.arraycopy(messageIdBuf, 0, content, 64, messageIdBuf.length);
            // For type 7 the file size sits right after the 10-byte prefix, at 74 to 77.
            intToBytes4(filesize, fieldBuf);
            System.arraycopy(fieldBuf, 0, content, 64 + 10, 4);
            
            // The filename is padded into a zeroed 301-byte buffer and placed at 78 to 378.
            byte[] filenameBuf = new byte[301];
            byte[] _filename = filename.getBytes();
            System.arraycopy(_filename, 0, filenameBuf, 0, _filename.length);
            System.arraycopy(filenameBuf, 0, content, 64 + 14, filenameBuf.length);
            
            byte[] _url = url.getBytes();
            // The url starts at 379 and is cut to 41 bytes; a shorter url leaves the rest of its
            // slot zero.
            System.arraycopy(_url, 0, content, 64 + 14 + filenameBuf.length, Math.min(_url.length, 41));
            
            byte[] addonBuf = new byte[50];
            // The message goes into a zeroed 50-byte addon copied to 420 to 469, the last bytes of
            // the frame.
            System.arraycopy(messageBuf, 0, addonBuf, 0, messageBuf.length);
            System.arraycopy(addonBuf, 0, content, 420, addonBuf.length);
        }
        else if (content_type == 50) {
            // Type 50 uses the same layout as text: 10 zero bytes, then the message bytes.
            byte[] messageIdBuf = new byte[10];
            System.arraycopy(messageIdBuf, 0, content, 64, messageIdBuf.length);
            System.arraycopy(messageBuf, 0, content, 64 + 10/*消息id*/, messageBuf.length);
        }
        else {
            // Other types have no prefix, so the size goes straight to offset 64.
            intToBytes4(filesize, fieldBuf);
            System.arraycopy(fieldBuf, 0, content, 64, 4);
            
            byte[] filenameBuf = new byte[301];
            byte[] _filename = filename.getBytes();
            System.arraycopy(_filename, 0, filenameBuf, 0, _filename.length);
            System.arraycopy(filenameBuf, 0, content, 64 + 4, filenameBuf.length);
            
            byte[] _url = url.getBytes();
            // The url starts at 64 + 4 + 301 = 369 and may fill up to 41 bytes, ending at 410,
            // which equals 64 + 346.
            System.arraycopy(_url, 0, content, 64 + 4 + filenameBuf.length, Math.min(_url.length, 41));
            
        }

        // Logs the message id of each encoded frame at info level.
        Log.i("Out0061", String.format("发送messageid=%s", message_id));
        return content;
    }
}
