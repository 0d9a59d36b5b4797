/*
 * Decodes one page of user online states for onEmployeeStateGet. After a result code, result 0
 * brings a 2-byte page number, a 2-byte count and that many 6-byte entries. Each entry holds a
 * user id, an online type and a login type, collected into a map keyed by user id. On a non-zero
 * result the map stays empty and the page stays 0.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.UserStatus;

import java.util.HashMap;

public final class In0066 extends IncomingMessage{
	
    /**
     * Filled by decode and passed as-is to the messenger. A user id that appears twice keeps its
     * last entry.
     */
    private HashMap<Integer, UserStatus> userState = new HashMap<Integer, UserStatus>();
    private int currentPage; //当前页码
	
	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger=session.getMessenger();
		messenger.onEmployeeStateGet(userState, currentPage);
	}

	@Override
    public void decode(byte[] msg) {
		super.decode(msg);
		byte[] tmp = new byte[4];
		
		int offset = 0;
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		int result = bytes4ToInt(tmp);

		if(result == 0){
			offset = 4;
			//当前页码currentPage 2字节
			System.arraycopy(body, offset, tmp, 0, 2);
			currentPage = bytes2ToInt(tmp);
			offset += 2;
			//count 2字节
			System.arraycopy(body, offset, tmp, 0, 2);
			int len = bytes2ToInt(tmp);
			offset += 2;
			// Entries start at offset 8 and are 6 bytes each. For example, a count of 10 with 32
			// body bytes yields (32-8)/6 = 4 entries.
			len = Math.min(len, Math.max(0, (body.length - offset) / 6));
			
			for(int i = 0 ; i < len; i++){
				//getuserid
				tmp = new byte[4];
				System.arraycopy(body, offset, tmp, 0, tmp.length);
				int userid = bytes4ToInt(tmp);
				offset += tmp.length;

				tmp = new byte[1];
				System.arraycopy(body, offset, tmp, 0, tmp.length);
				byte onLinetype = tmp[0];
				UserStatus userStatus = new UserStatus();
				userStatus.setOnLinetype(onLinetype);
	            offset += tmp.length;
				
	            tmp = new byte[1];
				System.arraycopy(body, offset, tmp, 0, tmp.length);
				byte logintype = tmp[0];
				userStatus.setLogintype(logintype);
	            offset += tmp.length;
				
				userState.put(userid, userStatus);
			}
		}
	}
}
