/*
 * Decodes the user rank list into UserRank objects, each an id, update type and name, and passes
 * the result code with the list to the session's messenger.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.UserRank;

import java.util.ArrayList;

/**
 * 用户级别下载应答（Out0117）
 * Body: result 4, count 2, then count x 56 bytes: id 4, update type 1 (1 add, 2 modify, 3
 * delete), name 51.
 */
public final class In0118 extends IncomingMessage {

	private int result;
	private ArrayList<UserRank> ranks = new ArrayList<UserRank>();

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onUpdateUserRank(result, ranks);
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
		// Records are 4 + 1 + 51 = 56 bytes after a 6-byte header with no page flag; a 126-byte
		// body announcing 3 ranks yields (126 - 6) / 56 = 2.
		count = Math.min(count, Math.max(0, (body.length - offset) / 56));
		for (int i = 0; i < count; i++) {
			UserRank rank = new UserRank();
			System.arraycopy(body, offset, tmp, 0, 4);
			rank.setRankid(bytes4ToInt(tmp));
			offset += 4;
			// The update type is kept as the raw signed byte.
			rank.setUpdatetype(body[offset]);
			offset++;
			rank.setRankname(new String(body, offset, 51).trim());
			offset += 51;
			ranks.add(rank);
		}
	}

}
