/*
 * Background thread that drives reconnects for CommunicationService. It sleeps until notifyConnect
 * sets isConnecting, then retries through reconnectIfNecessary with growing pauses. It stops when
 * notifyConnected or notifyCancelConnect clears the flag, when the network stays gone too long, or
 * when stopSchedule clears isRunning. Every wait is on lock, which releases it, so the notify
 * methods can wake the loop during any pause. Each round ends with a reconnect broadcast before
 * the thread waits for the next notifyConnect.
 */
package com.mirero.ecloud.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.utils.DBLog;

/**
 * 安排下次重连的后台线程
 *
 */
public class ScheduleReconnect extends Thread {
    private boolean isRunning;
    private boolean isConnecting;
    private Object lock;
    private CommunicationService communicationService;
    private ConnectivityManager mConnMan;

    public ScheduleReconnect(CommunicationService communicationService) {
        lock = new Object();
        this.communicationService = communicationService;
        mConnMan = (ConnectivityManager) communicationService.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void run() {
        isRunning = true;

        while (isRunning) {
            Log.i("ScheduleReconnect", "等待接收重连计划");
            DBLog.writeLoseMesage("ScheduleReconnect:等待接收重连计划");
            synchronized (lock) {
                try {
                    // The loop guards against wakeups that bring no pending request.
                    while (!isConnecting && isRunning) {
                        lock.wait();
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (!isRunning) {
                    return;
                }

                // reconnectCount sets the pause before each try. count tracks the 5-second checks
                // made without a network, and it is not reset when the network returns.
                int reconnectCount = 1; // 重连次数
                int count = 0;
                while (isConnecting&&isRunning) {
                    if (!isNetworkAvailable()) {
                        Log.i("ScheduleReconnect", "暂时无网络连接，取消本次重连");
                        DBLog.writeLoseMesage("ScheduleReconnect:暂时无网络连接，取消本次重连");

                        // Checks with count 0 to 4 each wait 5 seconds, about 25 seconds in all.
                        // The sixth check without a network gives up: it clears isConnecting,
                        // marks the app offline, broadcasts a disconnect and clears out0069Queue.
                        if (count < 5) {
                            count += 1;
                            try {
                                lock.wait(5 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            continue;
                        } else {
                            isConnecting = false;
                            ECloudApp.i().setConnect(false);
                            ECloudApp.i().setNoNetwork(true);

                            ECloudApp.i().clearUserLogintype();

                            // 发送断开连接广播
                            Intent disconnectIntent = new Intent("com.mirero.ecloud.im.disconnect");
                            communicationService.sendBroadcast(disconnectIntent);

                            communicationService.out0069Queue.clear();
                        }
                    } else {
                        // The first try after a spell with no network clears the app's no-network
                        // flag and sends a disconnect broadcast.
                        if (ECloudApp.i().isNoNetwork()) {
                            ECloudApp.i().setNoNetwork(false);
                            Intent loadingIntent = new Intent(
                                    "com.mirero.ecloud.im.disconnect");
                            communicationService.sendBroadcast(loadingIntent);
                        }
                        Log.i("ScheduleReconnect", "接收到重连计划，10秒后执行重连");
                        DBLog.writeLoseMesage("ScheduleReconnect:接收到重连计划，10秒后执行重连");

                        // The 1st try has no pause, the 2nd waits 5 s and the 3rd onward wait 10
                        // s. If notifyConnected or a cancel lands during a pause, the try below
                        // still runs before the loop checks isConnecting again.
                        if (reconnectCount > 5) {
                            try {
                                lock.wait(10 * 1000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        } else if (reconnectCount > 1) {
                            try {
                                if (reconnectCount < 3) {
                                    lock.wait(5 * 1000);
                                } else {
                                    lock.wait(10 * 1000);
                                }
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                        // On the 6th try the app is marked disconnected and the disconnect
                        // broadcast goes out once, but tries go on every 10 seconds until the flag
                        // is cleared.
                        if (reconnectCount == 6) {
                            ECloudApp.i().setConnect(false);

                            ECloudApp.i().clearUserLogintype();

                            // 发送断开连接广播
                            Intent disconnectIntent = new Intent("com.mirero.ecloud.im.disconnect");
                            communicationService.sendBroadcast(disconnectIntent);
                            communicationService.out0069Queue.clear();
                        }

                        if(isRunning){
                            Log.i("ScheduleReconnect", "开始执行重连");
                            DBLog.writeLoseMesage("ScheduleReconnect:开始执行重连");
                            // Once a reconnect has started, waits up to 30 s for notifyConnected
                            // to report the login reply.
                            if (communicationService.reconnectIfNecessary()) {
                                Log.i("ScheduleReconnect", "已经完成重连，等待接收登录应答");
                                DBLog.writeLoseMesage("ScheduleReconnect:已经完成重连，等待接收登录应答");
                                try {
                                    lock.wait(30 * 1000);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }else{
                            break;
                        }
                        reconnectCount++;
                    }
                }
                Intent reconnectIntent = new Intent("com.mirero.ecloud.im.reconnect");
                ECloudApp.i().sendBroadcast(reconnectIntent);
            }
        }
    }

    /**
     * Checked outside the lock as a quick path: a second request while one is running only marks
     * the app as connecting again.
     */
    public void notifyConnect() {
        if (isConnecting) {
            ECloudApp.i().setConnecting(true);
            Log.i("ScheduleReconnect", "正在重连");
            DBLog.writeLoseMesage("notifyConnect() 正在重连");
            return;
        }

        synchronized (lock) {
            isConnecting = true;
            ECloudApp.i().setConnecting(true);
            // 发送“正在重连”广播
            Intent reconnectIntent = new Intent(
                    "com.mirero.ecloud.im.reconnect");
            ECloudApp.i().sendBroadcast(reconnectIntent);
            lock.notify();
        }
    }

    /**
     * 收到登录应答消息
     */
    public void notifyConnected() {
        // Acts only while a reconnect is running; the notify wakes the loop from any pause so it
        // leaves and broadcasts the reconnect action.
        if (isConnecting) {
            Log.i("ScheduleReconnect", "收到登录应答");
            DBLog.writeLoseMesage("ScheduleReconnect:收到登录应答");
            synchronized (lock) {
                isConnecting = false;
                lock.notify();
            }
        }
    }

    /**
     * 取消正在进行的重连
     */
    public void notifyCancelConnect() {
        if (isConnecting) {
            Log.i("ScheduleReconnect", "取消重连");
            DBLog.writeLoseMesage("ScheduleReconnect:取消重连");
            synchronized (lock) {
                isConnecting = false;
                lock.notify();
            }
        }
    }

    public void stopSchedule() {
        // Set before the wake-up so the woken loop sees it and returns.
        isRunning = false;
        // the caller holds the service's lock, which a running reconnect waits for while it holds this one
        new Thread(new Runnable() {
            public void run() {
                synchronized (lock) {
                    lock.notify();
                }
            }
        }).start();
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    /**
     * 检测网络是否可以连接
     */
    private boolean isNetworkAvailable() {
        // True only when an active network exists and is connected; each outcome is written to
        // DBLog.
        NetworkInfo mNetworkInfo = mConnMan.getActiveNetworkInfo();
        if (mNetworkInfo == null) {
            DBLog.writeLoseMesage("isNetworkAvailable()  无网络");
            return false;
        } else {
            if (mNetworkInfo.isConnected()) {
                DBLog.writeLoseMesage("isNetworkAvailable()  有网络有连接");
                return true;
            }
        }
        DBLog.writeLoseMesage("isNetworkAvailable()  有网络但无连接");
        return false;
    }
}
