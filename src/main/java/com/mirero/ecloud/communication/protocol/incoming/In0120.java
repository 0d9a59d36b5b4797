/*
 * Turns the user work list in the body into UserWork objects, each holding an id, an update type
 * and a trimmed name, and hands the result code and list to the session's messenger.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.UserWork;

import java.util.ArrayList;

/**
 * 用户职务下载应答（Out0119）
 * Body: result 4, count 2, then count x 56 bytes: id 4, update type 1 (1 add, 2 modify, 3
 * delete), name 51.
 */
public final class In0120 extends IncomingMessage {

	private int result;
	private ArrayList<UserWork> works = new ArrayList<UserWork>();

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onUpdateUserWork(result, works);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0;
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		result = bytes4ToInt(tmp);
		offset += tmp.length;

		System.arraycopy(body, offset, tmp, 0, 2);
		int count = bytes2ToInt(tmp);
		offset += 2;
		// Only complete 56-byte records after the 6-byte result and count are read; a 1000-byte
		// body caps count at (1000 - 6) / 56 = 17.
		count = Math.min(count, Math.max(0, (body.length - offset) / 56));
		for (int i = 0; i < count; i++) {
			UserWork work = new UserWork();
			System.arraycopy(body, offset, tmp, 0, 4);
			work.setWorkid(bytes4ToInt(tmp));
			offset += 4;
			work.setUpdatetype(body[offset]);
			offset++;
			// The name is a fixed 51-byte slice; offset advances by 51 whatever the trimmed
			// length.
			work.setWorkname(new String(body, offset, 51).trim());
			offset += 51;
			works.add(work);
		}
	}

}
