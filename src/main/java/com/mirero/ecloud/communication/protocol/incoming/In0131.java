/*
 * Decodes the company's special (black) list and white list reply and hands the result code,
 * company id and both lists to the session's messenger. decode reads two 4-byte ints and then
 * calls decodeLists to walk the special records and then the white records with one running
 * offset; In0132 reuses decodeLists after its own header. messageReceived only forwards fields, so
 * decode has to run on the message first or the messenger gets zeros and empty lists.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.SpecialMemberModel;
import com.mirero.ecloud.model.WhiteMemberModel;

import java.util.ArrayList;

/**
 * 特殊人员（黑名单）与白名单下载应答（Out0130）
 * Body: result 4, company id 4, then the two lists: special count 2, count x 7 bytes (special id
 * 4, id type 1, hide type 1, oper type 1); white count 2, count x 10 bytes (special id 4, white id
 * 4, id type 1, oper type 1).
 */
public final class In0131 extends IncomingMessage {

	private int result;
	private int companyid;
	/**
	 * Created once per instance and only appended to, so each decode adds records in wire order
	 * after any already present.
	 */
	private ArrayList<SpecialMemberModel> specials = new ArrayList<SpecialMemberModel>();
	private ArrayList<WhiteMemberModel> whites = new ArrayList<WhiteMemberModel>();

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onSpecialListGeted(result, companyid, specials, whites);
	}

	@Override
	public void decode(byte[] msg) {
		// Everything below indexes the inherited body from offset 0 once super.decode(msg) has
		// run.
		super.decode(msg);
		int offset = 0;
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, tmp.length);
		result = bytes4ToInt(tmp);
		offset += tmp.length;

		System.arraycopy(body, offset, tmp, 0, tmp.length);
		companyid = bytes4ToInt(tmp);
		offset += tmp.length;

		// The lists start at body offset 8, right after result and company id.
		decodeLists(body, offset, specials, whites);
	}

	/** Reads the special list and then the white list from offset; In0132 carries the same lists. */
	static void decodeLists(byte[] body, int offset, ArrayList<SpecialMemberModel> specials,
			ArrayList<WhiteMemberModel> whites) {
		// The 4-byte scratch array is reused for 2-byte counts and 4-byte ids alike.
		byte[] tmp = new byte[4];
		System.arraycopy(body, offset, tmp, 0, 2);
		int count = bytes2ToInt(tmp);
		offset += 2;
		// Caps the announced count at the whole 7-byte records left, so an oversized count stops
		// early; e.g. 20 bytes left gives 20/7 = 2 records even if 5 were announced.
		count = Math.min(count, Math.max(0, (body.length - offset) / 7));
		for (int i = 0; i < count; i++) {
			SpecialMemberModel special = new SpecialMemberModel();
			System.arraycopy(body, offset, tmp, 0, 4);
			special.setSpecialId(bytes4ToInt(tmp));
			offset += 4;
			special.setIdType(body[offset]);
			offset++;
			special.setHideType(body[offset]);
			offset++;
			special.setOperType(body[offset]);
			offset++;
			specials.add(special);
		}

		// The white count follows directly after the last special record, so its position depends
		// on how many specials were read.
		System.arraycopy(body, offset, tmp, 0, 2);
		count = bytes2ToInt(tmp);
		offset += 2;
		// Same cap with 10-byte white records, measured from the offset left after the special
		// list.
		count = Math.min(count, Math.max(0, (body.length - offset) / 10));
		for (int i = 0; i < count; i++) {
			WhiteMemberModel white = new WhiteMemberModel();
			System.arraycopy(body, offset, tmp, 0, 4);
			white.setSpecialId(bytes4ToInt(tmp));
			offset += 4;
			System.arraycopy(body, offset, tmp, 0, 4);
			white.setWhiteId(bytes4ToInt(tmp));
			offset += 4;
			white.setIdType(body[offset]);
			offset++;
			white.setOperType(body[offset]);
			offset++;
			whites.add(white);
		}
	}

}
