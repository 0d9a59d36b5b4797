/*
 * Decodes one page of member change entries, each a user id and update type, and forwards the
 * result code, the entries and the last-page flag to the session's messenger.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.ChangeEmployee;

import java.util.ArrayList;

/**
 * 成员变动表下载应答（Out0041），分页下发。
 * Body: result 4, end flag 1 (1 = last page), count 2, then count x 5 bytes: user id 4, update
 * type 1 (1 add, 2 modify, 3 delete).
 */
public final class In0042 extends IncomingMessage {

	private int result;
	private boolean isLast;
	private ArrayList<ChangeEmployee> employees = new ArrayList<ChangeEmployee>();

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onChangeEmployeeInfoDownload(result, employees, isLast);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0;
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		result = bytes4ToInt(tmp);
		offset += tmp.length;

		isLast = body[offset] == 1;
		offset++;

		System.arraycopy(body, offset, tmp, 0, 2);
		int count = bytes2ToInt(tmp);
		offset += 2;
		// Only whole 5-byte entries after the 7-byte header are read, e.g. a 19-byte body
		// announcing 4 entries gives (19 - 7) / 5 = 2.
		count = Math.min(count, Math.max(0, (body.length - offset) / 5));
		for (int i = 0; i < count; i++) {
			System.arraycopy(body, offset, tmp, 0, 4);
			int userid = bytes4ToInt(tmp);
			offset += 4;
			// The update type is a signed byte, so wire values above 127 arrive negative.
			int updateType = body[offset];
			offset++;
			employees.add(new ChangeEmployee(userid, updateType));
		}
	}

}
