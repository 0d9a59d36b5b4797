/*
 * Decodes the reply to a group edit and passes the result code, group id, new name and
 * modification time to onGroupEdit. The name and time are read only when the result is 0; on other
 * codes they stay null and 0.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

public final class In0052 extends IncomingMessage {
	
	private int result;
	private String groupid;
	private String groupname;
	private int moditime;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onGroupEdit(result, groupid, groupname, moditime);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0 ;
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		this.result = bytes4ToInt(tmp);
		
		offset += tmp.length;
		tmp = new byte[20];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		this.groupid = (new String(tmp)).trim();

		if(result == 0){
			// With 24 bytes already read, the name starts at offset 25 and the time at 76.
			offset += tmp.length + 1; //多空1byte
			
			tmp = new byte[51];
			System.arraycopy(body, offset, tmp, 0, tmp.length);
			this.groupname = (new String(tmp)).trim();
			
			offset += tmp.length;
			tmp = new byte[4];
			System.arraycopy(body, offset, tmp, 0, tmp.length);
			this.moditime = bytes4ToInt(tmp);
		}
	}

}
