/*
 * Runs a chat screen: a message list, a text or hold-to-talk input bar, a paged emoticon panel, a
 * bottom menu for gallery and camera, and copy and paste of image and audio messages. One message
 * list, listData, is passed to both the list adapter and YhwyChatController; the activity also
 * reads and edits it directly for context menu actions, item clicks and send results. The
 * controller reports back through the YhwyChatScreen callbacks, mainly notifyChangeData and
 * onMessageSent. Results from the gallery, camera, confirmation screen and paste dialogs come back
 * through onActivityResult, keyed by the request codes below. Voice recording runs from
 * ACTION_DOWN to ACTION_UP on the talk layout, or stops when a 60 second countdown reaches zero,
 * and sendVoice finishes it only once.
 */
package com.mirero.ecloud.im.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ChatSettingActivity;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.ChatInputEditText;
import com.mirero.ecloud.component.ChatRelativeLayout;
import com.mirero.ecloud.controller.YhwyChatController;
import com.mirero.ecloud.im.activity.adapter.ChatMenuAdapter;
import com.mirero.ecloud.im.activity.adapter.FaceImageAdapter;
import com.mirero.ecloud.im.activity.adapter.FacePagerAdapter;
import com.mirero.ecloud.im.activity.adapter.YhwyChatAdapter;
import com.mirero.ecloud.im.multimage.GalleryActivity;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.EmoModel;
import com.mirero.ecloud.ui.YhwyChatScreen;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.VoiceRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面
 * */
public class YhwyChatActivity extends BaseActivity implements YhwyChatScreen,
		YhwyChatAdapter.IMessageSendCallBack, OnClickListener,OnTouchListener,
		OnItemClickListener, OnPageChangeListener,
		ChatInputEditText.IPasteMimeFileSend{ 
	
	/**
	 * Returned by getTAG for the base activity.
	 */
	public static final String TAG ="YhwyChatActivity";
	/**
	 * Receives size-change messages from chatBottomLayoutOnSizeChanged and scrolls the list to its
	 * last row.
	 */
	private InputHandler inputHandler = new InputHandler();

	/**
	 * Request codes for startActivityForResult. UPLOAD_PICTURE is for the gallery, TAKE_PICTURE
	 * for the camera, TAKE_CONFIRM for PictureActivity, and PASTE_IMAGE and PASTE_AUDIO for the
	 * paste dialogs; onActivityResult switches on them.
	 */
	private final int UPLOAD_PICTURE = 2; 
	
	private final int TAKE_PICTURE = 3;
	
	private final int TAKE_CONFIRM = 4;
	
	private final int PASTE_IMAGE = 5;
	
	private final int PASTE_AUDIO = 6;
	
	/**
	 * CHAT_TEXT and CHAT_VOICE are the two values of chatModel. A click on iv_chat_type toggles
	 * between them, and showFaceWindow forces text mode.
	 */
	private final int CHAT_TEXT = 0;
	
	private final int CHAT_VOICE = 1;
	
	/**
	 * Taken from the "chatid" extra, or from the user's group id when that extra is empty; it also
	 * goes into the voice and camera file paths.
	 */
	private String chatid;
	
	private ListView yhwyChatView;
	
	private ImageView chatTypeButton;
	
	private ChatInputEditText messageEdit;
	
	private LinearLayout chatTalkLayout;
	
	private Button sendButton;
	
	private ChatRelativeLayout chatRelativeLayout;
	
	/**
	 * Static, so one handler serves every instance; startAnimation uses it to post the microphone
	 * animation.
	 */
	private static final Handler handler = new Handler();
	
	/**
	 * Static handler that drives talkRunnable once per second; onDestroy and sendVoice remove that
	 * runnable from it.
	 */
	private static final Handler timeHandler = new Handler();
	
	private TextView timerText;
	private ImageView iv_talk;
	private ImageView iv_delete_talk;
	private ImageView iv_voicemask;
	private TextView tv_voicetime;
	
	private PopupWindow talkWinPopup;

	private View talkWinView;

	/**
	 * Set on ACTION_DOWN once the recorder has started; ACTION_UP subtracts it from endRecordtime
	 * to get whole seconds held.
	 */
	private long startRecordtime;
	
	private long endRecordtime;
	
	private Vibrator vibrator;
	
	private YhwyChatAdapter yhwyAdapter;
	
	/**
	 * A new temporary .amr file is created in voiceSavePath for each press; sendVoice deletes it
	 * when the recording is cancelled or under one second.
	 */
	private File audioFile;
	
	/**
	 * Created anew on each ACTION_DOWN; ACTION_UP does nothing while it is still null.
	 */
	private VoiceRecorder voiceRecorder;
	
	private YhwyChatController controller;
	
	private ChatRelativeLayout chatBottomLayout;
	
	private ProgressBar contentLoadBar;
	
	private AnimationDrawable animationDrawable;
	
	private int chatModel = CHAT_TEXT;
	
	/**
	 * Set by ACTION_MOVE while the finger sits more than 30 pixels above the talk layout;
	 * sendVoice then deletes the file instead of sending it.
	 */
	private boolean cancelRecord = false;
	
	private GridView menu_grid_view;
	
	private GridView face_GridView;
	
	private GridView nface_grid_view;
	
	/**
	 * Makes sendVoice act once per recording, whether the finger lift or the 60 second tick comes
	 * first. startTalkTiming clears it, and a failed start sets it so that ACTION_MOVE and
	 * sendVoice ignore that press.
	 */
	private boolean isSentVoice = false;
	
	private ImageView bottom_menu_option;
	
	private FrameLayout bottom_menu_layout;
	
	/**
	 * Holds the whole resource array, but the menu grid shows only its first three labels;
	 * onItemClick uses the grid position to index it.
	 */
	private String[] buttom_menus_array = null;
	
	/**
	 * Mirrors whether bottom_menu_layout is visible; the back key closes the menu first when this
	 * is true.
	 */
	private boolean isShowBottomMenu = false;
	
	/**
	 * Set when an image or audio message is copied; onPasteImage also sets pasteimagepath to the
	 * pasted local path.
	 */
	private String pasteimageurl;
	private String pasteimagepath;
	
	private String imageSavePath = "";
	
	/**
	 * Built in initChatView from usercode and chatid; new recordings and copies of pasted audio
	 * are saved here.
	 */
	private String voiceSavePath = "";
	
	/**
	 * The same list object is handed to the adapter and the controller, so notifyChangeData only
	 * has to refresh the adapter.
	 */
	private ArrayList<ChatContentModel> listData = new ArrayList<ChatContentModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.im_yhwy_chat);
		chatid = getIntent().getStringExtra("chatid");
		//群群聊可能group id 为空啊
		if(TextUtils.isEmpty(chatid)){
			// Group chats can arrive without an id, so the trimmed group id for userid is used
			// instead.
			chatid= ConstantModel.getGroupId(userid).trim();
		}
		//初始化所有界面
		initHeaderView();
		// Views, including the adapter that notifyChangeData refreshes, are built before the
		// controller is created and initialized.
		initChatView();
		initFaceView();
		initChatListView();
		//初始化控制类
		controller = new YhwyChatController(this, this, listData);
		controller.initialize(userid, chatid);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Records which chat is on screen; onDestroy resets it to an empty string.
		app.setChatid(chatid);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler is static and outlives the activity, so the pending tick is removed here to
		// keep talkRunnable from touching views after destroy.
		timeHandler.removeCallbacks(talkRunnable);
		// A recording still in progress is stopped without being sent; setting isSentVoice keeps a
		// late sendVoice from acting on it.
		if (voiceRecorder != null && !isSentVoice) {
			voiceRecorder.measureStop();
			isSentVoice = true;
		}
		app.setChatid("");
		// The controller's own teardown runs last, after the recorder and the app chat id are
		// handled.
		controller.onDestory();
	}
	
	private void initChatListView(){
		yhwyChatView = (ListView) findViewById(R.id.broadcast_chat_lv);
		yhwyChatView.setOnItemClickListener(onChatViewItemClick);
		yhwyChatView.setOnTouchListener(this);
		// The adapter gets this activity as its callback and the list view as well as listData.
		yhwyAdapter = new YhwyChatAdapter(this, this, listData, yhwyChatView);
		yhwyChatView.setAdapter(yhwyAdapter);
		//设置聊天长按
		this.registerForContextMenu(yhwyChatView);
		//使用默认的
		yhwyChatView.setBackgroundDrawable(ChatSettingActivity
				.getChatBackground());
	}
	
	private void initHeaderView(){
		initHeader();
		this.setTopTitle(this.getIntent().getStringExtra("subject"));
		this.hiddenFunctionButton();
	}
	
	private void initChatView(){
		// ECLOUD_VOICE is a format string filled with usercode and then chatid.
		voiceSavePath = String.format(FileHelper.ECLOUD_VOICE, usercode,chatid);
		//弹出填充
		buttom_menus_array = getResources().getStringArray(R.array.arrays_menu_chat);
		ArrayList<String> data = new ArrayList<String>();
		// Only the first three menu labels go into the grid, so the resource array needs at least
		// three entries.
		for(int i = 0 ;i < 3; i ++)
			data.add(buttom_menus_array[i]);
	
		contentLoadBar = (ProgressBar) findViewById(R.id.chat_content_load_bar);
		chatRelativeLayout = (ChatRelativeLayout) findViewById(R.id.chatRelativeLayout);
		chatBottomLayout = (ChatRelativeLayout) findViewById(R.id.im_chat_bottom_layout);
		
		// Both layouts share one listener, so its stored height reflects whichever layout reported
		// last.
		chatRelativeLayout.setOnSizeChangedListener(chatBottomLayoutOnSizeChanged);
		chatBottomLayout.setOnSizeChangedListener(chatBottomLayoutOnSizeChanged);
		
		chatTypeButton = (ImageView) findViewById(R.id.iv_chat_type);
		sendButton = (Button) findViewById(R.id.send_button);
		sendButton.setOnClickListener(this);
		
		messageEdit = (ChatInputEditText) findViewById(R.id.et_message);
		// The edit text calls onPasteImage or onPasteAudio when pasted content is a file
		// reference.
		messageEdit.setPasteImageSend(this);
		
		chatTalkLayout = (LinearLayout) findViewById(R.id.chat_talk_layout);
		chatTypeButton.setOnClickListener(this);
		
		// Touches on the talk layout reach the recording branch of onTouch.
		chatTalkLayout.setOnTouchListener(this);
		/** BOTTOM MENU*/
		bottom_menu_option = (ImageView) findViewById(R.id.iv_bottom_menu_option);
		bottom_menu_layout = (FrameLayout) findViewById(R.id.bottom_menu_layout);
	    menu_grid_view  = (GridView) findViewById(R.id.menu_grid_view);
	    
	    bottom_menu_option.setOnClickListener(this);
	    ChatMenuAdapter adapter = new ChatMenuAdapter (this, data);
	    menu_grid_view.setAdapter(adapter);
	    menu_grid_view.setOnItemClickListener(this);

	}
	
	/**
	 * Splits the common and niu face id arrays into pages with ceiling division. With a page size
	 * of 25, for example, 60 ids give 60/25 = 2 with remainder 10, so 3 pages: [0,25), [25,50) and
	 * [50,60). Common pages get emoType 0 and niu pages emoType 1, and initFaceView picks the page
	 * layout from that type. An empty array gives no pages.
	 */
	private void initChatEmoData() {
		// Cleared first so that calling this again does not add the pages twice.
		this.chatemos.clear();
		// 普通表情
		List<Integer> face_names = new ArrayList<Integer>();
		for (int i = 0; i < ConstantModel.common_face_array.length; i++) {
			face_names.add(ConstantModel.common_face_array[i]);
		}
		int pageSize = facePageSize;
		int pagecount = face_names.size() / pageSize;
		if (face_names.size() % pageSize > 0) {
			pagecount++;
		}
		for (int i = 0; i < pagecount; i++) {
			List<Integer> pagedata;
			// The last page runs to the end of the list; when the size is an exact multiple of the
			// page size it is a full page like the others.
			if (i + 1 == pagecount) {
				pagedata = face_names.subList(i * pageSize, face_names.size());
			} else {
				pagedata = face_names.subList(i * pageSize, (i + 1) * pageSize);
			}
			EmoModel emoModel = new EmoModel();
			emoModel.setEmos(pagedata);
			emoModel.setEmoType(0);
			chatemos.add(emoModel);
		}
		// 牛魔王表情
		List<Integer> n_face_names = new ArrayList<Integer>();
		for (int i = 0; i < ConstantModel.niu_face_array.length; i++) {
			n_face_names.add(ConstantModel.niu_face_array[i]);
		}
		// Same paging with 8 ids per page; 20 ids, for example, give 3 pages, the last holding 4.
		int n_pageSize = n_facePageSize;
		int n_pagecount = n_face_names.size() / n_pageSize;
		if (n_face_names.size() % n_pageSize > 0) {
			n_pagecount++;
		}
		for (int i = 0; i < n_pagecount; i++) {
			List<Integer> pagedata;
			if (i + 1 == n_pagecount) {
				pagedata = n_face_names.subList(i * n_pageSize,
						n_face_names.size());
			} else {
				pagedata = n_face_names.subList(i * n_pageSize, (i + 1)
						* n_pageSize);
			}
			EmoModel emoModel = new EmoModel();
			emoModel.setEmos(pagedata);
			emoModel.setEmoType(1);
			chatemos.add(emoModel);
		}
	}
	
	/**
	 * Inflates one grid page per EmoModel and one indicator dot per page, with the first dot
	 * focused. It then attaches the pager adapter and this activity as the page listener, so
	 * onPageSelected moves the focused dot.
	 */
	private void initFaceView(){
		initChatEmoData();
		this.mFaceView = (FrameLayout) findViewById(R.id.face_view);
		this.faceViewPager = (ViewPager) findViewById(R.id.myviewpager);
		this.indicatorViewGroup = (ViewGroup) findViewById(R.id.mybottomviewgroup);
	    this.mPageViews = new ArrayList<View>();
	    for (int i = 0; i < chatemos.size(); i++) {
	    	EmoModel emoModel = chatemos.get(i);
	    	// Type 0 pages use the common layout and type 1 pages the niu layout; both feed the
	    	// same click listener.
	    	if(emoModel.getEmoType() == 0){   
	    		View facev_c = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.im_chat_face_c, null);
	    		this.mPageViews.add(facev_c);
	    		GridView face_grid = (GridView) facev_c
						.findViewById(R.id.face_grid_view);
				face_grid.setAdapter(new FaceImageAdapter(this
						.getApplicationContext(), emoModel.getEmos()));
				face_grid.setOnItemClickListener(this.faceGridOnclickListener);
		    	
		    }else{//niu emo
		    	View facev_n = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.im_chat_face_n, null);
		    	this.mPageViews.add(facev_n);
		    	GridView nface_grid = (GridView) facev_n
						.findViewById(R.id.nface_grid_view);
		    	nface_grid.setAdapter(new FaceImageAdapter(this
						.getApplicationContext(), emoModel.getEmos()));
		    	nface_grid.setOnItemClickListener(this.faceGridOnclickListener);
		    }
		   
		}
	    this.mImageViews = new ImageView[mPageViews.size()];
	    for (int i = 0; i < mImageViews.length; i++) {
	    	// mImageView is overwritten on every pass; the dots are kept in mImageViews for
	    	// onPageSelected.
	    	mImageView = new ImageView(this.getApplicationContext());
		    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		    lp.leftMargin = 5;
		    lp.rightMargin = 5;
		    lp.topMargin = 5;
		    this.mImageView.setLayoutParams(lp);

			if (i == 0) {
				this.mImageView.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				this.mImageView.setBackgroundResource(R.drawable.page_indicator);
			}
			this.mImageViews[i] = mImageView;
			this.indicatorViewGroup.addView(mImageViews[i]);
		}
		faceViewPager.setAdapter(new FacePagerAdapter(mPageViews));
		faceViewPager.setOnPageChangeListener(this);
	}
	
	@Override
	protected void back(){
		super.back();
		// The keyboard is hidden after the base back handling runs.
		hideSoftInput(messageEdit);
	}
	
	private void hiddenBottomMen(){
		bottom_menu_layout.setVisibility(View.GONE);
		isShowBottomMenu = false;
	}
	
	/**************faceperation**********************/
    private static final int facePageSize = 25;
    
    /**
     * Number of niu faces per pager page.
     */
    private static final int n_facePageSize = 8;
    
    private ViewPager faceViewPager;
    private ArrayList<View> mPageViews;//face pageview
    private ViewGroup indicatorViewGroup;//indicator
    private ImageView mImageView;//indicatir
    private ImageView[] mImageViews;//indicator data
    private ArrayList<EmoModel> chatemos = new ArrayList<EmoModel>();
    private FrameLayout mFaceView;
	    
    
    /**
     * Shows the face panel and, if voice mode is on, switches back to text mode so the edit text
     * is visible to take the inserted face code.
     */
    public void showFaceWindow(){
		mFaceView.setVisibility(View.VISIBLE);
		if (chatModel == CHAT_VOICE) {
			chatTypeButton.setImageResource(R.drawable.im_chat_talk_button_selector);
			messageEdit.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.VISIBLE);
			chatTalkLayout.setVisibility(View.GONE);
			chatModel = CHAT_TEXT;
		}
	}
	
    public void dismissFaceWindow(){
    	
    	mFaceView.setVisibility(View.GONE);
    	
		/**需要把face gridview 设置到对应的第0页**/
    	faceViewPager.setCurrentItem(0);
	}
    
    /**
     * Reads the face id from the clicked adapter item's string form and maps it to a face name
     * with face_name_mapping. It then inserts "[/name]" at the selection start; a name "x" becomes
     * "[/x]". Selected text is not replaced; the code goes in front of it.
     */
    private final OnItemClickListener faceGridOnclickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			FaceImageAdapter imageAdapter = (FaceImageAdapter) parent
					.getAdapter();
			Integer d = Integer.valueOf(imageAdapter.getItem(position)
					.toString());
			String faceId = ConstantModel.face_name_mapping.get(d);
			int startPos = messageEdit.getSelectionStart();
			Editable eText = messageEdit.getText();
			eText.insert(startPos, String.format("[/%s]", faceId));
		}
		
	};
    
    /**********************************/
	
	private void showTalkingWindow(){
		// The popup and the vibrator are created on first use only; the vibrator is needed on the
		// next line.
		if (talkWinPopup == null) {
			inintTalkingWindow();
		}
		long[] pattern = { 100, 100 };
		// Pattern {100, 100} waits 100 ms and then vibrates 100 ms; repeat index -1 plays it once.
		vibrator.vibrate(pattern, -1);
		talkWinPopup.showAtLocation(yhwyChatView, Gravity.CENTER,0, 0);
	}
	
	private void dismissTalkingWindow(){
		if (talkWinPopup != null && talkWinPopup.isShowing()) {
			talkWinPopup.dismiss();
			
		}
	}
	
	private void inintTalkingWindow() {
		vibrator = (Vibrator) getSystemService(getApplicationContext().VIBRATOR_SERVICE);
		talkWinView = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.im_chat_talk_popup, null);
		// Measured with unspecified size before the popup is built with wrap-content dimensions.
		talkWinView.measure(0, 0);
		timerText = (TextView) talkWinView.findViewById(R.id.chat_timer_tv);
		iv_talk = (ImageView) talkWinView.findViewById(R.id.iv_talk);
		iv_delete_talk = (ImageView) talkWinView.findViewById(R.id.iv_delete_talk);
		iv_voicemask = (ImageView) talkWinView.findViewById(R.id.iv_voicemask);
		tv_voicetime = (TextView) talkWinView.findViewById(R.id.tv_voicetime);
		
		talkWinPopup = new PopupWindow(talkWinView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		talkWinPopup.setBackgroundDrawable(new BitmapDrawable());
		talkWinPopup.setFocusable(true);
		talkWinPopup.setOutsideTouchable(true);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only RESULT_OK results are handled; cancelled or failed results are ignored.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			
				case UPLOAD_PICTURE:
					// Each selected path is sent as a media file with type 1, the value used here
					// for pictures, and its length cast to int.
					ArrayList<String> list = data.getStringArrayListExtra("paths");
					for (String filePath : list) {
						File imageFile = new File(filePath);
						controller.sendMediaFile(filePath, (int)imageFile.length(), imageFile.getName(), 1);
					}
					break;
				case TAKE_PICTURE:
					
					 // Rebuilds the same path that the camera intent in onItemClick was told to
					 // write, then passes it to PictureActivity for confirmation.
					 String path = Uri.fromFile(new File(FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/images//mypicture.jpg")).getPath();
					 if(TextUtils.isEmpty(path)){
				    	  Toast.makeText(this, "图片解析失败", Toast.LENGTH_SHORT).show();
				    	  break;
				     }
					 Intent intent = new Intent(this,PictureActivity.class);
					 intent.putExtra("photo_path", path);
					 startActivityForResult(intent,TAKE_CONFIRM);
					 break;
					 
				case TAKE_CONFIRM:
					 // PictureActivity returns the confirmed image path in the "path" extra, and
					 // it is sent with type 1.
					 String pic_path = data.getStringExtra("path");
					 File imgFile = new File(pic_path);
					 controller.sendMediaFile(pic_path, (int)imgFile.length(), imgFile.getName(), 1);
					 break;
				case PASTE_IMAGE:
					
					File imageFile = new File(pasteimagepath);
					break;
				case PASTE_AUDIO:
					//粘帖语音
					String audio = data.getStringExtra("audio");
					// The audio extra has the form "path;size". For "a.amr;5" the file a.amr is
					// copied into voiceSavePath and sent with 5 as its length argument and type 2.
					String audios[] = audio.split(";");
					File audioFile = new File(audios[0]);
					
					String copyAudio = FileHelper.copyAudioFile(audioFile, voiceSavePath);
					controller.sendMediaFile(copyAudio, Integer.valueOf(audios[1]), audioFile.getName(), 2);
					
					break;
				 default:
					 break;
			}
		}
		
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back closes the bottom menu when it is open and otherwise finishes directly, without
		 // going through back(); the key is consumed either way.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 if(isShowBottomMenu){
				 this.hiddenBottomMen(); 
			 }else{
				 finish();
			 }
	    	 return true;
	     }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		
		switch(view.getId()){
		
		   case R.id.send_button  :
			  // A non-empty message is sent and cleared, and the early return skips hideSoftInput
			  // so the keyboard stays up for the next message. An empty message falls through and
			  // only hides the keyboard.
			  if(messageEdit.length() > 0){
				  String message = messageEdit.getText().toString();
				  controller.sendTextMessage(message);
				  messageEdit.setText("");
				  return;
			  }
			  break;
		   // Closing the face panel and the menu first keeps only one input area visible when the
		   // mode changes.
		   case R.id.iv_chat_type :
			   this.dismissFaceWindow();
			   this.hiddenBottomMen();
			   if(chatModel == CHAT_TEXT){
				   chatTypeButton.setImageResource(R.drawable.im_chat_text_button_selector);
				   //CHAT_VOICE
				   messageEdit.setVisibility(View.GONE);
				   sendButton.setVisibility(View.GONE);
				   chatTalkLayout.setVisibility(View.VISIBLE);
				   chatModel = CHAT_VOICE;
				   
			   }else {
				   //TEXT
				   chatTypeButton.setImageResource(R.drawable.im_chat_talk_button_selector);
				   messageEdit.setVisibility(View.VISIBLE);
				   sendButton.setVisibility(View.VISIBLE);
				   chatTalkLayout.setVisibility(View.GONE);
				   chatModel = CHAT_TEXT;
			   }
		       break;
		   case R.id.iv_bottom_menu_option :
			   this.dismissFaceWindow();
			   if(isShowBottomMenu){
				   bottom_menu_layout.setVisibility(View.GONE);
				   isShowBottomMenu = false;
			   }else{
				   bottom_menu_layout.setVisibility(View.VISIBLE);
				   isShowBottomMenu = true;
			   }
			   break;
		   default :
			   break;
		}
		this.hideSoftInput(messageEdit);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the list closes the menu and face panel; returning false lets the list still
		// scroll.
		if(v.getId() == R.id.broadcast_chat_lv){
			this.hiddenBottomMen();
			this.dismissFaceWindow();
			return false;
		}else if(v.getId() == R.id.et_message){
			this.dismissFaceWindow();
			return false;
		}
		
		// Any other view reaching here is the talk layout, and its events drive recording.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			// When the storage check fails, no recorder is made and isSentVoice is left unchanged.
			if (!FileHelper.isSDCardMounted())
			{
				this.displayToastLong("SD卡未准备");
				break;
			}
			if (FileHelper.getSDFreeSize()<2)
			{
				this.displayToastLong("SD卡空间不足");
				break;
			}
			
			// On success the UI, the output directory, the temp file, the recorder, the start time
			// and the one-second ticks are all set up in this order.
			try {
				chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_pressed);
				showTalkingWindow();
				startAnimation();
				File f = new File(voiceSavePath);
				if (!f.exists())
					f.mkdirs();
				audioFile = File.createTempFile("record", ".amr", f);
				voiceRecorder = new VoiceRecorder(audioFile.getAbsolutePath());
				voiceRecorder.measureStart();
				startRecordtime = System.currentTimeMillis();
				startTalkTiming();
				
			} catch (Exception e) {
				e.printStackTrace();
				timeHandler.removeCallbacks(talkRunnable);
				chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_normal);
				dismissTalkingWindow();
				isSentVoice = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			
			if (!FileHelper.isSDCardMounted() || voiceRecorder == null)
				break;
			endRecordtime = System.currentTimeMillis();
			// Whole seconds, truncated: holding 1.8 s gives 1 and the clip is sent, while 0.9 s
			// gives 0 and it is deleted as too short.
			int talk_time = (int) ((endRecordtime - startRecordtime) / 1000);
			sendVoice(talk_time);
			
			break;
		case MotionEvent.ACTION_MOVE:
			
			if (!FileHelper.isSDCardMounted())
				break;
			if (isSentVoice) break;
			// Event coordinates are relative to the talk layout, so a y below -30 means the finger
			// has moved more than 30 pixels above its top edge.
			if (event.getY() < -30) {
				timerText.setText(getResources().getString(R.string.slide_and_cancel));
				iv_talk.setVisibility(View.GONE);
				iv_delete_talk.setVisibility(View.VISIBLE);
				cancelRecord = true;
			} else {
				timerText.setText(getResources().getString(R.string.speak));
				iv_talk.setVisibility(View.VISIBLE);
				iv_delete_talk.setVisibility(View.GONE);
				cancelRecord = false;
			}
			break;
		default:
			break;

		}
		return false;
	}
	
	/**
	 * Item ids are 0 copy, 1 delete and 2 resend. Copy is offered for content types 0, 7 and 1,
	 * and for type 2 only with an attachment. Resend is offered for send flags 1 and 2, and delete
	 * is always offered.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		int position = ((AdapterContextMenuInfo) menuInfo).position;
		ChatContentModel chat = listData.get(position);
		if(chat.getContenttype() ==  0 || chat.getContenttype() == 7 || chat.getContenttype() == 1){
			menu.add(0, 0, 0,getResources().getString(R.string.copy));//复制
		}
		if(chat.getContenttype() == 2 && !TextUtils.isEmpty(chat.getAttachment())){
			menu.add(0, 0, 0,getResources().getString(R.string.copy));
		}
		if(chat.getSendflag() == 2 || chat.getSendflag() == 1){
			menu.add(0, 2, 2, getResources().getString(R.string.resend_full));//resend
		}
		menu.add(0, 1, 1, getResources().getString(R.string.delete_lable));//delete
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	@TargetApi(11)
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		if(info == null){
			return super.onContextItemSelected(item);
		}
		int position = info.position;
		ChatContentModel chat = listData.get(position);
		switch (item.getItemId()) {
		  case 0: //copy
			  try{
				  // From API 11 a ClipData is used: an image copies its attachment path, audio
				  // copies "path;size", and anything else copies the text. Older APIs put the same
				  // data in the text clipboard with an "ecloud-copy-image:" or
				  // "ecloud-copy-audio:" prefix.
				  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					  ClipboardManager clipboardManager = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
					  if(chat.getContenttype() == 1){
						  
						   pasteimageurl = chat.getAttachmentUrl();
						   pasteimagepath = chat.getAttachment();
						   ClipData clipData = ClipData.newPlainText("copy-image",chat.getAttachment());
						   clipboardManager.setPrimaryClip(clipData); 
					  }else if (chat.getContenttype() == 2){//音频
						   pasteimageurl = chat.getAttachmentUrl();
						   pasteimagepath = chat.getAttachment();
						   ClipData clipData = ClipData.newPlainText("copy-audio",chat.getAttachment()+";"+chat.getAttachmentSize());
						   clipboardManager.setPrimaryClip(clipData);
					  }else{
						  ClipData clipData = ClipData.newPlainText("Text", chat.getContent());
						  clipboardManager.setPrimaryClip(clipData);  
					  }
				  } else {
					  android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
					  if(chat.getContenttype() == 1){//图片
						  pasteimageurl = chat.getAttachmentUrl();
						   pasteimagepath = chat.getAttachment();
						   clipboardManager.setText("ecloud-copy-image:"+chat.getAttachment());
					  } else if (chat.getContenttype() == 2){//音频
						  pasteimageurl = chat.getAttachmentUrl();
						   pasteimagepath = chat.getAttachment();
						   clipboardManager.setText("ecloud-copy-audio:"+chat.getAttachment()+";"+chat.getAttachmentSize());
					  } else {
						  clipboardManager.setText(chat.getContent());
					  }
				  }
			  } catch(Exception e){
			  }
			  
			  break;
		  // The controller deletes the message before it is removed from listData and the adapter
		  // is refreshed.
		  case 1://delete
			  controller.deleteChat(chat);
			  // If the deleted message carried a date and the next one has none, the next one
			  // inherits it so the date label stays. Deleting row 3 with a date moves that date to
			  // row 4, which then becomes row 3; the last row has no next row, so this is skipped.
			  if(!TextUtils.isEmpty(chat.getChatdate()) && position < (listData.size() -1)){
				  ChatContentModel nextMessage = listData.get(position+1);
				  if(TextUtils.isEmpty(nextMessage.getChatdate())){
					  nextMessage.setChatdate(chat.getChatdate());
				  }
			  }
			  listData.remove(position);
			  yhwyAdapter.notifyDataSetChanged();
			  break;
		  case 2://resend
			  controller.retrySend(chat);
			  break;
		  default :
			 
			  break;
		     
		}
		// The base handler is still called after a handled item.
		return super.onContextItemSelected(item);
	}

	/**
	 * Tapping an image message (type 1) that has a local attachment opens ImageViewActivity on
	 * that file, passing the message id.
	 */
	private OnItemClickListener onChatViewItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int position, long id) {
			ChatContentModel chat = listData.get(position);
			if(chat.getContenttype() == 1 && !TextUtils.isEmpty(chat.getAttachment())){
				
				Intent intent = new Intent(YhwyChatActivity.this,
						ImageViewActivity.class);
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
						ImageViewActivity.IMAGE_SOURCE_FILE);
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE,
						chat.getAttachment());
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID,
						chat.getId());
				startActivity(intent);
			}
		}
	};
	
	/**
	 * The first layout, with oldh 0, is ignored. After that, any oldh that differs from the stored
	 * one queues INPUT_SIZE_CHANGE, and a larger one also queues INPUT_HIDDEN. With 500 stored, an
	 * oldh of 800 sends both and stores 800. The messages are queued on the main thread, so the
	 * scroll runs after the current layout pass.
	 */
	private ChatRelativeLayout.OnSizeChangedListener chatBottomLayoutOnSizeChanged = new ChatRelativeLayout.OnSizeChangedListener() {
		private int height = 0;
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			if (oldh == 0) {
				return;
			}
			if (oldh != height) {
				inputHandler.sendEmptyMessage(InputHandler.INPUT_SIZE_CHANGE);
			}
			if (oldh > height) {
				inputHandler.sendEmptyMessage(InputHandler.INPUT_HIDDEN);
			}
			height = oldh;
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		hiddenBottomMen();
		// The position indexes the full label array, whose first three labels match the grid
		// items, and the text is compared with three fixed labels.
		String menu_name = buttom_menus_array[position];
		if(menu_name.equals("表情")){
			showFaceWindow();
		} else if (menu_name.equals("图片")) {
			if (!FileHelper.isSDCardMounted())
			{
				this.displayToastLong("SD卡未准备");
			}
			else if (FileHelper.getSDFreeSize()<2)
			{
				this.displayToastLong("SD卡空间不足");
			}else{
				Intent intent = new Intent(this,GalleryActivity.class);
				intent.putExtra("chatid", chatid);
				startActivityForResult(intent,UPLOAD_PICTURE);
			}
		} else if (menu_name.equals("拍照")) {
			if (!FileHelper.isSDCardMounted())
			{
				this.displayToastLong("SD卡未准备");
			}
			else if (FileHelper.getSDFreeSize()<2)
			{
				this.displayToastLong("SD卡空间不足");
			}
			else {
				// The camera writes to this fixed file, and the TAKE_PICTURE result builds the
				// same path to read it.
				String imagePath = FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/images//mypicture.jpg";
				Uri imageUri = Uri.fromFile(new File(imagePath));
			    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			    startActivityForResult(intent,TAKE_PICTURE);
			}
		} 
 
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Only the dot at the selected page gets the focused background.
		for (int i = 0; i < mImageViews.length; i++) {
			if (i == position) {
				mImageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				mImageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}
		}
	}

	private void hideSoftInput(View view) {
		try {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendReceipt(ChatContentModel chat) {
		
		
	}

	@Override
	public void retrySendMessage(ChatContentModel chat) {
		
		
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public void notifyChangeData() {
		// Refreshes the list, hides the loading bar and scrolls to the newest row.
		yhwyAdapter.notifyDataSetChanged();
		contentLoadBar.setVisibility(View.GONE);
		yhwyChatView.setSelection(yhwyAdapter.getCount()-1);
	}

	@Override
	public void onMessageSent(final int sendflag,final int messageId) {
		// The search runs from the end, where the newest messages sit. Any result other than 0 or
		// 9 is stored as 2, and the context menu offers resend for that flag. The search runs on
		// the UI thread, which also adds and deletes messages.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		for(int i = listData.size() -1 ; i >= 0 ; i --){
			ChatContentModel chat = listData.get(i);
			// Only the first match from the end is updated, because of the break; when no message
			// has messageId, nothing changes.
			if(chat.getId() == messageId){
				if(sendflag == 0 ){
					chat.setSendflag(0);
				}else if(sendflag == 9){
					chat.setSendflag(9);
				}else {
					chat.setSendflag(2);
				}
				// The position is taken here and captured for the runnable that refreshes the
				// list on the UI thread.
				final int position = yhwyAdapter.getPosition(chat);
				runOnUiThread(new Runnable() {//在UI线程更新
					
					@Override
					public void run() {
						
						yhwyAdapter.notifyDataSetChanged();
						yhwyAdapter.notifyItemDataChanged(position);
					}
				});
				
				break;
			}
		}
			}
		});
		
	}

	@Override
	public int getFirstChatTime() {
		// Returns the chattime of the first message in listData, or 0 when the list is empty.
		return listData.size() != 0 ? listData.get(0).getChattime() : 0; 
	}
	
	@Override
	protected String getTAG() {
		
		return TAG;
	}

	/** HANDLER  */
	private class InputHandler extends Handler {

		public static final int INPUT_SIZE_CHANGE = 0;
		public static final int INPUT_HIDDEN = 1;

		@Override
		public void handleMessage(Message msg) {
			int type = msg.what;
			// Every message scrolls to the last row; INPUT_HIDDEN also closes an open bottom menu.
			yhwyChatView.setSelection(yhwyAdapter.getCount() - 1);
			if (type == INPUT_HIDDEN && isShowBottomMenu) {
				hiddenBottomMen();
			}
		}
	}
	
	/**
	 * 
	 * Talking 逻辑
	 * */
	
	private int talktime = 0;
	
	
	private void stopAnimation() {
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		// Puts back the still microphone image whether or not the animation was running.
		iv_talk.setBackgroundResource(R.drawable.chat_talking);
	}
	private void startAnimation() {

		// After 50 ms the cancel icon is hidden and iv_talk gets the animated background, whose
		// AnimationDrawable is kept for stopAnimation.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				iv_talk.setVisibility(View.VISIBLE);
				iv_delete_talk.setVisibility(View.GONE);
				iv_talk.setBackgroundResource(R.drawable.microphone_animation);
				animationDrawable = (AnimationDrawable) iv_talk.getBackground();
				animationDrawable.start();
			}
		}, 50);
	}
	
	private void startTalkTiming() {
		// The first tick comes one second after the press; the countdown views start hidden and
		// the counters and flags are reset.
		timeHandler.postDelayed(talkRunnable, 1000);
		tv_voicetime.setVisibility(View.INVISIBLE);
		iv_voicemask.setVisibility(View.INVISIBLE);
		isSentVoice = false;
		cancelRecord = false;
		talktime = 0;
	}
	
	/**
	 * The talktime argument is either the seconds measured by ACTION_UP or the runnable's tick
	 * count. A cancelled recording is deleted, one under 1 second is deleted with a toast, and any
	 * other is sent with type 2 and its seconds as the length argument. Removing talkRunnable
	 * stops the ticks.
	 */
	synchronized private void sendVoice(int talktime){
		
		if(!isSentVoice){
			chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_normal);
			dismissTalkingWindow();
			voiceRecorder.measureStop();
			stopAnimation();
			if (cancelRecord)
			{
				audioFile.delete();
			}
			else if(talktime<1) {
				audioFile.delete();
				YhwyChatActivity.this.displayToastShort("录音过短");
			} else {
				controller.sendMediaFile(audioFile.getAbsolutePath(),talktime, audioFile.getName(), 2);
			}
			timeHandler.removeCallbacks(talkRunnable);
			isSentVoice = true;
			
		}
	}
	
	/**
	 * Each tick posts the next one before doing anything else, so the removeCallbacks inside
	 * sendVoice cancels that pending tick. At tick 50, remaintime is 10 and the countdown appears;
	 * at tick 60 it reaches 0 and the recording is finished with 60 seconds.
	 */
	private Runnable talkRunnable = new Runnable() {
		public void run() {
			timeHandler.postDelayed(talkRunnable, 1000);

			talktime++;
			int remaintime = (60-talktime);
			if (remaintime <=10) {
				tv_voicetime.setVisibility(View.VISIBLE);
				iv_voicemask.setVisibility(View.VISIBLE);
				tv_voicetime.setText(String.valueOf(remaintime));
			}
			if (remaintime == 0) {
				tv_voicetime.setVisibility(View.INVISIBLE);
				iv_voicemask.setVisibility(View.INVISIBLE);
				sendVoice(talktime);
			}
		}
	};

	/**
	 * Opens the image send dialog for the pasted local path and remembers that path for the
	 * PASTE_IMAGE result.
	 */
	@Override
	public void onPasteImage(String name) {
		/** SHOW POP  path 是本地路径 */
		Intent intent = new Intent(this,ChatImageSendDialog.class);
		intent.putExtra("image", name);
		startActivityForResult(intent, PASTE_IMAGE);
		pasteimagepath = name;
	}

	@Override
	public void onPasteAudio(String audio) {
		// The pasted string has the form "path;size". onActivityResult expects the dialog's result
		// to carry an "audio" extra in this same form, and the dialog opens only if the file
		// exists.
		String audios[] = audio.split(";");
		File audioFile = new File(audios[0]);
		if(audioFile.exists()){
			Intent intent = new Intent(this,ChatAudioSendDialog.class);
			intent.putExtra("audio", audio);
			startActivityForResult(intent, PASTE_AUDIO);
		}else{
			Toast.makeText(this, "语音源文件不存在", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void showNetWarn() {
		// When the app is not connected, a toast says whether a repeat login or a disconnection is
		// the cause; when connected, nothing is shown.
		if (!app.isConnect()) {
			if (app.isRepeatLogin()) {
				Toast.makeText(this, R.string.relogin_notify_title,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.disconnection_notify_title,
						Toast.LENGTH_SHORT).show();
			}
			return;
		}
	}

	@Override
	public void fileMessageSend(ChatContentModel chat) {
		
		 // The adapter's file-send callback is passed straight to the controller.
		 controller.sendMediaMessage(chat);
		
	}

}
