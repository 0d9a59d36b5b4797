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
