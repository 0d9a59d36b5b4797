package com.mirero.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mirero.ecloud.ec.model.PlatformChat;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IPlatformMessageCallback;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.ui.PlatformChatScreen;

import java.util.List;

/**
 * Controller of the chat with one service account (platform): it loads the stored messages of the
 * account, deletes one, sends the user's text to the account through the service, and hands every
 * new message of this account that the service announces to the screen. Opening the chat marks
 * the account's messages read.
 */
public class PlatformChatController {

	private static final String TAG = "PlatformChatController";

	/** A message the user sent. */
	private static final int FROM_ME = 2;

	private Context context;
	private PlatformChatScreen screen;
	private PlatFormDao dao;
	private ICommunicationService iCommunicationService;
	private int pid;
	private int userid;
	private boolean bound = false;

	private IPlatformMessageCallback.Stub mCallback = new IPlatformMessageCallback.Stub() {

		@Override
		public void onPlatformMessageNotice(String fromuser, long msgid) throws RemoteException {
			if (!String.valueOf(pid).equals(fromuser)) {
				return;
			}
			PlatformChat chat = dao.getPlatformChatById(msgid);
			if (chat != null) {
				dao.updateUnReadCount(pid, userid);
				screen.notifyDataChanged(chat);
			}
		}

		@Override
		public void onPlatformMessageRsp(int result) throws RemoteException {
			if (result != 0) {
				Log.w(TAG, "service account " + pid + " refused the message, result " + result);
			}
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			iCommunicationService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerPlatformMessage(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	public PlatformChatController(Context context, PlatformChatScreen screen) {
		this.context = context;
		this.screen = screen;
		this.dao = PlatFormDao.getInstance();
	}

	/** pid is the service account, userid the logged-in user. */
	public void init(int pid, int userid) {
		this.pid = pid;
		this.userid = userid;
		screen.setTitle(dao.getTitleByID(pid));
		Intent intent = new Intent(context, CommunicationService.class);
		bound = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/** The stored messages of the account, oldest first; marks them read. Runs off the UI thread. */
	public List<PlatformChat> loadChatDate() {
		List<PlatformChat> list = dao.getPlatformChat(pid, userid);
		dao.updateUnReadCount(pid, userid);
		return list;
	}

	public void deleteMessage(PlatformChat chat) {
		dao.deletePlatformChat(chat.getId());
	}

	/** Stores the text as the user's message, shows it and sends it to the account. */
	public void sendTextMessage(String text) {
		PlatformChat chat = new PlatformChat();
		chat.setPid(pid);
		chat.setContent(text);
		chat.setMsgType("text");
		chat.setFromToflag(FROM_ME);
		chat.setChattime((int) (System.currentTimeMillis() / 1000));
		chat.setId((int) dao.saveSendPlatformChat(chat, userid));
		screen.notifyDataChanged(chat);
		if (iCommunicationService == null) {
			Log.w(TAG, "not connected, the message to " + pid + " is not sent");
			return;
		}
		try {
			iCommunicationService.sendPlatformRes(text, pid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void destroy() {
		if (iCommunicationService != null) {
			try {
				iCommunicationService.unregisterPlatformMessage(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (bound) {
			context.unbindService(mServiceConnection);
			bound = false;
		}
	}
}
