package com.mirero.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.IChatYhbyMessageCallback;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.YhbyDAO;
import com.mirero.ecloud.ui.ChatInfoScreen;
import com.mirero.ecloud.ui.ChatReaderScreen;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Controller of the "who has read" screens of a message sent with a receipt: it shows the message,
 * and the members who have read it and who have not, from the chat_reader rows that the service
 * keeps up to date with the read notices (YhbyDAO). While the screen is open, a read notice for
 * this message reloads the lists.
 * A screen that shows the members as a grid (the receiver list, which is also a ChatInfoScreen)
 * gets at most 12 members of each list, padding and a "show all" cell (item type 4), or all of
 * them and a "show fewer" cell (item type 5), as setIsAll/setIsAllUnread ask.
 */
public class ChatReaderController {

	/** Members of one list shown in a grid before the "show all" cell. */
	private static final int GRID_SHOW_COUNT = 12;
	/** Cells in one row of a member grid. */
	private static final int GRID_COLUMNS = 4;

	private Context context;
	private ChatReaderScreen screen;
	private ChatDAO chatDAO;
	private YhbyDAO yhbyDAO;
	private ICommunicationService iCommunicationService;
	private Handler handler = new Handler(Looper.getMainLooper());

	private int userid;
	private String chatid;
	private String msgid;
	private int _id;
	/** All members who have read the message are shown (the read grid). */
	private boolean isAll = false;
	/** All members who have not read the message are shown (the unread grid). */
	private boolean isAllUnread = false;
	private boolean bound = false;
	private boolean destroyed = false;

	private IChatYhbyMessageCallback.Stub mCallback = new IChatYhbyMessageCallback.Stub() {

		@Override
		public void onMessageReadNotice(int senderId, int receiverId, long msgId) throws RemoteException {
			if (String.valueOf(msgId).equals(msgid)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadReader();
					}
				});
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
				iCommunicationService.registerYhbyMessage(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	public ChatReaderController(Context context, ChatReaderScreen screen) {
		this.context = context;
		this.screen = screen;
		this.chatDAO = ChatDAO.getInstance();
		this.yhbyDAO = YhbyDAO.getInstance();
	}

	/**
	 * Shows the message (row _id of im_chat_content) and loads the read and unread members of
	 * msgid (the message id the receipts carry).
	 */
	public void initialize(int userid, String chatid, String msgid, int _id) {
		this.userid = userid;
		this.chatid = chatid;
		this.msgid = msgid;
		this._id = _id;

		Intent intent = new Intent(context, CommunicationService.class);
		bound = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

		ChatContentModel model = chatDAO.getChatContentModel(_id);
		if (model != null) {
			screen.setMessageText(model);
		}
		loadReader();
	}

	public void setIsAll(boolean isAll) {
		this.isAll = isAll;
	}

	public void setIsAllUnread(boolean isAllUnread) {
		this.isAllUnread = isAllUnread;
	}

	/** Reads both lists off the UI thread and hands them, with their counts, to the screen. */
	public void loadReader() {
		if (msgid == null) {
			return;
		}
		new LoadReaderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		if (iCommunicationService != null) {
			try {
				iCommunicationService.unregisterYhbyMessage(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (bound) {
			context.unbindService(mServiceConnection);
			bound = false;
		}
	}

	private class LoadReaderTask extends AsyncTask<Void, Void, ArrayList<ArrayList<ChatMemberModel>>> {

		@Override
		protected ArrayList<ArrayList<ChatMemberModel>> doInBackground(Void... params) {
			ArrayList<ChatMemberModel> read = yhbyDAO.getReadMember(msgid, 1);
			ArrayList<ChatMemberModel> unread = yhbyDAO.getReadMember(msgid, 0);
			sortContact(read);
			sortContact(unread);
			ArrayList<ArrayList<ChatMemberModel>> result = new ArrayList<ArrayList<ChatMemberModel>>();
			result.add(read);
			result.add(unread);
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<ArrayList<ChatMemberModel>> result) {
			if (destroyed) {
				return;
			}
			ArrayList<ChatMemberModel> read = result.get(0);
			ArrayList<ChatMemberModel> unread = result.get(1);
			screen.setReadCount(read.size(), unread.size());
			if (screen instanceof ChatInfoScreen) {
				screen.notifyDataChanged(toGrid(read, isAll), toGrid(unread, isAllUnread));
			} else {
				screen.notifyDataChanged(read, unread);
			}
		}
	}

	/**
	 * The cells of a member grid: the members (only the first 12 unless all), and when there are
	 * more than 12, empty cells (type 3) up to the last cell of a row, which is "show all" (type 4)
	 * or "show fewer" (type 5).
	 */
	private static ArrayList<ChatMemberModel> toGrid(ArrayList<ChatMemberModel> members, boolean all) {
		ArrayList<ChatMemberModel> cells = new ArrayList<ChatMemberModel>();
		int size = members.size();
		int shown = (!all && size > GRID_SHOW_COUNT) ? GRID_SHOW_COUNT : size;
		for (int i = 0; i < shown; i++) {
			cells.add(members.get(i));
		}
		if (size > GRID_SHOW_COUNT) {
			int padding = (GRID_COLUMNS - 1) - cells.size() % GRID_COLUMNS;
			for (int i = 0; i < padding; i++) {
				ChatMemberModel empty = new ChatMemberModel();
				empty.setItemtype(3);
				cells.add(empty);
			}
			ChatMemberModel toggle = new ChatMemberModel();
			toggle.setItemtype(all ? 5 : 4);
			cells.add(toggle);
		}
		return cells;
	}

	/**
	 * Sets each member's login state and puts online members before offline ones, keeping the
	 * order (by name) within each group.
	 */
	private static void sortContact(ArrayList<ChatMemberModel> members) {
		ArrayList<ChatMemberModel> online = new ArrayList<ChatMemberModel>();
		ArrayList<ChatMemberModel> offline = new ArrayList<ChatMemberModel>();
		Iterator<ChatMemberModel> it = members.iterator();
		while (it.hasNext()) {
			ChatMemberModel member = it.next();
			int state = ECloudApp.i().getUserLogintype(member.getUserid());
			member.setState(state);
			if (state == 0) {
				offline.add(member);
			} else {
				online.add(member);
			}
		}
		members.clear();
		members.addAll(online);
		members.addAll(offline);
	}
}
