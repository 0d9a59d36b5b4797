/*
 * Lists the user's fly-transfer records from MmtfDAO and lets the user open, delete or start one.
 * The list view and FlyAdapter share listData, so LoadData, run on every onResume, refills that
 * list in place and notifies the adapter. A loading view covers the list until a load ends.
 * Tapping a record with status 3 opens FlyUploadActivity with that record, the context menu
 * deletes a record from the store and the list, and call starts FlyUploadActivity with no record.
 */
package com.mirero.ecloud.im.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.FlyAdapter;
import com.mirero.ecloud.model.FlyModel;
import com.mirero.ecloud.store.MmtfDAO;

import java.util.ArrayList;
import java.util.List;

public class FlyActivity extends BaseActivity {
	public static final String TAG = "FlyActivity";
	private ListView flyView;
	private FlyAdapter flyAdapter;
	private List<FlyModel> listData = new ArrayList<FlyModel>();
	private LinearLayout loadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fly_view);
		initView();
		initHeaderView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume picks up changes made in FlyUploadActivity after returning from
		// it.
		new LoadData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	private class LoadData extends AsyncTask<Void, Void, List<FlyModel>>{

		@Override
		protected List<FlyModel> doInBackground(Void... params) {
			MmtfDAO mmtfDAO=MmtfDAO.getInstance();
			return mmtfDAO.queryMmtf(userid);
		}

		@Override
		protected void onPostExecute(List<FlyModel> result) {
			super.onPostExecute(result);
			// A null result keeps the old rows, but the loading view is hidden either way.
			if(result!=null){
				listData.clear();
				listData.addAll(result);
				flyAdapter.notifyDataSetChanged();
			}
			loadView.setVisibility(View.GONE);
			flyView.setVisibility(View.VISIBLE);
		}}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		flyAdapter.destory();
	}

	private void initHeaderView() {
		initHeader();
		setTopTitle(getResources().getString(R.string.mmtf));
		setTitleRightButtonSrc(R.drawable.add_schedule_icon);
	}

	private void initView() {
		loadView = (LinearLayout) findViewById(R.id.load_view);
		flyView = (ListView) findViewById(R.id.fly_view);
		flyAdapter = new FlyAdapter(this, listData);
		flyView.setAdapter(flyAdapter);
		flyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FlyModel flyModel = listData.get(position);
				// Only records with status 3 open the upload screen; taps on any other record do
				// nothing.
				if (flyModel.getStatus() == 3) {
					Intent intent = new Intent(FlyActivity.this,
							FlyUploadActivity.class);
					intent.putExtra("flymodel", flyModel);
					startActivity(intent);
				}
			}
		});
		registerForContextMenu(flyView);

		loadView.setVisibility(View.VISIBLE);
		flyView.setVisibility(View.GONE);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.clear();
		// The single item uses group 0, id 0 and order 1; id 0 is what onMenuItemSelected checks
		// for.
		menu.add(0, 0, 1, getString(R.string.delete_lable));
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		if (item.getItemId() == 0) {
			// menuInfo.position indexes listData directly because the adapter shows that list in
			// the same order; the record is deleted from the store first, then from the list.
			FlyModel flyModel = listData.get(menuInfo.position);
			if (flyModel!=null) {
				MmtfDAO mmtfDAO=MmtfDAO.getInstance();
				mmtfDAO.deleteMmtf(flyModel);
				listData.remove(flyModel);
				flyAdapter.notifyDataSetChanged();
			}
		}
		return super.onContextItemSelected(item);
	}
    /*
     * 发起飞传界面
     */
	@Override
	protected void call() {
		// Unlike the status-3 item click, no "flymodel" extra is passed here.
		Intent intent=new Intent(FlyActivity.this,FlyUploadActivity.class);
		startActivity(intent);
	}
	@Override
	protected String getTAG() {
		return TAG;
	}

}
