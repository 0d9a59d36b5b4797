/*
 * Decodes a notice that another user created a group. decode reads the user id at 0, the group id
 * at 4, the name at 24, the creation time at 75 and a count at 79, with member ids from 81.
 * messageReceived routes the result to the platform-group or personal-group callback by the group
 * id's first character, so decode must run first or groupid is null.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

public final class In0049 extends IncomingMessage {
	
	private int userid;
	private String groupid;
	private String groupname;
	private int createtime;
	private int[] users;
	
	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		if(groupid.startsWith("g")){//平台组
			messenger.onPlatGroupCreateNotice(userid, groupid, groupname, createtime, users);
		} else {//个人组
			messenger.onGroupCreateNotice(userid, groupid, groupname, createtime, users);
		}
	}
	
	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0 ;
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		userid = bytes4ToInt(tmp);
		offset += tmp.length;
		
		tmp = new byte[20];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		this.groupid = (new String(tmp)).trim();
		
		offset += tmp.length;
		tmp = new byte[51];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		this.groupname = (new String(tmp)).trim();
		
		offset += tmp.length;
		tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, 4);
		this.createtime = bytes4ToInt(tmp);
		
		offset += tmp.length;
		// Reuses the 4-byte buffer from the creation time, and only its first two bytes are
		// overwritten with the member count.
		System.arraycopy(body, offset, tmp, 0, 2);
		int mcout = bytes2ToInt(tmp);
		
		offset += 2;
		// Limits the count to the complete 4-byte ids the body still holds after offset 81.
		mcout = Math.min(mcout, Math.max(0, (body.length - offset) / 4));
		this.users = new int[mcout];
		tmp = new byte[4];
		for(int i = 0; i < mcout; i++){
			System.arraycopy(body, offset, tmp, 0, 4);
			users[i] = bytes4ToInt(tmp);
			offset += 4;
		}
	}

}
