/*
 * Decodes the user region list into UserRegion objects, each with a region id, parent id, update
 * type and name, and passes the result code and list to the session's messenger.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.UserRegion;

import java.util.ArrayList;

/**
 * 用户地域下载应答（Out0121）
 * Body: result 4, count 2, then count x 60 bytes: region id 4, parent id 4, update type 1 (1 add,
 * 2 modify, 3 delete), name 51.
 */
public final class In0122 extends IncomingMessage {

	private int result;
	private ArrayList<UserRegion> regions = new ArrayList<UserRegion>();

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onUpdateUserRegion(result, regions);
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
		// Each record is 4 + 4 + 1 + 51 = 60 bytes after the 6-byte header, so a count larger than
		// the body holds is cut down, e.g. 5 announced in a 186-byte body gives (186 - 6) / 60 =
		// 3.
		count = Math.min(count, Math.max(0, (body.length - offset) / 60));
		for (int i = 0; i < count; i++) {
			UserRegion region = new UserRegion();
			System.arraycopy(body, offset, tmp, 0, 4);
			region.setRegionid(bytes4ToInt(tmp));
			offset += 4;
			System.arraycopy(body, offset, tmp, 0, 4);
			region.setParentid(bytes4ToInt(tmp));
			offset += 4;
			// The update type byte follows both ids, at record offset 8.
			region.setUpdatetype(body[offset]);
			offset++;
			region.setRegionname(new String(body, offset, 51).trim());
			offset += 51;
			regions.add(region);
		}
	}

}
