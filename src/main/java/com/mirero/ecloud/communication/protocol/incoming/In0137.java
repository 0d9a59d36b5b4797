/*
 * Decodes a fixed-group member change notice and forwards operator, group time, update type, group
 * id, member count and member list to the messenger. decode walks the body in wire order with a
 * running offset; In0135.decodeMembers reads the member block.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 固定组成员变更通知
 * Body: operator id 4, group id 20, update type 1 (0 add, 1 remove, 2 change user type), group
 * time 4, count 2, then count x 5 bytes: user id 4, user type 1.
 */
public final class In0137 extends IncomingMessage {

	private int operatorid;
	private String groupid;
	private int updatetype;
	private int grouptime;
	private int count;
	private ArrayList<HashMap<String, Integer>> members = new ArrayList<HashMap<String, Integer>>();

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		// The argument order differs from field order: grouptime comes before updatetype and
		// groupid.
		messenger.onFixedGroupMemberChange(operatorid, grouptime, updatetype, groupid, count,
				members);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0;
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		operatorid = bytes4ToInt(tmp);
		offset += tmp.length;

		groupid = new String(body, offset, 20).trim();
		offset += 20;

		// Read as a signed byte, so a value above 127 would arrive negative.
		updatetype = body[offset];
		offset++;

		System.arraycopy(body, offset, tmp, 0, 4);
		grouptime = bytes4ToInt(tmp);
		offset += 4;

		// count keeps the value as sent even when the length cap in decodeMembers put fewer
		// entries into members.
		count = In0135.decodeMembers(body, offset, members);
	}

}
