/*
 * Builds a fixed 21-byte request from a user id, a company id and a timestamp, each written at a
 * fixed offset after the common header. The terminal byte at offset 16 is not a constructor
 * argument; encode() writes 1 there on every call.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 成员变动表下载请求，服务器以In0042分页应答。21 bytes: header 8, user id 4, company id 4, login type 1, timestamp 4 (the same
 * layout as Out0117).
 */
public class Out0041 extends OutgoingMessage {

	private final int userid; // 登录用户id
	private final int companyid; // 企业id
	private final int timestamp; // 本地最后更新时间，0表示全量

	public Out0041(int userid, int companyid, int timestamp) {
		this.userid = userid;
		this.companyid = companyid;
		this.timestamp = timestamp;
		this.functionNo = 41;
	}

	@Override
	public byte[] encode() {
		length = 21;
		content = new byte[length];

		byte[] fieldBuf = new byte[4];
		intToBytes2(length, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 0, 2);
		intToBytes2(functionNo, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 2, 2);
		intToBytes4(transactionId, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 4, 4);
		intToBytes4(userid, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 8, 4);
		intToBytes4(companyid, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 12, 4);
		content[16] = 1;// c_terminal 1:Android
		// The timestamp goes last, at offsets 17 to 20, directly after the single terminal byte
		// rather than on a four-byte boundary.
		intToBytes4(timestamp, fieldBuf);
		System.arraycopy(fieldBuf, 0, content, 17, 4);
		return content;
	}

}
