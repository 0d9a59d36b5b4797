/*
 * Loads chat history for one chat and user on a background thread, one page at a time. Callers
 * queue HistoryModel requests through notifyContentLoad, and run handles them in arrival order.
 * For each request it counts the matching messages, loads at most one page of 100 through ChatDAO
 * and passes the page to the listener. lastDate carries the chat time of the last loaded message
 * forward, and only a request of type 2 keeps it.
 */
package com.mirero.ecloud.service;

import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.store.ChatDAO;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 拉取历史消息的异步线程
 */
public class LoadHistoryChatContent extends Thread {
    private Vector<HistoryModel> queue;
    private boolean isRunning;
    /**
     * Chat time of the last message of the page loaded before; 0 when nothing is carried over.
     */
    private int lastDate = 0;
    private ChatDAO chatDAO;
    private int userid;
    private String chatid;

    private LoadHistoryMessageLisenter lisenter;
    private static final int PAGESIZE = 100;

    public LoadHistoryChatContent(int userid, String chatid,LoadHistoryMessageLisenter lisenter) {
        this.isRunning = true;
        this.userid = userid;
        this.chatid = chatid;
        this.chatDAO = ChatDAO.getInstance();
        this.queue = new Vector<HistoryModel>();
        this.lisenter = lisenter;
    }

    @Override
    public void run() {
        while (isRunning) {
            // 如果队列为空，等待消息
            synchronized (queue) {
                if (queue.isEmpty()) {
                    if (!isRunning)
                        return;
                    else {
                        try {
                            // Releases the queue lock while waiting, so notifyContentLoad and
                            // stopLoad can get in; an interrupt ends the thread.
                            queue.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }

                // 如果还是为空，退出线程
                if (queue.isEmpty()) {
                    // Reached when stopLoad woke the wait with nothing queued.
                    isRunning = false;
                    return;
                }

                HistoryModel model = queue.remove(0);
                ArrayList<ChatContentModel> models = new ArrayList<ChatContentModel>();
                // Any other type starts over; type 2 continues after the last page this thread
                // loaded.
                if (model.type != 2) {
                    lastDate = 0;
                }
                String queryParam = model.queryParam;

                int totalcount = chatDAO.getChatContentTotalCount(chatid, userid, queryParam);
                int currentPage = model.currentPage;

                // Rounds the page count up: 250 messages give 2 full pages plus 1, so 3 pages,
                // numbered 0 to 2.
                int remainder = totalcount%PAGESIZE;
                int totalPages = totalcount/PAGESIZE;
                if(remainder > 0) {
                    totalPages += 1;
                }

                // Pages are 0-based, so with 3 pages a request for page 3 loads nothing, and the
                // listener gets an empty list with currentPage still 3; with 0 messages nothing is
                // ever loaded.
                if(currentPage <= (totalPages - 1)) {
                    chatDAO.loadHistoryChatContent(chatid, PAGESIZE, currentPage, queryParam, models,userid,lastDate);
                    ++currentPage;
                }

                if(models.size() > 0) {
                    // The listener below runs on this thread with the queue lock held, so
                    // notifyContentLoad waits until it returns.
                    lastDate = models.get(models.size() - 1).getChattime();
                }

                /** 返回数据*/
                lisenter.loadComplete(totalPages,currentPage,models);
            }
        }
    }

    /**
     * 通知可以从数据库加载数据了
     */
    public void notifyContentLoad(HistoryModel model) {
        synchronized (queue) {
            queue.add(model);
            queue.notifyAll();
        }
    }

    /**
     * 停止线程
     */
    public void stopLoad() {
        synchronized (queue) {
            this.isRunning = false;
            queue.notifyAll();
        }
    }

    public boolean isRunning() {
        return this.isRunning;
    }

    /**
     * An inner class, so instances are made through a loader, as loader.new HistoryModel();
     * queryParam goes to both the count and the page query.
     */
    public class HistoryModel {
        public int type;
        public int currentPage;
        public String queryParam;
    }

    public interface LoadHistoryMessageLisenter {
        public void loadComplete(int totalPages,int currentPage,ArrayList<ChatContentModel> models);
    }
}
