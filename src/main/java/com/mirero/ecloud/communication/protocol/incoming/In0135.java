package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 固定组下发（Out0081之后逐组下发）
 * Body: creator id 4, group id 20, name 51, notice 201, group time 4, count 2, then count x 5
 * bytes: user id 4, user type 1.
 */
public final class In0135 extends IncomingMessage {

	private int creatorid;
	private String groupid;
	private String groupname;
	private String groupnotice;
	private int grouptime;
	private int count;
	private ArrayList<HashMap<String, Integer>> members = new ArrayList<HashMap<String, Integer>>();

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onFixedGroupCreated(creatorid, groupid, groupname, groupnotice, grouptime, count,
				members);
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

		System.arraycopy(body, offset, tmp, 0, 4);
		grouptime = bytes4ToInt(tmp);
		offset += 4;

		count = decodeMembers(body, offset, members);
	}

	/**
	 * Reads the member count 2 and then count x (user id 4, user type 1) from offset, as In0137
	 * and In0184 carry them too; returns the count as sent.
	 */
	static int decodeMembers(byte[] body, int offset, ArrayList<HashMap<String, Integer>> members) {
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, 2);
		int count = bytes2ToInt(tmp);
		offset += 2;
		int mcount = Math.min(count, Math.max(0, (body.length - offset) / 5));
		for (int i = 0; i < mcount; i++) {
			HashMap<String, Integer> member = new HashMap<String, Integer>();
			System.arraycopy(body, offset, tmp, 0, 4);
			member.put("userid", bytes4ToInt(tmp));
			offset += 4;
			member.put("usertype", (int) body[offset]);
			offset++;
			members.add(member);
		}
		return count;
	}

}
