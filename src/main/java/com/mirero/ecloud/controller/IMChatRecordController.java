/*
 * Pages one user's chat records out of ChatDAO fifty at a time, and deletes chat history together
 * with its stored files in the background. Each load call recomputes the page count, reads the
 * page at the cursor and then moves the cursor forward. isPageEnd and getCurrentPage read that
 * cursor, and resetCurrentPage rewinds it. Both delete methods show a modal progress dialog and
 * start DeleteChatTask on the thread pool, which clears database rows, group timespans and a
 * directory, then dismisses the dialog.
 */
package com.mirero.ecloud.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.ui.ChatRecordScreen;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;

public class IMChatRecordController {
	private Context context;
	private ChatDAO chatDao;
	private ProgressDialog progressDialog;
	
	private int mUserid = 0;
	private String usercode = "";
	private int totalCount = 0;
	private int totalPage = 0;			//总记录页数
	private int currentPage = 0;		//当前读取的页
	
	/**
	 * Serves both as the divisor for totalPage and as the number of rows each loadChat call asks
	 * for.
	 */
	private static final int PAGESIZE = 50;	//每页取回的记录数目
	
	public IMChatRecordController(ChatRecordScreen chatRecordScreen,int mUserid,String usercode){
		this.context = (Context) chatRecordScreen;
		this.chatDao = ChatDAO.getInstance();
		this.mUserid = mUserid;
		this.usercode = usercode;
	}
	
	/**
	 * 加载ChatRecord
	 * @param groupId 对应聊天会话的Contact或者对应的聊天组的groupId
	 * @return
	 */
	public ArrayList<ChatModel> load(String groupId){
		ArrayList<ChatModel> recordList = new ArrayList<ChatModel>();
		//获得总记录数
		totalCount = chatDao.getChatTotalCount(mUserid);
		//计算总页数
		int remainingCount = totalCount%PAGESIZE;
		// Rounds the page count up: 120 records give 120/50 = 2 plus a remainder of 20, so 3
		// pages; 100 records give exactly 2; 0 records give 0.
		totalPage = totalCount/PAGESIZE;
		if(remainingCount>0){
			totalPage++;
		}
		// Reads only while the cursor is a valid page index. With 3 pages, the calls at cursor 0,
		// 1 and 2 fetch rows, and later calls return an empty list and leave the cursor alone.
		if(currentPage<=totalPage-1){
			chatDao.loadChat(PAGESIZE, currentPage, mUserid, groupId, recordList);
			// Advancing here makes the next call read the following page, so restarting from the
			// first page needs resetCurrentPage.
			currentPage++;
		}
		return recordList;
	}
	
	/**
	 * 返回记录的总页数
	 * @return
	 */
	public int getTotalPage(){
		return totalPage;
	}
	
	public int getCurrentPage(){
		return currentPage;
	}
	
	public void resetCurrentPage(){
		currentPage = 0;
	}
	
	public void deleteAllChat(){
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(
				R.string.deleting), false, false);
		// The empty string sends doInBackground down its delete-everything branch.
		new DeleteChatTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
	}
	
	public void deleteChat(String groupId){
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(
				R.string.deleting), false, false);
		new DeleteChatTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,groupId);
	}
	
	private class DeleteChatTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			String groupId = params[0];
			// An empty id clears all chats for the user, calls DeleteGroupTimespan with "", and
			// removes the whole user directory. Any other id limits all three steps to that group
			// and its subdirectory.
			if (TextUtils.isEmpty(groupId)) {
				chatDao.deleteAllChat(mUserid);
				//删除聊天时间
				chatDao.DeleteGroupTimespan("");
				// 清空文件
				FileHelper.deleteDir(new File(FileHelper.ecloud_root+"/"+usercode+"/"));
			}else{
				chatDao.deleteChat(groupId, mUserid);
				//删除聊天时间
				chatDao.DeleteGroupTimespan(groupId);
				// 进行File文件删除
				FileHelper.deleteDir(new File(FileHelper.ecloud_root+"/"+usercode+"/"+groupId+"/"));
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Dismisses whichever dialog the most recent deleteAllChat or deleteChat call stored
			// in the shared field.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
		
	}
	
	public boolean isPageEnd(){
		// True once load has used up every page, and also when totalPage is 0, since 0 > -1.
		// totalPage starts at 0, so this reports true before the first load.
		if(currentPage > totalPage-1){
			return true;
		}else{
			return false;
		}
	}
}
