/*
 * Drives one chat screen: it binds to CommunicationService, loads stored history into the list
 * shared with the screen, and saves and sends outgoing text and file messages. Each outgoing
 * message is built with a local time and a locally generated message id, saved through ChatDAO,
 * added to the shared list, and then the screen is told to redraw. Service callbacks registered
 * once the binding connects report sent messages back to the screen and append received ones. Call
 * initialize before any other method, because it sets the DAO, chat id and receiver id that the
 * others use, and call onDestory to unregister and unbind.
 */
package com.mirero.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IYhwyChatMessageCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.ui.YhwyChatScreen;
import com.mirero.ecloud.utils.FileHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class YhwyChatController {

	private Context context;
	private ICommunicationService iCommunicationService;
	private ChatServiceConnection mServiceConnection;
	private ChatDAO chatDAO;
	private YhwyChatScreen screen;
	private ArrayList<ChatContentModel> yhwyList;
	/**
	 * Id of the logged-in user; it also fills the upper bits of every local message id.
	 */
	private int userid;
	private String chatid;
	private int receiveId;
	private ECloudApp app;
	/**
	 * Static, so the sequence is shared by all controllers in the process and keeps running across
	 * chat screens.
	 */
	private static int msgseq; // 本地msgid生成的流水号
    /**
     * Only the low two bits are used, as they are masked in getMessageId.
     */
    private int TermType = 0x01;
	/**
	 * Chat time of the last message sent from here, used to decide each new message's date label;
	 * 0 means it has not yet been taken from the list.
	 */
	private int lastDate = 0;
	
	public YhwyChatController(Context context, YhwyChatScreen chatScreen,
			ArrayList<ChatContentModel> yhwyList) {
		this.context = context;
		this.screen = chatScreen;
		this.yhwyList = yhwyList;
		this.app = ECloudApp.i();
		// The binding is asynchronous, so iCommunicationService stays null until
		// onServiceConnected runs; the send methods depend on it being set.
		Intent intent = new Intent(context, CommunicationService.class);
		mServiceConnection = new ChatServiceConnection();
		context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	public void initialize(int userid, String chatid) {
		this.chatDAO = ChatDAO.getInstance();
		this.userid = userid;
		this.chatid = chatid;
		this.receiveId = chatDAO.getYhwySenderId(chatid);
		ArrayList<ChatContentModel> chatHis = new ArrayList<ChatContentModel>();
		// History is loaded relative to the screen's first chat time, and the loaded rows are
		// appended to the list the screen displays.
		int maxTime = this.screen.getFirstChatTime();
		HashSet<Integer> loadHis = new HashSet<Integer>();
		chatDAO.loadYhwyChatContent(chatid, userid, maxTime, chatHis, loadHis);
		yhwyList.addAll(chatHis);
		screen.notifyChangeData();
		chatDAO.updateMessageRead(chatid, userid);
	}

	
	public void onDestory() {
		 try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterYhwyMessage(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} finally {
			// In finally, so the service is unbound even when unregistering the callback throws.
			context.unbindService(mServiceConnection);
		}
	}
	
	public void deleteChat(ChatContentModel contentModel) {
		chatDAO.deleteChatContent(chatid, contentModel.getId());
		// Content type 0 is plain text; other types have an attachment file on disk, which is
		// removed along with the row.
		if (contentModel.getContenttype() != 0) {
			File f = new File(contentModel.getAttachment());
			if (f.exists()) {
				f.delete();
			}
		}
	}

	public void retrySend(ChatContentModel chatContentModel) {

		int contentType = chatContentModel.getContenttype();
		// Server time in seconds, converted to ms, plus ms elapsed since that server time was
		// recorded, converted back to seconds; e.g. 1000 s plus 2500 ms gives 1002500 ms, so 1002.
		int curTime = (int) ((app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app
				.getElapsedRealtime())) / 1000L);
		
		// 更新发送时间
		chatDAO.updateSendTime(chatContentModel.getId(), curTime);
		chatContentModel.setChattime(curTime);
		
		chatContentModel.setSendflag(1);	//状态改为发送中，并notifyChangeData在聊天界面显示该改变
		screen.notifyChangeData();
		
		// Time and send flag are refreshed for every type, but only text is passed to the service
		// again here.
		if (contentType == 0) {	//重发只针对文本消息
			String content = chatContentModel.getContent();
			try {
				iCommunicationService.sendMessage(chatContentModel.getId(),
						chatContentModel.getChatid(), chatContentModel.getMsgid(),
						chatContentModel.getContenttype(), content,
						chatContentModel.getChattime(), 7, 2, this.receiveId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 发送文字消息
	 * @param msg
	 */
	public void sendTextMessage(String msg) {
		// Length is counted in bytes of the default charset, not characters; with UTF-8, 261
		// Chinese characters at 3 bytes each make 783 bytes and go down the long-text path.
		if(msg.getBytes().length > 780){   //超过780字节的文本改为文本文件发送
			sendLongTextMessage(msg);
			return;
		}
		
		ChatContentModel chatContentModel;
		
		String userName = app.getLoginInfo().getUsername();
		int sex = app.getLoginInfo().getSex();
		long localTime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		
		chatContentModel = new ChatContentModel();
		chatContentModel.setChatid(chatid);
		chatContentModel.setSelfid(userid);
		chatContentModel.setContenttype(0);
		chatContentModel.setReadflag(1);
		chatContentModel.setUsername(userName);
		chatContentModel.setChattime((int)(localTime / 1000L));
		chatContentModel.setUserid(userid);
		chatContentModel.setUserSex(sex);
		chatContentModel.setSendflag(1);
		//发送消息
		chatContentModel.setFromToFlag(2);
		chatContentModel.setContent(msg);
		chatContentModel.setMsgType(0);
		chatContentModel.setMsgid(getMessageId((int)(localTime / 1000L)));
		
		// On the first send after opening, the previous time is seeded from the last item already
		// in the list, so the date label compares against existing history.
		if (lastDate == 0 && yhwyList.size() > 0) {												
			lastDate = yhwyList.get(yhwyList.size() - 1).getChattime(); 	
		}
		
		// The label is worked out from the previous and the new chat time; lastDate then advances
		// so the next message compares against this one.
		String chatDate = ChatDAO.getLastDate(lastDate, chatContentModel.getChattime());
		lastDate = chatContentModel.getChattime();
		chatContentModel.setChatdate(chatDate);
		
		chatDAO.saveChatContent(7, chatContentModel, false);
		// The id is read after saving; only a positive id lets the message be sent and shown, and
		// the list only gains it if the service call does not throw.
		if (chatContentModel.getId() > 0) {
			try {
				iCommunicationService.sendMessage(chatContentModel.getId(), chatContentModel.getChatid(),
						chatContentModel.getMsgid(), chatContentModel.getContenttype(), msg,
						chatContentModel.getChattime(), 7, 2, this.receiveId);
				yhwyList.add(chatContentModel);
				screen.notifyChangeData();
			} catch (RemoteException e) {
				e.printStackTrace();
			}		
		}
	}
	
	/**														
	 * 发送多媒体文件
	 * @param videoFilePath	
	 * @param videoFileSize
	 * @param videoFileRealName
	 * @param uploadType
	 */
	public void sendMediaFile(String videoFilePath, int videoFileSize,
			String videoFileRealName, int uploadType) {
		ChatContentModel chatContentModel;
		
		String userName = app.getLoginInfo().getUsername();
		int sex = app.getLoginInfo().getSex();
		long localTime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		
		chatContentModel = new ChatContentModel();
		chatContentModel.setChatid(chatid);
		chatContentModel.setSelfid(userid);
		chatContentModel.setContenttype(uploadType);
		chatContentModel.setReadflag(1);
		chatContentModel.setUsername(userName);
		chatContentModel.setUserSex(sex);
		chatContentModel.setChattime((int)(localTime / 1000L));
		chatContentModel.setUserid(userid);
		chatContentModel.setSendflag(1);
		chatContentModel.setMsgid(getMessageId((int)(localTime / 1000L)));
		chatContentModel.setContent("");
		chatContentModel.setAttachment(videoFilePath);
		chatContentModel.setAttachmentName(videoFileRealName);
		chatContentModel.setAttachmentSize(videoFileSize);
		// 发送消息
		chatContentModel.setFromToFlag(2);
		chatContentModel.setMsgType(2);
		
		if (lastDate == 0 && yhwyList.size() > 0) {
			lastDate = yhwyList.get(yhwyList.size() - 1).getChattime();
		}
		
		String chatDate = ChatDAO.getLastDate(lastDate, chatContentModel.getChattime());
		lastDate = chatContentModel.getChattime();
		chatContentModel.setChatdate(chatDate);
		
		chatDAO.saveChatContent(7, chatContentModel, false);
		if (chatContentModel.getId() > 0) {
			yhwyList.add(chatContentModel);
			screen.notifyChangeData();
		}
	}
	
	public void sendMediaMessage(ChatContentModel chatContentModel) {
		int chattime = chatContentModel.getChattime();
		// A saved message with no time yet gets the current time, written both to the database and
		// to the model before sending.
		if(chattime == 0) { // chattime为0时以当前时间发送
			chattime = (int) ((app.getServerCurrentTime() * 1000L
					+ (SystemClock.elapsedRealtime() - app.getElapsedRealtime())) / 1000L);
			chatDAO.updateSendTime(chatContentModel.getId(), chattime);
			chatContentModel.setChattime(chattime);
		}
		
		String strVideoRealName = chatContentModel.getAttachmentName();
		// The attachment URL, not the local attachment path, is what goes to the service.
		String strVideoFilePath = chatContentModel.getAttachmentUrl();
		int videoFileSize = chatContentModel.getAttachmentSize();
		String content = "";
		// For long-text messages (type 7) the first 15 characters of the text travel as the
		// message content beside the file.
		if (chatContentModel.getContenttype() == 7) {
			content = chatContentModel.getContent().substring(0, 15);
		}
		
		try {
			iCommunicationService.sendFileMessage(chatContentModel.getId(), chatid,
					chatContentModel.getMsgid(), chatContentModel.getContenttype(),
					content, chattime, 7,
					strVideoRealName, strVideoFilePath, videoFileSize,
					chatContentModel.getMsgType(), receiveId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 发送长文本，内容写入文本文件后作为文件消息保存
	 * @param msg
	 */
	private void sendLongTextMessage(String msg) {
		FileWriter fileWriter = null;
		BufferedWriter bufferWriter = null;
		try {
			// The file is named from the current millisecond time and placed under the app's root
			// folder, then written fully before its length is read for the attachment size.
			String textFileRealName = System.currentTimeMillis() + ".txt";
			String textFilePath = FileHelper.ecloud_root + textFileRealName;
			File f = new File(textFilePath);
			fileWriter = new FileWriter(f);
			bufferWriter = new BufferedWriter(fileWriter);
			bufferWriter.write(msg.toString());
			bufferWriter.flush();
			
			String userName = app.getLoginInfo().getUsername();
			int sex = app.getLoginInfo().getSex();
			
			ChatContentModel chatContentModel = new ChatContentModel();
			long localTime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
			chatContentModel.setChatid(chatid);
			chatContentModel.setSelfid(userid);
			// Saved as a type 7 file message that carries both the text file and the full text in
			// content.
			chatContentModel.setContenttype(7);
			chatContentModel.setReadflag(1);
			chatContentModel.setUsername(userName);
			chatContentModel.setChattime((int)(localTime / 1000L));
			chatContentModel.setUserid(userid);
			chatContentModel.setSendflag(1);
			chatContentModel.setMsgid(getMessageId((int)(localTime / 1000L)));
			chatContentModel.setContent(msg);
			chatContentModel.setUserSex(sex);
			chatContentModel.setAttachment(textFilePath);
			chatContentModel.setAttachmentName(textFileRealName);
			chatContentModel.setAttachmentSize((int)f.length());
			// 发送消息
			chatContentModel.setFromToFlag(2);
			chatContentModel.setMsgType(2);
			
			if (lastDate == 0 && yhwyList.size() > 0) {
				lastDate = yhwyList.get(yhwyList.size() - 1).getChattime();
			}
			String chatDate = ChatDAO.getLastDate(lastDate, chatContentModel.getChattime());
			lastDate = chatContentModel.getChattime();
			chatContentModel.setChatdate(chatDate);
			
			chatDAO.saveChatContent(7, chatContentModel, false);
			if (chatContentModel.getId() > 0) {
				chatContentModel.setContent(msg);
				yhwyList.add(chatContentModel);
				screen.notifyChangeData();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileWriter != null) {
					fileWriter.close();
				}
				if (bufferWriter != null) {
					bufferWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Registered with the service when the binding connects and unregistered on disconnect or
	 * onDestory.
	 */
	private IYhwyChatMessageCallback.Stub mCallback = new IYhwyChatMessageCallback.Stub() {

		@Override
		public void onNewMessageArrive() throws RemoteException {
		}

		@Override
		public void onMessageSent(int msgId, int localmsgid)
				throws RemoteException {
			System.out.println("localmsgid = " + localmsgid);
			// The server id and the local id are handed to the screen so it can match the reply to
			// the message it shows.
			screen.onMessageSent(msgId, localmsgid);
		}

		@Override
		public void onMessageReceive(int fromid, String fromName)
				throws RemoteException {
			// The received message is read back from storage by fromid into a new model before it
			// is appended for display.
			ChatContentModel chatContentModel = new ChatContentModel();
			chatDAO.loadChatContent(fromid, chatContentModel);
			yhwyList.add(chatContentModel);
			screen.notifyChangeData();
		}

		@Override
		public void onSendFail() throws RemoteException {
			
		}

	};

	// 高32位：终端类型(2位)与用户id(30位)；低位：时间偏移与流水号
	private long getMessageId(int cur) {
		TermType = TermType & 0x03;
		int highBits = userid & 0x3fffffff | (TermType << 30);
		// Upper 32 bits hold TermType in bits 31–30 and userid in the lower 30; the low part is
		// (cur - 1375100000) * 10 plus the next sequence digit. E.g. userid 42, TermType 1, cur
		// 1375100005 and msgseq becoming 3 gives high 0x4000002A and low 5*10+3 = 53.
		return ((long) highBits << 32) | ((long) (cur - 1375100000) * 10 + ++msgseq % 10);
	}
	
	private final class ChatServiceConnection implements ServiceConnection {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				// Unregistering on disconnect stops the service from keeping a callback for a
				// controller that is no longer bound; failures are only printed.
				iCommunicationService.unregisterYhwyMessage(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// The raw binder is wrapped in the interface first, so every later send and the
				// callback registration go through this reference.
				iCommunicationService = ICommunicationService.Stub.asInterface(service);
				iCommunicationService.registerYhwyMessage(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

}
