/*
 * Decodes the virtual group reply header: result, terminal type, company id, user id and the
 * number of virtual groups, and passes all five to virtualGroupResp. The groups themselves arrive
 * as separate In0192 messages.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 获取虚拟组应答（Out0190）
 * Body: result 4, terminal type 1, company id 4, user id 4, virtual group count 2 (the groups
 * follow as In0192 notices).
 */
public final class In0191 extends IncomingMessage {

	private int result;
	private int terminaltype;
	private int companyid;
	private int userid;
	private int groupnum;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.virtualGroupResp(result, terminaltype, companyid, userid, groupnum);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0;
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		result = bytes4ToInt(tmp);
		offset += tmp.length;

		// A signed byte at offset 4, so company id starts at byte 5 and user id at byte 9.
		terminaltype = body[offset];
		offset++;

		System.arraycopy(body, offset, tmp, 0, 4);
		companyid = bytes4ToInt(tmp);
		offset += 4;

		System.arraycopy(body, offset, tmp, 0, 4);
		userid = bytes4ToInt(tmp);
		offset += 4;

		System.arraycopy(body, offset, tmp, 0, 2);
		// The 2-byte group count sits at bytes 13 and 14; nothing after it is read.
		groupnum = bytes2ToInt(tmp);
	}

}
