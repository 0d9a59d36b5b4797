/*
 * Lists the user's broadcast conversations from BroadcastDAO and lets the user open, mark read,
 * delete or start one. listData is refilled by a background task on create, on every resume, and
 * whenever a content observer on BroadcastChat.CONTENT_URI fires; the observer posts to
 * broadcastReplyHandler, whose handleMessage starts the reload. The observer is registered in
 * onCreate and unregistered in onDestroy, so reloads stop with the activity. Starting a
 * conversation goes through ContactSelectActivity, whose returned data is handed to a new
 * BroadcastChatActivity.
 */
package com.mirero.ecloud.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.BroadcastConversationAdapter;
import com.mirero.ecloud.im.data.BroadcastChat;
import com.mirero.ecloud.model.BroadcastChatModel;
import com.mirero.ecloud.store.BroadcastDAO;

import java.util.ArrayList;
import java.util.List;

public class BroadcastListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String TAG = "BroadcastListActivity";
	private BroadcastDAO broadcastDAO;
	/**
	 * Shared with the adapter and changed only in place, so notifyDataSetChanged reflects every
	 * edit.
	 */
	private ArrayList<BroadcastChatModel> listData = new ArrayList<BroadcastChatModel>();
	private ListView broadcastView;
	private BroadcastConversationAdapter conversationAdapter;
	private TextView detailText;
	private Button newBroadcastBtn;
	private BroadcastReplyListener broadcastReplyListener;
	/**
	 * Context menu item ids, used both when the menu is built and in the switch that handles it.
	 */
	private static final int RESET_READ = 0;
	private static final int DELETE_CAHT = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_my_broadcast);
		initHeaderView();
		initBroadcastListView();
		// onResume runs right after onCreate, so two loads start; each one clears listData before
		// adding, so the list ends with one copy from whichever finishes last.
		loadBroadcastChat();
		// 注册内容观察者监听广播回复的内容
		broadcastReplyListener = new BroadcastReplyListener(
				broadcastReplyHandler);
		// Passing true also reports changes on URIs beneath CONTENT_URI.
		getContentResolver().registerContentObserver(BroadcastChat.CONTENT_URI,
				true, broadcastReplyListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadBroadcastChat();
	}

	@Override
	public void onDestroy() {
		// Unregistering here keeps the observer from posting reloads to a destroyed activity.
		super.onDestroy();
		// 取消注冊内容观察者
		getContentResolver().unregisterContentObserver(broadcastReplyListener);
	}

	/**
	 * 初始化头部
	 */
	private void initHeaderView() {
		initHeader();
		setTopTitle(getResources().getString(R.string.yhwy_title));// 通知发布者
		hiddenFunctionButton();
	}

	/**
	 * 初始化通知列表
	 */
	private void initBroadcastListView() {

		broadcastDAO = BroadcastDAO.getInstance();
		detailText = (TextView) findViewById(R.id.detail_tv);
		newBroadcastBtn = (Button) findViewById(R.id.new_broadcast_btn);
		newBroadcastBtn.setOnClickListener(this);
		broadcastView = (ListView) findViewById(R.id.lv_broadcast);
		conversationAdapter = new BroadcastConversationAdapter(this, listData);
		broadcastView.setAdapter(conversationAdapter);
		broadcastView.setOnItemClickListener(this);
		registerForContextMenu(broadcastView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Clearing drops anything super added, leaving only the two items below.
		menu.clear();
		// Order values 0 and 1 place mark-read above delete.
		menu.add(0, RESET_READ, 0, getResources().getString(R.string.setRead));
		menu.add(0, DELETE_CAHT, 1,
				getResources().getString(R.string.delete_lable));

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The long-pressed row's position indexes listData directly, matching the adapter's row
		// order.
		int selectedItemPosition = contextMenuInfo.position;
		BroadcastChatModel chatModel = listData.get(selectedItemPosition);
		switch (item.getItemId()) {
		case RESET_READ:

			// The unread count is reset in storage and zeroed on the in-memory model, so the row
			// updates without a reload.
			broadcastDAO.resetUnReadCount(chatModel.getChatid());
			chatModel.setReplyCount(0);
			break;
		case DELETE_CAHT:
			// The stored conversation is deleted, then the same model is removed from the shown
			// list.
			broadcastDAO.deleteBroadcastList(chatModel.getChatid());
			listData.remove(chatModel);
			break;
		}
		conversationAdapter.notifyDataSetChanged();
		return super.onContextItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BroadcastChatModel chatModel = listData.get(position);
		Intent intent = new Intent(this, BroadcastChatActivity.class);
		// The chat screen receives the conversation id and its send users under data.
		intent.putExtra("chatid", chatModel.getChatid());
		intent.putExtra("data", chatModel.getSendUsers());
		startActivity(intent);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_broadcast_btn) {
			Intent intent = new Intent(this, ContactSelectActivity.class);
			// 4: 新建通知
			intent.putExtra("origin", ContactSelectActivity.ORIGIN_BROADCAST);
			// Request code 0 is not checked later; onActivityResult acts on any OK result.
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * 选择群组成员
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result continues; a cancelled selection leaves this screen as it is.
		if (resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(this, BroadcastChatActivity.class);
			// The new chat gets the selected contacts but no chatid, unlike an opened existing
			// conversation.
			intent.putExtra("data", data.getStringExtra("data"));
			startActivity(intent);
		}
	}

	/**
	 * 加载通知聊天列表
	 */
	private void loadBroadcastChat() {
		new AsyncTask<Void, Void, List<BroadcastChatModel>>() {

			@Override
			protected List<BroadcastChatModel> doInBackground(Void... values) {
				ArrayList<BroadcastChatModel> chatModelList = new ArrayList<BroadcastChatModel>();
				// The DAO fills the fresh list passed in, so the shown listData is only touched
				// back on the UI thread.
				broadcastDAO.loadBroadcastChat(userid, chatModelList);
				return chatModelList;
			}

			@Override
			protected void onPostExecute(List<BroadcastChatModel> result) {
				// Clearing before adding makes each reload replace the rows rather than pile up
				// repeated loads.
				listData.clear();
				listData.addAll(result);
				conversationAdapter.notifyDataSetChanged();
				// The hint text shows only for an empty result; zero conversations make it
				// visible, one or more hide it.
				if (result.size() > 0) {
					detailText.setVisibility(View.GONE);
				} else {
					detailText.setVisibility(View.VISIBLE);
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 客户端刷新界面处理逻辑
	 */
	private final Handler broadcastReplyHandler = new Handler() {

		// A Handler built without a Looper binds to the thread that creates it, here the UI thread
		// during construction, so reloads start from the main thread.
		@Override
		public void handleMessage(Message msg) {
			// The message content is ignored; any message triggers a full reload.
			loadBroadcastChat();
		}

	};

	/**
	 * 监听广播回复的内容观察者
	 */
	private final class BroadcastReplyListener extends ContentObserver {
		private Handler handler;

		public BroadcastReplyListener(Handler handler) {
			// Passing the handler to super makes onChange run on that handler's thread.
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			// What 0 is only a signal, since handleMessage does not read it.
			handler.sendEmptyMessage(0);
		}
	}

}
