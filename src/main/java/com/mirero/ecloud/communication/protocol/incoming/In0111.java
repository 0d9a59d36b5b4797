/*
 * Decodes a schedule-deletion notice into the creator id, schedule id and group id, and forwards
 * them to the session's messenger.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 删除日程通知（发给日程成员）
 * Body: creator id 4, schedule id 20, group id 20 (the Out0109 body).
 */
public final class In0111 extends IncomingMessage {

	private int creatorid;
	private String scheduleid;
	private String groupid;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onDeleteScheduleNotice(creatorid, scheduleid, groupid);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0;
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		creatorid = bytes4ToInt(tmp);
		offset += tmp.length;

		tmp = new byte[20];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		scheduleid = (new String(tmp)).trim();
		offset += tmp.length;

		// The 20-byte buffer is reused for the group id; arraycopy overwrites all 20 bytes, so
		// nothing of the schedule id remains. Fields sit at offsets 0, 4 and 24, for 44 bytes.
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		groupid = (new String(tmp)).trim();
	}

}
