/*
 * Decodes one page of user-to-department records, each carrying the user's ids, rank, work, area,
 * sex and fixed-width name and logo texts, into UserDept objects and hands them with the last-page
 * flag to the session's messenger.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.UserDept;

import java.util.ArrayList;

/**
 * 部门成员关系下载应答（Out0043），分页下发。
 * Body: result 4, end flag 1 (1 = last page), count 2, then count x 246 bytes: user id 4, dept id
 * 4, update type 1 (1 add, 2 modify, 3 delete), rank id 4, work id 4, area id 4, sex 1, user code
 * 21, name 51, English name 51, logo url 101.
 */
public final class In0044 extends IncomingMessage {

	private int result;
	private boolean isLast;
	private ArrayList<UserDept> userDepts = new ArrayList<UserDept>();

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onUserDeptDownload(userDepts, isLast);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0;
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		result = bytes4ToInt(tmp);
		offset += tmp.length;

		isLast = body[offset] == 1;
		offset++;

		System.arraycopy(body, offset, tmp, 0, 2);
		int count = bytes2ToInt(tmp);
		offset += 2;
		// 246 is the sum of the record widths 4+4+1+4+4+4+1+21+51+51+101; adding or resizing a
		// field means changing both the reads below and this divisor. A 500-byte body yields (500
		// - 7) / 246 = 2 records at most.
		count = Math.min(count, Math.max(0, (body.length - offset) / 246));
		for (int i = 0; i < count; i++) {
			UserDept userDept = new UserDept();
			System.arraycopy(body, offset, tmp, 0, 4);
			userDept.setUserid(bytes4ToInt(tmp));
			offset += 4;
			System.arraycopy(body, offset, tmp, 0, 4);
			userDept.setDeptid(bytes4ToInt(tmp));
			offset += 4;
			userDept.setUpdatetype(body[offset]);
			offset++;
			System.arraycopy(body, offset, tmp, 0, 4);
			userDept.setRankid(bytes4ToInt(tmp));
			offset += 4;
			System.arraycopy(body, offset, tmp, 0, 4);
			userDept.setWorkid(bytes4ToInt(tmp));
			offset += 4;
			System.arraycopy(body, offset, tmp, 0, 4);
			userDept.setAreaid(bytes4ToInt(tmp));
			offset += 4;
			userDept.setSex(body[offset]);
			offset++;
			// Each text field is a fixed-width slice decoded with the default charset and trimmed
			// of padding; offset must advance by the full width even when the text is shorter.
			userDept.setUsercode(new String(body, offset, 21).trim());
			offset += 21;
			userDept.setUsername(new String(body, offset, 51).trim());
			offset += 51;
			userDept.setUsernameEn(new String(body, offset, 51).trim());
			offset += 51;
			userDept.setLogourl(new String(body, offset, 101).trim());
			offset += 101;
			userDepts.add(userDept);
		}
	}

}
