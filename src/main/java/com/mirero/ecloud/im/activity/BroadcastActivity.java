/*
 * Shows broadcast messages in a bottom-refresh list that BroadcastController fills on a background
 * thread, appending each load to broadcastList, which the adapter displays. onCreate builds the
 * list view, then creates the controller, then starts the first load, because the background step
 * calls the controller and the result step touches the view and adapter. Reaching the bottom calls
 * onLoadMore, which runs the same load again. The footer shows the current and total page and is
 * removed once the controller reports the end. Tapping an item marks it read and opens either a
 * browser or BroadcastViewActivity; menus delete one or all items.
 */
package com.mirero.ecloud.im.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.BottomRefreshListView;
import com.mirero.ecloud.controller.BroadcastController;
import com.mirero.ecloud.im.activity.adapter.BroadcastAdapter;
import com.mirero.ecloud.model.Broadcast;
import com.mirero.ecloud.store.ChatDAO;

import java.util.ArrayList;

public class BroadcastActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, BottomRefreshListView.OnRefreshListener {

	public static final String TAG = "BroadcastActivity";
	private ArrayList<Broadcast> broadcastList;
	private BroadcastController controller;
	private BottomRefreshListView broadcastView;
	private BroadcastAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadcast_layout);
		initHeaderView();
		initBroadcastListView();
		int myuserid = app.getLoginInfo().getUserid();
		// The controller must exist before loadBroadcastList, whose background step calls it.
		controller = new BroadcastController(this, myuserid);
		loadBroadcastList();
	}

	/**
	 * 头部视图初始化
	 */
	private void initHeaderView() {
		initHeader();
		setTopTitle(R.string.broadcast_lable);
		hiddenFunctionButton();
	}

	/**
	 * 初始化广播消息列表
	 */
	private void initBroadcastListView() {
		// Every other method edits this list in place with addAll, remove or clear rather than
		// replacing it, so the reference handed to the adapter stays the one being changed.
		broadcastList = new ArrayList<Broadcast>();
		broadcastView = (BottomRefreshListView) findViewById(R.id.lvBroadcast);
		adapter = new BroadcastAdapter(this, broadcastList);
		broadcastView.setListViewAdapter(adapter);
		broadcastView.setOnItemClickListener(this);
		// Long-pressing a row now builds the menu in onCreateContextMenu.
		registerForContextMenu(broadcastView);
		broadcastView.setonRefreshListener(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item id 0 is the value the itemId == 0 branch in onMenuItemSelected checks for.
		menu.add(0, 0, 0, getString(R.string.delete_lable));
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// For the options menu item getMenuInfo gives no adapter info, which matters only in the
		// id 0 branch, the one place it is dereferenced.
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int itemId = item.getItemId();
		// Delete-all only opens a confirm dialog, so the list is cleared later in its callback and
		// the refresh below finds nothing changed yet.
		if (itemId == R.id.menu_delete_all) {

			deleteBroadcast();

		} else if (itemId == 0) {// 删除
			// The menu position indexes broadcastList directly, which holds because the adapter's
			// rows come from this same list in the same order.
			int selectedItemPosition = contextMenuInfo.position;
			Broadcast broadcast = broadcastList.get(selectedItemPosition);
			// The stored broadcast is deleted by Id first, then the same object is dropped from
			// the in-memory list.
			controller.deleteBroadcast(broadcast.Id);
			broadcastList.remove(broadcast);
		}
		adapter.notifyDataSetChanged();
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.broadcast_menu, menu);
		return true;
	}

	/**
	 * 删除广播消息
	 */
	private void deleteBroadcast() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle((getResources().getString(R.string.hint))); // 设置标题
		builder.setMessage((getResources()
				.getString(R.string.delete_all_broadcast))); // 设置内容
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() { // 设置确定按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The shown list and the stored broadcasts are both cleared before the
						// adapter is refreshed.
						broadcastList.clear();
						controller.deleteBroadcasts();
						adapter.notifyDataSetChanged();
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.cancel),
				null);
		builder.show();
	}

	/**
	 * 异步加载广播消息
	 */
	private void loadBroadcastList() {
		// THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of waiting in
		// the default serial queue; doInBackground runs off the UI thread and onPostExecute back
		// on it.
		new AsyncTask<Void, Void, ArrayList<Broadcast>>() {

			@Override
			protected ArrayList<Broadcast> doInBackground(Void... noargs) {

				return controller.loadBroadcas();
			}

			protected void onPostExecute(ArrayList<Broadcast> result) {
				// Results are appended, so each further load adds rows below those already listed.
				broadcastList.addAll(result);
				broadcastView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				broadcastView.setVisibility(View.VISIBLE);
				broadcastView.onRefreshComplete();
				// 设置分页数的显示
				String pageHint = String.format(ECloudApp.i().getResources().getString(
						R.string.di)
						+ "%d"
						+ ECloudApp.i().getResources().getString(R.string.page)
						+ "/" + "%d" + ECloudApp.i().getResources().getString(R.string.pages),
						controller.getCurrentPage(), controller.getTotalPage());

				// The hint joins the di, page and pages strings around two %d slots, so current
				// page 2 of total 5 reads di2page/5pages in the localized words.
				broadcastView.setFootUpdatedText(pageHint);
				// On the last page the footer holding the page hint is removed.
				if (controller.isPageEnd()) {

					broadcastView.removeFootView();
				}

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Broadcast broadcast = broadcastList.get(position);
		String content = broadcast.Content;
		if (content.startsWith("http")||content.startsWith("www.")) {// 网页
			// The stored read flag string is checked for a 0; only then is it updated and the
			// adapter's unread notice refreshed.
			if (ChatDAO.getInstance().selectBraodCastReadFlag(broadcast.Id)
					.contains("0")) {
				ChatDAO.getInstance().updateBroadcastReadFlag(broadcast.Id);
				adapter.notifNotice();
			}
			if (!content.contains("http")) {
				content = "http://" + content;
			}
			
			Uri uri;
			// A parse failure or a missing browser activity throws here, is printed, and the tap
			// then does nothing.
			try {
				uri = Uri.parse(content.toString());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			if (ChatDAO.getInstance().selectBraodCastReadFlag(broadcast.Id)
					.contains("0")) {
				ChatDAO.getInstance().updateBroadcastReadFlag(broadcast.Id);
				adapter.notifNotice();
			}
			// Non-link content is shown by BroadcastViewActivity, which receives only the id under
			// broadcastid.
			Intent intent = new Intent(this, BroadcastViewActivity.class);
			intent.putExtra("broadcastid", broadcast.Id);
			startActivity(intent);
		}
	}

	/**
	 * Called by the list when the user pulls past its bottom; reuses the same appending load.
	 */
	@Override
	public void onLoadMore() {
		// 加载更多
		loadBroadcastList();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

}
