package com.mirero.ecloud.service;

import android.os.Handler;
import android.os.Looper;

import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.store.ChatDAO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

/**
 * Loads the messages of one chat off the UI thread. Requests (LoadModel) are queued with
 * notifyContentLoad and handled one at a time; each result is handed to the listener on the main
 * thread as loadComplete(type, list).
 * <ul>
 * <li>type 0: the newest messages, at least one page and at least parameter (the unread count)</li>
 * <li>type 1: the page before the message time given in parameter (0 or less: the newest page)</li>
 * <li>type 2: the received message with local id parameter</li>
 * <li>type 3: the saved outgoing message with local id parameter</li>
 * </ul>
 * Local ids already handed out are remembered, so a message is never delivered twice until
 * clearContentId.
 */
public class ChatMessageLoad extends Thread {

	/** Messages in one page of the chat window. */
	private static final int PAGE_SIZE = 20;

	public interface LoadMessageLisenter {
		void loadComplete(int loadtype, ArrayList<ChatContentModel> list);
	}

	public class LoadModel {
		public int type;
		public int parameter;
	}

	private final String chatid;
	private final int userid;
	private final LoadMessageLisenter listener;
	private final Vector<LoadModel> queue = new Vector<LoadModel>();
	private final HashSet<Integer> contentIds = new HashSet<Integer>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean isRunning;

	public ChatMessageLoad(String chatid, int userid, LoadMessageLisenter listener) {
		super("ChatMessageLoad");
		this.chatid = chatid;
		this.userid = userid;
		this.listener = listener;
		this.isRunning = true;
	}

	@Override
	public void run() {
		while (isRunning) {
			LoadModel model;
			synchronized (queue) {
				if (queue.isEmpty()) {
					try {
						queue.wait();
					} catch (InterruptedException e) {
						break;
					}
				}
				if (!isRunning) {
					break;
				}
				if (queue.isEmpty()) {
					continue;
				}
				model = queue.remove(0);
			}
			final int type = model.type;
			final ArrayList<ChatContentModel> list = load(model);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (isRunning) {
						listener.loadComplete(type, list);
					}
				}
			});
		}
		isRunning = false;
	}

	private ArrayList<ChatContentModel> load(LoadModel model) {
		ArrayList<ChatContentModel> list = new ArrayList<ChatContentModel>();
		ChatDAO dao = ChatDAO.getInstance();
		synchronized (contentIds) {
			switch (model.type) {
			case 0:
				dao.loadNewChatContent(chatid, userid, list, Math.max(model.parameter, PAGE_SIZE), contentIds);
				break;
			case 1:
				dao.loadChatContents(chatid, userid, model.parameter, list, contentIds);
				break;
			case 2:
			case 3:
				if (!contentIds.contains(model.parameter)) {
					ChatContentModel content = new ChatContentModel();
					dao.loadChatContent(model.parameter, content);
					if (content.getId() > 0) {
						list.add(content);
					}
				}
				break;
			default:
				break;
			}
			for (ChatContentModel content : list) {
				contentIds.add(content.getId());
			}
		}
		return list;
	}

	public void notifyContentLoad(LoadModel model) {
		synchronized (queue) {
			queue.add(model);
			queue.notify();
		}
	}

	/** Forgets the ids handed out, so the next loads may return them again. */
	public void clearContentId() {
		synchronized (contentIds) {
			contentIds.clear();
		}
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void stopLoad() {
		isRunning = false;
		synchronized (queue) {
			queue.clear();
			queue.notify();
		}
	}
}
