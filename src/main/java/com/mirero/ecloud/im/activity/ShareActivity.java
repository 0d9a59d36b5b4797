/*
 * Lets the user choose a chat to receive shared or forwarded content, then opens that chat with
 * the content attached. onCreate keeps the payload from its intent, which is either a batch list
 * or a single value, size, name and url. It then registers ContactReceiver, builds the list and
 * starts LoadChatTask, which loads recent chats off the main thread and refreshes the adapter over
 * listData. A chat picked from the list, delivered to ContactReceiver or returned to
 * onActivityResult becomes a ChatModel passed to showForwardDialog. That dialog's confirm button
 * copies the kept payload into an intent for ChatActivity and finishes this activity.
 */
package com.mirero.ecloud.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.ChatListView;
import com.mirero.ecloud.im.activity.adapter.ForwardAdapter;
import com.mirero.ecloud.im.collection.BaseDialog;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 分享Activity
 *
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String TAG = ShareActivity.class.getSimpleName();
	/**
	 * Backs forwardAdapter; LoadChatTask replaces its contents in place, so the adapter keeps
	 * holding the same list instance.
	 */
	private List<ChatModel> listData = new ArrayList<ChatModel>();
	private FrameLayout newChatView;
	private ContactReceiver contactReceiver;
	private IntentFilter intentFilter;
	private ForwardAdapter forwardAdapter;
	private ChatListView forwardView;
	
	// 收集传过来的分享数据文件地址等
	private ArrayList<String> filePaths = new ArrayList<String>();
	// 分享的类型,文件/图片/语音
	private int contentType;
	// 分享的文件值
	private String value;
	// 分享文件大小
	private int filesize;
	// 分享文件名称
	private String name;
	// 分享文件路径
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_forward);
		// Defaults to 0 when the caller sends no contentType, and is passed unchanged to
		// ChatActivity on confirm.
		contentType = getIntent().getIntExtra("contentType", 0);
		//判断是批量转发的值
		if(getIntent().hasExtra("batch_forward")){
			// A batch_forward extra takes precedence: value, name and url stay null and filesize
			// stays 0, and showForwardDialog sends batch_files instead of them.
			batch_files = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("batch_forward");
		}else{
			value = getIntent().getStringExtra("value");
			filesize = getIntent().getIntExtra("filesize", 0);
			name = getIntent().getStringExtra("name");
			url = getIntent().getStringExtra("url");
		}
		
		String action = getIntent().getAction();
		String type = getIntent().getType();

		// An image ACTION_SEND skips the chat picker. It hands off to ForwardActivity (when the
		// stream gives the image's path and size) and returns before the receiver is registered,
		// the views are set up or recent chats are loaded.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			System.out.print("11type==>" + type);
			if (type.startsWith("image/")) {
				handleSendImage(getIntent()); // Handle single image being sent
				return;
			}
		}
		
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.wx.huaxia.forward.action");
		contactReceiver = new ContactReceiver();
		// ContactReceiver takes chats chosen elsewhere and routes them to the same confirm dialog
		// as list clicks.
		registerReceiver(contactReceiver, intentFilter);

		initHeader();
		initView();
		getShareInfo();
		// Passes userid as the task's only parameter, read back as params[0]; the thread-pool
		// executor runs it alongside other AsyncTasks instead of queuing it on the serial default.
		new LoadChatTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] {userid});
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
	
	/**
	 * 获取需要转发的文件地址
	 */
	private void getShareInfo() {
		// Replaces the initial empty list; getStringArrayListExtra gives null when the intent has
		// no shareInfoIntent extra, and that null is what ChatActivity then receives as
		// sharePaths.
		filePaths = getIntent().getStringArrayListExtra("shareInfoIntent");
	}
	
	/**
	 * Handle sending of file
	 * @param intent
	 */
	void handleSendFile(Intent intent) {
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
	}
	
	/**
	 * Handle sending of image
	 * 
	 * @param intent
	 */
	void handleSendImage(Intent intent) {
		System.out.print("11type==>handleSendImage");
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		
		// A share without a stream, or whose provider gives no row with the image's path and
		// size, is not handed on.
		if (imageUri == null) {
			return;
		}
		imageUri.getPath();
		// Asks the provider for the file path and byte size; height and width are requested but
		// never read.
		String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.WIDTH,MediaStore.Images.Media.SIZE };  
          
        Cursor actualimagecursor = getContentResolver().query(imageUri,proj,null,null,null);  
        if (actualimagecursor == null) {
            return;
        }
        int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);  
        int actual_image_size = actualimagecursor.getColumnIndex(MediaStore.Images.Media.SIZE);  
          
        // A missing column or an empty result ends the hand-off, and only the first row is read.
        if (actual_image_column_index < 0 || actual_image_size < 0 || !actualimagecursor.moveToFirst()) {
            return;
        }
        String img_path = actualimagecursor.getString(actual_image_column_index);  
        String img_size = actualimagecursor.getString(actual_image_size);  

		Log.i("", "imageUri.toString()==>" + imageUri.toString());
		Log.i("", "imageUri.getPath()==>" + imageUri.getPath());

		if(imageUri != null) {
			// Hands the image on with contentType 1, the provider's path as value and the size as
			// the text read from the cursor; this activity is not finished here.
			Intent i = new Intent(this, ForwardActivity.class);
			i.putExtra("contentType", 1);
			i.putExtra("value", img_path);
			i.putExtra("name", "test");
			i.putExtra("filesize", img_size);
			startActivity(i);
		}
		
	}
	
	private void initView() {
		setTopTitle(getResources().getString(R.string.select));
		hiddenFunctionButton();
		newChatView = (FrameLayout) findViewById(R.id.new_chat_view);
		newChatView.setOnClickListener(this);
		forwardView = (ChatListView) findViewById(R.id.forward_list_view);
		// The adapter wraps listData itself, which is why LoadChatTask changes that list and calls
		// notifyDataSetChanged instead of building a new adapter.
		forwardAdapter = new ForwardAdapter(this, listData);
		forwardView.setAdapter(forwardAdapter);
		forwardView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Tapping the new-chat row only broadcasts a request with forward set to 1. The dialog
		// opens once a chat arrives through ContactReceiver or onActivityResult.
		switch(v.getId()) {
			case R.id.new_chat_view:
				Intent i = new Intent();
				i.setAction("com.zx.huaxia.contactrecevier.action");
				i.putExtra("forward", 1);
				sendBroadcast(i);
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than RESULT_OK leaves the picker as it is.
		if (resultCode == RESULT_OK) {
			int chatType = data.getIntExtra("chattype", 0);
			String chatId = data.getStringExtra("chatid");
			String subject = data.getStringExtra("subject");
			ChatModel cm = new ChatModel();
			cm.setSubject(subject);
			cm.setChatid(chatId);
			// With no subject, the title falls back to the chat's member names minus their final
			// character, so "A,B," becomes "A,B". An empty names string leaves the subject empty.
			if (TextUtils.isEmpty(subject)) {
				String names = ChatDAO.getInstance().getChatMemberName(chatId);
				if (!TextUtils.isEmpty(names)) {
					cm.setSubject(names.substring(0, names.length()-1));
				}
			}
			cm.setChattype(chatType);
			showForwardDialog(cm);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showForwardDialog(listData.get(position));
	}

	/**
	 * doInBackground only fills a fresh list from ChatDAO. onPostExecute then swaps it into
	 * listData on the main thread, so the adapter's list is never changed off that thread.
	 */
	private class LoadChatTask extends AsyncTask<Integer, Void, ArrayList<ChatModel>> {
		@Override
		protected ArrayList<ChatModel> doInBackground(Integer... params) {
			ArrayList<ChatModel> chatlist = new ArrayList<ChatModel>();
			ChatDAO.getInstance().loadRecentChat(chatlist, params[0]);
			return chatlist;
		}
		
		@Override
		protected void onPostExecute(ArrayList<ChatModel> result) {
			listData.clear();
			listData.addAll(result);
			forwardAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
	
	class ContactReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Builds the ChatModel the same way onActivityResult does, from the broadcast's
			// chattype, chatid and subject extras.
			int chatType = intent.getIntExtra("chattype", 0);
			String chatId = intent.getStringExtra("chatid");
			String subject = intent.getStringExtra("subject");
			ChatModel cm = new ChatModel();
			cm.setSubject(subject);
			cm.setChatid(chatId);
			if (TextUtils.isEmpty(subject)) {
				String names = ChatDAO.getInstance().getChatMemberName(chatId);
				if (!TextUtils.isEmpty(names)) {
					cm.setSubject(names.substring(0, names.length()-1));
				}
			}
			cm.setChattype(chatType);
			showForwardDialog(cm);
		}
	}
	
	private void showForwardDialog(final ChatModel cm) {
		// Every dialog starts with leave icon 3. Only chattype 0 changes it below; chattypes 1 and
		// 2 just get the group picture, and any other type keeps only the name.
		ChooseContactDialog.Builder builder = new ChooseContactDialog.Builder(this).setUserName(cm.getSubject())
																			.setIv_leave_ico(3);
		if (cm.getChattype() == 1 || cm.getChattype() == 2) {
			builder.setUserImg(R.drawable.group_default);
		} else if (cm.getChattype() == 0) {
			// A one-to-one chat id must be numeric here, because parseInt throws
			// NumberFormatException otherwise.
			int uid = Integer.parseInt(cm.getChatid());
			int logintype = app.getUserLogintype(uid);
			int onlineType = app.getUserOnLineType(uid);
			// The album is read at 90x120. Users with onlineType 0 or 3 get a gray copy before the
			// 10f corner rounding, and with no album the status icon for the id and sex is used.
			Bitmap userAlbum = FileHelper.readUserAlbum(uid, 90, 120, 1);
			if (null != userAlbum) {
				// 离线或不在办公室时显示灰色头像
				if (onlineType == 0 || 
						onlineType == 3) {
					userAlbum = ImageUtil.getGray(userAlbum);
				}
				userAlbum = ImageUtil.toRoundCorner(userAlbum, 10f);
				builder.setUserImg(userAlbum);
				
			}
			if (userAlbum == null) {
				int userIconId = ImageUtil.getUserStatusRes(uid, cm.getSex());
				builder.setUserImg(userIconId);
			}
			//设置小万头像
			if (uid == Integer.valueOf("999996")) {
				Bitmap defaultAlbum = BitmapFactory.decodeResource(getResources(), R.drawable.xiaowan);
				defaultAlbum = ImageUtil.toRoundCorner(defaultAlbum, 10f);
				builder.setUserImg(defaultAlbum);
			}
			// onlineType 2 wins over login type and gives leave icon 1; otherwise logintype 1 or 2
			// gives 2. The check below then resets both fixed ids to 3, whatever came before.
			if (onlineType == 2) {
				builder.setIv_leave_ico(1);
			} else if (logintype == 1 || logintype == 2) {
				builder.setIv_leave_ico(2);
			}
			
			if (uid == Integer.valueOf("999996") || uid == Integer.valueOf("490000")) {
				builder.setIv_leave_ico(3);
			}
			
		}
		
		builder.setPositiveBtn(getResources().getString(R.string.ok), new BaseDialog.BaseDialogClickListener.OnActiconListener() {
			@Override
			public void onClick() {
				Intent i = new Intent(ShareActivity.this, ChatActivity.class);
				
				// CLEAR_TOP removes any activities sitting above an existing ChatActivity in this
				// task before the forward is delivered.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("contentType", contentType);
				i.putExtra("chatid", cm.getChatid());
				i.putExtra("chattype", cm.getChattype());
				i.putExtra("subject", cm.getSubject());
				i.putStringArrayListExtra("sharePaths", filePaths);
				// Batch content and the single-item fields are never both attached. batch_files is
				// nulled once it has been added to the intent.
				if(batch_files!=null){
					i.putExtra("batch_forward", batch_files);
					batch_files = null;//清空用完的批量转发值
				}else{
					i.putExtra("value", value);
					i.putExtra("filesize", filesize);
					i.putExtra("name", name);
					i.putExtra("url", url);
				}
				
				i.putStringArrayListExtra("sharePaths", filePaths);
				startActivity(i);
				finish();
			}
		});
		builder.setNegativeBtn(getResources().getString(R.string.cancel), new BaseDialog.BaseDialogClickListener.OnCancelListener() {
			@Override
			public void onClick() {
			}
		});
		BaseDialog dialog = builder.build();
		dialog.show();
	}

	/**
	 * Set in onCreate only for batch forwards and read by the confirm button; null means the
	 * single-item fields apply.
	 */
	private ArrayList<HashMap<String, Object>> batch_files = null;
}
