/*
 * Decodes one virtual group notice: a header naming the terminal, company, user, total group count
 * and this group's position, then the group's base info and member list. decode fills the BaseInfo
 * from getBaseInfo() and appends members to getMemberList() on the single groupInfo created with
 * the instance. messageReceived passes the header fields and groupInfo to virtualGroupNotice.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.VirtualGroupInfo;

/**
 * 虚拟组下发（Out0190应答In0191之后逐组下发）
 * Body: terminal type 1, company id 4, user id 4, total groups 2, current group number 2, then
 * the group: main user id 4, group id 20, member number 2, single service number 2, timeout
 * minutes 2, waiting prompt 101, hang-up prompt 101, on-call prompt 101, member count 2, then
 * count x 5 bytes: user id 4, service status 1.
 */
public final class In0192 extends IncomingMessage {

	private int terminaltype;
	private int companyid;
	private int userid;
	private int totalnum;
	private int curnum;
	/**
	 * Filled in place by decode; never replaced.
	 */
	private VirtualGroupInfo groupInfo = new VirtualGroupInfo();

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.virtualGroupNotice(terminaltype, companyid, userid, totalnum, curnum, groupInfo);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0;
		terminaltype = body[offset];
		offset++;

		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, 4);
		companyid = bytes4ToInt(tmp);
		offset += 4;

		System.arraycopy(body, offset, tmp, 0, 4);
		userid = bytes4ToInt(tmp);
		offset += 4;

		// totalnum at byte 9 and curnum at byte 11 give this group's position among the groups
		// sent.
		System.arraycopy(body, offset, tmp, 0, 2);
		totalnum = bytes2ToInt(tmp);
		offset += 2;

		System.arraycopy(body, offset, tmp, 0, 2);
		curnum = bytes2ToInt(tmp);
		offset += 2;

		// The group block starts at byte 13: main user id 13, group id 17, member number 37,
		// single service number 39, timeout 41.
		VirtualGroupInfo.BaseInfo baseInfo = groupInfo.getBaseInfo();
		System.arraycopy(body, offset, tmp, 0, 4);
		baseInfo.setMainUserid(bytes4ToInt(tmp));
		offset += 4;
		baseInfo.setGroupid(new String(body, offset, 20).trim());
		offset += 20;
		System.arraycopy(body, offset, tmp, 0, 2);
		baseInfo.setMemberNum(bytes2ToInt(tmp));
		offset += 2;
		System.arraycopy(body, offset, tmp, 0, 2);
		baseInfo.setSingleSvcNum(bytes2ToInt(tmp));
		offset += 2;
		System.arraycopy(body, offset, tmp, 0, 2);
		baseInfo.setTimeoutMinute(bytes2ToInt(tmp));
		offset += 2;
		// The three 101-byte prompts sit at bytes 43, 144 and 245, each trimmed of padding.
		baseInfo.setStrWaiting(new String(body, offset, 101).trim());
		offset += 101;
		baseInfo.setStrHangup(new String(body, offset, 101).trim());
		offset += 101;
		baseInfo.setStrOncall(new String(body, offset, 101).trim());
		offset += 101;

		// The member count sits at byte 346, so member records start at byte 348.
		System.arraycopy(body, offset, tmp, 0, 2);
		int count = bytes2ToInt(tmp);
		offset += 2;
		// Caps the count at the whole 5-byte records left; e.g. 23 bytes left gives 4 members.
		count = Math.min(count, Math.max(0, (body.length - offset) / 5));
		for (int i = 0; i < count; i++) {
			VirtualGroupInfo.Member member = new VirtualGroupInfo.Member();
			System.arraycopy(body, offset, tmp, 0, 4);
			member.setUserid(bytes4ToInt(tmp));
			offset += 4;
			// Service status is stored as the raw signed byte.
			member.setSvcStatus(body[offset]);
			offset++;
			groupInfo.getMemberList().add(member);
		}
	}

}
