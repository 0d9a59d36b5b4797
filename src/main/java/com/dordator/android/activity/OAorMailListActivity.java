/*
 * Shows a paged list of one module's messages, read from local storage through MessageUtil, with
 * pull-down and pull-up refresh. Pull-down calls getMsg. getMsg asks the server for messages newer
 * than the saved push time and passes them to MessageUtil.saveMessage, which replies to the
 * handler with 2001 or 2002; both replies reload page 1 on a background thread. Pull-up loads the
 * next page on a thread and appends it. The header's all-read button marks everything read on the
 * server, then zeroes the local unread count and read flags, then calls getMsg. The page and list
 * fields are written by the worker threads and read on the main thread.
 */
package com.dordator.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.DBmodel.Message;
import com.dordator.android.DBmodel.UnreadMessage;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.Logic.MessagesLogic;
import com.dordator.android.R;
import com.dordator.android.adapter.OAorMailListAdapter;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.dbDao.MessageOperateDao;
import com.dordator.android.dbDao.UnreadMessageOperateDao;
import com.dordator.android.model.response.MessagesResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.MessageUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.sql.SQLException;
import java.util.List;

public class OAorMailListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {
	public static final String TAG = "OAorMailListActivity";
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private OAorMailListAdapter adapter;
	/**
	 * These ids, read from the intent extras, key every local query and server call made here.
	 */
	private int moduleId, tyepId;

	private String titleName;
	/**
	 * loadDatasThread replaces this reference on a background thread and the handler then gives it
	 * to the adapter; pull-up appends to it instead.
	 */
	private List<Message> list;
	private UnreadMessageOperateDao unreadMSGDao;// count情况
	private DesktopDao desktopDao;
	private ILoadingLayout proxy;
	/**
	 * One-based. loadDatasThread resets it to 1, and PullUpThread raises it before each query.
	 */
	private int page = 1;// 页码
	private int userID;
	private TextView allRead;// 一键已读
	/**
	 * True from the all-read click until an outcome arrives. While it is set, the handler and the
	 * error callbacks dismiss the wait dialog, show a toast where they have one, and clear the
	 * flag.
	 */
	private boolean isputAllRead = false;
	/**
	 * Handler codes for the two refresh paths; 2001 and 2002 are the codes getMsg passes to
	 * MessageUtil.saveMessage.
	 */
	private final int TYPE_REFRESH_UP = 1;
	private final int TYPE_REFRESH_DOWN = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oaormail);
		isNeedLogin = false;
		this.unreadMSGDao = new UnreadMessageOperateDao(this);
		this.desktopDao = new DesktopDao(this);
		userID = LoginInfo.getCurrentUserID(this);
		// Must run before setHeadTitle and init, because both use the title and ids it reads.
		getIntentData();
		setHeadTitle(titleName);
		setHeadBackBtn(1);
		init();
	}

	/**
	 * Assumes the launching intent carries extras; int extras that are missing read as 0.
	 */
	public void getIntentData() {
		this.titleName = getIntent().getExtras().getString("moduleName");
		this.tyepId = getIntent().getExtras().getInt("typeID");// 服务类通知/万事通/OA/邮件
		this.moduleId = getIntent().getExtras().getInt("bizModuleID");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the all-read button is updated after returning from a detail
		// screen.
		isCount();
	}

	/**
	 * Shows the all-read button only when the stored unread count for this module and user is
	 * positive. On SQLException the visibility is left as it was.
	 */
	public void isCount() {
		try {
			UnreadMessage unreadMsg = unreadMSGDao.queryUnreadMessage(moduleId, userID, 0);
			if (unreadMsg.count > 0) {
				allRead.setVisibility(View.VISIBLE);
			} else {
				allRead.setVisibility(View.GONE);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Server call. On success it zeroes the local count, marks every stored message of the module
	 * as read, then calls getMsg; the wait dialog stays up until the 2001/2002 reply or the getMsg
	 * error. On a request error it clears the flag and closes the dialog at once.
	 */
	public void putAllRead() {
		new MessagesLogic() {
			@Override
			public void updateUIBySucess() {
				super.updateUIBySucess();
				try {
					UnreadMessage unreadMsg = unreadMSGDao.queryUnreadMessage(moduleId, userID, 0);
					unreadMsg.count = 0;
					unreadMSGDao.updateUnreadMessage(unreadMsg);
					MessageOperateDao messageDao = new MessageOperateDao(getApplication());
					messageDao.updateAll(moduleId, userID);
					getMsg();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void updateUIByError(RequestBaseResult errorResult) {
				super.updateUIByError(errorResult);
				isputAllRead = false;
				dismissDialog();
			}
		}.putAllRead("" + moduleId);
	}

	private void init() {
		// The first page is read synchronously on the main thread before the adapter exists.
		list = MessageUtil.getOtherMessageDatas(this, tyepId, moduleId, userID, page);

		allRead = (TextView) findViewById(R.id.head_tv_right);
		allRead.setTextSize(12);
		allRead.setText(getString(R.string.text_allRead));
		allRead.setOnClickListener(l);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.oa_mail_listView);
		mListView = mPullToRefreshListView.getRefreshableView();
		adapter = new OAorMailListAdapter(list, this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);

		// BOTH turns on pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh).
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置小图标是否可见
		mPullToRefreshListView.setShowIndicator(false);
		mPullToRefreshListView.setOnRefreshListener(this);

		// pullView_down
		proxy = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
		proxy.setPullLabel(getResources().getString(R.string.xlistview_header_hint_normal));
		proxy.setRefreshingLabel(getResources().getString(R.string.xlistview_header_hint_loading));
		proxy.setReleaseLabel(getResources().getString(R.string.xlistview_header_hint_loading));

		// pullView_up
		proxy = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
		proxy.setPullLabel(getResources().getString(R.string.xlistview_footer_hint_normal));
		proxy.setRefreshingLabel(getResources().getString(R.string.xlistview_footer_hint_loading));
		proxy.setReleaseLabel(getResources().getString(R.string.xlistview_footer_hint_loading));
	}

	/**
	 * Built in a field initializer while the activity is constructed, so its messages are handled
	 * on the main thread and may touch views.
	 */
	public Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TYPE_REFRESH_UP:
				list.addAll((List<Message>) msg.obj);
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				// Jumps to the first row of the newly loaded page if each page holds ten rows,
				// e.g. after loading page 3 it selects position 20.
				mListView.setSelection((page - 1) * 10);
				mPullToRefreshListView.onRefreshComplete();
				break;
			case TYPE_REFRESH_DOWN:
				// loadDatasThread has already replaced list; this case only hands the new list to
				// the adapter.
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
				break;
			case 2001:
				if (isputAllRead) {
					dismissDialog();
					Toast.makeText(getApplication(), getString(R.string.toast_operation_finish), Toast.LENGTH_LONG)
							.show();
					isputAllRead = false;
				}
				isCount();
				// 2001 means the save succeeded: msg.obj is stored as this user's push time, and
				// the next byDate request starts from it.
				saveData("msg_push_time" + userID, msg.obj.toString());
				new loadDatasThread().start();
				break;
			case 2002:
				if (isputAllRead) {
					dismissDialog();
					Toast.makeText(getApplication(), getString(R.string.toast_operation_failed), Toast.LENGTH_LONG)
							.show();
					isputAllRead = false;
				}
				// On 2002 the saved push time is left unchanged, so the next pull-down asks again
				// from the same point.
				new loadDatasThread().start();
				break;
			default:
				break;
			}
			return true;
		}
	});

	public class PullUpThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The page number is raised before the query, so each pull-up moves one page further.
			page = page + 1;
			List<Message> more = MessageUtil.getOtherMessageDatas(OAorMailListActivity.this, tyepId, moduleId, userID, page);
			handler.obtainMessage(TYPE_REFRESH_UP, more).sendToTarget();
		}
	}

	public class loadDatasThread extends Thread {
		@Override
		public void run() {
			super.run();
			page = 1;
			// Rebuilds the list from page 1 off the main thread.
			list = MessageUtil.getOtherMessageDatas(OAorMailListActivity.this, tyepId, moduleId, userID, page);
			handler.sendEmptyMessage(TYPE_REFRESH_DOWN);
		}
	}

	/**
	 * Uses the push time saved for this user, or GlobalPamas.MESSAGE_TIME if none is stored.
	 * saveMessage then posts 2001 or 2002 to the handler, and that reply reloads the list.
	 */
	public void getMsg() {
		new MessagesLogic() {
			@Override
			public void updateUIBySucess(final MessagesResult data) {
				MessageUtil.saveMessage(OAorMailListActivity.this, data, handler, 2001, 2002);
			}

			@Override
			public void updateUIByError(RequestBaseResult errorResult) {
				// Stops the refresh spinner and ends any all-read wait before reporting the error.
				mPullToRefreshListView.onRefreshComplete();
				if (isputAllRead) {
					dismissDialog();
					isputAllRead = false;
				}
				dealErrorMsg("", errorResult, false);
			}
		}.byDate(getSaveStringData("msg_push_time" + userID, GlobalPamas.MESSAGE_TIME));
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getMsg();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		new PullUpThread().start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts one so that adapter row 1 maps to list index 0, accounting for the header row
		// the pull-to-refresh list puts first.
		Message message = list.get(position - 1);
		Intent intent = new Intent(this, HtmlViewActivity.class);
		// The module type stored in the desktop table picks the screen: "3011" opens
		// ScheduleHtmlViewActivity and any other value opens HtmlViewActivity.
		String bizModuleType = desktopDao.queryDeskTopParameter("" + message.biz_module_id);
		if ("3011".equals(bizModuleType)) {
			intent = new Intent(this, ScheduleHtmlViewActivity.class);
		}
		// Passes the read flag as it was before the click; the change to 1 is made only in memory,
		// so the row redraws as read.
		intent.putExtra("isRead", message.is_read);
		message.is_read = 1;
		adapter.notifyDataSetChanged();
		intent.putExtra("moduleName", message.getModuleName());
		intent.putExtra("gotoURL", message.goto_url);
		intent.putExtra("notificationID", message.id);
		intent.putExtra("bizModuleID", message.biz_module_id);
		intent.putExtra("todoType", message.todo_type);
		intent.putExtra("toUserID", message.receiver_person_id);
		intent.putExtra("title", message.title);
		intent.putExtra("boolean_collect", true);
		startActivityForResult(intent, 2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sets result code 1 for the caller before finishing.
			setResult(1);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_tv_right:
				showWaitDialog(getString(R.string.text_update));
				isputAllRead = true;
				putAllRead();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels image downloads tagged with this activity's TAG.
		ImageDownloadLogic.cancelRequest(OAorMailListActivity.TAG);
	}
}
