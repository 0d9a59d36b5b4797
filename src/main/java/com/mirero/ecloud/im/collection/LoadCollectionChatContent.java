/*
 * Background thread that runs paged favorites queries one request at a time. Requests queued by
 * notifyContentLoad are taken in order. For each, it counts matching records, derives the page
 * total from PAGESIZE, and loads the requested page if it exists. It then reports the page total,
 * the next page index and the rows to the listener. lastDate carries the update time of the last
 * row returned into the next query. stopLoad ends the loop.
 */
package com.mirero.ecloud.im.collection;

import com.mirero.ecloud.store.ChatDAO;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 执行收藏记录条件查询
 */
public class LoadCollectionChatContent extends Thread{
	
	private Vector<HistoryModel> queue;
	private LoadCollectionMessageLisenter lisenter;
	private ChatDAO chatDAO;
	private int userid;
	private boolean isRunning = true;
	/**
	 * Passed to the DAO as a position marker. It is reset to 0 for any request whose type is not
	 * 6, and after each non-empty page it holds that page's last update time.
	 */
	private int lastDate = 0;

	private static final int PAGESIZE = 100;

	public LoadCollectionChatContent(int userid,LoadCollectionMessageLisenter lisenter) {
		this.userid = userid;
		chatDAO     = ChatDAO.getInstance();
		queue       = new Vector<HistoryModel>();
		this.lisenter = lisenter;
	}

	@Override
	public void run() {
		while (isRunning) {
			HistoryModel m = null;
			synchronized (queue) {
				if (queue.isEmpty()) {
					if (!isRunning) {
						break;
					}
					try {
						queue.wait();
					} catch (InterruptedException ex) {
						break;
					}
				}
				// An empty queue after waking, as after stopLoad, marks the thread stopped and
				// ends it.
				if(!queue.isEmpty()){ 
					 m = queue.remove(0);
					}else{
						isRunning = false;
						break;
					}
			}
			if (m != null) {
				ArrayList<ChatFavoriteModel> messages = new ArrayList<ChatFavoriteModel>();
				if (m.type != 6) {
					lastDate = 0;
				}
				String searKey = m.queryParam;
				// 获得记录数
				int totalCount = chatDAO.getChatCollectionTotalCount(userid, m);
				// 获得当前是第几页
				int currentPage = m.currentPage;
				// 计算页数
				int left = totalCount % PAGESIZE;
				// Rounds the page count up: 250 records give 3 pages, 200 give 2, and 0 give 0.
				int pagetTotal = 0;
				if (left > 0) {
					pagetTotal = totalCount / PAGESIZE + 1;
				} else {
					pagetTotal = totalCount / PAGESIZE;
				}

				// Only an existing page is queried. With 3 pages, a request for page 3 loads
				// nothing and reports page 3 with an empty list; a loaded page reports the next
				// index.
				if (currentPage <= pagetTotal - 1) {
					// 执行查询
					chatDAO.loadCollectionChatContent(PAGESIZE, currentPage, m, messages, userid,lastDate);
					currentPage++;
				}
				if(messages.size()>0){
					ChatFavoriteModel lastMessage = messages.get(messages.size()-1);
					lastDate = lastMessage.getUpdatetime();
				}
				// Called on this thread even when no rows were loaded.
				lisenter.loadComplete(pagetTotal, currentPage, messages);
			}
		}
	}

	public void notifyContentLoad(HistoryModel m) {
		synchronized (queue) {
			queue.add(m);
			// Wakes the waiting loop so the new request is processed.
			queue.notifyAll();
		}
	}
	
	public void stopLoad() {
		synchronized (queue) {
			isRunning = false;
			queue.notifyAll();
		}
	}
	
	public boolean isRunning(){
		return isRunning;
	}
	
	public interface LoadCollectionMessageLisenter{
		void loadComplete(int pagetTotal,int currentPage,ArrayList<ChatFavoriteModel> messages);
	}
	
	/**
	 * A non-static inner class, so callers create it through a worker instance.
	 */
	public class HistoryModel{
		public int type;
		public String queryParam;
		public int currentPage;
	}
}
