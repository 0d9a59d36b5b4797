package com.mirero.ecloud.service;

import com.mirero.ecloud.utils.DBLog;

/**
 * Heartbeat for devices where the repeating alarm is not reliable ("MI" models): calls
 * CommunicationService.keepAlive() every KEEP_ALIVE_INTERVAL until stopAlive().
 */
public class AliveThread extends Thread {
	private final CommunicationService service;
	private final Object lock = new Object();
	private volatile boolean isRunning;

	public AliveThread(CommunicationService service) {
		super("AliveThread");
		this.service = service;
		this.isRunning = true;
	}

	@Override
	public void run() {
		while (isRunning) {
			synchronized (lock) {
				try {
					lock.wait(CommunicationService.KEEP_ALIVE_INTERVAL);
				} catch (InterruptedException e) {
					break;
				}
			}
			if (!isRunning) {
				break;
			}
			service.keepAlive();
		}
		DBLog.writeLoseMesage("AliveThread stopped");
	}

	public void stopAlive() {
		isRunning = false;
		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
