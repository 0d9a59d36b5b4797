package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.SpecialMemberModel;
import com.mirero.ecloud.model.WhiteMemberModel;

import java.util.ArrayList;

/**
 * 特殊人员（黑名单）与白名单变更通知，客户端以Out0133(消息id)确认
 * Body: special list time 4, white list time 4, message id 8, then the two lists: special count
 * 2, count x 7 bytes (special id 4, id type 1, hide type 1, oper type 1); white count 2, count x
 * 10 bytes (special id 4, white id 4, id type 1, oper type 1).
 */
public final class In0132 extends IncomingMessage {

	private int specialtime;
	private int whitetime;
	private long messageid;
	private ArrayList<SpecialMemberModel> specials = new ArrayList<SpecialMemberModel>();
	private ArrayList<WhiteMemberModel> whites = new ArrayList<WhiteMemberModel>();

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onSpecialListUpdateNotice(specialtime, whitetime, specials, whites, messageid);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0;
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		specialtime = bytes4ToInt(tmp);
		offset += tmp.length;

		System.arraycopy(body, offset, tmp, 0, tmp.length);
		whitetime = bytes4ToInt(tmp);
		offset += tmp.length;

		byte[] msgidb = new byte[8];
		System.arraycopy(body, offset, msgidb, 0, msgidb.length);
		messageid = ByteBufferUtils.bytes8ToLong(msgidb);
		offset += msgidb.length;

		In0131.decodeLists(body, offset, specials, whites);
	}

}
