/*
 * Lists the user's saved favourites and lets the user open one or, in edit mode, select several
 * and delete them. onCreate connects the views and calls getCollect. getCollect asks
 * MyCollectLogic to refresh using the last stored update key. Success and failure both end in
 * initData, which reads the local list from MyCollectDao and builds the adapter. The header's
 * right-hand text toggles edit mode. delColl gathers the checked rows into dlist and joins their
 * ids for deleteCollect. A successful delete triggers a refresh that saves the new key and removes
 * those rows from the adapter.
 */
package com.dordator.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.DBmodel.MyCollectEntity;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.Logic.MyCollectLogic;
import com.dordator.android.R;
import com.dordator.android.adapter.MyCollectAdapter;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.MyCollectDao;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 *
 */
public class MyCollectActivity extends BaseActivity {
	public static final String TAG = "MyCollectActivity";
	private LinearLayout l_back;
	private TextView r_redact;
	private RelativeLayout redact;
	private ListView listView;
	private MyCollectAdapter adapter;
	private TextView collect_null;
	private Button all;
	private Button noall;
	private Button delete;
	/**
	 * Edit-mode flag shared with the adapter. When it is true, a row tap toggles that row's
	 * checkbox instead of opening the item.
	 */
	private Boolean select;

	MyCollectDao dao;
	private List<MyCollectEntity> list;
	/**
	 * Rows chosen for deletion. A new list is created each time redact runs with rows present.
	 * delColl fills it, and it is cleared after a delete refresh succeeds or the delete fails.
	 */
	private List<MyCollectEntity> dlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		dao = new MyCollectDao(this);
		init();
		getCollect();
		isNeedLogin = false;
	}

	private void initData() {// 初始化adapter数据
		dateList();
		select = false;
		adapter = new MyCollectAdapter(this, list, select);
		// The adapter is attached only when there are rows; with an empty result the ListView is
		// left without one.
		if (adapter.getList().size() > 0) {
			listView.setAdapter(adapter);
		}
	}

	private void init() { // 初始化控件
		((TextView) findViewById(R.id.head_tv_title)).setText(getString(R.string.collect_title));
		redact = (RelativeLayout) findViewById(R.id.collect_redact);
		l_back = (LinearLayout) findViewById(R.id.head_bt_back);
		l_back.setVisibility(View.VISIBLE);
		all = (Button) findViewById(R.id.all_collect);
		noall = (Button) findViewById(R.id.no_all_collect);
		delete = (Button) findViewById(R.id.del_collect);
		collect_null = (TextView) findViewById(R.id.collect_null);
		r_redact = (TextView) findViewById(R.id.head_tv_right);
		r_redact.setVisibility(View.VISIBLE);
		r_redact.setText(getString(R.string.collect_redact));
		l_back.setOnClickListener(l);
		r_redact.setOnClickListener(l);
		all.setOnClickListener(l);
		noall.setOnClickListener(l);
		delete.setOnClickListener(l);

		listView = (ListView) findViewById(R.id.lv_collect);
		listView.setOnItemClickListener(listener);
	}

	private void dateList() { // 从数据库获取本地数据
		list = new ArrayList<MyCollectEntity>();
		list = dao.getMyCollect("" + Constants.loginInfo.userID);
		// Shows the empty-state text when the DAO returns no rows, and hides it otherwise.
		if (list.size() == 0 || list == null) {
			collect_null.setVisibility(View.VISIBLE);
		} else {
			collect_null.setVisibility(View.GONE);
		}
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// 当 点击单个条目时候 获取存储多选框的checkbox 对象
			MyCollectAdapter.ViewHolder holder = (MyCollectAdapter.ViewHolder) view.getTag();
			// 选择之前判断当前是否是多选模式
			if (select) {
				// The checked state is stored by list position in the adapter's selection map,
				// which delColl and all() read with the same indexes.
				holder.cBox.toggle();

				adapter.getIsSelected().put(position,
						holder.cBox.isChecked());
			} else {
				Intent mainIntent = new Intent(getApplicationContext(),
						HtmlViewActivity.class);
				// Outside edit mode, the tapped entry's detailUrl becomes the page URL and its
				// type becomes the module title.
				mainIntent.putExtra("gotoURL", adapter.getList()
						.get(position).detailUrl);
				mainIntent.putExtra("moduleName",
						adapter.getList().get(position).type);
				/**
				 * 我的收藏 -1299
				 */
				mainIntent.putExtra("bizModuleID",
						-1299);
				startActivity(mainIntent);
			}
		}
	};

	View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.head_bt_back) {
				finish();
			}

			if (v.getId() == R.id.head_tv_right) {
				redact();
			}

			if (v.getId() == R.id.all_collect) {
				choice();
			}

			if (v.getId() == R.id.no_all_collect) {
				noAll();
			}

			if (v.getId() == R.id.del_collect) {
				// Delete acts only when the list has rows; butGone then hides the deselect button
				// or, if nothing is left, every edit control.
				if (adapter.getList().size() > 0) {
					delColl();
					butGone();
				}
			}
		}
	};

	public void redact() {
		if (adapter.getList().size() > 0) {
			dlist = new ArrayList<MyCollectEntity>();
			// The mode is read back from the header text. Showing the edit label means edit mode
			// is off, so this tap turns it on and relabels the header as cancel.
			if (r_redact.getText().toString()
					.equals(getString(R.string.collect_redact))) {
				r_redact.setText(getString(R.string.text_cancel));
				redact.setVisibility(View.VISIBLE);
				select = true;
				adapter.setSelect(select);
				adapter.notifyDataSetChanged();
				butGone();
			} else {
				// Leaving edit mode empties dlist, resets the checkboxes through noAll and hides
				// the edit bar.
				dlist.clear();
				noAll();
				redact.setVisibility(View.GONE);
				r_redact.setText(getString(R.string.collect_redact));
				select = false;
				adapter.setSelect(select);
				adapter.notifyDataSetChanged();
			}
		} else {
			// With an empty list, a dialog shows the empty message and the mode stays unchanged.
			showConfirmDialog(null, getString(R.string.collect_null));
		}
	}

	public void delColl() {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < adapter.getList().size(); i++) {
			// Walks every adapter position and copies the checked ones, so dlist holds the very
			// objects from adapter.getList() that removeAll later takes out.
			if (adapter.getIsSelected().get(i) == true) {
				dlist.add(adapter.getList().get(i));
			}
		}

		for (int i = 0; i < dlist.size(); i++) {
			// Ids are joined with commas and no spaces. For example, selected ids 4, 9 and 12 give
			// "4,9,12".
			if (i == 0) {
				ids.append(dlist.get(i).id);
			} else {
				ids.append("," + dlist.get(i).id);
			}
		}
		// Nothing is sent when no row is checked.
		if (dlist.size() > 0) {
			deleteCollect(ids.toString(), dlist);
		}
	}

	public void deleteCollect(String ids, List<MyCollectEntity> deletelist) {
		MyCollectLogic logic = new MyCollectLogic(this) {
			@Override
			public void requestDeleteError(RequestBaseResult result) {
				dlist.clear();
				showConfirmDialog(null, getString(R.string.collect_dia_dlt_error));
			}

			@Override
			public void requestDeleteOk() {
				// After the server accepts the delete, this same logic object starts a refresh
				// with the stored update key for the current user.
				getCollect(getSaveStringData("MyCollectDate"
								+ LoginInfo.getCurrentUserID(MyCollectActivity.this),
						GlobalPamas.SCAN_UPDATE_TIME));
			}

			@Override
			public void requestUpdateOk(String key) {
				super.requestUpdateOk(key);
				// The new key is saved under the same per-user name that getCollect reads, so the
				// next refresh starts from it.
				saveData("MyCollectDate"
						+ LoginInfo.getCurrentUserID(MyCollectActivity.this), key);
				dismissDialog();
				// Removes the deleted rows from the adapter's own list. initDate then runs, the
				// same call noAll uses to reset selections, before the list is redrawn.
				adapter.getList().removeAll(dlist);
				adapter.initDate();
				adapter.notifyDataSetChanged();
				dlist.clear();
				if (adapter.getList().size() == 0) {
					collect_null.setVisibility(View.VISIBLE);
				} else {
					collect_null.setVisibility(View.GONE);
				}
				butGone();

			}

			@Override
			public void requestUpdateError(RequestBaseResult result) {
				super.requestUpdateError(result);
				showConfirmDialog(null, getString(R.string.collect_dia_dlt_error));
			}

		};
		logic.deleteCollect(ids, deletelist);
	}

	public void getCollect() {
		showWaitDialog("");
		// The key saved by the last successful refresh for this user, or
		// GlobalPamas.SCAN_UPDATE_TIME when none is saved; every success overwrites it.
		final String scanDate = getSaveStringData("MyCollectDate"
				+ LoginInfo.getCurrentUserID(this), GlobalPamas.SCAN_UPDATE_TIME);
		MyCollectLogic logic = new MyCollectLogic(this) {
			@Override
			public void requestUpdateError(RequestBaseResult result) {
				dismissDialog();
				// A failed refresh still shows whatever favourites are stored locally.
				initData();
			}

			@Override
			public void requestUpdateOk(String key) {
				saveData("MyCollectDate"
						+ LoginInfo.getCurrentUserID(MyCollectActivity.this), key);
				dismissDialog();
				initData();
			}
		};
		logic.getCollect(scanDate);
	}

	public void choice() {
		all();
	}

	public void noAll() {
		adapter.initDate();
		adapter.notifyDataSetChanged();
		all.setVisibility(View.VISIBLE);
		noall.setVisibility(View.GONE);
	}

	public void all() {
		// Marks every position from 0 to size minus one as checked, then swaps the select-all
		// button for the deselect button.
		for (int i = 0; i < adapter.getList().size(); i++) {
			adapter.getIsSelected().put(i, true);
		}
		adapter.notifyDataSetChanged();
		all.setVisibility(View.GONE);
		noall.setVisibility(View.VISIBLE);
	}

	public void butGone() {
		// With no rows left, every edit control is hidden and the header returns to its edit
		// label. With rows left, only the select-all button is offered.
		if (adapter.getList().size() < 1) {
			all.setVisibility(View.GONE);
			noall.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
			redact.setVisibility(View.GONE);
			r_redact.setText(getString(R.string.collect_redact));
		} else {
			noall.setVisibility(View.GONE);
			all.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels image download requests tagged with this screen's TAG when the screen is
		// destroyed.
		ImageDownloadLogic.cancelRequest(TAG);
	}
}
