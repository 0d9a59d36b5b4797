/*
 * Background loop that asks the communication service to pull statuses for a list of ids, on a
 * schedule set by SetPullStatus. Type 3 waits until the oldest timestamp among the ids is 3
 * minutes old, and type 2 until the first id's timestamp is. Any other positive type waits 3
 * minutes, and 0 or below waits for a notify. Pause parks the type in formerPullType and sets 0,
 * and Restart puts it back.
 */
package com.mirero.ecloud.service;

import android.os.RemoteException;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.service.aidl.ICommunicationService;

public class PullStatusThread extends Thread {
    private ICommunicationService communicationService;
    private int[] idList;
    private boolean isRunning;
    private int pullType;
    private int formerPullType;
    private Object lock;
    private ECloudApp app;

    public PullStatusThread(ICommunicationService communicationService, ECloudApp app) {
        lock = new Object();
        isRunning = true;
        this.communicationService = communicationService;
        this.app = app;
        this.pullType = 0;
        this.formerPullType = 0;
    }

    @Override
    public void run() {
        while (isRunning) {
            synchronized (lock) {
                // 等待状态拉取时间
                try {
                    if (3 == pullType) {
                        // Types 2 and 3 read idList[0], so they need at least one id. A stamp set
                        // 60 s ago gives a wait of 180000 - 60000 = 120000 ms.
                        long minTime = app.GetStatusTimestamp(idList[0]);
                        for (int i = 0; i < idList.length; ++i) {
                            long tmpTime = app.GetStatusTimestamp(idList[i]);
                            if (minTime > tmpTime) {
                                minTime = tmpTime;
                            }
                        }
                        long expireTime = minTime + 3 * 60 * 1000;
                        long waittime = expireTime - System.currentTimeMillis();
                        if (waittime > 0) {
                            lock.wait(waittime);
                        } else {
                            // When even the oldest stamp is over 3 minutes old, this waits a full
                            // 3 minutes before pulling.
                            lock.wait(3 * 60 * 1000);
                        }
                    } else if (2 == pullType) {
                        long lastTime = app.GetStatusTimestamp(idList[0]);
                        long expireTime = lastTime + 3 * 60 * 1000;
                        long waittime = expireTime - System.currentTimeMillis();
                        // Unlike type 3, an expired stamp means no wait and an immediate pull,
                        // after which the stamp is reset below.
                        if (waittime > 0) {
                            lock.wait(waittime);
                        }
                    } else if (pullType > 0) {
                        lock.wait(3 * 60 * 1000);
                    } else {
                        lock.wait();
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                if (!isRunning) {
                    return;
                }

                // A pull follows every wakeup, whether the wait ran out or a notify cut it short;
                // type 0, set by Pause or stopPull, skips it.
                if (pullType > 0) {
                    try {
                        communicationService.pullStatus(pullType, idList);
                        if (2 == pullType) {
                            app.SetStatusTimestamp(idList[0], System.currentTimeMillis());
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        isRunning = false;
    }

    public void stopPull() {
        synchronized (lock) {
            this.isRunning = false;
            this.pullType = 0;
            lock.notify();
        }
    }

    public void SetPullStatus(int type, int[] userList) {
        synchronized (lock) {
            if (!isRunning) {
                isRunning = true;
                // Runs this same object's run on a new thread, since a Thread that has finished
                // can't be started again.
                new Thread(this).start();
            }
            this.pullType = type;
            this.idList = userList;
            // Assigned after pullType, so it equals the new type.
            this.formerPullType = this.pullType;
            lock.notify();
        }
    }

    public void Pause() {
        synchronized (lock) {
            this.formerPullType = this.pullType;
            this.pullType = 0;
            lock.notify();
        }
    }

    public void Restart() {
        synchronized (lock) {
            if (!isRunning) {
                isRunning = true;
                new Thread(this).start();
            }
            this.pullType = this.formerPullType;
            lock.notify();
        }
    }


}
