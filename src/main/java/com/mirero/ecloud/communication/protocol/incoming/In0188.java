package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.ReadedNotice;

import java.util.ArrayList;

/**
 * 已读通知：同一用户在其他终端读过的会话
 * Body: count 2, then count x 24 bytes: chat id 20, read-up-to time 4.
 */
public final class In0188 extends IncomingMessage {

	private ArrayList<ReadedNotice> notices = new ArrayList<ReadedNotice>();

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onReadedNotice(notices);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		decodeNotices(body, 0, notices);
	}

	/** Reads count 2 and then count x (chat id 20, time 4) from offset; In0187 carries the same. */
	static void decodeNotices(byte[] body, int offset, ArrayList<ReadedNotice> notices) {
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, 2);
		int count = bytes2ToInt(tmp);
		offset += 2;
		count = Math.min(count, Math.max(0, (body.length - offset) / 24));
		for (int i = 0; i < count; i++) {
			String chatid = new String(body, offset, 20).trim();
			offset += 20;
			System.arraycopy(body, offset, tmp, 0, 4);
			offset += 4;
			notices.add(new ReadedNotice(chatid, bytes4ToInt(tmp)));
		}
	}

}
