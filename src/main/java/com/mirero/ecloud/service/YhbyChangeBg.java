/*
 * Delivers background-change events to a ChatScreen after a delay. notifyChanged queues an event
 * type, and the thread takes each in order, waiting 800 ms for type 1 and 500 ms for any other. It
 * then posts the event to handler, which calls screen.YhbyChangedBg on the thread the handler was
 * created on.
 */
package com.mirero.ecloud.service;

import android.os.Handler;
import android.os.Message;

import com.mirero.ecloud.ui.ChatScreen;

import java.util.Vector;

/**
 * 格调变化
 *
 */
public class YhbyChangeBg extends Thread {
    private ChatScreen screen;
    private Vector<Integer> queue;
    private boolean isRunning;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.what carries the queued event type.
            screen.YhbyChangedBg(msg.what);
        }
    };

    public YhbyChangeBg(ChatScreen screen) {
        queue = new Vector<Integer>();
        isRunning = true;
        this.screen = screen;
    }

    @Override
    public void run() {
        while (isRunning) {
            synchronized (queue) {
                if (queue.isEmpty()) {
                    if (!isRunning)
                        return;
                    else {
                        try {
                            queue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (!queue.isEmpty()) {
                    Integer msgType = queue.remove(0);
                    if(msgType == 1){
                        try {
                            pause(800);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }else{
                        try {
                            pause(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // If stopYhby cut the pause short, the event in hand is still sent before the
                    // loop ends.
                    handler.sendEmptyMessage(msgType);
                } else {
                    // Reached when stopYhby woke the thread with nothing queued.
                    isRunning = false;
                    return;
                }
            }
        }
    }

    public void notifyChanged(int msgType) {
        synchronized (queue) {
            queue.add(msgType);
            queue.notify();
        }

    }

    /**
     * Waits on queue, so the caller must hold its lock; the wait releases it so notifyChanged and
     * stopYhby can run. A notify for a new item only resumes the wait for the time left, and only
     * a false isRunning ends it early.
     */
    private void pause(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        long left;
        while (isRunning && (left = end - System.currentTimeMillis()) > 0) {
            queue.wait(left);
        }
    }

    public void stopYhby() {
        synchronized (queue) {
            isRunning = false;
            queue.notifyAll();
        }
    }

}
