package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.im.collection.ChatFavoriteModel;

/**
 * 收藏变更通知：与Out0208报文体相同（去掉8字节报文头后的偏移）
 * Body: company id 4, user id 4, terminal 1, operate type 1, length 2, length 2, then
 * for operate type 3: count 2, count x message id 8;
 * otherwise: collection id 4, operator id 4, timestamp 4, update type 1, sender id 4, is group 1,
 * group id 8, 12 zero bytes, message id 8, send time 4, message type 2, length 2, and from 68:
 * type 0: 10 zero bytes then the text; type 7: 10 zero bytes, file length 4, file name 301, url
 * 41, text 50; other types: file length 4, file name 301, url 41.
 */
public final class In0210 extends IncomingMessage {

	private ChatFavoriteModel model = new ChatFavoriteModel();
	private int count;
	private long[] ids = new long[0];

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.collectionNotice(model, count, ids);
	}

	@Override
	public void decode(byte[] msg) {
		super.decode(msg);
		byte[] tmp = new byte[4];
		byte[] tmp8 = new byte[8];
		int type = body[9];
		model.setUpdatetype(type);

		if (type == 3) {
			System.arraycopy(body, 14, tmp, 0, 2);
			count = bytes2ToInt(tmp);
			count = Math.min(count, Math.max(0, (body.length - 16) / 8));
			ids = new long[count];
			int offset = 16;
			for (int i = 0; i < count; i++) {
				System.arraycopy(body, offset, tmp8, 0, 8);
				ids[i] = ByteBufferUtils.bytes8ToLong(tmp8);
				offset += 8;
			}
			return;
		}

		System.arraycopy(body, 14, tmp, 0, 4);
		model.setId(bytes4ToInt(tmp));
		System.arraycopy(body, 22, tmp, 0, 4);
		model.setUpdatetime(bytes4ToInt(tmp));
		System.arraycopy(body, 27, tmp, 0, 4);
		model.setSerder(bytes4ToInt(tmp));
		model.setIsgroup(body[31]);
		System.arraycopy(body, 32, tmp8, 0, 8);
		model.setGroupid(String.valueOf(ByteBufferUtils.bytes8ToLong(tmp8)));
		System.arraycopy(body, 52, tmp8, 0, 8);
		model.setMsg_id(ByteBufferUtils.bytes8ToLong(tmp8));
		System.arraycopy(body, 60, tmp, 0, 4);
		model.setSendtime(String.valueOf(bytes4ToInt(tmp)));
		System.arraycopy(body, 64, tmp, 0, 2);
		int msgType = bytes2ToInt(tmp);
		model.setMsg_type(msgType);

		if (msgType == 0) {
			model.setMessage(new String(body, 78, Math.max(0, body.length - 78)).trim());
		} else if (msgType == 7) {
			System.arraycopy(body, 78, tmp, 0, 4);
			model.setFilelen(String.valueOf(bytes4ToInt(tmp)));
			model.setFileName(new String(body, 82, 301).trim());
			model.setFileurl(new String(body, 383, 41).trim());
			model.setMessage(new String(body, 424, 50).trim());
		} else {
			System.arraycopy(body, 68, tmp, 0, 4);
			model.setFilelen(String.valueOf(bytes4ToInt(tmp)));
			model.setFileName(new String(body, 72, 301).trim());
			model.setFileurl(new String(body, 373, 41).trim());
		}
	}

}
