/*
 * Decodes a roaming data reply: a one-byte data type and a list of 4-byte ids, which are collected
 * into a set and passed to onRoamData with the type.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

import java.util.HashSet;

/**
 * 漫游数据（常用联系人、常用部门、关注人等）应答（Out0175）
 * Body: type 1 (the request's type: 1 contacts, 2 depts, 3 followed users, 6 default contacts),
 * count 2, then count x id 4.
 */
public final class In0176 extends IncomingMessage {

	private int type;
	private HashSet<Integer> ids = new HashSet<Integer>();

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onRoamData(type, ids);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0;
		// A signed byte, read at offset 0 before the count at bytes 1 and 2.
		type = body[offset];
		offset++;

		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, 2);
		int count = bytes2ToInt(tmp);
		offset += 2;
		// Caps the count at the whole 4-byte ids left; e.g. 10 bytes left yields 10/4 = 2 ids.
		count = Math.min(count, Math.max(0, (body.length - offset) / 4));
		for (int i = 0; i < count; i++) {
			System.arraycopy(body, offset, tmp, 0, 4);
			// The HashSet drops repeated ids and does not keep wire order.
			ids.add(bytes4ToInt(tmp));
			offset += 4;
		}
	}

}
