/*
 * Decodes a notice of a group-membership change for onGroupMemberEditNotice and parses every field
 * unconditionally. The layout is the user id at 0, the group id at 4, a one-byte kind at 24, the
 * time at 25, a 2-byte count at 29 and member ids from 31.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

public final class In0059 extends IncomingMessage {
	
	private int userid;
	private String groupid;
	private int type;
	private int createtime;
	private int[] users;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onGroupMemberEditNotice(userid, groupid, type, createtime, users);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0;
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		this.userid = bytes4ToInt(tmp);
		
		offset += tmp.length;
		tmp = new byte[20];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		this.groupid = (new String(tmp)).trim();
		
		offset += tmp.length;
		tmp = new byte[1];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		this.type = tmp[0];
		
		offset += tmp.length;
		tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		this.createtime = bytes4ToInt(tmp);
		
		offset += tmp.length;
		// The 4-byte buffer is reused here, so only its first two bytes are new.
		System.arraycopy(body, offset, tmp, 0, 2);
		int mcount = bytes2ToInt(tmp);
		
		offset += 2;
		// A count larger than the remaining body allows is cut down. For example, 3 claimed with 8
		// bytes left gives 2 ids.
		mcount = Math.min(mcount, Math.max(0, (body.length - offset) / 4));
		this.users = new int[mcount];
		tmp = new byte[4];
		for(int i = 0 ; i < mcount ; i++){
			System.arraycopy(body, offset, tmp, 0, tmp.length);
			users[i] = bytes4ToInt(tmp);
			offset += tmp.length;
		}
	}
	

}
