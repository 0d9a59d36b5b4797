package com.mirero.ecloud.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.impl.ECloudMessengerFactory;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.FileHelperActivity;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IGroupChatCallback;
import com.mirero.ecloud.service.aidl.ILoginCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Entry of the host (OA) app into the IM part. initIMManager does what the IM login screen does
 * (LoginController): the access step on a plain socket to the master address (Out0009/In0010),
 * then it starts and binds CommunicationService and logs in (Out0021/In0022). The other methods
 * open IM screens or run IM actions for the host through the bound service.
 */
public class IMManager {

	private static final String TAG = "IMManager";

	/** Terminal type written into message ids (the same value IMChatController uses). */
	private static final int TERM_TYPE = 1;

	private static class IMManagerHolder {
		private static final IMManager INSTANCE = new IMManager();
	}

	public static IMManager getInstance() {
		return IMManagerHolder.INSTANCE;
	}

	private Context context;
	private Class<?> mainClass;
	private String userName;
	private String password;
	private ICommunicationService iCommunicationService;
	private boolean bound = false;
	private boolean initializing = false;
	/** Group chats waiting for the server's answer, by chat id: what to do once created. */
	private final LinkedHashMap<String, GroupRequest> groupRequests = new LinkedHashMap<String, GroupRequest>();

	private IMManager() {
	}

	private final ILoginCallback.Stub loginCallback = new ILoginCallback.Stub() {
		@Override
		public void onLogin(int code) throws RemoteException {
			onLoginResult(code);
		}
	};

	private final IGroupChatCallback.Stub groupChatCallback = new IGroupChatCallback.Stub() {
		@Override
		public void onGroupCreated(int result, String groupId) throws RemoteException {
			onGroupResult(result, groupId);
		}

		@Override
		public void onGroupMemberEdit(int result, String groupId) throws RemoteException {
			onGroupResult(result, groupId);
		}
	};

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			iCommunicationService = ICommunicationService.Stub.asInterface(binder);
			try {
				iCommunicationService.registerLoginCallback(loginCallback);
				iCommunicationService.registerGroupChat(groupChatCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// login opens the connection, so it runs off the main thread.
			final String loginName = userName;
			final String loginPassword = password;
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean started = false;
					try {
						started = iCommunicationService.login(loginName, loginPassword);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					if (!started) {
						DBLog.writeLoseMesage("IMManager: 连接IM服务器失败");
						initializing = false;
					}
				}
			}).start();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			iCommunicationService = null;
			bound = false;
		}
	};

	/**
	 * Logs the host's user into the IM. mainClass is the host activity that shows the IM
	 * conversation list; notifications and the IM screens return to it.
	 */
	public void initIMManager(Context ctx, String userName, String password, Class<?> mainClass) {
		this.context = ctx.getApplicationContext();
		this.mainClass = mainClass;
		if (userName == null || userName.length() == 0) {
			return;
		}
		synchronized (this) {
			// A login for this user is running or done: nothing to do.
			if (initializing && userName.equals(this.userName)) {
				return;
			}
			if (ECloudApp.i().isConnect() && userName.equals(this.userName)) {
				return;
			}
			initializing = true;
		}
		this.userName = userName;
		this.password = password;

		final ECloudApp app = ECloudApp.i();
		app.setLogout(false);
		app.getLoginInfo().setLoginName(userName);
		app.getLoginInfo().setLoginPassword(password);
		// The reconnect (CommunicationService.reconnectIfNecessary, ReLoginController) logs in
		// again with these.
		SharedPreferences loginPrefs = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		loginPrefs.edit().putString(CommunicationService.LASTUSER, userName)
				.putString(CommunicationService.LASTUSER_PASSWORD, password).commit();

		new Thread(new Runnable() {
			@Override
			public void run() {
				ECloudMessengerFactory factory = ECloudMessengerFactory.getInstance();
				factory.setUser(IMManager.this.userName);
				if (!factory.initService(context)) {
					DBLog.writeLoseMesage("IMManager: 接入服务器连接失败");
					initializing = false;
					return;
				}
				if (factory.getAccessResult() != 0) {
					DBLog.writeLoseMesage("IMManager: 接入失败 result=" + factory.getAccessResult());
					initializing = false;
					return;
				}
				SharedPreferences settings = context.getSharedPreferences(
						context.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("serviceip", factory.getServiceip());
				editor.putInt("serviceport", factory.getServiceport());
				editor.putString("version", factory.getUpgradeVer());
				editor.putString("upgradeurl", factory.getUpgradeUrl());
				editor.commit();
				startAndBind();
			}
		}).start();
	}

	private void startAndBind() {
		Intent serviceIntent = new Intent(context, CommunicationService.class);
		context.startService(serviceIntent);
		if (bound && iCommunicationService != null) {
			// Already bound: log in again on the running service.
			serviceConnection.onServiceConnected(null, iCommunicationService.asBinder());
		} else {
			bound = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * As LoginController's LoginHandler: on success the credentials are saved and the user's
	 * configuration loaded (unless the first database download still holds the login).
	 */
	private void onLoginResult(int code) {
		initializing = false;
		ECloudApp app = ECloudApp.i();
		Log.i(TAG, "IM login result " + code);
		if (code != 0) {
			DBLog.writeLoseMesage("IMManager: IM登录失败 code=" + code);
			return;
		}
		app.getLoginInfo().setLoginName(userName);
		app.getLoginInfo().setLoginPassword(password);
		if (!app.isLoginAndWait) {
			OrganizationDAO dao = OrganizationDAO.getInstance();
			dao.SaveLoginInfo(app.getLoginInfo().getUserid(), app.getLoginInfo().getUsercode(),
					app.getLoginInfo().getCompanyid(), userName, password, false);
			dao.loadConfigInfo(app.getLoginInfo().getUserid(), app.getConfigInfo());
		}
		SharedPreferences prefs = context.getSharedPreferences(
				context.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
		prefs.edit().putInt("logintimes", prefs.getInt("logintimes", 0) + 1).commit();
	}

	/**
	 * Logs the user out of the IM server and stops keeping the connection. With clearLogin the
	 * stored credentials are removed too, so no reconnect logs in again.
	 */
	public void imLogout(String userName, boolean clearLogin) {
		ECloudApp app = ECloudApp.i();
		initializing = false;
		if (iCommunicationService != null) {
			try {
				iCommunicationService.unregisterLoginCallback(loginCallback);
				iCommunicationService.unregisterGroupChat(groupChatCallback);
				iCommunicationService.clientExit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		app.setLogout(true);
		app.setConnect(false);
		if (clearLogin && context != null) {
			context.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit()
					.remove(CommunicationService.LASTUSER_PASSWORD).commit();
			app.getLoginInfo().setLoginPassword("");
		}
		this.userName = null;
	}

	/** The host activity that holds the IM conversation list. */
	public Class<?> getMainFragment() {
		return mainClass;
	}

	/** The host activity that IM notifications open. */
	public Class<?> getOALaunchActivity() {
		return mainClass;
	}

	/**
	 * Opens a chat with the given IM user ids: one id opens the single chat, several ids open the
	 * group chat of these users with the logged-in user (an existing one, or a new one created
	 * on the server).
	 */
	public void launchChat(String[] ids) {
		if (ids == null || ids.length == 0) {
			return;
		}
		if (ids.length == 1) {
			openChat(ids[0], 0, getName(Integer.parseInt(ids[0])));
			return;
		}
		startGroup(ids, false);
	}

	/**
	 * Adds users to a chat. For a group chat the users are invited into it; for a single chat
	 * (chatId is the other user's id) a new group of the two and the added users is created.
	 */
	public void launchChatWithChatId(String[] ids, String chatId) {
		if (ids == null || ids.length == 0 || TextUtils.isEmpty(chatId)) {
			return;
		}
		ArrayList<ChatMemberModel> members = ChatDAO.getInstance().loadChatMember(chatId);
		if (members.size() == 0) {
			String[] all = new String[ids.length + 1];
			all[0] = chatId;
			System.arraycopy(ids, 0, all, 1, ids.length);
			startGroup(all, false);
			return;
		}
		ArrayList<Integer> newIds = new ArrayList<Integer>();
		for (String id : ids) {
			int uid = Integer.parseInt(id);
			boolean exists = false;
			for (ChatMemberModel m : members) {
				if (m.getUserid() == uid) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				newIds.add(uid);
			}
		}
		if (newIds.isEmpty()) {
			openChat(chatId, 1, "");
			return;
		}
		int[] userids = new int[newIds.size()];
		for (int i = 0; i < userids.length; i++) {
			userids[i] = newIds.get(i);
		}
		synchronized (groupRequests) {
			groupRequests.put(chatId, new GroupRequest(false));
		}
		try {
			iCommunicationService.editChatGroupMember(chatId, 0, userids);
		} catch (Exception e) {
			e.printStackTrace();
			synchronized (groupRequests) {
				groupRequests.remove(chatId);
			}
		}
	}

	/**
	 * Hands the chosen receivers to the open ForwardActivity (broadcast
	 * "com.wx.huaxia.forward.action"): one id as a single chat, several ids as their group chat.
	 */
	public void forward(String[] ids) {
		if (ids == null || ids.length == 0) {
			return;
		}
		if (ids.length == 1) {
			sendForward(ids[0], 0, getName(Integer.parseInt(ids[0])));
			return;
		}
		startGroup(ids, true);
	}

	/** Sends a text message to a chat: a numeric id is a user (single chat), others are groups. */
	public void sendMsg(String chatid, String text) {
		if (TextUtils.isEmpty(chatid) || TextUtils.isEmpty(text) || iCommunicationService == null) {
			return;
		}
		ECloudApp app = ECloudApp.i();
		int userid = app.getLoginInfo().getUserid();
		int chattype = TextUtils.isDigitsOnly(chatid) ? 0 : 1;
		long currentTime = app.getServerCurrentTime() * 1000L
				+ (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		int sendtime = (int) (currentTime / 1000);

		ChatContentModel model = new ChatContentModel();
		model.setContenttype(0);
		model.setContent(text);
		model.setChatid(chatid);
		model.setSelfid(userid);
		model.setReadflag(1);
		model.setUsername(app.getLoginInfo().getUsername());
		model.setChattime(sendtime);
		model.setUserid(userid);
		model.setSendflag(1);
		model.setFromToFlag(2);
		model.setMsgType(0);
		model.setReceipt(0);
		model.setMsgid(getMessageId(userid, sendtime));
		ChatDAO.getInstance().saveChatContent(chattype, model, false);
		try {
			iCommunicationService.sendMessageWithReceipt(model.getId(), chatid, model.getMsgid(), 0,
					text, sendtime, chattype, 0, 0, 0, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/** Opens the file helper (the user's received and sent files). */
	public void launchFileHelper() {
		Intent intent = new Intent(context, FileHelperActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Message synchronisation with the other terminals of the user: "1" on, "0" off. */
	public void setMsgSys(String value) {
		int userid = ECloudApp.i().getLoginInfo().getUserid();
		getPrefs().edit().putInt(String.valueOf(userid) + "syncvalue", "1".equals(value) ? 1 : 0).commit();
	}

	public int getMsgSys() {
		int userid = ECloudApp.i().getLoginInfo().getUserid();
		return getPrefs().getInt(String.valueOf(userid) + "syncvalue", 0);
	}

	/**
	 * Clears the IM data kept on the device: the chats and their messages (clearChats) and the
	 * downloaded images, voices, videos and files (clearFiles).
	 */
	public void CleanIMBuffer(boolean clearChats, boolean clearFiles) {
		int userid = ECloudApp.i().getLoginInfo().getUserid();
		if (clearChats) {
			ChatDAO chatDAO = ChatDAO.getInstance();
			chatDAO.deleteAllChat(userid);
			chatDAO.deleteAllChatContent();
			ECloudApp.i().chatMap.clear();
			ECloudApp.i().contentMap.clear();
		}
		if (clearFiles) {
			FileHelper.deleteDir(new File(FileHelper.ecloud_root));
			ECloudApp.i().imageCache.clear();
		}
	}

	/** Host language: 1 Chinese, 2 English. */
	public void setLanguage(int language) {
		int index = language == 2 ? 1 : 0;
		ECloudApp app = ECloudApp.i();
		app.switchLanguage(index);
		app.SetCurrnetLang(index);
		app.getSharedPreferences(app.getResources().getString(R.string.packagename), Context.MODE_PRIVATE)
				.edit().putInt("lang_select_index", index).commit();
	}

	/** Unread IM messages of the logged-in user (chats not hidden, and broadcasts). */
	public int getUnReadCount(Context ctx) {
		ECloudApp app = ECloudApp.i();
		if (app.isLoginAndWait) {
			return 0;
		}
		return ChatDAO.getInstance().getUnreaderMessageCount(String.valueOf(app.getLoginInfo().getUserid()));
	}

	/** Most members a group chat may have: the user's group purview or the server's limit. */
	public int getMaxGroupPurview() {
		ECloudApp app = ECloudApp.i();
		return Math.max(app.getLoginInfo().getPurviewParam(1), app.getConfigInfo().getGroupMaxMemberNum());
	}

	// ---- helpers ----

	private SharedPreferences getPrefs() {
		ECloudApp app = ECloudApp.i();
		return app.getSharedPreferences(app.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
	}

	private String getName(int userid) {
		OrganizationDAO dao = OrganizationDAO.getInstance();
		return dao == null ? "" : dao.getEmployeeName(userid);
	}

	/**
	 * Group chat of the given users and the logged-in user: an existing group with exactly these
	 * members is used; otherwise one is created (as ChatContactSelectController does) and used
	 * once the server confirms it.
	 */
	private void startGroup(String[] ids, boolean forForward) {
		ECloudApp app = ECloudApp.i();
		int self = app.getLoginInfo().getUserid();
		ArrayList<Integer> members = new ArrayList<Integer>();
		members.add(self);
		for (String id : ids) {
			int uid = Integer.parseInt(id);
			if (!members.contains(uid)) {
				members.add(uid);
			}
		}
		int[] userids = new int[members.size()];
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < userids.length; i++) {
			userids[i] = members.get(i);
			if (names.length() < 39) {
				names.append(getName(userids[i])).append("、");
			}
		}
		String existing = ChatDAO.getInstance().findChatGroupID(userids);
		if (!TextUtils.isEmpty(existing)) {
			if (forForward) {
				sendForward(existing, 1, "");
			} else {
				openChat(existing, 1, "");
			}
			return;
		}
		if (iCommunicationService == null) {
			return;
		}
		String chatid = ConstantModel.getGroupId(self).trim();
		synchronized (groupRequests) {
			groupRequests.put(chatid, new GroupRequest(forForward));
		}
		try {
			iCommunicationService.createChatGroup(chatid, names.toString(), userids);
		} catch (RemoteException e) {
			e.printStackTrace();
			synchronized (groupRequests) {
				groupRequests.remove(chatid);
			}
		}
	}

	private void onGroupResult(int result, String groupId) {
		GroupRequest request;
		synchronized (groupRequests) {
			request = groupRequests.remove(groupId);
		}
		if (request == null) {
			return;
		}
		if (result != 0) {
			DBLog.writeLoseMesage("IMManager: 群组操作失败 result=" + result);
			return;
		}
		if (request.forForward) {
			sendForward(groupId, 1, "");
		} else {
			openChat(groupId, 1, "");
		}
	}

	private void openChat(String chatid, int chattype, String subject) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("chatid", chatid);
		intent.putExtra("chattype", chattype);
		intent.putExtra("subject", subject);
		context.startActivity(intent);
	}

	private void sendForward(String chatid, int chattype, String subject) {
		Intent intent = new Intent("com.wx.huaxia.forward.action");
		intent.putExtra("chatid", chatid);
		intent.putExtra("chattype", chattype);
		intent.putExtra("subject", subject);
		context.sendBroadcast(intent);
	}

	/** Message id as IMChatController builds it: terminal type, user id, send time, 1. */
	private long getMessageId(int userid, int sendtime) {
		byte firstSeq = 1;
		int termType = TERM_TYPE & 0x7;
		return (((long) termType) << 29 | ((long) (userid << 5) & 0x1FFFFFE0L)) << 32
				| ((long) (sendtime - 1375100000 & 0x1FFFFFFF)) << 8 | firstSeq;
	}

	private static class GroupRequest {
		final boolean forForward;

		GroupRequest(boolean forForward) {
			this.forForward = forForward;
		}
	}
}
