/*
 * Decodes a batch of user status entries into a map keyed by user id and passes it to the
 * messenger's status notice handler.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.UserStatus;

import java.util.HashMap;

public final class In0025 extends IncomingMessage {
	private HashMap<Integer, UserStatus> userState = new HashMap<Integer, UserStatus>();

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		
		System.out.println("25userStatus==============>>>>>>>>>messageReceived");
		messenger.onUserStatusNotice(userState);
	}

	@Override
	public void decode(byte[] message) {
		super.decode(message);
		byte[] value = new byte[4];
		System.arraycopy(body, 0, value, 0, 2);
		int number = bytes2ToInt(value);

		System.arraycopy(body, 2, value, 0, 4);
		// The list length is four ASCII digits, not binary; trim allows space padding, and
		// non-numeric text makes Integer.valueOf throw NumberFormatException. It is then clamped
		// to the body bytes after offset 6.
		int listlength = Integer.valueOf(new String(value).trim());
		listlength = Math.max(0, Math.min(listlength, body.length - 6));

		byte[] list = new byte[listlength];
		System.arraycopy(body, 6, list, 0, listlength);

		int i = 0;

		int userid;
		int onlinetype;
		int logintype;
		// Each entry is 6 bytes; the loop stops at the stated count or when less than a full entry
		// remains, and a repeated user id overwrites the earlier one.
		for (int n = 0; n < number && i + 6 <= list.length; n++) {
			System.arraycopy(list, i, value, 0, 4);
			userid = bytes4ToInt(value);
			i += 4;
			System.arraycopy(list, i, value, 0, 1);
			// Status digits are ASCII, so '1' (49) becomes 1.
			onlinetype = value[0] - 48;
			i++;
			System.arraycopy(list, i, value, 0, 1);
			logintype = value[0] - 48;
			i++;
			UserStatus state = new UserStatus();
			state.setOnLinetype(onlinetype);
			state.setLogintype(logintype);
			userState.put(userid, state);
		}
	}

}
