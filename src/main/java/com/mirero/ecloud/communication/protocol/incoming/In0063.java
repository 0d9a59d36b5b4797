/*
 * Decodes an incoming chat message into a ChatMessage and delivers it. decode reads a fixed
 * 69-byte header, then a type-specific tail: text for types 0 and 50, a fixed large-file record
 * for type 7, and null-terminated file name and url for types 1 to 4. Any exception during
 * decoding sets chatMsg to null. messageReceived then filters by login state, sender id and
 * message type before choosing the broadcast-reply or chat callback.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.ChatMessage;

public final class In0063 extends IncomingMessage {
	
	private int netid;//网关网段
	private int senderid;
	private int receiverid;//平台组id，个人组时忽略
	private long messageid;
	
	/**
	 * Created afresh on each decode and null after a failed decode, which makes messageReceived
	 * drop the message.
	 */
	private ChatMessage chatMsg = null;

	@Override
	public void messageReceived(ECloudSession session) {
		if(ECloudApp.i().isLoginAndWait) return;//登陆还没完成
		
		// Nothing is delivered for a sender id of 0 or below.
		if(senderid > 0){
			ECloudMessenger messenger=session.getMessenger();
			// A message whose decode threw is dropped here, and types 5, 6 and 8 are dropped on
			// the next lines.
			if(chatMsg == null) return;
			if(chatMsg.getMessageType()==5 || chatMsg.getMessageType()==6) return;
			if(chatMsg.getMessageType()==8) return;
			
			if(chatMsg.getCallreply() == 2){
				messenger.onBroadcastMessageReply(chatMsg);//广播消息
			}else{
			    messenger.onChatMessageReceive(chatMsg);//其它消息，单聊、组聊
			}
		}
	}

	@Override
    public void decode(byte[] msg) {
		// Created before parsing, so no field from an earlier decode of this instance carries
		// over.
		chatMsg = new ChatMessage();
		try{
			super.decode(msg);
			int offset = 0;
			byte[] tmp = new byte[4];
			System.arraycopy(body, offset, tmp, 0, tmp.length);
			senderid = bytes4ToInt(tmp);
			
			offset += tmp.length; //4
			System.arraycopy(body, offset, tmp, 0, tmp.length);
			receiverid = bytes4ToInt(tmp);
			
			offset += tmp.length;//8
			tmp = new byte[20];
			System.arraycopy(body, offset, tmp, 0, tmp.length);
			String groupid = (new String(tmp)).trim();
	
			offset += tmp.length; //28
			tmp = new byte[8];
			System.arraycopy(body, offset, tmp, 0, tmp.length);
			this.messageid = ByteBufferUtils.bytes8ToLong(tmp);
			Log.i("IncomingMessage", String.format("收到messageid=%s", messageid));
			
			offset += tmp.length;//36
			tmp = new byte[1];
			System.arraycopy(body, offset, tmp, 0, tmp.length);
			byte groupFlag = tmp[0];
			
			offset += tmp.length;//37
			byte[] tmp4 = new byte[4];
		    System.arraycopy(body, offset, tmp4, 0, tmp4.length);
		    int groupTime = bytes4ToInt(tmp4);
			
			offset += tmp4.length;//41
			tmp = new byte[1];
			System.arraycopy(body, offset, tmp, 0, tmp.length);
			byte messageType = tmp[0];
			
			offset += tmp.length; //42
			tmp = new byte[1];
			System.arraycopy(body, offset, tmp, 0, tmp.length);
			byte offline = tmp[0];
			
		    offset += tmp.length; //43
		    tmp = new byte[1];
		    System.arraycopy(body, offset, tmp, 0, tmp.length);
		    byte receipt = tmp[0];
		
		    offset += tmp.length;//44
		    tmp = new byte[1];
		    System.arraycopy(body, offset, tmp, 0, tmp.length);
		    byte callreply = tmp[0];
	
		    offset += tmp.length;//45
		    tmp = new byte[8];
			System.arraycopy(body, offset, tmp, 0, tmp.length);
		    long scrMessageId = ByteBufferUtils.bytes8ToLong(tmp);
		    
		    offset += tmp.length; //53
		    tmp = new byte[1];
		    System.arraycopy(body, offset, tmp, 0, tmp.length);
		    byte msgtotal = tmp[0];
		    
		    offset += tmp.length; //54
		    tmp = new byte[1];
		    System.arraycopy(body, offset, tmp, 0, tmp.length);
		    byte msgseq = tmp[0];
		    
		    offset += tmp.length; //55
		    tmp = new byte[2];
			System.arraycopy(body, offset, tmp, 0, tmp.length);
		    int offlinemsgtotal = bytes2ToInt(tmp);
		    
		    offset += tmp.length;//57
		    tmp = new byte[2];
		    System.arraycopy(body, offset, tmp, 0, tmp.length);
		    int offlinemsgseq = bytes2ToInt(tmp);
		    
		    offset += tmp.length;//59
		    // The 2-byte length lands in the first two bytes of the scratch buffer tmp4. For types
		    // 0 and 50 the content is this length minus 10 bytes.
		    System.arraycopy(body, offset, tmp4, 0, 2);
            int length = bytes2ToInt(tmp4);
            
            offset += 2;//61
            tmp = new byte[4];
            System.arraycopy(body, offset, tmp, 0, tmp.length);
            int sendtime = bytes4ToInt(tmp);

            offset += tmp.length;//65
			// The net id sits at offset 65, but offset is not advanced here; each branch below
			// adds those 4 bytes itself.
			System.arraycopy(body, offset, tmp4, 0, 4);
			netid = bytes4ToInt(tmp4);
			
    		// Text skips the net id and 10 more bytes, then reads length-10 bytes. For example,
    		// length 30 gives 20 content bytes from offset 79. A length below 10 throws, and the
    		// message is discarded.
    		if(messageType == 0){
    			length = length - 10;
    			tmp = new byte[length];
    			
    			offset += tmp4.length;
    			byte[] mchar = new byte[10];
    			System.arraycopy(body, offset, mchar, 0, mchar.length);
    			
    			offset += mchar.length;
    			System.arraycopy(body, offset, tmp, 0, tmp.length);
    			String content=new String(tmp);

    			chatMsg.setMessage(content);
    		} else if(messageType == 50){//已读未读消息
    			Log.i("IncomingMessage", String.format("收到scrMessageId=%s", scrMessageId));
    			length = length - 10;
    			tmp = new byte[length];
    			
    			offset += tmp4.length;
    			byte[] mchar = new byte[10];
    			System.arraycopy(body, offset, mchar, 0, mchar.length);
    			
    			offset += mchar.length;
    			System.arraycopy(body, offset, tmp, 0, tmp.length);
    			String content=new String(tmp);
    
    			chatMsg.setMessage(content);
    		}else if(messageType == 7){//超大文件
    			int filesize = 0;
    			String filename = null;
    			String url = null;
    			byte[] mchar = new byte[10];
    			
    			offset += tmp4.length;
    			System.arraycopy(body, offset, mchar, 0, mchar.length);
    			
    			offset += mchar.length;
    			tmp = new byte[4];
    			System.arraycopy(body, offset, tmp, 0, tmp.length);
    			filesize = bytes4ToInt(tmp);
    			
    			offset += tmp.length;
    			tmp = new byte[301];
    			System.arraycopy(body, offset, tmp, 0, tmp.length);
    			filename = (new String(tmp)).trim();
    			
    			offset += tmp.length;
    			tmp = new byte[41];
    			System.arraycopy(body, offset, tmp, 0, tmp.length);
    			url = (new String(tmp).trim());
    			
    			chatMsg.setFilesize(filesize);
    			chatMsg.setFilename(filename);
    			chatMsg.setUrl(url);
    			
    			offset += tmp.length;
    			tmp = new byte[body.length - offset];
    			System.arraycopy(body, offset, tmp, 0, tmp.length);
    			String content=new String(tmp).trim();
    			
    			chatMsg.setMessage(content);
    			
    		}else if(messageType == 1 || messageType == 2 || messageType == 3 || messageType == 4){
    			//媒体消息包括:1-图片,2-语音,3-文件,4-视频 格式 filesize filename door url
    			offset += tmp.length;
    			// Media types skip only the 4-byte net id (tmp is still 4 bytes long), not the
    			// extra 10 bytes. The file size is therefore at 69 and the name starts at 73.
    			tmp = new byte[4];
    			System.arraycopy(body, offset, tmp, 0, tmp.length);
    			int filesize = bytes4ToInt(tmp);
    			
    			offset += tmp.length;
    			int len = 0;
    			// Finds the first zero byte, so len is the name length. The copy includes the
    			// terminator, which trim removes. With no zero before the body ends, indexing
    			// throws and the message is discarded.
    			for(int i= 0; ; i++){
    				if(body[offset + i] == 0){
    					len = i;
    					break;
    				}
    			}
    			tmp = new byte[len + 1];
    			System.arraycopy(body, offset, tmp, 0, tmp.length);
    			String filename = new String(tmp).trim();
    			
    			//跳过door
    			offset += tmp.length;
    			len = 0;
    			// Skips any run of zero bytes after the name: len counts the zeros up to the first
    			// non-zero byte. If the next byte is already non-zero, nothing is skipped.
    			if(body[offset] == 0){
    				for(int i= 0; ; i++){
        				if(body[offset + i] != 0){
        					len = i;
        					break;
        				}
        			}
    			}

    			offset += len;
    			len = 0;
    			// The url is read the same null-terminated way as the file name.
    			for(int i= 0; ; i++){
    				if(body[offset + i] == 0){
    					len = i;
    					break;
    				}
    			}
    			tmp = new byte[len + 1];
    			System.arraycopy(body, offset, tmp, 0, tmp.length);
    			String url = new String(tmp).trim();
    			chatMsg.setFilesize(filesize);
    			chatMsg.setFilename(filename);
    			chatMsg.setUrl(url);
    		}
    		
    		// Header fields are copied onto the message only after the type-specific part parsed
    		// without throwing.
    		chatMsg.setSenderId(senderid);
    		chatMsg.setReceiverId(receiverid);
    		chatMsg.setGroupId(groupid);
    		chatMsg.setNetId(netid);
    		chatMsg.setMessageId(messageid);
    		chatMsg.setGroupFlag(groupFlag);
    		chatMsg.setGrouptime(groupTime);
    		chatMsg.setMessageType(messageType);
    		chatMsg.setSendtime(sendtime);
    		chatMsg.setOffline(offline);
    		chatMsg.setReceipt(receipt);
    		chatMsg.setCallreply(callreply);
    		chatMsg.setMsgtotal(msgtotal);
    		chatMsg.setMsgseq(msgseq);
    		chatMsg.setOfflinemsgtotal(offlinemsgtotal);
    		chatMsg.setOfflinemsgseq(offlinemsgseq);
    		chatMsg.setScrMessageId(scrMessageId);
		}catch(Exception e){
			chatMsg = null;
		}
		
	}

}
