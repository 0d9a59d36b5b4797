/*
 * Decodes the login reply and hands the result to the messenger. After the base header split, body
 * byte 0 is the result; a nonzero result carries only a length-prefixed description. A zero result
 * carries a token, two length-prefixed names, session, enterprise and user ids, many 4-byte
 * timestamps, a purview mask with ten key/attribute pairs, and a tail of 1- and 2-byte limits, all
 * read in strict sequence through readindex. Each offset depends on the string lengths before it,
 * so adding or reordering a read shifts every later field.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.model.LoginParam;
import com.mirero.ecloud.utils.DBLog;

public final class In0022 extends IncomingMessage {

	private int mResult;
	private String mResultDesc;

	private Employee employee;
	private LoginParam loginParam;
	private int mSessionID;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();

		if (mResult == 0) {
			messenger.setSessionId(mSessionID);
		}
		messenger.onLogin(mResult, employee, loginParam);
		DBLog.writeLoseMesage("In0022:收到登录应答,Result="+mResult);
	}

	@Override
	public void decode(byte[] message) {
		super.decode(message);

		byte[] value = new byte[4];

		mResult = body[0];
		if (mResult != 0) {
			byte[] bResultDesc = new byte[256];
			// The description length is at body[1]; the text starts at offset 2 and is clipped to
			// 256 bytes.
			System.arraycopy(body, 2, bResultDesc, 0, Math.min(fieldLength(body, 1), bResultDesc.length));
			mResultDesc = new String(bResultDesc);

		} else {
			employee = new Employee();
			loginParam = new LoginParam();

			// The token length byte is at body[2]; with a length of 5 the token fills bytes 3 to 7
			// and readindex moves to 8.
			int readindex = 2;
			int len = fieldLength(body, readindex);
			byte[] b = new byte[len];
			System.arraycopy(body, readindex + 1, b, 0, len);
			employee.setToken(new String(b));
			readindex = readindex + 1 + len;


			b = new byte[128];
			// readindex is bumped past the length byte first, so the length is read at readindex -
			// 1 and the text starts at readindex.
			readindex++;
			len = fieldLength(body, readindex - 1);
			// Names over 128 bytes are cut in the buffer, but readindex still advances by the full
			// length so later fields stay aligned.
			System.arraycopy(body, readindex, b, 0, Math.min(len, b.length));
			String name = new String(b).trim();
			employee.setUsername(name);
			readindex = readindex + len;

			b = new byte[128];
			readindex++;
			len = fieldLength(body, readindex - 1);
			System.arraycopy(body, readindex, b, 0, Math.min(len, b.length));
			String usernameEn = new String(b).trim();
			employee.setUsernameEn(usernameEn);
			readindex += len;
			// Fixed-width fields follow: 4-byte session id, enterprise id and user id, one sex
			// byte, then 4-byte timestamps.
			System.arraycopy(body, readindex, value, 0, 4);
			mSessionID = bytes4ToInt(value);

			readindex += 4;
			System.arraycopy(body, readindex, value, 0, 4);
			int enterpriseid = bytes4ToInt(value);
			employee.setEnterpriseid(enterpriseid);

			// The enterprise id doubles as the company id.
			loginParam.setCompanyID(enterpriseid);

			readindex += 4;
			System.arraycopy(body, readindex, value, 0, 4);
			int userid = bytes4ToInt(value);
			employee.setUserid(userid);

			readindex += 4;
			employee.setSex(body[readindex]);
			readindex++;
			System.arraycopy(body, readindex, value, 0, 4);
			int etimestamp = bytes4ToInt(value);
			loginParam.setEtimestamp(etimestamp);

			readindex += 4;
			System.arraycopy(body, readindex, value, 0, 4);
			int dtimestamp = bytes4ToInt(value);
			loginParam.setDtimestamp(dtimestamp);

			readindex += 4;
			System.arraycopy(body, readindex, value, 0, 4);
			int utimestamp = bytes4ToInt(value);
			loginParam.setUtimestamp(utimestamp);

			readindex += 4;
			System.arraycopy(body, readindex, value, 0, 4);
			int dutimetamp = bytes4ToInt(value);
			loginParam.setDutimestamp(dutimetamp);

			readindex += 4;
			System.arraycopy(body, readindex, value, 0, 4);
			int selfinfotimetamp = bytes4ToInt(value);
			loginParam.setSelfInfoTime(selfinfotimetamp);

			readindex += 4;
			System.arraycopy(body, readindex, value, 0, 4);
			loginParam.freqContactTime = bytes4ToInt(value);

			readindex += 4;
			System.arraycopy(body, readindex, value, 0, 4);
			loginParam.freqDeptTime = bytes4ToInt(value);

			readindex += 4;
			System.arraycopy(body, readindex, value, 0, 4);
			loginParam.concernUserTime = bytes4ToInt(value);

			readindex += 4;
			System.arraycopy(body, readindex, value, 0, 4);
			loginParam.defaultFreqContactTime = bytes4ToInt(value);

			readindex += 4;
			System.arraycopy(body, readindex, value, 0, 4);
			loginParam.othersPortraitTime = bytes4ToInt(value);

			readindex += 4;
			System.arraycopy(body, readindex, value, 0, 4);
			loginParam.selfPortraitTime = bytes4ToInt(value);

			// The album update time takes the same value as selfPortraitTime.
			employee.setAlbumUpdateTime(bytes4ToInt(value));

			readindex += 4;
			System.arraycopy(body, readindex, value, 0, 4);
			int vgutimestamp = bytes4ToInt(value);
			loginParam.setVgutimestamp(vgutimestamp);

			readindex += 4;
			System.arraycopy(body, readindex, value, 0, 4);
			int ranktimestamp = bytes4ToInt(value);
			loginParam.setRanktimestamp(ranktimestamp);

			readindex += 4;
			System.arraycopy(body, readindex, value, 0, 4);
			int protimestamp = bytes4ToInt(value);
			loginParam.setProtimestamp(protimestamp);

			readindex += 4;
			System.arraycopy(body, readindex, value, 0, 4);
			int areatimestamp = bytes4ToInt(value);
			loginParam.setAreatimestamp(areatimestamp);

			readindex += 4;
			System.arraycopy(body, readindex, value, 0, 4);
			int specialWhileTimestamp = bytes4ToInt(value);
			loginParam.setSpecialTimeStamp(specialWhileTimestamp);

			readindex += 4;
			System.arraycopy(body, readindex, value, 0, 4);
			loginParam.specialWhiteTime = bytes4ToInt(value);

			readindex += 4;
			System.arraycopy(body, readindex, value, 0, 4);
			int servercurrenttime = bytes4ToInt(value);
			loginParam.setServercurrenttime(servercurrenttime);

			readindex += 4;
			// value shrinks to 2 bytes for purview and then becomes 80 bytes; later 2- and 4-byte
			// reads reuse that 80-byte buffer, and the helpers read only its leading bytes.
			value = new byte[2];
			System.arraycopy(body, readindex, value, 0, value.length);
			int purview = bytes2ToInt(value);
			loginParam.setPurview(purview);

			readindex += value.length;

			value = new byte[80];
			System.arraycopy(body, readindex, value, 0, value.length);
			byte[] value_carry = new byte[8];
			// Ten 8-byte entries, each a 4-byte key and a 4-byte attribute; b is reused from the
			// English-name step as scratch.
			int count = value.length / value_carry.length;
			for (int i = 0; i < count; i++) {
				System.arraycopy(value, i * value_carry.length, value_carry, 0, value_carry.length);
				System.arraycopy(value_carry, 0, b, 0, 4);
				int key = bytes4ToInt(b);
				System.arraycopy(value_carry, 4, b, 0, 4);
				int attr = bytes4ToInt(b);
				// bit i of purview enables the i-th attribute pair
				if ((pow(2, i) & purview) != 0) {
					loginParam.putPurviewAttr(key, attr);
				}
			}

			// All 80 bytes are skipped however many pairs purview kept.
			readindex += value.length;

			// 个人资料展示
			System.arraycopy(body, readindex, value, 0, 4);
			employee.selfInfoDisplay = bytes4ToInt(value);

			readindex += 4;
			System.arraycopy(body, readindex, value, 0, 4);
			employee.selfInfoEdit = bytes4ToInt(value);

			readindex += 4;
			// Single bytes like this are stored signed, so values above 127 read as negative.
			loginParam.cDeptUserLanguageDisplay = body[readindex];

			readindex++;
			System.arraycopy(body, readindex, value, 0, 2);
			loginParam.wGroupMaxMemberNum = bytes2ToInt(value);

			readindex += 2;
			System.arraycopy(body, readindex, value, 0, 2);
			loginParam.wPCMaxSendFileSize = bytes2ToInt(value);

			readindex += 2;
			loginParam.cMobileMaxSendFileSize = body[readindex];
			readindex++;
			loginParam.cPCGetStatusInterval = body[readindex];
			readindex++;
			loginParam.cPCSubscribeInterval = body[readindex];
			readindex++;
			loginParam.cMobileGetStatusInterval = body[readindex];

			readindex++;
			System.arraycopy(body, readindex, value, 0, 2);
			loginParam.wPCTempSubscribeMaxNum = bytes2ToInt(value);

			readindex += 2;
			System.arraycopy(body, readindex, value, 0, 2);
			loginParam.wGetStatusMaxNum = bytes2ToInt(value);

			readindex += 2;
			System.arraycopy(body, readindex, value, 0, 2);
			loginParam.wPCAliveMaxInterval = bytes2ToInt(value);

			readindex += 2;
			System.arraycopy(body, readindex, value, 0, 2);
			loginParam.wMobileAliveMaxInterval = bytes2ToInt(value);

			readindex += 2;
			System.arraycopy(body, readindex, value, 0, 2);
			loginParam.wPCSMSMaxLength = bytes2ToInt(value);

			readindex += 2;
			System.arraycopy(body, readindex, value, 0, 2);
			loginParam.wPCSMSSplitLength = bytes2ToInt(value);

			readindex += 2;
			loginParam.cMobileServiceExpiry = body[readindex];

			readindex++;
			System.arraycopy(body, readindex, value, 0, 2);
			loginParam.wMobileUploadRecentContact = bytes2ToInt(value);

			readindex += 2;
			System.arraycopy(body, readindex, value, 0, 2);
			loginParam.wPCUploadRecentContact = bytes2ToInt(value);

			readindex += 2;
			loginParam.cModifyPersonalAuditPeriod = body[readindex];

			readindex++;
			// Sync type is the last field read; any trailing bytes are ignored.
			loginParam.setSyntype(body[readindex]);
		}
	}

	/**
	 * Same clamp as in In0010: the unsigned length is capped by the bytes remaining after the
	 * length byte.
	 */
	private static int fieldLength(byte[] buf, int lenIndex) {
		int len = buf[lenIndex] & 0xFF;
		return Math.min(len, Math.max(0, buf.length - lenIndex - 1));
	}

	/**
	 * Integer power by repeated multiplication; with i at most 9 here, the largest value is 512.
	 */
	private int pow(int base, int i) {
		int result = 1;
		for (int j = 0; j < i; j++) {
			result *= base;
		}
		return result;
	}

}
