/*
 * Drives a chat-history screen by handing search and paging requests to a LoadHistoryChatContent
 * worker and passing its results to the screen. initialize marks the chat read for the user,
 * starts the worker and creates one HistoryModel that every later request reuses. loadChatContent
 * fills that request and notifies the worker, which answers through loadComplete; loadComplete
 * stores the next page and forwards the batch to ChatContentScreen. initialize must run before the
 * load, delete and destroy methods, since they use the DAO, worker and model it creates.
 */
package com.mirero.ecloud.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.service.LoadHistoryChatContent;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.ui.ChatContentScreen;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;

public class IMChatContentRecordController implements LoadHistoryChatContent.LoadHistoryMessageLisenter{
	
	private String chatid;
	private ChatContentScreen screen;
	private Context context;
	/**
	 * Page number put into the next request; it starts at 0, takes the next page reported by
	 * loadComplete and goes back to 0 through resetCurrentPage.
	 */
	private int currentPage = 0;
	private ProgressDialog progressDialog;
	private ChatDAO chatDAO;
	private LoadHistoryChatContent loadHistoryContent;
	private LoadHistoryChatContent.HistoryModel model;
	private int userid;
	private String usercode="";
	
	public IMChatContentRecordController(Context context,ChatContentScreen screen,String chatid){
		this.context = context;
		this.chatid = chatid;
		this.screen = screen;		
	}
	
	public void initialize(int userid,String usercode){
		this.userid = userid;
		this.usercode = usercode;
		chatDAO = ChatDAO.getInstance();
		chatDAO.updateMessageRead(chatid, userid);
		loadHistoryContent = new LoadHistoryChatContent(userid,chatid, this);
		loadHistoryContent.start();
		// HistoryModel is an inner class of LoadHistoryChatContent, so it can only be created from
		// this worker instance.
		model = loadHistoryContent.new HistoryModel();
	}
	
	public void destroy(){
		loadHistoryContent.stopLoad();
	}
	
	public void loadChatContent(String queryKeyword,int currentPage){		
		model.queryParam = queryKeyword;
		// The page sent is this controller's field, as last set by loadComplete or
		// resetCurrentPage.
		model.currentPage = this.currentPage;
		loadHistoryContent.notifyContentLoad(model);
	}
	
	public void resetCurrentPage(){
		currentPage = 0;
	}
	
	public void deleteChatContent(ChatContentModel model){
		chatDAO.deleteChatContent(chatid,model.getId());
		// Only non-zero content types are treated as carrying a file path in getAttachment; the
		// database row goes first, then the file if it exists.
		if(model.getContenttype()!=0){
			File file = new File(model.getAttachment());
			if(file.exists()){
				file.delete();
			}			
		}
	}
	
	public void deleteAllChatContent(){
		// The dialog cannot be cancelled and stays up until DeleteChatTask's onPostExecute
		// dismisses it.
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.deleting),false,false);
		new DeleteChatTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private class DeleteChatTask extends AsyncTask<String, Void, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {			
			chatDAO.deleteAllChatContent(chatid,userid);
			// Chat files sit under ecloud_root/usercode/chatid, so usercode from initialize picks
			// the folder that is removed.
			File chatContentFolder = new File(FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/");
			FileHelper.deleteDir(chatContentFolder);	
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(progressDialog!=null){
				progressDialog.dismiss();
			}		
		}		
	}

	@Override
	public void loadComplete(int pageSize, int nextPage,
			ArrayList<ChatContentModel> result) {
		// Saved so the next loadChatContent asks for the following page.
		currentPage = nextPage;
		screen.loadComplete(pageSize, nextPage, result);		
	}
}
