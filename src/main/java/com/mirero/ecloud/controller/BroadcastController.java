/*
 * Pages through a user's broadcast list 30 rows at a time and deletes broadcasts. currentPage
 * advances after each load and is never reset, so repeated loadBroadcas calls return pages in
 * order and then empty lists. The constructor fires change notifications on the broadcast and chat
 * URIs.
 */
package com.mirero.ecloud.controller;

import android.content.Context;

import com.mirero.ecloud.im.data.Broadcast;
import com.mirero.ecloud.im.data.Chat;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.PlatFormDao;

import java.util.ArrayList;

public class BroadcastController {
	private static final int PAGESIZE = 30;
	private int mUserid = 0;
	private int totalCount = 0;
	private int totalPage = 0;
	private int currentPage = 0;
	private ChatDAO chatDao;
	public BroadcastController(Context context,int userid){
		this.chatDao=ChatDAO.getInstance();
		this.mUserid = userid;
		context.getContentResolver().notifyChange(Broadcast.CONTENT_URI, null);
		context.getContentResolver().notifyChange(Chat.CONTENT_URI, null);
	}
	/**
	 * totalPage is recomputed on every call, so rows added meanwhile extend paging. Example: 61
	 * rows give 2 full pages plus 1 partial page, so 3 pages (0–2).
	 */
	public ArrayList<com.mirero.ecloud.model.Broadcast> loadBroadcas() {
		ArrayList<com.mirero.ecloud.model.Broadcast> broadcastdata = new ArrayList<com.mirero.ecloud.model.Broadcast>();
		totalCount = chatDao.getBroadcastCount(mUserid);
		int subtotalCount = totalCount % PAGESIZE;
		totalPage = totalCount / PAGESIZE;
		if (subtotalCount > 0) {
			totalPage = totalPage + 1;
		}
		if (currentPage <= (totalPage - 1)) {
			chatDao.loadBroadcasts(mUserid, PAGESIZE,
					currentPage, broadcastdata);
			currentPage++;
		}
		return broadcastdata;
	}
	public int getTotalPage() {
		return totalPage;
	}
	public int getCurrentPage() {
		return currentPage;
	}
	
	public void deleteBroadcast(int id){
		chatDao.deleteBroadcast(id);
	}
	/**
	 * Deletes all of the user's broadcasts, then marks them read and recounts the user's unread
	 * total.
	 */
	public void deleteBroadcasts(){
		chatDao.deleteBroadcasts(mUserid);
		chatDao.updateBroadcastRead(mUserid);
		PlatFormDao.getInstance().updateUnReadCount(mUserid);
	}
	/**
	 * True once currentPage has passed the last page, and also when there are no rows, since
	 * totalPage is then 0.
	 */
	public boolean isPageEnd(){
		return  currentPage > (totalPage - 1);
	}
}
