/*
 * Decodes the reply to a group-info request and forwards the result, user id, group id, name,
 * modification time and member ids to onGroupInfoGet. Everything after the result is parsed only
 * when the result is 0; otherwise those fields stay 0 or null.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

public final class In0056 extends IncomingMessage {
	
	private int result;
	private int userid;
	private String groupid;
	private String groupname;
	private int moditime;
	private int[] users;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onGroupInfoGet(result, userid, groupid, groupname, moditime, users);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0 ;
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		result = bytes4ToInt(tmp);
		if(result == 0){
			// The user id follows the result at offset 4 and is read before offset moves. The next
			// step then jumps offset straight from 0 to 8.
			System.arraycopy(body, offset+4, tmp, 0, 4);
			this.userid = bytes4ToInt(tmp);
			
			offset += tmp.length + 4;
			tmp = new byte[20];
			System.arraycopy(body, offset, tmp, 0, tmp.length);
			this.groupid = (new String(tmp)).trim();
			
			offset += tmp.length;
			tmp = new byte[51];
			System.arraycopy(body, offset, tmp, 0, tmp.length);
			this.groupname = (new String(tmp)).trim();
			
			// Skips the 51-byte name plus a further 51 bytes. The time is therefore read at offset
			// 130, the count at 134, and ids start at 136.
			offset += tmp.length + 51;
			tmp = new byte[4];
			System.arraycopy(body, offset, tmp, 0, tmp.length);
			this.moditime = bytes4ToInt(tmp);
			
			offset += tmp.length;
			System.arraycopy(body, offset, tmp, 0, 2);
			int count = bytes2ToInt(tmp);
			offset += 2;
			// Caps the count at the whole 4-byte ids remaining in the body.
			count = Math.min(count, Math.max(0, (body.length - offset) / 4));
			users = new int[count];
			
			for(int i = 0 ; i < count; i++){
				tmp = new byte[4];
				System.arraycopy(body, offset, tmp, 0, tmp.length);
				users[i] = bytes4ToInt(tmp);
				offset += tmp.length;
			}
		}
	}

}
