/*
 * Stores incoming chat messages, read notices and synced favorites in the local database, then
 * tells the UI callbacks and the notification area about them. save2DB turns one ChatMessage into
 * a ChatContentModel, writes it through ChatDAO, handles recall messages and broadcasts the
 * change; it sends an Out0064 message built from the incoming message in every case except the
 * skipped chat ids. Offline batches go through a SaveOfflineMessage thread: startSaveOffline
 * starts it, saveOffline queues messages while it runs, and later messages are saved directly. The
 * fields content, chatid, model, images and ids are scratch state that each save call overwrites
 * and that parseRobot and sendNotification read.
 */
package com.mirero.ecloud.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.protocol.outgoing.Out0064;
import com.mirero.ecloud.im.collection.ChatFavoriteModel;
import com.mirero.ecloud.im.data.Chat;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMessage;
import com.mirero.ecloud.model.ReadedNotice;
import com.mirero.ecloud.model.RobotMessage;
import com.mirero.ecloud.service.aidl.IConversationCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.DatabaseHelper;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.ScreenshotRegexp;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * IM消息接收入库处理
 */
public class ReceiveChatMessage {

	/**
	 * Owning service; supplies the logged-in userid, currentChatId, the callback lists, the
	 * messenger and the preferences read below.
	 */
	private CommunicationService communicationService;
	private ChatDAO chatDAO;
	private NotificationManager mNotiManager;
	/** 离线消息入库线程 **/
	private SaveOfflineMessage saveOfflineThread;
	/**
	 * Text of the message currently being processed; reset by each save call and passed on to
	 * sendNotification.
	 */
	private String content = "";
	/**
	 * Chat id derived in save2DB; it is a field, so a later call overwrites it.
	 */
	private String chatid = "";
	/**
	 * Model under construction in save2DB; parseRobot fills this same instance instead of creating
	 * a new one.
	 */
	private ChatContentModel model;
	/**
	 * Screenshot image references that ScreenshotRegexp.findImages pulls out of text, as key to
	 * filename; a new map is created per call.
	 */
	private HashMap<String, String> images;
	/* 入库返回值 */
	private int ids[];
	/**
	 * Looks up employee names for notification text.
	 */
	private OrganizationDAO orgDao;

	/**
	 * Needs the service to already be a working Context, since the notification manager is fetched
	 * from it here.
	 */
	public ReceiveChatMessage(CommunicationService communicationService) {
		this.communicationService = communicationService;
		this.chatDAO = ChatDAO.getInstance();
		this.orgDao = OrganizationDAO.getInstance();
		mNotiManager = (NotificationManager) communicationService
				.getSystemService(Context.NOTIFICATION_SERVICE);

	}

	/**
	 * Marks messages read for the logged-in user up to each notice's timestamp. One list refresh
	 * is fired afterwards when any notice belongs to a chat other than the open one; with no chat
	 * open nothing is fired. Example: open chat "12" with notices for "12" and "30" gives exactly
	 * one type 1 callback.
	 */
	public void updateReaded2DB(ArrayList<ReadedNotice> readedNotices) {
		boolean isOtherChat = false;
		for (ReadedNotice readedNotice : readedNotices) {
			// 更新已读消息标示
			chatDAO.updateMessageRead(readedNotice.getChatID(), ECloudApp
					.i().getLoginInfo().getUserid(), readedNotice
					.getTimestamp());

			if (!TextUtils.isEmpty(communicationService.currentChatId)
					&& !communicationService.currentChatId
							.equals(readedNotice.getChatID())) {
				isOtherChat = true;
			}
		}
		if (isOtherChat) {
			/**
			 * 调用UI回调 1.如果有未读消息，此处会有消息要显示，需要刷新Contacts列表
			 */
			communicationService.callChatMessageCallback(1, "", 0, 0, 0l, 0,
					"", 0, 0);
		}
	}

	/**
	 * 更新同步收藏表
	 * 
	 * @param chatFavoriteModel
	 * @return
	 */
	public ChatFavoriteModel saveCollectionDB(ChatFavoriteModel chatFavoriteModel) {
		// Stays a blank model unless the content holds a robot reply, in which case the parsed
		// result replaces it.
		ChatFavoriteModel model;
		int contenttype = chatFavoriteModel.getMsg_type();
		model = new ChatFavoriteModel();

		// Both shared fields are reset first, so nothing from the previous message leaks into this
		// favorite.
		images = new HashMap<String, String>();
		content = "";

		// Only type 0 (plain text) is scanned for screenshot images; other types keep content
		// empty.
		if (contenttype == 0) {
			content = chatFavoriteModel.getMessage();
			// 过滤截屏图片
			content = ScreenshotRegexp.findImages(content, images);

			// When removing image markers leaves no text but at least one image, the favorite
			// becomes type 1 and the first image in HashMap order becomes its file. The url is the
			// filename cut at its last dot, e.g. "a.b.png" gives "a.b".
			if ("".equals(content) && images.size() != 0) {
				contenttype = 1;
				chatFavoriteModel.setMsg_type(contenttype);
				Set<String> im = images.keySet();
				Iterator<String> itrImagekey = im.iterator();
				if (itrImagekey.hasNext()) {
					String key = itrImagekey.next();
					String filename = images.remove(key);
					content = "";
					chatFavoriteModel.setFileurl(filename.substring(0,
							filename.lastIndexOf(".")));
					chatFavoriteModel.setFileName(filename);
				}
			}
		}
		// Only text content can reach here with a robot reply; the parsed favorite's fields
		// overwrite those of the incoming one, and a null length is stored as "0".
		if (content.contains("robotResponse")) {
			model = parseCollectionRobot(content);
			chatFavoriteModel.setContent(model.getContent());
			chatFavoriteModel.setMessage(model.getMessage());
			chatFavoriteModel.setMsg_type(model.getMsg_type());
			chatFavoriteModel.setFileattachment(model.getFileattachment());
			chatFavoriteModel.setFileName(model.getFileName());
			chatFavoriteModel.setFileurl(model.getFileurl());
			chatFavoriteModel.setFilelen(model.getFilelen());
			if (chatFavoriteModel.getFilelen() == null) {
				chatFavoriteModel.setFilelen("0");
			}
		}
		// 保存数据到收藏表
		chatDAO.saveSyncCollectionContent(chatFavoriteModel, ECloudApp.i()
				.getLoginInfo().getUserid());

		// beginBroadcast and finishBroadcast must come in pairs on a RemoteCallbackList, hence the
		// finally; any exception from a client only ends the loop early.
		int size = 0;
		try {
			// 开始通知更新ＵＩ
			size = communicationService.chatMessageCallback.beginBroadcast();
			for (int i = 0; i < size; i++) {
				communicationService.chatMessageCallback.getBroadcastItem(i)
						.onMessageReceive(0, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			communicationService.chatMessageCallback.finishBroadcast();
		}
		return chatFavoriteModel;
	}

	/**
	 * Normalizes one message, saves it unless it is a duplicate own message or belongs to one of
	 * three skipped chat ids, notifies the UI for live messages, and returns the model. It is
	 * called both from the live path and from the offline thread.
	 */
	public ChatContentModel save2DB(ChatMessage chatMessage) {

		int contenttype = chatMessage.getMessageType();
		int chatflag = chatMessage.getGroupFlag();
		model = new ChatContentModel();
		images = new HashMap<String, String>();

		// chatflag含义: 0:个人 1:组群 2:系统 3:发送给个人 4发送给组群
		if (chatMessage.getSenderId() == communicationService.userid) {
			// 如果发送者id是自己，说明是多端同步过来的消息
			if (chatflag == 0)
				chatflag = 3;
			else if (chatflag == 1)
				chatflag = 4;
			else if (chatflag == 2)
				chatflag = 2;
		}

		// 文本类型消息
		if (contenttype == 0) {
			// If the text holds only screenshot images, the first one becomes the attachment with
			// contenttype 1, the same way as in saveCollectionDB.
			content = chatMessage.getMessage();
			// 过滤截屏图片
			content = ScreenshotRegexp.findImages(content, images);
			if ("".equals(content) && images.size() != 0) {
				contenttype = 1;
				Set<String> im = images.keySet();
				Iterator<String> itrImagekey = im.iterator();
				if (itrImagekey.hasNext()) {
					String key = itrImagekey.next();
					String filename = images.remove(key);
					content = "";
					chatMessage.setUrl(filename.substring(0,
							filename.lastIndexOf(".")));
					chatMessage.setFilename(filename);
				}
			}
			// Images left over after that step stay attached to the model, so extra screenshots
			// travel with the text.
			if (images.size() != 0) {
				model.setImages(images);
			}

		} else if (contenttype == 7) {
			// 系统通知类型消息
			content = chatMessage.getMessage();
		} else if (contenttype == 50) {
			// Recall messages (type 50) keep their text like types 0 and 7; every other type
			// leaves content empty, so the robot check and the notification text see "".
			content = chatMessage.getMessage();
		} else {
			// 图片、音频、视频、附件类型消息
			content = "";
		}
		// parseRobot fills the same model, so the attachment fields of the else branch are not
		// applied to robot replies.
		if (content.contains("robotResponse")) {
			// 机器人聊天
			model = parseRobot(content);
		} else {
			model.setContent(content);
			model.setContenttype(contenttype);
			model.setAttachmentUrl(chatMessage.getUrl());
			model.setAttachmentName(chatMessage.getFilename());
			model.setAttachment("");
			model.setAttachmentSize(chatMessage.getFilesize());
		}
		// Set after parseRobot, so a robot reply still takes its sender, time and message id from
		// the ChatMessage, replacing the fixed values parseRobot wrote.
		model.setSelfid(communicationService.userid);
		model.setUserid(chatMessage.getSenderId());
		model.setChattime(chatMessage.getSendtime());
		model.setMsgid(chatMessage.getMessageId());
		model.setReceipt(chatMessage.getReceipt());
		model.setMsgType(chatMessage.getCallreply());
		model.setGrouptime(chatMessage.getGrouptime());
		model.setSrcMsgid(chatMessage.getScrMessageId());
		// 2 for the remapped self-sent flags 3 and 4, 1 for everything else.
		if (chatflag == 3 || chatflag == 4) {
			model.setFromToFlag(2);
		} else {
			model.setFromToFlag(1);
		}

		// Personal incoming uses the sender as chat id, flag 3 uses the receiver, and groups and
		// system messages (1, 2, 4) use the group id. For flag 3 the sender id is overwritten with
		// the receiver, so the model names the other party and the self-sender checks below no
		// longer match.
		if (chatflag == 0) {
			chatid = String.valueOf(chatMessage.getSenderId());
		} else if (chatflag == 3) {
			chatid = String.valueOf(chatMessage.getReceiverId());
			chatMessage.setSenderId(chatMessage.getReceiverId());
			model.setUserid(chatMessage.getSenderId());
		} else {
			chatid = chatMessage.getGroupId();
		}
		model.setChatid(chatid);
		if (chatMessage.getSenderId() == communicationService.userid) {
			model.setFromToFlag(2);
		}

		// A message sent by the user themselves counts as read; otherwise msgtotal 2 also counts
		// as read and anything else stays unread, which later allows a notification.
		if (chatMessage.getSenderId() == communicationService.userid) {
			// 自己发送过来的为已读
			model.setReadflag(1);
		} else {
			// msgtotal为2时默认已读
			if (chatMessage.getMsgtotal() == 2) {
				model.setReadflag(1);
			} else {
				model.setReadflag(0);
			}
		}

		// A message is dropped only when its id already exists for this sender and the sender is
		// the logged-in user; other repeats go on to be saved.
		if (chatDAO.isExistMsgId(chatMessage.getMessageId(),
				chatMessage.getSenderId())
				&& model.getSelfid() == chatMessage.getSenderId()) {
			// 重复消息不入库
			DBLog.writeLoseMesage("消息入库失败 ,msgid="
					+ chatMessage.getMessageId());
		} else {
			// 保存到DB
			try {
				// 小助手消息默认不保存
				if (chatid.equals("65443")
						|| chatid.equals("65444")
						|| chatid.equals("65445")) {
					// This return also skips the Out0064 message at the end, so those three chats
					// get none.
					return model;
				}
				// 入库返回id
				ids = chatDAO.saveChatContent(chatflag, model, true);
				// 执行撤回消息的入库操作，自己撤回的显示成“您”
				if (contenttype == 50) {
					// 被撤回消息的ID
					long msgID = chatMessage.getScrMessageId();
					String userName = chatDAO.getUsername(model.getUserid());
					int selfId = ECloudApp.i().getLoginInfo().getUserid();
					if (model.getUserid() == selfId) {
						userName = "您";
					}
					// 更新需要撤回消息ID对应的消息类型，使其在会话界面具备展示为灰色提示的属性
					chatDAO.updataContentType(model.getSrcMsgid(),
							model.getId());
					chatDAO.updateContent("" + model.getMsgid(), userName
							+ "撤回一条信息");
					chatDAO.updateContenttype(msgID + "",
							50,
							userName + "撤回一条信息", chatid, 1);
				}

				// File messages (type 4) are also written to the chat file table.
				if (model.getContenttype() == 4) {
					chatDAO.saveChatFile(model.toChatFileModel());
				}

				// 如果是离线消息，不走该通道
				if (chatMessage.getOffline() == 0) {
					try {
						// 开始通知更新ＵＩ，msgcategory, msg
						RemoteCallbackList<IConversationCallback> callbacks = communicationService.conversationCallback;
						int size = callbacks.beginBroadcast();
						for (int i = 0; i < size; i++) {
							try {
								DBLog.HXlog("", "非离线消息，实时通知给界面");
								callbacks.getBroadcastItem(i).onChatArrived(chatid,
										model.getChatContent(),
										model.getChattime(),
										model.getContenttype(),
										model.getGrouptime());
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						communicationService.conversationCallback
								.finishBroadcast();
					}

					// The UI and notification follow-up run only for a model with a positive id.
					if (model.getId() > 0) {
						// 发通知
						if (chatMessage.getSenderId() != communicationService.userid) {
							// A notification needs all three: someone else sent it, the chat's
							// hide status is 0, and it is still unread.
							if ((chatDAO.getHideStatus(chatid)) == 0) {
								if (model.getReadflag() == 0) {
									sendNotification(model.getContenttype(),
											content, chatMessage.getSenderId(),
											chatflag, chatid);
								}
							}
						}

						// With this chat open, a type 3 callback is sent for the model id and then
						// one for each saved id. Otherwise the contact list is refreshed when some
						// other chat is open, and Chat.CONTENT_URI observers are always told.
						if (!TextUtils
								.isEmpty(communicationService.currentChatId)
								&& communicationService.currentChatId
										.equals(chatid)) {
							// 当前已打开窗口消息
							communicationService.callChatMessageCallback(3,
									chatid, 0, 0, 0l, 0, "", 0, model.getId());
							if (ids != null) {
								for (int i = 0; i < ids.length; i++) {
									DBLog.HXlog("", "当前窗口消息");
									communicationService.callChatMessageCallback(
											3, chatid, 0, 0, 0l, 0, "", 0,
											ids[i]);
								}
							}
						} else {
							// 当前未打开该会话窗口，刷新会话列表

							if (!TextUtils
									.isEmpty(communicationService.currentChatId)) {
								/**
								 * 调用UI回调 1.如果有未读消息，此处会有消息要显示，需要刷新Contacts列表
								 */
								communicationService.callChatMessageCallback(1,
										"", 0, 0, 0l, 0, "", 0, 0);
							}
							communicationService
									.getApplicationContext()
									.getContentResolver()
									.notifyChange(Chat.CONTENT_URI, null);
						}

					}

				}
			} catch (Exception e) {
				// Errors are only logged; the Out0064 message below is still sent.
				e.printStackTrace();
				DBLog.writeLoseMesage("在线消息入库失败:" + e.getMessage());
			}
		}
		/** 发送消息接收通知 **/
		Out0064 out0064 = new Out0064(chatMessage.getReceiverId(),
				chatMessage.getMessageId(), chatMessage.getNetId());
		// Goes out on the caller's thread, including once for each message the offline thread
		// saves.
		communicationService.messenger.send(out0064);

		return model;
	}

	/**
	 * 入库处理线程
	 * */
	public void saveOffline(ChatMessage chatMessage) {
		// With no thread or a finished one, the message is saved at once with offline 0 so the
		// live notification path runs. Otherwise it is queued, and saveOfflineMessage checks the
		// running state again under the queue lock, because the thread may finish in between.
		if (saveOfflineThread == null || !saveOfflineThread.isRunning()) {

			/** 消息入库 0表示非离线消息 **/
			chatMessage.setOffline(0);
			save2DB(chatMessage);
		} else {
			saveOfflineThread.saveOfflineMessage(chatMessage);
		}
	}

	/**
	 * offlinemsgtotal is the count expected to arrive; the thread replaces any earlier reference
	 * held in the field.
	 */
	public void startSaveOffline(int offlinemsgtotal) {

		saveOfflineThread = new SaveOfflineMessage(offlinemsgtotal);
		saveOfflineThread.start();
	}

	/**
	 * Must follow startSaveOffline. Waking the thread while its queue is empty ends collection and
	 * starts the batch save.
	 */
	public void stopSaveOffline() {
		saveOfflineThread.stopSaveOfflineMessage();
	}

	/**
	 * Collects offline messages until their count reaches the expected total or no message comes
	 * within the wait. It then saves the batch, hands over late arrivals and fires a single round
	 * of UI updates.
	 */
	private class SaveOfflineMessage extends Thread {
		/** 消息队列 **/
		private Vector<ChatMessage> queue;
		/* 运行状态 */
		private boolean isRunning;
		/* 离线消息总量 */
		private int offlinemsgtotal;
		/* 离线消息收到数 */
		private int offlinemsgcount;

		/**
		 * 0 makes the first wait unbounded; after the first message it becomes 10000 ms, so a 10
		 * second gap ends collection.
		 */
		private int waittime = 0;

		public SaveOfflineMessage(int offlinemsgtotal) {
			queue = new Vector<ChatMessage>();
			this.offlinemsgtotal = offlinemsgtotal;
		}

		@Override
		public void run() {

			ChatContentModel model = null;
			List<ChatMessage> msgList = new ArrayList<ChatMessage>();
			isRunning = true;
			boolean newMessage = false;
			ChatMessage chatMessage = null;

			/* 收取离线消息，直到收齐或等待超时 */
			while (isRunning) {
				/** 队列加锁 **/
				synchronized (queue) {
					// Woken by saveOfflineMessage, by stopSaveOfflineMessage or by the timeout; if
					// the queue is still empty after waking, the loop ends.
					if (queue.isEmpty()) {
						try {
							if (waittime == 0) {
								this.queue.wait();
							} else {
								this.queue.wait(waittime);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (queue.isEmpty()) {
						break;
					}
					chatMessage = queue.remove(0);
					// Each message carries its own total, so the latest one wins. Example: total 3
					// ends the loop when the third message is counted. With a total of 0 the count
					// never matches, so only a timeout or stop ends the loop.
					offlinemsgtotal = chatMessage.getOfflinemsgtotal();
					waittime = 10000;
				}
				msgList.add(chatMessage);
				offlinemsgcount++;
				if (offlinemsgcount == offlinemsgtotal) {
					Log.w("ChatMessageSaveThread", "离线消息已经收取完");
					break;
				}
			}
			// All queued messages are written inside one transaction and committed together.
			// Each message's exceptions are caught here, so one failing message does not stop the
			// rest of the batch from being written.
			SQLiteDatabase db = DatabaseHelper.getInstance(ECloudApp.i())
					.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			db.beginTransaction();
			int size = msgList.size();
			// Each message keeps its own offline flag, so save2DB skips its live UI path; model
			// ends up holding the last saved message.
			for (int i = 0; i < size; i++) {
				try {
					model = save2DB(msgList.get(i));
					if (model.getReadflag() == 0) {
						newMessage = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			// Once this is false, saveOffline stops queueing and saves each new message directly
			// with offline set to 0. Messages still queued are saved the same way.
			List<ChatMessage> rest;
			synchronized (queue) {
				isRunning = false;
				rest = new ArrayList<ChatMessage>(queue);
				queue.clear();
			}
			for (int i = 0; i < rest.size(); i++) {
				try {
					rest.get(i).setOffline(0);
					save2DB(rest.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Unlike the live path, finishBroadcast here is outside a finally, so an exception
			// thrown by beginBroadcast itself would reach it without a started broadcast.
			communicationService.onReceiveOfflineFinish();
			try {
				// 开始通知更新ＵＩ，msgcategory, msg
				int size1 = communicationService.conversationCallback.beginBroadcast();
				for (int i = 0; i < size1; i++) {
					communicationService.conversationCallback
							.getBroadcastItem(i).onReload();
				}
			} catch (Exception e) {
				DBLog.write_V39_Mesage("ReceverChatMessage beginBroadcast exception");
				e.printStackTrace();
			}
			communicationService.conversationCallback.finishBroadcast();
			/* 有未读离线消息时发出通知 */
			if (model != null && newMessage) {
				if (model.getChatid().equals("65443")
						|| model.getChatid().equals("65444")
						|| model.getChatid().equals("65445")) {
					// 小助手会话不发通知
				} else {
					sendNotification(model.getContenttype(), // 消息类型
							model.getContent(), // 内容
							chatMessage.getSenderId(), // 发送者ID
							chatMessage.getGroupFlag(), // 聊天类型
							model.getChatid()// 聊天ID
					);
				}

			}
			// Same list refresh and content-observer notify as the live path, done once after the
			// batch.
			if (!TextUtils.isEmpty(communicationService.currentChatId)) {
				/**
				 * 调用UI回调 1.如果有未读消息，此处会有消息要显示，需要刷新Contacts列表
				 */
				communicationService.callChatMessageCallback(1, "", 0, 0, 0l,
						0, "", 0, 0);
			}
			communicationService.getApplicationContext().getContentResolver()
					.notifyChange(Chat.CONTENT_URI, null);

		}

		/**
		 * Set true at the start of run and false under the queue lock once the batch is saved.
		 */
		public boolean isRunning() {
			return this.isRunning;
		}

		public int getOfflinemsgcount() {
			return offlinemsgcount;
		}

		/**
		 * Queues and wakes the thread under the same lock that run uses to end, so a message is
		 * either queued before the handover or saved here directly with offline 0.
		 */
		public void saveOfflineMessage(ChatMessage chatMessage) {
			/** 队列加锁 **/
			synchronized (queue) {
				if (isRunning) {
					queue.add(chatMessage);
					queue.notify();
					return;
				}
			}
			chatMessage.setOffline(0);
			save2DB(chatMessage);
		}

		public void stopSaveOfflineMessage() {
			/** 队列加锁 **/
			synchronized (queue) {
				queue.notify();
			}
		}
	}

	private void sendNotification(int contenttype, String content,
			int senderId, int flag, String chatid) {
		// 获取发送者姓名
		String username = orgDao.getEmployeeName(senderId);
		String localUserName = orgDao.getEmployeeName(communicationService.userid);
		StringBuilder buff = new StringBuilder();
		String condensedMessage = "";
		// Text-like types show their content; other types get a fixed label, and any unknown type
		// counts as an attachment.
		if (contenttype == 0
				|| contenttype == 7
				|| contenttype == 50) {
			condensedMessage = content;
		} else if (contenttype == 1) {
			condensedMessage = "[图片信息]";
		} else if (contenttype == 2) {
			condensedMessage = "[语音信息]";
		} else if (contenttype == 3) {
			condensedMessage = "[视频信息]";
		} else {
			condensedMessage = "[附件信息]";
		}
		buff.append(username);
		// Example: a 25-character text becomes "name:" plus its first 20 characters and "...".
		if (condensedMessage.length() > 20) {
			buff.append(":").append(condensedMessage.subSequence(0, 20))
					.append("...");
		} else {
			buff.append(":").append(condensedMessage);
		}

		CharSequence tickerText = buff.toString();

		// Number of contacts with unread messages for this user; it decides between the summary
		// and the single-chat wording.
		int chatCount = chatDAO.getContactCountWithUnReadMsg(communicationService.userid);

		String title;
		if (chatCount > 1) {
			// 多个客户发消息
			title = communicationService.getApplication().getString(
					R.string.app_name);
			if (flag == 1) {
				// 群组
				if (content.contains("@" + localUserName)) {
					// 群组@自己
					condensedMessage = username
							+ ECloudApp.i().getResources()
									.getString(R.string.group_chat_at_you);
				} else {
					int newMessageCount = chatDAO
							.getUnreaderMessageCount(String
									.valueOf(communicationService.userid));
					// With no unread messages at all the body is empty.
					if (newMessageCount > 0) {
						condensedMessage = ECloudApp
								.i()
								.getResources()
								.getString(R.string.have)
								+ chatCount
								+ ECloudApp.i().getResources()
										.getString(R.string.contact_send_you)
								+ newMessageCount
								+ ECloudApp.i().getResources()
										.getString(R.string.new_message);
					} else {
						condensedMessage = "";
					}
				}

			} else {
				// 个人
				int newMessageCount = chatDAO.getUnreaderMessageCount(String
						.valueOf(communicationService.userid));
				if (newMessageCount > 0) {
					condensedMessage = ECloudApp
							.i()
							.getResources()
							.getString(R.string.have)
							+ chatCount
							+ ECloudApp.i().getResources()
									.getString(R.string.contact_send_you)
							+ newMessageCount
							+ ECloudApp.i().getResources()
									.getString(R.string.new_message);
				} else {
					condensedMessage = "";
				}
			}
		} else {
			// 一个员工发消息
			int unreadCount = chatDAO.getUnreadCount(chatid,
					communicationService.userid);
			// For one group: an @mention of the local user wins, one unread shows "name:text",
			// more show the count, none leaves the body empty. Empty content, as for attachments,
			// can never match the @mention.
			if (flag == 1) {
				// 群组
				if (content.contains("@" + localUserName)) {
					// 群组@自己
					condensedMessage = username
							+ ECloudApp.i().getResources()
									.getString(R.string.group_chat_at_you);
				} else {
					if (unreadCount == 1) {
						condensedMessage = username + ":" + condensedMessage;
					} else if (unreadCount > 1) {
						condensedMessage = unreadCount
								+ ECloudApp.i().getResources()
										.getString(R.string.new_message);
					} else {
						condensedMessage = "";
					}
				}
				title = chatDAO.getChatSubject(chatid);

			} else if (flag == 0) {
				// 个人
				if (unreadCount > 1) {
					condensedMessage = unreadCount
							+ ECloudApp.i().getResources()
									.getString(R.string.new_message);
				}
				title = username;
			} else {
				// 系统
				title = username;
			}
		}

		// 打开聊天窗口
		Intent intent = new Intent();
		Intent notificationIntent;
		Class<?> launchActivity;
		// Chat extras are added only when the app has live activities and exactly one contact has
		// unread messages. CLEAR_TOP is used when a different chat is marked open in the
		// preferences, SINGLE_TOP otherwise.
		if (ECloudApp.activityList.size() > 0 && chatCount == 1) {
			boolean isChatOpen = communicationService.mPrefs.getBoolean("ischat", false);
			String openChatId = communicationService.mPrefs.getString("chatid", "");

			// 聊天窗口开启 但是 不是同一个聊天窗口
			if (isChatOpen && !openChatId.equals(chatid)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
			intent.putExtra("chatid", chatid);
			intent.putExtra("chattype", flag);
			notificationIntent = new Intent("android.intent.action.VIEW",
					Uri.parse("wandaappoa://chatView"));
			notificationIntent.setFlags(intent.getFlags());
			notificationIntent.putExtras(intent);

			launchActivity = IMManager.getInstance().getOALaunchActivity();

		} else {
			// Without a single unread chat the intent opens with CLEAR_TOP and no chat extras.
			notificationIntent = new Intent("android.intent.action.VIEW",
					Uri.parse("wandaappoa://chatView"));
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			launchActivity = IMManager.getInstance().getOALaunchActivity();
		}

		// With no launch activity from IMManager nothing is shown.
		if (launchActivity != null) {

			notificationIntent.setClass(ECloudApp.i(), launchActivity);
			// PendingIntent matching compares actions, so a unique action gives each notification
			// its own PendingIntent instead of FLAG_UPDATE_CURRENT rewriting the extras of the
			// previous one.
			notificationIntent.setAction(Long.toString(System
					.currentTimeMillis()));// 每次Intent 不一样， 解决聊天通知问题
			PendingIntent contentIntent = PendingIntent.getActivity(
					ECloudApp.i(), 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// 指定内容意向
			communicationService.showNotification(contentIntent,
					tickerText.toString(), title, condensedMessage);
		}
	}

	/**
	 * 解析机器人消息
	 * 
	 * @param content
	 * 
	 * @return
	 */
	private ChatContentModel parseRobot(String content) {
		RobotMessage robotMessage;
		// Positions 0 to 5 are link, back link, file name, id, size and type; only the link, name
		// and type are used, and the size is fixed.
		if (content.contains("<name>imgmsg</name>")) {
			robotMessage = RobotMessage.parseImg(content);
			ArrayList<String> commands = robotMessage.getCommands();

			String imsLink = commands.get(0);
			String backLink = commands.get(1);
			String filename = commands.get(2);
			String imsid = commands.get(3);
			String fileSize = commands.get(4);
			String msg_type = commands.get(5);
			model.setAttachment("");
			model.setAttachmentName(filename);
			model.setAttachmentSize(2);
			model.setContent("");
			model.setContenttype(Integer.valueOf(msg_type));
			model.setAttachmentUrl(imsLink);
			model.setFromToFlag(1);
			model.setMsgid(4611707541226275523l);
			model.setUsername("小万");
			model.setUserid(5011);
			model.setId(17);
			model.setRobot_flag(1);

		} else if (content.contains("<name>musicmsg</name>")) {
			robotMessage = RobotMessage.parseMusic(content);
			ArrayList<String> commands = robotMessage.getCommands();
			String musicName = commands.get(0);
			String artist = commands.get(1);
			String album = commands.get(2);
			String musicLink = commands.get(3);
			String myid = commands.get(4);
			String fileSize = commands.get(5);
			String msg_type = commands.get(6);

			// Example: "1.6 MB" becomes 1.6, rounded by DecimalFormat("0") to 2, giving
			// 2*1024*1024 = 2097152; "300 KB" gives 307200. A parse failure is ignored and leaves
			// the size as it was.
			try {
				if (fileSize.contains("MB")) {
					fileSize = fileSize.replace("MB", "").trim();
					Double size = Double.valueOf(fileSize);
					DecimalFormat myformat = new DecimalFormat("0");
					int fSize = Integer.parseInt(myformat.format(size));
					model.setAttachmentSize(fSize * 1024 * 1024);
				} else {
					fileSize = fileSize.replace("KB", "").trim();
					Double size = Double.valueOf(fileSize);
					DecimalFormat myformat = new DecimalFormat("0");
					int fSize = Integer.parseInt(myformat.format(size));
					model.setAttachmentSize(fSize * 1024);
				}
			} catch (Exception e) {

			}

			model.setContent("");
			model.setContenttype(Integer.valueOf(msg_type));
			model.setAttachmentUrl(musicLink);
			model.setAttachmentName(musicName);
			model.setContent("");
			model.setUsername("小万");
			model.setRobot_flag(1);

		} else if (content.contains("<name>imgtxtmsg</name>")) {
			robotMessage = RobotMessage.parseImageTxt(content);
			ArrayList<String> commands = robotMessage.getCommands();

			String imsLink = commands.get(0);
			String text = commands.get(1);
			String command = commands.get(2);
			String backText = commands.get(3);
			String type = commands.get(4);
			model.setContenttype(Integer.valueOf(type));
			model.setContent(backText);
			model.setFromToFlag(1);
			model.setUsername("小万");
			model.setUserid(5011);
			model.setId(17);
			model.setRobot_flag(1);

		} else if (content.contains("<name>wiki</name>")) {
			robotMessage = null;
			try {
				robotMessage = RobotMessage.parseWiki(content);
				ArrayList<String> commands = robotMessage.getCommands();

				String imsLink = commands.get(0);
				String command = commands.get(1);
				String text = commands.get(2);
				String backText = commands.get(3);
				String msgType = commands.get(4);
				model.setContenttype(Integer.valueOf(msgType));
				model.setContent(imsLink);
				model.setAttachmentName(backText);
				model.setAttachmentUrl(command);
				model.setAttachment(text);
				model.setFromToFlag(1);
				model.setUsername("小万");
				model.setUserid(5011);
				model.setId(17);
				model.setRobot_flag(1);
			} catch (Exception e) {
				model.setContent("不大明白，要不您换个问法再试试");
				model.setFromToFlag(1);
				model.setUsername("小万");
				model.setUserid(5011);
				model.setId(17);
				model.setRobot_flag(1);
				e.printStackTrace();
			}
		} else if (content.contains("<name>videomsg</name>")) {
			robotMessage = RobotMessage.parseVideo(content);
			ArrayList<String> commands = robotMessage.getCommands();
			String videoLink = commands.get(0);
			String videoImgLink = commands.get(1);
			String msgtype = commands.get(2);
			String videoName = commands.get(3);
			String fil = commands.get(4);
			String size = commands.get(5);

			// The type is fixed at 4 and the size reset to 0 first, so a failed size parse leaves
			// 0.
			model.setContenttype(4);
			model.setAttachmentName(videoName);
			model.setAttachmentSize(0);
			try {
				if (size.contains("MB")) {
					size = size.replace("MB", "").trim();
					Double sizedb = Double.valueOf(size);
					DecimalFormat myformat = new DecimalFormat("0");
					int fSize = Integer.parseInt(myformat.format(sizedb));
					model.setAttachmentSize(fSize * 1024 * 1024);
				} else {
					size = size.replace("KB", "").trim();
					Double sizedb = Double.valueOf(size);
					DecimalFormat myformat = new DecimalFormat("0");
					int fSize = Integer.parseInt(myformat.format(sizedb));
					model.setAttachmentSize(fSize * 1024);
				}
			} catch (Exception e) {

			}

			model.setAttachmentUrl(videoLink);
			model.setContent("");
			model.setFromToFlag(1);
			model.setMsgid(4611707541226275523l);
			model.setUsername("小万");
			model.setUserid(5011);
			model.setId(17);
			model.setRobot_flag(1);

		} else if (content.contains("<relatedQuestions>")) {
			robotMessage = RobotMessage.parseRelatedQuestionsTag(content);
			ArrayList<String> datas = robotMessage.getCommands();
			String text = robotMessage.getContent();
			for (int i = 0; i < datas.size(); i++) {
				text += datas.get(i);
			}
			model.setContent(text);
			model.setRobot_flag(1);
		} else if (content.contains("link submit")) {
			if (content.contains("[AGENT]")) {
				robotMessage = RobotMessage.parseAgentTag(content);
				ArrayList<String> datas = robotMessage.getCommands();
				String text = robotMessage.getContent();
				model.setContent(text);
				model.setRobot_flag(1);
				model.setAgent_flag(1);
			} else {
				robotMessage = RobotMessage.parseLinkSubmitTag(content);
				ArrayList<String> datas = robotMessage.getCommands();
				String text = robotMessage.getContent();
				model.setContent(text);
				model.setRobot_flag(1);
			}

		} else if (content.contains("[link]")) {
			robotMessage = RobotMessage.parseLinkTag(content);
			String text = robotMessage.getContent();
			model.setContent(text);
			model.setRobot_flag(1);
		} else {
			robotMessage = RobotMessage.parseOtherTag(content);
			String text = robotMessage.getContent();
			if (content.contains("AGENT")) {
				model.setAgent_flag(1);
			} else {
				model.setAgent_flag(0);
			}
			model.setContent(text);
			model.setRobot_flag(1);
		}

		model.setMessage(content);
		return model;
	}

	/**
	 * 解析机器人消息放在收藏表
	 * 
	 * @param content
	 * @return
	 */
	private ChatFavoriteModel parseCollectionRobot(String content) {
		RobotMessage robotMessage;
		ChatFavoriteModel favoriteModel;
		favoriteModel = new ChatFavoriteModel();
		if (content.contains("<name>imgmsg</name>")) {
			robotMessage = RobotMessage.parseImg(content);
			ArrayList<String> commands = robotMessage.getCommands();

			String imsLink = commands.get(0);
			String backLink = commands.get(1);
			String filename = commands.get(2);
			String imsid = commands.get(3);
			String fileSize = commands.get(4);
			String msg_type = commands.get(5);
			favoriteModel.setFileattachment("");
			favoriteModel.setFileName(filename);
			favoriteModel.setFilelen("2");
			favoriteModel.setMessage("");
			favoriteModel.setMsg_type(Integer.valueOf(msg_type));
			favoriteModel.setFileurl(imsLink);
			favoriteModel.setFromToFlag(1);
			favoriteModel.setMsg_id(4611707541226275523l);
			favoriteModel.setUsername("小万");
			favoriteModel.setUserid(5011);
			favoriteModel.setId(17);

		} else if (content.contains("<name>musicmsg</name>")) {
			robotMessage = RobotMessage.parseMusic(content);
			ArrayList<String> commands = robotMessage.getCommands();
			String musicName = commands.get(0);
			String artist = commands.get(1);
			String album = commands.get(2);
			String musicLink = commands.get(3);
			String myid = commands.get(4);
			String fileSize = commands.get(5);
			String msg_type = commands.get(6);
			favoriteModel.setMessage("");
			favoriteModel.setMsg_type(Integer.valueOf(msg_type));
			favoriteModel.setFileurl(musicLink);
			favoriteModel.setFileName(musicName);
			favoriteModel.setFilelen("1");
			favoriteModel.setMessage("");
			favoriteModel.setUsername("小万");

		} else if (content.contains("<name>imgtxtmsg</name>")) {
			robotMessage = RobotMessage.parseImageTxt(content);
			ArrayList<String> commands = robotMessage.getCommands();

			String imsLink = commands.get(0);
			String text = commands.get(1);
			String command = commands.get(2);
			String backText = commands.get(3);
			String type = commands.get(4);
			favoriteModel.setMsg_type(Integer.valueOf(type));
			favoriteModel.setMessage(backText);
			favoriteModel.setUsername("小万");
			favoriteModel.setUserid(5011);
			favoriteModel.setId(17);

		} else if (content.contains("<name>wiki</name>")) {
			robotMessage = null;
			// On a parse failure only the exception is printed; the favorite keeps empty fields
			// apart from content.
			try {
				robotMessage = RobotMessage.parseWiki(content);
				ArrayList<String> commands = robotMessage.getCommands();

				String imsLink = commands.get(0);
				String command = commands.get(1);
				String text = commands.get(2);
				String backText = commands.get(3);
				String msgType = commands.get(4);
				favoriteModel.setMsg_type(Integer.valueOf(msgType));
				favoriteModel.setMessage(imsLink);
				favoriteModel.setFileName(backText);
				favoriteModel.setFileurl(command);
				favoriteModel.setFileattachment(text);
				favoriteModel.setUsername("小万");
				favoriteModel.setUserid(5011);
				favoriteModel.setId(17);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (content.contains("<name>videomsg</name>")) {
			robotMessage = RobotMessage.parseVideo(content);
			ArrayList<String> commands = robotMessage.getCommands();
			String videoLink = commands.get(0);
			String videoImgLink = commands.get(1);
			String msgtype = commands.get(2);
			String videoName = commands.get(3);
			String fil = commands.get(4);
			String size = commands.get(5);

			favoriteModel.setMsg_type(4);
			favoriteModel.setFileName(videoName);
			// Starts at "0", so a failed size parse leaves "0"; otherwise the length is the
			// rounded size in bytes as a string, e.g. "300 KB" gives "307200".
			favoriteModel.setFilelen("0");
			try {
				if (size.contains("MB")) {
					size = size.replace("MB", "").trim();
					Double sizedb = Double.valueOf(size);
					DecimalFormat myformat = new DecimalFormat("0");
					int fSize = Integer.parseInt(myformat.format(sizedb));
					favoriteModel.setFilelen("" + fSize * 1024 * 1024);
				} else {
					size = size.replace("KB", "").trim();
					Double sizedb = Double.valueOf(size);
					DecimalFormat myformat = new DecimalFormat("0");
					int fSize = Integer.parseInt(myformat.format(sizedb));
					favoriteModel.setFilelen("" + fSize * 1024);
				}
			} catch (Exception e) {

			}

			favoriteModel.setFileurl(videoLink);
			favoriteModel.setMessage("");
			favoriteModel.setMsg_id(4611707541226275523l);
			favoriteModel.setUsername("小万");
			favoriteModel.setUserid(5011);
			favoriteModel.setId(17);

		} else if (content.contains("<relatedQuestions>")) {
			robotMessage = RobotMessage.parseRelatedQuestionsTag(content);
			ArrayList<String> datas = robotMessage.getCommands();
			String text = robotMessage.getContent();
			for (int i = 0; i < datas.size(); i++) {
				text += datas.get(i);
			}
			favoriteModel.setMessage(text);
		} else if (content.contains("link submit")) {
			if (content.contains("[AGENT]")) {
				robotMessage = RobotMessage.parseAgentTag(content);
				ArrayList<String> datas = robotMessage.getCommands();
				String text = robotMessage.getContent();
				favoriteModel.setMessage(text);
			} else {
				robotMessage = RobotMessage.parseLinkSubmitTag(content);
				ArrayList<String> datas = robotMessage.getCommands();
				String text = robotMessage.getContent();
				favoriteModel.setMessage(text);
			}

		} else if (content.contains("[link]")) {
			robotMessage = RobotMessage.parseLinkTag(content);
			String text = robotMessage.getContent();
			favoriteModel.setMessage(text);
		} else {
			robotMessage = RobotMessage.parseOtherTag(content);
			String text = robotMessage.getContent();
			favoriteModel.setMessage(text);
		}
		favoriteModel.setContent(content);
		return favoriteModel;
	}
}
