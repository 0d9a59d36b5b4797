/*
 * Decodes one packet of a super fixed group: group header, the group's total member count, an
 * update id, a time, then the member records carried in this packet. The layout up to group time
 * matches In0135, and In0135.decodeMembers reads the member block. messageReceived forwards all of
 * it to onSuperFixedGroupCreated, with members holding only this packet's share.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 超级固定组下发（Out0081之后），成员较多时分多个报文下发，每个报文带同样的组信息和一段成员
 * Body: creator id 4, group id 20, name 51, notice 201, group time 4, total member count 2,
 * update id 4, time 4, count 2 (members in this packet), then count x 5 bytes: user id 4, user
 * type 1.
 */
public final class In0184 extends IncomingMessage {

	private int creatorid;
	private String groupid;
	private String groupname;
	private String groupnotice;
	private int grouptime;
	/**
	 * Total member count of the group, which can exceed the number of members this packet holds.
	 */
	private int usercount;
	private int updateid;
	private int time;
	/**
	 * Holds only the member records of this packet.
	 */
	private ArrayList<HashMap<String, Integer>> members = new ArrayList<HashMap<String, Integer>>();

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onSuperFixedGroupCreated(creatorid, groupid, groupname, groupnotice, grouptime,
				usercount, members, updateid, time);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0;
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		creatorid = bytes4ToInt(tmp);
		offset += tmp.length;

		groupid = new String(body, offset, 20).trim();
		offset += 20;
		groupname = new String(body, offset, 51).trim();
		offset += 51;
		groupnotice = new String(body, offset, 201).trim();
		offset += 201;

		// Group time starts at byte 276, after 4 + 20 + 51 + 201 bytes.
		System.arraycopy(body, offset, tmp, 0, 4);
		grouptime = bytes4ToInt(tmp);
		offset += 4;

		// usercount is at byte 280, updateid at 282 and time at 286, so the member count starts at
		// byte 290.
		System.arraycopy(body, offset, tmp, 0, 2);
		usercount = bytes2ToInt(tmp);
		offset += 2;

		System.arraycopy(body, offset, tmp, 0, 4);
		updateid = bytes4ToInt(tmp);
		offset += 4;

		System.arraycopy(body, offset, tmp, 0, 4);
		time = bytes4ToInt(tmp);
		offset += 4;

		// The returned count is discarded; usercount already holds the total, and members.size()
		// gives the records decoded after the length cap.
		In0135.decodeMembers(body, offset, members);
	}

}
