/*
 * Shows the IM conversation list and its search results. ConversationController does the loading
 * and reports through the ConversationScreen callbacks; each callback posts to a main-thread
 * Handler before it touches views or the chats list. queryParam picks what is shown: recent
 * conversations when it is empty, grouped search results otherwise. A result for the other mode is
 * dropped. Resuming, becoming visible, text changes, database-copy broadcasts and every chat event
 * all end in loadData, which asks the controller to load for the current query. Taps open a screen
 * chosen by chat type; long presses hand the chat to the controller's menu.
 */
package com.mirero.ecloud.im.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.controller.ConversationController;
import com.mirero.ecloud.ec.activity.PlatformChatActivity;
import com.mirero.ecloud.ec.activity.PlatformGroupActivity;
import com.mirero.ecloud.im.activity.BroadcastActivity;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.ContactSelectActivity;
import com.mirero.ecloud.im.activity.YhwyChatActivity;
import com.mirero.ecloud.im.activity.adapter.ConversationHolder;
import com.mirero.ecloud.im.search.SearchExpandableListViewAdapter;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.ConversationScreen;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话列表(OA 主界面中的即时通讯页): 最近的会话(置顶的在前), 未读数, 长按菜单(置顶、删除、全部已读);
 * 在搜索框中输入文字时显示匹配的会话与聊天记录. 数据由 ConversationController 在后台加载.
 */
public class ConversationFragment extends BaseFragment implements ConversationScreen,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private View view;
	private EditText searchText;
	private ListView conversationView;
	private ExpandableListView searchView;
	private TextView emptyView;

	private ConversationController controller;
	private ConversationAdapter adapter;
	/**
	 * The adapter's backing list. It is only cleared and refilled in place on the main thread, so
	 * the adapter keeps the same list object.
	 */
	private final ArrayList<ChatModel> chats = new ArrayList<ChatModel>();
	/** 当前的搜索文字, 空表示显示最近会话 */
	private String queryParam = "";

	/**
	 * Bound to the main looper, so callbacks from the controller on any thread update views on the
	 * UI thread.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is stored in the inherited mDatabaseCopyed field; this class creates it but
		// does not register it.
		mDatabaseCopyed = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing extra reads as 0, which causes no reload; only steps 1, 2 and 3 do.
				int step = intent.getIntExtra("databasecopyedBroadcast", 0);
				// 数据库复制结束后重新加载会话
				if (step == 1 || step == 2 || step == 3) {
					refresh();
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.im_conversation_main, container, false);
		initHeader(view);
		setTopTitle(R.string.zx_title);
		hiddenBackButton();

		searchText = (EditText) view.findViewById(R.id.et_search);
		conversationView = (ListView) view.findViewById(R.id.lv_conversation);
		searchView = (ExpandableListView) view.findViewById(R.id.elv_search);
		emptyView = (TextView) view.findViewById(R.id.tv_conversation_empty);

		// The adapter wraps chats directly, so notifyDataSetChanged after refilling chats is
		// enough to redraw.
		adapter = new ConversationAdapter(context, chats);
		conversationView.setAdapter(adapter);
		conversationView.setOnItemClickListener(this);
		conversationView.setOnItemLongClickListener(this);

		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so text made only of spaces counts as empty and brings back the recent
				// list.
				queryParam = s.toString().trim();
				// Going back to the conversation list happens here at once; going to the search
				// view waits until notifySearchDataSetChanged has results.
				if (TextUtils.isEmpty(queryParam)) {
					searchView.setVisibility(View.GONE);
					conversationView.setVisibility(View.VISIBLE);
				}
				loadData();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The null check keeps one controller per fragment instance; onDestroy releases it and
		// sets the field back to null.
		if (controller == null) {
			controller = new ConversationController(context, this);
			controller.initialize(userid, usercode);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume so the list reflects messages that arrived while another screen
		// was in front.
		loadData();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When fragments are switched with show/hide, onResume does not run as the tab comes back,
		// so the list reloads here.
		if (!hidden) {
			loadData();
		}
	}

	@Override
	public void onDestroy() {
		if (controller != null) {
			// Once the field is null, loadData and any late refresh do nothing.
			controller.destroy();
			controller = null;
		}
		super.onDestroy();
	}

	/** 新建聊天: 选择联系人 */
	@Override
	protected void call() {
		Intent intent = new Intent(context.getApplicationContext(), ContactSelectActivity.class);
		intent.putExtra("chattype", -1);
		intent.putExtra("origin", ContactSelectActivity.ORIGIN_CHAT);
		intent.putExtra("value", "");
		// Request code 0; onActivityResult does not check it, so any OK result that has data opens
		// the returned chat.
		startActivityForResult(intent, 0);
	}

	/** 选择联系人后打开所选的聊天(单聊或新建的群聊). */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && data != null) {
			Intent intent = new Intent(context.getApplicationContext(), ChatActivity.class);
			intent.putExtra("subject", data.getStringExtra("subject"));
			intent.putExtra("chatid", data.getStringExtra("chatid"));
			intent.putExtra("chattype", data.getIntExtra("chattype", 0));
			startActivity(intent);
		}
	}

	/**
	 * 登录即时通讯(主界面在 OA 会话有效后调用): 未连接时用保存的账号重新登录, 已连接时刷新会话列表.
	 *
	 * @param v 触发的视图(可为 null)
	 */
	public void login_app(View v) {
		ECloudApp app = ECloudApp.i();
		if (app.isConnect()) {
			refresh();
			return;
		}
		SharedPreferences sp = app.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		String userName = sp.getString(CommunicationService.LASTUSER, "");
		// Without a saved user name there is nothing to log in with, so the call ends here.
		if (TextUtils.isEmpty(userName)) {
			return;
		}
		String password = sp.getString(CommunicationService.LASTUSER_PASSWORD, "");
		Activity activity = getActivity();
		// IMManager's main class is preferred. The hosting activity's class is the fallback, and
		// null is passed when neither exists.
		Class<?> mainClass = IMManager.getInstance().getMainFragment();
		if (mainClass == null && activity != null) {
			mainClass = activity.getClass();
		}
		// Uses the activity as the context while attached, otherwise the application.
		IMManager.getInstance().initIMManager(activity != null ? activity : app, userName, password, mainClass);
	}

	private void loadData() {
		// Requests are dropped, not queued, while app.isLoginAndWait is set or when no controller
		// exists (before onActivityCreated or after onDestroy).
		if (controller != null && !app.isLoginAndWait) {
			controller.loadData(queryParam);
		}
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public void notifyDataSetChanged(final List<ChatModel> result) {
		// The list is changed only inside this posted runnable, so chats is touched only on the
		// main thread.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// A recent-list result that arrives while search text is present is dropped, so it
				// cannot overwrite search results. The null adapter covers calls that arrive
				// before onCreateView.
				if (adapter == null || !TextUtils.isEmpty(queryParam)) {
					return;
				}
				chats.clear();
				chats.addAll(result);
				adapter.notifyDataSetChanged();
				searchView.setVisibility(View.GONE);
				conversationView.setVisibility(View.VISIBLE);
				// An empty result shows the no-history text in place of the list.
				if (chats.isEmpty()) {
					emptyView.setText(R.string.chat_no_history);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void notifySearchDataSetChanged(final List<ChatModel> contacts, final List<ChatModel> contents) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// searchView is null before onCreateView. An empty query means the box was cleared
				// after the search started, so the late result is ignored.
				if (searchView == null || TextUtils.isEmpty(queryParam)) {
					return;
				}
				showSearchResult(contacts, contents);
			}
		});
	}

	/**
	 * 搜索结果分两组: 匹配的会话(每个会话一项), 匹配的聊天记录(按会话合并为一项)
	 */
	private void showSearchResult(List<ChatModel> contacts, List<ChatModel> contents) {
		// Parallel lists: fatherList holds group titles and childList the group at the same index.
		// A group is added only when it has items, so the two lists stay aligned and hold zero,
		// one or two groups.
		List<String> fatherList = new ArrayList<String>();
		ArrayList<ArrayList<ArrayList<ChatModel>>> childList = new ArrayList<ArrayList<ArrayList<ChatModel>>>();
		if (!contacts.isEmpty()) {
			ArrayList<ArrayList<ChatModel>> group = new ArrayList<ArrayList<ChatModel>>();
			// Each matching conversation becomes its own child holding a single model.
			for (ChatModel model : contacts) {
				ArrayList<ChatModel> one = new ArrayList<ChatModel>();
				one.add(model);
				group.add(one);
			}
			fatherList.add(getString(R.string.main_lable_contact));
			childList.add(group);
		}
		if (!contents.isEmpty()) {
			// LinkedHashMap keeps the order in which chats first appear. Example: records from
			// chats A, B, A give two children, [A1, A2] then [B1].
			LinkedHashMap<String, ArrayList<ChatModel>> byChat = new LinkedHashMap<String, ArrayList<ChatModel>>();
			for (ChatModel model : contents) {
				ArrayList<ChatModel> list = byChat.get(model.getChatid());
				if (list == null) {
					list = new ArrayList<ChatModel>();
					byChat.put(model.getChatid(), list);
				}
				list.add(model);
			}
			fatherList.add(getString(R.string.chat_record));
			childList.add(new ArrayList<ArrayList<ChatModel>>(byChat.values()));
		}
		// A new adapter is built for every result set instead of updating the previous one.
		SearchExpandableListViewAdapter searchAdapter = new SearchExpandableListViewAdapter(context,
				fatherList, childList, controller, queryParam, searchView);
		searchView.setAdapter(searchAdapter);
		// All groups are expanded so every match shows without a tap.
		for (int i = 0; i < searchAdapter.getGroupCount(); i++) {
			searchView.expandGroup(i);
		}
		conversationView.setVisibility(View.GONE);
		searchView.setVisibility(View.VISIBLE);
		// With both groups empty, the no-result text is shown in place of the empty search list.
		if (fatherList.isEmpty()) {
			emptyView.setText(R.string.search_contacts_result_null);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void notifyUserStatus(Map statusMap) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onChatArrived(String chatid, String subject, int chattype, int unread, int chattime) {
		// Like the other chat events below, this only triggers a reload; its arguments are not
		// used.
		refresh();
	}

	@Override
	public void onGroupQuit(String chatid) {
		refresh();
	}

	@Override
	public void onUpdateGroupTitle(String chatId, String newName, String oldName, int chattype, int time) {
		refresh();
	}

	@Override
	public void markAllRead() {
		refresh();
	}

	@Override
	public void refresh() {
		// Posted so that callers on any thread end up calling loadData on the main thread.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// Positions map straight to chats because no header is added to this list view.
		ChatModel model = chats.get(position);
		startActivity(getChatIntent(model));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
		// Returning true consumes the long press, so no normal item click follows it.
		controller.showContextDialog(chats.get(position));
		return true;
	}

	/** 打开会话的界面: 广播、一呼万应、服务号、服务号群发, 其余为聊天 */
	private Intent getChatIntent(ChatModel model) {
		Intent intent;
		// Checked in order, so the first match wins. Example: chattype 1 with grouptype 0 and
		// chatid "123" opens PlatformChatActivity with pid 123, while the same type with chatid
		// "g12" falls through to ChatActivity.
		if (model.getChattype() == 8) {
			intent = new Intent(context, BroadcastActivity.class);
		} else if (model.getChattype() == 7) {
			intent = new Intent(context, YhwyChatActivity.class);
			intent.putExtra("subject", model.getSubject());
			intent.putExtra("chatid", model.getChatid());
			intent.putExtra("chattype", model.getChattype());
		} else if (model.getChattype() == 1 && model.getGrouptype() == 1) {
			// PlatformGroupActivity receives the chat id as a String pid, while
			// PlatformChatActivity below receives an int pid.
			intent = new Intent(context, PlatformGroupActivity.class);
			intent.putExtra("pid", model.getChatid());
		} else if (model.getChattype() == 1 && model.getGrouptype() == 0 && TextUtils.isDigitsOnly(model.getChatid())) {
			intent = new Intent(context, PlatformChatActivity.class);
			intent.putExtra("pid", Integer.parseInt(model.getChatid()));
			intent.putExtra("subject", model.getSubject());
		} else {
			intent = new Intent(context, ChatActivity.class);
			intent.putExtra("subject", model.getSubject());
			intent.putExtra("chatid", model.getChatid());
			intent.putExtra("chattype", model.getChattype());
			intent.putExtra("content", model.getContent());
		}
		return intent;
	}

	/**
	 * 最近会话的列表项: 头像(联系人头像/群组头像)、名称、最后一条消息、时间与未读数
	 */
	private class ConversationAdapter extends ArrayAdapter<ChatModel> {

		private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
		private final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy-MM-dd");
		private final LayoutInflater inflater;

		ConversationAdapter(Context context, List<ChatModel> data) {
			super(context, 0, data);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.im_recent_chat_item, parent, false);
				// The holder is stored as the tag so recycled rows reuse its cached view lookups.
				convertView.setTag(new ConversationHolder(convertView));
			}
			ConversationHolder holder = (ConversationHolder) convertView.getTag();
			ChatModel model = getItem(position);

			// A chat counts as do-not-disturb only when the map holds 1 for its id; a missing map
			// or entry means normal.
			HashMap<String, Integer> hideStatus = app.getHideStatus();
			boolean hidden = hideStatus != null && hideStatus.containsKey(model.getChatid())
					&& hideStatus.get(model.getChatid()) == 1;
			holder.getNotifyicon().setVisibility(hidden ? View.VISIBLE : View.GONE);
			// Reset on every bind because a recycled row may still show a status icon;
			// showUserLogo turns it back on for contacts.
			holder.getLeaveIco().setVisibility(View.GONE);
			showLogo(model, holder);

			holder.getContactName().setText(model.getSubject());
			holder.getContent().setText(model.getContent());
			holder.getTime().setText(formatTime(model.getChattime()));

			int unread = model.getUnReadCount();
			// Both badges are hidden first for the same recycling reason, then at most one is
			// shown.
			holder.getNewnotifyicon().setVisibility(View.GONE);
			holder.getUnReadCount().setVisibility(View.GONE);
			if (unread > 0) {
				if (hidden) {
					// 免打扰的会话只显示提示点
					holder.getNewnotifyicon().setVisibility(View.VISIBLE);
				} else {
					holder.getUnReadCount().setVisibility(View.VISIBLE);
					// Counts above 99 are capped: 150 shows "99+", 42 shows "42".
					holder.getUnReadCount().setText(unread > 99 ? "99+" : String.valueOf(unread));
				}
			}
			// Pinned chats (isTop 1) get a light blue background, and the others are reset to
			// transparent so recycled rows don't keep it.
			convertView.setBackgroundColor(model.getIsTop() == 1 ? 0xFFE3F2FD : Color.TRANSPARENT);
			return convertView;
		}

		private void showLogo(ChatModel model, ConversationHolder holder) {
			// Only types 0 and 7 get a per-user avatar. Type 1 with a grouptype other than 0 or 1
			// gets an icon composed from its members, and unknown types get the default group
			// image.
			int chattype = model.getChattype();
			if (chattype == 8) {
				holder.getContactLogo().setImageResource(R.drawable.broadcast_icon);
			} else if (chattype == 100) {
				holder.getContactLogo().setImageResource(R.drawable.invalid_group_icon);
			} else if (chattype == 1) {
				if (model.getGrouptype() == 1) {
					holder.getContactLogo().setImageResource(R.drawable.face_sgroup_icon);
				} else if (model.getGrouptype() == 0) {
					holder.getContactLogo().setImageResource(R.drawable.service_default_ico);
				} else {
					holder.getContactLogo().setImageResource(R.drawable.group_default);
					// Asks the controller for group info when the stored timespan is older than
					// the chat's creation time.
					if (controller != null && controller.getGroupTimespan(model.getChatid()) < model.getCreateTime()) {
						controller.getGroupInfo(model.getChatid(), model.getCreateTime());
					}
					// Members are read from ChatDAO and the icon is built inside getView, on the
					// UI thread, for every bind of such a row.
					ArrayList<ChatMemberModel> members = ChatDAO.getInstance().loadChatMember(model.getChatid());
					Bitmap bitmap = ImageUtil.createCGroupIcon(members, app);
					// If no icon can be built, the default group image set above stays.
					if (bitmap != null) {
						holder.getContactLogo().setImageBitmap(ImageUtil.toRoundCorner(bitmap, 10));
					}
				}
			} else if (chattype == 0 || chattype == 7) {
				int uid;
				// Type 7 shows its creator's avatar. Type 0 uses the chat id as the user id when
				// it is all digits ("1024" gives user 1024); otherwise it shows the default status
				// image for user 0.
				if (chattype == 7) {
					uid = model.getCreatorid();
				} else if (TextUtils.isDigitsOnly(model.getChatid())) {
					uid = Integer.parseInt(model.getChatid());
				} else {
					holder.getContactLogo().setImageResource(ImageUtil.getUserStatusRes(0, model.getSex()));
					return;
				}
				showUserLogo(uid, model.getSex(), holder);
			} else {
				holder.getContactLogo().setImageResource(R.drawable.group_default);
			}
		}

		/** 联系人头像: 有本地头像时显示(离线为灰色), 否则按性别与状态显示默认头像; 离开、手机登录(1,2)、电脑登录(3)显示状态图标 */
		private void showUserLogo(int uid, int sex, ConversationHolder holder) {
			int logintype = app.getUserLogintype(uid);
			Bitmap bitmap = null;
			// The album file is read only when an update time above 0 is recorded for the user.
			if (OrganizationDAO.getInstance().getAlbumUpdateTime(uid) > 0) {
				bitmap = FileHelper.readUserAlbum(uid, 90, 120, 1);
				if (bitmap != null) {
					if (logintype == 0) {
						bitmap = ImageUtil.getGray(bitmap);
					}
					holder.getContactLogo().setImageBitmap(ImageUtil.toRoundCorner(bitmap, 10));
				}
			}
			// Falls back to the default status image when no album is recorded or the file could
			// not be read.
			if (bitmap == null) {
				holder.getContactLogo().setImageResource(ImageUtil.getUserStatusRes(uid, sex));
			}
			// Leave state (online type 2) takes precedence over the login-type icons; when nothing
			// matches, the icon stays hidden as reset in getView.
			if (app.getUserOnLineType(uid) == 2) {
				holder.getLeaveIco().setImageResource(R.drawable.state_leave);
				holder.getLeaveIco().setVisibility(View.VISIBLE);
			} else if (logintype == 1 || logintype == 2) {
				holder.getLeaveIco().setImageResource(R.drawable.state_phone);
				holder.getLeaveIco().setVisibility(View.VISIBLE);
			} else if (logintype == 3) {
				holder.getLeaveIco().setImageResource(R.drawable.state_pc);
				holder.getLeaveIco().setVisibility(View.VISIBLE);
			}
		}

		/** 今天显示时分, 昨天显示"昨天", 今年显示月日, 更早显示年月日 */
		private String formatTime(int chattime) {
			// 0 means the chat has no time and shows as an empty string.
			if (chattime == 0) {
				return "";
			}
			// chattime is in seconds; multiplying by 1000L in long arithmetic gives milliseconds
			// for Date without int overflow.
			Date date = new Date(chattime * 1000L);
			Calendar now = Calendar.getInstance();
			Calendar then = Calendar.getInstance();
			then.setTime(date);
			// Days are counted by day-of-year within the same year. Example: today is day 100; a
			// message on day 100 shows HH:mm, day 99 shows the yesterday text, and day 97 shows
			// MM-dd.
			if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
				int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
				if (days == 0) {
					return timeFormat.format(date);
				}
				if (days == 1) {
					return getString(R.string.yesterday).trim();
				}
				return dateFormat.format(date);
			}
			return yearFormat.format(date);
		}
	}
}
