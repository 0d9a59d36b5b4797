/*
 * Encodes a fixed 63-byte request under function number 130 with a user id, department ids, two
 * timestamps, a login type and a page index. The constructor records the id count and fixes
 * length. encode() writes the header and then the fields at fixed offsets, padding the id list out
 * to MAXNUM_USERIN_DEPT slots.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public final class Out0130 extends OutgoingMessage {

	private static final int MAXNUM_USERIN_DEPT = 10;
	private int userid;
	private int loginType;
	private int deptNum;
	private int[] deptIds;
	private int specialTmeStamp;
	private int whiteTimeStamp;
	private int pageSeq;

	public Out0130(int userid, int logintype, int[] deptids, int specialtimestamp, int whitetimestamp, int seq) {
		this.userid = userid;
		this.loginType = logintype;
		// deptids must be non-null and hold at most MAXNUM_USERIN_DEPT entries, because encode()
		// packs them into a buffer with exactly that many 4-byte slots.
		this.deptNum = deptids.length;
		this.deptIds = deptids;
		this.specialTmeStamp = specialtimestamp;
		this.whiteTimeStamp = whitetimestamp;
		this.pageSeq = seq;
		// 4 * 10 + 23 = 63: header 8, user id 4, count 1, id slots 40, two timestamps 8, login
		// type 1 and page index 1.
		this.length = 4 * MAXNUM_USERIN_DEPT + 23;
		this.functionNo = 130;
	}

	@Override
	public byte[] encode() {
		this.content = new byte[length];
		byte[] tmpNum = new byte[4];
		int position = 0;
		// 写入包长
		intToBytes2(length, tmpNum);
		System.arraycopy(tmpNum, 0, content, position, 2);
		// 写入功能号
		position = position + 2;
		intToBytes2(functionNo, tmpNum);
		System.arraycopy(tmpNum, 0, content, position, 2);
		// 写入流水号
		position = position + 2;
		intToBytes4(transactionId, tmpNum);
		System.arraycopy(tmpNum, 0, content, position, 4);
		// 写入userid
		position = position + 4;
		intToBytes4(userid, tmpNum);
		System.arraycopy(tmpNum, 0, content, position, 4);

		byte[] deptNumTemp = new byte[2];
		intToBytes2(deptNum, deptNumTemp);
		// 写入部门数
		position = position + 4;
		// The count is converted into two bytes and only the byte at index 1 is copied, so the
		// count takes a single byte at offset 12.
		System.arraycopy(deptNumTemp, 1, content, position, 1);

		// Ids fill the slots from the start, so with three ids the buffer from byte 12 onward
		// stays zero. All 40 bytes are copied, so the timestamps always start at offset 53.
		byte[] groupidTemp = new byte[4 * MAXNUM_USERIN_DEPT];
		int temp = 0;
		for (int i = 0; i < deptNum; i++) {
			byte[] useridInt = new byte[4];
			intToBytes4(deptIds[i], useridInt);
			System.arraycopy(useridInt, 0, groupidTemp, temp, 4);
			temp += 4;
		}
		position = position + 1;
		System.arraycopy(groupidTemp, 0, content, position, 4 * MAXNUM_USERIN_DEPT);

		position = position + 4 * MAXNUM_USERIN_DEPT;
		intToBytes4(specialTmeStamp, tmpNum);
		System.arraycopy(tmpNum, 0, content, position, 4);

		position = position + 4;
		intToBytes4(whiteTimeStamp, tmpNum);
		System.arraycopy(tmpNum, 0, content, position, 4);

		byte[] temp_p = new byte[2];
		intToBytes2(loginType, temp_p);
		position = position + 4;
		// Login type and page index each take one byte, chosen the same way as the count, at
		// offsets 61 and 62.
		System.arraycopy(temp_p, 1, content, position, 1);

		// 写入page的index
		byte[] pageIndex = new byte[2];
		intToBytes2(pageSeq, pageIndex);
		position = position + 1;
		System.arraycopy(pageIndex, 1, content, position, 1);

		return content;
	}
}
