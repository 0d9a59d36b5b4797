/*
 * Drives a broadcast conversation screen: it loads stored broadcasts into the list it shares with
 * the screen, builds and saves outgoing text, long-text and file broadcasts, and hands text sends
 * to a bound communication service. Each outgoing broadcast gets an id from getMessageId and is
 * saved through BroadcastDAO. encodeReciver splits its recipients into batches of at most 100, and
 * each batch is queued under its own id. Service callbacks and content-change notifications are
 * moved onto the handler's thread, where they update the matching list entry and refresh the
 * screen. initialize must run before any send, because it sets the DAO and chat fields, and
 * onDestory undoes what the constructor registered and bound.
 */
package com.mirero.ecloud.controller;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.im.data.BroadcastChat;
import com.mirero.ecloud.model.BroadcastContentModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.MessageContentObserver;
import com.mirero.ecloud.service.aidl.IBroadcastMessageCallback;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.store.BroadcastDAO;
import com.mirero.ecloud.ui.BroadcastChatScreen;
import com.mirero.ecloud.utils.FileHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastChatController {
	private ICommunicationService iCommunicationService;
	private BroadcastChatScreen screen;
	private ChatServiceConnection mServiceConnection;
	private int userid;
	private String chatid;
	private String reciver;
	private BroadcastDAO broadcastDAO;
	private Context context;
	private static final int BROADCAST = 1;
	/**
	 * The screen displays this same list object; every change here is followed by
	 * screen.notifyChangeData so the view matches it.
	 */
	private ArrayList<BroadcastContentModel> broadcastList;
	private BroadcastReplyListener broadcastReplyListener;
	private BroadcastReplyObserver broadcastReplyObserver;
	/**
	 * Static, so every controller instance shares one counter; only its value modulo 10 reaches an
	 * id.
	 */
	private static int msgseq;
	/**
	 * Masked to two bits and shifted to bit 30 of the id's high word in getMessageId.
	 */
	private int TermType = 1;
	private ECloudApp app;
	/**
	 * Built with no looper argument, so it runs on the thread that constructed the controller.
	 * Both observer classes send it a broadcast id as msg.obj, and it reloads that entry's reply
	 * count from the DAO.
	 */
	private final Handler broadcastReplyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String broadcastId = msg.obj.toString();
			for (int i = broadcastList.size() - 1; i >= 0; i--) {
				BroadcastContentModel model = broadcastList.get(i);
				if (model.getBroadcast_id().equals(broadcastId)) {
					model.setReplyCount(broadcastDAO.getBroadcastReplyUser(Long
							.valueOf(broadcastId)));
					screen.notifyChangeData();
					break;
				}
			}
		}
	};

	/**
	 * Receives send results from the service once registered in onServiceConnected. It ignores
	 * result and only clears the send flag of the entry whose id matches.
	 */
	private IBroadcastMessageCallback.Stub mCallback = new IBroadcastMessageCallback.Stub() {

		@Override
		public void onMessageSent(int result, final long broadcast_id)
				throws RemoteException {
			// Arrives on a binder thread, so the list is scanned on the UI thread (the handler's
			// looper), where sends add to it and retries sort it. Scans from the end and stops at
			// the first match.
			broadcastReplyHandler.post(new Runnable() {
				@Override
				public void run() {
					for (int i = broadcastList.size() - 1; i >= 0; i--) {
						BroadcastContentModel model = broadcastList.get(i);
						if (model.getBroadcast_id().equals(String.valueOf(broadcast_id))) {
							// Send flag 1 is set while a send is pending; 0 marks it as
							// acknowledged by the service.
							model.setSendFlag(0);
							screen.notifyChangeData();
							break;
						}
					}
				}
			});
		}

	};

	/**
	 * Holds the binder proxy and registers or unregisters mCallback with it.
	 */
	private final class ChatServiceConnection implements ServiceConnection {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterBroadcastMeeage(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// iCommunicationService stays null until this runs, so a send before the service
				// connects throws inside the senders' try blocks and is only printed.
				iCommunicationService = ICommunicationService.Stub
						.asInterface(service);
				iCommunicationService.registerBroadcastMeesage(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	public BroadcastChatController(Context context, BroadcastChatScreen screen,
			ArrayList<BroadcastContentModel> list) {
		this.context = context;
		this.screen = screen;
		this.broadcastList = list;
		this.app = ECloudApp.i();
		Intent intent = new Intent(context, CommunicationService.class);
		mServiceConnection = new ChatServiceConnection();
		context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		// ContentObserver.onChange(boolean, Uri), which BroadcastReplyListener needs for the id,
		// exists from API 16; older devices use the app's own message resolver instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			broadcastReplyListener = new BroadcastReplyListener(
					broadcastReplyHandler);
			context.getContentResolver().registerContentObserver(
					BroadcastChat.CONTENT_URI, true, broadcastReplyListener);
		} else {
			broadcastReplyObserver = new BroadcastReplyObserver(
					broadcastReplyHandler);
			app.getMessageContentResolver().registerContentObserver(
					BroadcastChat.CONTENT_URI, broadcastReplyObserver);
		}

	}

	/**
	 * Must take the same API branch as the constructor. The older resolver is unregistered by URI
	 * rather than by observer object.
	 */
	public void onDestory() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			context.getContentResolver().unregisterContentObserver(
					broadcastReplyListener);
		} else {
			app.getMessageContentResolver().unregisterContentObserver(
					BroadcastChat.CONTENT_URI);
		}
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterBroadcastMeeage(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);

	}

	/**
	 * Sets the chat fields and the DAO that every send and load depends on, then starts the load.
	 */
	public void initialize(int userid, String chatid, String reciver) {
		this.userid = userid;
		this.chatid = chatid;
		this.reciver = reciver;
		broadcastDAO = BroadcastDAO.getInstance();
		loadBroadcastChat();
	}

	/**
	 * Reads from the database on the thread pool and appends the results to the shared list on the
	 * UI thread, after whatever the list already holds.
	 */
	private void loadBroadcastChat() {
		new AsyncTask<Void, Void, ArrayList<BroadcastContentModel>>() {

			@Override
			protected ArrayList<BroadcastContentModel> doInBackground(
					Void... params) {
				ArrayList<BroadcastContentModel> messageList = broadcastDAO
						.getBroadcastContentList(chatid, userid);
				return messageList;
			}

			@Override
			protected void onPostExecute(ArrayList<BroadcastContentModel> result) {
				broadcastList.addAll(result);
				screen.notifyChangeData();
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Reads the "count" field of the recipient JSON; if it is missing or unparseable, it returns
	 * 0.
	 */
	public int getMemberCount() {
		try {
			JSONObject memberobj = new JSONObject(reciver);
			return memberobj.getInt("count");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * getBytes uses the platform default charset, so the limit is in encoded bytes, not
	 * characters. Longer text goes out as a file attachment.
	 */
	public void sendTextMessage(String content) {
		if(content.getBytes().length>780){
			sendLongTextMessage(content);
		}else{
		
		// Estimates server time in milliseconds: the time elapsed since the app's stored
		// elapsed-realtime mark plus its stored server time in seconds. For example, a stored 1000
		// s and 5000 ms elapsed give 1005000 ms, so sendtime is 1005.
		long elapsedRealtime = SystemClock.elapsedRealtime();
		elapsedRealtime = elapsedRealtime - app.getElapsedRealtime();
		elapsedRealtime = elapsedRealtime
				+ app.getServerCurrentTime()
				* 1000;
		int sendtime = (int) (elapsedRealtime / 1000L);
		long msgid = getMessageId(sendtime);
		BroadcastContentModel model = new BroadcastContentModel();
		model.setChatid(chatid);
		model.setBroadcast_id(String.valueOf(msgid));
		model.setChattime(sendtime);
		model.setContent(content);
		model.setSendFlag(1);
		model.setContentType(0);
		model.setUserid(userid);
		model.setReciverCount(getMemberCount());
		model.setRecivers(reciver);
		// The database row id is kept on the model, so retrySend can update that row.
		long _id = broadcastDAO.saveBroadcastContent(model);
		model.set_id((int) _id);
		broadcastList.add(model);
		screen.notifyChangeData();
		try {
			// If encodeReciver returned an empty array, get(0) throws and is caught, so neither
			// the queue rows nor the service send happen. The model stays listed with flag 1.
			String reciverjson = encodeReciver();
			JSONArray memberarrs = new JSONArray(reciverjson);
			int divsize = memberarrs.length();
				if (divsize > 1) {// 分批
					for (int i = 0; i < divsize; i++) {
						JSONObject jsonobj = (JSONObject) memberarrs.get(i);
						long divmsgid = jsonobj.getLong("msgid");
						broadcastDAO.saveBroadcastSendQueue(msgid, divmsgid, userid,jsonobj.toString());
					}
				} else {
					JSONObject jsonobj = (JSONObject) memberarrs.get(0);
					long divmsgid = jsonobj.getLong("msgid");
					broadcastDAO.saveBroadcastSendQueue(msgid, divmsgid, userid,jsonobj.toString());
				}
			// The service is called once with the parent msgid; the per-batch ids exist only in
			// the queued rows.
			iCommunicationService
					.sendBroadcastMessage(userid, model.getChattime(),
							model.getContentType(), 1,
							msgid, content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}

	/**
	 * Writes the text to a file under FileHelper.ecloud_root, named by the current millisecond
	 * time, and saves it as content type 7 with that file as its attachment. Like sendMediaFile,
	 * it saves and queues the entry but does not call the service.
	 */
	private void sendLongTextMessage(String content) {
		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			String filename = System.currentTimeMillis() + ".txt";
			String fullfilepath = FileHelper.ecloud_root + filename;
			File file = new File(fullfilepath);
			fw = new FileWriter(file);
			bw = new BufferedWriter(fw);
			bw.write(content.toString());
			bw.flush();
			long elapsedRealtime = SystemClock.elapsedRealtime();
			elapsedRealtime = elapsedRealtime - app.getElapsedRealtime();
			elapsedRealtime = elapsedRealtime + app.getServerCurrentTime()
					* 1000;
			BroadcastContentModel model = new BroadcastContentModel();
			long msgid = getMessageId((int) (elapsedRealtime / 1000L));
			model.setChatid(chatid);
			model.setBroadcast_id(String.valueOf(msgid));
			model.setChattime((int) (elapsedRealtime / 1000L));
			model.setContent(content);
			model.setSendFlag(1);
			model.setContentType(7);
			model.setUserid(userid);
			model.setRecivers(reciver);
			model.setReciverCount(getMemberCount());
			model.setAttachment(fullfilepath);
			model.setAttachmentName(filename);
			// Read after flush, so the length covers everything written through the buffered
			// writer.
			model.setAttachmentSize((int) file.length());
			long _id = broadcastDAO.saveBroadcastContent(model);
			model.set_id((int) _id);
			String reciverjson = encodeReciver();
			JSONArray memberarrs = new JSONArray(reciverjson);
			int divsize = memberarrs.length();
				if (divsize > 1) {// 分批
					for (int i = 0; i < divsize; i++) {
						JSONObject jsonobj = (JSONObject) memberarrs.get(i);
						long divmsgid = jsonobj.getLong("msgid");
						broadcastDAO.saveBroadcastSendQueue(msgid, divmsgid, userid,jsonobj.toString());
					}
				} else {
					JSONObject jsonobj = (JSONObject) memberarrs.get(0);
					long divmsgid = jsonobj.getLong("msgid");
					broadcastDAO.saveBroadcastSendQueue(msgid, divmsgid, userid,jsonobj.toString());
				}
			broadcastList.add(model);
			screen.notifyChangeData();

		} catch (Exception e) {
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
	 * Saves and queues a file entry of the caller's content type with empty text. The model is
	 * added to the list even if queueing fails.
	 */
	public void sendMediaFile(String path, int attachmentSize, String name,
			int type) {
		long elapsedRealtime = SystemClock.elapsedRealtime();
		elapsedRealtime = elapsedRealtime - app.getElapsedRealtime();
		elapsedRealtime = elapsedRealtime
				+ app.getServerCurrentTime()
				* 1000;
		BroadcastContentModel model = new BroadcastContentModel();
		model.setChatid(chatid);
		long msgid = getMessageId((int) (elapsedRealtime / 1000L));
		model.setBroadcast_id(String.valueOf(msgid));
		model.setChattime((int) (elapsedRealtime / 1000L));
		model.setContent("");
		model.setSendFlag(1);
		model.setContentType(type);
		model.setUserid(userid);
		model.setRecivers(reciver);
		model.setReciverCount(getMemberCount());
		model.setAttachment(path);
		model.setAttachmentName(name);
		model.setAttachmentSize(attachmentSize);
		long _id = broadcastDAO.saveBroadcastContent(model);
		model.set_id((int) _id);
		try {
			String reciverjson = encodeReciver();
			JSONArray memberarrs = new JSONArray(reciverjson);
			int divsize = memberarrs.length();
			if (divsize > 1) {// 分批
				for (int i = 0; i < divsize; i++) {
					JSONObject jsonobj = (JSONObject) memberarrs.get(i);
					long divmsgid = jsonobj.getLong("msgid");
					broadcastDAO.saveBroadcastSendQueue(msgid, divmsgid, userid,jsonobj.toString());
				}
			} else {
				JSONObject jsonobj = (JSONObject) memberarrs.get(0);
				long divmsgid = jsonobj.getLong("msgid");
				broadcastDAO.saveBroadcastSendQueue(msgid, divmsgid, userid,jsonobj.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		broadcastList.add(model);
		screen.notifyChangeData();
	}

	/**
	 * Sends a saved file entry through the service, using the attachment URL stored on the model.
	 */
	public void sendMediaMessage(BroadcastContentModel model) {
		try {
			String content = model.getContent();
			if (model.getContentType() == 7) {
				// For type 7, only the first 16 characters of the text go to the service along
				// with the attachment fields.
				content = content.substring(0, 16);
			}
			iCommunicationService
					.sendBroadcastFileMessage(userid, model.getChattime(),
							model.getContentType(), 1,
							Long.valueOf(model.getBroadcast_id()), content,
							model.getAttachmentName(), model.getAttachmentUrl(),
							model.getAttachmentSize());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the entry as sending again with a fresh chattime, saves that time to its row, and
	 * re-sorts the list. Only content type 0 is re-sent here.
	 */
	public void retrySend(BroadcastContentModel model) {
		int type = model.getContentType();
		long elapsedRealtime = SystemClock.elapsedRealtime();
		elapsedRealtime = elapsedRealtime - app.getElapsedRealtime();
		elapsedRealtime = elapsedRealtime
				+ app.getServerCurrentTime()
				* 1000;
		int chattime = (int) (elapsedRealtime / 1000L);
		model.setSendFlag(1);
		model.setChattime(chattime);
		broadcastDAO.updateSendTime(model.get_id(), chattime);
		// The order comes from BroadcastContentModel's natural ordering, reversed.
		Collections.sort(broadcastList, Collections.reverseOrder());
		screen.notifyChangeData();
		if (type == 0) {
			try {
				iCommunicationService.sendBroadcastMessage(userid,
						model.getChattime(), model.getContentType(),
						1,
						Long.valueOf(model.getBroadcast_id()),
						model.getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The high 32 bits are userid's low 30 bits with TermType above them; the low 32 bits are
	 * (chatTime − 1375100000) × 10 plus the sequence's last digit. Example: userid 5, TermType 1,
	 * chatTime 1375100100, seq 3 gives high 1073741829 and low 1003.
	 */
	private long getMessageId(int chatTime) {
		int seqId = ++msgseq;
		TermType = TermType & 3;
		long msgid = ((((long) (userid & 0x3FFFFFFF) | ((long) TermType << 30)) << 32) | (((long) (chatTime - 1375100000) * 10) + (seqId % 10)));
		return msgid;
	}

	/**
	 * Parses reciver as {"member":{"deptid":[...],"userid":[...]}} and returns a JSON array of
	 * {"msgid","arr"} batches. On a JSONException it returns whatever batches were built, possibly
	 * "[]".
	 */
	public String encodeReciver() {
		JSONArray sendqueueArray = new JSONArray();
		try {
			
			// Computed once, so all batch ids share one chatTime and differ only in the sequence
			// digit.
			long elapsedRealtime = SystemClock.elapsedRealtime();
			elapsedRealtime = elapsedRealtime - app.getElapsedRealtime();
			elapsedRealtime = elapsedRealtime
					+ app.getServerCurrentTime()
					* 1000;
			JSONObject memberobj = new JSONObject(reciver);
			JSONObject member = memberobj.getJSONObject("member");
			JSONArray depts = member.getJSONArray("deptid");
			JSONArray users = member.getJSONArray("userid");
			JSONArray memberArr = new JSONArray();
			List<JSONObject> memberlistObjs = new ArrayList<JSONObject>();
			// Departments (type 1) come before users (type 0), so batches fill in that order.
			for (int i = 0; i < depts.length(); i++) {
				int deptid = (Integer) depts.get(i);
				JSONObject deptJsonObj = new JSONObject();
				deptJsonObj.put("id", deptid);
				deptJsonObj.put("type", 1);
				memberArr.put(deptJsonObj);
				memberlistObjs.add(deptJsonObj);
			}
			for (int i = 0; i < users.length(); i++) {
				int userid = (Integer) users.get(i);
				JSONObject userJsonObj = new JSONObject();
				userJsonObj.put("id", userid);
				userJsonObj.put("type", 0);
				memberArr.put(userJsonObj);
				memberlistObjs.add(userJsonObj);
			}
			int listsize = memberArr.length();
			// For 250 members, fullBatches is 2 and remainder is 50, giving three batches: items
			// 0–99, 100–199 and 200–249.
			if (listsize > 100) {
				int fullBatches = listsize / 100;
				int remainder = listsize % 100;
				for (int i = 0; i < fullBatches; i++) {
					List<JSONObject> childList = memberlistObjs.subList(i
							* 100, (i + 1)
							* 100);
					JSONArray childArr = new JSONArray(childList);
					long msgid = getMessageId((int) (elapsedRealtime / 1000L));
					JSONObject object = new JSONObject();
					object.put("msgid", msgid);
					object.put("arr", childArr);
					sendqueueArray.put(object);
				}
				if (remainder > 0) {
					List<JSONObject> childList = memberlistObjs.subList(fullBatches
							* 100, remainder + fullBatches
							* 100);
					JSONArray childArr = new JSONArray(childList);
					long msgid = getMessageId((int) (elapsedRealtime / 1000L));
					JSONObject object = new JSONObject();
					object.put("msgid", msgid);
					object.put("arr", childArr);
					sendqueueArray.put(object);
				}

			} else {
				// With 100 or fewer members there is one batch, even with zero members, where arr
				// is empty.
				long msgid = getMessageId((int) (elapsedRealtime / 1000L));
				JSONObject object = new JSONObject();
				object.put("msgid", msgid);
				object.put("arr", memberArr);
				sendqueueArray.put(object);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendqueueArray.toString();

	}

	/**
	 * Used below API 16. It holds only the handler and forwards the URI's last segment, the
	 * broadcast id, to it.
	 */
	private static class BroadcastReplyObserver implements
			MessageContentObserver {
		private Handler handler;

		public BroadcastReplyObserver(Handler handler) {
			super();
			this.handler = handler;
		}

		@Override
		public void onMessageChange(Uri u) {
			String broadcastid = u.getLastPathSegment();
			// URIs with no last segment are ignored.
			if (!TextUtils.isEmpty(broadcastid)) {
				Message msg = handler.obtainMessage();
				msg.obj = broadcastid;
				msg.what = 0;
				handler.sendMessage(msg);
			}

		}

	}

	/**
	 * Passing the handler to super makes onChange run on the handler's thread; the id is then
	 * queued to the same handler as a message.
	 */
	@TargetApi(16)
	private final class BroadcastReplyListener extends ContentObserver {
		private Handler handler;

		public BroadcastReplyListener(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange, Uri u) {
			String broadcastid = u.getLastPathSegment();
			if (!TextUtils.isEmpty(broadcastid)) {
				Message msg = handler.obtainMessage();
				msg.obj = broadcastid;
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}

	}
}
