package com.mirero.ecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dordator.android.R;
import com.mirero.ecloud.communication.event.CommunicationEvent;
import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.outgoing.Out0021;
import com.mirero.ecloud.communication.protocol.outgoing.Out0061;
import com.mirero.ecloud.communication.protocol.outgoing.Out0064;
import com.mirero.ecloud.ec.activity.PlatformChatActivity;
import com.mirero.ecloud.ec.activity.ServiceCodeActivity;
import com.mirero.ecloud.ec.model.Platform;
import com.mirero.ecloud.im.activity.BroadcastChatActivity;
import com.mirero.ecloud.im.activity.BroadcastListActivity;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.ChatInfoActivity;
import com.mirero.ecloud.im.activity.ContactSelectActivity;
import com.mirero.ecloud.im.activity.ContactViewActivity;
import com.mirero.ecloud.im.activity.DeptElement;
import com.mirero.ecloud.im.activity.ForwardActivity;
import com.mirero.ecloud.im.activity.OrganizationActivity;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ChatMessage;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.model.UserStatus;
import com.mirero.ecloud.schedule.activity.ScheduleListActivity;
import com.mirero.ecloud.schedule.activity.wheelview.WheelView;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.OrganizationDAO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Host;

/**
 * The IM runs of the tests: the host's part (creating the CommunicationService that the app binds
 * and starts), the OA login from the program's start, and a second IM user on its own connection
 * through the app's own client classes (ECloudMessenger, Out0021/Out0061/Out0064, In0022/In0063).
 * Test classes that use it need @Config(instrumentedPackages = SOCKET_SESSION): in the sandbox
 * System.loadLibrary is a no-op for instrumented classes, and SocketSession loads the cipher's native
 * library, whose work the DataProvider stand-in does in Java.
 */
public final class ImRun {

	/** zhangsan's IM user id (zx_id in the OA stand-in's seed). */
	public static final int ZHANGSAN = 1001;

	public static final String SOCKET_SESSION = "com.mirero.ecloud.communication.net.SocketSession";

	private ImRun() {
	}

	/** The host creates the service that the app binds (BIND_AUTO_CREATE). */
	public static ServiceController<CommunicationService> prepareService() {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<CommunicationService> service = Robolectric.buildService(CommunicationService.class).create();
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, CommunicationService.class), service.get().onBind(null));
		return service;
	}

	/** From the icon to the main screen: the OA login with the given user; null if it is not reached. */
	public static Activity oaLogin(String user, String password) {
		Activity screen = Host.tapIcon();
		while (screen != null && !screen.getClass().getSimpleName().equals("LoginActivity")) {
			screen = Host.follow(15000);
		}
		if (screen == null) {
			return null;
		}
		((EditText) screen.findViewById(R.id.et_username)).setText(user);
		((EditText) screen.findViewById(R.id.et_password)).setText(password);
		screen.findViewById(R.id.bt_login).performClick();
		return Host.follow(20000);
	}

	/** Starts the prepared service when the app asks for it; true once the app is logged in to the IM. */
	public static boolean imOnline(ServiceController<CommunicationService> service) {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] started = new Intent[1];
		if (!Host.runUntil(() -> (started[0] = Shadows.shadowOf(app).getNextStartedService()) != null, 15000)) {
			return false;
		}
		service.withIntent(started[0]).startCommand(0, 1);
		return Host.runUntil(() -> ECloudApp.i().isConnect(), 20000);
	}

	/** zhangsan from the icon through the OA login to the IM (the prepared service started): the main screen. */
	public static Activity zhangsanOnline(ServiceController<CommunicationService> service) {
		Activity main = oaLogin("zhangsan", "Zs@123456");
		assertNotNull("no main screen", main);
		assertTrue("zhangsan IM login", imOnline(service));
		return main;
	}

	/** zhangsanOnline, then the organisation downloaded: the main screen. */
	public static Activity zhangsanWithOrg(ServiceController<CommunicationService> service) {
		Activity main = zhangsanOnline(service);
		assertTrue("org downloaded", orgDownloaded());
		return main;
	}

	/** From the main screen, Me / my details / quit: the login screen; the system destroys the finished main screen. */
	public static void quit(Activity main) {
		main.findViewById(R.id.head_bt_right).performClick();
		Activity me = Host.follow(5000);
		me.findViewById(R.id.bt_my).performClick();
		Activity myMessage = Host.follow(5000);
		myMessage.findViewById(R.id.quit).performClick();
		assertNotNull("login screen", Host.follow(10000));
		assertTrue("main screen finished", main.isFinishing());
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
	}

	/** The chat with the peer, as the app opens one (IMManager.launchChat). */
	public static ChatActivity openChat(Peer peer) {
		IMManager.getInstance().launchChat(new String[] { String.valueOf(peer.userId) });
		Activity chat = Host.follow(10000);
		assertTrue("chat screen: " + chat, chat instanceof ChatActivity);
		return (ChatActivity) chat;
	}

	/** The main screen's chats tab: its list of chats. */
	public static ListView chatsTab(Activity main) {
		main.findViewById(R.id.ll_main_six).performClick();
		Host.runUntil(() -> main.findViewById(R.id.lv_conversation) != null, 5000);
		return main.findViewById(R.id.lv_conversation);
	}

	/** Long-presses the view (a chat row's bubble) and taps that item of the menu it opens. */
	public static void menuItem(View view, String item) {
		view.performLongClick();
		ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_listview);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (item.equals(items.getAdapter().getItem(i))) {
				items.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	/** The forward screen that opens next: the recent chat with that user picked and confirmed; the chat screen it opens. */
	public static Activity forwardTo(int user) {
		Activity forward = Host.follow(10000);
		assertTrue("forward screen: " + forward, forward instanceof ForwardActivity);
		ListView chats = forward.findViewById(R.id.forward_list_view);
		int[] row = { -1 };
		assertTrue("recent chats listed", Host.runUntil(() -> (row[0] = chatRow(chats, String.valueOf(user))) >= 0, 10000));
		chats.performItemClick(null, row[0], 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_action).performClick();
		Activity chat = Host.follow(10000);
		assertTrue("chat screen: " + chat, chat instanceof ChatActivity);
		return chat;
	}

	private static int chatRow(ListView list, String chatid) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ChatModel && chatid.equals(((ChatModel) item).getChatid())) {
				return i;
			}
		}
		return -1;
	}

	/** The organisation tree opened down to lisi (总公司 / 技术部 / 移动开发组). */
	public static ListView treeToLisi() {
		Activity org = Host.launch(new Intent(RuntimeEnvironment.getApplication(), OrganizationActivity.class));
		ListView tree = org.findViewById(R.id.lv_deptview);
		openOrgRow(tree, "总公司");
		openOrgRow(tree, "技术部");
		openOrgRow(tree, "移动开发组");
		assertTrue("no lisi", Host.runUntil(() -> orgRow(tree, "lisi") >= 0, 10000));
		return tree;
	}

	/** A tap on lisi's picture in the tree: his card. */
	public static Activity lisiCard(ListView tree) {
		int i = orgRow(tree, "lisi");
		tree.getAdapter().getView(i, null, tree).findViewById(R.id.userIconBg).performClick();
		Activity card = Host.follow(10000);
		assertTrue("card: " + card, card instanceof ContactViewActivity);
		return card;
	}

	/** From the organisation's header, the service accounts: the chat with the account of that title. */
	public static Activity openServiceAccount(String title) {
		Activity org = Host.launch(new Intent(RuntimeEnvironment.getApplication(), OrganizationActivity.class));
		org.findViewById(R.id.org_header_layout).performClick();
		Activity accounts = Host.follow(10000);
		assertTrue("service accounts: " + accounts, accounts instanceof ServiceCodeActivity);
		ListView list = accounts.findViewById(R.id.service_listview);
		assertTrue("accounts listed: " + Host.visibleTexts(accounts), Host.runUntil(() -> accountRow(list, title) >= 0, 10000));
		int i = accountRow(list, title);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		Activity chat = Host.follow(10000);
		assertTrue("account chat: " + chat, chat instanceof PlatformChatActivity);
		return chat;
	}

	private static int accountRow(ListView list, String title) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (title.equals(((Platform) list.getAdapter().getItem(i)).getTitle())) {
				return i;
			}
		}
		return -1;
	}

	/** The schedule list's new-schedule button: the publish screen, with the title, starting next year. */
	public static Activity newSchedule(String title) {
		Activity list = Host.launch(new Intent(RuntimeEnvironment.getApplication(), ScheduleListActivity.class));
		list.findViewById(R.id.function_button).performClick();
		Activity publish = Host.launch(Shadows.shadowOf(list).getNextStartedActivityForResult().intent);
		((EditText) publish.findViewById(R.id.reminder_title_et)).setText(title);
		WheelView year = publish.findViewById(R.id.startyearView);
		year.setCurrentItem(year.getCurrentItem() + 1);
		return publish;
	}

	/** The publish screen's "add member" cell, the contact picker answering with lisi. */
	public static void addScheduleMember(Activity publish, Peer lisi) {
		GridView members = publish.findViewById(R.id.member_item_gv);
		assertTrue("member grid", Host.runUntil(() -> addItem(members) >= 0, 5000));
		int add = addItem(members);
		members.performItemClick(members.getAdapter().getView(add, null, members), add, add);
		ShadowActivity shadow = Shadows.shadowOf(publish);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(ContactSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data",
				"[{\"userid\":" + lisi.userId + ",\"username\":\"李四\"}]"));
	}

	/** The grid's "add member" cell (item type 1); -1 while it is not shown. */
	private static int addItem(GridView grid) {
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof ChatMemberModel && ((ChatMemberModel) item).getItemtype() == 1) {
				return i;
			}
		}
		return -1;
	}

	/** The notice list's new-notice button, the contact picker answering with the peer: the notice's chat screen. */
	public static Activity newBroadcast(Peer to) {
		Activity list = Host.launch(new Intent(RuntimeEnvironment.getApplication(), BroadcastListActivity.class));
		list.findViewById(R.id.new_broadcast_btn).performClick();
		ShadowActivity shadow = Shadows.shadowOf(list);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(ContactSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
		// the contact picker's answer for one chosen user (ChatContactSelectController, origin 4)
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data",
				"{\"count\":1,\"member\":{\"userid\":[" + to.userId + "],\"deptid\":[],\"rank\":[]}}"));
		Activity chat = Host.follow(10000);
		assertTrue("chat screen: " + chat, chat instanceof BroadcastChatActivity);
		return chat;
	}

	/** Hands the result of a finished activity to the activity (or its fragment) that started it for a result. */
	public static void returnResult(Activity caller, Activity finished) {
		org.robolectric.shadows.ShadowActivity done = Shadows.shadowOf(finished);
		Shadows.shadowOf(caller).receiveResult(finished.getIntent(), done.getResultCode(), done.getResultIntent());
	}

	/** True once the app has downloaded the organisation (the company's departments) and its sync has ended. */
	public static boolean orgDownloaded() {
		return Host.runUntil(() -> OrganizationDAO.getInstance() != null
				&& !OrganizationDAO.getInstance().getDepts(ECloudApp.i().getLoginInfo().getCompanyid(),
						ECloudApp.i().getLoginInfo().getCompanyid()).isEmpty()
				&& ECloudApp.i().GetOrgDownloadStep() == 0 && !ECloudApp.i().isLoaded, 30000);
	}

	/** Taps the organisation tree's row of the given title (OrganizationFragment's lv_deptview). */
	public static void openOrgRow(ListView tree, String title) {
		if (!Host.runUntil(() -> orgRow(tree, title) >= 0, 10000)) {
			throw new AssertionError("no row " + title);
		}
		int i = orgRow(tree, title);
		tree.performItemClick(tree.getAdapter().getView(i, null, tree), i, tree.getAdapter().getItemId(i));
	}

	/** The position of the organisation tree's row of the given title, or -1. */
	public static int orgRow(ListView tree, String title) {
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			if (title.equals(((DeptElement) tree.getAdapter().getItem(i)).getTitle())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * zhangsan logged in (the peer lisi online too), from the chats tab's new-chat button through the
	 * contact picker (总公司: sunqi, 技术部 / 移动开发组: lisi) to the new group's chat screen.
	 */
	public static Activity openNewGroup(Peer lisi) {
		ServiceController<CommunicationService> service = prepareService();
		assertTrue("lisi IM login", lisi.login("lisi", "Ls@123456"));
		Activity main = zhangsanOnline(service);
		assertTrue("organisation synced", Host.runUntil(() -> OrganizationDAO.getInstance() != null
				&& !TextUtils.isEmpty(OrganizationDAO.getInstance().getEmployeeName(1002)), 20000));

		chatsTab(main);
		main.findViewById(R.id.function_button).performClick();
		Activity picker = Host.follow(10000);
		assertTrue("picker: " + picker, picker instanceof ContactSelectActivity);
		ListView tree = picker.findViewById(R.id.lvContactView);
		for (String row : new String[] { "总公司", "sunqi", "技术部", "移动开发组", "lisi" }) {
			tapRow(tree, row);
		}
		picker.findViewById(R.id.btn_ok).performClick();
		assertTrue("picker closed", Host.runUntil(picker::isFinishing, 15000));
		returnResult(main, picker);
		Activity chat = Host.follow(10000);
		assertTrue("group chat: " + chat, chat instanceof ChatActivity && chat.getIntent().getIntExtra("chattype", 0) == 1);
		return chat;
	}

	/** The chat's title button opens the chat's info (group info for a group). */
	public static Activity openChatInfo(Activity chat) {
		chat.findViewById(R.id.function_button).performClick();
		Activity info = Host.follow(10000);
		assertTrue("chat info: " + info, info instanceof ChatInfoActivity);
		return info;
	}

	/** The phone's storage as a device has it: mounted, with room (the chat checks both before picking media). */
	public static void mountStorage() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	/**
	 * The intent with which the activity started the given activity for a result, to answer it in
	 * the started one's place (the others it started are passed over, and none is left for Host.follow).
	 */
	public static Intent startedForResult(Activity activity, Class<? extends Activity> started) {
		org.robolectric.shadows.ShadowActivity.IntentForResult request;
		while ((request = Shadows.shadowOf(activity).getNextStartedActivityForResult()) != null) {
			if (request.intent.getComponent() != null && request.intent.getComponent().getClassName().equals(started.getName())) {
				// taken: Host.follow is not to launch it
				while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
				}
				return request.intent;
			}
		}
		throw new AssertionError("not started: " + started.getSimpleName());
	}

	/** A small picture (PNG) in the app's external files, as a camera or gallery leaves one. */
	public static java.io.File picture(String name) throws java.io.IOException {
		java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Writes the text (UTF-8) to the file, as a user's document to send; the file. */
	public static java.io.File textFile(java.io.File file, String text) throws java.io.IOException {
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			out.write(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		return file;
	}

	/** Taps the contact picker's row with this title. */
	public static void tapRow(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((DeptElement) list.getAdapter().getItem(i)).getTitle())) {
				list.performItemClick(null, i, i);
				Host.runUntil(() -> false, 200);
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** A second IM user on its own connection (IM server stand-in at 127.0.0.1:18600). */
	public static final class Peer {
		public final List<ChatMessage> received = new CopyOnWriteArrayList<ChatMessage>();
		/** Every event the client got: the method's name, then its arguments. */
		public final List<Object[]> events = new CopyOnWriteArrayList<Object[]>();
		public volatile int userId;
		private volatile int loginResult = -1;
		private final ECloudMessenger messenger = new ECloudMessenger();

		public Peer() {
			messenger.setCommunicationEvent((CommunicationEvent) Proxy.newProxyInstance(
					CommunicationEvent.class.getClassLoader(), new Class<?>[] { CommunicationEvent.class },
					(proxy, method, args) -> {
						events.add(new Object[] { method.getName(), args });
						if (method.getName().equals("onLogin")) {
							if ((Integer) args[0] == 0) {
								userId = ((com.mirero.ecloud.model.Employee) args[1]).getUserid();
							}
							loginResult = (Integer) args[0];
						} else if (method.getName().equals("onMessageReceive")) {
							ChatMessage m = (ChatMessage) args[0];
							received.add(m);
							messenger.send(new Out0064(m.getSenderId(), m.getMessageId(), m.getNetId()));
						}
						return null;
					}));
		}

		/** Logs in (the RSA key the app's service keeps must be loaded first); true on success. */
		public boolean login(String user, String password) {
			if (!messenger.start("127.0.0.1", 18600)) {
				return false;
			}
			messenger.send(new Out0021(user, password, ECloudApp.i().getCurrentVersion()));
			Host.runUntil(() -> loginResult >= 0, 10000);
			return loginResult == 0;
		}

		private long lastMessageId;

		/** The user's id and the time, one more than the last when two messages share a second (the server keeps one message per id). */
		private synchronized long nextMessageId(int now) {
			lastMessageId = Math.max(((long) userId << 32) | (now & 0xFFFFFFFFL), lastMessageId + 1);
			return lastMessageId;
		}

		/** Sends a text to a user. */
		public void sendText(int to, String text) {
			int now = (int) (System.currentTimeMillis() / 1000L);
			long messageId = nextMessageId(now);
			Out0061 out = new Out0061(userId, messageId, 0, text, now, 0, 1, 0, 0L);
			out.setReceiver(to);
			messenger.send(out);
		}

		/** Sends one of the app's requests on this user's connection. */
		public void send(com.mirero.ecloud.communication.protocol.OutgoingMessage out) {
			messenger.send(out);
		}

		/** The arguments of the first event of that name, waiting for it up to ms; null if none came. */
		public Object[] await(String event, long ms) {
			Object[][] found = new Object[1][];
			Host.runUntil(() -> {
				for (Object[] e : events) {
					if (e[0].equals(event)) {
						found[0] = (Object[]) e[1];
						return true;
					}
				}
				return false;
			}, ms);
			return found[0];
		}

		/** Sends a user a message of a file on the IM file server (content type 1 picture, 4 file ...). */
		public void sendFile(int to, int contentType, String name, String url, int size) {
			int now = (int) (System.currentTimeMillis() / 1000L);
			long messageId = nextMessageId(now);
			Out0061 out = new Out0061(userId, messageId, contentType, "", now, 0, 1, 0, 0L);
			out.setReceiver(to);
			out.setFilename(name);
			out.setUrl(url);
			out.setFilesize(size);
			messenger.send(out);
		}

		/** Puts a file on the IM file server with the app's own uploader; its token (the file's url), null on failure. */
		public String upload(java.io.File file) {
			String[] token = new String[1];
			boolean[] failed = new boolean[1];
			new com.mirero.ecloud.utils.FileUploader(new com.mirero.ecloud.utils.FileUploader.UploadListener() {
				public void onTransferred(int percent) {
				}

				public void onSuccess(String result) {
					token[0] = result;
				}

				public void onError() {
					failed[0] = true;
				}

				public void onCancel() {
					failed[0] = true;
				}
			}, 4, RuntimeEnvironment.getApplication()).upload(null, file.getPath());
			Host.runUntil(() -> token[0] != null || failed[0], 15000);
			return token[0];
		}

		/** The first received message of that content type with a file on the server; null if none. */
		public ChatMessage receivedFile(int contentType) {
			for (ChatMessage m : received) {
				if (m.getMessageType() == contentType && m.getUrl() != null && m.getUrl().length() > 0) {
					return m;
				}
			}
			return null;
		}

		public boolean receivedText(String text) {
			for (ChatMessage m : received) {
				if (text.equals(m.getMessage())) {
					return true;
				}
			}
			return false;
		}

		public void close() {
			messenger.stop();
		}
	}

	/**
	 * The row or cell at position shows the user's status icon as leave while he is away, and as
	 * phone when the same view is bound again once he is back, logged in on his phone (type 2).
	 */
	public static void assertPhoneIconAfterLeave(AdapterView<?> list, int position, int iconId, int userId) {
		UserStatus status = new UserStatus();
		status.setOnLinetype(2);
		status.setLogintype(2);
		ECloudApp.i().setUserStatus(userId, status);
		View view = list.getAdapter().getView(position, null, list);
		ImageView icon = view.findViewById(iconId);
		assertEquals(R.drawable.state_leave, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
		status.setOnLinetype(1);
		list.getAdapter().getView(position, view, list);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(R.drawable.state_phone, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
