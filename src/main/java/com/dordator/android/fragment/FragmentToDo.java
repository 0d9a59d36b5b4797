/*
 * Shows the current user's kind-1 messages from local storage in a grouped, pull-to-refresh list
 * whose groups always stay open. On creation it fills page 1 from the local store, then sends the
 * ids of the first stored page of 15 to a diff request. Pulling down instead fetches messages
 * since a timestamp saved for this user. Both requests pass their results to
 * MessageUtil.saveMessage, which reports back through the shared handler, and each handler branch
 * reloads page 1 and refreshes the host activity's unread count. Pulling up appends the next
 * stored page.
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
import com.dordator.android.utility.MessageUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;

/**
 * 待办
 */
public class FragmentToDo extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ExpandableListView> {
	private View view;
	private ExpandableListView listView;
	private PullToRefreshExpandableListView mPullToRefreshExpandableListView;

	private ArrayList<Message> list_todo = new ArrayList<Message>();
	private ToDoToReadAdapter adapter;
	private LinearLayout noResult;

	/**
	 * page is the 1-based page last read from the local store; pull-up increments it and
	 * updateFormView resets it to 1.
	 */
	private int page = 1;
	private int num = 10;// 每页10条数据

	private ILoadingLayout proxy;

	/**
	 * Code that saveMessage reports back with after a diff result is stored; the handler treats it
	 * the same as 2002.
	 */
	private static final int SAVE_MESSAGE_DIFF = 30;

	/**
	 * Set in initView, so initView must run before anything that loads data or builds the per-user
	 * timestamp key.
	 */
	private int userID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_todo_toread, null);
		// initView must come first, because setFormData and messageDiff use the userID, noResult
		// and listView that it sets.
		initView();
		setFormData();
		messageDiff();
		return view;
	}

	/**
	 * Joins the ids of the first stored page (15 rows) with commas; for example, ids 5, 7 and 9
	 * give "5,7,9" with no trailing comma. With nothing stored, it shows the empty view and sends
	 * an empty string.
	 */
	private void messageDiff() {
		ArrayList<Message> list_all = new ArrayList<Message>();
		list_all = MessageUtil.getToDoMessageDatas(getActivity(),
				1, userID, 1, 15);
		if (list_all.size() == 0) {
			noResult.setVisibility(View.VISIBLE);
			getDiff("");
		} else {
			StringBuilder msgIDsBuilder = new StringBuilder();
			for (int i = 0; i < list_all.size(); i++) {
				if (i == list_all.size() - 1) {
					msgIDsBuilder.append(list_all.get(i).id + "");
				} else {
					msgIDsBuilder.append(list_all.get(i).id + ",");
				}
			}
			noResult.setVisibility(View.GONE);
			getDiff(msgIDsBuilder.toString());
		}

	}

	/**
	 * On success, the result is saved and saveMessage reports back to the handler with
	 * SAVE_MESSAGE_DIFF or 2002. On error, the header shows the failure label, the refresh
	 * indicator is stopped and the error is handed to dealErrorMsg.
	 */
	private void getDiff(String msgIDs) {
		new MessagesLogic() {
			@Override
			public void updateUIBySucess(MessagesResult obj) {
				MessageUtil.saveMessage(getActivity(), obj, handler,
						SAVE_MESSAGE_DIFF,
						2002);
			}

			@Override
			public void updateUIByError(RequestBaseResult obj) {
				mPullToRefreshExpandableListView.getLoadingLayoutProxy(true, false)
						.setLastUpdatedLabel(getString(R.string.xlistview_failure));
				mPullToRefreshExpandableListView.onRefreshComplete();
				dealErrorMsg("", obj, false);
			}
		}.diffDate(msgIDs);
	}

	/**
	 * The same proxy variable is used twice: first for the header labels shown when pulling down,
	 * then for the footer labels shown when pulling up.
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
	 * Builds a new adapter over page 1 and attaches the click listeners; it runs once, when the
	 * view is created.
	 */
	public void setFormData() {
		list_todo.clear();
		list_todo = MessageUtil.getToDoMessageDatas(getActivity(),
				1, userID, page, num);
		if (list_todo.size() == 0) {
			noResult.setVisibility(View.VISIBLE);
		} else {
			noResult.setVisibility(View.GONE);
		}
		adapter = new ToDoToReadAdapter(getActivity(), list_todo);
		listView.setAdapter(adapter);
		expandItem();
		listView.setOnChildClickListener(onChildClickListener);
		listView.setOnGroupClickListener(onGroupClickListener);
	}

	public void updateFormView() {
		page = 1;
		list_todo = MessageUtil.getToDoMessageDatas(getActivity(),
				1, userID, page, num);
		if (list_todo.size() == 0) {
			noResult.setVisibility(View.VISIBLE);
		} else {
			noResult.setVisibility(View.GONE);
		}
		adapter.setData(list_todo);
		expandItem();
		adapter.notifyDataSetChanged();
		if (getActivity() instanceof ToDoToReadActivity) {
			MessageOperateDao dao = new MessageOperateDao(getActivity());
			int count = dao
					.allToDoUnreadCount(1, userID);
			((ToDoToReadActivity)getActivity()).setShowToDoCount(count);
		}
	}

	/**
	 * Called after every data change, because groups added by the adapter would otherwise stay
	 * closed and group clicks cannot open them.
	 */
	private void expandItem() {
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			listView.expandGroup(i);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels a pending diff request when the view goes away, because that request's callbacks
		// touch the list views.
		MessagesLogic.cancelRequestNewDiff();
	}

	ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Finds the tapped message through the adapter's map, using the group key's string
			// form and then the child index.
			Message message = adapter.map.get(
					adapter.groupList.get(groupPosition).toString()).get(childPosition);
			// && binds tighter than ||, so mode 99 always shows the dialog, while mode 98 shows it
			// only when the URL lacks "mobile=1". Neither case opens the page.
			if (message.goto_mode == 99 || message.goto_mode == 98&&!message.goto_url.contains("mobile=1")) {
				showConfirmDialog(getString(R.string.ToDoToRead_PC));
				return false;
			}
			// Marks the message read in memory and redraws before leaving the screen, so the row
			// changes at once.
			message.is_read = 1;
			adapter.notifyDataSetChanged();
			Intent intent = new Intent(getActivity(),
					HtmlViewActivity.class);
			intent.putExtra("moduleName", message.getModuleName());
			intent.putExtra("gotoURL", message.goto_url);
			intent.putExtra("typeID", message.typeID);
			intent.putExtra("id", message.id);
			intent.putExtra("bizModuleID", message.biz_module_id);
			intent.putExtra("notificationID", message.id);
			intent.putExtra("title", message.title);
			intent.putExtra("webview_loadurl", false);
			intent.putExtra("boolean_collect", false);//若是待办， 则填写false
			intent.putExtra("todo_intent_flag", 1);
			// onActivityResult acts on the result code, not on this request code.
			startActivityForResult(intent, 2);//进入待办详情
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
		// Moving to page 2 appends rows from the store and selects flat position (2 - 1) * 10 =
		// 10. The refresh completes right away because no request is made.
		page++;
		list_todo.addAll(MessageUtil.getToDoMessageDatas(getActivity(),
				1, userID, page, num));
		adapter.setData(list_todo);
		expandItem();
		adapter.notifyDataSetChanged();
		listView.setSelection((page - 1) * num);
		mPullToRefreshExpandableListView.onRefreshComplete();
	}

	/**
	 * Sends the timestamp stored under "msg_push_time" + userID, or GlobalPamas.MESSAGE_TIME when
	 * none is stored. The getView() checks skip all UI work once the view is destroyed.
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
	 * For code 2001, msg.obj carries a new timestamp, which is stored under the key that
	 * getMessages reads. All three codes then reload page 1 and stop the refresh indicator.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2001:
				// 刷新当前列表
				saveData("msg_push_time" + userID, msg.obj.toString());
				updateFormView();
				mPullToRefreshExpandableListView.onRefreshComplete();
				break;
			case 2002:
				updateFormView();
				mPullToRefreshExpandableListView.onRefreshComplete();
				break;
			case SAVE_MESSAGE_DIFF:
				updateFormView();
				mPullToRefreshExpandableListView.onRefreshComplete();
				break;
			}
			return false;
		}
	});

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches to PULL_FROM_START so that setRefreshing acts as a pull from the top and runs
		// onPullDownToRefresh. BOTH is restored afterwards so that paging by pulling up still
		// works.
		if (resultCode == 2) {
			mPullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mPullToRefreshExpandableListView.setRefreshing();
			mPullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

}
