/*
 * Builds an expandable department tree of a broadcast's recipients, with reply counts per
 * department and per user. A background task parses the recipient JSON into id sets, builds the
 * tree in detpMap and rootDeptInfos through OrganizationDAO, and fills the count maps via
 * getBroadcastReply. The UI thread then lists the root departments. Tapping a department inserts
 * or removes its children in replyList. Tapping a user resets that user's unread count, recomputes
 * the counts and opens ChatActivity for that user.
 */
package com.mirero.ecloud.im.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.BroadcastReplyListAdapter;
import com.mirero.ecloud.model.DeptInfo;
import com.mirero.ecloud.model.UserShortInfo;
import com.mirero.ecloud.store.BroadcastDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.BroadcastreplySortUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastReplyListActivity extends BaseActivity {

	public static final String TAG = "BroadcastReplyListActivity";
	/**
	 * Every department fetched while building the tree, keyed by id; later steps link to an entry
	 * here instead of fetching the department again.
	 */
	private HashMap<Integer, DeptInfo> detpMap = new HashMap<Integer, DeptInfo>();
	private BroadcastDAO broadcastDAO;
	private OrganizationDAO orgDao;
	/**
	 * Departments shown at level 0 after loading: those with parent id 0, plus the top ancestors
	 * returned by getParentDept.
	 */
	private ArrayList<DeptInfo> rootDeptInfos = new ArrayList<DeptInfo>();
	/**
	 * Ids from the member "rank" array; these users get no rows, no place in the tree and no reply
	 * counting.
	 */
	private HashSet<Integer> rankuser = new HashSet<Integer>();
	/**
	 * Ids from the "deptid" and "userid" arrays; getBroadcastReply counts a user only if the user
	 * is in selectUser or sits under an ancestor that is in selectDept.
	 */
	private HashSet<Integer> selectDept = new HashSet<Integer>();
	private HashSet<Integer> selectUser = new HashSet<Integer>();
	/**
	 * Maps a department id to its reply total, including subdepartments. The adapter holds this
	 * map and userReply by reference, so refilling them in place and then calling
	 * notifyDataSetChanged updates the display.
	 */
	private HashMap<Integer,Integer> detpReplyMap = new HashMap<Integer,Integer>();
	private HashMap<Integer,Integer> userReply = new HashMap<Integer,Integer>();
	private ArrayList<DeptElement> replyList;
	private ListView listView;
	private BroadcastReplyListAdapter adapter;
	private long broadcastid;

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadcast_reply_list);
		initHeaderView();
		initData();
	}

	private void initHeaderView() {
		initHeader();
		setTopTitle(getResources().getString(R.string.yhwy_reply));
		hiddenFunctionButton();
		listView = (ListView) findViewById(R.id.lvreplyview);
	}

	private void initData() {
		broadcastDAO = BroadcastDAO.getInstance();
		orgDao = OrganizationDAO.getInstance();
		replyList = new ArrayList<DeptElement>();
		Intent intent = getIntent();
		String receiver = intent.getStringExtra("reciver");
		// Used by the count query and by the unread reset; it is 0 when the extra is absent.
		broadcastid = intent.getLongExtra("broadcastid", 0);
		loadBroadcastChat(receiver);
	}
	private void loadBroadcastChat(String receiver) {
		new AsyncTask<String, Void, ArrayList<DeptElement>>() {

			@Override
			protected ArrayList<DeptElement> doInBackground(String... params) {
				ArrayList<DeptElement> broadcastElements = new ArrayList<DeptElement>();
				JSONArray ranks = null;
				JSONArray depts = null;
				JSONArray users = null;
				try {
					// A missing rank, deptid or userid key throws JSONException, which is only
					// printed, so the list stays empty.
					JSONObject jsonObject = new JSONObject(params[0])
							.getJSONObject("member");
					ranks = jsonObject.getJSONArray("rank");
					depts = jsonObject.getJSONArray("deptid");
					users = jsonObject.getJSONArray("userid");
					for (int i = 0; i < ranks.length(); i++) {
						int userid = (Integer) ranks.get(i);
						rankuser.add(userid);
					}
					for (int i = 0; i < depts.length(); i++) {
						int deptid = (Integer) depts.get(i);
						selectDept.add(deptid);
					}
					for (int i = 0; i < users.length(); i++) {
						int userid = (Integer) users.get(i);
						selectUser.add(userid);
					}
					// Departments are built first so that users can be hung on departments already
					// in detpMap. Counts come last because they read the three id sets filled
					// above.
					getDeptTree(depts);
					getDeptTreeByUser(users);
					getBroadcastReply();
					for (DeptInfo deptInfo : rootDeptInfos) {
						broadcastElements.add(new DeptElement(deptInfo
								.getDeptid(), deptInfo.getDeptname(),
								DeptElement.DEPT_TYPE, 0, null));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				return broadcastElements;
			}

			protected void onPostExecute(
					ArrayList<DeptElement> broadcastElements) {
				replyList.addAll(broadcastElements);
				adapter = new BroadcastReplyListAdapter(BroadcastReplyListActivity.this, replyList,detpReplyMap,userReply);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(ReplyItemClick);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, receiver);
	}
	private AdapterView.OnItemClickListener ReplyItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			DeptElement deptElement = replyList.get(position);
			// 0: 部门, 1: 用户
			if (deptElement.getElementType() == DeptElement.DEPT_TYPE) {
				// isFold is set right after the children are inserted, so true means expanded and
				// this tap collapses the department.
				if (deptElement.isFold()) {
					removeSearchChildDept(deptElement);
					adapter.notifyDataSetChanged();
				} else {
					ArrayList<DeptElement> deptElements = deptElement
							.getChildElement();
					// Children are built on the first expand and cached with setChildElements, so
					// later expands reinsert the same objects that removeAll finds on collapse.
					if (deptElements == null) {
						deptElements = new ArrayList<DeptElement>();
						ArrayList<UserShortInfo> userInfos = null;
						ArrayList<DeptInfo> deptinfolist = null;
						if (detpMap.containsKey(deptElement.getId())) {
							DeptInfo deptInfo = detpMap.get(deptElement.getId());
							userInfos = deptInfo.getChildrenUser();
							deptinfolist = deptInfo.getChildrenDept();
						}
						// The organisation is queried only when detpMap has neither list; a cached
						// department shows just the children the tree build gave it.
						if (userInfos == null && deptinfolist == null) {
							// 查询部门下的用户和子部门
							userInfos = orgDao.getUserInfoByDept(deptElement
									.getId());
							deptinfolist = orgDao.getDepts(deptElement
									.getId(),
									app.getLoginInfo().getCompanyid());
						}
						if (userInfos != null) {
							for (UserShortInfo userInfo : userInfos) {
								if (!rankuser.contains(userInfo.getUserid())) {
									DeptElement userElement = new DeptElement(
											userInfo.getUserid(),
											userInfo.getUsername(),
											DeptElement.CONTACT_TYPE, deptElement
													.getElementLevel() + 1,
											deptElement);
									userElement.setSex(userInfo.getSex());
									deptElements.add(userElement);
								}

							}

						}
						if (deptinfolist != null) {
							for (DeptInfo deptInfo : deptinfolist) {
								DeptElement dept = new DeptElement(deptInfo
										.getDeptid(),
										deptInfo.getDeptname(),
										DeptElement.DEPT_TYPE, deptElement
												.getElementLevel() + 1,
										deptElement);
								deptElements.add(dept);
							}
						}
						deptElement.setChildElements(deptElements);
					}
					if (deptElements != null && deptElements.size() > 0) {
						//对数据进行排序
						BroadcastreplySortUtils.sortContact(deptElements,userReply);
						// Children are inserted right after the tapped row; an empty child list
						// inserts nothing but still marks the department expanded.
						replyList.addAll(position + 1, deptElements);				
					}
					deptElement.setFold(true);
					adapter.notifyDataSetChanged();
				}
			}else if(deptElement.getElementType() == DeptElement.CONTACT_TYPE){
				//维护未读回复状态，置未读回复数为0
				broadcastDAO.resetUnReadCount(broadcastid, deptElement.getId());
				//重新获取未读回复数
				getBroadcastReply();
				//进入单聊页面
				Intent intent = new Intent(BroadcastReplyListActivity.this, ChatActivity.class);
				intent.putExtra("subject", deptElement.getTitle());
				String userid = String.valueOf(deptElement.getId());
				intent.putExtra("chatid", userid);
				intent.putExtra("chattype", 0);
				startActivity(intent);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Collapses the department and removes its children from replyList. It recurses so that
	 * expanded descendants are removed and reset too; a child that was never expanded has no child
	 * list, which ends the recursion.
	 */
	private void removeSearchChildDept(DeptElement deptElement) {
		deptElement.setFold(false);
		ArrayList<DeptElement> deptElements = deptElement.getChildElement();
		if (deptElements != null) {
			replyList.removeAll(deptElements);
			for (DeptElement deptinfo : deptElements) {
				removeSearchChildDept(deptinfo);
			}
		}
	}

	/**
	 * Adds each selected department to detpMap and links it under a mapped parent, as a root when
	 * its parent id is 0, or through getParentDept. An exception ends the loop and leaves the tree
	 * as built so far.
	 */
	private void getDeptTree(JSONArray deptids) {
		try {
			int maxSize = deptids.length();
			for (int i = 0; i < maxSize; i++) {
				int deptid = deptids.getInt(i);
				if (detpMap.containsKey(deptid)) {
					continue;
				}
				DeptInfo deptInfo = orgDao.getDept(deptid);
				detpMap.put(deptid, deptInfo);
				int parentid = deptInfo.getParentid();
				if (parentid != 0) {
					if (detpMap.containsKey(parentid)) {
						DeptInfo parentDeptInfo = detpMap.get(parentid);
						ArrayList<DeptInfo> childDepts = parentDeptInfo
								.getChildrenDept();
						if (childDepts == null) {
							childDepts = new ArrayList<DeptInfo>();
							parentDeptInfo.setChildrenDept(childDepts);
						}
						childDepts.add(deptInfo);
					} else {
						// 查询父部门
						DeptInfo parentDeptInfo = getParentDept(deptInfo);
						if(parentDeptInfo!=null){
							rootDeptInfos.add(parentDeptInfo);
						}
					}
				} else {
					// 顶级部门
					rootDeptInfos.add(deptInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Places each user not in rankuser in the child-user list of every department the user belongs
	 * to. Departments not yet mapped are fetched and linked the same way getDeptTree does it.
	 */
	private void getDeptTreeByUser(JSONArray users) {
		try {
			int maxSize = users.length();
			for (int i = 0; i < maxSize; i++) {
				int userid = users.getInt(i);
				if (!rankuser.contains(userid)) {// 不包含排除通讯录的用户(未过滤
					// 子部门下的用户未过滤)
					UserShortInfo userInfo = orgDao.getUserShortInfo(userid);
					int deptids[] = orgDao.getUserDept(userid);
					for (int deptid : deptids) {
						Integer deptidInt = deptid;
						DeptInfo deptInfo = null;
						ArrayList<UserShortInfo> users_ = null;
						if (detpMap.containsKey(deptidInt)) {
							deptInfo = detpMap.get(deptidInt);
							users_ = deptInfo.getChildrenUser();
							if (users_ == null) {
								users_ = new ArrayList<UserShortInfo>();
							}
							users_.add(userInfo);
							deptInfo.setChildrenUser(users_);
						} else {
							deptInfo = orgDao.getDept(deptidInt);
							users_ = new ArrayList<UserShortInfo>();
							users_.add(userInfo);
							deptInfo.setChildrenUser(users_);
							detpMap.put(deptidInt, deptInfo);
							int parentid = deptInfo.getParentid();
							if (parentid != 0) {
								if (detpMap.containsKey(parentid)) {
									DeptInfo parentDept = detpMap
											.get(parentid);
									ArrayList<DeptInfo> children = parentDept
											.getChildrenDept();
									if (children == null) {
										children = new ArrayList<DeptInfo>();
										parentDept.setChildrenDept(children);
									}
									children.add(deptInfo);
								} else {
									// 查询父部门
									DeptInfo parentDeptInfo = getParentDept(deptInfo);
									if(parentDeptInfo!=null)
									rootDeptInfos.add(parentDeptInfo);
								}

							} else {
								// 顶级部门
								rootDeptInfos.add(deptInfo);
							}
						}

					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
    /**
     * 查询回复数
     */
	private void getBroadcastReply(){
		// Recomputes both count maps in place. Example: user 7 has 3 replies in department 12
		// (parent 5, whose parent is 0), and user 8 has 2 replies in department 13 (also under 5),
		// both selected. This gives deptReply {12:3, 13:2} and detpReplyMap {12:3, 13:2, 5:5}.
		detpReplyMap.clear();
		userReply.clear();
		broadcastDAO.getBroadcastUserReplyCount(broadcastid, userReply);
		HashMap<Integer,Integer> deptReply = new HashMap<Integer,Integer>();
		Iterator<Integer> iter = userReply.keySet().iterator();
		while(iter.hasNext()){
			int userid = iter.next();
			//通讯录排除用户群发中已删除用户
			if(rankuser.contains(userid)){
				continue;
			}
			int deptids[] = orgDao.getUserDept(userid);
			for(int deptid_:deptids){
				Integer deptid = deptid_;
				//待计算回复数部门是否为展开部门
				boolean flag = false;
				if(selectUser.contains(userid)){
					flag = true;
				}else{
					// The walk starts at the department's parent and stops at the first ancestor
					// found in selectDept, or at 0.
					int parentid = deptid;
					while(true){
						parentid = orgDao.getParentDeptId(parentid);
						if(selectDept.contains(parentid)){
							flag = true;
						 break;
						}
						if(parentid == 0){
							break;
						}
					}
				}
				if(flag){
					if(deptReply.containsKey(deptid)){
						int count = deptReply.get(deptid)+userReply.get(userid);
						deptReply.put(deptid, count);
					}else{
						deptReply.put(deptid, userReply.get(userid));
					}
				}
			}
		}
		Set<Integer> deptidsSet = deptReply.keySet();
		for(Integer deptid_:deptidsSet){
			Integer deptid = deptid_;
			int count = deptReply.get(deptid);
			if(detpReplyMap.containsKey(deptid)){
				detpReplyMap.put(deptid, detpReplyMap.get(deptid)+count);
			}else{
				detpReplyMap.put(deptid, count);
			}
			// Adds the department's total to each ancestor up to the top, so each figure covers
			// its whole subtree.
			while(true){
				deptid = orgDao.getParentDeptId(deptid);
				if(deptid == 0){
					break;
				}
				if(!detpReplyMap.containsKey(deptid)){
					detpReplyMap.put(deptid, count);
				}else{
					int count_ = detpReplyMap.get(deptid)+count;
					detpReplyMap.put(deptid, count_);
				}
			}
		}
	}
	/**
	 * If deptinfo's parent is mapped, appends deptinfo to the parent's children and returns null.
	 * Otherwise it fetches and maps the parent with deptinfo as its only child, then repeats from
	 * the parent. When it reaches a department with parent id 0, that department is returned for
	 * the caller to add as a root; reaching a mapped ancestor returns null.
	 */
	private DeptInfo getParentDept(DeptInfo deptinfo){
		if(detpMap.containsKey(deptinfo.getParentid())){
			DeptInfo parentDept = detpMap
					.get(deptinfo.getParentid());
			ArrayList<DeptInfo> children = parentDept
					.getChildrenDept();
			if (children == null) {
				children = new ArrayList<DeptInfo>();
				parentDept.setChildrenDept(children);
			}
			children.add(deptinfo);
		}else{
			DeptInfo parent = orgDao.getDept(deptinfo.getParentid());
			detpMap.put(parent.getDeptid(), parent);
			ArrayList<DeptInfo> parentDepts = new ArrayList<DeptInfo>();
			deptinfo.setParentDept(parent);
			parentDepts.add(deptinfo);
			parent.setChildrenDept(parentDepts);
			if (parent.getParentid() == 0) {
				return parent;
			} else {
             return getParentDept(parent);
			}
		}
		return null;
	}
}
