/*
 * Decodes the reply to a group-membership edit for onGroupMemberEdit. The result and group id are
 * always read. On result 0 the code also reads the one-byte edit kind, the modification time and
 * the member id list. On other results the kind and time stay 0 and users stays null.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

public final class In0058 extends IncomingMessage {
	
	private int result;
	private String groupid;
	private int type;
	private int moditime;
	private int[] users;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onGroupMemberEdit(result, groupid, type, moditime, users);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0;
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		this.result = bytes4ToInt(tmp);
		
		offset += tmp.length;
		tmp = new byte[20];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		this.groupid = (new String(tmp)).trim();
		
		if(result == 0){
			offset += tmp.length;
			tmp = new byte[1];
			System.arraycopy(body, offset, tmp, 0, tmp.length);
			// The byte is widened with its sign, so values from 128 upward arrive as negative
			// ints.
			this.type = tmp[0];
			
			offset += tmp.length;
			tmp = new byte[4];
			System.arraycopy(body, offset, tmp, 0, tmp.length);
			this.moditime = bytes4ToInt(tmp);
			
			offset += tmp.length;
			tmp = new byte[2];
			System.arraycopy(body, offset, tmp, 0, tmp.length);
			int mcount = bytes2ToInt(tmp);
			
			offset += tmp.length;
			// Member ids start at offset 31, and the count is capped by how many full 4-byte ids
			// remain there.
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

}
