/*
 * Shows who received a broadcast and their replies in a grid, built from the reciver JSON stored
 * for the chat. initData parses the rank, deptid and userid arrays under member, fills rankuser
 * and picks a mode: a single department with no child departments loads every department user,
 * otherwise rank users are loaded, and with no ranks at all it forwards to
 * BroadcastReplyListActivity and finishes. Both loaders merge stored reply records from
 * broadcastReplyList with entries built for non-repliers, sort them and append to replyList on the
 * UI thread. Returning from any started screen re-reads the replies and refills the grid in the
 * same mode.
 */
package com.mirero.ecloud.im.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.MemberGridView;
import com.mirero.ecloud.im.activity.adapter.BroadcastReplyAdapter;
import com.mirero.ecloud.model.BroadcastReply;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.store.BroadcastDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.BroadcastreplySortUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastReplyActivity extends BaseActivity {

	public static final String TAG = "BroadcastReplyActivity";
	private BroadcastDAO broadcastDAO;
	private BroadcastReplyAdapter adapter;
	private OrganizationDAO orgDao;
	private long broadcastid;
	// 回复集合
	private ArrayList<BroadcastReply> replyList;
	// 回复对于的用户id
	private HashMap<Integer, BroadcastReply> broadcastReplyList;
	// 广播接受者
	private String reciver;
	// 查看更多回复者
	private TextView tvMorereply;
	// 用户
	private GridView userGridView;
	// 等级用户集合
	private HashSet<Integer> rankuser;
	private RelativeLayout moreLayout;
	// 是否加载所有得部门
	private boolean showAllDept = false;
	// 部门id
	private int deptid;

	/**
	 * rankuser is created here so it exists before initData adds to it.
	 */
	public BroadcastReplyActivity() {
		rankuser = new HashSet<Integer>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadcast_reply);
		initHeaderView();
		initData();
	}

	/**
	 * 初始化头部
	 */
	private void initHeaderView() {
		initHeader();
		setTopTitle(getResources().getString(R.string.yhwy_reply));
		hiddenFunctionButton();
		userGridView = (MemberGridView) findViewById(R.id.user_grid_view);
		tvMorereply = (TextView) findViewById(R.id.tv_morereply);
		moreLayout = (RelativeLayout) findViewById(R.id.more_layout);
		replyList = new ArrayList<BroadcastReply>();
		adapter = new BroadcastReplyAdapter(this, replyList);
		userGridView.setAdapter(adapter);
		userGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The new-reply count is cleared in memory and in storage before the single chat
				// opens; request code 0 makes the return refresh the grid.
				BroadcastReply reply = replyList.get(position);
				reply.setReplyNewCount(0);
				// 重置广播回复未读条数
				broadcastDAO.resetUnReadCount(broadcastid, reply.getUserid());
				Intent intent = new Intent(BroadcastReplyActivity.this,
						ChatActivity.class);
				intent.putExtra("subject", reply.getUsername());
				intent.putExtra("chatid", String.valueOf(reply.getUserid()));
				// 0: 单聊
				intent.putExtra("chattype", 0);
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * 查看更多
	 * 
	 * @param view
	 */
	public void view_more(View view) {
		Intent intent = new Intent(this, BroadcastReplyListActivity.class);
		// 接取者
		intent.putExtra("reciver", reciver);
		// The list screen gets the same reciver JSON and broadcast id; returning triggers the
		// refresh in onActivityResult.
		intent.putExtra("broadcastid", broadcastid);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Replies are re-read because the rank loader removes entries from this map and opened
		// chats may change unread counts; replyList is cleared so the reload does not duplicate
		// rows.
		broadcastReplyList = broadcastDAO.getBroadcastReplyList(broadcastid);
		replyList.clear();
		if (!showAllDept) {
			loadRankBroadcastReplyUser();
		} else {
			loadAllBroadcastReplyUser(deptid);
		}

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		broadcastDAO = BroadcastDAO.getInstance();
		orgDao = OrganizationDAO.getInstance();
		Intent intent = getIntent();
		String chatid = intent.getStringExtra("chatid");
		// The id arrives as a string extra; a missing or non-numeric value makes Long.valueOf
		// throw.
		broadcastid = Long.valueOf(intent.getStringExtra("broadcastid"));
		// 获得通知的回复用户数量
		broadcastReplyList = broadcastDAO.getBroadcastReplyList(broadcastid);
		// 获得接受者
		reciver = broadcastDAO.getBroadcastReciver(chatid);
		JSONObject jsonObject;
		try {
			// Any missing key in the JSON throws JSONException, caught below, leaving the grid
			// empty with no mode chosen.
			jsonObject = new JSONObject(reciver);
			JSONObject memberJson = jsonObject.getJSONObject("member");
			JSONArray ranks = memberJson.getJSONArray("rank");
			JSONArray deptids = memberJson.getJSONArray("deptid");
			JSONArray ids = memberJson.getJSONArray("userid");
			// 等级用户id
			for (int i = 0; i < ranks.length(); i++) {
				// Elements are cast straight to Integer, so ranks must be stored as JSON integers.
				int rank = (Integer) ranks.get(i);
				rankuser.add(rank);
			}
			// 只选择部门
			if (deptids.length() == 1 && ids.length() == 0) {
				deptid = deptids.getInt(0);
				// 没有子部门
				if (!orgDao.isContainsKeyChildren(deptid)) {
					showAllDept = true;
					// 加载部门用户
					loadAllBroadcastReplyUser(deptid);
					// The whole department is already listed, so the more row is hidden.
					moreLayout.setVisibility(View.GONE);
				}
			}
			// 用户开始选择部门和用户，有可能走了没有部门的if 判断
			if ((deptids.length() == 0) && ids.length() == rankuser.size()) {
				moreLayout.setVisibility(View.GONE);
			}
			if (!showAllDept) {
				if (ranks.length() > 0) {
					// 加载用户
					loadRankBroadcastReplyUser();
				} else {
					// 没有选择一般用户跳转到查看回复页面
					Intent intent2 = new Intent(this,
							BroadcastReplyListActivity.class);
					intent2.putExtra("reciver", reciver);
					intent2.putExtra("broadcastid", broadcastid);
					// finish removes this screen, so backing out of the list does not return to an
					// empty grid.
					startActivity(intent2);
					finish();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据部门加载广播群发人员
	 * 
	 * @param deptid
	 */
	private void loadAllBroadcastReplyUser(final int deptid) {
		new AsyncTask<Void, Void, ArrayList<BroadcastReply>>() {

			@Override
			protected ArrayList<BroadcastReply> doInBackground(
					Void... noparams) {
				ArrayList<BroadcastReply> tempList = new ArrayList<BroadcastReply>();
				// Department users keyed by user id; each one who replied is taken out here and
				// replaced by the reply record, so each user appears once. With department users
				// 1, 2 and 3 and repliers 2 and 9, user 2 comes from replies, 9 is left out, and 1
				// and 3 follow, giving three entries.
				HashMap<Integer, BroadcastReply> depthashMap = broadcastDAO
						.getUserBroadcastReply(deptid);
				for (Integer userid : broadcastReplyList.keySet()) {
					if (depthashMap.containsKey(userid)) {
						depthashMap.remove(userid);
						tempList.add(broadcastReplyList.get(userid));
					}
				}
				// 加入到集合
				tempList.addAll(depthashMap.values());
				BroadcastreplySortUtils.sortBroadcastReply(tempList);
				return tempList;
			}

			@Override
			protected void onPostExecute(ArrayList<BroadcastReply> result) {
				replyList.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 加载群发接受者用户
	 */
	private void loadRankBroadcastReplyUser() {
		new AsyncTask<Void, Void, ArrayList<BroadcastReply>>() {

			@Override
			protected ArrayList<BroadcastReply> doInBackground(
					Void... noparams) {
				ArrayList<BroadcastReply> tempList = new ArrayList<BroadcastReply>();
				try {
					for (Integer userid : rankuser) {
						// The logged-in user is never listed; the Integer is unboxed, so values
						// are compared.
						if (userid == app.getLoginInfo().getUserid()) {
							continue;
						}
						if (broadcastReplyList.containsKey(userid)) {
							// Removing the reply leaves the map holding only repliers outside
							// rankuser, which onPostExecute counts for the more text.
							tempList.add(broadcastReplyList.remove(userid));
						} else {
							// A rank user without a reply gets an entry built from the employee
							// record, with no new-reply count set.
							BroadcastReply replyUser = new BroadcastReply();
							// A user with no employee record is skipped, so the
							// remaining rank users are still listed.
							Employee emp = orgDao.getEmployeeInfo(userid);
							if (emp == null) {
								continue;
							}
							replyUser.setSex(emp.getSex());
							replyUser.setUsername(emp.getUsername());
							replyUser.setLocalalbum(emp.getLocalalbum());
							replyUser.setAlbum(emp.getAlbum());
							replyUser.setUserid(emp.getUserid());
							tempList.add(replyUser);
						}
					}
				} catch (Exception e) {
					// An exception ends the loop, but the entries gathered so far are still sorted
					// and shown.
					e.printStackTrace();
				}

				BroadcastreplySortUtils.sortBroadcastReply(tempList);
				return tempList;
			}

			@Override
			protected void onPostExecute(ArrayList<BroadcastReply> result) {
				replyList.addAll(result);
				adapter.notifyDataSetChanged();
				// Only repliers not shown in the grid are counted; with remaining users 6 with 2
				// unread and 8 with 1, the text reads 3 unread across 2 people.
				int replyCount = 0;
				for (BroadcastReply reply : broadcastReplyList.values()) {
					replyCount += reply.getReplyNewCount();
				}
				tvMorereply.setText(String.format("查看更多回复者(%d条未读/%d人)",
						replyCount, broadcastReplyList.size()));
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

}
