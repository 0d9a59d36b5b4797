/*
 * Drives one open chat screen. It binds to CommunicationService and stores each outgoing message
 * in the local chat store through ChatDAO. It then asks the ChatMessageLoad worker to reload that
 * row by its id, and the worker's completion callback (loadComplete with load type 3) is where
 * text and recall rows are handed to the service. initialize must run first, because it sets
 * chatid and starts the binding. initChat then creates the loader that every send method uses, and
 * destroy unbinds and stops it. Service events arrive through an AIDL callback registered once the
 * binding connects, and they update the ChatScreen or queue further loads. Message ids come from a
 * packed 64-bit generator whose last value is shared by every instance.
 */
package com.mirero.ecloud.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatInfoActivity;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.model.RobotMessage;
import com.mirero.ecloud.service.ChatMessageLoad;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.YhbyChangeBg;
import com.mirero.ecloud.service.aidl.ChatSysModel;
import com.mirero.ecloud.service.aidl.IChatMessageCallback;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.store.YhbyDAO;
import com.mirero.ecloud.ui.ChatScreen;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.NotifyUtil;
import com.mirero.ecloud.utils.ScreenshotRegexp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMChatController implements ChatMessageLoad.LoadMessageLisenter {
	
	private static int msgseq = 0; //消息发送序列号

	/**
	 * Request code passed to startActivityForResult when the chat info screen is opened.
	 */
	private final int CHAT_INFO_MENU = Menu.FIRST;
	private ChatDAO chatDAO;
	private YhbyDAO yhbyDAO;
	private Context context;
	private ChatScreen screen;
	private ChatMessageLoad chatMessageLoad;
	/**
	 * Stays null until onServiceConnected runs. Only sendRobotGreetStr and syncReadMessage test it
	 * for null before calling it.
	 */
	private ICommunicationService iCommunicationService;
	private ChatServiceConnection mServiceConnection;
	private String username;
	/**
	 * Set to 1 by initialize when the chat had unread messages, so that onServiceConnected reports
	 * read state up to chattime once the service is reachable.
	 */
	private int syncReadFlag; //同步已读
	private int userid;
	private int chattime;
	/**
	 * The javadoc of initialize gives 0 single, 1 normal group and 2 fixed group. The value 100 is
	 * also handled: it clears isExist and setChatTitle shows the title without a member count.
	 */
	private int chattype;
	private String chatid;
	private ECloudApp app;
	/**
	 * False for chat type 100 and after onGroupQuit reports a nonzero type. openChatInfoActivity
	 * does nothing while it is false.
	 */
	private boolean isExist;
	private NewMessageCountHandler newMessageCountHandler;
	/**
	 * Title without the member count. While it is empty in a type 1 chat, sendUpdateGroupName
	 * renames the group from the text being sent.
	 */
	private String subject;

	//终端类型
	private int TermType = 1;
	
	/**
	 * Finishes setup once the binding is live: registers mCallback, enables sending and asks the
	 * status thread to pull presence for the people in this chat.
	 */
	private final class ChatServiceConnection implements ServiceConnection {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {

			    DBLog.write_V39_Mesage("IMChatController ChatServiceConnection onServiceDisconnected");
				iCommunicationService.unregisterChatMessage(mCallback);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {

				// The chat id and type are given to the service and the callback is registered
				// before the send button is enabled. The send paths call the service without null
				// checks, so they need the reference to exist first.
				iCommunicationService = ICommunicationService.Stub.asInterface(service);
				iCommunicationService.setChatId(chatid, chattype);
				iCommunicationService.registerChatMessage(mCallback);
				screen.setSendButtonEnable();
				screen.sendForwardMessage();
				
				// For a single chat, chatid is the peer's user id. A non-numeric id throws here,
				// and the outer catch then ends the method, so the read sync at the bottom is
				// skipped as well.
				if (chattype == 0) {
					int ids[] = {Integer.valueOf(chatid)};
					if(app.GetStatusThread()!=null){
						app.GetStatusThread().SetPullStatus(3, ids);
					}
					
				} else {
					ArrayList<ChatMemberModel> memberList = new ArrayList<ChatMemberModel>();
					// A fixed group fills the empty list in place. Other group types take the list
					// returned by loadChatMember, and group info is requested from the service
					// whatever the group size.
					if (chattype == 2) {
						chatDAO.loadFGroupMember(chatid, memberList);
					} else {
						memberList = chatDAO.loadChatMember(chatid);
						chatDAO.getChatMemberCount(chatid);
						DBLog.write_GROUP_Mesage("群组人数小于3，则再拉群组信息");
						iCommunicationService.getChatGroupInfo(chatid);
					}
					int size = memberList.size();
					// With no members stored locally, no presence pull is requested.
					if(size>0){
						int []ids = new int[size];
						for(int i=0;i<size;i++){
							ids[i] = memberList.get(i).getUserid();
						}
						if(app.GetStatusThread()!=null){
							app.GetStatusThread().SetPullStatus(3, ids);
						}
					}
				}
				
				// Runs only after the service exists, because syncReadMessage does nothing while
				// iCommunicationService is null.
				if (syncReadFlag == 1) syncReadMessage(chattime);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Receives service events for this chat and routes them to the screen, the loader or the title
	 * handler. Registered in onServiceConnected and unregistered in destroy or on disconnect.
	 */
	private IChatMessageCallback.Stub mCallback = new IChatMessageCallback.Stub() {
		/**
		 * 消息发送结果通知
		 */
		@Override
		public void onMessageSent(int msgflag, int msgid) throws RemoteException {
			
			// Send results 0 and 8 are passed on with their flag. Any other flag is ignored.
			if(msgflag==0){
				
				screen.messageSent(msgid, msgflag);
				
			}else if(msgflag==8){
				screen.messageSent(msgid, msgflag);
			}
		}

		/**
		 * 消息接收通知
		 */
		@Override
		public void onMessageReceive(int msgid, String chatid) throws RemoteException {
			// Acts only while the loader thread runs. The chatid used here is the callback's
			// parameter, not the field. Load type 2 fetches the new row, and its completion in
			// loadComplete syncs read state up to that row's time.
			if(chatMessageLoad != null && chatMessageLoad.isRunning()) {
				if (!TextUtils.isEmpty(app.getChatid())) {
					chatDAO.updateMessageRead(chatid,userid);
				}
				ChatMessageLoad.LoadModel loadModel = chatMessageLoad.new LoadModel();
				loadModel.type = 2;
				loadModel.parameter = msgid;
				chatMessageLoad.notifyContentLoad(loadModel);
			}
		}
		
		/**
		 * 新消息通知
		 */
		@Override
		public void onNewMessageArrive() throws RemoteException {
			// The unread count travels as Message.what, which moves the title update onto the
			// handler's thread.
			int count = chatDAO.getUnreaderMessageCount(chatid, String.valueOf(userid));
			newMessageCountHandler.sendEmptyMessage(count);
		}
		
		/**
		 * 发送消息接口调用返回失败
		 */
		@Override
		public void onSendFail() throws RemoteException {
			System.out.println("ImChatController-----发送消息失败");
			// Load type 4 with a null list tells the screen that a send failed.
			screen.refreshListView(4, null);
		}
		
		/**
		 * 群组名称更新
		 */
		@Override
		public void onGroupUpdate(String chatid, String subject) throws RemoteException {
			// Keeps the new name so that sendUpdateGroupName stops renaming, then rebuilds the
			// title with the member count.
			IMChatController.this.subject = subject;
			setChatTitle(subject);
		}

		@Override
		//群组存在状态
		public void onGroupQuit(int grouptype) throws RemoteException {
			// Type 0 means the group still exists. Any other value disables the screen's function
			// buttons.
			if (grouptype == 0) {
				isExist = true;
			} else {
				isExist = false;
			}
			screen.setFunctionButtonStatus(isExist);
		
		}

		@Override
		//消息回执通知
		public void onMessageReadNotice(int noticetype, int msgTime, long msgid) throws RemoteException {
			// Single chats mark the one message as read. Groups show members minus readers from
			// YhbyDAO, for example 5 members with 3 read shows "2".
			if(chattype==0){
				screen.onReadNoticeForSingle(msgid);
			}else{
				String allMemberStr = YhbyDAO.getInstance().getAllYhbyMember(String.valueOf(msgid)) + "";
				String readMemberStr = YhbyDAO.getInstance().getYhbyMemberByReadCount(String.valueOf(msgid), 1) + "";
				int unReadMember = Integer.valueOf(allMemberStr) - Integer.valueOf(readMemberStr);
				screen.onReadNotice(msgid, unReadMember + "");
			}
		}
		
		@Override
		public void onUserStatusChange(Map userStatus) throws RemoteException {
			screen.notifyUserStatus(userStatus);
		}
	};
	/**
	 * Shared slot for the last load request. Each send builds a fresh LoadModel before it notifies
	 * the loader, so earlier requests are not changed.
	 */
	private ChatMessageLoad.LoadModel loadModel;
	
	/**
	 * Static so it holds only the screen, not the controller. Created with Handler's no-argument
	 * constructor, so it runs on the looper of the thread that built the controller.
	 */
	private static class NewMessageCountHandler extends Handler {
		private ChatScreen screen;
		public NewMessageCountHandler(ChatScreen screen) {
			this.screen = screen;
		}
		@Override
		public void handleMessage(Message msg) {
			// A positive count shows "(n) " through BACKTITLE, zero clears the title, and negative
			// values change nothing.
			if(msg.what>0){
			    screen.setBackButtonTitle(String.format(BACKTITLE, msg.what));
			}else if(msg.what==0){
			    screen.setBackButtonTitle("");
			}
		}
	};

	/**
	 * Static and shared by all instances. Both constructors overwrite it with "(%d) ", so after
	 * any controller is built the titles show only the count in parentheses.
	 */
	private static String BACKTITLE = "返回(%d) ";
	/**
	 * Leaves screen and newMessageCountHandler null. Only members that touch neither, such as the
	 * DAO wrappers or sendRobotContent, can be used on an instance built this way.
	 */
	public IMChatController(Context context) {
		this.context = context;
		chatDAO = ChatDAO.getInstance();
		yhbyDAO = YhbyDAO.getInstance();
		app = ECloudApp.i();
		BACKTITLE = "(%d) ";
	}

	/**
	 * 构造
	 * @param context
	 * @param chatScreen  IM聊天主界面
	 */
	public IMChatController(Context context, ChatScreen chatScreen) {
		this.screen = chatScreen;
		this.context = context;
		chatDAO = ChatDAO.getInstance();
		yhbyDAO = YhbyDAO.getInstance();
		app = ECloudApp.i();
		// Built here so that the handler binds to the constructing thread's looper, normally the
		// UI thread.
		newMessageCountHandler = new NewMessageCountHandler(chatScreen);
		BACKTITLE = "(%d) ";
	}
	
	/**
	 * 初始化
	 * @param userid   我的ID
	 * @param chatid  接收方ID
	 * @param chattype  消息类型（0 单聊  1 普通群  2 固定群）
	 * @param chattime  消息发送时间
	 */
	public void initialize(int userid, String chatid, int chattype, int chattime){
		// chatid and userid must be set before getUnReadCount, which queries by both.
		this.userid = userid;
		this.chattype = chattype;
		this.chattime = chattime;
		this.chatid = chatid;
		
		if (getUnReadCount()>0) syncReadFlag = 1;
		else syncReadFlag = 0;

		// Type 100 chats start as not existing, which blocks the chat info screen.
		if(chattype==100){
			isExist = false;
		}else {
			isExist = true;
		}

		initYhbyStatus();

		// Prefills member ids for normal groups. setChatTitle clears and reloads the same list
		// later.
		if(chattype==1) chatDAO.loadChatMemberID(chatid, userids);
		Intent intent = new Intent(context, CommunicationService.class);
		mServiceConnection = new ChatServiceConnection();
		// Binding is asynchronous. The service reference and the callback registration arrive
		// later in onServiceConnected.
		context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * 文件转发服务
	 * 
	 * @param contenttype 信息类型（0 文本消息  1 图片  2 语音  3 视频  4 文件  7 长文本）
	 * @param localpath	  文件本地地址
	 * @param attachmentsize 文件大小
	 */
	public void forwardMessage(int msgType,int contenttype, final String localpath, int attachmentsize){
		
		// For text and long text, localpath carries the message text itself. msgType is not passed
		// on: forwarded items always go with msgType 0 and receipt 0.
		if(contenttype==0||contenttype==7){
			sendTextMessage(localpath, 0, 0);
		}else{

			final File file = new File(localpath);
			// A size of 0 is replaced by the file's length. A missing file also yields 0.
			if(attachmentsize==0) attachmentsize = (int)file.length();
		
			// Videos need confirmation that shows the size. 512 bytes gives 0.5 KB, which "#.00"
			// formats as ".50", shown as "0.50KB". 3,145,728 bytes gives 3072 KB, then "3.00MB".
			if(contenttype==3){
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				DecimalFormat sizeFormat = new DecimalFormat("#.00");
				Float fileSize = Float.valueOf(file.length()) / (float)1024;
				String sizeText = "";
		
				if(fileSize>1024){
					fileSize = fileSize/1024;
					sizeText =  sizeFormat.format(fileSize)+"MB";
				}else if(fileSize<1){
					sizeText = "0"+sizeFormat.format(fileSize)+"KB";
				}else{
					sizeText = sizeFormat.format(fileSize)+"KB";
				}
				
				// The resource text carries an "xx" placeholder that is replaced by the size text.
				dialog.setMessage(context.getResources().getString(R.string.video_message_notice).replace("xx", sizeText));
				dialog.setTitle(context.getResources().getString(R.string.hint));
				
				dialog.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On confirm, the size is read again from the file rather than taken from
						// attachmentsize.
						sendMediaFile(localpath, (int)file.length(), file.getName(),3, 0, 0, null);
					}
				});
				dialog.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.create().show();
				
			}else{
				sendMediaFile(localpath, attachmentsize, file.getName(), contenttype, 0, 0, null);
			}
			
		}
	}
	
	
	/**
	 * 文件转发服务
	 * 
	 * @param contenttype 信息类型
	 * @param localpath	  文件本地地址
	 * @param attachmentsize 文件大小
	 * @param attachname 文件名称
	 * @param attachment 文件在服务器路径
	 */
	public void forwardFile(int msgType,int contenttype,String localpath, int attachmentsize,String attachname,String attachment){
		// Unlike forwardMessage, it passes the given name and server attachment path through
		// unchanged and shows no dialog.
		sendMediaFile(localpath, attachmentsize, attachname, contenttype, 0, 0, attachment);
	}
	
	/**
	 * Expects the service to have connected and initChat to have run. A null service reference or
	 * loader throws here, because only RemoteException is caught.
	 */
	public void destroy(){
		try {
			
			if(mCallback!=null){
				iCommunicationService.unregisterChatMessage(mCallback);				
			}else{
				DBLog.write_V39_Mesage("IMChatControl mCallback == null");
			}
			// Clears the chat id held by the service after the callback is removed.
			iCommunicationService.setChatId("", chattype);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Unbinding comes after the remote calls, since those calls need the live binder.
		context.unbindService(mServiceConnection);
		mServiceConnection = null;
		chatMessageLoad.stopLoad();
		
		if (yhbyChangeBg!=null) {
			yhbyChangeBg.stopYhby();
		}
	}

	/**
	 * 初始化聊天窗口
	 * 在切换聊天界面时，会被调用
	 */
	@SuppressLint("NewApi")
	public void initChat(){
		
		// Single chat: the title is the peer's name, and the quick-dial list is rebuilt from the
		// peer's two phone fields, just as initTopCall does.
		if (chattype==0) {
			try {
				OrganizationDAO orgdao = OrganizationDAO.getInstance();
				subject = orgdao.getEmployeeName(Integer.valueOf(chatid));
				screen.setSubject(subject);
				
				Employee employee = orgdao.getEmployee(Integer.valueOf(chatid));
				topCallList.clear();
				
				String callText = employee.getPhone();
				// Blank or null numbers are skipped. Mobile comes before desk phone, which sets
				// the order in the dial dialog.
				if(callText!=null&&callText.trim().length()>0){
					topCallList.add(callText);
				}
				callText = employee.getTel();
				if(callText!=null&&callText.trim().length()>0){
					topCallList.add(callText);
				}
				
				if(topCallList.size()>0){
					screen.setTopCallValid(true);
				}else{
					screen.setTopCallValid(false);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (chattype==2) {
			// Fixed groups take their stored name as is, with no member count.
			subject = chatDAO.getFGroupName(chatid);
			screen.setSubject(subject);
		} else {
				subject = chatDAO.getChatSubject(chatid);
				if(TextUtils.isEmpty(subject)) {
					subject =  chatDAO.getChatSubject(chatid);
				}
				// setChatTitle looks up the subject again if it is still empty and appends the
				// member count for type 1.
				setChatTitle(subject);
		}
		
		int count = chatDAO.getUnreaderMessageCount(chatid,String.valueOf(userid));
		// A count of zero leaves the back-button title as it was.
		if(count>0){
			screen.setBackButtonTitle(String.format(BACKTITLE, count));
		}
		
		// Stops any earlier loader before creating the new one, so switching chats does not leave
		// two loaders feeding the screen.
		if(chatMessageLoad != null) {
			chatMessageLoad.stopLoad();
			chatMessageLoad = null;
		}
		chatMessageLoad = new ChatMessageLoad(chatid,userid,this);
		chatMessageLoad.start();
		
	}
	
	/**
	 * 初始化话聊天窗口右侧快拨
	 */
	public void initTopCall(){
		
		// Rebuilds only the quick-dial list, with the same rules as initChat, without touching the
		// title or the loader.
		if(chattype == 0){
			try {
				OrganizationDAO orgdao = OrganizationDAO.getInstance();
				Employee employee = orgdao.getEmployee(Integer.valueOf(chatid));
				topCallList.clear();
				
				String callText = employee.getPhone();
				if(callText!=null&&callText.trim().length()>0){
					topCallList.add(callText);
				}
				callText = employee.getTel();
				if(callText!=null&&callText.trim().length()>0){
					topCallList.add(callText);
				}
				
				if(topCallList.size()>0){
					screen.setTopCallValid(true);
				}else{
					screen.setTopCallValid(false);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	public int getChatContentCount() {
		// The empty third argument is passed as the content filter.
		return chatDAO.getChatContentTotalCount(chatid, userid,"");
	}

	/**
	 * 加载聊天记录
	 * @param msgid
	 */
	public void loadChatContent(int msgid){
		// A positive msgid asks for load type 0 keyed by that id. Otherwise load type 1 fetches
		// history older than the first message on screen.
		loadModel = chatMessageLoad.new LoadModel();
		if(msgid>0){
			loadModel.type = 0;
			loadModel.parameter = msgid;
			chatMessageLoad.notifyContentLoad(loadModel);
		}else{
			loadModel.type = 1;
			loadModel.parameter = screen.getFirstChatTime();
			chatMessageLoad.notifyContentLoad(loadModel);
		}
	}
	
	/**
	 * 重置聊天记录ID号，方便加载聊天记录
	 */
	public void resetContentId(){
		chatMessageLoad.clearContentId();
	}

	/**
	 * 删除聊天记录（记录＋附件）
	 * @param cmodel
	 */
	public void deleteChat(ChatContentModel cmodel){
		// The row is removed first. Attachment files are deleted for every content type except 0
		// and 3. A null attachment path throws inside the try and is only printed.
		chatDAO.deleteChatContent(chatid, cmodel.getId());
		if (cmodel.getContenttype()!=0&&cmodel.getContenttype()!=3) {
			try {
				File file = new File(cmodel.getAttachment());
				if(file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 创建收藏聊天信息
	 * @param model
	 * @param collectType
	 */
	public void saveCollectionChat(ChatContentModel model,int collectType) {
		chatDAO.saveCollectionContent(chattype,model,collectType,false);
	}
	
	/**
	 * 获取未读聊记录条数
	 * @return
	 */
	public int getUnReadCount(){
		return chatDAO.getUnreadCount(chatid, userid);
	}
	
	/**
	 * 发送消息（普通长文本判断）
	 * @param message
	 */
	public void sendTextMessage(String message, int msgType, int receipt) {
		// The group rename runs before the length check, so long texts trigger it too. getBytes
		// uses the default charset, UTF-8 on Android: 261 three-byte characters (783 bytes)
		// already take the long-text path unless the text is a robot response.
		sendUpdateGroupName(message);
		if(message.getBytes().length>780&&!message.contains("robotResponse")){
			sendLongTextMessage(message, msgType, receipt);
			return;
		}
		
		ChatContentModel model = new ChatContentModel();
		ChatContentModel rmodel = new ChatContentModel();
		// Server time in seconds is scaled to ms and advanced by how far elapsedRealtime has moved
		// past the value ECloudApp keeps. For example, 1,400,000,000 s plus 2,500 ms gives
		// sendtime 1,400,000,002.
		long currentTime = ECloudApp.i().getServerCurrentTime()*1000l+(SystemClock.elapsedRealtime()-ECloudApp.i().getElapsedRealtime());
		String content = "";
		HashMap<String, String> images = new HashMap<String, String>();
		// findImages fills the map and returns the text that is later stored as content for
		// non-robot messages.
		content = ScreenshotRegexp.findImages(message, images);
		if(images.size()!=0){
			model.setImages(images);
		}

		// parseRobot returns a new model, so any images found above are dropped for robot
		// responses.
		if(message.contains("robotResponse")){
			model = parseRobot(message);
		}else if(images.size()==0){
			model.setContenttype(0);
			model.setContent(message);
		}
		
		
		model.setChatid(chatid);
		model.setSelfid(userid);
		model.setReadflag(1);
		model.setUsername(username);
		int sendtime = (int)(currentTime/1000);
		model.setChattime(sendtime);
		model.setUserid(userid);
		model.setSendflag(1);
		model.setFromToFlag(2);
		model.setMsgType(msgType);
		model.setReceipt(receipt);
		model.setMsgid(getMessageId(sendtime));
		if(!message.contains("robotResponse")) model.setContent(content);
		
		// Any positive row ids returned by the save are queued as load type 3, ahead of the
		// model's own row.
		int[] ids = chatDAO.saveChatContent(chattype,model, false);
		if(ids!=null){
			for(int i=0;i<ids.length;i++){
				if(ids[i]>0){
					loadModel = chatMessageLoad.new LoadModel();
					loadModel.type = 3;
					loadModel.parameter = ids[i];
					chatMessageLoad.notifyContentLoad(loadModel);
				}
			}
		}
		
		// The save fills in the row id. Load type 3 with that id makes loadComplete hand the
		// message to the service. Without an id, nothing is queued or sent.
		if(model.getId()>0){
			loadModel = chatMessageLoad.new LoadModel();
			loadModel.type = 3;
			loadModel.parameter = model.getId();
			chatMessageLoad.notifyContentLoad(loadModel);
		}
	}

	/**
	 * 发送消息(机器人专属）
	 * @param message
	 */
	public void sendTextRobotMessage(String message, int msgType, int receipt,String strItem, String itemKey) {
		// Kept in fields because sendRobotContent reads them, both here and when loadComplete
		// resends rows with the agent flag.
		this.strItem = strItem;
		this.itemKey = itemKey;
		sendUpdateGroupName(message);
		// Unlike sendTextMessage, there is no robot-response exemption: any text over 780 bytes
		// becomes a long-text message.
		if(message.getBytes().length>780){
			//超长时按长文本消息发送
			sendLongTextMessage(message, msgType, receipt);
			return;
		}
		
		ChatContentModel model = new ChatContentModel();
		long currentTime = ECloudApp.i().getServerCurrentTime()*1000l+(SystemClock.elapsedRealtime()-ECloudApp.i().getElapsedRealtime());
		model.setChatid(chatid);
		model.setSelfid(userid);
		model.setContenttype(0);
		model.setReadflag(1);
		model.setUsername(username);
		int sendtime = (int)(currentTime/1000);
		model.setChattime(sendtime);
		model.setUserid(userid);
		model.setSendflag(1);
		model.setFromToFlag(2);
		model.setContent(message);
		model.setMsgType(msgType);
		model.setReceipt(receipt);
		// The agent flag makes loadComplete wrap the content in the robotRequest XML before
		// sending.
		model.setAgent_flag(1);
		model.setMsgid(getMessageId(sendtime));
		chatDAO.saveChatContent(chattype, model, false);
		if(model.getId()>0){
			loadModel = chatMessageLoad.new LoadModel();
			loadModel.type = 3;
			loadModel.parameter = model.getId();
			chatMessageLoad.notifyContentLoad(loadModel);
		}
	}
	
	/**
	 * 发送多媒体消息（通讯录转发）
	 * @param localpath   文件本地路径
	 * @param attachmentsize  附件大小
	 * @param attachname   附件名称
	 * @param contenttype  消息类型
	 * @param msgType      消息多端同步标识
	 * @param receipt      阅后即焚标识
	 * @param attachment   文件发送成功后返回的服务器路径
	 */
	public void sendRobotMediaFile(final String localpath, int attachmentsize, String attachname,final int contenttype, int msgType, int receipt, String attachment) {
		
		// The contenttype argument only picks the group-rename mark. The stored row always gets
		// RobotMessage.ROBOT_VOICE_TYPE.
		if( contenttype == 1){
			sendUpdateGroupName(context.getResources().getString(R.string.picture_mark));
		}else if(contenttype == 2){
			sendUpdateGroupName(context.getResources().getString(R.string.voice_mark));
		}else if(contenttype == 4){
			sendUpdateGroupName(context.getResources().getString(R.string.file_mark));
		}
		
		ChatContentModel model = new ChatContentModel();
		long currentTime = ECloudApp.i().getServerCurrentTime()*1000l+(SystemClock.elapsedRealtime()-ECloudApp.i().getElapsedRealtime());
		model.setChatid(chatid);
		model.setSelfid(userid);
		model.setContenttype(RobotMessage.ROBOT_VOICE_TYPE);
		model.setReadflag(1);
		model.setUsername(username);
		int sendtime = (int)(currentTime/1000);
		model.setChattime(sendtime);
		model.setUserid(userid);
		model.setSendflag(1);
		model.setMsgid(getMessageId(sendtime));
		model.setContent("");
		model.setReceipt(receipt);
		model.setAttachment(localpath);
		model.setAttachmentName(attachname);
		model.setAttachmentUrl(attachment);
		model.setAttachmentSize(attachmentsize);
		model.setFromToFlag(2);
		model.setMsgType(msgType);
		//设置是否是机器人发送消息状态
		model.setRobot_flag(1);
		chatDAO.saveChatContent(chattype, model, false);
		if(model.getId()>0){
			loadModel = chatMessageLoad.new LoadModel();
			loadModel.type = 3;
			loadModel.parameter = model.getId();
			chatMessageLoad.notifyContentLoad(loadModel);
		}
	}

	/**
	 * 发送多媒体消息（通讯录转发）
	 * @param localpath   文件本地路径
	 * @param attachmentsize  附件大小
	 * @param attachname   附件名称
	 * @param contenttype  消息类型
	 * @param msgType      消息多端同步标识
	 * @param receipt      阅后即焚标识
	 * @param attachment   文件发送成功后返回的服务器路径
	 */
	public void sendMediaFile(final String localpath, int attachmentsize, String attachname,final int contenttype, int msgType, int receipt, String attachment) {
		
		// Pictures rename with the picture mark. The chain below covers video, voice and file, and
		// other types never rename.
		if(contenttype == 1){
			sendUpdateGroupName(context.getResources().getString(R.string.picture_mark));
		}
		if( contenttype == 3){
			sendUpdateGroupName(context.getResources().getString(R.string.video_mark));
		}else if(contenttype == 2){
			sendUpdateGroupName(context.getResources().getString(R.string.voice_mark));
		}else if(contenttype == 4){
			sendUpdateGroupName(context.getResources().getString(R.string.file_mark));
		}
		
		ChatContentModel model = new ChatContentModel();
		long currentTime = ECloudApp.i().getServerCurrentTime()*1000l+(SystemClock.elapsedRealtime()-ECloudApp.i().getElapsedRealtime());
		model.setChatid(chatid);
		model.setSelfid(userid);
		model.setContenttype(contenttype);
		model.setReadflag(1);
		model.setUsername(username);
		int sendtime = (int)(currentTime/1000);
		model.setChattime(sendtime);
		model.setUserid(userid);
		model.setSendflag(1);
		model.setMsgid(getMessageId(sendtime));
		model.setContent("");
		model.setReceipt(receipt);
		model.setAttachment(localpath);
		model.setAttachmentName(attachname);
		model.setAttachmentUrl(attachment);
		model.setAttachmentSize(attachmentsize);
		model.setFromToFlag(2);
		model.setMsgType(msgType);
		chatDAO.saveChatContent(chattype, model, false);
		// Only a stored row is queued. Otherwise the path is logged, and the message is neither
		// shown nor sent.
		if(model.getId()>0){
			DBLog.Take_pic_Mesage("图片地址" + localpath);
			loadModel = chatMessageLoad.new LoadModel();
			loadModel.type = 3;
			loadModel.parameter = model.getId();
			chatMessageLoad.notifyContentLoad(loadModel);
		}else{
			DBLog.Take_pic_Mesage("入库失败，原因不详" + localpath);
		}
	}

	/**
	 * 重发
	 * @param model
	 */
	public void retrySend(ChatContentModel model){
		
		// The new send time is stored and shown before the resend, and only text (type 0) is
		// resent here. Other types only get the new time and the sending flag.
		int contenttype = model.getContenttype();
		
		long currentTime = ECloudApp.i().getServerCurrentTime()*1000l+(SystemClock.elapsedRealtime()-ECloudApp.i().getElapsedRealtime());
		int sendtime = (int)(currentTime/1000);
		chatDAO.updateSendTime(model.getId(), sendtime);
		model.setSendflag(1);
		screen.updateListView();
		
		if(contenttype == 0){
			String content = model.getContent();
			try {
				// Turns &lt; and &gt; back into < and > before sending. The original msgid is
				// reused.
				content = content.replace("&lt;", "<").replace("&gt;",">");
				iCommunicationService.sendMessageWithReceipt(model.getId(), chatid, model.getMsgid(), 0, content,sendtime, chattype,model.getMsgType(),model.getReceipt(),0,model.getSrcMsgid());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private String strItem;//智能机器人类别标题
	private String itemKey;//智能机器人自定义key值
	/**
	 * 派送机器人消息
	 * @param model
	 * @param itemTitle
	 * @param key
	 */
	public void sendRobotGreetStr(ChatContentModel model, String itemTitle, String key){
		this.strItem = itemTitle;
		this.itemKey = key;
		int contenttype = model.getContenttype();
		long currentTime = ECloudApp.i().getServerCurrentTime()*1000l+(SystemClock.elapsedRealtime()-ECloudApp.i().getElapsedRealtime());
		int sendTime = (int)(currentTime/1000);
		chatDAO.updateSendTime(model.getId(), sendTime);
		model.setSendflag(1);
		screen.updateListView();
		
		// Unlike retrySend, a fresh msgid is generated, and the content is wrapped in the robot
		// XML built from the item title and key just stored.
		if(contenttype == 0){
			String content = model.getContent();
			try {
				String xmlContent = sendRobotContent(content);
				
				if(iCommunicationService!=null){
					iCommunicationService.sendMessageWithReceipt(model.getId(), chatid, getMessageId(sendTime), 0, xmlContent,sendTime, chattype,model.getMsgType(),model.getReceipt(),0,model.getSrcMsgid());
				}
				else{
					System.out.println("iCommunicationService is null");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * 撤销发送
	 * @param model
	 */
	public void revokeSend(ChatContentModel model){
		// The recall goes out as a new message of content type 50 with msgType 3, carrying the
		// recalled msgid as its source id. The local row is switched to the recall notice even
		// when the remote call fails.
		long revokeMsgid = model.getMsgid();
		long currentTime = ECloudApp.i().getServerCurrentTime()*1000l+(SystemClock.elapsedRealtime()-ECloudApp.i().getElapsedRealtime());
		int sendtime = (int)(currentTime/1000);
		long msgid = getMessageId(sendtime);
		screen.updateListView();
		try {
			iCommunicationService.sendMessageWithReceipt(model.getId(), model.getChatid(), msgid, 50, "@\"recall msg\"",sendtime, chattype,3,model.getReceipt(),0,revokeMsgid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		chatDAO.updateContenttype(model.getMsgid()+"", 50, "您撤回一条信息", "", 0);
	}
	
	private void sendUpdateGroupName(String name){
		// Only normal groups without a subject are renamed. A 20-character text is cut to its
		// first 16 characters. Until onGroupUpdate or setChatTitle fills subject, each send
		// repeats the rename.
		if(chattype==1&&TextUtils.isEmpty(subject)){
			try {
				String groupName = name;
				if(name.length()>16){
					groupName = groupName.substring(0,16);
				}
				iCommunicationService.updateChatGroup(chatid, groupName);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 发送长文本消息
	 * @param message      消息内容
	 * @param msgType      消息多端标识
	 * @param receipt      消息阅后即焚标识
	 */
	private void sendLongTextMessage(String message, int msgType, int receipt){
		
		File file = null;
		FileWriter fw = null;
		BufferedWriter bw = null;
		
		try {
			// The file name comes from the device clock in milliseconds, while the chat time below
			// uses server-adjusted time.
			String localFileName = System.currentTimeMillis() + ".txt";
			String localFilePath = FileHelper.ecloud_root + localFileName;
			file = new File(localFilePath);
			
			fw = new FileWriter(file);
			bw = new BufferedWriter(fw);
			// The full text is kept in the row as content and also written to the file that serves
			// as the attachment.
			bw.write(message.toString());
			bw.flush();
			
			ChatContentModel model = new ChatContentModel();
			long currentTime = ECloudApp.i().getServerCurrentTime()*1000l+(SystemClock.elapsedRealtime()-ECloudApp.i().getElapsedRealtime());
			model.setChatid(chatid);
			model.setSelfid(userid);
			model.setContenttype(7);
			model.setReadflag(1);
			model.setUsername(username);
			model.setChattime((int) (currentTime/1000));
			model.setUserid(userid);
			model.setSendflag(1);
			model.setMsgid(getMessageId((int) (currentTime/1000)));
			model.setContent(message);
			model.setAttachment(localFilePath);
			model.setAttachmentName(localFileName);
			// Read after flush, so the length covers everything written.
			model.setAttachmentSize((int)file.length());
			model.setFromToFlag(2);
			model.setMsgType(msgType);
			model.setReceipt(receipt);
			chatDAO.saveChatContent(chattype, model, false);
			if(model.getId()>0){
				loadModel = chatMessageLoad.new LoadModel();
				loadModel.type = 3;
				loadModel.parameter = model.getId();
				chatMessageLoad.notifyContentLoad(loadModel);
			}
			
		} catch (IOException e) {
			// A write failure ends the method before the row is saved, so nothing is shown or
			// sent.
			e.printStackTrace();
		} finally {
			try {
				if(fw!=null){
					fw.close();
				}
				if(bw!=null){
					bw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 发送图片附件消息
	 * @param path   文件地址
	 * @param size   文件大小
	 * @param name   文件名称
	 * @param type   文件类型
	 * @param url    文件服务器存储位置
	 * @param msgType  多端状态消息
	 * @param receipt  阅后即焚标识
	 */
	public void sendPasteImage(String path, int size, String name,int type, String url, int msgType, int receipt) {
		
		// Both the local path and the server URL are stored, and the content type comes from the
		// caller.
		ChatContentModel model = new ChatContentModel();
		long currentTime = ECloudApp.i().getServerCurrentTime()*1000l+(SystemClock.elapsedRealtime()-ECloudApp.i().getElapsedRealtime());
		model.setChatid(chatid);
		model.setSelfid(userid);
		model.setContenttype(type);
		model.setReadflag(1);
		model.setUsername(username);
		int sendtime = (int)(currentTime/1000);
		model.setChattime(sendtime);
		model.setUserid(userid);
		model.setSendflag(1);
		model.setMsgid(getMessageId(sendtime));
		model.setContent("");
		model.setAttachmentUrl(url);
		model.setAttachment(path);
		model.setAttachmentName(name);
		model.setAttachmentSize(size);
		model.setFromToFlag(2);
		model.setMsgType(msgType);
		model.setReceipt(receipt);
		chatDAO.saveChatContent(chattype, model, false);
		if(model.getId()>0){
			loadModel = chatMessageLoad.new LoadModel();
			loadModel.type = 3;
			loadModel.parameter = model.getId();
			chatMessageLoad.notifyContentLoad(loadModel);
		}
		
	}
	
	/**
	 * 发送附件消息
	 * @param model
	 */
	public void sendMediaMessage(ChatContentModel model){
		
		 int sendtime = model.getChattime();
		 
		 // Rows without a send time get the current server-adjusted time, saved to the store
		 // before sending.
		 if(sendtime==0){
			long currentTime = ECloudApp.i().getServerCurrentTime()*1000l+(SystemClock.elapsedRealtime()-ECloudApp.i().getElapsedRealtime());
			sendtime = (int)(currentTime/1000);
			chatDAO.updateSendTime(model.getId(), sendtime);
			model.setChattime(sendtime);
		 }
		 
		 String name = model.getAttachmentName();
		 String url = model.getAttachmentUrl();
		 int size = model.getAttachmentSize();
		 String _desc = "";
		 int contenttype = model.getContenttype();
		 
		 // Rows saved by sendLongTextMessage hold over 780 bytes of content, so their first 15
		 // characters always exist for the description.
		 if(contenttype==7){
			 String _content = model.getContent();
			 _desc = _content.substring(0, 15);
		 }
		 
		 try {
			 
			 iCommunicationService.sendFileMessageWithReceipt(model.getId(), chatid, model.getMsgid(), model.getContenttype(), _desc,
						sendtime, chattype, name, url, size,model.getMsgType(),model.getReceipt(),0);
			 
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		 
	}

	/**
	 * 发送回执
	 * @param lastmodel
	 */
	public void sendReceipt(ChatContentModel lastmodel){
		
		// The receipt flag is set to 2 on the model and in the store and shown before the receipt
		// goes to the service.
		long currentTime = ECloudApp.i().getServerCurrentTime()*1000l+(SystemClock.elapsedRealtime()-ECloudApp.i().getElapsedRealtime());
		lastmodel.setReceipt(2);
		chatDAO.updateReceiptFlag(String.valueOf(lastmodel.getId()), 2);
		screen.updateListView();
		try {
			iCommunicationService.sendReceipt(lastmodel.getUserid(), lastmodel.getMsgid(), (int)(currentTime/1000), lastmodel.getMsgType());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 消息已读回执（单条回执）
	 * @param cms
	 */
	public void sendYhbyReadNotice(List<ChatContentModel> cms){
		// Picks incoming messages (from/to flag 1) with msgType 1 that are text, picture or long
		// text and whose read tag is still 0. The tag check keeps each one from being acknowledged
		// twice.
		for (ChatContentModel cmodel:cms) {
			if (cmodel.getMsgType()==1
					&&cmodel.getFromToFlag()==1
					&&(cmodel.getContenttype()==0
					||cmodel.getContenttype()==1
					||cmodel.getContenttype()==7)) {
				if (cmodel.getYhbyReadTag()==0) {
					yhbyReadNotice(cmodel);
					cmodel.setYhbyReadTag(1);
					// yhbyReadNotice already marked the row by its row id. This second update keys
					// the store by msgid.
					chatDAO.updateYhbyReadTag(String.valueOf(cmodel.getMsgid()), 1);
				}
			}
		}
	}
	
	//阅读回执已读，发送回执
	private void yhbyReadNotice(ChatContentModel cmodel) {
		// Marks the message tagged before sending. Any exception from the service, including a
		// null reference, is only printed.
		long currentTime = ECloudApp.i().getServerCurrentTime()*1000l+(SystemClock.elapsedRealtime()-ECloudApp.i().getElapsedRealtime());
		cmodel.setYhbyReadTag(1);
		chatDAO.updateYhbyReadTag(String.valueOf(cmodel.getId()), 1);
		
		try {
			iCommunicationService.sendReceipt(cmodel.getUserid(), cmodel.getMsgid(), (int)(currentTime/1000), cmodel.getMsgType());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendYhbyReadNotice(ChatContentModel cmodel){
		// Single-message variant: sends the notice and refreshes the list, with no filter on type
		// or tag.
		yhbyReadNotice(cmodel);
		screen.updateListView();
	}

	public int getMemberCount(String subject){
		return chatDAO.getChatMemberCount(subject);
	}
	
	/**
	 * Member ids of a normal group. Their count is the number shown in brackets after the title.
	 */
	private ArrayList<Integer> userids = new ArrayList<Integer>();
	public void setChatTitle(String subject){
		// For a group "Team" with 5 members, the field keeps "Team" and the screen shows
		// "Team(5)". An empty subject is looked up through loadChat, and a failure there is
		// printed and the passed value is kept.
		if (chattype==1) {
			if(TextUtils.isEmpty(subject)){
				try {
					subject = chatDAO.loadChat(ECloudApp.i().getLoginInfo().getUserid(),chatid).getSubject();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			IMChatController.this.subject = subject;
			userids.clear();
			chatDAO.loadChatMemberID(chatid, userids);
			subject = subject + "("+userids.size()+")";
			screen.setSubject(subject);
		} else if (chattype==2) {
			IMChatController.this.subject = subject;
			screen.setSubject(subject);
		} else if(chattype == 100) {
			// Type 100 shows the title without storing it. Single chats are not handled here, and
			// initChat sets their title directly.
			screen.setSubject(subject);
		}
		
	}
	
	public void openChatInfoActivity(){
		
			// Groups that no longer exist, and type 100 chats, never open the info screen.
			if (!isExist) return;
		
			Intent intent = new Intent(context,ChatInfoActivity.class);
			intent.putExtra("chatid", chatid);
			intent.putExtra("chattype", chattype);
			intent.putExtra("subject", subject);
			((Activity)screen).startActivityForResult(intent, CHAT_INFO_MENU);
	}

	/**
	 * 返回消息id
	 * @param sendtime
	 * @return
	 */
	private long getMessageId(int sendtime) {
		// Layout, from bit 0 upward: bits 0–7 number the messages of that second from 1, bits 8–36 hold (sendtime −
		// 1375100000) cut to 29 bits, bits 37–60 hold the low 24 bits of userid, and bits 61–63
		// hold TermType. Subtraction binds tighter than &, so the offset is taken before masking.
		byte firstSeq = 1;
		TermType = TermType & 0x7;
		// Worked: TermType 1, userid 3 and sendtime 1375100010 give (1<<61) | (96<<32) | (10<<8) |
		// 1. A further message in the same second counts on in the low byte (2, 3, ...).
		long id = ( ( (long) TermType) << 29 | ( (long) (userid << 5) & 0x1FFFFFE0l)) << 32 | ( (long) (sendtime - 1375100000 & 0x1FFFFFFF)) << 8 | firstSeq;
		// Locking on the class matches lastMessageId being static, so controllers for different
		// chats share one sequence.
		synchronized (IMChatController.class) {
			// Shifting right by 8 drops the counter byte. Equal upper bits mean the same terminal,
			// user and second, so the id follows the previous one instead of restarting at 1.
			if (id >> 8 == lastMessageId >> 8) {
				id = lastMessageId + 1;
			}
			lastMessageId = id;
		}
		return id;
	}

	/** The id given last, by any chat. */
	private static long lastMessageId;

	public void clearNewMessageCount() {
		// Marks every message of this chat read for the user in the store.
		chatDAO.updateMessageRead(chatid,userid);
	}

	/**
	 * 消息加载完成回调
	 */
	@Override
	public void loadComplete(int loadtype,ArrayList<ChatContentModel> list) {
		// The screen is refreshed before any sending, so queued rows appear first.
		screen.refreshListView(loadtype, list);
		
		//Sync Read Notice Info
		if(loadtype==2&&list != null && list.size() > 0){
			// Read state is synced up to the newest received message in the batch.
			int timestamp = list.get(list.size()-1).getChattime();
			syncReadMessage(timestamp);
		}
		//发送状态重置后，需要重新发送消息
		if(loadtype == 3){
			int _size = list.size();
			for(int i=0;i<_size;i++){

				ChatContentModel model = list.get(i);
				int contenttype = model.getContenttype();
				String message = model.getMessage();
				// A null message is treated as empty, so only content type decides for ordinary
				// rows.
				if (message==null) message="";
				
				// Text rows and robot responses are sent here. Rows stored without a time get one
				// and have it saved.
				if(contenttype==0 || message.contains("robotResponse")){
					int sendtime = model.getChattime();
					if(sendtime==0){
						long currentTime = ECloudApp.i().getServerCurrentTime()*1000l+(SystemClock.elapsedRealtime()-ECloudApp.i().getElapsedRealtime());
						sendtime = (int)(currentTime/1000);
						chatDAO.updateSendTime(model.getId(), sendtime);
						model.setChattime(sendtime);
					}
					try {
						// Agent rows are wrapped in XML with the current item title and key. Robot
						// responses send their raw message, and all others send their content.
						if(model.getAgent_flag() == 1){
							String content = model.getContent();
							String xmlContent = sendRobotContent(content);
							iCommunicationService.sendMessageWithReceipt(model.getId(), chatid, model.getMsgid(), 0, xmlContent,sendtime,chattype,model.getMsgType(),model.getReceipt(),0,model.getSrcMsgid());
						}else{
							if(message.contains("robotResponse")){
								iCommunicationService.sendMessageWithReceipt(model.getId(), chatid, model.getMsgid(), 0, model.getMessage(),sendtime,chattype,model.getMsgType(),model.getReceipt(),0,model.getSrcMsgid());
							}else{
								iCommunicationService.sendMessageWithReceipt(model.getId(), chatid, model.getMsgid(), 0, model.getContent(),sendtime,chattype,model.getMsgType(),model.getReceipt(),0,model.getSrcMsgid());
							}
						}
					} catch (RemoteException e) {
						DBLog.writeLoseMesage("IMChatController sendMessage exception:" + e.getMessage());
						e.printStackTrace();
					}
				}else if(contenttype==50){
					// Recall rows (type 50) get a fresh time on the model only. It is not written
					// to the store, unlike the text branch.
					int sendtime = model.getChattime();
					if(sendtime==0){
						long currentTime = ECloudApp.i().getServerCurrentTime()*1000l+(SystemClock.elapsedRealtime()-ECloudApp.i().getElapsedRealtime());
						sendtime = (int)(currentTime/1000);
						model.setChattime(sendtime);
					}
					try {
						iCommunicationService.sendMessageWithReceipt(model.getId(), chatid, model.getMsgid(), 50, model.getContent(),sendtime,chattype,model.getMsgType(),model.getReceipt(),0,model.getSrcMsgid());
					} catch (RemoteException e) {
						DBLog.writeLoseMesage("IMChatController sendMessage exception:" + e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	
	//********************元素变更 start********************
	private ArrayList<String> topCallList = new ArrayList<String>();

	//初始化元素变更状态
	private void initYhbyStatus() {
		// Resets the screen's view to state 0 while the controller initializes.
		if(screen!=null) screen.setYhbyView(0);
	}
	
	private YhbyChangeBg yhbyChangeBg;
	public void initYhbyChangeBg(int msgType){
		// Created and started on first use. Later calls only pass the new msgType to the running
		// instance.
		if (yhbyChangeBg==null) {
			yhbyChangeBg = new YhbyChangeBg(screen);
			yhbyChangeBg.start();
		}
		yhbyChangeBg.notifyChanged(msgType);
	}
	
	public void updateChatMsgTypeStatus(int msgType){
		// Stores the chat's msgType state for this user.
		yhbyDAO.updateYhbyStatus(chatid,userid,msgType);
	}
	
	//未读人数
	public String getYhbyCount(String msgid){
		// Unread count is all members minus those with read count 1, for example 8 minus 6 gives
		// "2".
		String allMemberStr = yhbyDAO.getAllYhbyMember(msgid) + "";
		String readMemberStr = yhbyDAO.getYhbyMemberByReadCount(msgid, 1) + "";
		int unReadMember = Integer.valueOf(allMemberStr) - Integer.valueOf(readMemberStr);
		return unReadMember + "";
	}
	//********************元素变更 end********************
	
	//更新发送阅读回执标识
	public void updateYhbySendTag(String msgid){
		chatDAO.updateYhbyReadTag(msgid,1);
	}
	
	//********************快拨相关 start********************
	
	@SuppressLint("NewApi")
	public void startTopCall(){
		// With no quick-dial numbers, no dialog is shown.
		if (topCallList==null) return;
		if (topCallList.size()==0) return;

		View view = View.inflate(context, R.layout.im_dialog_list, null);

		final Dialog dialog = new Dialog(context, R.style.white_dialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		dialog.show();

		TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
		dialogTitle.setText(context.getResources().getString(R.string.fast_dialup));
		ListView dialogContentListview = (ListView) view.findViewById(R.id.dialog_content_listview);
		
		// Numbers come first and "cancel" is added last. With two numbers, positions 0 and 1 dial
		// and position 2 only closes the dialog.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
		adapter.addAll(topCallList);
		adapter.add(context.getResources().getString(R.string.cancel));
		
		dialogContentListview.setAdapter(adapter);
		dialogContentListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				//最后一项为取消
				if(position!=topCallList.size()){
					String callPhone = topCallList.get(position);
					makePhoneCall(callPhone);
				}
				dialog.dismiss();
			}
		});

	}
	
	public void makePhoneCall(String phone){
		Uri uri = Uri.parse("tel:" + phone);
		// ACTION_CALL starts the call directly, so the app needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		context.startActivity(intent);
	}
	
	//********************快拨相关 end********************
	
	/**
	 * 更新聊天类型
	 */
	public void updateChatType(int type){
		// Changes only the field. The title and loader are not rebuilt until initChat runs.
		chattype=type;
	}
	
	
	/**
	 * 发送机器人需要的xml格式发送消息
	 * @param xmlContent
	 * @return
	 */
	public String sendRobotContent(String xmlContent) {
		// The displayed question prefix is removed so that only the question is sent.
		if(xmlContent.contains("您问小万：")){
			xmlContent = xmlContent.replace("您问小万：","");
		}
		// The item title and key from the last robot call are concatenated as they stand. If none
		// has been set yet, Java string concatenation writes "null".
		String value = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
				"<robotRequest>\n" + 
				"<key>\n" + 
				"<theme>" + strItem + "</theme>" + 
				"\n<value>" + itemKey + "</value>\n" + 
				"</key>\n" + 
				"<question>" + xmlContent + "</question>\n" + 
				"</robotRequest>";
		
		Log.i("", "xmlContent====>>>" + value);
		return value;
	}
	
	/**
	 * 收藏通知修改（用于添加）
	 * @param model
	 */
	public void collectionModNotice(ChatContentModel model) {
		
		int contenttype;
		String content;
		int attachmentsize = model.getAttachmentSize();
		String attachmentname = model.getAttachmentName();
		String attachmenturl = model.getAttachmentUrl();
		// Robot responses are reported with their raw message and content type 0. All other rows
		// use their stored content and type.
		if (model.getMessage() != null && model.getMessage().contains("robotResponse")) {
			content = model.getMessage();
			contenttype = 0;
		}else {
			content = model.getContent();
			contenttype = model.getContenttype();
		}
		
		try {
			// The collect flag 1 and the trailing 0 and null are fixed for every notice.
			iCommunicationService.collectionModNotice(content, contenttype, 1, model.getId(), model.getUserid(), model.getChatid(), model.getMsgid(), model.getChattime(), 
				attachmentsize, attachmentname, attachmenturl, 0, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	private ChatContentModel parseRobot(String message){
		
		// Builds the row to store from a robot reply. Markers are tested in order and the first
		// match wins, and each parser returns positional values read by index.
		ChatContentModel model = new ChatContentModel();
		
		if(message.contains("<name>imgmsg</name>")){
			RobotMessage rm = RobotMessage.parseImg(message);
			ArrayList<String> values = rm.getCommands();
			String contentattachmenturl = values.get(0);
			String contentSize = values.get(1);
			String contentName = values.get(2);
			String dsp_size = values.get(3);
			String dsp_type = values.get(4);
			String _contenttype = values.get(5);
			model.setAttachment("");
			model.setAttachmentName(contentName);
			model.setAttachmentSize(2);
			model.setContent("");
			model.setContenttype(Integer.valueOf(_contenttype));
			model.setAttachmentUrl(contentattachmenturl);
			model.setFromToFlag(1);
			model.setMsgid(4611707541226275523l);
			model.setUsername("小万");
			model.setUserid(5011);
			model.setId(17);
			model.setRobot_flag(1);
			
		}else if(message.contains("<name>musicmsg</name>")){
			
			RobotMessage rm = RobotMessage.parseMusic(message);
			ArrayList<String> values = rm.getCommands();
			String contentName = values.get(0);
			String contentSinger = values.get(1);
			String contentText = values.get(2);
			String contentattachmenturl = values.get(3);
			String dspname = values.get(4);
			String _size = values.get(5);
			String _type = values.get(6);
			try {
				// A size like "3.6MB" is rounded by DecimalFormat("0") to 4, giving 4,194,304
				// bytes. "512KB" gives 524,288. A parse failure keeps the size already set.
				if(_size.contains("MB")){
					_size = _size.replace("MB", "").trim();
					Double attachsize = Double.valueOf(_size);
					DecimalFormat df = new DecimalFormat("0");
					model.setAttachmentSize(Integer.parseInt(df.format(attachsize))*1024*1024);
				}else{
					_size = _size.replace("KB", "").trim();
					Double attachsize = Double.valueOf(_size);
					DecimalFormat df = new DecimalFormat("0");
					model.setAttachmentSize(Integer.parseInt(df.format(attachsize))*1024);
				}
			} catch (Exception e) {}
			
			model.setContent("");
			model.setContenttype(Integer.valueOf(_type));
			model.setAttachmentUrl(contentattachmenturl);
			model.setAttachmentName(contentName);
			model.setContent("");
			model.setUsername("小万");
			model.setRobot_flag(1);
			
		}else if(message.contains("<name>imgtxtmsg</name>")){
			RobotMessage rm = RobotMessage.parseImageTxt(message);
			ArrayList<String> values = rm.getCommands();
			String contentName = values.get(0);
			String contentDes = values.get(1);
			String cover_url = values.get(2);
			String content = values.get(3);
			String contenttype = values.get(4);
			
			model.setContenttype(Integer.valueOf(contenttype));
			model.setContent(content);
			model.setFromToFlag(1);
			model.setUsername("小万");
			model.setUserid(5011);
			model.setId(17);
			model.setRobot_flag(1);
			
		}else if(message.contains("<name>wiki</name>")){
			try {
				RobotMessage rm = RobotMessage.parseWiki(message);
				ArrayList<String> values = rm.getCommands();
				String contentText = values.get(0);
				String contentUrl = values.get(1);//attachmenturl
				String cover_url = values.get(2);//attachment
				String part_title = values.get(3);//attachmentname
				String contenttype = values.get(4);
				
				model.setContenttype(Integer.valueOf(contenttype));
				model.setContent(contentText);
				model.setAttachmentName(part_title);
				model.setAttachmentUrl(contentUrl);
				model.setAttachment(cover_url);
				model.setFromToFlag(1);
				model.setUsername("小万");
				model.setUserid(5011);
				model.setId(17);
				model.setRobot_flag(1);
			} catch (Exception e) {
				// A wiki reply that fails to parse becomes a fixed fallback text from the robot.
				model.setContent("不大明白，要不您换个问法再试试");
				model.setFromToFlag(1);
				model.setUsername("小万");
				model.setUserid(5011);
				model.setId(17);
				model.setRobot_flag(1);
				e.printStackTrace();
			}
			
		}else if(message.contains("<name>videomsg</name>")){
			
			RobotMessage rm = RobotMessage.parseVideo(message);
			ArrayList<String> values = rm.getCommands();
			String contentattachmenturl = values.get(0);
			String contentSize = values.get(1);
			String contentType = values.get(2);
			String contentName = values.get(3);
			String dspType = values.get(4);
			String dspSize = values.get(5);
			// Video replies are stored with content type 4 and size 0 unless the display size
			// parses.
			model.setContenttype(4);
			model.setAttachmentName(contentName);
			model.setAttachmentSize(0);
			try {
				if(dspSize.contains("MB")){
					dspSize = dspSize.replace("MB", "").trim();
					Double attachsize = Double.valueOf(dspSize);
					DecimalFormat df = new DecimalFormat("0");
					model.setAttachmentSize(Integer.parseInt(df.format(attachsize))*1024*1024);
				}else{
					dspSize = dspSize.replace("KB", "").trim();
					Double attachsize = Double.valueOf(dspSize);
					DecimalFormat df = new DecimalFormat("0");
					model.setAttachmentSize(Integer.parseInt(df.format(attachsize))*1024);
				}
			} catch (Exception e) {}
			model.setAttachmentUrl(contentattachmenturl);
			model.setContent("");
			model.setFromToFlag(1);
			model.setMsgid(4611707541226275523l);
			model.setUsername("小万");
			model.setUserid(5011);
			model.setId(17);
			model.setRobot_flag(1);
			
		}else if(message.contains("<relatedQuestions>")){
			RobotMessage rm = RobotMessage.parseRelatedQuestionsTag(message);
			ArrayList<String> values = rm.getCommands();
			String content = rm.getContent();
			// Related questions are appended to the reply text in order.
			for (int i = 0; i < values.size(); i++) {
				content+=values.get(i);
			}
			model.setContent(content);
			model.setRobot_flag(1);
			
		}else if(message.contains("link submit")){
			
			// Replies marked [AGENT] set the agent flag, so later resends of that row go out as
			// robotRequest XML.
			if(message.contains("[AGENT]")){
				//转人工客服
				RobotMessage rm = RobotMessage.parseAgentTag(message);
				ArrayList<String> values = rm.getCommands();
				String content = rm.getContent();
				model.setContent(content);
				model.setRobot_flag(1);
				model.setAgent_flag(1);
			}else{
				RobotMessage rm = RobotMessage.parseLinkSubmitTag(message);
				ArrayList<String> values = rm.getCommands();
				String content = rm.getContent();
				model.setContent(content);
				model.setRobot_flag(1);
			}
			
		}else if(message.contains("[link]")){
			RobotMessage rm = RobotMessage.parseLinkTag(message);
			String content = rm.getContent();
			model.setContent(content);
			model.setRobot_flag(1);
		}else{
			//其他标签使用该方法进行解析处理
			RobotMessage rm = RobotMessage.parseOtherTag(message);
			String content = rm.getContent();
			model.setContent(content);
			model.setRobot_flag(1);
		}
		
		// Every branch keeps the raw reply, which loadComplete and collectionModNotice test for
		// "robotResponse".
		model.setMessage(message);
		
		return model;
	}
	
	/**
	 * 检测收藏消息是否存在
	 * @param msgId
	 * @param collectType
	 * @return
	 */
	public boolean isExistCollectMsgId(long msgId,int collectType){
		return chatDAO.isExistCollectMsgId(msgId, collectType);
	}
	
	/**
	 * 超过50m文件上传失败
	 * @param sendFiles
	 * @param _activity
	 */
	public void localBigFileUpload(Map<String, String> sendFiles,Activity _activity) {

		NotifyUtil nu =  NotifyUtil.getInstance(_activity);
		String desc = "";
		// File names are joined with a full-width comma and the trailing one is trimmed, so two
		// files give "a.mp4，b.zip". Their order follows the map's key order.
		for (String fileName:sendFiles.keySet()) {
			desc+=fileName+"，";
		}
		if (desc.endsWith("，")) desc = desc.substring(0, desc.length()-1);
		desc = desc+"单个文件总大小超过50MB，您可以通过云盘发送。点击“是”打开云盘客户端，将文件上传到云盘后再次回到此会话并选择“云盘文件”进行发送。您是否需要使用云盘发送此文件？";
			
		nu.showConfirmDialog(desc, "是", "否", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}, null);
	}
	
	/**
	 * 同步已读状态
	 * @param timestamp
	 */
	 private void syncReadMessage(int timestamp){
		
		try {
			// Without a service nothing is sent and nothing is queued for later.
			if(iCommunicationService!=null){
				List<ChatSysModel> chats = new ArrayList<ChatSysModel>();
				ChatSysModel csModel =  new ChatSysModel();
				csModel.setTimestamp(timestamp);
				csModel.setChatid(chatid);
				
				// Type 0 marks a single chat and type 1 any group. Each call sends a one-element
				// list for this chat only.
				if(chattype == 0){
					csModel.setType(0);
					chats.clear();
					chats.add(csModel);
					iCommunicationService.sendSyncReadModel(userid, chats);
				}else{
					csModel.setType(1);
					chats.clear();
					chats.add(csModel);
					iCommunicationService.sendSyncReadModel(userid, chats);
				}
				
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}
}
