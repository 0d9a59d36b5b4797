/*
 * Decodes the read-sync reply: a 4-byte result, then per-chat records of a 20-byte chat id and a
 * 4-byte read-up-to time. These records go to onReadedNotice, the same callback In0188 uses.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.ReadedNotice;

import java.util.ArrayList;

/**
 * 已读同步应答（Out0186）：各会话已读到的时间
 * Body: result 4, count 2, then count x 24 bytes: chat id 20, read-up-to time 4.
 */
public final class In0187 extends IncomingMessage {

	private int result;
	private ArrayList<ReadedNotice> notices = new ArrayList<ReadedNotice>();

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onReadedNotice(notices);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0;
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		result = bytes4ToInt(tmp);
		offset += tmp.length;

		// The notice block starts at byte 4, and In0188.decodeNotices caps its count at the whole
		// 24-byte records left.
		In0188.decodeNotices(body, offset, notices);
	}

}
