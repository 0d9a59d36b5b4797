/*
 * Shows messages of type 3 for the current user, read from local storage in pages of num rows and
 * grouped in an expandable list whose groups are always expanded and can't be collapsed. Pulling
 * up loads the next page and appends it. Pulling down asks MessagesLogic for messages since the
 * saved push time; MessageUtil.saveMessage stores them and reports 2001 or 2002 to handler, which
 * reloads page 1. Tapping a child opens HtmlViewActivity unless the message must be handled on a
 * PC, and a result code of 2 from that screen fetches again.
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
import com.dordator.android.adapter.ToDoToReadAdapter;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.MessagesResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.MessageUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;

public class FragmentDone extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ExpandableListView> {
	public final String TAG = "ToDoToReadFragment";
	private View view;

	private ToDoToReadAdapter adapter;
	
	private ExpandableListView listView;
	private PullToRefreshExpandableListView mPullToRefreshExpandableListView;
	private ILoadingLayout proxy;
	private LinearLayout noResult;
	
	/**
	 * Holds every page loaded so far; setFormData and loadData replace it with page 1, and pull-up
	 * appends to it.
	 */
	private ArrayList<Message> list_done = new ArrayList<Message>();
	
	private int userID;
	/**
	 * Page size; page numbers start at 1.
	 */
	private int num = 10;
    private int page = 1;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_todo_toread, null);
		initView();
        setFormData();
        return view;
    }
	
    public void initView() {
    	userID = LoginInfo.getCurrentUserID(getActivity());
    	noResult = (LinearLayout) view.findViewById(R.id.todotoread_no_result);
    	
    	mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) view.findViewById(R.id.listView);
		listView = mPullToRefreshExpandableListView.getRefreshableView();
		
		// BOTH enables pull-down and pull-up, which call onPullDownToRefresh and onPullUpToRefresh
		// respectively.
		mPullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshExpandableListView.setShowIndicator(false);
		mPullToRefreshExpandableListView.setOnRefreshListener(this);
		
		// 设置下拉刷新标签
		proxy = mPullToRefreshExpandableListView.getLoadingLayoutProxy(true, false);
		proxy.setPullLabel(getResources().getString(R.string.xlistview_header_hint_normal));
		proxy.setRefreshingLabel(getResources().getString(R.string.xlistview_header_hint_loading));
		proxy.setReleaseLabel(getResources().getString(R.string.xlistview_header_hint_ready));
		
		// 设置上拉刷新标签
		proxy = mPullToRefreshExpandableListView.getLoadingLayoutProxy(false, true);
		proxy.setPullLabel(getResources().getString(R.string.xlistview_footer_hint_normal));
		proxy.setRefreshingLabel(getResources().getString(R.string.xlistview_footer_hint_loading));
		proxy.setReleaseLabel(getResources().getString(R.string.xlistview_footer_hint_ready));
    }

    public void setFormData() {
    	list_done.clear();
    	// Reads the first page of type 3 messages for this user.
    	list_done = MessageUtil.getToDoMessageDatas(getActivity(), 3, userID, page, num);
    	if (list_done.size() == 0) {
    		noResult.setVisibility(View.VISIBLE);
    	} else {
    		noResult.setVisibility(View.GONE);
    	}
    	
    	adapter = new ToDoToReadAdapter(getActivity(), list_done);
    	listView.setAdapter(adapter);
    	
    	// Must follow setAdapter, since groups can only be expanded once the adapter supplies
    	// them.
    	expandItem();
    	
		listView.setOnChildClickListener(onChildClickListener);
		// The group listener consumes every group click, so the groups expanded above stay open.
		listView.setOnGroupClickListener(onGroupClickListener);
    }
    
    /**
     * Expands every group; called after each data change because newly added groups start
     * collapsed.
     */
    private void expandItem() {
		int groupCount = adapter.getGroupCount();
		for(int i=0; i<groupCount; i++) {
			listView.expandGroup(i);
		}
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		getMessages();
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// The page is advanced before loading, e.g. from 1 to 2 reads rows 11 to 20 and appends
		// them.
		page++;
		list_done.addAll(MessageUtil.getToDoMessageDatas(getActivity(), 3, userID, page, num));
		adapter.setData(list_done);
		
		expandItem();
		
		adapter.notifyDataSetChanged();
		
		// Scrolls to position (page - 1) * num, e.g. 10 for page 2.
		listView.setSelection((page - 1) * num);
		// Pull-up reads only local storage, so the footer spinner can stop right away.
		mPullToRefreshExpandableListView.onRefreshComplete();
	}
	
	public void getMessages() {
		// The request uses the push time saved for this user, or GlobalPamas.MESSAGE_TIME when
		// none has been saved yet.
		new MessagesLogic() {
			
			@Override
			public void updateUIBySucess(MessagesResult msgResult) {
				// The callback can arrive after the view is gone; returning early avoids touching
				// views that no longer exist.
				if (getView() == null) {
					return;
				}
				// saveMessage reports back through handler with code 2001 or 2002.
				MessageUtil.saveMessage(getActivity(), msgResult, handler, 2001, 2002);
			}
			
			@Override
			public void updateUIByError(RequestBaseResult result) {
				if (getView() == null) {
					return;
				}
				// On failure the header shows the failure label and the spinner stops, while the
				// list keeps its current data.
				mPullToRefreshExpandableListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getString(R.string.xlistview_failure));
				mPullToRefreshExpandableListView.onRefreshComplete();
				
				dealErrorMsg("", result, false);
			}
		}.byDate(getSaveStringData("msg_push_time" + userID, GlobalPamas.MESSAGE_TIME));
	}
	
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2001:
				// No break: after storing the new push time from msg.obj, the 2001 case falls
				// through to 2002 and reloads the list.
				saveData("msg_push_time" + userID, msg.obj.toString());
			case 2002:
				loadData();
				break;
			}
			return false;
		}
	});
	
	private void loadData() {
		// Resetting to page 1 makes the next pull-up fetch page 2.
		page = 1;
    	list_done = MessageUtil.getToDoMessageDatas(getActivity(), 3, userID, page, num);
    	if (list_done.size() == 0) {
    		noResult.setVisibility(View.VISIBLE);
    	} else {
    		noResult.setVisibility(View.GONE);
    	}
		adapter.setData(list_done);
		
		expandItem();
		
		adapter.notifyDataSetChanged();
		
		// Ends the pull-down refresh started in onPullDownToRefresh.
		mPullToRefreshExpandableListView.onRefreshComplete();
	}
	
	ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// The child is found by the group's string key in adapter.map, then by its index
			// within that group.
			Message entity = adapter.map.get(
					adapter.groupList.get(groupPosition).toString()).get(childPosition);
			
			// Mode 99 always needs the PC; mode 98 opens here only if goto_url contains
			// "mobile=1"; every other mode opens here.
			if (entity.goto_mode != 99 && (entity.goto_mode != 98 || entity.goto_url.contains("mobile=1"))) {
				// The message is marked read in memory before the detail screen opens.
				entity.is_read = 1;
				adapter.notifyDataSetChanged();
				
				Intent intent = new Intent(getActivity(), HtmlViewActivity.class);
				intent.putExtra("moduleName", entity.getModuleName());
				intent.putExtra("gotoURL", entity.goto_url);
				intent.putExtra("typeID", entity.typeID);
				intent.putExtra("id", entity.id);
				intent.putExtra("bizModuleID", entity.biz_module_id);
				intent.putExtra("notificationID", entity.id);
				intent.putExtra("title", entity.title);
				
				intent.putExtra("webview_loadurl",true);
				intent.putExtra("boolean_collect",true);
				
				intent.putExtra("todo_intent_flag", 3);
				
				// onActivityResult checks only the result code, not this request code.
				startActivityForResult(intent, 2);
			} else {// 需在PC网页版处理
				showConfirmDialog(getString(R.string.ToDoToRead_PC));
			}
			return false;
		}
	};
	
	ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Returning true consumes the click, so groups never collapse.
			return true;
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A result code of 2 fetches new messages directly, not through the view's current
		// refresh direction.
		if (resultCode == 2) {
			 getMessages();
		}
	};
	
}
