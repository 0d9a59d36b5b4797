/*
 * Decodes the server's answer to a group-creation request and hands it to the messenger's
 * onGroupCreated callback. decode must run before messageReceived, which only forwards the fields.
 * The group name, creation time and member ids are read only when the result is 0 or 10. On any
 * other result they stay null or 0.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

public final class In0048 extends IncomingMessage {
	
	private int result;
	private String groupid;
	private String groupname;
	private int createtime;
	private int[] users;
	
	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onGroupCreated(result, groupid, groupname, createtime, users);
	}
	
	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0 ;
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		result = bytes4ToInt(tmp);
		offset += tmp.length;
		
		tmp = new byte[20];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		this.groupid = (new String(tmp)).trim();
		
		offset += tmp.length;
		if(result == 0 || result == 10){//创建成功
			tmp = new byte[51];
			System.arraycopy(body, offset, tmp, 0, tmp.length);
			this.groupname = (new String(tmp)).trim();
			
			offset += tmp.length;
			tmp = new byte[4];
			System.arraycopy(body, offset, tmp, 0, 4);
			this.createtime = bytes4ToInt(tmp);
			
			offset += tmp.length;
			tmp = new byte[2];
			System.arraycopy(body, offset, tmp, 0, 2);
			int mcout = bytes2ToInt(tmp);
			
			offset += tmp.length;
			// Caps the member count at the whole 4-byte ids left in the body. For example, a
			// claimed 5 with 10 bytes left yields 2, so the loop never reads past the end.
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

}
