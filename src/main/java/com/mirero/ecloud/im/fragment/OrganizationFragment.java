/*
 * Shows a company directory as a drill-down list with a vertical breadcrumb strip, plus a search
 * box whose results replace the list. The controller supplies departments, contacts, favourites
 * and groups, and reports back through the OrganizationScreen callbacks. mtreeElements is the
 * single list behind the list view's adapter, and naviItems is the list behind the breadcrumb
 * adapter. Most actions clear and refill mtreeElements, push or trim naviItems, then notify both
 * adapters. initData must run before any other handler, because it creates the views, both lists,
 * both adapters and the status handler.
 */
package com.mirero.ecloud.im.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.TouchListView;
import com.mirero.ecloud.controller.IMOrganizationController;
import com.mirero.ecloud.ec.activity.ServiceCodeActivity;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.ContactSelectActivity;
import com.mirero.ecloud.im.activity.ContactViewActivity;
import com.mirero.ecloud.im.activity.DeptElement;
import com.mirero.ecloud.im.activity.adapter.OrganizationAdapter;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.service.AlbumContentObserver;
import com.mirero.ecloud.ui.OrganizationScreen;
import com.mirero.ecloud.utils.ContactSortUtils;
import com.mirero.ecloud.utils.DBLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrganizationFragment extends BaseFragment implements
		OrganizationScreen, AdapterView.OnItemClickListener, View.OnClickListener,
		TouchListView.TouchEventListener, AdapterView.OnItemLongClickListener {
	private OrganizationAdapter orgAdapter;
	private TouchListView deptview;
	/**
	 * Created in initData around the same list instance as mtreeElements, so onDestroy reaches
	 * that list through it.
	 */
	private SoftReference<ArrayList<DeptElement>> softReference;
	private ArrayList<DeptElement> mtreeElements;
	private IMOrganizationController controller;
	private TextView searchBtn;
	private ListView naviView;
	private NaviAdapter naviItemAdapter;
	private EditText searchText;
	private ImageView cleanSearchBtn;
	/**
	 * Breadcrumb entries, each with an "ItemName" label and an "ItemID" node id. Index 0 is always
	 * the root crumb with id -1, and later entries are the nodes opened in order.
	 */
	private ArrayList<HashMap<String, Object>> naviItems;
	private View view;
	private UserStatusHandler userStatusHandler;
	private View navigation_layout;
	private ProgressBar loadingProgress;
	private ImageView ivSearchMask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DBLog.write_V39_Mesage("onCreate 2");
		
		// On copy step 10 the whole screen is rebuilt: initData recreates lists and adapters, and
		// onResume reapplies the localized labels and the favourites refresh.
		mDatabaseCopyed = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	
            	int copyStep = intent.getIntExtra("databasecopyedBroadcast", 0);

            	DBLog.write_V39_Mesage("OrganizationFragment　下载步骤　copyStep===>>" + copyStep);
            	
            	System.out.println("OrganizationFragment　下载步骤　copyStep===>>" + copyStep);
            	
            	if (copyStep==10) {
            		
            		initData();
                	
                	onResume();
                	
				}
            }
        };
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		DBLog.write_V39_Mesage("onCreateView 2");
		
		view = inflater.inflate(R.layout.im_department, container, false);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		DBLog.write_V39_Mesage("onActivityCreated 3");
		
		// The controller is given this fragment as its screen, so query results and status updates
		// come back through onQueryResult and notifyUserStatus.
		controller = new IMOrganizationController(context, this);
		controller.initialize(companyid);
		
		initData();
		
		// Any earlier observer is dropped before a new one is registered, so running
		// onActivityCreated again does not leave two observers refreshing the list.
		if (albumDownListener != null) {
			context.getContentResolver().unregisterContentObserver(
					albumDownListener);
		}
		albumDownListener = new AlbumContentObserver(
				albumUpdateHandler); 
		context.getContentResolver().registerContentObserver(
				Contact.Contacts.CONTENT_URI_ALBUM, true,
				albumDownListener);
		
    	// While the app is logging in, initData runs a second time and the current copy step is
    	// shown as a tip. resetTreeElement then shows only the fixed entries, because it does not
    	// ask the controller for departments in this state.
    	if ( ECloudApp.i().isLoginAndWait ) {
    		
    		DBLog.write_V39_Mesage("onActivityCreated 2");
    		
    		if ( app.dbcopyStep >= 0 ) {
    			initData();
            	
            	ShowCopyTip(app.dbcopyStep);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The list is fetched through the soft reference, which was built around this same
		// instance. The list and the breadcrumbs are emptied so that callbacks arriving later find
		// nothing to act on.
		mtreeElements = softReference.get();
		mtreeElements.clear();
		mtreeElements = null;
		
		naviItems.clear();
		naviItems = null;

		if (albumDownListener != null) {
			context.getContentResolver().unregisterContentObserver(
					albumDownListener);
		}
		controller.destroy();
	}
	
	/**
	 * Rebuilds every view binding and both backing lists from scratch. Any earlier mtreeElements
	 * instance is replaced, which is why the adapters and the status handler are recreated here as
	 * well.
	 */
	private void initData() {
		initHeader(view);
		setTopTitle(R.string.main_lable_dept);
		setTitleRightButtonSrc(R.drawable.refresh_normal);
		setTitleRightButtonSrc(R.drawable.title_btn_compose_normal);
		
		Intent intent = getActivity().getIntent();
		// The back button stays visible only when the hosting activity was started with isFromOA
		// set to true.
		if(!intent.getBooleanExtra("isFromOA", false)) {
			hiddenBackButton();
		}
		
		app.SetIsFreqConChanged(false);
		searchBtn  = (TextView) view.findViewById(R.id.search_button);
		searchBtn.setOnClickListener(this);
		searchBtn.setEnabled(false);
		view.findViewById(R.id.org_header_layout).setOnClickListener(this);
		searchText = (EditText) view.findViewById(R.id.et_search);
		cleanSearchBtn = (ImageView) view.findViewById(R.id.iv_clear_input);
		ivSearchMask = (ImageView) view.findViewById(R.id.ivSearchMask);
		
		mtreeElements = new ArrayList<DeptElement>();
		softReference = new SoftReference<ArrayList<DeptElement>>(mtreeElements);
		deptview = (TouchListView) view.findViewById(R.id.lv_deptview);
		deptview.setOnItemClickListener(this);
		deptview.setOnItemLongClickListener(this);
		
		navigation_layout = view.findViewById(R.id.navigation_layout);
		naviView = (ListView) view.findViewById(R.id.lv_navigation);
		naviView.setVerticalScrollBarEnabled(true);
		naviItems = new ArrayList<HashMap<String, Object>>();
		// Root crumb: a label with one character per line for the vertical strip, and id -1.
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (app.GetCurrnetLang()==0) {
			map.put("ItemName", "通\n" + "讯\n" + "录");
		}else {
			map.put("ItemName", "C\n" + "o\n" + "n\n" + "t");
		}
		map.put("ItemID",-1);
		naviItems.add(map);
        naviItemAdapter = new NaviAdapter(context);
        naviView.setAdapter(naviItemAdapter);
        naviView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    	{
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    		{
    			// Breadcrumb taps are ignored while ECloudApp reports isLoaded.
    			if ( ECloudApp.i().isLoaded ) {
					return;
				}
    			
    			//根节点被点击
    			if (position == 0)
				{
    				//移除所有的子元素
    				for (int i = naviItems.size() - 1; i > 0; i--)
    				{
    					naviItems.remove(i);
    				}
    				
    				naviItemAdapter.notifyDataSetChanged();
    				
    				resetTreeElement();
    				return;
				}
    			
    			//当前被点击的是最后一个节点元素，不进行响应
    			if (position == naviItems.size() - 1)
    			{
    				return;
    			}
    			
    			//移除所有在点击节点之后的子元素
    			for (int i = naviItems.size() - 1; i > position; i--)
    			{
    				naviItems.remove(i);
    			}
    			
    			HashMap<String, Object> hashMap = naviItems.get(position);
    			int parentId = (Integer)hashMap.get("ItemID");

    			openByParentid(parentId, position);
    		}
    	});
        
        orgAdapter = new OrganizationAdapter(context, mtreeElements);
        deptview.setAdapter(orgAdapter);
        deptview.setTouchEventListener(this);
        deptview.setSmoothScrollbarEnabled(true);
        // Shares the same list and adapter as deptview, so status messages check exactly what is
        // on screen.
        userStatusHandler = new UserStatusHandler(mtreeElements, orgAdapter);
        loadingProgress = (ProgressBar) view.findViewById(R.id.loading_progress);
        resetTreeElement();
        orgAdapter.notifyDataSetChanged();
        deptview.setSelection(0);
        ivSearchMask.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				hiddenSearchMask();
				// Returning true consumes the touch, so a tap on the mask only dismisses it.
				return true;
			}
		});
        searchText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showSearchMask();
				// Returns false so the EditText still handles the touch and takes focus after the
				// mask is shown.
				return false;
			}
		});
        searchText.addTextChangedListener(new TextWatcher() {

			@Override
			@SuppressLint("ResourceAsColor")
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// A lone newline, from Enter in an empty field, is erased. Calling setText runs
				// this listener again with the empty text.
				if(s.toString().equals("\n")) {
					searchText.setText("");
					return;
				}
				// Blank or whitespace-only text restores the directory and stops any search the
				// controller is running.
				if (s.length() == 0 || s.toString().trim().length() == 0) {
					searchBtn.setEnabled(false);
					searchBtn.setTextColor(getResources().getColor(
							R.color.search_gray));
					loadingProgress.setVisibility(View.GONE);
					cleanSearchBtn.setVisibility(View.GONE);
					resetTreeElement();
					showSearchMask();
					controller.StopSearch();
					return;
				}
				if (s.length() > 0) {
					String searchStr = s.toString();
					// str is the text from the change position to the end, and normally it holds
					// what was just typed. If ConstantModel.isSymbol rejects it, the text is cut
					// back to what came before the change.
					String str = searchStr.substring(start);
					if ( !ConstantModel.isSymbol(str) ) {
						searchText.setText(searchStr.substring(0, start));
						searchText.setSelection(start);
						return;
					}
					
					// Enter acts as a search trigger. For "ab" followed by Enter, s is "ab\n" and
					// start is 2, so str is "\n". The text is reset to "ab" and, because it has at
					// least two characters, "ab" is searched. Each setText here runs this listener
					// again.
					if (str.equals("\n")) {
						searchText.setText(searchStr.substring(0, start));
						searchText.setSelection(start);
						
						if (searchStr.substring(0, start).length() >= 2) {
							if ( ECloudApp.i().isLoginAndWait ) {
					    		return;
							}
							
							// 查询的时候不显示清除按钮，更改为进度条
							cleanSearchBtn.setVisibility(View.INVISIBLE);
							loadingProgress.setVisibility(View.VISIBLE);
							// 隐藏软键盘
							try{
								InputMethodManager inputMethodManager = (InputMethodManager) context
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								inputMethodManager.hideSoftInputFromWindow(
										searchText.getWindowToken(), 0);
							}catch(Exception e){
								e.printStackTrace();
							}
							controller.search(searchStr.substring(0, start).trim());
						}
					}
					
					// One character is below the two-character minimum, so search stays disabled
					// and the full directory is shown.
					if (searchText.getText().length() == 1) {
						searchBtn.setEnabled(false);
						searchBtn.setTextColor(getResources().getColor(
								R.color.search_gray));
						loadingProgress.setVisibility(View.GONE);
						cleanSearchBtn.setVisibility(View.VISIBLE);
						resetTreeElement();
						showSearchMask();
						controller.StopSearch();
						return;
					}

					// Two or more characters enable the search button and remove the mask.
					if (s.length() > 1) {
						ivSearchMask.setVisibility(View.GONE);
						searchBtn.setEnabled(true);
						searchBtn.setTextColor(getResources().getColor(
								R.color.search));
						
					}
				}
				if (s.length() == 0) {
					cleanSearchBtn.setVisibility(View.GONE);
					resetTreeElement();
					showSearchMask();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        cleanSearchBtn.setOnClickListener(this);
	}

	//从集合中移除子部门
	private void removeChildDept (DeptElement element)
	{
		ArrayList<DeptElement> childElements = element.getChildElement();
		
		if (childElements != null)
		{
			//先移除当前元素的子集
			mtreeElements.removeAll(childElements);
			
			//对子部门进行遍历
			for (DeptElement deptItem : childElements)
			{
				removeChildDept(deptItem);
			}
			
			element.setFold(false);
		}
	}
	
	@Override
	public Object getUiScreen() {
		return context;
	}
	
	/**
	 * Results replace the list, and the breadcrumb strip is hidden while they are shown. The call
	 * returns early once onDestroy has set mtreeElements to null.
	 */
	@Override
	public void onQueryResult(ArrayList<DeptElement> results) {
		
		if (mtreeElements == null)
		{
			return;
		}
		mtreeElements.clear();
		loadingProgress.setVisibility(View.GONE);
		mtreeElements.addAll(results);
		orgAdapter.notifyDataSetChanged();
		deptview.setSelection(0);
		cleanSearchBtn.setVisibility(View.VISIBLE);
		navigation_layout.setVisibility(View.GONE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		if ( ECloudApp.i().isLoaded ) {
			return;
		}
		
		// position indexes mtreeElements directly, so the adapter must be showing this same list.
		DeptElement parentItem = mtreeElements.get(position);
		
		//如果当前点击的元素类型是部门类型
		if (parentItem.getElementType() == DeptElement.DEPT_TYPE)
		{
			
			// Positive ids are real departments. Their children are fetched once at level + 1,
			// cached on the element, and then shown in place of the current list. This drills down
			// rather than expanding inline.
			if ( parentItem.getId() > 0) {
				ArrayList<DeptElement> childElements = parentItem.getChildElement();
				
				//首次查询该部门的子元素
				if (childElements == null)
				{
					int level = parentItem.getElementLevel() + 1;
					childElements = controller.getDeptElement(parentItem.getId(), level, parentItem);
					parentItem.setChildElements(childElements);
				}
				
				mtreeElements.clear();
				if (childElements != null && childElements.size() > 0) {
					ContactSortUtils.sortContact(childElements);
					mtreeElements.addAll(childElements);
				}
			}else {
				
				// Non-positive ids are the fixed entries added by AddFreqContactc: -1 favourite
				// contacts, -2 favourite departments (not sorted), -3 discussion groups, -4 fixed
				// groups.
				if ( parentItem.getId() == -1 ) {
					//收藏的联系人
					ArrayList<DeptElement> childElements = controller.getFavoriteContact(userid);
					mtreeElements.clear();
					if (childElements != null && childElements.size() > 0) {
						ContactSortUtils.sortContact(childElements);
						mtreeElements.addAll(childElements);
					}
				}else if( parentItem.getId() == -2 ){
					ArrayList<DeptElement> childElements = controller.getFavoriteDept(userid);
					mtreeElements.clear();
					if (childElements != null && childElements.size() > 0) {
						mtreeElements.addAll(childElements);
					}
				}else if( parentItem.getId() == -3 ){
					//常用讨论组
					if ( parentItem.getElementLevel()!= 0) {
						Intent intent = new Intent(context.getApplicationContext(), ChatActivity.class);
						intent.putExtra("subject", parentItem.getTitle());
						intent.putExtra("chatid", parentItem.getStringid());
						intent.putExtra("chattype", 1);
						startActivity(intent);
						return;
					}
					
					ArrayList<DeptElement> childElements = controller.getFreqGroup(userid);
					mtreeElements.clear();
					if (childElements != null && childElements.size() > 0) {
						ContactSortUtils.sortContact(childElements);
						mtreeElements.addAll(childElements);
					}
					
				}else if( parentItem.getId() == -4 ){
					//固定群组
					if ( parentItem.getElementLevel()!= 0) {
						Intent intent = new Intent(context.getApplicationContext(), ChatActivity.class);
						intent.putExtra("subject", parentItem.getTitle());
						intent.putExtra("chatid", parentItem.getStringid());
						intent.putExtra("chattype", 2);
						startActivity(intent);
						return;
					}
					
					ArrayList<DeptElement> childElements = controller.getFixGroup(userid);
					mtreeElements.clear();
					if (childElements != null && childElements.size() > 0) {
						ContactSortUtils.sortContact(childElements);
						mtreeElements.addAll(childElements);
					}
				}
			}
			
			
			//修改导航节点内容
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// The breadcrumb label is made of up to the first four characters of the title, one
			// per line, with the trailing newline removed. For example, "Finance Dept" becomes
			// "F\ni\nn\na".
			String title = parentItem.getTitle();
			int index_l = title.length();
			int index_third = 4;
			
			if (index_l > index_third) {
				index_l = index_third;
			}
			
			String label = "";
			for(int i=0;i<index_l;i++){
				label = label+title.substring(i,i+1)+"\n";
			}
			
			hashMap.put("ItemName", label.substring(0,label.length()-1));
			hashMap.put("ItemID", parentItem.getId());
			naviItems.add(hashMap);
			
			orgAdapter.notifyDataSetChanged();
			deptview.setSelection(0);
			naviItemAdapter.notifyDataSetChanged();
			
			// A real department asks the status thread to pull status for that department id with
			// mode 2. Category entries send the ids of the contacts now shown, with mode 3.
			if ( parentItem.getId() > 0 ) {
				int[] ids = { parentItem.getId() };
				
				if ( app.GetStatusThread() != null ) {
					app.GetStatusThread().SetPullStatus(2, ids);
				}
			}else {
				// Two passes are made: the first counts contacts so the array can be sized
				// exactly, and the second fills it. For example, 5 rows holding 3 contacts give an
				// array of length 3.
				int count = 0;
    			for (DeptElement item : mtreeElements) {
    				
    				//用户元素类型
    				if (item.getElementType() == DeptElement.CONTACT_TYPE)
    				{
    					count++;
    				}
    			}
    			
    			if (count > 0) {
	      			 int[] ids = new int[count];
					
	    			int j=0;
	    			for (DeptElement item : mtreeElements) {
	    				
	    				//用户元素类型
	    				if (item.getElementType() == DeptElement.CONTACT_TYPE)
	    				{
	    					ids[j] = item.getId();
							j++;
	    				}
	    			}
	    			
	    			if ( app.GetStatusThread() != null ) {
	    				app.GetStatusThread().SetPullStatus(3, ids);
					}
    			}
			}
		}else if (parentItem.getElementType() == DeptElement.CONTACT_TYPE) {
			
			// A contact row opens its detail screen, keyed by the element id.
			Intent intent = new Intent(context,ContactViewActivity.class);
			
			intent.putExtra("userid", parentItem.getId());
			
			context.startActivity(intent);
			
		}else if (parentItem.getElementType() == DeptElement.RECENTGROUP_TYPE) {

		}
	}
	
	/**
	 * 获取子元素资源索引
	 * @param parentElement 父对象元素
	 * @param child 子集合
	 * @return 子元素资源索引
	 */
	public int getScrollPosition (DeptElement parentElement, ArrayList<DeptElement> child)
	{
		int index = 0;
		int length = child.size();
		
		for (int i=0; i<length; i++)
		{
			DeptElement item = child.get(i);
			
			if (parentElement.getId() == item.getId())
			{
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	//移除其它的子元素
	private void removeChildElements(DeptElement element)
	{
		// Scans for top-level elements other than element that are still folded open, and collects
		// their descendants through removeChild. Those descendants are then removed from the list.
		ArrayList<DeptElement> removeElement = null;
		for (DeptElement item : mtreeElements)
		{
			//1、当前元素不是被点击的元素
			//2、当前元素为父元素
			//3、当前父元素为展开状态
			
			if (item != element
				&& 	item.getElementLevel() == 0
				&& item.isFold())
			{
				removeElement = removeChild(item, new ArrayList<DeptElement>());
			}
		}
		
		if (removeElement != null)
		{
			mtreeElements.removeAll(removeElement);
		}
	}
	
	//递归循环遍历，归宗出子对象元素
	private ArrayList<DeptElement> removeChild(DeptElement element, ArrayList<DeptElement> elements)
	{
		ArrayList<DeptElement> childElement = element.getChildElement();
		if (childElement != null)
		{
			elements.addAll(childElement);
			for (DeptElement deptItem : childElement)
			{
				removeChild(deptItem, elements);
			}
			
			element.setFold(false);
		}
		
		return elements;
	}
	
	@Override
	public void onClick(View v) {
		
		int viewId = v.getId();
		if (viewId == R.id.iv_clear_input) {
			cleanSearchBtn.setVisibility(View.GONE);
			searchText.setText("");
			resetTreeElement();
			showSearchMask();
			
		} else if (viewId == R.id.org_header_layout) {
			startActivity(new Intent(getActivity(), ServiceCodeActivity.class));
		} else if (viewId == R.id.search_button) {
			// Searching is blocked while login is pending. The search runs on the trimmed text,
			// with the progress bar shown in place of the clear button until onQueryResult hides
			// it.
			if ( ECloudApp.i().isLoginAndWait ) {
	    		return;
			}
			// 进行查询的时候不显示清空按钮，显示进度条
			cleanSearchBtn.setVisibility(View.INVISIBLE);
			loadingProgress.setVisibility(View.VISIBLE);
			// 隐藏软键盘
			try{
				InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			}catch(Exception e){
				e.printStackTrace();
			}
			controller.search(searchText.getText().toString().trim());
		}
	}
	
	//初始化部门元素
	private void resetTreeElement()
	{
		DBLog.write_V39_Mesage("resetTreeElement ECloudApp.i().isLoaded:"+ECloudApp.i().isLoaded);
		
        if ( ECloudApp.i().isLoginAndWait || ECloudApp.i().isLoaded) {
        	if (mtreeElements != null)
        	{
        		mtreeElements.clear();
        		
        		DBLog.write_V39_Mesage("resetTreeElement mtreeElements clear");
			} 
        	
        	AddFreqContactc();
        	orgAdapter.notifyDataSetChanged();
		}else {
			if (mtreeElements != null)
			{
				DBLog.write_V39_Mesage("resetTreeElement 2");
				
				mtreeElements.clear();
				ArrayList<DeptElement> elements = controller.getDeptElement(0,0,null);
				

				// If the controller returns null, the method stops with the list already cleared
				// and without notifying the adapter. The breadcrumbs and the freq-changed flag are
				// left as they were.
				if (elements == null)
				{
					return;
				}
				
				DBLog.write_V39_Mesage("resetTreeElement elements size:"+elements.size());
				
				for (DeptElement item : elements)
				{
					mtreeElements.add(item);
				}
				AddFreqContactc();
				
				orgAdapter.notifyDataSetChanged();
				 deptview.setSelection(0);
			}
			if (naviItems != null)
			{
				for (int i=naviItems.size() - 1; i > 0; i--)
				{
					naviItems.remove(i);
				}
				
				naviItemAdapter.notifyDataSetChanged();
			}
			navigation_layout.setVisibility(View.VISIBLE);
			
			// The root view reloads favourites on the next drill-down anyway, so a pending
			// favourites change no longer has to be handled in onResume.
			app.SetIsFreqConChanged(false);
		}
	}
	
	
	//添加收藏元素到部门树中
	public void AddFreqContactc()
	{ 
		for (int i = 0; i < mtreeElements.size(); i++) {
			if (mtreeElements.get(i).getTitle().startsWith("示例甲公司"))
			{
				mtreeElements.get(i).setTitle("集团");
			}else if (mtreeElements.get(i).getTitle().startsWith("示例乙公司"))
			{
				mtreeElements.get(i).setTitle("商业地产");
			}else if (mtreeElements.get(i).getTitle().startsWith("示例丙公司"))
			{
				mtreeElements.get(i).setTitle("文化集团");
			}
			
		}
		
		if ( app.GetCurrnetLang() == 0 ) 
		{
		DeptElement dept = new DeptElement(0,"",-1,0,null);
		mtreeElements.add(dept);
		mtreeElements.add( new DeptElement(Integer.parseInt("999996"),"小万",1,0,null) );
		DeptElement freqCon = new DeptElement(-1,"常用联系人",0,0,null);
		mtreeElements.add(freqCon);
		
		DeptElement freqDept = new DeptElement(-2,"常用部门",0,0,null);
		mtreeElements.add(freqDept);
		
		DeptElement branch = new DeptElement(0,"选择群组直接发起会话",-1,0,null);
		mtreeElements.add(branch);
		DeptElement freqGroup = new DeptElement(-3,"常用讨论组",0,0,null);
		mtreeElements.add(freqGroup);
		DeptElement fixGroup = new DeptElement(-4,"知信群",0,0,null);
		mtreeElements.add(fixGroup);
		}else {
		DeptElement dept = new DeptElement(0,"",-1,0,null);
			mtreeElements.add(dept);
			mtreeElements.add( new DeptElement(Integer.parseInt("999996"),"iRobot",1,0,null) );
			DeptElement freqCon = new DeptElement(-1,"Frequent contact",0,0,null);
			mtreeElements.add(freqCon);
			
			DeptElement freqDept = new DeptElement(-2,"Frequent contact Dept.",0,0,null);
			mtreeElements.add(freqDept);
			
			DeptElement branch = new DeptElement(0,"Choose a group to start chat directly",-1,0,null);
			mtreeElements.add(branch);
			DeptElement freqGroup = new DeptElement(-3,"My groups",0,0,null);
			mtreeElements.add(freqGroup);
			DeptElement fixGroup = new DeptElement(-4,"Fixed groups",0,0,null);
			mtreeElements.add(fixGroup);
		}
	}
	
	/**
	 * The directory is restored only when the search box is empty, so an active search result
	 * stays on screen.
	 */
	public void restore() {
		if (TextUtils.isEmpty(searchText.getText())) {
			resetTreeElement();
		}
		
	}
	@Override
	public void onListViewTouch() {
		hiddenSearchMask();
		
	}
	
	/**
	 * requestFocus followed by clearFocus takes focus away from the search field. The keyboard is
	 * hidden only when the field could take focus, but the mask is hidden in every case once
	 * searchText exists.
	 */
	public void hiddenSearchMask() {//隐藏遮罩
		if(searchText!=null) {
			if(searchText.requestFocus()) {
				searchText.clearFocus();
				
				try{
					InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			ivSearchMask.setVisibility(View.GONE);
		}
		
	}
	
	 // 显示遮罩
	private boolean isSwitch;
	/**
	 * The mask fades in only when the field can take focus, isSwitch is false, the mask is hidden
	 * and the text is empty. isSwitch is cleared after every call, so at most one call is skipped
	 * by it.
	 */
	private void showSearchMask() {
		if(searchText.requestFocus() && !isSwitch&&ivSearchMask.getVisibility() == View.GONE && TextUtils.isEmpty(searchText.getText())) {
			ivSearchMask.setVisibility(View.VISIBLE);
			Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.search_mask_alpha);
			ivSearchMask.startAnimation(ani);
		}
		isSwitch = false;
	}
	
	
	/**
	 * Depth below the root: 0 at the root and 2 after two drill-downs. It also returns 0 after
	 * onDestroy has cleared naviItems.
	 */
	public int GetNaviLevel()
	{
		if (naviItems != null)
		{
			return naviItems.size() - 1;
		}
		return 0;
	}
	
	/**
	 * Goes back one level. For example, with [root, A(12), B(34)], index is 1 and parentid is 12,
	 * so B is removed and A's children are reloaded. When index is 0, the full root view is
	 * rebuilt instead.
	 */
	public void NaviShrink()
	{
		if (naviItems == null || naviItems.size()<2)
		{
			return;
		}
		
		int index = naviItems.size() - 2;
		HashMap<String, Object> item = naviItems.get(index);
		int parentid = (Integer)item.get("ItemID");
		
		//移除最后一个元素
		naviItems.remove(naviItems.size() - 1);
		
		if (index == 0)
		{
			naviItemAdapter.notifyDataSetChanged();
			resetTreeElement();
		}
		else
		{
			openByParentid(parentid, index);
		}
	}
	
	/**
	 * Reloads the list for the breadcrumb at index level. A positive id builds a temporary parent
	 * from the crumb's vertical label and fetches its children at that level. Ids -2 and -4 reload
	 * only when level is 1. Any other id leaves the list empty.
	 */
	private void openByParentid(int parentid, int level)
	{
		ArrayList<DeptElement> elements = null;

		if (parentid > 0)
		{
			DeptElement parentItem = new DeptElement(parentid, (String)naviItems.get(level).get("ItemName"),0, level - 1, null);
			elements = controller.getDeptElement(parentid, level, parentItem);
			parentItem.setChildElements(elements);
			
		}else if ( parentid == -2 ) {
			if ( level == 1 ) {
				elements = controller.getFavoriteDept(userid);
			}
			
		}else if ( parentid == -4 ) {
			if ( level == 1 ) {
				elements = controller.getFixGroup(userid);
				if (elements != null && elements.size() > 0) {
					ContactSortUtils.sortContact(elements);
				}
			}
			
		}
		
		mtreeElements.clear();
		if (elements != null && elements.size() > 0) {
			ContactSortUtils.sortContact(elements);
			mtreeElements.addAll(elements);
		}
		
		naviItemAdapter.notifyDataSetChanged();
		orgAdapter.notifyDataSetChanged();
		
		deptview.setSelection(0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Labels are localized for languages 0 and 1 only, and other values keep the current text.
		if ( ECloudApp.i().GetCurrnetLang() == 0 ) {
			setTopTitle("通讯录");
			
			searchBtn.setText("搜索");
			searchText.setHint("搜索(请至少输入2个关键字)");
		}else if ( ECloudApp.i().GetCurrnetLang() == 1 ) {
			setTopTitle("Contacts");
			
			searchBtn.setText("Search");
			searchText.setHint("Search(2 chars or more)");
		}

		
		if ( ECloudApp.i().isLoginAndWait ) {
    		return;
		}
		
		orgAdapter.notifyDataSetChanged();
		
		DBLog.write_V39_Mesage("onResume 1");
		
		// Favourite contacts are reloaded only when the view sits exactly one level below the root
		// under the favourites crumb (id -1). The change flag is cleared only in that case, so it
		// stays set until that view is visible.
		if(app.GetIsFreqConChanged()){
			//修改了常用联系人
			
			//如果当前是常用联系人节点的子节点
			if (naviItems.size() == 2)
			{
				HashMap<String, Object> item = naviItems.get(1);
				int itemId = (Integer)item.get("ItemID");
				if (itemId == -1)
				{
					DBLog.write_V39_Mesage("onResume 2");
					
					ArrayList<DeptElement> elements = controller.getFavoriteContact(userid);
					if (elements!= null) {
						DBLog.write_V39_Mesage("onResume elements.size:"+elements.size());
					}
					
					mtreeElements.clear();
					if (elements != null && elements.size() > 0) {
						ContactSortUtils.sortContact(elements);
						mtreeElements.addAll(elements);
					}
					orgAdapter.notifyDataSetChanged();
					deptview.setSelection(0);
					app.SetIsFreqConChanged(false);
				}
			}
		}
	}

	@Override
	protected void call() {
		hiddenSearchMask();
		Intent intent = new Intent(context.getApplicationContext(),
				ContactSelectActivity.class);
		intent.putExtra("chattype", -1);
		intent.putExtra("origin", ContactSelectActivity.ORIGIN_CHAT);
		intent.putExtra("value","");
		intent.putExtra("navi_items", naviItems);
		
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intentSelectContact) {
		super.onActivityResult(requestCode, resultCode, intentSelectContact);
		// Any result other than Activity.RESULT_OK opens no chat.
		if (resultCode == Activity.RESULT_OK) {
			int chattype = intentSelectContact.getIntExtra("chattype", 0);
			String chatid = intentSelectContact.getStringExtra("chatid");
			
			String subject = intentSelectContact.getStringExtra("subject");
			Intent intent = new Intent(context.getApplicationContext(),
					ChatActivity.class);
			intent.putExtra("subject", subject);
			intent.putExtra("chatid", chatid);
			intent.putExtra("chattype", chattype);
			startActivity(intent);
		}
	}
	
	@Override
	public void notifyUserStatus(Map userStatus) {
		// Status updates are handed to userStatusHandler, so the list refresh runs on the looper
		// of the thread that ran initData.
		Message msg = userStatusHandler.obtainMessage();
		msg.obj = userStatus;
		msg.what = 0;
		userStatusHandler.sendMessage(msg);
	}
	
	/**
	 * Static so it holds no reference to the fragment. It keeps only the list and adapter it was
	 * built with, which initData replaces together.
	 */
	private static class UserStatusHandler extends Handler {
		private ArrayList<DeptElement> elementList;
		private OrganizationAdapter adapter;
		
		public UserStatusHandler(ArrayList<DeptElement> elementList, OrganizationAdapter adapter) {
			this.elementList = elementList;
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			Map userStatus = (Map) msg.obj;
			int size = elementList.size();
			for (int i = 0; i < size; i++) {
				DeptElement item = elementList.get(i);
				if ( item.getElementType() == DeptElement.CONTACT_TYPE ) {
					// Keys are compared through an autoboxed Integer id, so the map must be keyed
					// by Integer for a match. One matching contact is enough to refresh the whole
					// list once.
					if (userStatus.containsKey(item.getId())) {
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}


	/**
	 * Non-static so it can read the fragment's naviItems directly. Every row is inflated fresh,
	 * and convertView is never reused.
	 */
	class NaviAdapter extends BaseAdapter
	{
		private Context context;
		private LayoutInflater inflater;
		
		public NaviAdapter(Context context)
		{
			super();
			this.context = context;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return naviItems.size();
		}

		@Override
		public Object getItem(int position) {
			return naviItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View nodeview = inflater.inflate(R.layout.im_dept_navinode, null);
			TextView nodeTitle = (TextView)nodeview.findViewById(R.id.ItemTitle);
			nodeTitle.setText((String)naviItems.get(position).get("ItemName"));
			
			// The root gets a next-style background only when deeper crumbs follow. Middle crumbs
			// get son_next, and the last non-root crumb gets son_normal. A lone root keeps the
			// layout's default look.
			if(position == 0 && naviItems.size() > 1)
			{
				nodeTitle.setBackgroundResource(R.drawable.root_next);
			}else if(position < naviItems.size() - 1)
			{
				nodeTitle.setTextColor(context.getResources().getColor(R.color.black));
				nodeTitle.setBackgroundResource(R.drawable.son_next);
			}else if(position == naviItems.size() - 1 && position > 0)
			{
				nodeTitle.setTextColor(context.getResources().getColor(R.color.black));
				nodeTitle.setBackgroundResource(R.drawable.son_normal);
			}
			return nodeview;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Rows with these three ids get no context dialog. The method always returns true, so a
		// long press never also triggers an item click.
		DeptElement parentItem = mtreeElements.get(position);
		//这些ID的节点不弹出上下文菜单
		if (parentItem.getId()==Integer.valueOf("490000") 
				|| parentItem.getId()==Integer.valueOf("999996") 
				|| parentItem.getId()==Integer.valueOf("131499")) {
			
			return true;
		}
		controller.showContextDialog(parentItem);
		return true;
	}
	
	@Override
	public void removeFreqContact(DeptElement element) {
		
		// Removes the row only while the view is exactly one level below the root under favourite
		// contacts (-1). Otherwise the removed item is not on screen and the list is left as it
		// is.
		if (naviItems.size() == 2)
		{
			HashMap<String, Object> item = naviItems.get(1);
			int itemId = (Integer)item.get("ItemID");
			if (itemId == -1)
			{
				mtreeElements.remove(element);
				orgAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void removeFreqDept(DeptElement element) {
		// Same guard as removeFreqContact, for the favourite departments crumb (-2).
		if (naviItems.size() == 2)
		{
			HashMap<String, Object> item = naviItems.get(1);
			int itemId = (Integer)item.get("ItemID");
			if (itemId == -2)
			{
				mtreeElements.remove(element);
				orgAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void removeCommonGroup(DeptElement element) {
		// Same guard, for the discussion groups crumb (-3).
		if (naviItems.size() == 2)
		{
			HashMap<String, Object> item = naviItems.get(1);
			int itemId = (Integer)item.get("ItemID");
			if (itemId == -3)
			{
				mtreeElements.remove(element);
				orgAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public View getView() {
		return view;
	}


	public void release() {}
	
	/**
	 * Created with the fragment and handed to the AlbumContentObserver in onActivityCreated. Each
	 * message simply redraws the list so changed images appear.
	 */
	private Handler albumUpdateHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			orgAdapter.notifyDataSetChanged();
		};
	};
	
	private AlbumContentObserver albumDownListener;
}
