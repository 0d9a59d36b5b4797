/*
 * Decodes one page of hidden-department records: a last-page flag, a default hide type, an update
 * time and per-department hide types. The records become DeptInfo objects and go to
 * onHideDeptDownload with the flag, default and time.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.DeptInfo;

import java.util.ArrayList;

/**
 * 隐藏部门下载应答（Out0211），分页下发
 * Body: end flag 1 (1 = last page), default hide type 4 (applied once to every department),
 * update time 4, count 2, then count x 5 bytes: dept id 4, hide type 1.
 */
public final class In0212 extends IncomingMessage {

	private boolean isLast;
	/**
	 * A single 4-byte value for the page, unlike the 1-byte per-department hide type.
	 */
	private int defaulthidetype;
	private int updatetime;
	private ArrayList<DeptInfo> depts = new ArrayList<DeptInfo>();

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onHideDeptDownload(depts, isLast, defaulthidetype, updatetime);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0;
		// Only a byte equal to exactly 1 marks the last page.
		isLast = body[offset] == 1;
		offset++;

		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		defaulthidetype = bytes4ToInt(tmp);
		offset += tmp.length;

		System.arraycopy(body, offset, tmp, 0, tmp.length);
		updatetime = bytes4ToInt(tmp);
		offset += tmp.length;

		// The count sits at bytes 9 and 10, so records start at byte 11.
		System.arraycopy(body, offset, tmp, 0, 2);
		int count = bytes2ToInt(tmp);
		offset += 2;
		// Caps the count at the whole 5-byte records left; e.g. a 26-byte body leaves 15 bytes
		// after the count, giving 3 departments.
		count = Math.min(count, Math.max(0, (body.length - offset) / 5));
		for (int i = 0; i < count; i++) {
			DeptInfo info = new DeptInfo();
			System.arraycopy(body, offset, tmp, 0, 4);
			info.setDeptid(bytes4ToInt(tmp));
			offset += 4;
			// The per-department hide type is stored through setShowlevel as the raw signed byte.
			info.setShowlevel(body[offset]);
			offset++;
			depts.add(info);
		}
	}

}
