/*
 * Base for client requests: subclasses build the wire bytes in encode, and those returning true
 * from isSupportTransactionId get an id from ECloudSession so the reply can be matched to them.
 */
package com.mirero.ecloud.communication.protocol;

public abstract class OutgoingMessage {

	protected int functionNo;
	protected int length;
	protected int transactionId;

	protected byte[] content;

	public OutgoingMessage() {
		super();
	}

	public abstract byte[] encode();

	public int getFunctionNo() {
		return functionNo;
	}

	public int getTransactionId() {
		return transactionId;
	}

	public boolean isSupportTransactionId() {
		return false;
	}

	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}

	/**
	 * Writes the low 16 bits big-endian, so 0x1234 becomes {0x12, 0x34} and higher bits are
	 * dropped.
	 */
	protected static final void intToBytes2(int i, byte[] bytes) {
		bytes[0] = (byte) ((i & 0xFF00) >> 8);
		bytes[1] = (byte) (i & 0xFF);
	}

	protected static void intToBytes4(int i, byte[] bytes) {
		bytes[3] = (byte) ((i) & 0xFF);
		bytes[2] = (byte) ((i & 0xFF00) >> 8);
		bytes[1] = (byte) ((i & 0xFF0000) >> 16);
		bytes[0] = (byte) ((i & 0xFF000000) >> 24);
	}
}
