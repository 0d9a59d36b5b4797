/*
 * Shows a contacts screen that keeps one child fragment in contact_frame and swaps it between a
 * department's full contact list, the common-contacts list and a keyword search view. Which child
 * is shown depends on the constructor arguments and on shared static flags in GlobalPamas
 * (is_search_on, changeId, change_common, deptID, addressBook). This class both reads those flags
 * and writes them. onCreateView fixes the call order: initView finds the views and the child
 * manager, initDate picks the first child, and setLinstener wires up the search box. A submitted
 * keyword is stored in a per-user history table through ContactHistoryDao before the results are
 * shown.
 */
package com.dordator.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dordator.android.DBmodel.ContactHistory;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.R;
import com.dordator.android.activity.AddressBookActivity;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.ContactHistoryDao;
import com.dordator.android.utility.Log;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({ "NewApi", "ValidFragment" })
public class FragmentThird extends BaseFragment {
	// Modes passed to FragmentContactSearch.newInstance: the history list when the search box is
	// touched, and the results once a keyword is submitted.
	public static final int CASE_SEARCH_HISTORY = 1;
	public static final int CASE_SEARCH_RESULT = 2;
	private final String TAG = "FragmentThird";
	// Department set by onPassValues; when it is non-null and no search is on, initDate shows that
	// department first.
	private Dept deptsEntity;
	private View view;
	private RadioGroup contact_radioGroup;
	private RadioButton contact_radiobtn_all, contact_radiobuttton_common;
	private Button contact_delete_button, contact_cancel_button;
	private LinearLayout contact_ll_search_hint,ll_contact_back,ll_oa_contact;
	private RelativeLayout contact_title;
	private FragmentManager manager;
	private FragmentContactSearch searchResult;
	private EditText editText;
	private String keyword;
	private ImageView btn_zoom;
	private ContactHistoryDao mHistoryDao;
	// Department id copied from GlobalPamas.deptID when the common tab is picked, and passed to
	// FragmentAll when the all tab is picked again; it starts at 0.
	private int index;
	//传入标题类型
	private String passType = "";
	//传入部门ID
	public int deptID;
	//传递标题
	private TextView tv_title;

	public FragmentThird() {
	}

	// "zoom" selects the zoom title, and "zoom" or "im" makes the back bar clear the
	// picked-contact lists.
	public FragmentThird(String passType) {
		this.passType = passType;
	}
	// A non-zero id makes initDate open this department unless the common-tab or search flags
	// choose another branch.
	public FragmentThird(int deptID) {
		this.deptID = deptID;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_third, null);
		mHistoryDao = new ContactHistoryDao(getActivity());

		// initView must run first because it sets manager and the views that initDate and
		// setLinstener use.
		initView();
		initDate();
		setLinstener();
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// After detach, sets the support Fragment's private child manager field to null
			// through reflection; if that field is absent, the failure is rethrown unchecked.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	// Lets the host pass a department and re-runs initDate, which uses it only once the child
	// manager exists.
	public void onPassValues(Dept deptsEntity) {
		this.deptsEntity = deptsEntity;
		initDate();
	}

	private void initDate() {
		if (deptsEntity != null && GlobalPamas.is_search_on == false) {
			if (manager != null) {
				manager.beginTransaction().addToBackStack(null);
				manager.beginTransaction().replace(R.id.contact_frame, FragmentAll.newInstance(deptsEntity.id)).commit();
				return;
			}
		}

		// The first match wins. With deptID 5, changeId 0 and search off, FragmentAll(5) is shown.
		// With deptID 5, changeId 1, change_common 1 and search off, the common tab is checked and
		// FragmentCommon is shown. With deptID 5 and search on, the history view is shown. With
		// deptID 0 and changeId 1, FragmentCommon is shown. Otherwise the user's own department is
		// shown.
		if (deptID != 0 && GlobalPamas.changeId != 1 && GlobalPamas.is_search_on == false) {
			manager.beginTransaction().replace(R.id.contact_frame, FragmentAll.newInstance(deptID)).commit();
		 }else if(deptID != 0 && GlobalPamas.change_common == 1 && GlobalPamas.is_search_on == false){

			contact_radiobuttton_common.setChecked(true);

			manager.beginTransaction().replace(R.id.contact_frame,new FragmentCommon()).commit();
		} else if(deptID != 0 && GlobalPamas.is_search_on == true){
			search();
		}else if (GlobalPamas.changeId == 1 && GlobalPamas.is_search_on == false) {
			manager.beginTransaction().replace(R.id.contact_frame, new FragmentCommon()).commit();
			// check() also fires the tab listener set in initView, which writes the flags and
			// replaces the child again.
			contact_radioGroup.check(R.id.linkman_radiobuttton_common);
		} else {
			initMeDept();
		}
	}

	public void initMeDept() {
		// No department id is passed here, so FragmentAll chooses its own default.
		manager.beginTransaction().replace(R.id.contact_frame, new FragmentAll()).commit();
	}

	void initView() {
		contact_ll_search_hint = (LinearLayout) view.findViewById(R.id.contact_ll_search_hint);
		tv_title=(TextView)view.findViewById(R.id.id_tv_title);
		editText = (EditText) view.findViewById(R.id.linkman_history_track_record_auto);
		contact_radioGroup = (RadioGroup) view.findViewById(R.id.linkman_radioGroup);
		contact_title = (RelativeLayout) view.findViewById(R.id.linkman_title);
		btn_zoom = (ImageView) view.findViewById(R.id.btn_zoom);
		contact_radiobtn_all = (RadioButton) view.findViewById(R.id.linkman_radiobtn_all);
		contact_radiobuttton_common = (RadioButton) view.findViewById(R.id.linkman_radiobuttton_common);
		contact_delete_button = (Button) view.findViewById(R.id.linkman_history_track_record_quxiaoshuru_button);
		contact_cancel_button = (Button) view.findViewById(R.id.linkman_history_track_record_quexiao_button);
		ll_oa_contact = (LinearLayout) view.findViewById(R.id.ll_oa_contact);
		ll_contact_back = (LinearLayout) view.findViewById(R.id.ll_contact_back);

		// Child manager, so the fragments in contact_frame belong to this fragment rather than to
		// the activity.
		manager = getChildFragmentManager();
		// COMPANY "2" hides the button that opens AddressBookActivity.
		if (GlobalPamas.COMPANY.equals("2")) {
			btn_zoom.setVisibility(View.GONE);
		} else {
			btn_zoom.setVisibility(View.VISIBLE);
		}
		// In contact-picking mode the bar with a back control replaces the normal title.
		if(GlobalPamas.addressBook.equals("pass_addressbook")) {
			if(passType.equals("zoom")) {
				tv_title.setText(getString(R.string.zoom_title));
			}else {
				tv_title.setText(getString(R.string.third_title));
			}
			ll_oa_contact.setVisibility(View.VISIBLE);
			contact_title.setVisibility(View.GONE);
			ll_contact_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// In "zoom" or "im" mode, back clears the picked contacts. Otherwise it sets
					// result 222 only when oa is "oa". The activity finishes in every case.
					if(passType.equals("zoom") || passType.equals("im")) {
						clearChooseContactData();
					} else {
						if (GlobalPamas.oa.equals("oa")) {
							getActivity().setResult(222);
						}
					}
					getActivity().finish();
				}
			});
		}else {
			contact_title.setVisibility(View.VISIBLE);
			ll_oa_contact.setVisibility(View.GONE);
		}
		// The tab listener writes changeId and change_common so that initDate and cancelSearch
		// later restore the same tab.
		contact_radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.linkman_radiobtn_all:
					GlobalPamas.changeId = 0;
					GlobalPamas.change_common = 0;
					contact_radiobtn_all.setChecked(true);
					manager.beginTransaction().addToBackStack(null);
					if (index != -1) {
						manager.beginTransaction().replace(R.id.contact_frame, FragmentAll.newInstance(index)).commit();
					} else {
						manager.beginTransaction().replace(R.id.contact_frame, new FragmentAll()).commit();
					}
					break;
				case R.id.linkman_radiobuttton_common:
					GlobalPamas.changeId = 1;
					GlobalPamas.change_common = 1;
					contact_radiobuttton_common.setChecked(true);
					manager.beginTransaction().addToBackStack(null);
					index = GlobalPamas.deptID;
					manager.beginTransaction().replace(R.id.contact_frame, new FragmentCommon()).commit();
					break;
				default:
					break;
				}
			}
		});
		btn_zoom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AddressBookActivity.class);
				// Opens the address book with extra "pass_addressbook" set to 1004.
				intent.putExtra("pass_addressbook", 1004);
				startActivity(intent);
			}
		});
	}

	// Assigns new empty lists instead of clearing the old ones, so any code still holding the old
	// lists keeps their contents.
	private void clearChooseContactData() {
		GlobalPamas.AB_IS_SLT_USER = false;
		GlobalPamas.addressBook = "";
		GlobalPamas.names = null;
		GlobalPamas.ids = null;
		GlobalPamas.userNames = null;
		GlobalPamas.names = new ArrayList<String>();
		GlobalPamas.userNames = new ArrayList<String>();
		GlobalPamas.ids = new ArrayList<Integer>();
	}

	public void setLinstener() {
		editText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search key or Enter (IME_NULL) hides the keyboard before searching; Done
				// searches without hiding it. Other actions return false so the default handling
				// runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
					try {
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					keyword = editText.getText().toString().trim();
					searchfromAll(keyword);
					return true;
				} else if (actionId == EditorInfo.IME_ACTION_DONE) {
					keyword = editText.getText().toString().trim();
					searchfromAll(keyword);
					return true;
				}
				return false;
			}
		});
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch event, not only the first tap, sets the search flag and replaces the
				// child with a new history view. Returning false lets the EditText still take
				// focus and place the cursor.
				GlobalPamas.is_search_on = true;
				search();
				return false;
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only for non-blank text, so "   " keeps it hidden.
				if (!editText.getText().toString().trim().equals("")) {
					contact_delete_button.setVisibility(View.VISIBLE);
				} else {
					contact_delete_button.setVisibility(View.GONE);
				}
			}
		});
		contact_delete_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		contact_cancel_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelSearch();
			}
		});
	}

	public void searchfromAll(String keyword) {
		// The caller has already trimmed the keyword. An empty keyword or the literal "null" is
		// only logged.
		if (!keyword.equals("") && !keyword.equals("null")) {
			searchResult = FragmentContactSearch.newInstance(CASE_SEARCH_RESULT, keyword);
			searchResult.setKeyWord(editText);
			GlobalPamas.key = keyword;
			long currentTime = System.currentTimeMillis();
			// Local time as yyyy-MM-dd HH:mm:ss, stored as the history entry's time.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(currentTime);
			String formatTime = simpleDateFormat.format(date);
			int userID = LoginInfo.getCurrentUserID(getActivity());
			List<ContactHistory> list = mHistoryDao.querySearchKeyWordExist_contact(userID, keyword);
			// A keyword already stored for this user only gets its time refreshed; a new one is
			// saved through saveSearchKeyWordContact.
			if (list.size() > 0) {
				mHistoryDao.updateContactHistoryTime(formatTime, userID, keyword);
				Log.log(TAG, "searchfromAll()的updateContactHistoryTime（）中修该time==" + formatTime);
			} else {
				saveSearchKeyWordContact(keyword, formatTime);
			}
			manager.beginTransaction().replace(R.id.contact_frame, searchResult).commit();
		} else {
			Log.log(TAG, "FragmentThird中keyword 为null或空字符串");
		}
	}

		// Hides both title bars and the hint, shows cancel, and shows search history. When
		// change_common is 1 the common tab stays checked.
		public void search() {
			if(GlobalPamas.addressBook.equals("pass_addressbook")) {
				ll_oa_contact.setVisibility(View.GONE);
			}
		contact_title.setVisibility(View.GONE);
		contact_ll_search_hint.setVisibility(View.GONE);
		contact_cancel_button.setVisibility(View.VISIBLE);
		if (GlobalPamas.change_common == 1) {
			contact_radiobuttton_common.setChecked(true);
		}
		searchResult = FragmentContactSearch.newInstance(CASE_SEARCH_HISTORY, null);
		searchResult.setKeyWord(editText);
		manager.beginTransaction().replace(R.id.contact_frame, searchResult).commit();
	}

	// A new entry starts with count 1 and the given time. An existing entry only has its count
	// raised, for example 3 to 4, and keeps its old time.
	public void saveSearchKeyWordContact(String mKeyWord, String formatTime) {
		int userID = LoginInfo.getCurrentUserID(getActivity());
		ContactHistory TrackEntity = mHistoryDao.querySearchkey(userID, mKeyWord);
		if (TrackEntity == null) {
			TrackEntity = new ContactHistory();
			TrackEntity.count = 1;
			TrackEntity.keyword = mKeyWord;
			TrackEntity.time = formatTime;
			TrackEntity.userID = userID;
		} else {
			int autoCount = TrackEntity.count + 1;
			TrackEntity.count = autoCount;
		}
		mHistoryDao.saveContactSearchHistory(TrackEntity);
	}

	public void cancelSearch() {
		if(GlobalPamas.addressBook.equals("pass_addressbook")) {
			ll_oa_contact.setVisibility(View.VISIBLE);
		} else {
			contact_title.setVisibility(View.VISIBLE);
		}
		contact_ll_search_hint.setVisibility(View.VISIBLE);
		GlobalPamas.is_search_on = false;
		contact_cancel_button.setVisibility(View.GONE);
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			// A null current focus or a missing service throws here; it is caught so the rest of
			// the reset still runs.
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If changeId is not 1, or change_common is 0, FragmentAll opens for GlobalPamas.deptID.
		// changeId 1 with change_common 1 restores FragmentCommon. Any other change_common value
		// leaves the search child in place.
		if (GlobalPamas.changeId != 1) {
			int deptId = GlobalPamas.deptID;
			manager.beginTransaction().replace(R.id.contact_frame, FragmentAll.newInstance(deptId)).commit();
		} else {
			if (GlobalPamas.change_common == 0) {
				int deptId = GlobalPamas.deptID;
				manager.beginTransaction().replace(R.id.contact_frame, FragmentAll.newInstance(deptId)).commit();
			} else if (GlobalPamas.change_common == 1) {
				manager.beginTransaction().replace(R.id.contact_frame, new FragmentCommon()).commit();
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 10 refreshes the common list. The cast requires contact_frame to hold a
		// FragmentCommon at that moment.
		if(resultCode == 10) {
			FragmentCommon fragmentCommon = (FragmentCommon) manager.findFragmentById(R.id.contact_frame);
			fragmentCommon.updateList();
		}
	}
}
