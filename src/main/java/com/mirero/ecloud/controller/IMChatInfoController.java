/*
 * Backs a chat-information screen for one chat, whose id and type come from initialize. initialize
 * binds to CommunicationService; on connection an IQuitGroupCallback is registered, and onDestroy
 * unregisters it and unbinds. Member lists load on AsyncTasks, are sorted online-first and are
 * laid out as grid cells with add, delete, padding and expand or collapse items. Quitting a group
 * or removing a member runs on a QuitChatGroupThread that calls the service, waits for the
 * callback's result and posts it to QuitChatGroupHandler, which closes the progress dialog and
 * updates the screen. Pinning, reminder hiding and contact saving go through ChatDAO,
 * OrganizationDAO and the service.
 */
package com.mirero.ecloud.controller;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatContentRecordActivity;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IQuitGroupCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.ChatInfoScreen;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class IMChatInfoController {
	
	/**
	 * Read from chatDAO in loadMember and flipped by setHideStatus, which also sends it to the
	 * service through groupPushFlag.
	 */
	private int hideStatus = 0;// 0显示提醒 1不显示提醒
	private ICommunicationService iCommunicationService;
	private ChatInfoScreen screen;
	private ChatDAO chatDAO;
	private OrganizationDAO orgdao;
	private Context context;
	private String chatid;
	private int chattype;
	/**
	 * Assigned only by quitGroup and removeMember; callbacks that arrive while it is null are
	 * dropped.
	 */
	private QuitChatGroupThread chatGroupThread;
	private QuitChatGroupHandler chatGroupHandler;	
	private ProgressDialog progressDialog;
	private int userid=0;
	private String usercode="";
	
	/**
	 * Each callback hands its result to the waiting thread only when the group id matches this
	 * chat.
	 */
	private IQuitGroupCallback.Stub mCallback = new IQuitGroupCallback.Stub() {
		
		@Override
		public void onRemoveMember(int result, String ChatGroupID)
				throws RemoteException {			
			if(ChatGroupID.equals(chatid) && chatGroupThread!=null){
				chatGroupThread.notifyGroup(result);	
			}
		}
		
		@Override
		public void onQuitGroup(int result, String ChatGroupID) throws RemoteException {
			if(ChatGroupID.equals(chatid) && chatGroupThread!=null){
				// 删除群的content聊天记录文件
				if(result==0){
					File messageFile = new File(FileHelper.ecloud_root+"/"+usercode+"/"+chatid+"/") ;  
					FileHelper.deleteDir(messageFile);					
				}

				chatGroupThread.notifyGroup(result);				
			}					
		}
	};
	
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterQuitGroup(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// iCommunicationService stays null until this runs, which is why QuitChatGroupThread
			// waits for it and onDestroy checks it.
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerQuitGroup(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}			
		}
	};
		
	public IMChatInfoController(Context context,ChatInfoScreen screen){
		this.screen = screen;
		this.context = context;
		this.chatDAO = ChatDAO.getInstance();
		this.orgdao = OrganizationDAO.getInstance();
	}
	
	
	public void initialize(int userid,String usercode,String chatid,int chattype){
		this.usercode = usercode;
		this.userid = userid;
		this.chatid = chatid;
		this.chattype = chattype;
		
		Intent intent = new Intent(context,CommunicationService.class);
		// Binding completes later, in onServiceConnected; service calls made before then find
		// iCommunicationService null.
		context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * When the service is connected, the callback is unregistered before unbinding, so it holds
	 * no callback after this. The binding is released in either case.
	 */
	public void onDestroy(){
		if(mServiceConnection!=null){
			try {
				if(iCommunicationService!=null)
					iCommunicationService.unregisterQuitGroup(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			context.unbindService(mServiceConnection);
		}
	}
	
	public void loadMember(){
		hideStatus = chatDAO.getHideStatus(chatid);
		screen.setHideStatusView(hideStatus,false);	
		
		// Type 2 chats use the fixed-group loader; every other type goes to LoadMember, which
		// branches again on the type.
		if (chattype == 2) {
			new LoadFGroupMember(false,null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new LoadMember(false,false, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		checkContant(chattype);
		
		ChatModel model = chatDAO.getChat(chatid, userid);
		// A chat with no stored row is shown as not pinned; otherwise getIsTop 1 means pinned.
		if(model == null)
		{
			screen.setTop(false);
		}else{
			if(model.getIsTop()==1)
			{
				screen.setTop(true);
			}
			else
			{
				screen.setTop(false);
			}
		}		
	}
	
	public void checkContant(int chatty) {
		// For group types 1 and 2, a non-empty common-group index id means the group is already
		// saved as a contact.
		if (chatty == 1
				|| chatty == 2) {
			String CGroupIndexID = orgdao.getCGroupIndexID(chatid,userid);
			if("".equals(CGroupIndexID))
			{
				screen.setAddContact(false,false);
			}
			else
			{
				screen.setAddContact(true,false);
			}    			
		} else if (chatty == 0) {
			// For type 0 the chatid is parsed as the peer's user id; ids longer than 10 characters
			// skip the favourite lookup and leave the contact view as it was.
			if (chatid.length() <= 10) {
				boolean flag=orgdao.isFavorite(userid, Integer.parseInt(chatid));
				screen.setAddContact(flag,false);
			}
		}
	}
	
	public void changeTop(boolean istop)
	{
		// The argument is the current state, so true removes the pin and false sets it.
		if(istop)
		{
			chatDAO.removeTop(chatid);
		}
		else
		{
			chatDAO.setTop(chatid);
		}
		
	}
	
	public void reloadGroupMenber(boolean isall,boolean isDelete,ProgressBar pb) {
		if (chattype == 2) {
			new LoadFGroupMember(isall,pb).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new LoadMember(isall,isDelete,pb).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		DBLog.write_GROUP_Mesage("AsyncTask.THREAD_POOL_EXECUTOR  查询成员列表");
	}
	
	public void quitGroup(){
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.deleting_and_exit),false,false);
		chatGroupHandler = new QuitChatGroupHandler(progressDialog,screen,context);		
		// operatype 0 quits the group; the member id is not used on this path.
		chatGroupThread = new QuitChatGroupThread(0,0);
		chatGroupThread.start();
	}
	
	public void removeMember(int userid){
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.deleting_member),false,false);
		chatGroupHandler = new QuitChatGroupHandler(progressDialog,screen,context);		
		// operatype 1 removes the given member through editChatGroupMember.
		chatGroupThread = new QuitChatGroupThread(1,userid);
		chatGroupThread.start();
	}

	/*---------------------------------------------------------------
	 * 退出群 (operatype 0) 或删除成员 (operatype 1)，等待结果回调
	-------------------------------------------------------------------*/
	private class QuitChatGroupThread extends Thread{
		
		/**
		 * Result queue and monitor shared with notifyGroup; both sides lock it, and run reads only
		 * the first queued result.
		 */
		private Vector<Integer> notifier = new Vector<Integer>();
		private int operatype;
		private int memberid;
		
		public QuitChatGroupThread(int operatype,int memberid){
			this.operatype = operatype;
			this.memberid = memberid;
		}
		
		@Override
		public void run() {
			// The lock is held from the service call until wait releases it, so a callback's
			// notifyGroup blocks until run is waiting and its notify reaches the wait.
			synchronized (notifier) {	
				
				/*--------------------------------------
				 * iCommunicationService 不存在时等待
				 *--------------------------------------*/											
				if(null == iCommunicationService)					
				{					
					try {
						notifier.wait(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}				
				
				try {
					if(operatype == 0){
						iCommunicationService.quitGroup(chatid);
					}else{
						iCommunicationService.editChatGroupMember(chatid, 1, new int[]{memberid});
					}														
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				try {
					// Waits up to 15000 ms for notifyGroup to queue the service's result.
					notifier.wait(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				Message msg = chatGroupHandler.obtainMessage();
				// With no result in time, arg1 is set to 1, which the handler treats as failure;
				// otherwise the first queued result is used, 0 meaning success.
				if(notifier.isEmpty()){
					msg.what = operatype;
					msg.arg1 = 1;											
				}else{
					int resultFlag = notifier.remove(0);
					msg.what = operatype;
					msg.arg1 = resultFlag;
				}				
				
				chatGroupHandler.sendMessage(msg);						
			}
		}
		
		/*------------------------------------------
		 *  通知 等待成员变更完成 
		-------------------------------------------*/
		public void notifyGroup(int resultFlag){
			synchronized (notifier) {
				notifier.add(resultFlag);
				notifier.notify();
			}		
		}
	}
	
	
	public void removeChat(){
		new DeleteChatTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Type 1 chats are saved or removed as common groups. Type 0 chats use chatid as the peer's
	 * user id for the favourite and the roaming edit. The screen is updated for every type, unless
	 * a type 1 chat to be saved has no stored row.
	 */
	public void addContact(boolean isadd){
		if(chattype==1)
		{
			if(isadd)
			{			
				ChatModel ci=chatDAO.getChat(chatid, userid);
				if(ci==null) return;
				orgdao.saveCommongroup(userid,chatid,ci.getSubject());
			}
			else
			{
				String CGroupIndexID = orgdao.getCGroupIndexID(chatid,userid);
				orgdao.deleteGGroup(CGroupIndexID);
			}
		}
		else if(chattype==0)
		{
			if(isadd)
			{
				// The same id goes to the local favourite table and to RoamDataEdit, with second
				// argument 1 here and 2 in the removal branch.
				orgdao.add2Favorite(userid, Integer.parseInt(chatid));
				int[] cids=new int[1];
				cids[0]=Integer.parseInt(chatid);							
				try {
					iCommunicationService.RoamDataEdit(1, 1, cids);
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			else
			{
				orgdao.removeFavorite(userid, Integer.parseInt(chatid));
				int[] cids=new int[1];
				cids[0]=Integer.parseInt(chatid);							
				try {
					iCommunicationService.RoamDataEdit(1, 2, cids);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only removal marks the frequent-contact list as changed in ECloudApp.
				ECloudApp.i().SetIsFreqConChanged(true);
			}
		}
		
		screen.setAddContact(isadd,true);
	}
	
	public void setHideStatus(){
		// hideStatus and the ECloudApp map change only when the DAO call returns true; the view
		// and the service get the resulting value either way.
		if (hideStatus == 1) {
			if(chatDAO.removePreferences(chatid)){
				hideStatus = 0;
				ECloudApp.i().getHideStatus().remove(chatid);
			}
		} else {
			if(chatDAO.savePreferences(chatid)){
				hideStatus = 1;
				ECloudApp.i().getHideStatus().put(chatid, hideStatus);
			}
		}
		screen.setHideStatusView(hideStatus,true);
		
		try
		{
		iCommunicationService.groupPushFlag(userid, chatid, hideStatus);	
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
	}

	public void checkRecord() {
		ChatModel chat = chatDAO.getChat(chatid, userid);
		// No stored chat row means no history to show, so no activity is started.
		if (chat == null) {
			Toast.makeText(context, R.string.chat_no_history, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(context, ChatContentRecordActivity.class);
		intent.putExtra("chatid", chatid);
		intent.putExtra("subject", chat.getSubject());
		intent.putExtra("chattype", chat.getChattype());
		context.startActivity(intent);
	}
	
	//==================================================================================
	
	private class LoadMember extends AsyncTask<String, Void, ArrayList<ChatMemberModel>>{
		
		private boolean isAll = false;
		
		private ProgressBar pb;
		
		private boolean isDelete = false;
		
		public LoadMember(boolean isall,boolean isDelete,ProgressBar pb){
			this.isAll = isall;
			this.isDelete = isDelete;
			this.pb = pb;
		}

		@Override
		protected ArrayList<ChatMemberModel> doInBackground(String... params) {
			DBLog.write_GROUP_Mesage("LoadMember doInBackground");
			ArrayList<ChatMemberModel> members = null;
			if (IMChatInfoController.this.chattype == 0) {
				// A one-to-one chat's members are the peer, with chatid parsed as a user id, and
				// the current user.
				int[] memberIdArr = { Integer.valueOf(chatid), userid };
				members = new ArrayList<ChatMemberModel>();

				OrganizationDAO orgdao = OrganizationDAO.getInstance();
				int lang = ECloudApp.i().GetCurrnetLang();
				for (int i = 0; i < memberIdArr.length; i++) {
					ChatMemberModel member = new ChatMemberModel();
					Employee uinfo = orgdao.getEmployee(memberIdArr[i]);
					member.setUserid(memberIdArr[i]);
					// Language 0 uses the default name; any other language uses the English name,
					// falling back to the user code when that is null or empty.
					if (lang == 0) {
						member.setUsername(uinfo.getUsername());
					} else {
						if (uinfo.getUsernameEn() != null
								&& uinfo.getUsernameEn().length() > 0)
							member.setUsername(uinfo.getUsernameEn());
						else
							member.setUsername(uinfo.getUsercode());
					}
					
					member.setChatid(chatid);
					member.setSex(uinfo.getSex());
											
					Integer iLoginType = ECloudApp.i().getUserLogintype(memberIdArr[i]);												
					member.setLocalAlbum(uinfo.getLocalalbum());
					member.setAlbum(uinfo.getAlbum());
					member.setState(iLoginType);
					members.add(member);
				}
				try
				{	    	
					DBLog.write_GROUP_Mesage("chatid:"+chatid);
					DBLog.write_GROUP_Mesage("result size:"+members.size());
				} catch (Exception ex)
				{
				}
				
			} else if (IMChatInfoController.this.chattype == 2) {
				members = chatDAO.loadFixGroupMember(chatid);								
			} else {
				members = chatDAO.loadChatMember(chatid);
			}

			// sortContact also writes each member's login state before the sender is moved.
			sortContact(members);


			try
			{
				
				// The member whose id matches getYhwySenderId is moved to the head of the sorted
				// list; any exception leaves the online-first order.
				int senderId = chatDAO.getYhwySenderId(chatid); 

				// 将该发送者移到列表首位
				ChatMemberModel sender = null;
				for (int i=0;i<members.size(); i++)
				{
					if (members.get(i).getUserid()==senderId)
					{
						sender = members.get(i);
						members.remove(sender);
					}						
				}
				
				if (sender!=null)
				{
					members.add(0, sender);
				}
				
			} catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			return members;
		}
				
		@Override
		protected void onPostExecute(ArrayList<ChatMemberModel> result) {
			screen.getListData().clear();
			int mSize = result.size();
			int realcount = mSize;
			// The collapsed grid shows at most 12 members: 20 members with isAll false show 12,
			// while the title still counts 20.
			if(!isAll && mSize > 12){
				realcount = 12;
			}
			for(int i=0;i<realcount;i++){
				screen.getListData().add(result.get(i));
			}
			// Every type except 100 gets an add cell (itemtype 1); a type 1 group for which
			// isSelfGroup holds also gets a delete cell (itemtype 2).
			if(chattype!=100){
				ChatMemberModel addCell = new ChatMemberModel();
				addCell.setItemtype(1);
				screen.getListData().add(addCell);
			}
			if(chattype==1 && chatDAO.isSelfGroup(chatid,userid)){
				ChatMemberModel deleteCell = new ChatMemberModel();
				deleteCell.setItemtype(2);
				screen.getListData().add(deleteCell);
			}
			if(mSize > 12){				
				// Padding (itemtype 3) puts the expand or collapse cell at the end of a row of 4:
				// 12 members plus the add cell make 13, 13 % 4 = 1, so 2 padding cells give 15 and
				// the toggle cell makes 16.
				int count = 3 - screen.getListData().size()%4;
				ChatMemberModel padding = new ChatMemberModel();
				padding.setItemtype(3);
				for(int i=0;i<count;i++){					
					screen.getListData().add(padding);
				}
				if(isAll){
					ChatMemberModel collapseCell = new ChatMemberModel();
					collapseCell.setItemtype(5);
					screen.getListData().add(collapseCell);
				}else{
					ChatMemberModel expandCell = new ChatMemberModel();
					expandCell.setItemtype(4);
					screen.getListData().add(expandCell);
				}
			}			
				
			screen.updateGridView();
			if(chattype==1){
				// The title count uses the full result size, not the number of cells shown.
				screen.setTitle(context.getResources().getString(R.string.chat_info_lable)+String.format("(%d)", result.size()));
			}
			
			super.onPostExecute(result);
			if(pb!=null){
				pb.setVisibility(View.GONE);
			}
		}
	}
	
	
	private class LoadFGroupMember extends AsyncTask<String, Void, ArrayList<ChatMemberModel>>{
		
		private boolean isAll = false;
		
		private ProgressBar pb;
		
		public LoadFGroupMember(boolean isall,ProgressBar pb){
			this.isAll = isall;
			this.pb = pb;
		}

		@Override
		protected ArrayList<ChatMemberModel> doInBackground(String... params) {
			
			ArrayList<ChatMemberModel> members = new ArrayList<ChatMemberModel>();
			
			DBLog.write_GROUP_Mesage("LoadFGroupMember doInBackground");
			
						
			// loadFGroupMember fills the passed list in place.
			chatDAO.loadFGroupMember(chatid, members);			
			
			try
			{	    	
				DBLog.write_GROUP_Mesage("chatid:"+chatid);
				DBLog.write_GROUP_Mesage("result size:"+members.size());
			} catch (Exception ex)
			{
			}						

			sortContact(members);
			
			return members;
		}
				
		@Override
		protected void onPostExecute(ArrayList<ChatMemberModel> result) {						
			screen.getListData().clear();
			int mSize = result.size();
			int realcount = mSize;
			if(!isAll && mSize > 12){
				realcount = 12;
			}
			for(int i=0;i<realcount;i++){
				screen.getListData().add(result.get(i));
			}
			
			if(mSize > 12){
				// Same row padding as LoadMember, without add or delete cells: 12 shown gives 12 %
				// 4 = 0, so 3 padding cells and the toggle cell make 16.
				int count = 3 - screen.getListData().size()%4;
				ChatMemberModel padding = new ChatMemberModel();
				padding.setItemtype(3);
				for(int i=0;i<count;i++){
					screen.getListData().add(padding);
				}
				if(isAll){
					ChatMemberModel collapseCell = new ChatMemberModel();
					collapseCell.setItemtype(5);
					screen.getListData().add(collapseCell);
				}else{
					ChatMemberModel expandCell = new ChatMemberModel();
					expandCell.setItemtype(4);
					screen.getListData().add(expandCell);
				}
			}
			
			screen.updateGridView();
			
			screen.setTitle(context.getResources().getString(R.string.chat_info_lable)+String.format("(%d)", result.size()));
			
			super.onPostExecute(result);
			if(pb!=null){
				pb.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Splits in place into online members (state not 0) followed by offline ones, each group
	 * keeping its original order, and stores each member's current login state.
	 */
	private static void sortContact(ArrayList<ChatMemberModel> members) {
		ArrayList<ChatMemberModel> online = new ArrayList<ChatMemberModel>();
		ArrayList<ChatMemberModel> offline = new ArrayList<ChatMemberModel>();

		Iterator<ChatMemberModel> it = members.iterator();
		while (it.hasNext()) {
			ChatMemberModel member = it.next();
			int state = ECloudApp.i().getUserLogintype(member.getUserid());
			member.setState(state);
			if (state == 0) {// offline
				offline.add(member);
			} else {
				online.add(member);
			}
		}

		members.clear();
		members.addAll(online);
		members.addAll(offline);
		online.clear();
		offline.clear();
	}

	/**
	 * Built with the no-argument Handler constructor, so it handles messages on the looper of the
	 * thread that called quitGroup or removeMember; a new one is made per operation with that
	 * operation's dialog.
	 */
	static class QuitChatGroupHandler extends Handler{
		
		private ProgressDialog progressDialog;
		private ChatInfoScreen screen;
		private Context context;
		
		public QuitChatGroupHandler(ProgressDialog progressDialog, ChatInfoScreen screen,Context context) {
			this.progressDialog = progressDialog;
			this.screen = screen;
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			
			int result = msg.arg1;
			
			progressDialog.dismiss();	
			
			// msg.what is the operatype, 0 for quit and 1 for member removal, and arg1 0 is
			// success; both failure branches show the same removal-failure text.
			if(msg.what == 0){
				String info = "";
				if(result == 0){					
					screen.quitGroup();
				}else{												
					info = context.getResources().getString(R.string.group_member_remove_fail);
					Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
				}				
			}else if(msg.what == 1){
				String info = "";
				if(result == 0){					
					screen.removeMember();
				}else{
					info = context.getResources().getString(R.string.group_member_remove_fail);
					Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
				}
			}
		}		
	}
	
	private class DeleteChatTask extends AsyncTask<String, Void, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {			
			chatDAO.deleteAllChatContent(chatid,userid);
			
			// Same folder layout as the one cleared when a quit succeeds.
			File messageFile = new File(FileHelper.ecloud_root+"/"+usercode+"/"+chatid+ "/") ;  
			FileHelper.deleteDir(messageFile);	
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Closing the progress view is left to the screen.
			screen.dismissProgress();			
		}		
	}
	//==================================================================================
}
