/*
 * Decodes a user's detailed profile into an Employee and passes the result code, the echoed
 * request type and that Employee to the session's messenger.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.Employee;

/**
 * 用户详细资料应答（Out0045）
 * Body: result 4, type 1 (the request's type), and for result 0: user id 4, enterprise id 4, sex
 * 1, album update time 4, user code 21, name 51, English name 51, position 51, dept name 101, tel
 * 21, phone 21, home tel 21, emergency tel 21, fax 21, email 51, address 101, sign 101, album url
 * 101.
 */
public final class In0046 extends IncomingMessage {

	private int result;
	private int type;
	private Employee employee;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onEmployeeInfoDownload(result, type, employee);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		int offset = 0;
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		result = bytes4ToInt(tmp);
		offset += tmp.length;

		// The type byte is read for every result, before the success check.
		type = body[offset];
		offset++;

		// Only result 0 builds an Employee; any other code leaves employee null and
		// messageReceived forwards that null.
		if (result == 0) {
			// The success fields take 747 bytes after the 5-byte header, 752 in all; a shorter
			// body makes the copies or String constructors throw IndexOutOfBoundsException.
			employee = new Employee();
			System.arraycopy(body, offset, tmp, 0, 4);
			employee.setUserid(bytes4ToInt(tmp));
			offset += 4;
			System.arraycopy(body, offset, tmp, 0, 4);
			employee.setEnterpriseid(bytes4ToInt(tmp));
			offset += 4;
			// sex is stored from a signed byte without conversion.
			employee.setSex(body[offset]);
			offset++;
			System.arraycopy(body, offset, tmp, 0, 4);
			employee.setAlbumUpdateTime(bytes4ToInt(tmp));
			offset += 4;
			// Text fields from here on are fixed-width slices decoded with the default charset and
			// trimmed, so the offset moves by each declared width, not by text length.
			employee.setUsercode(new String(body, offset, 21).trim());
			offset += 21;
			employee.setUsername(new String(body, offset, 51).trim());
			offset += 51;
			employee.setUsernameEn(new String(body, offset, 51).trim());
			offset += 51;
			employee.setPosition(new String(body, offset, 51).trim());
			offset += 51;
			employee.setDeptname(new String(body, offset, 101).trim());
			offset += 101;
			employee.setTel(new String(body, offset, 21).trim());
			offset += 21;
			employee.setPhone(new String(body, offset, 21).trim());
			offset += 21;
			employee.setHometel(new String(body, offset, 21).trim());
			offset += 21;
			employee.setEmergencytel(new String(body, offset, 21).trim());
			offset += 21;
			employee.setFax(new String(body, offset, 21).trim());
			offset += 21;
			employee.setEmail(new String(body, offset, 51).trim());
			offset += 51;
			employee.setAddress(new String(body, offset, 101).trim());
			offset += 101;
			employee.setSign(new String(body, offset, 101).trim());
			offset += 101;
			employee.setAlbum(new String(body, offset, 101).trim());
			offset += 101;
		}
	}

}
