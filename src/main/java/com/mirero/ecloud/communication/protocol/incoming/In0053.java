/*
 * Decodes a notice that a group was edited: a 20-byte group id, a one-byte kind, a 51-byte text
 * field, the user id and the modification time. The kind decides whether the text field fills
 * creatorid or groupname; the other one stays 0 or null. The kind itself is not forwarded to
 * onGroupEditNotice.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

public final class In0053 extends IncomingMessage {
	
	private String groupid;
	private String groupname;
	private int userid;
	private int creatorid;
	private int type;
	private int moditime;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onGroupEditNotice(groupid, groupname, creatorid, userid, moditime);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0 ;
		byte[] tmp = new byte[20];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		this.groupid = (new String(tmp)).trim();
		
		offset += tmp.length;
		tmp = new byte[1];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		this.type = bytesToInt(tmp);
		
		offset += tmp.length;
		// For kind 2 the field holds the creator id as decimal text. If that text does not parse,
		// creatorid stays 0 and decoding continues.
		if(type == 2){
			tmp = new byte[51];
			System.arraycopy(body, offset, tmp, 0, tmp.length);
			String creatorStr = new String(tmp).trim();
			try {
				this.creatorid = Integer.parseInt(creatorStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			offset += tmp.length;
		} else {
			tmp = new byte[51];
			System.arraycopy(body, offset, tmp, 0, tmp.length);
			this.groupname = (new String(tmp)).trim();
			offset += tmp.length;
		}
		
		// Both branches advance by 51 bytes, so the user id is always at offset 72 and the time at
		// 76.
		tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		this.userid = bytes4ToInt(tmp);
		
		offset += tmp.length;
		tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		this.moditime = bytes4ToInt(tmp);
		
		Log.e("aaa", "groupid="+groupid+"  groupname="+groupname + "  creatorid="+creatorid+"  userid="+userid);
		
	}
	

}
