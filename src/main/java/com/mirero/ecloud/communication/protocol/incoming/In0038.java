/*
 * Decodes one page of department records from the message body into DeptInfo objects and hands the
 * page, with its last-page flag, to the session's messenger.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.DeptInfo;

import java.util.ArrayList;

/**
 * 部门下载应答（Out0037），分页下发。
 * Body: result 4, end flag 1 (1 = last page), count 2, then count x 136 bytes: deptid 4,
 * parentid 4, edit type 1 (1 add, 2 modify, 3 delete), sequence 4, name 51, English name 51,
 * phone 21.
 */
public final class In0038 extends IncomingMessage {

	private int result;
	private boolean isLast;
	private ArrayList<DeptInfo> depts = new ArrayList<DeptInfo>();

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onDeptDownload(depts, isLast);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0;
		// The 4-byte buffer is reused for the 2-byte count; bytes2ToInt reads only its first two
		// bytes.
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		result = bytes4ToInt(tmp);
		offset += tmp.length;

		isLast = body[offset] == 1;
		offset++;

		System.arraycopy(body, offset, tmp, 0, 2);
		int count = bytes2ToInt(tmp);
		offset += 2;
		// Caps count at the whole 136-byte records left after the 7-byte header, e.g. a 307-byte
		// body announcing 5 records decodes (307 - 7) / 136 = 2.
		count = Math.min(count, Math.max(0, (body.length - offset) / 136));
		for (int i = 0; i < count; i++) {
			DeptInfo info = new DeptInfo();
			System.arraycopy(body, offset, tmp, 0, 4);
			info.setDeptid(bytes4ToInt(tmp));
			offset += 4;
			System.arraycopy(body, offset, tmp, 0, 4);
			info.setParentid(bytes4ToInt(tmp));
			offset += 4;
			info.setEdittype(body[offset]);
			offset++;
			System.arraycopy(body, offset, tmp, 0, 4);
			info.setSequence(bytes4ToInt(tmp));
			offset += 4;
			// Text fields are fixed width; they are decoded with the platform default charset, and
			// trim drops padding characters at or below U+0020, including NUL.
			info.setDeptname(new String(body, offset, 51).trim());
			offset += 51;
			info.setDeptname_en(new String(body, offset, 51).trim());
			offset += 51;
			info.setDeptphone(new String(body, offset, 21).trim());
			offset += 21;
			depts.add(info);
		}
	}

}
