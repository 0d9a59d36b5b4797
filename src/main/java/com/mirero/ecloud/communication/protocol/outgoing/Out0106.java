/*
 * Encodes a 33-byte request under function number 106 with a user id, an enterprise id, a device
 * byte, three one-byte type values and three 4-byte time values. The constructor stores the values
 * and the getters return the three type values. encode() writes everything at fixed offsets after
 * the 8-byte header.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public class Out0106 extends OutgoingMessage {
	private final int mUserid;
	private final int menterpriseid;

	private int typeDept;
	private int typeDeptUser;
	private int typeUser;

	private int timeDept;
	private int timeDeptUser;
	private int timeUser;

	public Out0106(int userid, int enterpriseid, int type_dept, int type_deptuser, int type_user, int time_dept, int time_deptuser, int time_user) {
		super();
		this.mUserid = userid;
		this.menterpriseid = enterpriseid;

		this.typeDept = type_dept;
		this.typeDeptUser = type_deptuser;
		this.typeUser = type_user;

		this.timeDept = time_dept;
		this.timeDeptUser = time_deptuser;
		this.timeUser = time_user;

		this.functionNo = 106;
	}

	public int getTypeDept() {
		return typeDept;
	}

	public int getTypeDeptUser() {
		return typeDeptUser;
	}

	public int getTypeUser() {
		return typeUser;
	}

	@Override
	public byte[] encode() {
		// 12 bytes for the header and user id, plus 21 more: enterprise id 4, device 1, a zero
		// byte, three type bytes and three 4-byte times.
		length = 21 + 12;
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
		intToBytes4(mUserid, tmpNum);
		System.arraycopy(tmpNum, 0, content, position, 4);

		// 写入企业ID
		position = position + 4;
		intToBytes4(menterpriseid, tmpNum);
		System.arraycopy(tmpNum, 0, content, position, 4);

		// 设备类型 1表示Android
		position = position + 4;
		byte[] temp = new byte[1];
		temp[0] = (byte) 1;
		System.arraycopy(temp, 0, content, position, 1);

		// The type bytes are written by index rather than through position. Offset 17 is set to 0,
		// and offsets 18 to 20 take typeDept, typeDeptUser and typeUser, each cut to its low 8
		// bits by the cast.
		content[position + 1] = 0;
		content[position + 2] = (byte) (this.typeDept);
		content[position + 3] = (byte) (this.typeDeptUser);
		content[position + 4] = (byte) (this.typeUser);

		// Adding 5 moves position from 16 to 21, past the device byte, the zero byte and the three
		// type bytes, so the times land at 21, 25 and 29.
		position = position + 5;

		intToBytes4(timeDept, tmpNum);
		System.arraycopy(tmpNum, 0, content, position, 4);

		position = position + 4;
		intToBytes4(timeDeptUser, tmpNum);
		System.arraycopy(tmpNum, 0, content, position, 4);

		position = position + 4;


		intToBytes4(timeUser, tmpNum);
		System.arraycopy(tmpNum, 0, content, position, 4);

		return content;
	}
}
