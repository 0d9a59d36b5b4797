/*
 * Acts as the controller behind the conversation list screen: it loads recent chats or search
 * results on a background worker thread and pushes them to ConversationScreen, binds to
 * CommunicationService, and relays service callbacks and content-provider changes to the screen.
 * initialize must run before loadData and the DAO-backed methods, because it creates the DAO
 * references and the worker thread and starts the asynchronous bind. Group-info and status
 * requests made before the service connects are parked in fields and replayed in
 * onServiceConnected. Menu actions such as pinning, removing and marking read write through
 * ChatDAO or PlatFormDao and then refresh the screen, and destroy reverses the registrations, the
 * bind and the worker.
 */
package com.mirero.ecloud.controller;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.data.ChatContent;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.model.Broadcast;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.service.AlbumContentObserver;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.PullStatusThread;
import com.mirero.ecloud.service.RoamDataEditCallback;
import com.mirero.ecloud.service.aidl.ChatSysModel;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IConversationCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.store.YhbyDAO;
import com.mirero.ecloud.ui.ConversationScreen;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.NotifyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 类名称：ConversationController
 * 功能说明：数据加载，处理用到的控制类逻辑.
 */
public class ConversationController {
	private ConversationScreen screen;
	private Context context;
	private ProgressDialog progressDialog;
	private int userid;  //当前登录用户的id;
	private String usercode;  //当前登录用户的账号；
	private ICommunicationService iCommunicationService;
	/**
	 * Last group version seen per group id; getGroupInfo uses it to ask the service only for
	 * groups that are new or whose version changed.
	 */
	private HashMap<String, Integer> upgradeGroups;
	/**
	 * Group ids requested while the service was not yet bound; onServiceConnected sends them and
	 * empties the set.
	 */
	private HashSet<String> waitUpgradeGroups;
	private StatusChangeListener statusChangeListener;
	private AlbumContentObserver albumDownListener;

	/**
	 * Both content observers are registered here, so destroy must be called to unregister them;
	 * their notifications reach statusChangeHandler, which refreshes the screen.
	 */
	public ConversationController(Context context, ConversationScreen screen){
		this.screen = screen;
		this.context=context;
		upgradeGroups = new HashMap<String, Integer>();
		waitUpgradeGroups = new HashSet<String>();
		statusChangeListener=new StatusChangeListener(statusChangeHandler);
		this.context.getContentResolver().registerContentObserver(ChatContent.ChatContents.CONTENT_URI,true,statusChangeListener);
		albumDownListener=new AlbumContentObserver(statusChangeHandler);
		context.getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_ALBUM,true,albumDownListener);
		statusIdList = null;
	}
	
	/**
	 * The bind is asynchronous, so iCommunicationService stays null until onServiceConnected runs;
	 * the DAOs and the worker thread are ready as soon as this returns.
	 */
	public void initialize(int userid,String usercode){
		DBLog.HXlog("", "initialize userid===>"+userid);
		this.userid=userid;
		this.usercode=usercode;
		chatDAO= ChatDAO.getInstance();
		organizationDAO = OrganizationDAO.getInstance();
		task = new ConversationTask();
		task.start();
		Intent intent = new Intent(context, CommunicationService.class);
		context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Returns at once after queueing; an empty string reloads the full recent list and any other
	 * text runs a search, and the result reaches the screen from the worker thread, not the
	 * caller's thread.
	 */
	public void loadData(String queryParam) {
		this.queryParam = queryParam;
		Log.i("", "1 loadData ConversationTask==>"+NotifyUtil.getCurrentSFMTime());
		task.notifyLoad(this.queryParam);
		Log.i("", "2 loadData ConversationTask==>"+NotifyUtil.getCurrentSFMTime());
	}
	
	private void notifyDataSetChanged(List<ChatModel> objects) {
		screen.notifyDataSetChanged(objects);
	}
	
	private void notifySearchDataSetChanged(List<ChatModel> searchContacts,List<ChatModel> searchContents) {
		screen.notifySearchDataSetChanged(searchContacts, searchContents);
	}
	
	/**
	 * Callbacks registered with the service; these methods are invoked by the service side rather
	 * than the UI, and each one only forwards to the screen.
	 */
	private IConversationCallback.Stub mCallback = new IConversationCallback.Stub() {

		@Override
		public void onReload() throws RemoteException {
			DBLog.HXlog("", queryParam);
			// Always reloads the unfiltered list, whatever search text was active; queryParam is
			// only logged.
			loadData("");
		}
		
		@Override
		public void onUserStatusChange(Map userStatusChange) throws RemoteException {
			screen.notifyUserStatus(userStatusChange);
		}
		
		@Override
		public void onChatArrived(String chatid, String subject, int chattype,
				int newmessagecount, int ispeak) throws RemoteException {
			screen.onChatArrived(chatid, subject, chattype, newmessagecount, ispeak);
		}
		
		@Override
		public void onUpdateGroupTitle(String chatId, String newName,
				String title, int newMembers, int version) throws RemoteException {
			screen.onUpdateGroupTitle(chatId,newName,title,newMembers,version);
		}
		
		@Override
		public void onGroupQuit(String chatid) throws RemoteException {
			screen.onGroupQuit(chatid);
		};

	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterConversation(mCallback);
				iCommunicationService.unregisterRoamDataEdit(roamDataEditCallback.callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// From here on getGroupInfo and pullStatus call the service directly instead of
			// parking their requests.
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			
			try {
				iCommunicationService.registerConversation(mCallback);
				iCommunicationService.registerRoamDataEdit(roamDataEditCallback.callback);
				// Removing through the iterator lets the set be emptied while it is walked; each
				// parked group id is requested once.
				if(waitUpgradeGroups.size()>0)
				{
					Iterator<String> it = waitUpgradeGroups.iterator();
					while (it.hasNext()) {
						String groupid = it.next();
						iCommunicationService.getChatGroupInfo(groupid);
						it.remove();
					}
				}
				// Replays a status pull that pullStatus parked, with the type saved at that time.
				if(statusIdList!=null&&statusIdList.length>0)
				{
					iCommunicationService.pullStatus(statusPullType, statusIdList);
				}
				// One PullStatusThread per application is kept on ECloudApp, so a later controller
				// reuses the running thread instead of starting a second one.
				ECloudApp app=(ECloudApp)context.getApplicationContext();
				if(app.GetStatusThread()==null)
				{
					PullStatusThread statusThread=new PullStatusThread(iCommunicationService,app);
					statusThread.start();
					app.SetStatusThread(statusThread);
				}
				// The parked ids are also handed to the shared status thread with type 3;
				// statusIdList is not cleared, so a later reconnect replays it again.
				if(statusIdList!=null&&statusIdList.length>0)
				{
					if(app.GetStatusThread()!=null)
					{
						app.GetStatusThread().SetPullStatus(3, statusIdList);
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Callbacks are unregistered before unbinding while the service is still reachable, and any
	 * error there is caught so the unbind, the worker stop and the observer removal still run.
	 */
	public void destroy() {
		try {
			iCommunicationService.unregisterConversation(mCallback);
			iCommunicationService.unregisterRoamDataEdit(roamDataEditCallback.callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
		mServiceConnection = null;
		task.stopTask();
		context.getContentResolver().unregisterContentObserver(statusChangeListener);
		context.getContentResolver().unregisterContentObserver(albumDownListener);
	}
	
	/**
	 * Last text passed to loadData.
	 */
	private String queryParam="";
	private ConversationTask task;
	private ChatDAO chatDAO;
	private OrganizationDAO organizationDAO;
	/**
	 * Status pull parked by pullStatus while unbound; only the latest call is kept.
	 */
	private int[] statusIdList=null;
	private int statusPullType=0;
	
	/**
	 * Single worker that handles load requests in FIFO order; each request that is not skipped
	 * produces exactly one notification to the screen.
	 */
	public class ConversationTask extends Thread {
		private Vector<String> queue = new Vector<String>();
		private boolean isRunning=true;
		
		public void run() {
			while (isRunning) {
				String conditions;
				// Only taking the next request runs while holding the queue lock. The load itself
				// runs after the lock is released, so notifyLoad and stopTask do not wait for it.
				synchronized (queue) {
					// The worker waits only when the queue is empty; stopTask sets isRunning and
					// notifies, so the wait returns with an empty queue and the else branch below
					// ends the loop.
					if (queue.isEmpty()) {
						if (!isRunning) {
							break;
						}
						try {
							queue.wait();
						} catch (InterruptedException e) {
							break;
						}
					}	
					if(!queue.isEmpty()){
						// Oldest request first; queued queries are not merged, so three quick
						// calls to loadData cause three loads.
						conditions = queue.remove(0);
					}else
					{
						isRunning=false;
						break;
					}
				}
					
					// New lists for every request, so a list already handed to the screen is never
					// refilled by a later load.
					ArrayList<ChatModel> result = new ArrayList<ChatModel>();
					ArrayList<ChatModel> searchResultContact = new ArrayList<ChatModel>();
					ArrayList<ChatModel> searchResultContent = new ArrayList<ChatModel>();
					// This skips only the current request; the worker thread keeps running.
					if (ECloudApp.i().isLoginAndWait) {
						continue;
					}
					chatDAO= ChatDAO.getInstance();
					// The migration step runs before every load, search or not.
					chatDAO.migrateYHWY();
					// The recent list is loaded for searches too, but when conditions is non-empty
					// only the two search lists are delivered.
					chatDAO.loadRecentChat(userid,conditions, result);
					Log.i("", "test userid==>"+userid);
					if (!TextUtils.isEmpty(conditions)) {
						chatDAO.searchConversation(userid,conditions, searchResultContact);
						chatDAO.searchConversationContent(userid,conditions, searchResultContent);
					}else{
					// With no search text, the newest broadcast is turned into a synthetic chat
					// row of chattype 8 whose unread count is the number of new broadcasts; this
					// is done only when the user has at least one broadcast.
					int broadcastCount = chatDAO.getBroadcastCount(userid);
					if(broadcastCount>0)
					{
						int newBroadcast = chatDAO.getNewBroadcastCount(userid);
						ArrayList<Broadcast> broadcasts=new ArrayList<Broadcast>();
						chatDAO.loadBroadcasts(userid, 1, 0, broadcasts);
						Broadcast firstBroadcast=broadcasts.get(0);
						ChatModel chatModel=new ChatModel();
						chatModel.setSubject(ECloudApp.i().getResources().getString(R.string.broadcast_lable));
						chatModel.setChattime(firstBroadcast.SendTime);
						chatModel.setContent(firstBroadcast.Title);
						chatModel.setContenttype(0);
						chatModel.setChattype(8);
						chatModel.setChatid(firstBroadcast.SendUser);
						chatModel.setUnReadCount(newBroadcast);
						// Pinned rows (isTop not 0) are passed over and the broadcast row goes
						// before the first unpinned row with an older time; for times pinned 500,
						// then 300 and 100 with a broadcast at 200, it lands at index 2, giving
						// pinned, 300, broadcast, 100.
						int i=0;
						for(i=0;i<result.size();i++)
						{
							if(result.get(i).getIsTop()==0)
							{
								if(result.get(i).getChattime()<chatModel.getChattime())
								{
									result.add(i, chatModel);
									break;
								}
							}
						}
						// After an insert and break, i is below the grown size, so the row is
						// appended only when the loop ran past every row without inserting.
						if(i==result.size()) result.add(chatModel);
					}
					}
					System.out.println("yxtest==========>>>result:"+1);
					if(!TextUtils.isEmpty(conditions)){
						notifySearchDataSetChanged(searchResultContact,searchResultContent);
					}else{
						notifyDataSetChanged(result);
					}
			}
		}	

		/**
		 * May be called from any thread; taking the lock before notify is required for the wait in
		 * run to be woken.
		 */
		public void notifyLoad(String queryParam) {
			synchronized (queue) {
				queue.add(queryParam);
				queue.notify();
			}
		}

		
		/**
		 * The flag is set under the queue lock so the worker sees it; a load already in progress
		 * still finishes and notifies the screen before the thread exits.
		 */
		public void stopTask() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}	
		}
		
	}
	
	/**
	 * 删除会话任务
	 */
	private class DeleteChatTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			chatDAO.deleteChat(params[0], userid);
			FileHelper.deleteDir(new File(FileHelper.ecloud_root+"/"+usercode+"/"+params[0]+"/"));
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
		}
		
	}
	
	/**
	 * Removes the chat row; for the two fixed chat ids the platform unread counters are reset too,
	 * and for grouptype 1 the WX subgroup is removed.
	 */
	public void removeChat(ChatModel model) {
		chatDAO.removeChat(model.getChatid(), userid);
		if (model.getChatid().equals("0000000000000000000")) {
			PlatFormDao.getInstance().updateUnReadCount(userid);
		}else if (model.getChatid().equals("1387201386")) {
			PlatFormDao.getInstance().updateUnReadCount(Integer.valueOf("1387201386"),userid);
		}else if (model.getGrouptype() == 1) {
			chatDAO.removeWXSubGroup(model.getChatid(), userid);
		}
		
	}
	
	public void deleteChat(String chatid) {
		// The dialog cannot be cancelled by the user, so it closes only when DeleteChatTask
		// finishes; the thread pool executor lets the task run beside other AsyncTasks instead of
		// queueing behind them.
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.deleting), false, false);
		new DeleteChatTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, chatid);
		
	}
	
	public int getGroupTimespan(String chatid){
		return chatDAO.getGroupTimespan(chatid);
	}
	
	/**
	 * The version is recorded even when the request is only parked; for example ("g1", 3) first
	 * asks for g1 and stores 3, a second ("g1", 3) does nothing, and ("g1", 4) asks again and
	 * stores 4.
	 */
	public void getGroupInfo(String groupid,int version){
		if(!upgradeGroups.containsKey(groupid))
		{
			if(iCommunicationService!=null)
			{
				try {
					iCommunicationService.getChatGroupInfo(groupid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				waitUpgradeGroups.add(groupid);
			}
		}
		else
		{
			// The stored Integer is unboxed, so this compares numeric values.
			if(version!=upgradeGroups.get(groupid))
			{
				if(iCommunicationService!=null)
				{
					try {
						iCommunicationService.getChatGroupInfo(groupid);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
				{
					waitUpgradeGroups.add(groupid);
				}
			}
		}
		upgradeGroups.put(groupid, version);
	}

	public void addContact(String userid){
		// The parameter shadows the field, so this.userid is the logged-in user and the parsed
		// argument is the contact; a non-numeric argument makes parseInt throw
		// NumberFormatException.
		organizationDAO.add2Favorite(this.userid, Integer.parseInt(userid));
		Toast.makeText(context, "已添加到常用联系人", Toast.LENGTH_SHORT).show();
	}

	public void addGroup(String groupId,String groupName){
		organizationDAO.saveCommongroup(this.userid, groupId, groupName);
		Toast.makeText(context, "已添加到常用组", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Options are added in a fixed order, so list positions map to actions: 0 is pin or unpin, 1
	 * is remove, and 2 is mark as read, which appears only when there are unread messages.
	 */
	public void showContextDialog(final ChatModel model){
		try {
			View contentView = View.inflate(context, R.layout.im_dialog_list, null);
			final Dialog dialog = new Dialog(context,R.style.white_dialog);
	        dialog.setCancelable(true);
	        dialog.getWindow().setGravity(Gravity.CENTER);
	        dialog.addContentView(contentView,new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT));
	        dialog.show();
	        TextView title = (TextView)contentView.findViewById(R.id.dialog_title);
	        title.setText(model.getSubject());
	        ListView listview = (ListView)contentView.findViewById(R.id.dialog_content_listview);
	        final ArrayAdapter<String> optionsAdapter = new ArrayAdapter<String>(context, R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
	        final int isTop = model.getIsTop();
	        if(isTop == 0){
	        	optionsAdapter.add(context.getResources().getString(R.string.chat_options_lable_top));
	        }else{
				optionsAdapter.add(context.getResources().getString(R.string.chat_options_lable_cancel_top));
	        }
	        optionsAdapter.add(context.getResources().getString(R.string.chat_options_lable_delete));
	        // The unread count is looked up with the logged-in user's id as a string.
	        int unreadMessageCount = ChatDAO.getInstance().getUnreaderMessageCount(String.valueOf(ECloudApp.i().getLoginInfo().getUserid()));
	        if(unreadMessageCount>0)
	        {
		        optionsAdapter.add(context.getResources().getString(R.string.mark_as_read));
	        }
	        listview.setAdapter(optionsAdapter);
	        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					if (position == 0) {
						if (isTop == 0) {
							//需要置顶
							chatDAO.setTop(model.getChatid());
							screen.refresh();
						}else{
							//需要取消置顶
							chatDAO.removeTop(model.getChatid());
							screen.refresh();
						}
					}else if (1 == position) {
						if(model.getChattype() == 8 ){
							removeChat(model);
						}else{
							removeChat(model);
						}
						screen.refresh();
					}
					else if(2==position)
					{
						markAllRead();
					}
					// The dialog closes after any option is chosen.
					dialog.dismiss();
				}
	        });
        } catch (Exception e) {
		}
        
	}
	
	/**
	 * Unread chat ids are collected before the local mark-all-read, which would otherwise leave
	 * nothing to report; the service is told first, then the database and the screen are updated
	 * even if the service call throws RemoteException.
	 */
	public void markAllRead() {
		List<ChatSysModel> systemList = ChatDAO.getInstance().getUnreadChatIds(ECloudApp.i().getLoginInfo().getUserid());
		try {
			iCommunicationService.sendSyncReadModel(this.userid, systemList);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		ChatDAO.getInstance().markAllRead(String.valueOf(ECloudApp.i().getLoginInfo().getUserid()));
		screen.markAllRead();
	}
	
	/**
	 * A userid of 0 means initialize has not set it yet, so the id is taken from the login info
	 * and stored.
	 */
	public ChatModel getChat(String groupid) {
		if(userid==0)
		{
			userid=ECloudApp.i().getLoginInfo().getUserid();
		}
		return ChatDAO.getInstance().getChat(groupid, userid);
	}
	
	public int getWXGroupNewsCount() {
		return PlatFormDao.getInstance().getNewPlatformNews(userid);
	}
	
	/**
	 * Zeroes the unread counts on the given in-memory models, resets the platform counters for the
	 * two fixed chat ids, and then marks every message of the user read in the database.
	 */
	public void updateMessageRead(List<ChatModel> objects) {
		for (ChatModel model : objects) {
			model.setUnReadCount(0);
			if (model.getChatid().equals("0000000000000000000")) {
				PlatFormDao.getInstance().updateUnReadCount(userid);
			}else if (model.getChatid().equals("1387201386")) {
				PlatFormDao.getInstance().updateUnReadCount(Integer.valueOf("1387201386"),userid);
			}
		}
		chatDAO.updateAllMessageRead(userid);
	}

	public int getChatNewMessageCount(String chatid) {
		return chatDAO.getUnreadCount(chatid, userid);
	}
	
	public int getUnreaderMessageCount(String chatid) {
		return ChatDAO.getInstance().getUnreaderMessageCount(chatid);
	}
	
	public void updateYhbyStatus(String chatid) {
		YhbyDAO.getInstance().updateYhbyStatus(chatid, userid, 0);
	}
	
	public boolean migrateYHWY(String groupId) {
		return chatDAO.migrateYHWY(groupId);
	}
	
	/**
	 * While unbound, the request is stored and replaces any earlier parked one; onServiceConnected
	 * sends it later.
	 */
	public void pullStatus(int type, int[] idList) {
		if(iCommunicationService == null)
		{
			this.statusPullType=type;
			this.statusIdList=idList;
		}
		else{
			try {
				iCommunicationService.pullStatus(type, idList);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 状态变更操作
	 * 
	 */
	class StatusChangeListener extends ContentObserver {
		private Handler handler;

		public StatusChangeListener(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			handler.sendEmptyMessage(0);
		}

	}

	/**
	 * Created with the no-argument Handler constructor while the controller is built, so refreshes
	 * run on that thread's Looper.
	 */
	private Handler statusChangeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			screen.refresh();
		}
	};
	
	/**
	 * Starts a 10-second watcher before asking the service for pull type 100; if the service is
	 * not bound, nothing is sent now, but the watcher still runs and on timeout the handler sends
	 * type 101 if the service is bound by then.
	 */
	public void checkTime(){
		DBLog.writeLoseMesage("进入开屏时间校验");
		checkTimeHandler = new CheckTimeHandler(this);
		checkTimeThread = new CheckTimeThread();
		checkTimeThread.start();
		if(iCommunicationService == null)
		{
			DBLog.writeLoseMesage("进入开屏时间校验 iCommunicationService == null");
			return;
		}
		else{
			try {
				iCommunicationService.pullStatus(100, null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * 等待开屏时间校验结果，超时后通知处理器
	 * 
	 */
	public class CheckTimeThread extends Thread {
		/**
		 * Runs once: if notifyLoad has already queued a value it does not wait, otherwise it waits
		 * up to 10000 ms; an empty queue afterwards sends message 0 (timeout) and a non-empty one
		 * sends message 1.
		 */
		private Vector<Integer> queue = new Vector<Integer>();
		@Override
		public void run() {
			synchronized(queue){
				if(queue.isEmpty())
				{
					try {
						queue.wait(10000);
					} catch (InterruptedException e) {
					}
				}
				if(queue.isEmpty()){
					checkTimeHandler.sendEmptyMessage(0);
				}else{
					checkTimeHandler.sendEmptyMessage(1);
				}
			}
		}
		public void notifyLoad(int count) {
			synchronized (queue) {
				queue.add(count);
				queue.notify();
			}
		}
	}
	/**
	 * Created in checkTime on the calling thread, which therefore needs a Looper; message 0
	 * triggers the type 101 pull and any other value only logs success.
	 */
	class CheckTimeHandler extends Handler 
	{
		private ConversationController controller;
		public CheckTimeHandler(ConversationController controller) {
			this.controller=controller;
			
		}
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0)
			{
				try {
					if(iCommunicationService!=null)
						iCommunicationService.pullStatus(101, null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			else
			{
				DBLog.writeLoseMesage("开屏时间校验成功");
			}
		}
	}
	/**
	 * An edit notice is forwarded only while a RoamDataEditThread is alive; otherwise it is
	 * dropped.
	 */
	private RoamDataEditCallback roamDataEditCallback=new RoamDataEditCallback()
	{
		@Override
		public void onEdited(int opttype) {
			if(roamDataEditThread!=null&&roamDataEditThread.isAlive())
			{
				roamDataEditThread.notifyRoam(opttype);
			}
		}
	};
	private RoamDataEditHandler roamDataEditHandler;
	private RoamDataEditThread roamDataEditThread;
	private CheckTimeThread checkTimeThread;
	private CheckTimeHandler checkTimeHandler;
	/**
	 * Waits up to 15000 ms on notifier, then posts to roamDataEditHandler either 1 when nothing
	 * arrived or the first queued operation type.
	 */
	private class RoamDataEditThread extends Thread{
		private int operatype;
		private Vector<Integer> notifier=new Vector<Integer>();
		public RoamDataEditThread(int operatype, int userId) {
			this.operatype = operatype;
			this.memberid = userId;
		}
		private int memberid;
		@Override
		public void run() {
			synchronized (notifier) {
				try {
					notifier.wait(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = roamDataEditHandler.obtainMessage();
				if(notifier.isEmpty())
				{
					//超时了
					msg.what=1;
				}else
				{
					msg.what=notifier.remove(0);
				}
				roamDataEditHandler.sendMessage(msg);
			}
			
		}
		public void notifyRoam(int operateType)
		{
			synchronized (notifier) {
				notifier.add(operateType);
				notifier.notify();
			}
		}
	}
	/**
	 * Being a static nested class, it holds no reference to the controller; every message
	 * dismisses the dialog it was given.
	 */
	static class RoamDataEditHandler extends Handler{
		private Context context;
		private ProgressDialog progressDialog;
		private ConversationScreen screen;
		public RoamDataEditHandler(ProgressDialog progressDialog, ConversationScreen screen, Context context) {
			this.progressDialog = progressDialog;
			this.screen = screen;
			this.context = context;
		}
		@Override
		public void handleMessage(Message msg) {
			int userId = msg.arg1;
			progressDialog.dismiss();
			switch (msg.what) {
			
			}
		}
	}
}
