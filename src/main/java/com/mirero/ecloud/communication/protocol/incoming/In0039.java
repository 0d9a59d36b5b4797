/*
 * Decodes a virtual group's id, title, timestamp and member id list, then passes all four to the
 * session's messenger.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 虚拟组（星标组）下载
 * Body: group id 20, title 51, timestamp 4, count 2, then count x member id 4.
 */
public final class In0039 extends IncomingMessage {

	private String groupid;
	private String title;
	private int timestamp;
	private int[] users;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onVirtualGroupDownload(groupid, title, timestamp, users);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0;
		byte[] tmp = new byte[20];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		// trim removes the padding left in the fixed 20-byte field.
		this.groupid = (new String(tmp)).trim();
		offset += tmp.length;

		tmp = new byte[51];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		this.title = (new String(tmp)).trim();
		offset += tmp.length;

		// From here tmp holds 4 bytes and serves both the 2-byte count and each 4-byte member id.
		tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, 4);
		this.timestamp = bytes4ToInt(tmp);
		offset += 4;

		System.arraycopy(body, offset, tmp, 0, 2);
		int count = bytes2ToInt(tmp);
		offset += 2;
		// The header is 20 + 51 + 4 + 2 = 77 bytes, so an 85-byte body announcing 5 members yields
		// (85 - 77) / 4 = 2 ids.
		count = Math.min(count, Math.max(0, (body.length - offset) / 4));
		this.users = new int[count];
		for (int i = 0; i < count; i++) {
			System.arraycopy(body, offset, tmp, 0, 4);
			users[i] = bytes4ToInt(tmp);
			offset += 4;
		}
	}

}
