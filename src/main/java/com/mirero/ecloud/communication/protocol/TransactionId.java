/*
 * Hands out increasing positive ids under a lock; past Integer.MAX_VALUE the overflowed value
 * resets to 1.
 */
package com.mirero.ecloud.communication.protocol;

/**
 * 消息序列号生成器：每个会话从1开始递增，回绕后跳过0
 */
public final class TransactionId {

	private int transactionId = 0;

	public synchronized int nextTransactionId() {
		transactionId++;
		if (transactionId <= 0) {
			transactionId = 1;
		}
		return transactionId;
	}
}
