/*
 * Base for decoded server messages: decode splits a frame into an 8-byte big-endian header (2-byte
 * length, 2-byte function number, 4-byte transaction id) and a body, and subclasses override
 * decode to parse the body and messageReceived to act on it.
 */
package com.mirero.ecloud.communication.protocol;

import android.util.Log;

public abstract class IncomingMessage {
	protected int length;
	protected int functionNo;
	protected int transactionId;

	protected byte[] body;

	public IncomingMessage() {
		super();
	}

	public OutgoingMessage getOutgoingMessage() {
		return outgoingMessage;
	}

	public void setOutgoingMessage(OutgoingMessage outgoingMessage) {
		this.outgoingMessage = outgoingMessage;
	}

	public int getTransactionId() {
		return transactionId;
	}

	public int getFunctionNo() {
		return functionNo;
	}

	private OutgoingMessage outgoingMessage;

	/**
	 * Big-endian: {0x00, 0x00, 0x01, 0x02} gives 258.
	 */
	protected static final int bytes4ToInt(byte[] bytes) {
		// 4byte
		return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8)
				| ((bytes[3] & 0xFF));
	}

	protected static final int bytes2ToInt(byte[] bytes) {
		// 2byte
		return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
	}

	/**
	 * Returns the first byte sign-extended, so 0xFF gives -1.
	 */
	protected static final int bytesToInt(byte[] bytes) {
		// 1byte
		return bytes[0];
	}

	public void decode(byte[] message) {

		byte[] value = new byte[4];
		// get length
		System.arraycopy(message, 0, value, 0, 2);
		length = bytes2ToInt(value);

		// get functionno ;功能号2byte
		System.arraycopy(message, 2, value, 0, 2);
		functionNo = bytes2ToInt(value);

		// get transactionid ;消息序列4byte
		value = new byte[4];
		System.arraycopy(message, 4, value, 0, 4);
		transactionId = bytes4ToInt(value);

		// get body
		value = new byte[Math.max(0, Math.min(length, message.length) - 8)];
		// The body runs from offset 8 up to the smaller of the header length and the array length;
		// a 20-byte array with length 12 yields 4 body bytes, and a length under 8 yields an empty
		// body.
		System.arraycopy(message, 8, body = value, 0, value.length);

		Log.i("IncomingMessage", String.format("收到消息功能号：%d", functionNo));

	}

	/**
	 * Does nothing by default; ECloudSession calls it after attaching any matching request.
	 */
	public void messageReceived(ECloudSession session) {

	}

}
