/*
 * Shows the current user's kind-2 messages from local storage in a grouped, pull-to-refresh list
 * whose groups always stay open. On creation it reads only page 1 from the local store and makes
 * no network request. Pulling down fetches messages since a timestamp saved for this user;
 * MessageUtil.saveMessage stores them and reports back through the handler. loadData then reloads
 * page 1, stops the refresh indicator and updates the host's kind-2 unread count. Pulling up
 * appends further stored pages.
 */
package com.dordator.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.DBmodel.Message;
import com.dordator.android.Logic.MessagesLogic;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.activity.ToDoToReadActivity;
import com.dordator.android.adapter.ToDoToReadAdapter;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.MessageOperateDao;
import com.dordator.android.model.response.MessagesResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.MessageUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;

public class FragmentToRead extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ExpandableListView> {
	private View view;
	private final String TAG = "FragmentToRead";

	private ExpandableListView listView;
	private PullToRefreshExpandableListView mPullToRefreshExpandableListView;

	private ArrayList<Message> list_toread = new ArrayList<Message>();
	private ToDoToReadAdapter adapter;
	private LinearLayout noResult;

	/**
	 * page is the 1-based page last read; pull-up increments it and loadData resets it to 1.
	 */
	private int page = 1;
	private int num = 10;// 每页10条数据

	private ILoadingLayout proxy;
	/**
	 * Set in initView and used both for queries and for the "msg_push_time" timestamp key.
	 */
	private int userID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_todo_toread, null);
		// initView must run first, because setFormData uses the views and userID that it sets.
		initView();
		setFormData();
		return view;
	}

	/**
	 * Header labels are set on the pull-down proxy, then footer labels on the pull-up proxy,
	 * reusing one variable.
	 */
	public void initView() {
		userID = LoginInfo.getCurrentUserID(getActivity());

		noResult = (LinearLayout) view.findViewById(R.id.todotoread_no_result);
		// 获取PullToRefreshExpandableListView
		mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) view
				.findViewById(R.id.listView);
		// 获取ExpandableListView对象
		listView = mPullToRefreshExpandableListView.getRefreshableView();

		// 设置刷新模式(上拉下拉)
		mPullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置listview列表的图标不显示
		mPullToRefreshExpandableListView.setShowIndicator(false);
		// 设置刷新监听器
		mPullToRefreshExpandableListView.setOnRefreshListener(this);
		// 设置下拉刷新文本
		proxy = mPullToRefreshExpandableListView.getLoadingLayoutProxy(true,
				false);
		proxy.setPullLabel(getResources().getString(
				R.string.xlistview_header_hint_normal));
		proxy.setRefreshingLabel(getResources().getString(
				R.string.xlistview_header_hint_loading));
		proxy.setReleaseLabel(getResources().getString(
				R.string.xlistview_header_hint_ready));

		// 设置上拉加载文本
		proxy = mPullToRefreshExpandableListView.getLoadingLayoutProxy(false,
				true);
		proxy.setPullLabel(getResources().getString(
				R.string.xlistview_footer_hint_normal));
		proxy.setRefreshingLabel(getResources().getString(
				R.string.xlistview_footer_hint_loading));
		proxy.setReleaseLabel(getResources().getString(
				R.string.xlistview_footer_hint_ready));
	}

	/**
	 * Builds a fresh adapter over page 1 of kind-2 messages and attaches the click listeners.
	 */
	public void setFormData() {
		Log.log(TAG, "界面刷新列表数据");
		list_toread.clear();
		list_toread = MessageUtil.getToDoMessageDatas(getActivity(),
				2, userID, page, num);
		if (list_toread.size() == 0) {
			noResult.setVisibility(View.VISIBLE);
		} else {
			noResult.setVisibility(View.GONE);
		}
		adapter = new ToDoToReadAdapter(getActivity(), list_toread);
		listView.setAdapter(adapter);
		expandItem();
		listView.setOnChildClickListener(onChildClickListener);
		listView.setOnGroupClickListener(onGroupClickListener);
	}

	/**
	 * Opens every group after data changes, because group clicks are consumed and cannot open
	 * them.
	 */
	private void expandItem() {
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			listView.expandGroup(i);
		}
	}

	/**
	 * Cancels no request, so late fetch callbacks are stopped only by the getView() checks in
	 * getMessages.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Message message = adapter.map.get(
					adapter.groupList.get(groupPosition).toString()).get(childPosition);
			// && binds tighter than ||: mode 99 always gets the dialog, and mode 98 gets it only
			// without "mobile=1" in the URL.
			if (message.goto_mode == 99 || message.goto_mode == 98&&!message.goto_url.contains("mobile=1")) {
				showConfirmDialog(getString(R.string.ToDoToRead_PC));
				return false;
			}
			// Marks the message read in memory and redraws before opening the detail screen.
			message.is_read = 1;
			adapter.notifyDataSetChanged();
			Intent intent = new Intent(getActivity(),
					HtmlViewActivity.class);
			intent.putExtra("moduleName", message.getModuleName());
			intent.putExtra("typeID", message.typeID);
			intent.putExtra("id", message.id);
			intent.putExtra("bizModuleID", message.biz_module_id);
			intent.putExtra("gotoURL", message.goto_url);
			intent.putExtra("notificationID", message.id);
			intent.putExtra("title", message.title);
			intent.putExtra("webview_loadurl", false);
			intent.putExtra("boolean_collect", true);// 若是已阅， 则填写true
			intent.putExtra("todo_intent_flag", 2);
			startActivityForResult(intent, 2);//进入阅读详情
			return false;
		}
	};
	ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// ExpandableListView onGroupClickListener 返回true时，分组项不会闭合
			// 比如：如果是不允许闭合分组项，就返回true
			return true;
		}
	};

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ExpandableListView> refreshView) {
		// 拉取最新的消息
		getMessages();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ExpandableListView> refreshView) {
		// Moving to page 3 appends that stored page and selects flat position (3 - 1) * 10 = 20,
		// then stops the indicator at once.
		page++;
		list_toread.addAll(MessageUtil.getToDoMessageDatas(getActivity(),
				2, userID, page, num));
		adapter.setData(list_toread);
		expandItem();
		adapter.notifyDataSetChanged();
		listView.setSelection((page - 1) * num);
		mPullToRefreshExpandableListView.onRefreshComplete();
	}

	/**
	 * The timestamp key defaults to GlobalPamas.MESSAGE_TIME. Both callbacks return early once the
	 * fragment's view is gone.
	 */
	public void getMessages() {
		new MessagesLogic() {
			@Override
			public void updateUIBySucess(MessagesResult obj) {
				if (getView() == null) {
					return;
				}
				MessageUtil.saveMessage(getActivity(), obj, handler,
						2001,
						2002);
			}

			@Override
			public void updateUIByError(RequestBaseResult obj) {
				if (getView() == null) {
					return;
				}
				mPullToRefreshExpandableListView.getLoadingLayoutProxy(true, false)
						.setLastUpdatedLabel(getString(R.string.xlistview_failure));
				mPullToRefreshExpandableListView.onRefreshComplete();
				dealErrorMsg("", obj, false);
			}
		}.byDate(getSaveStringData("msg_push_time" + userID,
				GlobalPamas.MESSAGE_TIME));
	}

	/**
	 * Code 2001 first stores the new timestamp from msg.obj for the next fetch. Both codes then
	 * reload, and other codes are ignored.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2001:
				// 刷新当前列表
				saveData("msg_push_time" + userID, msg.obj.toString());
				loadData();
				break;
			case 2002:
				loadData();
				break;

			}
			return false;
		}
	});

	/**
	 * Replaces the list with page 1, dropping pages added by pulling up. It also stops the refresh
	 * indicator that the handler branches rely on.
	 */
	private void loadData() {
		page = 1;
		list_toread = MessageUtil.getToDoMessageDatas(getActivity(),
				2, userID, page, num);
		if (list_toread.size() == 0) {
			noResult.setVisibility(View.VISIBLE);
		} else {
			noResult.setVisibility(View.GONE);
		}
		adapter.setData(list_toread);
		expandItem();
		adapter.notifyDataSetChanged();
		mPullToRefreshExpandableListView.onRefreshComplete();
		if (getActivity() instanceof ToDoToReadActivity) {
			MessageOperateDao dao = new MessageOperateDao(getActivity());
			int count = dao
					.allToDoUnreadCount(2, userID);
			((ToDoToReadActivity) getActivity()).setShowToReadCount(count);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checks the result code from the detail screen, not the request code.
		if (resultCode == 2) {
			// Mode is left as BOTH, unlike the to-do list, so new messages are fetched directly
			// rather than through the view's current refresh direction.
			getMessages();
		}
	}

}
