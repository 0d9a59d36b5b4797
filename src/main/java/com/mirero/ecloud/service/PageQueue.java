package com.mirero.ecloud.service;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The page hand-off of the contact sync threads: the socket thread adds the pages, the sync
 * thread takes them until the last page was flagged, or until none arrives for 40 seconds.
 */
class PageQueue<P> {
    private Vector<P> queue = new Vector<P>();
    // Running from construction on, so an end flag that arrives before the taker starts is kept.
    private boolean isRunning = true;

    /**
     * Pass isEnd only with the last page (it may come before the sync thread is running).
     */
    void add(P page, boolean isEnd) {
        synchronized (queue) {
            if (isEnd) {
                isRunning = false;
            }
            queue.add(page);
            queue.notifyAll();
        }
    }

    /**
     * The pages in order, a null page included, once the last one was flagged or none came for
     * 40 seconds.
     */
    ArrayList<P> takeAll() {
        ArrayList<P> pages = new ArrayList<P>();
        while (true) {
            synchronized (queue) {
                if (queue.isEmpty()) {
                    if (!isRunning) {
                        break;
                    } else {
                        try {
                            // wait releases the lock so add can enqueue. If 40 seconds pass and
                            // the queue is still empty, the loop ends without the end flag.
                            queue.wait(40 * 1000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                if (!queue.isEmpty()) {
                    pages.add(queue.remove(0));
                } else {
                    break;
                }
            }
        }
        return pages;
    }

    /**
     * Whether the last page was flagged (after a timeout it was not).
     */
    boolean endSeen() {
        return !isRunning;
    }
}
