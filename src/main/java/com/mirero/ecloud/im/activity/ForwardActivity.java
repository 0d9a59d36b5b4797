/*
 * Lets the user pick a chat to forward a message, a file or a batch of items to, then opens the
 * chat screen carrying that payload. onCreate reads the payload from the launching intent,
 * registers ContactReceiver and starts LoadChatTask to fill the recent-chat list in the
 * background. A target can come from a tap on a list row, a broadcast caught by ContactReceiver,
 * or an activity result, and each one builds or picks a ChatModel and passes it to
 * showForwardDialog. Confirming the dialog hands the payload fields to ChatActivity and finishes
 * this screen.
 */
package com.mirero.ecloud.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.ChatListView;
import com.mirero.ecloud.im.activity.adapter.ForwardAdapter;
import com.mirero.ecloud.im.collection.BaseDialog;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 转发消息
 * 
 */
public class ForwardActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	public static final String TAG="ForwardActivity";
	private FrameLayout	newChatView;
	private ChatListView forwardView;
	private ForwardAdapter forwardAdapter;
	/**
	 * Backing list shared with forwardAdapter; it is refilled in LoadChatTask.onPostExecute on the
	 * main thread, followed by notifyDataSetChanged.
	 */
	private List<ChatModel> listData=new ArrayList<ChatModel>();
	private IntentFilter intentFilter;
	private ContactReceiver contactReceiver;
	private String value;//消息内容或者文件路径
	private int filesize;
	private int contentType;
	private String name;
	private String url;
	/**
	 * Non-null only when the intent carried "batch_forward"; then value, filesize, name and url
	 * stay unset and the dialog forwards this list instead.
	 */
	private ArrayList<HashMap<String, Object>> batch_files = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_forward);
        contentType =this.getIntent().getIntExtra("contentType", 0);
        // The batch list and the single-item fields exclude each other: when "batch_forward" is
        // present none of the single fields are read.
        if (getIntent().hasExtra("batch_forward")) {
        	//多条转发item
        	batch_files = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("batch_forward");
		}else{
	        value=getIntent().getStringExtra("value");
	        //当前forword对象大小，分文件时用
	        filesize = getIntent().getIntExtra("filesize", 0);
	        //当前forword对象名称，分文件时用
	        name = getIntent().getStringExtra("name");
	        //当前forword对象的文件url，分文件时用
	        url = getIntent().getStringExtra("url");
		}
        initHeader();
        initView();
        intentFilter = new IntentFilter();
		intentFilter.addAction("com.wx.huaxia.forward.action");
		contactReceiver = new ContactReceiver();
		// Registered here and unregistered in onDestroy, so broadcasts reach the dialog only while
		// this activity exists.
		registerReceiver(contactReceiver, intentFilter);
		
		// userid comes from BaseActivity; running on the thread pool executor keeps this query
		// from queuing behind other AsyncTasks on the default serial executor.
		new LoadChatTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userid);
   }
	
	private void initView() {
		setTopTitle(getResources().getString(R.string.select));
		hiddenFunctionButton();
		newChatView = (FrameLayout)findViewById(R.id.new_chat_view);
		newChatView.setOnClickListener(this);
		
		forwardView = (ChatListView)findViewById(R.id.forward_list_view);
		forwardAdapter = new ForwardAdapter(this, listData);
		forwardView.setAdapter(forwardAdapter);
		forwardView.setOnItemClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_chat_view:
			Intent intent = new Intent();
			// Only broadcasts the request with forward=1; a chosen chat comes back through
			// ContactReceiver or onActivityResult, and both open the same dialog.
			intent.setAction("com.zx.huaxia.contactrecevier.action");
			intent.putExtra("forward",1);
			sendBroadcast(intent);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted; on a result other than OK nothing happens and the list
		// stays open.
		if (resultCode == RESULT_OK) {
			int type = data.getIntExtra("chattype", 0);
			String chatid = data.getStringExtra("chatid");
			String subject = data.getStringExtra("subject");
			ChatModel m = new ChatModel();
			m.setSubject(subject);
			m.setChatid(chatid);
			
			if (TextUtils.isEmpty(subject)) {
				String userName = ChatDAO.getInstance().getChatMemberName(chatid);
				if (!TextUtils.isEmpty(userName)) {
					// The stored member name has its last character dropped before it becomes the
					// title, e.g. a five-character string keeps its first four; an empty or null
					// name leaves the subject as given.
					m.setSubject(userName.substring(0, userName.length()-1));
				}
			}
			m.setChattype(type);
			showForwardDialog(m);
			
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (contactReceiver != null) {
			unregisterReceiver(contactReceiver);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ChatModel m = listData.get(position);
		showForwardDialog(m);
	}
	
	private void showForwardDialog(final ChatModel m){
		ChooseContactDialog.Builder builder = new ChooseContactDialog.Builder(
				this).setUserName(m.getSubject()).setIv_leave_ico(3);
		// Types 1 and 2 get a composite group icon built from a member list, type 2 from
		// loadFGroupMember and type 1 from loadChatMember; type 0 treats chatid as a numeric user
		// id, and other types keep the dialog's default image.
		switch (m.getChattype()) {
		case 1:
		case 2:
			Bitmap bitmap;
			if (m.getChattype() == 2) {
				ArrayList<ChatMemberModel> chatUsers = new ArrayList<ChatMemberModel>();
				ChatDAO.getInstance().loadFGroupMember(m.getChatid(), chatUsers);
				bitmap = ImageUtil.createCGroupIcon(chatUsers, ECloudApp.i());
			}else{
				bitmap = ImageUtil.createCGroupIcon(ChatDAO.getInstance().loadChatMember(m.getChatid()), ECloudApp.i());
			}
			if (bitmap != null) {
				builder.setUserImg(ImageUtil.toRoundCorner(bitmap, 10.0F));
			}else{
				builder.setUserImg(R.drawable.group_default);
			}
			break;
		case 0:
			// parseInt throws NumberFormatException if a type-0 chatid is not a decimal integer.
			int friendid = Integer.parseInt(m.getChatid());
			app.getUserLogintype(friendid);
			int onlinetype = app.getUserOnLineType(friendid);
			Bitmap singleBitmap = FileHelper.readUserAlbum(friendid, 90, 120, 1);
			if(singleBitmap != null){
				// Only the album photo is greyed for online types 0 and 3; when no photo exists,
				// getUserStatusRes picks the fallback resource instead.
				if (onlinetype == 0
						|| onlinetype == 3) {
					singleBitmap = ImageUtil.getGray(singleBitmap);
				}
				
				singleBitmap = ImageUtil.toRoundCorner(singleBitmap, 10.0F);
				builder.setUserImg(singleBitmap);
			}
			
			if (singleBitmap == null) {
				builder.setUserImg(ImageUtil.getUserStatusRes(friendid, m.getSex()));
			}
			
			// This id overrides whatever image was set above with a bundled drawable.
			if (friendid == Integer
					.valueOf("999996")) {
				singleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xiaowan);
				builder.setUserImg(ImageUtil.toRoundCorner(singleBitmap, 10.0F));
			}
			break;
		}
		builder.setPositiveBtn(getResources().getString(R.string.ok),
				new BaseDialog.BaseDialogClickListener.OnActiconListener() {

					@Override
					public void onClick() {
						Intent intent = new Intent(ForwardActivity.this,ChatActivity.class);
						// With CLEAR_TOP, if a ChatActivity is already in the task, the activities
						// above it are cleared and it is relaunched with this payload.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("contentType", contentType);
						intent.putExtra("chatid", m.getChatid());
						intent.putExtra("chattype", m.getChattype());
						intent.putExtra("subject", m.getSubject());
						if(batch_files != null){
							intent.putExtra("batch_forward", batch_files);
							// Cleared once handed to the intent; a later confirmation would send
							// the single-item fields instead.
							batch_files = null;
						}else{
							intent.putExtra("value", value);
							intent.putExtra("filesize", filesize);
							intent.putExtra("name", name);
							intent.putExtra("url", url);
						}
						startActivity(intent);
						// Finishing removes the picker, so going back from the chat does not
						// return here.
						finish();

					}
				});
		builder.setNegativeBtn(getResources().getString(R.string.cancel),
				new BaseDialog.BaseDialogClickListener.OnCancelListener() {
					@Override
					public void onClick() {

					}
				});
		builder.build().show();
	}
	
	class ContactReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("chattype", 0);
			String chatid = intent.getStringExtra("chatid");
			String subject = intent.getStringExtra("subject");
			ChatModel m = new ChatModel();
			m.setSubject(subject);
			m.setChatid(chatid);
			
			if (TextUtils.isEmpty(subject)) {
				String userName = ChatDAO.getInstance().getChatMemberName(chatid);
				if (!TextUtils.isEmpty(userName)) {
					m.setSubject(userName.substring(0, userName.length()-1));
				}
			}
			m.setChattype(type);
			showForwardDialog(m);
		}
		
	}
	
	/**
	 * Loads recent chats for the id passed as params[0] off the main thread; the adapter's list is
	 * replaced only in onPostExecute.
	 */
	private class LoadChatTask extends AsyncTask<Integer, Void, ArrayList<ChatModel>>{

		@Override
		protected ArrayList<ChatModel> doInBackground(Integer... params) {
			ArrayList<ChatModel> chats = new ArrayList<ChatModel>();
			ChatDAO.getInstance().loadRecentChat(chats, params[0]);
			return chats;
		}
		@Override
		protected void onPostExecute(ArrayList<ChatModel> result) {
			listData.clear();
			listData.addAll(result);
			forwardAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
		
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
