/*
 * Runs the broadcast chat screen: it builds a message list, a text/voice input bar, a three-entry
 * bottom menu and a paged face picker. Each send is handed to a BroadcastChatController, which
 * shares listData with the ChatBroadcastAdapter and reports changes through notifyChangeData. Text
 * goes straight to the controller; gallery images, photos and pasted files return through
 * onActivityResult by request code and are sent as media with type code 1 for images or 2 for
 * voice. Voice recording is driven by touch events on the talk bar plus a one-second timer
 * runnable, and sendVoice finishes each recording once, guarded by isSentVoice.
 */
package com.mirero.ecloud.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.mirero.ecloud.controller.BroadcastChatController;
import com.mirero.ecloud.im.activity.adapter.ChatBroadcastAdapter;
import com.mirero.ecloud.im.activity.adapter.ChatMenuAdapter;
import com.mirero.ecloud.im.activity.adapter.FaceImageAdapter;
import com.mirero.ecloud.im.activity.adapter.FacePagerAdapter;
import com.mirero.ecloud.im.multimage.GalleryActivity;
import com.mirero.ecloud.model.BroadcastContentModel;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.EmoModel;
import com.mirero.ecloud.ui.BroadcastChatScreen;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.VoiceRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一呼万应
 * **/
public class BroadcastChatActivity extends BaseActivity implements BroadcastChatScreen,
		ChatBroadcastAdapter.IMessageSendCallBack,View.OnClickListener,View.OnTouchListener, AdapterView.OnItemClickListener,
		android.support.v4.view.ViewPager.OnPageChangeListener,
        ChatInputEditText.IPasteMimeFileSend
{
	public static final String TAG = "BroadcastChatActivity";

	/**
	 * Receives layout-resize messages from chatBottomLayoutOnSizeChanged and scrolls the list to
	 * its last item, hiding the bottom menu for message 1.
	 */
	private InputHandler inputHandler = new InputHandler();

	private ViewPager faceViewPager;
	private ViewGroup indicatorViewGroup;
	private ImageView mImageView;
	/**
	 * One page indicator per face page, kept in the same order as mPageViews so onPageSelected can
	 * match them by index.
	 */
	private ImageView[] mImageViews;
	private ArrayList<View> mPageViews;
	private GridView face_GridView,nface_grid_view, menu_grid_view;


	private ChatInputEditText messageEdit;
	private Button sendButton;
	private ImageView chatTypeButton;
	private ImageView bottom_menu_option;
	private FrameLayout bottom_menu_layout;
	private FrameLayout mFaceView;
	private ChatRelativeLayout chatRelativeLayout,chatBottomLayout;
	private LinearLayout chatTalkLayout;
	private ProgressBar contentLoadBar;

	private ListView broadcastChatView;
	private ChatBroadcastAdapter broadcastAdapter;

	/**
	 * Faces per page for the common face set; the other set uses n_facePageSize, so the two sets
	 * paginate differently.
	 */
	private static final int facePageSize = 25;
	private static final int n_facePageSize = 8;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; they must stay
	 * distinct from each other.
	 */
	private final int UPLOAD_PICTURE = 2;
	private final int TAKE_PICTURE = 3;
	private final int TAKE_CONFIRM = 4;
	private final int PASTE_IMAGE = 5;
	private final int PASTE_AUDIO = 6;

	private final int CHAT_TEXT = 0;
	private final int CHAT_VOICE = 1;
	/**
	 * Current input mode: CHAT_TEXT shows the edit box and send button, CHAT_VOICE shows the
	 * hold-to-talk bar instead.
	 */
	private int chatModel = CHAT_TEXT;

	/**
	 * Recording start and end in milliseconds; ACTION_UP turns their difference into whole seconds
	 * for sendVoice.
	 */
	private long startRecordtime = 0;
	private long endRecordtime = 0;
	/**
	 * True once the current recording has been sent, dropped or failed to start; sendVoice and
	 * ACTION_MOVE ignore the recording while it is set.
	 */
	private boolean isSentVoice = false;
	/**
	 * Set while the finger is dragged more than 30 pixels above the talk bar; sendVoice then
	 * deletes the file instead of sending it.
	 */
	private boolean cancelRecord = false;

	private VoiceRecorder voiceRecorder;
	private TextView timerText;
	private View talkWinView;
	private PopupWindow talkWinPopup;
	private AnimationDrawable animationDrawable;
	private ImageView iv_talk;

	private File audioFile;
	/**
	 * Full menu label array from resources; only the first three are shown, and onItemClick
	 * indexes this array by grid position.
	 */
	private String[] buttom_menus_array=null;
	private String chatid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_broadcast_chat);

        // talking data
        reciverData = this.getIntent().getStringExtra("data");
        // The chat id decides both the controller's conversation and the per-chat folders for
        // images and voice below.
        chatid = getIntent().getStringExtra("chatid");

        // Without a chatid extra the id falls back to the group id looked up for the current user.
        if (TextUtils.isEmpty(chatid)) {
            chatid = ConstantModel.getGroupId(userid).trim();
        }

		// Views and the adapter are set up first because the controller is given the same listData
		// and may report changes through notifyChangeData.
		initHeaderView();
        initChatView();
        initFaceView();
		initChatListView();

		controller = new BroadcastChatController(this,this,listData);
		controller.initialize(userid, chatid, reciverData);

		// Makes sure the per-user, per-chat image and voice folders exist before any media is
		// written into them.
		imageSavePath = String.format(FileHelper.ECLOUD_IMAGE,usercode,chatid);
		File imgPath = new File(imageSavePath);
		if(!imgPath.exists()){
			imgPath.mkdirs();
		}
		voiceSavePath = String.format(FileHelper.ECLOUD_VOICE,usercode,chatid);
		imgPath = new File(voiceSavePath);
		if(!imgPath.exists()){
			imgPath.mkdirs();
		}


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timeHandler is static and talkRunnable reposts itself each second, so it must be removed
		// here or it would keep ticking after the screen closes.
		timeHandler.removeCallbacks(talkRunnable);
		// A recording still in progress when the screen is destroyed is stopped and marked as
		// finished so nothing else tries to send it.
		if(voiceRecorder != null && !isSentVoice){
			voiceRecorder.measureStop();
			isSentVoice = true;
		}
		dismissTalkingWindow();
		controller.onDestory();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}


	/**
	 * 初始化聊天列表
	 * */
	private void initChatListView(){
		broadcastChatView=(ListView) findViewById(R.id.broadcast_chat_lv);
		broadcastChatView.setOnTouchListener(this);
		// The adapter reads the same listData the controller fills, and gets this activity as its
		// send and retry callback.
		broadcastAdapter = new ChatBroadcastAdapter(this,listData,broadcastChatView,this);
		broadcastChatView.setAdapter(broadcastAdapter);
		//查看多媒体画廊
		broadcastChatView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				BroadcastContentModel itemModel = listData.get(position);
				// Only items with content type 1 and a non-empty attachment open the image viewer;
				// the attachment is passed as a file source.
				if(itemModel.getContentType() == 1){
					if (!TextUtils.isEmpty(itemModel.getAttachment())) {
						Intent intent = new Intent(BroadcastChatActivity.this,ImageViewActivity.class);
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, itemModel.getAttachment());
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, 0);
						startActivity(intent);
					}
				}
			}
		});
		broadcastChatView.setBackgroundDrawable(ChatSettingActivity.getChatBackground());
	}

	/**
	 * 初始化头部
	 * */
	private void initHeaderView(){
		initHeader();
		setTopTitle("一呼万应");
		hiddenFunctionButton();
	}

	/**
	 * 初始化聊天输入界面
	 * */
	private void initChatView(){
		voiceSavePath = String.format(FileHelper.ECLOUD_VOICE,usercode,chatid);
		buttom_menus_array = getResources().getStringArray(R.array.arrays_menu_chat);
        ArrayList<String> list = new ArrayList<String>();
        // Takes the first three labels only, so the resource array must hold at least three
        // entries.
        for(int i=0;i<3;i++){
            list.add(buttom_menus_array[i]);
        }

		contentLoadBar = (ProgressBar) this.findViewById(R.id.chat_content_load_bar);
		chatRelativeLayout = (ChatRelativeLayout) this.findViewById(R.id.chatRelativeLayout);
		chatBottomLayout = (ChatRelativeLayout) this.findViewById(R.id.im_chat_bottom_layout);
		// One listener serves both layouts, so its stored height is shared between them.
		chatRelativeLayout.setOnSizeChangedListener(chatBottomLayoutOnSizeChanged);
		chatBottomLayout.setOnSizeChangedListener(chatBottomLayoutOnSizeChanged);

		chatTypeButton = (ImageView) findViewById(R.id.iv_chat_type);

		sendButton=(Button) findViewById(R.id.send_button);
		sendButton.setOnClickListener(this);

		messageEdit = (ChatInputEditText) findViewById(R.id.et_message);
        messageEdit.setPasteImageSend(this);

		chatTalkLayout = (LinearLayout) findViewById(R.id.chat_talk_layout);
		chatTypeButton.setOnClickListener(this);
		chatTalkLayout.setOnTouchListener(this);

		bottom_menu_option = (ImageView) findViewById(R.id.iv_bottom_menu_option);
		bottom_menu_layout = (FrameLayout) findViewById(R.id.bottom_menu_layout);
		menu_grid_view = (GridView) this.findViewById(R.id.menu_grid_view);
		bottom_menu_option.setOnClickListener(this);

		ChatMenuAdapter menuAdapter = new ChatMenuAdapter(this,list);
		menu_grid_view.setAdapter(menuAdapter);
		menu_grid_view.setOnItemClickListener(this);
	}


	private ChatRelativeLayout.OnSizeChangedListener chatBottomLayoutOnSizeChanged = new ChatRelativeLayout.OnSizeChangedListener() {

		// Last recorded old height across both layouts; starts at 0.
		private int height = 0;

		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			// The first layout pass reports oldh 0 and is skipped. A differing height posts
			// message 0 (scroll to bottom); a shrink from a larger stored height also posts 1
			// (hide menu). Example: stored 0, oldh 800 posts both, then 800 is stored.
			if (oldh != 0) {
				if (oldh != height) {
					inputHandler.sendEmptyMessage(0);
				}
				if (oldh > height) {
					inputHandler.sendEmptyMessage(1);
				}
				height = oldh;
			}
		}
	};

	private ArrayList<EmoModel> chatemos = new ArrayList<EmoModel>();

	/**
	 * 构造Emo数据
	 * */
	private void initChatEmoData(){
		chatemos.clear();;
		ArrayList<Integer> commonfaces = new ArrayList<>();
		for(int i=0;i<ConstantModel.common_face_array.length;i++){
			commonfaces.add(ConstantModel.common_face_array[i]);
		}
		// Page count is the rounded-up quotient; for example 60 faces at 25 per page gives 2 with
		// remainder 10, so 3 pages covering 0–25, 25–50 and 50–60.
		int cfppSize = (commonfaces.size())/facePageSize;
		if(commonfaces.size()%facePageSize > 0){
			cfppSize = cfppSize + 1;
		}
		for(int i=0;i<cfppSize;i++){
			List<Integer> subFace = null;
			// The last page takes whatever remains, so it can hold fewer than a full page.
			if((i+1) == cfppSize){
				// subList returns a view backed by commonfaces, which stays referenced through
				// each EmoModel.
				subFace = commonfaces.subList(i*facePageSize, commonfaces.size());
			}else{
				subFace = commonfaces.subList(i*facePageSize, (i+1)*facePageSize);
			}
			EmoModel emoModel = new EmoModel();
			emoModel.setEmos(subFace);
			// Type 0 marks common-face pages and type 1 the other set; initFaceView uses it to
			// pick the page layout and grid.
			emoModel.setEmoType(0);
			chatemos.add(emoModel);
		}

		ArrayList<Integer> niufaces = new ArrayList<Integer>();
		for(int i=0;i<ConstantModel.niu_face_array.length;i++){
			niufaces.add(ConstantModel.niu_face_array[i]);
		}
		int nfppSize = (niufaces.size())/n_facePageSize;
		if(niufaces.size()%n_facePageSize > 0){
			nfppSize = nfppSize + 1;
		}
		for(int i=0;i<nfppSize;i++){
			List<Integer> subFace = null;
			if((i+1) == nfppSize){
				subFace = niufaces.subList(i*n_facePageSize, niufaces.size());
			}else{
				subFace = niufaces.subList(i*n_facePageSize, (i+1)*n_facePageSize);
			}
			EmoModel emoModel = new EmoModel();
			emoModel.setEmos(subFace);
			emoModel.setEmoType(1);
			chatemos.add(emoModel);
		}
	}

	/**
	 * 初始化聊天表情界面
	 * */
	private void initFaceView(){
		this.initChatEmoData();
		mFaceView = (FrameLayout) findViewById(R.id.face_view);
		faceViewPager = (ViewPager) findViewById(R.id.myviewpager);
		indicatorViewGroup = (ViewGroup) findViewById(R.id.mybottomviewgroup);
		mPageViews = new ArrayList<View>();

		// Builds one pager page per EmoModel in chatemos order, common pages first, each grid
		// sharing faceGridOnclickListener.
		for(int i=0;i<chatemos.size();i++){
			EmoModel eModel = chatemos.get(i);
			if(eModel.getEmoType() == 0){
				LayoutInflater cLay = LayoutInflater.from(getApplicationContext());
				View cview =cLay.inflate(R.layout.im_chat_face_c, null);
				mPageViews.add(cview);

				GridView gFaceGridView = (GridView) cview.findViewById(R.id.face_grid_view);
				FaceImageAdapter faceAdapter = new FaceImageAdapter(getApplicationContext(), eModel.getEmos());
				gFaceGridView.setAdapter(faceAdapter);
				gFaceGridView.setOnItemClickListener(faceGridOnclickListener);
			}else{
				LayoutInflater nLay = LayoutInflater.from(getApplicationContext());
				View nview = nLay.inflate(R.layout.im_chat_face_n, null);
				mPageViews.add(nview);

				GridView nFaceGridView = (GridView) nview.findViewById(R.id.nface_grid_view);
				FaceImageAdapter faceAdapter = new FaceImageAdapter(getApplicationContext(), eModel.getEmos());
				nFaceGridView.setAdapter(faceAdapter);
				nFaceGridView.setOnItemClickListener(faceGridOnclickListener);
			}
		}

		mImageViews = new ImageView[mPageViews.size()];
		for(int i=0;i<mImageViews.length;i++){
			mImageView = new ImageView(getApplicationContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin=5;
			params.rightMargin=5;
			params.topMargin = 5;
			mImageView.setLayoutParams(params);
			// The first indicator starts highlighted because the pager opens on page 0.
			if(i==0){
				mImageView.setBackgroundResource(R.drawable.page_indicator_focused);
			}else{
				mImageView.setBackgroundResource(R.drawable.page_indicator);
			}
			mImageViews[i]=mImageView;
			indicatorViewGroup.addView(mImageViews[i]);
		}
		FacePagerAdapter faceAdapter = new FacePagerAdapter(mPageViews);
		faceViewPager.setAdapter(faceAdapter);
		faceViewPager.setOnPageChangeListener(this);
	}


	/**
	 * 返回操作
	 * */
	@Override
	protected void back() {
		super.back();
		// Also hides the keyboard for the message box; the back key path in onKeyDown finishes
		// directly and does not go through this method.
		this.hideSoftInput(messageEdit);
	}

	/**
	 * 隐藏下面弹出菜单项
	 * */
	private void hiddenBottomMen(){
		bottom_menu_layout.setVisibility(View.GONE);
		isShowBottomMenu = false;
	}

	/**
	 * 显示表情界面
	 * @Return void
	 */
	public void showFaceWindow() {
		mFaceView.setVisibility(View.VISIBLE);
		// Faces are inserted into the edit box, so voice mode is switched back to text to make
		// that box visible.
		if(chatModel == CHAT_VOICE){
			chatTypeButton.setImageResource(R.drawable.im_chat_talk_button_selector);
			messageEdit.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.VISIBLE);
			chatTalkLayout.setVisibility(View.GONE);
			chatModel = CHAT_TEXT;
		}
	}

	/**
	 * 隐藏表情窗口
	 * @Return void
	 */
	public void dismissFaceWindow() {
		this.mFaceView.setVisibility(View.GONE);
		// Resetting to page 0 keeps the first indicator in step with the page shown on the next
		// opening.
		this.faceViewPager.setCurrentItem(0);
	}

	private Vibrator vibrator;

	/**
	 * 显示录音窗口
	 * */
	private void showTalkingWindow(){
		// The popup and the vibrator are created lazily on the first recording and reused
		// afterwards.
		if(talkWinPopup == null){
			inintTalkingWindow();
		}
        long[] pattern = {100, 100};
        // Pattern {100, 100} with repeat -1 waits 100 ms, vibrates 100 ms, and does not repeat.
        vibrator.vibrate(pattern, -1);
		talkWinPopup.showAtLocation(broadcastChatView, Gravity.CENTER, 0, 0);
	}

	/**
	 * 取消录音
	 * */
	private void dismissTalkingWindow(){
		if(talkWinPopup != null && talkWinPopup.isShowing()){
			talkWinPopup.dismiss();
		}
	}

	private TextView tv_voicetime;
	private ImageView iv_delete_talk;
	private ImageView iv_voicemask;
	/**
	 * 初始化录音窗口
	 * */
	private void inintTalkingWindow(){
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		LayoutInflater talkLayout = LayoutInflater.from(getApplicationContext());
		talkWinView = talkLayout.inflate(R.layout.im_chat_talk_popup,null);
		// Measures the popup content with unspecified size before the PopupWindow is built around
		// it at wrap-content size.
		talkWinView.measure(0, 0);
		timerText = (TextView) talkWinView.findViewById(R.id.chat_timer_tv);
		iv_talk = (ImageView) talkWinView.findViewById(R.id.iv_talk);
		iv_delete_talk = (ImageView) talkWinView.findViewById(R.id.iv_delete_talk);
		iv_voicemask = (ImageView) talkWinView.findViewById(R.id.iv_voicemask);
		tv_voicetime = (TextView) talkWinView.findViewById(R.id.tv_voicetime);
		talkWinPopup = new PopupWindow(talkWinView,LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
		talkWinPopup.setBackgroundDrawable(new BitmapDrawable());
		talkWinPopup.setFocusable(true);
		talkWinPopup.setOutsideTouchable(true);
	}

	private String imageSavePath = "";
	private String voiceSavePath = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
				case UPLOAD_PICTURE:
					ArrayList<String> paths = data.getStringArrayListExtra("paths");
					// Each selected gallery path is sent as its own media message with type 1;
					// file length is cast to int.
					for(String p : paths){
						File f = new File(p);
						controller.sendMediaFile(p,(int)f.length(), f.getName(),1);
					}
					break;
				case TAKE_PICTURE:
					// Rebuilds the same path the capture intent in onItemClick wrote to, so the
					// two must be changed together; the photo then goes to a confirmation screen.
					Uri fileUri = Uri.fromFile(new File(FileHelper.ecloud_root + "/"+usercode+"/"+chatid+"/images/" + "/mypicture.jpg"));
					String picturepath = fileUri.getPath();
					if(TextUtils.isEmpty(picturepath)){
						Toast.makeText(this, "图片解析失败", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent(this,PictureActivity.class);
					intent.putExtra("photo_path", picturepath);
					this.startActivityForResult(intent, TAKE_CONFIRM);
					break;
				case TAKE_CONFIRM:
					// The confirmation screen returns the final path under the "path" extra.
					String photo_path = data.getStringExtra("path");
					File sendfile = new File(photo_path);
					controller.sendMediaFile(photo_path,(int)sendfile.length(), sendfile.getName(),1);
					break;
				case PASTE_IMAGE:
					// Uses the path saved in onPasteImage, since the dialog result itself is not
					// read here.
					File pasfile = new File(this.pasteimagepath);
					controller.sendMediaFile(pasteimagepath,(int)pasfile.length(), pasfile.getName(),1);
					break;
				case PASTE_AUDIO:
					String audiopath = data.getStringExtra("audio");
					// The "audio" extra is "path;duration"; the file is copied into this chat's
					// voice folder and the second part is parsed as the duration sent with type 2.
					String[] audios = audiopath.split(";");
					File audifile = new File(audios[0]);
					String audioTo = FileHelper.copyAudioFile(audifile, voiceSavePath);
					controller.sendMediaFile(audioTo, Integer.valueOf(audios[1]),audifile.getName(),2);
					break;
				default:
					break;
			}
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back first closes an open bottom menu; only when it is already closed does it finish
			// the screen.
			if(isShowBottomMenu){
				hiddenBottomMen();
				return true;
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.send_button:{
				// An empty box does nothing; after sending, the method returns early so the
				// keyboard is not hidden between messages.
				if(messageEdit.length() > 0){
					String usertext = messageEdit.getText().toString();
					controller.sendTextMessage(usertext);
					messageEdit.setText("");
					return;
				}
				break;
			}
			case R.id.iv_chat_type:{
				// Switching modes closes the face panel and menu, then toggles which of the edit
				// box, send button and talk bar are visible.
				dismissFaceWindow();
				hiddenBottomMen();
				if(chatModel == CHAT_TEXT){
					chatTypeButton.setImageResource(R.drawable.im_chat_text_button_selector);
					messageEdit.setVisibility(View.GONE);
					sendButton.setVisibility(View.GONE);
					chatTalkLayout.setVisibility(View.VISIBLE);
					chatModel = CHAT_VOICE;
				}else{
					chatTypeButton.setImageResource(R.drawable.im_chat_talk_button_selector);
					messageEdit.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.VISIBLE);
					chatTalkLayout.setVisibility(View.GONE);
					chatModel = CHAT_TEXT;
				}
				break;
			}
			case R.id.iv_bottom_menu_option:{
				dismissFaceWindow();
				if(isShowBottomMenu){
					bottom_menu_layout.setVisibility(View.GONE);
					isShowBottomMenu = false;
				}else{
					bottom_menu_layout.setVisibility(View.VISIBLE);
					isShowBottomMenu = true;
				}
				break;
			}
		}
		// Every other click path ends with the keyboard hidden.
		this.hideSoftInput(messageEdit);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the message list closes the menu and face panel; returning false lets the list
		// still scroll and handle clicks.
		if(v.getId() == R.id.broadcast_chat_lv){
			hiddenBottomMen();
			dismissFaceWindow();
			return false;
		}else if(v.getId() == R.id.et_message){
			dismissFaceWindow();
			return false;
		}
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// Recording needs a mounted SD card and a free-space reading of at least 2 from
				// FileHelper.
				if(!FileHelper.isSDCardMounted()){
					this.displayToastLong("SD卡未准备");
					return false;
				}
				if(FileHelper.getSDFreeSize() < 2){
					this.displayToastLong("SD卡空间不足");
					return false;
				}
				try {
					chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_pressed);
					showTalkingWindow();
					startAnimation();
					File savePath = new File(voiceSavePath);
					if(!savePath.exists()){
						savePath.mkdirs();
					}
					// Each recording goes to a new temporary .amr file in this chat's voice
					// folder.
					audioFile = File.createTempFile("record",".amr", savePath);
					voiceRecorder = new VoiceRecorder(audioFile.getAbsolutePath());
					voiceRecorder.measureStart();
					startRecordtime = System.currentTimeMillis();
					// Starts the one-second timer and resets isSentVoice, cancelRecord and the
					// counter for this recording.
					this.startTalkTiming();
					break;
				} catch (Exception e) {
					// If setup fails, the timer, popup and button state are undone and isSentVoice
					// is set so the following ACTION_UP sends nothing.
					e.printStackTrace();
					timeHandler.removeCallbacks(talkRunnable);
					chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_normal);
					dismissTalkingWindow();
					isSentVoice = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if(!FileHelper.isSDCardMounted()){
					return false;
				}
				endRecordtime = System.currentTimeMillis();
				// Integer division truncates, so 1900 ms gives 1 second and 900 ms gives 0, which
				// sendVoice rejects as too short.
				int time = (int)((endRecordtime-startRecordtime)/1000);
				this.sendVoice(time);
				break;
			case MotionEvent.ACTION_MOVE:
				if(!FileHelper.isSDCardMounted()){
					return false;
				}
				if(isSentVoice)
					return false;
				// Y is relative to the touched view, so a value below -30 means the finger has
				// moved more than 30 pixels above it; moving back down clears the cancel.
				if(event.getY() < -30){
					timerText.setText(getResources().getString(R.string.slide_and_cancel));
					iv_talk.setVisibility(View.GONE);
					iv_delete_talk.setVisibility(View.VISIBLE);
					cancelRecord = true;
				}else{
					timerText.setText("请开始说话");
					iv_talk.setVisibility(View.VISIBLE);
					iv_delete_talk.setVisibility(View.GONE);
					cancelRecord = false;
				}
				break;
		}

		return false;
	}

	private boolean isShowBottomMenu = false;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		hiddenBottomMen();
		// Positions are 0 to 2, matching the three labels given to the menu adapter, and the label
		// text selects the action.
		String menutext = buttom_menus_array[position];
		if(menutext.equals("表情")){
			showFaceWindow();
		}else if(menutext.equals("图片")){
            if(!FileHelper.isSDCardMounted()){
                this.displayToastLong("SD卡未准备");
                return;
            }
            if(FileHelper.getSDFreeSize() < 2){
                this.displayToastLong("SD卡空间不足");
                return;
            }
			Intent gallery = new Intent(this, GalleryActivity.class);
			gallery.putExtra("chatid", chatid);
			this.startActivityForResult(gallery, UPLOAD_PICTURE);
		}else if(menutext.equals("拍照")){
            if(!FileHelper.isSDCardMounted()){
                this.displayToastLong("SD卡未准备");
                return;
            }
            if(FileHelper.getSDFreeSize() < 2){
                this.displayToastLong("SD卡空间不足");
                return;
            }
			// The capture target is a fixed file name in this chat's image folder, so each new
			// photo replaces the previous one.
			String picturePath = FileHelper.ecloud_root+ "/"+usercode+"/"+chatid+"/images/" + "/mypicture.jpg";
			Uri fileUri = Uri.fromFile(new File(picturePath));
			Intent takepic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takepic.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			takepic.putExtra("orientation", 0);
			this.startActivityForResult(takepic, TAKE_PICTURE);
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
		// Highlights only the indicator at the selected page index.
		for(int i=0;i<mImageViews.length;i++){
			if(i == position){
				mImageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}else{
				mImageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}
		}
	}

	private AdapterView.OnItemClickListener faceGridOnclickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			FaceImageAdapter faceAdapter1 = (FaceImageAdapter) parent.getAdapter();
			// Grid items are drawable resource ids; face_name_mapping turns the id into the face
			// name written into the text.
			Object sourceId = faceAdapter1.getItem(position);
			int resId = Integer.valueOf(sourceId.toString());
			String key = ConstantModel.face_name_mapping.get(resId);
			int index = messageEdit.getSelectionStart();
			Editable editable = messageEdit.getText();

			// Inserts the name at the cursor in the form "[/name]", for example "[/smile]" for a
			// name of smile.
			editable.insert(index, String.format("[/%s]", key));
		}
	};

	/**
	 * 隐藏软键盘
	 * */
	private void hideSoftInput(View v){
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止动画
	 * */
	private void stopAnimation(){
		// Stops the microphone animation if running and restores the still image in the popup.
		if(animationDrawable != null && animationDrawable.isRunning()){
			animationDrawable.stop();
		}
		iv_talk.setBackgroundResource(R.drawable.chat_talking);
	}

	/**
	 * Static, so it is shared by all instances of this screen.
	 */
	private static final Handler handler = new Handler();
	/**
	 * 开始动画
	 * */
	private void startAnimation(){
		// The animation starts 50 ms later; the background must be set to the animation before
		// getBackground can be cast and started.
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
	/**
	 * Static timer handler shared by all instances; talkRunnable must be removed from it
	 * explicitly when a recording ends or the screen is destroyed.
	 */
	private static final Handler timeHandler = new Handler();
	private int talktime = 0;
	private Runnable talkRunnable = new Runnable() {

		@Override
		public void run() {
			// Reposts itself first so it keeps ticking every second until sendVoice or onDestroy
			// removes it.
			timeHandler.postDelayed(talkRunnable, 1000);
			talktime ++;
			// Seconds left out of 60; from 10 down the countdown and mask are shown, for example
			// talktime 52 shows 8.
			int subtime = 60 - talktime;
			if(subtime <= 10){
				tv_voicetime.setVisibility(View.VISIBLE);
				iv_voicemask.setVisibility(View.VISIBLE);
				tv_voicetime.setText(String.valueOf(subtime));
			}

			// At 60 seconds the recording is sent automatically with that length, and sendVoice
			// stops this timer.
			if(subtime == 0){
				tv_voicetime.setVisibility(View.INVISIBLE);
				iv_voicemask.setVisibility(View.INVISIBLE);
				sendVoice(talktime);
			}
		}
	};
	/**
	 * 开始录音计时
	 * */
	private void startTalkTiming(){
		// The first tick comes one second after pressing. The countdown widgets, the sent and
		// cancel flags and the counter are reset for each new recording.
		timeHandler.postDelayed(talkRunnable, 1000);
		tv_voicetime.setVisibility(View.INVISIBLE);
		iv_voicemask.setVisibility(View.INVISIBLE);
		isSentVoice = false;
		cancelRecord = false;
		talktime = 0;
	}
	/**
	 * 发送语音消息
	 * @Param time 语音时长
	 * */
	private synchronized void sendVoice(int time){
		if(isSentVoice || voiceRecorder == null){
			return ;
		}
		chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_normal);
		this.dismissTalkingWindow();
		voiceRecorder.measureStop();
		stopAnimation();
		// A cancelled or under-one-second recording has its file deleted; otherwise the file is
		// sent as type 2 with its length in seconds.
		if(cancelRecord){
			audioFile.delete();
		}else{
			if(time < 1){
				audioFile.delete();
				displayToastShort("录音过短");
			}else{
				controller.sendMediaFile(audioFile.getAbsolutePath(), time, audioFile.getName(),2);
			}
		}
		timeHandler.removeCallbacks(talkRunnable);
		isSentVoice = true;
	}

    private String pasteimagepath;
    private String pasteimageurl;
    //粘贴图片发送
    @Override
    public void onPasteImage(String pasteimagepath) {
        // The path is remembered so the PASTE_IMAGE result in onActivityResult knows which file to
        // send after the dialog is confirmed.
        Intent intent = new Intent(this, ChatImageSendDialog.class);
        intent.putExtra("image", pasteimagepath);
        this.startActivityForResult(intent, PASTE_IMAGE);
        this.pasteimagepath = pasteimagepath;

    }
    //粘贴语音文件发送
    @Override
    public void onPasteAudio(String audiopath) {
        // The pasted value is "path;duration"; only the file part is checked here, and the whole
        // string goes to the dialog, which returns it under "audio".
        String[] msges = audiopath.split(";");
        File file = new File(msges[0]);
        if(!file.exists()){
            Toast.makeText(this, "语音源文件不存在", Toast.LENGTH_SHORT).show();
        }else{
            Intent intent = new Intent(this, ChatAudioSendDialog.class);
            intent.putExtra("audio", audiopath);
            this.startActivityForResult(intent, PASTE_AUDIO);
        }

    }

	/**
	 * 发送网络错误提示
	 * */
	private void showNetWarn(){
		if(!app.isConnect()){
			if(app.isRepeatLogin()){
				Toast.makeText(this, R.string.relogin_notify_title, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, R.string.disconnection_notify_title, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class InputHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// Every message scrolls to the last item; message 1, sent when a layout shrinks, also
			// closes an open bottom menu.
			broadcastChatView.setSelection(broadcastChatView.getCount() - 1);
			switch (what) {
				case 1:
					if (isShowBottomMenu) {
						hiddenBottomMen();
					}
					break;
				default:
					break;
			}
		}
	}

	private BroadcastChatController controller;
	/**
	 * Shared with the adapter and the controller; the controller changes it and calls
	 * notifyChangeData to refresh the list.
	 */
	private ArrayList<BroadcastContentModel> listData = new ArrayList<BroadcastContentModel>();
	private String reciverData;
	@Override
	public void notifyChangeData() {
		// Runs on the UI thread so the controller can call it from any thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				contentLoadBar.setVisibility(View.GONE);
				broadcastChatView.setVisibility(View.GONE);
				broadcastAdapter.notifyDataSetChanged();
				broadcastChatView.setVisibility(View.VISIBLE);
				// With more than one item the list jumps to the newest, last entry.
				if (broadcastAdapter.getCount() > 1) {
					broadcastChatView.setSelection(broadcastAdapter.getCount() - 1);
				}
			}

		});
	}

	@Override
	public Object getUiScreen() {
		return this;
	}
	@Override
	public void fileMessageSend(BroadcastContentModel broadcastContentModel) {
		// Adapter callbacks are forwarded to the controller, which handles media sends and retries
		// of failed messages.
		controller.sendMediaMessage(broadcastContentModel);
	}

	@Override
	public void retrySendMessage(BroadcastContentModel broadcastContentModel) {
		controller.retrySend(broadcastContentModel);
	}
}
