/*
 * Lets the user pick contacts, departments or groups and returns the picks to the caller, either
 * by browsing a tree one level at a time or by filtering on rank, post and region. A ViewPager
 * holds two pages. Page 0 has the drill-down list, a vertical breadcrumb (naviItems) and a keyword
 * search box. Page 1 has the filter controls and a result list that expands in place.
 * ChatContactSelectController shares the contactList and selectDeptElement instances with this
 * class, fills or searches them, and reports back through the ChatContactSelectScreen callbacks.
 * After every change to checked state, the activity redraws the strip of selected members,
 * refreshes the adapters and asks the controller to recompute check status.
 */
package com.mirero.ecloud.im.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.ContactSelectViewPager;
import com.mirero.ecloud.component.FixedSpeedScroller;
import com.mirero.ecloud.component.LinearLayoutScroller;
import com.mirero.ecloud.component.TouchListView;
import com.mirero.ecloud.controller.ChatContactSelectController;
import com.mirero.ecloud.im.activity.adapter.ContactSelectAdapter;
import com.mirero.ecloud.im.activity.adapter.ContactSelectPagerAdapter;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.RegionResult;
import com.mirero.ecloud.model.UserRank;
import com.mirero.ecloud.model.UserWork;
import com.mirero.ecloud.service.AlbumContentObserver;
import com.mirero.ecloud.ui.ChatContactSelectScreen;
import com.mirero.ecloud.utils.ContactSortUtils;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class ContactSelectActivity extends BaseActivity implements
		ChatContactSelectScreen, View.OnClickListener, TouchListView.TouchEventListener {
	public static final String TAG = "ContactSelectActivity";
	/**
	 * Values for the "origin" extra. ORIGIN_CHAT is the default when the extra is absent, and
	 * ORIGIN_BROADCAST stops bindSelectedView from drawing the selected-member strip.
	 */
	public static final int ORIGIN_CHAT = 2;
	public static final int ORIGIN_SCHEDULE = 1;
	public static final int ORIGIN_FAVORITE = 3;// 收藏
	public static final int ORIGIN_BROADCAST = 4;// 广播

	private Button buttonOK;
	private TextView titletv;
	/**
	 * Rows shown on page 0. The controller holds this same list object, so it is always cleared
	 * and refilled in place and never reassigned.
	 */
	private ArrayList<DeptElement> contactList;
	private ArrayList<DeptElement> searchList;
	/**
	 * Checked elements kept in compact form: when every child of a parent is checked,
	 * refreshRootElement replaces the children with the parent. The controller holds the same set.
	 */
	private HashSet<DeptElement> selectDeptElement;
	private ChatContactSelectController controller;
	private ContactSelectAdapter adapter;
	private ContactSelectAdapter searchAdapter;
	protected ImageButton checkButton;
	protected TextView searchBtn;
	private Button back2ContactBtn;
	private Button cancelBtn;
	private AlbumContentObserver albumDownListener;
	private int origin;
	private LayoutInflater inflater = null;
	/**
	 * Avatars for members shown in the selected strip, keyed by user id. bindSelectedView moves a
	 * bitmap here from nowImageCache so that recycling nowImageCache on navigation cannot destroy
	 * a bitmap the strip still displays.
	 */
	private HashMap<Integer, Bitmap> imageCache;
	/**
	 * Avatars for the contacts in the level currently shown. It is refilled, and its old bitmaps
	 * recycled, on each navigation and each album change.
	 */
	private HashMap<Integer, Bitmap> nowImageCache;
	/**
	 * True while the filter area of page 1 is scrolled away so the result list fills the page.
	 */
	private boolean isFold = false;
	/**
	 * Last value passed to setCheckAllButton. It decides whether the check-all button removes or
	 * adds every element of the current level.
	 */
	private boolean isAllchose = false;
	/**
	 * Replacement scroller injected into the ViewPager by reflection in initData.
	 */
	private FixedSpeedScroller mScroller;

	// 页面1
	private TouchListView listView;
	private EditText searchText;
	private ImageView cleanBtn;
	private ImageView ivSearchMask;
	private ProgressBar searchProgress;
	private LinearLayout filterButton;
	private View navigation_layout;
	private ListView naviView;
	/**
	 * Breadcrumb entries. Each map has "ItemName" (text with one character per line for a vertical
	 * column) and "ItemID" (the element id, with -1 for the root and negative ids for the shortcut
	 * folders). Position 0 is the root.
	 */
	private ArrayList<HashMap<String, Object>> naviItems;
	private NaviAdapter naviItemAdapter;
	private LinearLayout selected_view;
	private HorizontalScrollView scrollview;

	// 页面2
	private LinearLayoutScroller contentlayout;
	private LinearLayout searchLayout; // 上半部分设置
	private RelativeLayout resultLayout; // 下半部分
	private TextView tvRank;
	private TextView tvWork;
	private ImageView ivExpan;
	private RelativeLayout expanLayout;

	private LinearLayout regionLayout;
	private ListView searchListView; // 显示查询结果

	/**
	 * Read from the intent. When true, startChat also opens ChatActivity itself instead of only
	 * returning a result.
	 */
	private boolean isFromOA = false;
	
	/**
	 * rankNameArray, rankSelectFlag and ranks share indexes, and so do the three work arrays, so
	 * index i in a flag array selects entry i of the matching list.
	 */
	private String[] rankNameArray;// 职级名字
	private boolean[] rankSelectFlag;// 职级选择情况
	private ArrayList<UserRank> ranks;// 职级
	private String[] workNameArray;// 职务名字
	private boolean[] workSelectFlag;// 职务选择情况
	private ArrayList<UserWork> works;// 职务
	/**
	 * Regions in display order. Each one is shown as a label view in regionLayout whose tag is the
	 * RegionResult.
	 */
	private ArrayList<RegionResult> regions;// 选择的区域
	/**
	 * Set when an existing region label is tapped for editing. When it is null, the next
	 * RegionSelectActivity result is added as a new region.
	 */
	private RegionResult selectRegion;// 当前操作的区域
	
	// ViewPager
	private ContactSelectViewPager viewPager;
	private ContactSelectPagerAdapter viewPagerAdapter;
	private View selectView, searchView;
	private ArrayList<View> switchList;
	/**
	 * Elements opened by tapping, newest first, because contactItemClick inserts at index 0.
	 */
	private ArrayList<DeptElement> unfoldNode;

	/* 初始化双页面 */
	private void initData() {
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageCache = new HashMap<Integer, Bitmap>();
		nowImageCache = new HashMap<Integer, Bitmap>();
		checkButton = (ImageButton) findViewById(R.id.function_button);
		checkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles according to the last setCheckAllButton call, so the icon and the action
				// stay in step.
				if (isAllchose) {
					controller.removeAllNowElements(contactList);
				} else {
					controller.checkAllNowElements(contactList);
				}
			}
		});
		back2ContactBtn = (Button) findViewById(R.id.back2ContactBtn);
		back2ContactBtn.setVisibility(View.GONE);
		back2ContactBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back to page 0 hides this button again and restores the contact title that
				// the filter button replaced.
				back2ContactBtn.setVisibility(View.GONE);
				viewPager.setCurrentItem(0);
				titletv.setText(R.string.chat_add_title_lable);
			}
		});
		cancelBtn=(Button)findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		titletv=(TextView)findViewById(R.id.titletv);
		titletv.setText(R.string.chat_add_title_lable);
		LayoutInflater inflater = this.getLayoutInflater();
		selectView = inflater.inflate(R.layout.im_contact_select_1, null);
		searchView = inflater.inflate(R.layout.im_contact_select_2, null);

		switchList = new ArrayList<View>();
		switchList.add(selectView);
		switchList.add(searchView);

		Intent intent = getIntent();
		origin = intent.getIntExtra("origin", ORIGIN_CHAT);
		int chattype = intent.getIntExtra("chattype", 0);
		String value = intent.getStringExtra("value");
		contactList = new ArrayList<DeptElement>();
		unfoldNode = new ArrayList<DeptElement>();
		selectDeptElement = new HashSet<DeptElement>();
		// The controller receives the same list and set instances, so changes on either side are
		// seen by both.
		controller = new ChatContactSelectController(this, contactList,
				selectDeptElement, this);
		System.out.println("3333添加人员测试======>>>value:"+value);
		controller.initialization(origin, chattype, value);
		buttonOK = (Button) findViewById(R.id.btn_ok);
		// The button label starts with a count of "(0)"; bindSelectedView rewrites it with the
		// selection map's size.
		buttonOK.setText(String.format(
				this.getResources().getString(R.string.ok_lable), "(" + "0"
						+ ")"));
		buttonOK.setOnClickListener(this);
		selected_view = (LinearLayout) findViewById(R.id.contact_selected_view);
		scrollview = (HorizontalScrollView) findViewById(R.id.hscroll_view);

		// 初始化两个页面
		initSelectView();
		initSearchView();

		// ViewPager
		viewPager = (ContactSelectViewPager) findViewById(R.id.viewpager);
		viewPagerAdapter = new ContactSelectPagerAdapter(switchList);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(0);
		// Replaces ViewPager's private mScroller with a FixedSpeedScroller using an accelerating
		// interpolator, which changes how page switches animate. If the field lookup or the
		// assignment fails, the stack trace is printed and the default scroller stays.
		try {
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			mScroller = new FixedSpeedScroller(viewPager.getContext(),
					new AccelerateInterpolator());
			mField.set(viewPager, mScroller);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// The observer reports changes under the album URI and its descendants to
		// albumUpdateHandler. onDestroy unregisters it.
		albumDownListener = new AlbumContentObserver(albumUpdateHandler);
		getContentResolver().registerContentObserver(
				Contact.Contacts.CONTENT_URI_ALBUM, true, albumDownListener);

		// A breadcrumb passed in the intent replaces the root-only list built in initSelectView.
		// NaviAdapter reads the field, so it shows the new list. With more than one entry, the
		// deepest level is opened at once.
		if (intent.hasExtra("navi_items")) {
			naviItems = (ArrayList<HashMap<String, Object>>) intent
					.getSerializableExtra("navi_items");
			if (naviItems.size() > 1) {
				int pos = naviItems.size() - 1;
				openByParentid(
						(Integer) naviItems.get(pos).get("ItemID"), pos);
			}
		}		
		isFromOA = intent.getBooleanExtra("isFromOA", false);
	}

	/**
	 * Shortens titles that start with one of three fixed prefixes, then appends the fixed shortcut
	 * rows: a blank label, the folders -1 and -2, a second label, and the folders -3 and -4. These
	 * rows are in Chinese when GetCurrnetLang returns 0 and in English otherwise. Callers clear
	 * and refill contactList from getInitializeList before calling this method, so the rows are
	 * never doubled.
	 */
	public void AddFreqContactc() {
		// 数据库如果有相同的title去除包含字符，减少目录长度
		for (int item = 0; item < contactList.size(); item++) {
			// Prefix matching: any title that begins with the long name gets the short label,
			// however it continues.
			if (contactList.get(item).getTitle().startsWith("大连万达集团")) {
				contactList.get(item).setTitle("集团");
			} else if (contactList.get(item).getTitle().startsWith("大连万达商业地产")) {
				contactList.get(item).setTitle("商业地产");
			} else if (contactList.get(item).getTitle().startsWith("北京万达文化产业集团")) {
				contactList.get(item).setTitle("文化集团");
			}
		}
		if (app.GetCurrnetLang() == 0)// 如果是中文
		{
			// Label rows have id 0 and LABEL_TYPE. Item clicks ignore them, so they act only as
			// section headers.
			DeptElement deptelement0 = new DeptElement(0, "", DeptElement.LABEL_TYPE,
					0, null);
			contactList.add(deptelement0);
			contactList.add(new DeptElement(-1, "常用联系人", DeptElement.DEPT_TYPE,
					0, null));

			contactList.add(new DeptElement(-2, "常用部门", DeptElement.DEPT_TYPE,
					0, null));
			DeptElement deptelement = new DeptElement(0, "选择群组直接发起会话",
					DeptElement.LABEL_TYPE, 0, null);
			contactList.add(deptelement);
			contactList.add(new DeptElement(-3, "常用讨论组", DeptElement.DEPT_TYPE,
					0, null));
			
			contactList.add(new DeptElement(-4, "华信群", DeptElement.DEPT_TYPE,
					0, null));
		} else {
			DeptElement deptelement0 = new DeptElement(0, "", DeptElement.LABEL_TYPE,
					0, null);
			contactList.add(deptelement0);
			contactList.add(new DeptElement(-1, "Frequent contact", DeptElement.DEPT_TYPE,
					0, null));

			contactList.add(new DeptElement(-2, "Frequent contact Dept.",
					DeptElement.DEPT_TYPE, 0, null));
			DeptElement deptelement = new DeptElement(0,
					"Choose a group to start chat directly", DeptElement.LABEL_TYPE, 0, null);
			contactList.add(deptelement);
			contactList.add(new DeptElement(-3, "My groups", DeptElement.DEPT_TYPE,
					0, null));
			
			contactList.add(new DeptElement(-4, "Fixed groups", DeptElement.DEPT_TYPE,
					0, null));
		}

		// Turns showUserDept off for every row, including the rows that came from the controller.
		for (DeptElement element : contactList) {
			element.setShowUserDept(false);
		}
	}

	/**
	 * Sets up page 0: the contact list and its adapter, the keyword search box with its mask and
	 * progress, the filter button, and the breadcrumb with its single root entry.
	 */
	private void initSelectView() {
		AddFreqContactc();

		// 第一个页面
		searchBtn = (TextView) selectView.findViewById(R.id.search_button);
		// Stays disabled until the box holds more than one character; the text watcher enables it.
		searchBtn.setEnabled(false);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cleanBtn.setVisibility(View.INVISIBLE);
				searchProgress.setVisibility(View.VISIBLE);
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchText.getWindowToken(),
							0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The result arrives later through onQueryResult, which hides the progress again.
				controller.searchUser(searchText.getText().toString().trim());
			}
		});
		listView = (TouchListView) selectView.findViewById(R.id.lvContactView);
		adapter = new ContactSelectAdapter(this, contactList,
				controller.getSelectContacts(), contactCheckBoxClick);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(contactItemClick);
		listView.setTouchEventListener(this);
		controller.checkStatus(contactList);

		searchText = (EditText) selectView.findViewById(R.id.et_search);
		cleanBtn = (ImageView) selectView.findViewById(R.id.iv_clear_input);
		ivSearchMask = (ImageView) selectView.findViewById(R.id.ivSearchMask);
		searchProgress = (ProgressBar) selectView
				.findViewById(R.id.loading_progress);

		// Returning true makes the mask consume the touch as well as dismiss itself.
		ivSearchMask.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hiddenSearchMask();
				return true;
			}
		});
		// Returning false lets the EditText still take focus and place the cursor after the mask
		// is shown.
		searchText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showSearchMask();
				return false;
			}
		});
		searchText.addTextChangedListener(new TextWatcher() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each setText call in this method re-enters the listener with the shortened text.
				// A lone newline is simply erased.
				if (s.toString().equals("\n")) {
					searchText.setText("");
					return;
				}
				// Text that is empty or only whitespace returns to the root level, stops any
				// running search and shows the mask again.
				if (s.length() == 0 || s.toString().trim().length() == 0) {
					searchBtn.setEnabled(false);
					searchBtn.setTextColor(getResources().getColor(
							R.color.search_gray));
					searchProgress.setVisibility(View.GONE);
					cleanBtn.setVisibility(View.GONE);
					navigation_layout.setVisibility(View.VISIBLE);
					onNaviItemClick(0);
					showSearchMask();
					controller.StopSearch();
					return;
				}
				if (s.length() > 0) {
					String edit = s.toString();
					// end is the text from the change position onward. If ConstantModel.isSymbol
					// rejects it, the text is cut back to what came before the change.
					String end = edit.substring(start);
					// 输入为非符号直接撤销输入
					if (!ConstantModel.isSymbol(end)) {
						searchText.setText(edit.substring(0, start));
						searchText.setSelection(start);
						return;
					}
					// 输入为换行符则执行查询
					if (end.equals("\n")) {
						searchText.setText(edit.substring(0, start));
						searchText.setSelection(start);
						int len = edit.substring(0, start).length();
						if (len >= 2) {
							cleanBtn.setVisibility(View.INVISIBLE);
							searchProgress.setVisibility(View.VISIBLE);
							try {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										searchText.getWindowToken(), 0);
							} catch (Exception e) {
								e.printStackTrace();
							}
							controller.searchUser(edit.substring(0, start)
									.trim());
						}
					}
					// 1个字触发返回
					if (searchText.getText().length() == 1) {
						searchBtn.setEnabled(false);
						searchBtn.setTextColor(getResources().getColor(
								R.color.search_gray));
						searchProgress.setVisibility(View.GONE);
						cleanBtn.setVisibility(View.VISIBLE);
						navigation_layout.setVisibility(View.VISIBLE);
						onNaviItemClick(0);
						showSearchMask();
						controller.StopSearch();
						return;
					}
				}
				// Two or more characters hide the mask and enable the search button.
				if (s.length() > 1) {
					ivSearchMask.setVisibility(View.GONE);
					searchBtn.setEnabled(true);
					searchBtn.setTextColor(getResources().getColor(
							R.color.search));
				} else if (s.length() == 0) {
					searchBtn.setEnabled(false);
					searchBtn.setTextColor(getResources().getColor(
							R.color.search_gray));

					controller.StopSearch();
					cleanBtn.setVisibility(View.GONE);
					showSearchMask();
					contactList.clear();
					contactList.addAll(controller.getInitializeList());
					AddFreqContactc();
					adapter.notifyDataSetChanged();
					controller.checkStatus(contactList);

					if (naviItems != null) {
						for (int i = naviItems.size() - 1; i > 0; i--) {
							naviItems.remove(i);
						}
						naviItemAdapter.notifyDataSetChanged();
					}
					navigation_layout.setVisibility(View.VISIBLE);
				}else{
					searchBtn.setEnabled(false);
					searchBtn.setTextColor(getResources().getColor(
							R.color.search_gray));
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

		cleanBtn.setOnClickListener(this);

		filterButton = (LinearLayout) selectView
				.findViewById(R.id.filter_button);
		filterButton.setOnClickListener(this);

		navigation_layout = selectView.findViewById(R.id.navigation_layout);

		naviView = (ListView) selectView.findViewById(R.id.lv_navigation);
		naviView.setVerticalScrollBarEnabled(true);
		naviItems = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> item = new HashMap<String, Object>();
		// The root label is written one character per line to fit the narrow vertical breadcrumb
		// column.
		if (app.GetCurrnetLang() == 0) {
			item.put("ItemName", "通\n讯\n录");
		} else {
			item.put("ItemName", "C\no\nn\nt");
		}
		item.put("ItemID", -1);
		naviItems.add(item);
		naviItemAdapter = new NaviAdapter(this);
		naviView.setAdapter(naviItemAdapter);
		naviView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				onNaviItemClick(pos);
			}

		});
	}

	/**
	 * Sets up page 1: the collapsible filter area, the result list, and the rank and post name
	 * arrays built from the controller's lists for the multi-choice dialogs.
	 */
	private void initSearchView() {
		contentlayout = (LinearLayoutScroller) searchView
				.findViewById(R.id.contentlayout);
		searchLayout = (LinearLayout) searchView
				.findViewById(R.id.search_layout);
		resultLayout = (RelativeLayout) searchView
				.findViewById(R.id.result_layout);
		tvRank = (TextView) searchView.findViewById(R.id.tv_rank);
		tvWork = (TextView) searchView.findViewById(R.id.tv_work);
		ivExpan = (ImageView) searchView.findViewById(R.id.ivExpan);
		expanLayout = (RelativeLayout) searchView
				.findViewById(R.id.expan_layout);
		regionLayout = (LinearLayout) searchView
				.findViewById(R.id.region_list_layout);
		searchListView = (ListView) searchView.findViewById(R.id.searchListView);
		searchList = new ArrayList<DeptElement>();
		// Uses the same selection map as the page-0 adapter, so a pick made on either page shows
		// as checked on both.
		searchAdapter = new ContactSelectAdapter(this, searchList,
				controller.getSelectContacts(), searchCheckBoxClick);
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(searchViewItemClick);
		// 职级
		ranks = controller.getRank(companyid);
		// Arrays are sized to the lists, and every flag starts false, meaning no rank is selected.
		rankNameArray = new String[ranks.size()];
		rankSelectFlag = new boolean[ranks.size()];
		for (int i = 0; i < ranks.size(); i++) {
			rankNameArray[i] = ranks.get(i).getRankname();
			rankSelectFlag[i] = false;
		}
		// 职务
		works = controller.getWorks(companyid);
		workNameArray = new String[works.size()];
		workSelectFlag = new boolean[works.size()];
		for (int i = 0; i < works.size(); i++) {
			workNameArray[i] = works.get(i).getWorkname();
			workSelectFlag[i] = false;
		}
		// 区域
		regions = new ArrayList<RegionResult>();
	}

	/**
	 * The layout must be set before initData, which looks up views by id.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_contact_select);
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.onDestroy();
		getContentResolver().unregisterContentObserver(albumDownListener);
		cleanImageCache();
		cleanNowImageCache();
	}

	/**
	 * Collapses a node recursively: clears its fold flag, drops it from unfoldNode and removes
	 * every descendant from contactList.
	 */
	private void removeChildDept(DeptElement el) {
		el.setFold(false);
		unfoldNode.remove(el);
		ArrayList<DeptElement> element = el.getChildElement();
		if (element != null) {
			this.contactList.removeAll(element);
			for (DeptElement e : element) {
				removeChildDept(e);
			}
		}
	}

	/**
	 * Same recursive collapse as removeChildDept, but for the search list; unfoldNode is left
	 * alone.
	 */
	private void removeSearchChildDept(DeptElement el) {
		el.setFold(false);
		ArrayList<DeptElement> element = el.getChildElement();
		if (element != null) {
			this.searchList.removeAll(element);
			for (DeptElement e : element) {
				removeSearchChildDept(e);
			}
		}
	}

	/**
	 * Unchecks the chain of checked ancestors above encoreEle, starting from the top, and stops at
	 * the first unchecked ancestor. For A>B>C with A and B checked, unchecking C clears A, then B.
	 */
	private void refreshSearchRootElement(DeptElement encoreEle) {
		DeptElement currentEle = encoreEle.getParentElement();
		if (currentEle != null) {
			if (currentEle.isChecked()) {
				refreshSearchRootElement(currentEle);
				currentEle.setChecked(false);
			}
		}

	}

	/**
	 * Runs after encoreEle was added to selectDeptElement. If every sibling is now in the set, the
	 * parent is marked checked and replaces them, and the check repeats one level up. For parent D
	 * with children x and y, where y was already selected and x is just added, the set {x, y}
	 * becomes {D}.
	 */
	private void refreshRootElement(DeptElement encoreEle) {
		DeptElement currentEle = encoreEle.getParentElement();
		if (currentEle != null) {
			ArrayList<DeptElement> elements = currentEle.getChildElement();
			if (this.selectDeptElement.containsAll(elements)) {
				currentEle.setChecked(true);
				this.selectDeptElement.removeAll(elements);
				this.selectDeptElement.add(currentEle);
				refreshRootElement(currentEle);
			}
		}
	}

	/**
	 * Keeps selectDeptElement in compact form. When checking, it removes checked descendants,
	 * since the element itself will represent them. When unchecking under a checked parent, it
	 * swaps the parent for its other children and repeats upward. For P {a, b, c} checked,
	 * unchecking b turns {P} into {a, c}.
	 */
	private void refreshSelected(DeptElement currentEle, boolean checkedFlag) {
		if (checkedFlag) {
			ArrayList<DeptElement> delements = currentEle.getChildElement();
			if (delements != null) {
				for (DeptElement el : delements) {
					if (el.isChecked()) {
						this.selectDeptElement.remove(el);
						refreshSelected(el, checkedFlag);
					}
				}
			}
		} else {
			DeptElement delement = currentEle.getParentElement();
			if (delement != null && delement.isChecked()) {
				this.selectDeptElement.remove(delement);
				delement.setChecked(false);
				ArrayList<DeptElement> delements = delement.getChildElement();
				if (delements != null) {
					for (DeptElement el : delements) {
						if (!el.equals(currentEle)) {
							this.selectDeptElement.add(el);
						}
					}
				}
				refreshSelected(delement, checkedFlag);
			}
		}
	}

	/**
	 * 初始化并绑定选中的用户
	 */
	private void bindSelectedView(boolean scrollEnd) {
		selected_view.removeAllViews();
		HashMap<Integer, String> map = controller.getSelectContacts();
		if (origin != ORIGIN_BROADCAST) {
			for (@SuppressWarnings("rawtypes")
			Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
				View v = inflater.inflate(R.layout.im_contact_select_item, null);
				ImageView image = (ImageView) v.findViewById(R.id.iv_user_icon);
				TextView nameTextView = (TextView) v
						.findViewById(R.id.tv_user_name);
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) iter.next();
				// An avatar is taken from imageCache first. Otherwise it is moved out of
				// nowImageCache so a later cleanNowImageCache will not recycle it.
				if (imageCache.containsKey(entry.getKey())) {
					Bitmap bm = imageCache.get(entry.getKey());
					if (bm != null)
						image.setImageBitmap(bm);
				} else if (nowImageCache.containsKey(entry.getKey())) {
					Bitmap bm = nowImageCache.get(entry.getKey());
					if (bm != null) {
						imageCache.put((Integer) entry.getKey(), bm);
						nowImageCache.remove(entry.getKey());
						image.setImageBitmap(bm);
					}
				}
				nameTextView.setText((CharSequence) entry.getValue());
				v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				v.setOnClickListener(new MemberRemoveListener((Integer) entry
						.getKey()));
				selected_view.addView(v);
			}
			if (scrollEnd) {
				// Posting defers the scroll until the new children are laid out, so scrolling to
				// the right edge brings the newest member into view.
				scrollview.post(new Runnable() {
					@Override
					public void run() {
						scrollview.fullScroll(View.FOCUS_RIGHT);
					}
				});
			}
		}

		// The count is the map size; for example, three picks insert "(3)" into the ok_lable
		// format.
		buttonOK.setText(String.format(
				this.getResources().getString(R.string.ok_lable),
				"(" + map.size() + ")"));
	}

	/**
	 * Click handler for a member in the strip. It removes that id from the controller's selection
	 * map, then refreshes the list, redraws the strip without scrolling and rechecks status.
	 */
	class MemberRemoveListener implements View.OnClickListener {
		private int key;

		public MemberRemoveListener(int key) {
			this.key = key;
		}

		@Override
		public void onClick(View v) {
			// key is boxed to an Integer, so the map's remove(Object) drops the entry for that id.
			controller.getSelectContacts().remove(key);
			adapter.notifyDataSetChanged();
			bindSelectedView(false);
			controller.checkStatus(contactList);
		}
	}

	/**
	 * Keyword-search results replace the whole contact list. The breadcrumb is hidden while
	 * results are shown, and the progress indicator gives way to the clear button. The null check
	 * covers a callback that arrives before initData has created the list.
	 */
	@Override
	public void onQueryResult(ArrayList<DeptElement> elements) {
		if (contactList == null) {
			return;
		}
		contactList.clear();
		contactList.addAll(elements);
		cleanBtn.setVisibility(View.VISIBLE);
		searchProgress.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		controller.checkStatus(contactList);
		navigation_layout.setVisibility(View.GONE);
	}

	/**
	 * One handler for three views: the clear button, the filter button, and, for any other id, the
	 * OK button, which asks the controller to submit the current selection.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_clear_input) {
			// Clearing restores the root rows and shortcuts but does not trim naviItems.
			cleanBtn.setVisibility(View.GONE);
			searchText.setText("");
			contactList.clear();
			contactList.addAll(controller.getInitializeList());
			AddFreqContactc();
			adapter.notifyDataSetChanged();
			navigation_layout.setVisibility(View.VISIBLE);
			controller.checkStatus(contactList);
		} else if (v.getId() == R.id.filter_button) {
			// The mask is hidden only when the box is empty, before switching to the filter page.
			if (TextUtils.isEmpty(searchText.getText())) {
				hiddenSearchMask();
			}
			viewPager.setCurrentItem(1);
			back2ContactBtn.setVisibility(View.VISIBLE);
			titletv.setText(this.getResources().getString(R.string.high_search));
		} else {
			controller.submitSelected(0, null, "");
		}
	}

	public void expand_Click(View v) {
		expandOrFlod();
	}

	/**
	 * Folds or unfolds the filter area by scrolling contentlayout and resizing the result area.
	 * For example, with searchView 800, expanLayout 40 and searchLayout 300, folding scrolls to
	 * 260 (less than the limit of 760) and makes the result area the content height minus 40.
	 * Unfolding scrolls back to 0 and shrinks the result area again.
	 */
	private void expandOrFlod() {
		if (!isFold) {
			int maxScroll = searchView.getMeasuredHeight()
					- expanLayout.getMeasuredHeight();
			int scroll = searchLayout.getMeasuredHeight()
					- expanLayout.getMeasuredHeight();

			ViewGroup.LayoutParams lp = resultLayout.getLayoutParams();
			lp.height = contentlayout.getMeasuredHeight()
					- expanLayout.getMeasuredHeight();
			resultLayout.setLayoutParams(lp);

			if (scroll < maxScroll) {
				contentlayout.smoothScrollTo(0, scroll);
			} else {
				contentlayout.smoothScrollTo(0, maxScroll);
			}
			isFold = true;
			ivExpan.setImageResource(R.drawable.im_contact_select_fold);
		} else {
			ViewGroup.LayoutParams lp = resultLayout.getLayoutParams();
			lp.height = contentlayout.getMeasuredHeight()
					- searchLayout.getMeasuredHeight()
					+ expanLayout.getMeasuredHeight();
			resultLayout.setLayoutParams(lp);

			contentlayout.smoothScrollTo(0, 0);
			isFold = false;
			ivExpan.setImageResource(R.drawable.im_contact_select_expan);
		}
	}

	@Override
	public void onListViewTouch() {
		// 列表滚动隐藏软键盘
		hiddenSearchMask();
	}

	/**
	 * Checkbox handler for page 0. The order matters: the flag is set, refreshSelected compacts
	 * the set, the controller updates the map, the element is added to or removed from the set,
	 * and a checked element may then be folded into its parent. The list variant applies the same
	 * steps to each element and redraws only once.
	 */
	private ContactSelectAdapter.CheckBoxClickListener contactCheckBoxClick = new ContactSelectAdapter.CheckBoxClickListener() {
		@Override
		public void onCheckBoxClick(DeptElement e, boolean checkedFlag) {
			// 隐藏软键盘
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			e.setChecked(checkedFlag);
			refreshSelected(e, checkedFlag);
			if (checkedFlag) {
				controller.selectAllChildElement(e, false);
				selectDeptElement.add(e);
				refreshRootElement(e);
			} else {
				selectDeptElement.remove(e);
				controller.removeAllChildElement(e, false);
			}
			bindSelectedView(true);
			adapter.notifyDataSetChanged();
			controller.checkStatus(contactList);
		}

		@Override
		public void onCheckBoxClick(ArrayList<DeptElement> e, boolean checkedFlag) {
			// 隐藏软键盘
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			for (DeptElement element : e) {
				element.setChecked(checkedFlag);
				refreshSelected(element, checkedFlag);
				if (checkedFlag) {
					controller.selectAllChildElement(element, false);
					selectDeptElement.add(element);
					refreshRootElement(element);
				} else {
					selectDeptElement.remove(element);
					controller.removeAllChildElement(element, false);
				}
			}
			bindSelectedView(true);
			adapter.notifyDataSetChanged();
			controller.checkStatus(contactList);
		}
	};
	/**
	 * Row tap on page 0. Rows whose hide type app.isNoSession flags show a notice and stop. Folder
	 * rows replace the list with their children and push a breadcrumb entry. Contact rows toggle
	 * their check state by the same steps as the checkbox.
	 */
	private AdapterView.OnItemClickListener contactItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long arg3) {
			DeptElement element = contactList.get(position);
			if (app.isNoSession(element.getHideType())) {
				AlertDialog.Builder dib = new AlertDialog.Builder(
						ContactSelectActivity.this);
				dib.setTitle(getResources().getString(R.string.hint));
				dib.setMessage(element.getTitle()
						+ getResources().getString(R.string.setting_msg_mask));
				dib.setCancelable(false);
				dib.setPositiveButton(
						getResources().getString(R.string.ok),
						new AlertDialog.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
							}
						});
				dib.show();
				return;
			}

			if (element.getElementType() != DeptElement.CONTACT_TYPE
					&& element.getElementType() != DeptElement.LABEL_TYPE) {
				// Positive ids are real departments, recent groups or recent contacts. Their
				// children are loaded on first open and cached on the element with
				// setChildElements.
				if (element.getId() > 0) {
					ArrayList<DeptElement> child = element.getChildElement();
					if (child == null || child.size() == 0) {
						if (element.getElementType() == DeptElement.DEPT_TYPE) {
							// Children are one level deeper than the tapped department.
							int pos = element.getElementLevel() + 1;
							child = controller.getDeptElement(
									element.getId(), pos, element);
							element.setChildElements(child);
						} else if (element.getElementType() == DeptElement.RECENTGROUP_TYPE) {
							child = controller.getRecentGroups();
							element.setChildElements(child);
						} else if (element.getElementType() == DeptElement.RECENTCONTACT_TYPE) {
							child = controller.getRecentContacts();
							element.setChildElements(child);
						}
					}
					// The list is cleared even when no children are found, so an empty folder
					// shows an empty level that still gets a breadcrumb entry.
					contactList.clear();
					if (child != null && child.size() > 0) {
						ContactSortUtils.sortContact(child);
						// 加入列表
						contactList.addAll(child);
					}
				} else if (element.getId() == -1) {// 常用联系人
					ArrayList<DeptElement> list = controller
							.getFavoriteContact(userid);
					contactList.clear();
					if (list != null && list.size() > 0) {
						ContactSortUtils.sortContact(list);
						// 加入列表
						contactList.addAll(list);
					}
				} else if (element.getId() == -2) {// 常用部门
					ArrayList<DeptElement> list = controller
							.getFavoriteDept(userid);
					contactList.clear();
					if (list != null && list.size() > 0) {
						// 加入列表
						contactList.addAll(list);
					}
				} else if (element.getId() == -3) {// 常用讨论组
					// Inside the discussion-group folder, rows with a non-zero level are groups:
					// tapping one opens ChatActivity with chattype 1 instead of drilling down. The
					// fixed-group folder below does the same with chattype 2.
					if (element.getElementLevel() != 0) {
						String subject = element.getTitle();
						String id = element.getStringid();

						Intent intent = new Intent(getApplicationContext(),
								ChatActivity.class);
						intent.putExtra("subject", subject);
						intent.putExtra("chatid", id);
						intent.putExtra("chattype", 1);
						startActivity(intent);

						return;
					}
					ArrayList<DeptElement> list = controller
							.getFreqGroup(userid);
					contactList.clear();
					if (list != null && list.size() > 0) {
						ContactSortUtils.sortContact(list);
						// 加入列表
						contactList.addAll(list);
					}
				} else if (element.getId() == -4) {//固定群组
					if (element.getElementLevel() != 0) {
						String subject = element.getTitle();
						String id = element.getStringid();

						Intent intent = new Intent(getApplicationContext(),
								ChatActivity.class);
						intent.putExtra("subject", subject);
						intent.putExtra("chatid", id);
						intent.putExtra("chattype", 2);
						startActivity(intent);
						return;
					}
					ArrayList<DeptElement> list = controller.getFixGroup(userid);
					contactList.clear();
					if (list != null && list.size() > 0) {
						ContactSortUtils.sortContact(list);
						// 加入列表
						contactList.addAll(list);
					}
				}

				// The breadcrumb label is the first four characters of the title, at most, one per
				// line; "Sales" becomes "S\na\nl\ne". It expects a non-empty title.
				HashMap<String, Object> item = new HashMap<String, Object>();
				String title = element.getTitle();
				int titleLength = title.length();
				int len = titleLength > 4 ? 4 : titleLength;
				String s = "";
				for (int i = 0; i < len; i++) {
					s += title.substring(i, i + 1) + "\n";
				}
				item.put("ItemName", s.substring(0, s.length() - 1));
				item.put("ItemID", element.getId());
				naviItems.add(item);
				element.setFold(true);
				unfoldNode.add(0, element);
				adapter.notifyDataSetChanged();
				naviItemAdapter.notifyDataSetChanged();
				controller.checkStatus(contactList);

				// The previous level's avatars are recycled, then each contact's album image is
				// read and corner-rounded into nowImageCache for bindSelectedView.
				cleanNowImageCache();
				for (DeptElement e : contactList) {
					if (e.getElementType() == DeptElement.CONTACT_TYPE) {
						Bitmap bm = FileHelper.readUserAlbum(e.getId(), 90,
								120, 1);
						if (bm != null) {
							Bitmap b = ImageUtil.toRoundCorner(bm, 10);
							nowImageCache.put(e.getId(), b);
						}
					}
				}
			} else if (element.getElementType() == DeptElement.CONTACT_TYPE) {
				// A contact row toggles through the same steps as contactCheckBoxClick, including
				// compacting selectDeptElement.
				if (element.isChecked()) {
					element.setChecked(false);
					refreshSelected(element, false);

					selectDeptElement.remove(element);
					controller.removeAllChildElement(element, false);

				} else {
					element.setChecked(true);
					refreshSelected(element, true);

					controller.selectAllChildElement(element, false);
					selectDeptElement.add(element);
					refreshRootElement(element);
				}
				adapter.notifyDataSetChanged();
				bindSelectedView(true);
				controller.checkStatus(contactList);
			}

		}
	};

	/**
	 * Row tap on page 1. Department rows expand in place, inserting their sorted children just
	 * after the row, or collapse. Contact rows toggle through the controller with its search flag
	 * set. selectDeptElement is not touched on this page.
	 */
	private AdapterView.OnItemClickListener searchViewItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long arg3) {
			DeptElement element = searchList.get(position);
			if (app.isNoSession(element.getHideType())) {
				AlertDialog.Builder dib = new AlertDialog.Builder(
						ContactSelectActivity.this);
				dib.setTitle(getResources().getString(R.string.hint));
				dib.setMessage(element.getTitle()
						+ getResources().getString(R.string.setting_msg_mask));
				dib.setCancelable(false);
				dib.setPositiveButton(
						getResources().getString(R.string.ok),
						new AlertDialog.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
							}
						});
				dib.show();
				return;
			}
			if (element.getElementType() == DeptElement.DEPT_TYPE) {
				if (element.isFold()) {
					removeSearchChildDept(element);
					searchAdapter.notifyDataSetChanged();
				} else {
					ArrayList<DeptElement> el = element.getChildElement();
					if (el != null && el.size() > 0) {
						ContactSortUtils.sortContact(el);
						// Children go right after the tapped row; for a row at position 3 with two
						// children, they land at 4 and 5.
						searchList.addAll(position + 1, el);
					}
					element.setFold(true);
					searchAdapter.notifyDataSetChanged();
				}
			} else if (element.getElementType() == DeptElement.CONTACT_TYPE) {
				if (element.isChecked()) {
					controller.removeAllChildElement(element, true);
					element.setChecked(false);

					// Unchecking a contact also unchecks any checked ancestors, which can no
					// longer count as fully selected.
					refreshSearchRootElement(element);
				} else {
					controller.selectAllChildElement(element, true);
					element.setChecked(true);
				}
				bindSelectedView(true);
				searchAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Controller callback for starting a chat. It always sets the chat as the activity result;
	 * when opened from OA it also launches ChatActivity itself, and then it finishes.
	 */
	@Override
	public void startChat(int chatType, String chatId, String subTitle) {
		Intent it = new Intent();
		it.putExtra("subject", subTitle);
		it.putExtra("chattype", chatType);
		it.putExtra("chatid", chatId);
		setResult(RESULT_OK, it);
		if (isFromOA) {
			Intent intent = new Intent(ContactSelectActivity.this,
					ChatActivity.class);
			intent.putExtra("subject", subTitle);
			intent.putExtra("chatid", chatId);
			intent.putExtra("chattype", chatType);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Controller callback that returns the selected ids in the "data" extra and closes the
	 * activity.
	 */
	@Override
	public void submitResult(String ids) {
		Intent it = new Intent();
		it.putExtra("data", ids);

		setResult(RESULT_OK, it);
		finish();
	}

	/**
	 * Recycles every non-null bitmap that is not yet recycled, then empties the map. Bitmaps still
	 * on screen must not be in this map when it is cleaned.
	 */
	private void cleanImageCache() {
		for (Bitmap v : imageCache.values()) {
			if (null != v && !v.isRecycled()) {
				v.recycle();
			}
		}
		System.gc();
		imageCache.clear();
	}

	/**
	 * Called before nowImageCache is refilled. Bitmaps already moved to imageCache by
	 * bindSelectedView are no longer in this map, so they survive.
	 */
	private void cleanNowImageCache() {
		for (Bitmap v : nowImageCache.values()) {
			if (null != v && !v.isRecycled()) {
				v.recycle();
			}
		}
		System.gc();
		nowImageCache.clear();
	}

	@Override
	protected String getTAG() {

		return TAG;
	}

	@Override
	public Object getUiScreen() {

		return this;
	}

	/**
	 * Draws the breadcrumb column and inflates a fresh row for every position. A root that has
	 * children gets root_next; middle entries get son_next in black; the last non-root entry gets
	 * son_normal. A root shown alone keeps the layout's default style.
	 */
	class NaviAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public NaviAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			convertView = inflater.inflate(R.layout.im_dept_navinode, null);
			TextView title = (TextView) convertView.findViewById(R.id.ItemTitle);
			title.setText((String) naviItems.get(position).get("ItemName"));
			if (position == 0 && naviItems.size() > 1) {
				title.setBackgroundResource(R.drawable.root_next);
			} else if (position < naviItems.size() - 1) {
				title.setTextColor(context.getResources().getColor(
						R.color.black));
				title.setBackgroundResource(R.drawable.son_next);
			} else if (position == naviItems.size() - 1 && position > 0) {
				title.setTextColor(context.getResources().getColor(
						R.color.black));
				title.setBackgroundResource(R.drawable.son_normal);
			}

			return convertView;
		}
	}

	/** 查找 **/
	public void select_rank(View view) {
		showDialog(1);
	}

	public void select_work(View view) {
		showDialog(2);
	}

	public void select_region(View view) {
		// Clearing selectRegion makes onActivityResult add the returned region as a new label
		// instead of replacing one.
		selectRegion = null;
		startActivityForResult(
				new Intent(ContactSelectActivity.this, RegionSelectActivity.class),
				0);
	}

	/**
	 * Any RESULT_OK result is read as a region, without checking the request code. An edited
	 * region keeps its place: [A, B, C] with B edited becomes [A, B', B, C] after the insert and
	 * [A, B', C] after the remove. A new region gets a fresh label that can be edited by tapping
	 * it or removed with its delete icon.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			RegionResult region = (RegionResult) data
					.getSerializableExtra("region");
			// 判断是否有其他点击事件
			View v = null;
			if (selectRegion != null) {
				v = regionLayout.findViewWithTag(selectRegion);
				int i = regions.indexOf(selectRegion);
				regions.add(i, region);
				regions.remove(selectRegion);
			} else {
				LayoutInflater inflater = this.getLayoutInflater();
				v = inflater.inflate(R.layout.im_region_select_label, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						(int) getResources().getDimension(R.dimen.destination_30));
				lp.setMargins(0, 0, 0,
						(int) getResources().getDimension(R.dimen.destination_5));
				v.setLayoutParams(lp);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 修改
						Intent intent = new Intent(ContactSelectActivity.this,
								RegionSelectActivity.class);
						RegionResult region = (RegionResult) v.getTag();
						selectRegion = region;
						intent.putExtra("region", region);
						startActivityForResult(intent, 0);
					}
				});
				ImageView ivDelete = (ImageView) v.findViewById(R.id.iv_delete);
				// The delete icon carries its label view as a tag, and the label carries its
				// RegionResult, so the click can remove both.
				ivDelete.setTag(v);
				ivDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						View view = (View) v.getTag();
						RegionResult region = (RegionResult) view.getTag();
						regions.remove(region);
						regionLayout.removeView(view);
					}
				});
				regionLayout.addView(v);
				regions.add(region);
			}
			// The tag is set in both branches so later edits, found through findViewWithTag, and
			// deletes see the newest RegionResult.
			v.setTag(region);
			TextView tv = (TextView) v.findViewById(R.id.tv_region);
			tv.setText(region.getResult());
			// 提交数据
			search_click();
		}
	}

	/**
	 * Builds comma-prefixed id strings from the filters. For example, ranks with ids 7, 8 and 9
	 * and flags [true, false, true] give ",7,9". Each region adds its selected cities if it has
	 * any, otherwise its state, otherwise its country; 0 means the field is unset. With all three
	 * strings empty, a toast is shown and no search runs.
	 */
	private void search_click() {
		String rankids = "";
		for (int i = 0; i < rankSelectFlag.length; i++) {
			if (rankSelectFlag[i])
				rankids += "," + ranks.get(i).getRankid();
		}

		String workids = "";
		for (int i = 0; i < workSelectFlag.length; i++) {
			if (workSelectFlag[i])
				workids += "," + works.get(i).getWorkid();
		}

		String regionids = "";
		for (int i = 0; i < regions.size(); i++) {
			RegionResult result = regions.get(i);
			if (result.getSelectCity() != null
					&& result.getSelectCity().size() > 0) {
				for (Object id : result.getSelectCity()) {
					regionids += "," + id;
				}
			} else if (result.getSelectState() != 0) {
				regionids += "," + result.getSelectState();
			} else if (result.getSelectCountry() != 0) {
				regionids += "," + result.getSelectCountry();
			} 
		}

		if (TextUtils.isEmpty(rankids) && TextUtils.isEmpty(workids)
				&& TextUtils.isEmpty(regionids)) {
			Toast.makeText(this, "请选择筛选条件", Toast.LENGTH_SHORT).show();
			return;
		}
		controller.searchUser(rankids, workids, regionids);
	}

	/**
	 * Filter results replace the page-1 list. An empty result shows a toast and leaves the list
	 * empty.
	 */
	@Override
	public void onSearchResult(ArrayList<DeptElement> elements) {
		searchList.clear();
		if (elements.size() == 0) {
			Toast.makeText(this,
					this.getResources().getString(R.string.search_contacts_result_null),
					Toast.LENGTH_SHORT).show();
		} else {
			searchList.addAll(elements);
		}
		searchAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the rank (id 1) and post (id 2) multi-choice dialogs over the shared flag arrays.
	 * Each tick is written at once, even if the dialog is closed without OK. OK shows the chosen
	 * names and runs the search.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch (id) {
		case 1:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.setting_level));
			builder.setMultiChoiceItems(rankNameArray, rankSelectFlag,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton, boolean isChecked) {
							rankSelectFlag[whichButton] = isChecked;
						}
					});
			builder.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String text = "";
							for (int i = 0; i < rankSelectFlag.length; i++) {
								if (rankSelectFlag[i])
									text += "," + rankNameArray[i];
							}
							// Drops the leading comma; ",Manager,Director" becomes
							// "Manager,Director". With nothing chosen, the text stays empty.
							if (text.length() > 1) {
								tvRank.setText(text.substring(1));
							} else {
								tvRank.setText(text);
							}
							search_click();
						}
					});
			dialog = builder.create();
			break;
		case 2:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.setting_event));
			builder.setMultiChoiceItems(workNameArray, workSelectFlag,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton, boolean isChecked) {
							workSelectFlag[whichButton] = isChecked;
						}
					});
			builder.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String text = "";
							for (int i = 0; i < workSelectFlag.length; i++) {
								if (workSelectFlag[i])
									text += "," + workNameArray[i];
							}
							if (text.length() > 1) {
								tvWork.setText(text.substring(1));
							} else {
								tvWork.setText(text);
							}
							search_click();
						}
					});
			dialog = builder.create();
			break;

		default:
			break;
		}

		return dialog;
	}

	/**
	 * Controller entry points that go through the same checkbox listeners, so programmatic
	 * selection updates state exactly like a user tap.
	 */
	@Override
	public void setContactSelected(DeptElement element, boolean checked) {
		contactCheckBoxClick.onCheckBoxClick(element, checked);
	}
	@Override
	public void setContactSelected(ArrayList<DeptElement> elements, boolean checked) {
		contactCheckBoxClick.onCheckBoxClick(elements, checked);
	}

	@Override
	public void setSearchContactSelected(DeptElement element, boolean checked) {
		searchCheckBoxClick.onCheckBoxClick(element, checked);
	}

	/**
	 * Taking focus and then releasing it lets the keyboard be hidden. The mask is hidden whether
	 * or not focus was granted.
	 */
	private void hiddenSearchMask() {
		if (searchText != null) {
			if (searchText.requestFocus()) {
				searchText.clearFocus();
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			ivSearchMask.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows and fades in the mask only when the box can take focus, the mask is not already
	 * showing and the box is empty.
	 */
	private void showSearchMask() {
		if (searchText.requestFocus()
				&& ivSearchMask.getVisibility() == View.GONE
				&& TextUtils.isEmpty(searchText.getText())) {
			ivSearchMask.setVisibility(View.VISIBLE);
			Animation translucenceAnim = AnimationUtils.loadAnimation(
					ContactSelectActivity.this, R.anim.search_mask_alpha);
			ivSearchMask.startAnimation(translucenceAnim);
		}
	}

	/**
	 * Checkbox handler for page 1. Checking or unchecking goes through the controller with its
	 * search flag set, and unchecking also clears checked ancestors. The list variant is empty, so
	 * bulk checks on this page have no effect.
	 */
	private ContactSelectAdapter.CheckBoxClickListener searchCheckBoxClick = new ContactSelectAdapter.CheckBoxClickListener() {
		@Override
		public void onCheckBoxClick(DeptElement e, boolean checkedFlag) {
			e.setChecked(checkedFlag);
			if (checkedFlag) {
				controller.selectAllChildElement(e, true);
			} else {
				controller.removeAllChildElement(e, true);
				refreshSearchRootElement(e);
			}
			bindSelectedView(true);
			searchAdapter.notifyDataSetChanged();
		}

		@Override
		public void onCheckBoxClick(ArrayList<DeptElement> e, boolean checkedFlag) {

		}

	};

	/**
	 * Back moves up one breadcrumb level while below the root; with three entries it opens entry
	 * 1. At the root it calls BaseActivity.back(). Either way the key is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (naviItems != null && naviItems.size() > 1) {
				onNaviItemClick(naviItems.size() - 2);
				return true;
			} else {
				super.back();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Position 0 trims the breadcrumb to the root and rebuilds the root rows with their shortcuts.
	 * The last position is the level already shown, so it does nothing. Any other position drops
	 * later entries and reloads that level.
	 */
	void onNaviItemClick(int pos) {
		if (pos == 0) {
			for (int i = naviItems.size() - 1; i > 0; i--) {
				naviItems.remove(i);
			}
			naviItemAdapter.notifyDataSetChanged();
			contactList.clear();
			contactList.addAll(controller.getInitializeList());
			AddFreqContactc();
			adapter.notifyDataSetChanged();
			controller.checkStatus(contactList);
		} else if (pos == naviItems.size() - 1) {
			return;
		} else {
			for (int i = naviItems.size() - 1; i > pos; i--) {
				naviItems.remove(i);
			}
			openByParentid(
					(Integer) naviItems.get(pos).get("ItemID"), pos);
		}

	}

	/**
	 * Reloads the level for a breadcrumb entry. A positive id builds a DeptElement from the
	 * entry's id and label, at level pos - 1, for the controller to hang children on. The shortcut
	 * folders reload only at position 1, so deeper negative ids give an empty level. The list is
	 * then scrolled to its top.
	 */
	private void openByParentid(int parentid, int pos) {
		ArrayList<DeptElement> child = null;
		if (parentid > 0) {
			DeptElement ele = new DeptElement(
					parentid,
					(String) naviItems.get(pos).get("ItemName"), DeptElement.DEPT_TYPE,
					pos - 1, null);

			child = controller.getDeptElement(parentid, pos, ele);
			ele.setChildElements(child);
		} else if (parentid == -1) {// 常用联系人
			if (pos == 1) {
				child = controller.getFavoriteContact(userid);
			}
		} else if (parentid == -2) {// 常用部门
			if (pos == 1) {
				child = controller.getFavoriteDept(userid);
			}
		} else if (parentid == -3) {// 常用讨论组
			if (pos == 1) {
				child = controller.getFreqGroup(userid);
			}
		} else if (parentid == -4) {//固定群组
			if (pos == 1) {
				// 所有固定群组
				child = controller.getFixGroup(userid);
				if(child!=null && child.size()>0){
					ContactSortUtils.sortContact(child);
				}
			}
		}
		contactList.clear();
		if (child != null && child.size() > 0) {
			ContactSortUtils.sortContact(child);
			contactList.addAll(child);
		}
		naviItemAdapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
		listView.setSelection(0);
		controller.checkStatus(contactList);
	}

	/**
	 * Controller callback. When visible, it stores isAll so the check-all button's next tap
	 * removes everything if isAll is true and adds everything otherwise.
	 */
	@Override
	public void setCheckAllButton(boolean visible, boolean isAll) {
		if (visible) {
			isAllchose = isAll;
			if (isAll) {
				checkButton.setImageResource(R.drawable.contant_remove_all);
			} else {
				checkButton.setImageResource(R.drawable.contant_add_all);
			}
			checkButton.setVisibility(View.VISIBLE);
		} else {
			checkButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs when album content changes: reloads the avatars of contacts in the current level, then
	 * redraws the strip without scrolling so members pick up new avatars.
	 */
	private Handler albumUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter.notifyDataSetChanged();
			cleanNowImageCache();
			for (DeptElement e : contactList) {
				if (e.getElementType() == DeptElement.CONTACT_TYPE) {
					Bitmap bm = FileHelper.readUserAlbum(e.getId(), 90, 120, 1);
					if (bm != null) {
						Bitmap b = ImageUtil.toRoundCorner(bm, 10);
						nowImageCache.put(e.getId(), b);
					}
				}
			}
			bindSelectedView(false);
		};
	};

}
