/*
 * Runs one chat conversation screen: it shows the message list, takes text, faces, voice and files
 * from the user, and passes every send, resend, revoke, delete and forward to an IMChatController.
 * onCreate reads the intent extras, builds the views, then creates the controller and a
 * RefreshViewHandler, and only then calls initChat, which loads the first page of messages. The
 * controller reports back through the ChatScreen callbacks (refreshListView, messageSent,
 * onReadNotice and others), which post Messages to RefreshViewHandler so that chatListData and the
 * adapter change on the main thread. The msgType and receipt fields go with every send, and
 * albumUpdateHandler (message 333) turns them back to 0 after a send while the mode banner is
 * visible. onDestroy unregisters the broadcast receiver and both content observers, which onCreate
 * registers.
 */
package com.mirero.ecloud.im.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ChatSettingActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.VoiceToTextActivity;
import com.mirero.ecloud.component.ChatInputEditText;
import com.mirero.ecloud.component.ChatRelativeLayout;
import com.mirero.ecloud.component.PullToRefreshListView;
import com.mirero.ecloud.controller.IMChatController;
import com.mirero.ecloud.controller.RobotMenuController;
import com.mirero.ecloud.im.activity.adapter.ChatContentAdapter;
import com.mirero.ecloud.im.activity.adapter.ChatMenuAdapter;
import com.mirero.ecloud.im.activity.adapter.FaceImageAdapter;
import com.mirero.ecloud.im.activity.adapter.FacePagerAdapter;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.im.multimage.GalleryActivity;
import com.mirero.ecloud.im.video.ChatVideoSendDialog;
import com.mirero.ecloud.im.video.VideoActivity;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatFileModel;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.EmoModel;
import com.mirero.ecloud.model.RobotItemMenu;
import com.mirero.ecloud.service.AlbumContentObserver;
import com.mirero.ecloud.service.ChatRecordLongVoice;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.RobotDAO;
import com.mirero.ecloud.store.YhbyDAO;
import com.mirero.ecloud.ui.ChatScreen;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.RobotRequest;
import com.mirero.ecloud.utils.VoiceRecorder;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天类
 */
public class ChatActivity extends BaseActivity implements ChatScreen, ChatContentAdapter.IMessageSendCallBack,
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, ViewPager.OnPageChangeListener, PullToRefreshListView.OnRefreshListener,
		ChatInputEditText.IPasteMimeFileSend, ChatRecordLongVoice.SendVoiceCallback {

	public static final String TAG = "ChatActivity";

	/**
	 * Number of common faces on each pager page in initChatEmoData. With 60 common faces the pager
	 * would get pages of 25, 25 and 10.
	 */
	private static final int facePageSize = 25;
	/**
	 * Number of faces on each page for the second face set, so a set of 20 would split into pages
	 * of 8, 8 and 4.
	 */
	private static final int n_facePageSize = 8;

	/**
	 * Static, so every instance shares it. Only startAnimation uses it, to start the microphone
	 * animation 50 ms after a press.
	 */
	private static final Handler handler = new Handler();
	/**
	 * Drives talkRunnable, the one-second tick of press-to-talk recording. sendVoice and onDestroy
	 * remove the pending tick.
	 */
	private static final Handler timeHandler = new Handler();// 表示延迟执行

	public static boolean isToOther = false;

	private RefreshViewHandler refreshViewHandler;
	/**
	 * Receives 0 and 1 from chatBottomLayoutOnSizeChanged. Both scroll the list to its last row,
	 * and 1 also closes the bottom menu.
	 */
	private InputHandler inputHandler = new InputHandler();

	private IMChatController controller;
	private RobotMenuController robotMemuContyoller;
	private String robotMenu;

	private ProgressBar contentLoadBar;
	private PullToRefreshListView chatListView;
	private ChatContentAdapter chatListAdapter;
	private List<ChatContentModel> chatListData; // 聊天内容数据
	/**
	 * Last batch posted to RefreshViewHandler for a load. It holds the same list object that the
	 * handler merges into chatListData.
	 */
	private List<ChatContentModel> result;

	private ChatRelativeLayout chatRelativeLayout;
	private ChatRelativeLayout chatBottomLayout;

	private ImageView chatTypeButton;// 消息或语音切换按钮
	private ImageView faceButton; // 表情按钮
	private Button sendButton; // 发送按钮
    private LinearLayout input_layout;//输入框及按钮布局

	private ImageView bottom_menu_option; // 底部多功能按钮
	private ChatInputEditText messageEdit; // 输入框

	private ImageButton closeBtn; // 关闭按钮
	private ImageButton switchUpDownButton;
	private ToggleButton voiceBtn; // 语音的开关按钮

	private ImageView playingView; // 录音动画

	// 背景View
	private FrameLayout mFaceView;
	private FrameLayout bottom_menu_layout;
	private FrameLayout bottomVoiceView;
	private ListView poplist;

	private GridView menu_grid_view; // 底部菜单网格view

	// 气泡view
	private View listLayout;
	private View voiceView;// 录音时弹出menu的views
	private View talkWinView; // 录音时弹出(如： 滑动取消)

	// 气泡
	private PopupWindow talkWinPopup; // 发送语音时提示view，如：滑动取消
	private PopupWindow mFacePopup;
	private PopupWindow voicePopup; // 录音时弹出menu

	private ViewPager faceViewPager; // 表情viewpager
	private ViewGroup indicatorViewGroup; // 表情viewpager的索引
	private ImageView mImageView; // 表情索引中间变换的那张图片

	private ArrayList<View> mPageViews;
	private ImageView[] mImageViews;

	private Button btn_customservice;
	private Button btn_question;

	private TextView chatTalkText;
	private TextView timerText;
	private TextView voiceTimeView;// 长录音时间显示控件
	private LinearLayout menuLayout;
	private LinearLayout chatTalkLayout;

	private ImageView iv_talk;
	private ImageView iv_delete_talk;
	private ImageView iv_voicemask;
	private ImageView iv_receipt_image;

	private TextView tv_voicetime;
	private TextView receiptNumberView;//回执总数显示控件

	private LinearLayout ll_receipt_content_view;//回执按钮布局

	/**
	 * Key for the drafts in app.contentMap, the per-chat directories and the controller. The value
	 * "999996" marks the robot chat throughout this class.
	 */
	private String chatid;
	private String name;
	private String value;
	private String url;
	private String pasteimageurl;

	private String pasteimagepath;

	private AnimationDrawable animationDrawable;
	private PopupWindow menuPopup;

	private Vibrator vibrator; // 震动

	// 语音的相关参数

	private VoiceRecorder voiceRecorder; // 录音器

	private File audioFile; // 录音生成的语音文件
	private Animation scale;
	private Animation scalegone;
	private int fileSize;
	/**
	 * Static text taken from the "content" extra in onCreate. onDestroy sets it back to "".
	 */
	public static String content = "";

	private boolean isChat;

	private SharedPreferences mPrefs;

	private WxChatListener wxChatListener;//撤回消息监听
    private AlbumContentObserver albumDownListener;

	/**
	 * Knowledge menu entries parsed from the robot menu, set only when isRobot. Robot sends fall
	 * back to entry 0 for strItem and itemKey, so an empty list makes those fallbacks throw.
	 */
	private ArrayList<RobotItemMenu> list;

	private List<String> sharePaths;

	// 消息类型定义
	private final int CHAT_INFO_MENU = 1;
	/**
	 * Request codes for startActivityForResult, matched in the switch of onActivityResult. The
	 * values only need to differ from each other, which is why PASTE_VIDEO can be 10.
	 */
	private final int UPLOAD_PICTURE = 2;
	private final int TAKE_PICTURE = 3;
	private final int TAKE_CONFIRM = 4;
	private final int PASTE_IMAGE = 5;
	private final int PASTE_VIDEO = 10;
	private final int PASTE_AUDIO = 6;
	private final int REPLY = 7;
	private final int UPLOAD_FILE = 8;
	private final int TAKE_VIDEO = 9;
	/**
	 * Gives the yyyy-MM-dd part of the daily log file names that onItemLongClick sends.
	 */
	private static final java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * CHAT_TEXT and CHAT_VOICE serve both as values of chatModel (the input mode) and, for
	 * CHAT_TEXT, as the default chattype when the intent has none.
	 */
	private final int CHAT_TEXT = 0; // 默认消息格式
	private final int CHAT_VOICE = 1; // 语音谈话的模式
	/**
	 * Read from the intent. The code treats 0 as a one-to-one chat, 1 and 2 as chats where the @
	 * picker works (sendReply needs exactly 1), and 100 as a deleted group, which hides the input
	 * bar.
	 */
	private int chattype = CHAT_TEXT; // 聊天类型

	private int chattime;

	public static String subject = ""; // 聊天主题

	private String msgContent = ""; // 消息内容

	/**
	 * Count from controller.getUnReadCount(). It is handed to loadChatContent as the first page
	 * size hint and to RefreshViewHandler.setNewCount.
	 */
	private int unReadCount = 0; // 未读消息数

	/**
	 * Current input mode, CHAT_TEXT or CHAT_VOICE. Each handler that swaps the bottom bar must
	 * update it together with the view visibilities, because later clicks branch on it.
	 */
	private int chatModel = 0; // 当前聊天模式

	/**
	 * Set during ACTION_MOVE when the finger slides more than 30 px above the talk button.
	 * sendVoice then deletes the file instead of sending it.
	 */
	private boolean cancelRecord = false; // 取消录音标识

	private long startRecordtime = 0; // 开始录音时间
	private long endRecordtime = 0; // 关闭录音的时间

	/**
	 * Makes sendVoice act once per recording, although it can be reached from ACTION_UP, from the
	 * 60-second tick and from onDestroy. startTalkTiming clears it, and each of those paths or a
	 * failed start sets it.
	 */
	private boolean isSentVoice = false; // 声音是否已经发送

	private boolean isShowFace = false; // 是否已经显示了表情

	private boolean haveText = false; // 输入框是否有文字

	private int contentType;

	private String[] buttom_menus_array = null; // 底部菜单标题数组

	/**
	 * Tracks whether bottom_menu_layout is visible. The back key, the more button and taps on the
	 * input field read it.
	 */
	private boolean isShowBottomMenu = false; // 是否已经显示底部多功能菜单

	private boolean isRobot = false;//是否是智能部件
	private boolean isFileHelper =false;//是否是和文件传输助手聊天

	public final int rela1 = 1;
	public final int rela2 = 2;

	/**
	 * Both paths are built in initChat from FileHelper templates with usercode and chatid. Voice
	 * recordings, copied audio and copied images are written into them.
	 */
	private String imageSavePath = ""; // 图片保存路径
	private String voiceSavePath = ""; // 声音路径

	/**
	 * Keyboard state, set by the size listener, hideSoftInput and showSoftInput. back() uses it to
	 * decide whether to close the keyboard instead of leaving.
	 */
	private boolean isShowSoftInput = false; // 是否已经显示软键盘

	private Handler longVoiceTimeHandler = new Handler();
	private boolean isRecording = false;

	/**
	 * msgType 1 and receipt 1 are one-shot send modes shown by yhbyView. Both values go into every
	 * send call until the 333 message or a banner tap resets them to 0.
	 */
	private int msgType = 0;
	private int receipt = 0;

	private TextView yhbyView;//退出阅后即焚

	private ArrayList<HashMap<String, Object>> batch_files;//批量转发多个文件，缓存文件列表

	/**
	 * back() skips its keyboard-only branch while a draft was restored and fewer than two sends
	 * have happened, so leaving takes one back press.
	 */
	private boolean hasDraft = false;//是否含有草稿
	private int sendTimes = 0;//是否在草稿后有发送消息操作

	private RobotDAO robotDAO ;//机器人调用方法类

	RobotItemMenu mb = new RobotItemMenu();


	/**
	 * The knowledge menu in call() sends a robot question only when isKnowledge is true, or when
	 * isService is true.
	 */
	private boolean isKnowledge = true;// 智能问答是否是知识树
	private boolean isService=false;

	/**
	 * Parallel lists built in call(): index n of cotetList holds the name shown for list entry n,
	 * and index n of keyList holds its key.
	 */
	private List<Map<String, String>> cotetList;
	private List<Map<String, String>> keyList;
	private String strItem = null;// 机器人问答树
	private String itemKey = null;// 机器人问答树


	/**
	 * Index in chatListData of the newest receipt message above the visible rows, or -1 for none.
	 * getReceiptCount raises it, and a tap on the banner jumps to it and resets it.
	 */
	private int firstNoReceipt = -1;//第一条未回执消息
	/**
	 * Same as firstNoReceipt, but for unread messages that mention the user. getToOtherCount fills
	 * it.
	 */
	private int firstToOtherNoRead = -1;//第一条@本人未读消息

	/**
	 * Starts at 1 and grows with each revoke. sendForwardMessage and sendForwardCollectionMessage
	 * only forward while it is below 2, so after a revoke in this screen the forwarded extras are
	 * not sent again.
	 */
	private int revokNum = 1;//消息撤回次数
	private ArrayList<EmoModel> chatemos=new ArrayList<EmoModel>();
	

	/**
	 * Reloads the chat from scratch with the same steps as the end of initChat: clear the list,
	 * initialize the controller, read the unread count, then load. WxChatListener posts to it when
	 * the revoke content URI changes.
	 */
	private final Handler UnReadMsgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			chatListData.clear();
			controller.initialize(userid, chatid, chattype, chattime);
			controller.initChat();
			unReadCount = controller.getUnReadCount();
			refreshViewHandler.setNewCount(unReadCount);
			controller.loadChatContent(unReadCount);
		};
	};

	// 根据输入区高度变化判断软键盘是否弹出
	private ChatRelativeLayout.OnSizeChangedListener chatBottomLayoutOnSizeChanged = new ChatRelativeLayout.OnSizeChangedListener() {
		// Last old height that was recorded. The first callback has oldh 0 and is skipped, so this
		// stays 0 until the second layout pass.
		private int height = 0;

		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			Log.i(TAG, "h=" + h + "-----oldh=" + oldh);
			// A shrinking input area means the keyboard opened. For example h 500 after oldh 800
			// sets the flag, and a later 800 after 500 clears it.
			if (h < oldh) {
				isShowSoftInput = true;
			} else {
				isShowSoftInput = false;
			}
			// Traced: the first call has oldh 0 and is ignored. On the next call with oldh 800,
			// 800 differs from height 0, so message 0 is sent, and 800 is above 0, so message 1 is
			// sent too. Then height becomes 800.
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("chattype", chattype);
        outState.putString("chatid", chatid);
        mPrefs.edit().putBoolean("ischat", true).commit();
        mPrefs.edit().putString("chatid", chatid).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_chat);
        if (userid==0){
            // finish() only schedules the close; the rest of onCreate still runs for this
            // instance.
            finish();
        }

        mPrefs = getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename),
                Context.MODE_PRIVATE);


        Intent intent = getIntent();

        chatid = intent.getStringExtra("chatid");
        chattype = intent.getIntExtra("chattype", CHAT_TEXT);

        contentType = intent.getIntExtra("contentType", 0);
        chattime = intent.getIntExtra("chattime", 0);
        subject = intent.getStringExtra("subject");
        content = intent.getStringExtra("content");
        //获取批量转发多个文件的list
        if(getIntent().hasExtra("batch_forward")){
            batch_files = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("batch_forward");
        }else {//单个文件或音频
            value = intent.getStringExtra("value");
            fileSize = intent.getIntExtra("filesize", 0);
            name = intent.getStringExtra("name");
            url = intent.getStringExtra("url");

        }

        // The robot's knowledge menu, as MenuDownloader stored it at login.
        isRobot = "999996".equals(chatid);
        // The menu is parsed before the views are built, because ChatContentAdapter takes isRobot
        // and call() builds its dropdown from list.
        if (isRobot) {
            robotDAO = RobotDAO.getInstance();
            robotMenu = robotDAO.getRobotMenu(chatid);
            robotMemuContyoller = new RobotMenuController();
            list = robotMemuContyoller.parseMenu(robotMenu);
        }

        // Builds the input bar, the long-voice panel, the face pager and the voice-choice view.
        // The controller and handler below keep references to these views.
        initHeader();
        initChatView();
		initVoiceBottomView();
		initFaceView();
		initVoiceView();


        // The controller and RefreshViewHandler must both be wired before initChat, which calls
        // controller.initialize and refreshViewHandler.setNewCount. The handler gets the same
        // chatListData object that the adapter reads.
        controller = new IMChatController(this, this);
        refreshViewHandler = new RefreshViewHandler();
        refreshViewHandler.setAdapter(chatListAdapter);
        refreshViewHandler.setListData(chatListData);
        refreshViewHandler.setProgressBar(contentLoadBar);
        refreshViewHandler.setListView(chatListView);
        refreshViewHandler.setController(controller);
        refreshViewHandler.setBottomBar(chatBottomLayout);

        initChat();
        menuHandler = new MenuHandler();
        // Listens for online, disconnect and connect broadcasts, which redraw the list and may
        // show a network toast. onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter("com.mirero.ecloud.im.online");
        filter.addAction("com.mirero.ecloud.im.disconnect");
        filter.addAction("com.mirero.ecloud.im.connect");
        registerReceiver(userStatusBroadCast, filter);
        // Created after initChat so that voiceSavePath already holds this chat's voice directory.
        recordLongVoice = new ChatRecordLongVoice(voiceSavePath, this);
        //监听相册变化
        albumDownListener = new AlbumContentObserver(albumUpdateHandler);
        getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_ALBUM,true,albumDownListener);
        //撤回消息监听
        wxChatListener = new WxChatListener(UnReadMsgHandler);
        getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_REVOKE_ALBUM, true, wxChatListener);

        System.out.println("2 chattype===>"+chattype);
        // chattype 100 hides and disables the bottom bar, and a toast says the chat was deleted.
        if (chattype == 100){
            disableForDeleted();
            Toast.makeText(ECloudApp.i(), ECloudApp.i().getResources().getString(R.string.chat_deleted),Toast.LENGTH_SHORT).show();
        }


		//保存分享传过来路径和截屏传过来的路径
		sharePaths = new ArrayList<>();
		// Paths shared from other screens are sent at once as file messages (type 4) through
		// sendShareInfo.
		if (getIntent().hasExtra("sharePaths")) {
			sharePaths = intent.getStringArrayListExtra("sharePaths");
			if (sharePaths != null) {
				sendShareInfo();
			}
		}
    }

	//来自其他页面的共享文件
	private void sendShareInfo() {
		// Each path is sent as a type-4 file. A file whose FileHelper size is 0 only gets a toast.
		// Any exception stops the loop and is only logged. At the end, message 0 to
		// albumUpdateHandler redraws the adapter.
		try {
			Map<String, Object> map;
			map = new HashMap<String, Object>();

			for (int i = 0; i < sharePaths.size(); i++) {

				File tempFile = new File(sharePaths.get(i));
				String fileName = tempFile.getName();
				String fileSrc = sharePaths.get(i);
				int fileSize = FileHelper.getFileSize(tempFile);

				if (fileSize == 0) {
					Toast.makeText(this, fileName + "文件找不到", Toast.LENGTH_SHORT).show();
				} else {
					controller.sendMediaFile(fileSrc, fileSize, fileName, 4, msgType, receipt, null);
				}
			}

		} catch (Exception e) {
			Log.i("ln","文件分享失败！！！"+e);
			DBLog.write_V39_Mesage("=============================文件分享失败！！！");

		}
		albumUpdateHandler.sendEmptyMessage(0);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// Reuses this instance when a chat is opened again. chattype is always taken from the new
		// intent, but the controller is destroyed and initChat reruns only when the chat id
		// changes.
		super.onNewIntent(intent);

		chattype = intent.getIntExtra("chattype", CHAT_TEXT);
		System.out.println("3 chattype===>"+chattype);
		String newChatId = intent.getStringExtra("chatid");
		if (!newChatId.equals(chatid)) {
			controller.destroy();
			chatid = newChatId;
			chatListAdapter.initChattype(chattype);
			initChat();
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Asks the controller to set up the top-call state each time the screen becomes visible.
        controller.initTopCall();
    }

    @Override
	protected void onResume() {
		// Registers this chat id with the app while the screen is in front; onPause sets it back
		// to "". The background is read again on each resume, so a change made in
		// ChatSettingActivity shows up on return.
		super.onResume();
		app.setChatid(chatid);
		controller.clearNewMessageCount();
		chatListAdapter.notifyDataSetChanged();
		chatRelativeLayout.setBackgroundDrawable(ChatSettingActivity
				.getChatBackground());

	}

	private int getToOtherCount() {
		// Counts unread messages above the first visible row that mention the user by "@username",
		// or that contain the all-members mention and come from others (fromToFlag 1). Type 50
		// messages are excluded. The scan starts at first visible position minus 1 and goes down
		// to 0, so with row 6 first on screen it checks indices 5 to 0. The highest match is kept
		// in firstToOtherNoRead.
		int toOtherCount = 0;
		if (chatListData.size() != 0
				&& chatListView.getFirstVisiblePosition() != -1
				&& chatListView.getLastVisiblePosition() != -1) {
			int startPosition = chatListView.getFirstVisiblePosition() - 1;
			for (int i = startPosition; i >= 0; i--) {
				if (i < chatListData.size()) {
					if ((chatListData.get(i).getContent()
							.contains("@" + app.getLoginInfo().getUsername()) || (chatListData.get(i).getContent().contains(getResources().getString(R.string.to_other_all)) && chatListData.get(i).getFromToFlag() == 1))
							&& chatListData.get(i).getReadflag() == 0
							&& chatListData.get(i).getMsgType() != 50) {
						toOtherCount++;				
						if(firstToOtherNoRead == -1 || firstToOtherNoRead < i){
							firstToOtherNoRead = i;
						}
						
					}
				}
			}
		}
		return toOtherCount;
	}

	private int getReceiptCount() {
		// Counts messages above the first visible row that ask for a receipt (receipt 1) and come
		// from others, excluding type 50. The scan runs from first visible position minus 1 down
		// to 0 and keeps the highest matching index in firstNoReceipt, which the banner click
		// jumps to.
		int receiptCount = 0;
		if (chatListData.size() != 0
				&& chatListView.getFirstVisiblePosition() != -1
				&& chatListView.getLastVisiblePosition() != -1) {
			int startPosition = chatListView.getFirstVisiblePosition() - 1;
			for (int i = startPosition; i >= 0; i--) {
				if (i < chatListData.size()) {
					if (chatListData.get(i).getReceipt() == 1
							&& chatListData.get(i).getFromToFlag() == 1
							&& chatListData.get(i).getMsgType() != 50) {
						receiptCount++;
						if (firstNoReceipt == -1 || firstNoReceipt < i) {
							firstNoReceipt = i;
						}
					}
				}
			}

		}
		return receiptCount;
	}
	
	@Override
	protected void onPause() {
		// Saves the input text as this chat's draft in app.contentMap; initChat restores it the
		// next time the chat opens.
		super.onPause();
		app.setChatid("");
		app.contentMap.put(chatid, messageEdit.getText().toString());//onPause时候缓存草稿
	}

	@Override
	protected void onDestroy() {
		// Clears the preference markers from onSaveInstanceState, releases the controller, adapter
		// and long-voice recorder, and cancels both timers before stopping any press-to-talk
		// recording that was never sent.
		super.onDestroy();
        mPrefs.edit().remove("ischat").commit();
        mPrefs.edit().remove("chatid").commit();
        ECloudApp.i().setChatid("");
        controller.destroy();
		chatListAdapter.onDestroy();
		unregisterReceiver(userStatusBroadCast);
        recordLongVoice.close();
        longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
		timeHandler.removeCallbacks(talkRunnable);
		// A press-to-talk recording still running when the screen closes is stopped without
		// sending, and isSentVoice blocks a later sendVoice.
		if (voiceRecorder != null && !isSentVoice) {
			voiceRecorder.measureStop();
			isSentVoice = true;
		}
		dismissTalkingWindow();
        recordLongVoice.destory();
		content = "";
        //删除相册监听
        getContentResolver().unregisterContentObserver(albumDownListener);
        //删除撤回消息监听
		getContentResolver().unregisterContentObserver(wxChatListener);

		System.out.println("chatacitivity onDestroy=====>>");

	}

	private void initHeaderView() {
		// Picks the title's right button. A non-robot one-to-one chat gets the contact icon, a
		// deleted group gets a disabled icon, the robot chat gets a text button labelled
		// "knowledge", and other chats get the group icon.
		if (chattype == 0
				&& !chatid.equals("999996")) {
			setTitleRightButtonSrc(R.drawable.title_btn_contact);
		} else if (chattype == 100) {// 讨论组已经被删除
			setTitleRightButtonSrc(R.drawable.title_btn_groupcontact_disable);
		} else if (chatid.equals("999996")
				&& chattype == 0) {// 机器人
			hiddenFunctionButton();
			showFunctionImageTextButton();
			setFunctionText(getResources().getString(R.string.knowledge));
		} else {
			setTitleRightButtonSrc(R.drawable.title_btn_groupcontact);
		}
	}

    private void initChatView() {

        // 右滑左动画
        scale = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        // scale slides in from the right and scalegone slides out to the right, both over 300 ms.
        scale.setDuration(300);

        // 左滑右动画
		scalegone = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		scalegone.setDuration(300);

		buttom_menus_array = getResources().getStringArray(
				R.array.arrays_menu_chat);

		contentLoadBar = (ProgressBar) findViewById(R.id.chat_content_load_bar);
		chatRelativeLayout = (ChatRelativeLayout) findViewById(R.id.chatRelativeLayout);
		chatBottomLayout = (ChatRelativeLayout) findViewById(R.id.im_chat_bottom_layout);

		chatTypeButton = (ImageView) findViewById(R.id.iv_chat_type);
		faceButton = (ImageView) findViewById(R.id.iv_chat_face);

		sendButton = (Button) findViewById(R.id.send_button);
		sendButton.setOnClickListener(this);
		// Stays disabled until the controller calls setSendButtonEnable.
		sendButton.setEnabled(false);

		topCallButton = (ImageView) findViewById(R.id.top_call_button);
		topCallButton.setOnClickListener(this);
		topCallButton.setVisibility(View.GONE);

		messageEdit = (ChatInputEditText) findViewById(R.id.et_message);
		// Lets the input field hand pasted image, audio or video paths to onPasteImage,
		// onPasteAudio or onPasteVideo.
		messageEdit.setPasteImageSend(this);//气泡长按发送
		messageEdit.setOnTouchListener(this);

        //@功能
        reply();

		chatTalkLayout = (LinearLayout) findViewById(R.id.chat_talk_layout);
		chatTalkText = (TextView) findViewById(R.id.chat_talk_layout_text);

		chatTypeButton.setOnClickListener(this);
		faceButton.setOnClickListener(this);
		chatTalkLayout.setOnTouchListener(this);

		bottom_menu_option = (ImageView) findViewById(R.id.iv_bottom_menu_option);
		bottom_menu_layout = (FrameLayout) findViewById(R.id.bottom_menu_layout);
		menu_grid_view = (GridView) findViewById(R.id.menu_grid_view);

		bottom_menu_option.setOnClickListener(this);

		// The menu order comes from arrays_menu_chat, and onItemClick and onItemLongClick act on
		// the position. Position 0 is the gallery, 1 the camera, 2 video, 3 files, 4 receipt mode
		// and 5 the net meeting, so reordering the array changes what each cell does.
		ArrayList<String> stringList = new ArrayList<String>();
		for (int i = 0; i < buttom_menus_array.length; i++) {
			stringList.add(buttom_menus_array[i]);
		}
		ChatMenuAdapter chatMenuGap = new ChatMenuAdapter(this, stringList);

		menu_grid_view.setAdapter(chatMenuGap);
		menu_grid_view.setOnItemClickListener(this);
		menu_grid_view.setOnItemLongClickListener(this);

		chatListData = new ArrayList<ChatContentModel>();

		chatListView = (PullToRefreshListView) findViewById(R.id.listview);
		// The adapter gets the same chatListData object that RefreshViewHandler and the delete and
		// revoke paths change, so those changes only need a notify.
		chatListAdapter = new ChatContentAdapter(this, this, chatListData, chatListView,isRobot);

		chatListAdapter.initChattype(chattype);
		chatListView.setListViewAdapter(chatListAdapter);
		chatListView.setHeadUpdatedText(getResources().getString(
                R.string.load_latest_messages));
		chatListView.setonRefreshListener(this);

		registerForContextMenu(chatListView);

		chatRelativeLayout.setBackgroundDrawable(ChatSettingActivity
				.getChatBackground());
		ll_receipt_content_view = (LinearLayout) findViewById(R.id.ll_receipt_content_view);
		iv_receipt_image = (ImageView) findViewById(R.id.iv_receipt_image);
		receiptNumberView = (TextView) findViewById(R.id.tv_recepirt_number);
		ll_receipt_content_view.setOnClickListener(this);

		yhbyView = (TextView) findViewById(R.id.yhby_view);
		// A tap on the mode banner leaves burn and receipt mode. It also stops any long-voice
		// recording and puts the normal input bar back, with the counter reset to 1 for the next
		// run. Returning true keeps the touch from reaching other views.
		yhbyView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					chatListView.setFocusable(false);
					break;
				case MotionEvent.ACTION_UP:
					chatListView.setFocusable(true);
					isRecording = false;
					recordLongVoice.stopRecodeVoice();
					voiceBtn.setChecked(false);
					stopRecordVoiceAnimation();
					recordLongVoice.destory();
					longVoiceTimes = 1;
					longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
					voiceTimeView.setText("0''");
					msgType = 0;
					receipt = 0;
					controller.updateChatMsgTypeStatus(msgType);
					YhbyChangedBg(msgType);

					bottomVoiceView.setVisibility(View.GONE);
					chatBottomLayout.setVisibility(View.VISIBLE);
					chatModel = 0;

					break;
				default:
					break;
				}
				return true;
			}
		});

	}


	private void reply() {
		// Shows the send button when the trimmed text is not empty, and warns once it reaches 5000
		// characters. In chats of type 1 or 2 it opens ChatReplyActivity when the user types a
		// single "@" at the start, or after a space or a character that ConstantModel.isChinese
		// accepts. Edits of more than 2 characters, such as pastes, never open the picker.
		messageEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.toString().trim().length() > 0) {
					sendButton.setVisibility(View.VISIBLE);
					bottom_menu_option.setVisibility(View.GONE);
					haveText = true;
					if (s.toString().trim().length() >= 5000) {
						Toast.makeText(ECloudApp.i(), ECloudApp.i().getResources().getString(R.string.max_input), Toast.LENGTH_SHORT).show();
					}
				} else {
					haveText = false;
					sendButton.setVisibility(View.GONE);
					bottom_menu_option.setVisibility(View.VISIBLE);
				}

				if (count > 2) {
					return;
				}

                if (chattype != 1
                        && chattype != 2) {
					return;
				}

				if (isToOther) {// 如果是直接回复不再启动回复功能
					isToOther = false;
					return;
				}

				String str = s.toString();

				// Example: "hi @" typed with start 3 gives " " as the character before the last,
				// so the picker opens. "a@" gives "a", which is not Chinese and not a space, so
				// nothing opens and email-like text is left alone.
				if (str.length() > 1) {
					String charBeforeLast = str.substring(str.length() - 2,
							str.length() - 1);

					if (!ConstantModel.isChinese(charBeforeLast)
							&& !charBeforeLast.equals(" ")) {
						return;
					}

					if (str.startsWith("@", start)) {
						Intent intent = new Intent(ChatActivity.this,
								ChatReplyActivity.class);
						intent.putExtra("chattype", chattype);
						intent.putExtra("chatid", chatid);
						startActivityForResult(intent, REPLY);
					}
				} else {
					if (str.startsWith("@", start)) {
						Intent intent = new Intent(ChatActivity.this,
								ChatReplyActivity.class);
						intent.putExtra("chattype", chattype);
						intent.putExtra("chatid", chatid);
						startActivityForResult(intent, REPLY);
					}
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
	}

	/**
	 * initChatEmoData:按页拆分表情包. <br/>
	 */
	private void initChatEmoData() {
		// Cleared first, because the method rebuilds every page from the constant face arrays.
		chatemos.clear();

		//通用表情
		ArrayList<Integer> common_face_array = new ArrayList<Integer>();
		for (int i = 0; i < ConstantModel.common_face_array.length; i++) {
			common_face_array.add(ConstantModel.common_face_array[i]);
		}
		// Division rounded up. 60 faces with a page size of 25 give 2 full pages plus 1 for the
		// remaining 10, so 3 pages.
		int c_pagecont = common_face_array.size() / facePageSize;
		if (common_face_array.size() % facePageSize > 0) {
			c_pagecont += 1;
		}
		for (int i = 0; i < c_pagecont; i++) {
			List<Integer> faceList;
			// The last page runs to the end of the list, so it holds the remainder, for example
			// indices 50 to 59. The other pages take exactly a page size. subList returns views
			// onto the local list, not copies.
			if ((i + 1) == c_pagecont)
				faceList = common_face_array.subList(i * facePageSize,
						common_face_array.size());
			else
				faceList = common_face_array.subList(i * facePageSize,
						(i + 1) * facePageSize);

			EmoModel emoModel = new EmoModel();
			emoModel.setEmos(faceList);
			// Type 0 marks common faces and type 1 the second set. initFaceView picks the page
			// layout from this value.
			emoModel.setEmoType(0);
			chatemos.add(emoModel);
		}


		//牛牛表情

		ArrayList<Integer> n_common_face_array = new ArrayList<Integer>();
		for (int i = 0; i < ConstantModel.niu_face_array.length; i++) {
			n_common_face_array.add(ConstantModel.niu_face_array[i]);
		}
		int n_c_pagecont = n_common_face_array.size() / n_facePageSize;
		if (n_common_face_array.size() % n_facePageSize > 0) {
			n_c_pagecont += 1;
		}
		for (int i = 0; i < n_c_pagecont; i++) {
			List<Integer> n_faceList;
			if ((i + 1) == n_c_pagecont)
				n_faceList = n_common_face_array.subList(i * n_facePageSize,
						n_common_face_array.size());
			else
				n_faceList = n_common_face_array.subList(i * n_facePageSize,
						(i + 1) * n_facePageSize);

			EmoModel emoModel = new EmoModel();
			emoModel.setEmos(n_faceList);
			emoModel.setEmoType(1);
			chatemos.add(emoModel);
		}


	}

	/** 初始化表情 */
	private void initFaceView() {
		// Each EmoModel becomes one pager page, a grid in im_chat_face_c for type 0 or
		// im_chat_face_n for the other set, with faceGridOnclickListener on it. One indicator dot
		// is added per page, and the first is shown as selected to match the pager's start page.
		initChatEmoData();
		mFaceView = (FrameLayout) findViewById(R.id.face_view);
		faceViewPager = (ViewPager) findViewById(R.id.myviewpager);
		indicatorViewGroup = (ViewGroup) findViewById(R.id.mybottomviewgroup);

		mPageViews = new ArrayList<View>();

		for (int i=0;i<chatemos.size();i++){
			EmoModel model = chatemos.get(i);
			if (model.getEmoType()==0) {//普通表情
				final View mGridView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.im_chat_face_c, null);
				mPageViews.add(mGridView);
				final GridView faceAdapterView = (GridView) mGridView.findViewById(R.id.face_grid_view);
				faceAdapterView.setAdapter(new FaceImageAdapter(getApplicationContext(), model.getEmos()));
				faceAdapterView.setOnItemClickListener(faceGridOnclickListener);
			}else {//牛牛表情
				final View mGridView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.im_chat_face_n, null);
				mPageViews.add(mGridView);
				final GridView faceAdapterView = (GridView) mGridView.findViewById(R.id.nface_grid_view);
				faceAdapterView.setAdapter(new FaceImageAdapter(getApplicationContext(), model.getEmos()));
				faceAdapterView.setOnItemClickListener(faceGridOnclickListener);


			}
		}

		mImageViews = new ImageView[mPageViews.size()];

		// 循环添加，用于在下方显示小圆点
		for (int i = 0; i < mImageViews.length; i++) {
			mImageView = new ImageView(getApplicationContext());

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 5;
			lp.rightMargin = 5;
			lp.topMargin = 5;
			mImageView.setLayoutParams(lp);

			// 默认选中的是第一个图片,所以默认的第一个小圆点是选中状态,其他不是
			if (i == 0) {
				mImageView.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				mImageView.setBackgroundResource(R.drawable.page_indicator);
			}
			mImageViews[i] = mImageView;
			indicatorViewGroup.addView(mImageViews[i]);
		}

		faceViewPager.setAdapter(new FacePagerAdapter(mPageViews));// 设置适配器
		faceViewPager.setOnPageChangeListener(this);

	}


	private void initChat() {

		// Builds this chat's image and voice directories from the FileHelper templates and creates
		// them if they are missing. Recording, copying and camera capture all write there.
		imageSavePath = String.format(FileHelper.ECLOUD_IMAGE, usercode,
				chatid);
		File imageSaveDir = new File(imageSavePath);
		if (!imageSaveDir.exists()) {
			imageSaveDir.mkdirs();
		}

		voiceSavePath = String.format(FileHelper.ECLOUD_VOICE, usercode,
				chatid);
		File voiceSaveDir = new File(voiceSavePath);
		if (!voiceSaveDir.exists()) {
			voiceSaveDir.mkdirs();
		}

		//草稿
		String text = ECloudApp.i().contentMap.get(chatid);
		// Restores the draft saved in onPause and puts the cursor at its end. hasDraft changes how
		// back() behaves.
		if (!TextUtils.isEmpty(text)) {
			messageEdit.setText(text);
			messageEdit.setSelection(text.length());// 将光标移至文字末尾
			hasDraft = true;
		} else {
			messageEdit.setText("");
			hasDraft = false;
		}

		initHeaderView();
		// Cleared before loading, so that rows from an earlier chat, for example after
		// onNewIntent, are not mixed in.
		chatListData.clear();
		controller.initialize(userid, chatid, chattype, chattime);
		controller.initChat();

		unReadCount = controller.getUnReadCount();
		refreshViewHandler.setNewCount(unReadCount);
		controller.loadChatContent(unReadCount);


	}


	@Override
	protected void back() {
		// During a long-voice recording it asks first, and a confirm stops recording and finishes.
		// With a restored draft and fewer than 2 sends it closes the face panel and keyboard and
		// then finishes. Otherwise an open keyboard or face panel is closed and the screen stays.
		if (isRecording) {
			showNoticeMsg("是否终止录音？", true);
		} else {
			if (hasDraft && sendTimes < 2) {
				dismissFaceWindow();
				hideSoftInput(messageEdit);
				isShowFace = false;
			} else {

				if (isShowSoftInput) {
					dismissFaceWindow();
					hideSoftInput(messageEdit);
					isShowFace = false;
					return;
				} else if (isShowFace) {
					dismissFaceWindow();
					hideSoftInput(messageEdit);
					isShowFace = false;
					return;
				}

			}

			if(messageEdit != null){
				hideSoftInput(messageEdit);
			}
			finish();
		}
		// Pauses the app's status thread, also when the recording dialog is only being shown.
		if(app.GetStatusThread()!=null){
			app.GetStatusThread().Pause();
		}

	}

	@Override
	protected void titleCall() {
		super.titleCall();
		// Scrolls to the last row when the title is tapped.
		chatListView.setSelection(chatListAdapter.getCount());
	}

	@Override
	public void refreshListView(int type, ArrayList<ChatContentModel> result) {
		android.os.Message msg = refreshViewHandler.obtainMessage();
		msg.what = type;
		msg.obj = result;
		refreshViewHandler.sendMessage(msg);

	}

	// 消息发送完成回调
	@Override
	public void messageSent(int id, int result) {

		android.os.Message msg = refreshViewHandler.obtainMessage();
		msg.what = 5;
		msg.arg1 = id;
		msg.arg2 = result;
		refreshViewHandler.sendMessage(msg);

	}

	@Override
	public void onReadNotice(long msgid, String info) {
		// Message 6 carries the message id and the read count text, which RefreshViewHandler
		// stores on the matching row.
		android.os.Message msg = refreshViewHandler.obtainMessage();
		msg.what = 6;
		Bundle data = new Bundle();
		data.putLong("msgid", msgid);
		data.putString("count", info);
		msg.setData(data);
		refreshViewHandler.sendMessage(msg);
	}

	@Override
	public void onReadNoticeForSingle(long msgid) {
		// Message 7 marks a one-to-one message as read and fetches its read time from YhbyDAO.
		android.os.Message msg = refreshViewHandler.obtainMessage();
		msg.what = 7;
		msg.obj = msgid;
		refreshViewHandler.sendMessage(msg);
	}

	/**
	 * 隐藏更多菜单
	 */
	private void hiddenBottomMen() {
		bottom_menu_layout.setVisibility(View.GONE);
		isShowBottomMenu = false;
	}

	/**
	 * 显示表情软键盘
	 */
	public void showFaceWindow() {
		// Opening faces from voice mode also switches the bar back to text, so the inserted face
		// text has a visible field to land in.
		mFaceView.setVisibility(View.VISIBLE);
		faceButton.setImageResource(R.drawable.im_chat_face_pressed);
		if (chatModel == CHAT_VOICE) {
			chatTypeButton
					.setImageResource(R.drawable.im_chat_talk_button_selector);
			messageEdit.setVisibility(View.VISIBLE);
			faceButton.setVisibility(View.VISIBLE);
			chatTalkLayout.setVisibility(View.GONE);

			chatModel = CHAT_TEXT;
		}
	}

	/**
	 * 隐藏表情软键盘
	 */
	public void dismissFaceWindow() {
		// Also turns the pager back to its first page for the next opening.
		faceButton.setImageResource(R.drawable.im_chat_face_normal);
		mFaceView.setVisibility(View.GONE);
		faceViewPager.setCurrentItem(0);
		isShowFace = false;
	}

	/**
	 * 正在录音时 弹出actionmenu
	 */
	private void showTalkingWindow() {
		// The popup and vibrator are created on the first recording. The pattern waits 100 ms then
		// vibrates 100 ms, and -1 means it does not repeat.
		if (talkWinPopup == null)
			inintTalkingWindow();
		long[] pattern = { 100, 100 }; // 停止 开启
		vibrator.vibrate(pattern, -1);// 自定义震动，-1表示不重复振动
		talkWinPopup.showAtLocation(chatListView, Gravity.CENTER, 0, 0);

	}

	/**
	 * 隐藏录音窗口
	 */
	private void dismissTalkingWindow() {
		if (talkWinPopup != null && talkWinPopup.isShowing()) {
			talkWinPopup.dismiss();
		}
	}

	/**
	 * 初始化录音弹出窗口
	 */
	private void inintTalkingWindow() {

		// measure(0, 0) asks for the view's natural size before the popup, which wraps its
		// content, shows it. A background drawable is set because without one a PopupWindow does
		// not react to outside touches.
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		talkWinView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.im_chat_talk_popup, null);
		talkWinView.measure(0, 0);
		timerText = (TextView) talkWinView.findViewById(R.id.chat_timer_tv);
		iv_talk = (ImageView) talkWinView.findViewById(R.id.iv_talk);
		iv_delete_talk = (ImageView) talkWinView
				.findViewById(R.id.iv_delete_talk);
		iv_voicemask = (ImageView) talkWinView
				.findViewById(R.id.iv_voicemask);

		tv_voicetime = (TextView) talkWinView.findViewById(R.id.tv_voicetime);

		talkWinPopup = new PopupWindow(talkWinView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		talkWinPopup.setBackgroundDrawable(new BitmapDrawable());
		talkWinPopup.setFocusable(true);
		talkWinPopup.setOutsideTouchable(true);

	}

	/*
	 * 消息长按菜单选择回调
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Handles items 0 copy, 1 delete, 2 resend and 3 forward. The list position is reduced by
		// 1 because the pull-to-refresh header takes position 0.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (info == null)
			return super.onContextItemSelected(item);
		int position = info.position;
		if (position>0){
			position = position-1;
		}

		final ChatContentModel chatData = chatListData.get(position);
		switch (item.getItemId()) {
		case 0:
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					// Images and audio go on the clipboard as their attachment path, labelled
					// copy-image or copy-audio, and audio also gets ";size". The path and URL are
					// kept for a later PASTE_IMAGE. Older platforms use the text ClipboardManager
					// with an "ecloud-copy-..." prefix instead of a label.
					if (chatData.getContenttype() == 1) {
						pasteimageurl = chatData.getAttachmentUrl();
						pasteimagepath = chatData.getAttachment();
						ClipData clip = ClipData.newPlainText("copy-image",
								chatData.getAttachment());
						clipboard.setPrimaryClip(clip);
					} else if (chatData.getContenttype() == 2) {
						pasteimageurl = chatData.getAttachmentUrl();
						pasteimagepath = chatData.getAttachment();
						ClipData clip = ClipData.newPlainText("copy-audio",
								chatData.getAttachment() + ";"
										+ chatData.getAttachmentSize());
						clipboard.setPrimaryClip(clip);
					} else {
						ClipData clip = ClipData.newPlainText("Text",
								chatData.getContent());
						clipboard.setPrimaryClip(clip);
					}
				} else {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					if (chatData.getContenttype() == 1) {
						pasteimageurl = chatData.getAttachmentUrl();
						pasteimagepath = chatData.getAttachment();
						clipboard.setText("ecloud-copy-image:"
								+ chatData.getAttachment());
					} else if (chatData.getContenttype() == 2) {
						pasteimageurl = chatData.getAttachmentUrl();
						pasteimagepath = chatData.getAttachment();
						clipboard.setText("ecloud-copy-audio:"
								+ chatData.getAttachment() + ";"
								+ chatData.getAttachmentSize());
					} else {
						clipboard.setText(chatData.getContent());
					}
				}
			} catch (Exception e) {
				break;
			}
			break;
		case 1:
			controller.deleteChat(chatData);
            // When the deleted row carried a date header and the next row has none, the next row
            // takes over the header, so the date separator stays on screen.
            if (!TextUtils.isEmpty(chatData.getChatdate()) && position < chatListData.size()-1){
                ChatContentModel nextModel = chatListData.get(position + 1);
                if (TextUtils.isEmpty(nextModel.getChatdate())){
                    nextModel.setChatdate(chatData.getChatdate());
                }
            }
			chatListData.remove(position);
			updateListView();
			break;
		case 2:
			controller.retrySend(chatData);
			break;
		case 3:
			// Images with a thumbnail open in ImageViewActivity with IMAGE_SOURCE_TAG 1.
			// Everything else goes to ForwardActivity, with the text as value for types 0 and 7
			// and the attachment path and size for other types.
			if (chatData.getContenttype() == 1 && chatData.getIsthumbnail() == 1) {
				Intent intent = new Intent(ChatActivity.this,
						ImageViewActivity.class);
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
						ImageViewActivity.IMAGE_SOURCE_FILE);
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE,
						chatData.getAttachment());
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID,
						chatData.getId());
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TAG, 1);
				startActivity(intent);
			} else {
				Intent intent = new Intent(ChatActivity.this,
						ForwardActivity.class);
				intent.putExtra("contentType", chatData.getContenttype());
				if (chatData.getContenttype() == 0 || chatData.getContenttype() == 7) {
					intent.putExtra("value", chatData.getContent());
				} else {
					intent.putExtra("value", chatData.getAttachment());
					intent.putExtra("filesize", chatData.getAttachmentSize());
				}
				startActivity(intent);
			}
			break;
		}
		return super.onContextItemSelected(item);
	}

	/*
	 * Activity回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Only successful results are handled. A cancelled camera or picker leaves the screen
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHAT_INFO_MENU: {
				// The info screen can ask this chat to close, for example after leaving a group.
				// Otherwise the new subject is applied, and the list is either cleared when
				// nothing is stored or reloaded from the start.
				boolean isFinish = data.getBooleanExtra("finish", false);
				if (isFinish) {
					System.out.println("finish:" + isFinish);
					finish();
					break;
				}
				String newSubject = data.getStringExtra("subject");
				controller.setChatTitle(newSubject);
				if (controller.getChatContentCount() == 0) {
					chatListData.clear();
					chatListAdapter.notifyDataSetChanged();
					break;
				}
				chatListData.clear();
				controller.resetContentId();
				onRefresh();
				break;
			}
			case UPLOAD_PICTURE: {
				// Paths ending in .mp4 are sent as type 3 (video) and the rest as type 1 (image).
				// File lengths are cast to int. Message 333 afterwards clears one-shot modes.
				ArrayList<String> paths = data.getStringArrayListExtra("paths");
				for (String path : paths) {
					File tempFile = new File(path);
					if (path.endsWith(".mp4")) {
						controller.sendMediaFile(path, (int) tempFile.length(), tempFile.getName(),
								3, msgType, receipt, null);
					} else {
						controller.sendMediaFile(path, (int) tempFile.length(), tempFile.getName(),
								1, msgType, receipt, null);
					}
				}
				albumUpdateHandler.sendEmptyMessage(333);
				break;
			}
			case TAKE_PICTURE: {
				// The same file the camera intent in onItemClick was told to write. The photo goes
				// to PictureActivity for confirmation, and TAKE_CONFIRM sends it.
				String filePath = FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/images//" + "mypicture.jpg";
				Uri uri = Uri.fromFile(new File(filePath));
				String imgPath = uri.getPath();
				if (TextUtils.isEmpty(imgPath)) {
					Toast.makeText(this, ECloudApp.i().getResources().getString(R.string.picture_analysize_fail),
								   Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intentPicture = new Intent(ChatActivity.this,
						PictureActivity.class);
				intentPicture.putExtra("photo_path", imgPath);
				startActivityForResult(intentPicture, TAKE_CONFIRM);
				break;
			}
			case TAKE_CONFIRM: {
				String imgPath = data.getStringExtra("path");
				File img = new File(imgPath);
				controller.sendMediaFile(imgPath, (int) img.length(),
						img.getName(), 1, msgType, receipt, "");
                albumUpdateHandler.sendEmptyMessage(333);
				break;
			}
			case PASTE_IMAGE: {
				// pasteimagepath and pasteimageurl were set when the image was copied or pasted.
				// They are read here after the ChatImageSendDialog confirmation.
				File img = new File(pasteimagepath);
				controller.sendPasteImage(pasteimagepath, (int) img.length(),
						img.getName(), 1, pasteimageurl, msgType,receipt);
                albumUpdateHandler.sendEmptyMessage(333);
				break;
			}
			case PASTE_VIDEO: {
				final File pastevideo = new File(pasteimagepath);
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ChatActivity.this);
				String picturesize = "";
				// Size text for the dialog. For example, 3,145,728 bytes make 3072 KB and
				// "3.00MB". 512 bytes make 0.5 KB, which "#.00" formats as ".50", so a "0" is put
				// in front to give "0.50KB".
				DecimalFormat df = new DecimalFormat("#.00");
				float sizeKb = (float) Float.valueOf(pastevideo.length()) / 1024;
				if (sizeKb > 1024){
					picturesize = df.format(sizeKb / 1024)+ "MB";
				} else if (sizeKb < 1){
					picturesize = "0" + df.format(sizeKb)+ "KB";
				} else {
					picturesize = df.format(sizeKb)+ "KB";
				}
				builder.setMessage(getResources().getString(R.string.video_message_notice).replace("xx", picturesize));
				builder.setTitle(getResources().getString(R.string.hint));
				builder.setPositiveButton(getResources().getString(R.string.ok),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								controller.sendMediaFile(pasteimagepath,
										(int) pastevideo.length(), pastevideo
												.getName(), 3,
										msgType, receipt, null);
								albumUpdateHandler.sendEmptyMessage(333);
							}
						});
				builder.setNegativeButton(getResources().getString(R.string.cancel),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();

				break;
			}
			case PASTE_AUDIO: {
				String audio = data.getStringExtra("audio");
				// The paste text has the form "path;size". The file is copied into this chat's
				// voice directory, and the second part is passed as the size.
				String[] audios = audio.split(";");
				File audiofile = new File(audios[0]);
				String path = FileHelper.copyAudioFile(audiofile, voiceSavePath);
				controller.sendMediaFile(path,
						Integer.valueOf(audios[1]), audiofile.getName(),
						2, msgType, receipt, "");
				albumUpdateHandler.sendEmptyMessage(333);
				break;
			}
			case REPLY: {
				String reply_userid = data.getStringExtra("username");
				// Appends the chosen user name and a space, then opens the keyboard so typing can
				// go on.
				messageEdit.append(reply_userid + " ");
				showSoftInput();
				break;
			}
			case UPLOAD_FILE: {
				ArrayList<String> paths = data.getStringArrayListExtra("paths");
				for(String path: paths){
					File tempFile = new File(path);
					controller.sendMediaFile(path,
							(int) tempFile.length(), tempFile.getName(),
							4, msgType, receipt, null);
				}
				albumUpdateHandler.sendEmptyMessage(333);
				break;
			}
			case TAKE_VIDEO: {
				String path = data.getStringExtra("videopath");
				// An empty path means no video was recorded. Otherwise the same size dialog as
				// PASTE_VIDEO confirms before a type-3 send.
				if(!path.equals("")){
					final File filevideo = new File(path);
					final String videopath = path;
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ChatActivity.this);
					String videosize = "";
					DecimalFormat df = new DecimalFormat("#.00");
					float sizeKb = (float) Float.valueOf(filevideo.length()) / 1024;
					if (sizeKb > 1024){
						videosize = df.format(sizeKb / 1024)+ "MB";
					} else if (sizeKb < 1){
						videosize = "0" + df.format(sizeKb)+ "KB";
					} else {
						videosize = df.format(sizeKb)+ "KB";
					}

					builder.setMessage(getResources().getString(R.string.video_message_notice).replace("xx", videosize));
					builder.setTitle(getResources().getString(R.string.hint));
					builder.setPositiveButton(getResources().getString(R.string.ok),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									controller.sendMediaFile(videopath,
											(int) filevideo.length(), filevideo
											.getName(), 3,
											msgType, receipt, null);
									albumUpdateHandler.sendEmptyMessage(333);
									}
							});
					builder.setNegativeButton(getResources().getString(R.string.cancel),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();

				}
				break;
			}

			default:
				break;
			}

		}

	}

	@Override
	protected void call() {

		// Handles the title's right button. During long-voice recording it asks first, and a
		// confirm stops the recording and opens chat info. In the robot chat it toggles the
		// knowledge dropdown. Elsewhere it opens the chat info screen.
		if (isRecording) {
			showNoticeMsg("是否终止录音？", false);
		}

		else if (chatid.equals("999996")) {
			if (menuPopup != null && menuPopup.isShowing()) {
				menuPopup.dismiss();
				setFunctionImageTextButtonSrc(R.drawable.knowledge_down);
			} else {

				setFunctionImageTextButtonSrc(R.drawable.knowledge_up);

				// Rebuilt on each opening from list. Choosing an item sets the title text and
				// itemKey and sends "<item name>相关知识" as a robot question.
				cotetList = new ArrayList<Map<String, String>>();
				keyList = new ArrayList<Map<String, String>>();
				for (int i = 0; i < list.size(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("item", list.get(i).getName());
					Map<String, String> map2 = new HashMap<String, String>();
					map2.put("key", list.get(i).getKey());
					cotetList.add(map);
					keyList.add(map2);
				}
				listLayout = getLayoutInflater().inflate(
						R.layout.pop_menulist2, null);
				poplist = (ListView) listLayout.findViewById(R.id.pmenulist);

				SimpleAdapter adapter = new SimpleAdapter(this, cotetList,
						R.layout.pop_menuitem, new String[] { "item" },
						new int[] { R.id.menuitem });
				poplist.setAdapter(adapter);
				poplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						strItem = cotetList.get(position).get("item");
						setFunctionText(strItem);
						itemKey = keyList.get(position).get("key");

						if (menuPopup != null && menuPopup.isShowing()) {
							menuPopup.dismiss();
							setFunctionImageTextButtonSrc(R.drawable.knowledge_down);
						}
						if (isKnowledge) {
							controller.sendTextRobotMessage(strItem + "相关知识", msgType, firstNoReceipt, strItem, itemKey);
						}else{
							if(isService){
								controller.sendTextRobotMessage(strItem + "相关知识", msgType, firstNoReceipt, strItem, itemKey);
							}

						}

					}
				});

				// 350 px wide. The y offset (58 - button height) / 2 centres the drop point on a
				// 58 px bar: a 40 px button gives 9 px, an 80 px button gives -11 px.
				menuPopup = new PopupWindow(listLayout, 350,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				ColorDrawable dw = new ColorDrawable(0);
				menuPopup.setBackgroundDrawable(dw);
				menuPopup.setAnimationStyle(R.style.PopupAnimation);
				menuPopup.update();
				menuPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				menuPopup.setTouchable(true);
				menuPopup.setOutsideTouchable(true);
				menuPopup.setFocusable(true);

				menuPopup
						.showAsDropDown(function_button, 0,
								(58 - function_button
										.getHeight()) / 2);

				// A touch outside closes the menu and puts the "down" arrow back. Returning true
				// for that case consumes the touch.
				menuPopup.setTouchInterceptor(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							// 如果点在下拉菜单以外的区域,则关闭下拉菜单
							menuPopup.dismiss();
							setFunctionImageTextButtonSrc(R.drawable.knowledge_down);
							return true;
						} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
							setFunctionImageTextButtonSrc(R.drawable.knowledge_down);
						}

						return false;

					}
				});

			}

		} else {
			controller.openChatInfoActivity();
		}

		dismissFaceWindow();

	}

	@Override
	public void updateListView() {
		// Hiding and showing the list around notifyDataSetChanged makes the list redraw after a
		// row is removed.
		chatListView.setVisibility(View.GONE);
		chatListAdapter.notifyDataSetChanged();
		chatListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void fileMessageSend(ChatContentModel message) {
		controller.sendMediaMessage(message);
	}

	@Override
	public void retrySendMessage(ChatContentModel message) {
		controller.retrySend(message);
	}

	/**
	 * 按键动作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key closes the bottom menu if it is open and otherwise finishes at
		// once, without the draft, keyboard or recording checks in back().
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 返回键
			if (isShowBottomMenu) {
				hiddenBottomMen();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.send_button:
			// Text that is the path of an existing image under /storage/ goes through the
			// paste-image dialog, and an .mp4 path goes through the video dialog. Anything else is
			// sent as text, or as a robot question in the robot chat, where strItem and itemKey
			// fall back to the first menu entry and errors in that fallback are ignored.
			if (messageEdit.length() > 0) {
					msgContent = messageEdit.getText().toString();
					if(msgContent.startsWith("/storage/") &&
						   (msgContent.toLowerCase().endsWith(".png")
								|| msgContent.toLowerCase().endsWith(".jpg")
								|| msgContent.toLowerCase().endsWith(".jpeg")
								|| msgContent.toLowerCase().endsWith(".bmp")
								|| msgContent.toLowerCase().endsWith(".gif"))){
						
						DBLog.writeLoseMesage("onClick 0");
						DBLog.writeLoseMesage("test:" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/CTX/");
						DBLog.writeLoseMesage("msgContent:" + msgContent);
						
						File image = new File(msgContent);
						if(image.exists()){
							DBLog.writeLoseMesage("onClick 1");
							
							onPasteImage(msgContent);
							messageEdit.setText("");
							return;
						}
						
					} else if(msgContent.startsWith("/storage/") && msgContent.toLowerCase().endsWith(".mp4")) {
						File video = new File(msgContent);
						if(video.exists()){
							messageEdit.setText("");
							onPasteVideo(msgContent);
							messageEdit.setText("");
							return;
							
						}
					}
					
					//判断是否是机器人
                    if(isRobot){
                        //防止strItem为空，未判断为服务号，直接发消息；
                        try {
                            if (strItem==null){
                                strItem = list.get(0).getName();
                            }
                            if (itemKey == null){
                                itemKey = list.get(0).getKey();
                            }

                        }catch (Exception e){

                        }
                        controller.sendTextRobotMessage(msgContent, msgType, firstNoReceipt, strItem, itemKey);
                    }else{
                        controller.sendTextMessage(msgContent,msgType,receipt);
                    }
					messageEdit.setText("");
					sendTimes ++;
					// After a send in burn or receipt mode the mode is cleared, so it applies to
					// one message only.
					if(yhbyView.isShown()) {
						msgType = 0;
						receipt = 0;
						controller.updateChatMsgTypeStatus(msgType);
						YhbyChangedBg(msgType);
					}
			}
			break;
		case R.id.iv_chat_type:// 文字与语音模式切换
            // Voice needs RECORD_AUDIO. Without it, a request is made and the bar is left as it
            // is.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                break;
            }
			hiddenBottomMen();
			dismissFaceWindow();
			if (chatModel == CHAT_TEXT) {
				// In burn or receipt mode a popup offers short or long recording. Otherwise the
				// bar switches straight to press-to-talk and hides the keyboard.
				if(msgType==1||receipt==1){
					showVoicePopup();
				}else{
					System.out.println("转入语音模式");
					chatTypeButton
							.setImageResource(R.drawable.im_chat_text_button_selector);
					messageEdit.setVisibility(View.GONE);
					sendButton.setVisibility(View.GONE);
					faceButton.setVisibility(View.GONE);
					bottom_menu_option.setVisibility(View.VISIBLE);
					chatTalkLayout.setVisibility(View.VISIBLE);
					chatTalkLayout
							.setBackgroundResource(R.drawable.talk_btn_normal);
					chatTalkText.setText(getResources().getString(
                            R.string.press_and_speak));
					chatModel = CHAT_VOICE;

					hideSoftInput(messageEdit);
				}


			} else if (chatModel == CHAT_VOICE) {
				chatTypeButton
						.setImageResource(R.drawable.im_chat_talk_button_selector);
				messageEdit.setVisibility(View.VISIBLE);

				messageEdit.requestFocus();
				showSoftInput();
				if (haveText) {
					sendButton.setVisibility(View.VISIBLE);
					bottom_menu_option.setVisibility(View.GONE);
				} else {
					sendButton.setVisibility(View.GONE);
					bottom_menu_option.setVisibility(View.VISIBLE);
				}

				faceButton.setVisibility(View.VISIBLE);
				chatTalkLayout.setVisibility(View.GONE);

				chatModel = CHAT_TEXT;
			}
			break;
		case R.id.iv_bottom_menu_option:// 更多按钮点击代号
			hideSoftInput(messageEdit);
			// Toggles the more menu, closing the keyboard when the menu opens and showing it when
			// the menu closes. The face panel is closed and voice mode goes back to text.
			if (isShowBottomMenu) {
				bottom_menu_layout.setVisibility(View.GONE);
				showSoftInput();
				isShowBottomMenu = false;
			} else {
				bottom_menu_layout.setVisibility(View.VISIBLE);
				isShowBottomMenu = true;
			}
			if (isShowFace) {
				dismissFaceWindow();
				isShowFace = false;
			}
			if (chatModel == CHAT_VOICE) {
				chatTypeButton
						.setImageResource(R.drawable.im_chat_talk_button_selector);
				messageEdit.setVisibility(View.VISIBLE);
				messageEdit.requestFocus();
				if (haveText) {
					sendButton.setVisibility(View.VISIBLE);
					bottom_menu_option.setVisibility(View.GONE);
				} else {
					sendButton.setVisibility(View.GONE);
					bottom_menu_option.setVisibility(View.VISIBLE);
				}
				faceButton.setVisibility(View.VISIBLE);
				chatTalkLayout.setVisibility(View.GONE);
				chatModel = CHAT_TEXT;
			}

			break;

		case R.id.voice_short_tv://短录音
			chatTypeButton
					.setImageResource(R.drawable.im_chat_text_button_selector);
			messageEdit.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
			faceButton.setVisibility(View.GONE);

			bottom_menu_option.setVisibility(View.VISIBLE);
			chatTalkLayout.setVisibility(View.VISIBLE);
			chatTalkLayout
					.setBackgroundResource(R.drawable.talk_btn_normal);
			chatTalkText.setText(getResources().getString(
                    R.string.press_and_speak));
			chatModel = CHAT_VOICE;

            dismissVoicePopup();
			hideSoftInput(messageEdit);
			break;
		// Replaces the input bar with the long-recording panel. Recording starts only when
		// voice_btn is checked.
		case R.id.voice_long_tv://长录音
            bottomVoiceView.setVisibility(View.VISIBLE);
            chatBottomLayout.setVisibility(View.GONE);
			chatModel = CHAT_VOICE;
			dismissVoicePopup();
			break;
		case R.id.voice_btn://长录音中语音按钮
            if (voiceBtn.isChecked()) {
                if (!FileHelper.isSDCardMounted()) {
                    displayToastLong("SD卡未准备");
                } else if (FileHelper.getSDFreeSize() < 2){
                    displayToastLong("SD卡空间不足");
                } else {
                    isRecording = true;
                    longVoiceTimeHandler.postDelayed(LongVoiceRunnable,1000);
                    recordLongVoice.startRecordVoice();
                    startRecordVoiceAnimation();
                    voiceTimeView.setText("0''");
                }
            } else {
                isRecording = false;
                recordLongVoice.stopRecodeVoice();
                stopRecordVoiceAnimation();
                recordLongVoice.destory();
                // Set back to 1 so the next recording's first tick shows 1''.
                longVoiceTimes = 1;
                longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);

            }
			break;
        case R.id.close_btn://关闭长录音按钮
            bottomVoiceView.setVisibility(View.GONE);
            chatBottomLayout.setVisibility(View.VISIBLE);
			chatModel = CHAT_TEXT;
            voiceBtn.setChecked(false);
            recordLongVoice.stopRecodeVoice();

            stopRecordVoiceAnimation();
            recordLongVoice.destory();
			longVoiceTimes = 1;
			longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
			voiceTimeView.setText("0''");
			isRecording = false;
            break;
        case R.id.top_call_button://顶置call按钮
            controller.startTopCall();
            break;
		case R.id.iv_chat_face://表情按钮点击代号
                if (isShowFace) {
                    dismissFaceWindow();
                    showSoftInput();
                    isShowFace = false;
                } else {
                    hideSoftInput(messageEdit);
                    showFaceWindow();
                    isShowFace = true;
                }
                if(isShowBottomMenu){
                    bottom_menu_layout.setVisibility(View.GONE);
                    isShowBottomMenu = false;
                }

			break;
		case R.id.ll_receipt_content_view:
			// After a 200 ms delay, message 222 recomputes the banner for the new scroll position.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					albumUpdateHandler.sendEmptyMessage(222);
				}
			}).start();
			
			// Jumps to whichever pending row has the higher index, and 1 is added for the header
			// row. For example firstNoReceipt 12 and firstToOtherNoRead 5 select position 13. Both
			// indices then go back to -1.
			if ((firstNoReceipt > firstToOtherNoRead
					&& firstNoReceipt != -1)||(firstToOtherNoRead == -1 && firstNoReceipt != -1)) {
				chatListView.setSelection(firstNoReceipt + 1);
				firstNoReceipt = -1;
				firstToOtherNoRead = -1;
			} else if ((firstNoReceipt < firstToOtherNoRead
					&& firstToOtherNoRead != -1)||(firstToOtherNoRead != -1 && firstNoReceipt == -1)) {
				chatListView.setSelection(firstToOtherNoRead + 1);
				firstNoReceipt = -1;
				firstToOtherNoRead = -1;
			}

			break;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {

		case R.id.chat_talk_layout:
			switch (event.getAction()) {
			// The press checks storage first, then shows the popup and animation, creates a temp
			// .amr file in the voice directory and starts the recorder and the 1 s tick. If
			// anything throws, the tick is removed, the popup closes and isSentVoice is set, so
			// the release sends nothing.
			case MotionEvent.ACTION_DOWN:
				if (!FileHelper.isSDCardMounted()) {
					displayToastLong("SD卡未准备");
					break;
				} else if (FileHelper.getSDFreeSize() < 2) {
					displayToastLong("SD卡空间不足");
					break;
				}
				try {

					chatTalkLayout
							.setBackgroundResource(R.drawable.talk_btn_pressed);
					chatTalkText.setText(getResources().getString(
                            R.string.release_to_finish));

					showTalkingWindow();

					startAnimation();

					File recordingDir = new File(voiceSavePath);
					if (!recordingDir.exists()) {
						recordingDir.mkdirs();
					}
					audioFile = File.createTempFile("record", ".amr",
							recordingDir);
					voiceRecorder = new VoiceRecorder(audioFile
							.getAbsolutePath());
					voiceRecorder.measureStart();
					startRecordtime = System.currentTimeMillis();
					startTalkTiming();

				} catch (Exception e1) {
					e1.printStackTrace();
					timeHandler.removeCallbacks(talkRunnable);
					chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_normal);
					dismissTalkingWindow();
					isSentVoice = true;
				}

				break;
			case MotionEvent.ACTION_UP:
				chatTalkText.setText(getResources().getString(
						R.string.press_and_speak));
				endRecordtime = System.currentTimeMillis();
				// Length in whole seconds, rounded down. 1500 ms gives 1 and is sent, while 900 ms
				// gives 0 and sendVoice reports it as too short.
				sendVoice((int) ((endRecordtime - startRecordtime) / 1000));
				break;
			case MotionEvent.ACTION_MOVE:

				if (FileHelper.isSDCardMounted()) {
					if (isSentVoice) {
						break;
					}
					// A y value below -30 means the finger is more than 30 px above the top of the
					// button. Releasing in that state cancels the recording and deletes the file.
					if (event.getY() < -30) { // 如果手指离开屏幕相应距离 显示取消界面
						timerText
								.setText(getResources().getString(R.string.slide_and_cancel));
						iv_talk.setVisibility(View.GONE);
						iv_delete_talk.setVisibility(View.VISIBLE);
						cancelRecord = true;
					} else {
						timerText.setText(getResources().getString(R.string.speak));
						iv_talk.setVisibility(View.VISIBLE);
						iv_delete_talk.setVisibility(View.GONE);
						cancelRecord = false;
					}
				}

				break;
			}
			break;

		case R.id.et_message:// 获取焦点时关闭表情和底部菜单代号
			if (isShowFace) {
				dismissFaceWindow();
				isShowFace = false;
			}
			if (isShowBottomMenu) {
				hiddenBottomMen();
				isShowBottomMenu = false;
			}
			break;

		default:
			break;
		}

		// Returns false, so the touched view's own touch handling still runs.
		return false;
	}

	/**
	 * 底部菜单点击事件 事件处理代号
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Each cell position opens a different source. The storage, free-size and permission
		// checks return early, and the ones that request a permission do not retry after the
		// grant.
		String str = buttom_menus_array[position];
		if (position == 0) {
			hiddenBottomMen();
			if (!FileHelper.isSDCardMounted()) {
				displayToastLong("SD卡未准备");
				return;
			} else if (FileHelper.getSDFreeSize() < 2) {
				displayToastLong("SD卡空间不足");
				return;
			} else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
				return;
			}
			Intent intent = new Intent(ChatActivity.this, GalleryActivity.class);
			intent.putExtra("chatid", chatid);
			startActivityForResult(intent, UPLOAD_PICTURE);
		} else if (position == 1) {

			hiddenBottomMen();
			if (!FileHelper.isSDCardMounted()) {
				displayToastLong("SD卡未准备");
				return;
			} else if (FileHelper.getSDFreeSize() < 2) {
				displayToastLong("SD卡空间不足");
				return;
			} else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
				return;
			}
			// Photo target in this chat's image directory. TAKE_PICTURE reads the same path.
			String path = FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/images/" + "/mypicture.jpg";
			File file = new File(path);
			// 生成action为“media.action.IMAGE_CAPTURE"的隐式调用的intent实例
			Intent takePhotoIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			Uri capturedImageUri = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				capturedImageUri = FileProvider.getUriForFile(ChatActivity.this,
						ChatActivity.this.getPackageName() + ".fileprovider", file);
				takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				capturedImageUri = Uri.fromFile(file);
			}
			takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
			startActivityForResult(takePhotoIntent, TAKE_PICTURE);

		} else if(position == 2){
			hiddenBottomMen();

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1);
                return;
            }
			String videosFilePath = FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/videos/";
			Intent videoIntent = new Intent(ChatActivity.this, VideoActivity.class);
			videoIntent.putExtra("videosFilePath", videosFilePath);
			startActivityForResult(videoIntent, TAKE_VIDEO);

		}
		else if(position == 3){
			hiddenBottomMen();
			Intent uploadFileIntent = new Intent(this, FileSelectActivity.class);
			startActivityForResult(uploadFileIntent, UPLOAD_FILE);
		} else if(position == 4){//回执消息
					//判断用户权限
					if(!app.getLoginInfo().containsPurview(10)){
						Toast.makeText(this, "即将推出，敬请期待!", Toast.LENGTH_SHORT).show();
					} else {
						// Receipt mode needs purview 10. It turns burn mode off and hides the jump
						// button, and the banner shows the receipt text.
						if(msgType == 1){
							msgType = 0;
						}
						ll_receipt_content_view.setVisibility(View.GONE);
						receipt = 1;
						yhbyView.setText(getResources().getString(R.string.touch_switch_receipt));
						yhbyView.setVisibility(View.VISIBLE);
					}
		}else if (position==5){
			String message;
			// A one-to-one chat names the partner in the prompt, which looks them up with chatid
			// as a user id. Group chats use a fixed group text.
			if(chattype == 0){
			    String username = ChatDAO.getInstance().getUsername(Integer.valueOf(chatid));
                message = String.format(getResources().getString(R.string.net_meet_alert_sigle),username);
			}else{
                message=getResources().getString(R.string.net_meet_alert_group);
			}
			
			View vert = LayoutInflater.from(this).inflate(R.layout.alert, null);
			final Dialog dialog = new Dialog(this, R.style.style_dialog);// 创建自定义样式的Dialog
			dialog.setContentView(vert);
			TextView tv = (TextView)vert.findViewById(R.id.tv_message);
			
			Button btn_cancel = (Button)vert.findViewById(R.id.cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {  
	            @Override  
	            public void onClick(View v) {  
	                dialog.dismiss();  
	            }  
	        });
			 
			Button btn_ok = (Button)vert.findViewById(R.id.ok); 
			 btn_ok.setOnClickListener(new View.OnClickListener() {  
		            @Override  
		            public void onClick(View v) {  
		            	try{
							ArrayList<Integer> onMeetingUserIds = new ArrayList<Integer>();
		            	Intent connectIntent = new Intent();
		            	int yhwySenderId = ChatDAO.getInstance().getYhwySenderId(chatid);
		            	connectIntent.setAction("com.zx.huaxia.netmeeting.action");
		            	ChatDAO.getInstance().loadChatMemberID(chatid, onMeetingUserIds);
		            	//去掉本人
		            	if(onMeetingUserIds.size() >0){
		            		// Integer.valueOf makes remove drop the user's own id by value, not
		            		// the element at index userid.
		            		onMeetingUserIds.remove(Integer.valueOf(userid));
		            	}
		            	connectIntent.putIntegerArrayListExtra("userids", onMeetingUserIds);
						connectIntent.putExtra("creatorid", yhwySenderId);
						connectIntent.putExtra("chatid", chatid);
						sendBroadcast(connectIntent);
						dialog.dismiss();
		            	}
		            	catch (Exception e)
		            	{
		            		e.printStackTrace();
		            	}
		            }  
		        });
			 tv.setText(message);
			 
			 dialog.show();
			 WindowManager m = getWindowManager();
		     int width = m.getDefaultDisplay().getWidth();
		     m.getDefaultDisplay().getHeight();

		     Window dialogWindow = dialog.getWindow();
		     dialogWindow.setGravity(Gravity.CENTER);
		     dialogWindow.getDecorView().setPadding(20,0,20,0);
		     WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
		      
		     Log.i("", "width====>" + width);
		     
		     // Dialog width is the screen width minus 150 px. For example a 1080 px screen gives
		     // 930 px.
		     p.width = width - 150;
		     p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		     dialogWindow.setAttributes(p);

		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * 切换表情时，改变索引背景
	 */
	@Override
	public void onPageSelected(int position) {
		// Marks the dot at the selected page and clears all the others.
		for (int i = 0; i < mImageViews.length; i++) {
			if (i == position) {
				mImageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				mImageViews[i]
						.setBackgroundResource(R.drawable.page_indicator);
			}
		}

	}

	@Override
	public void sendReply(String userName) {
		// Works only in chats of type 1. isToOther makes the TextWatcher skip opening the picker
		// for the "@" this appends.
		if (chattype != 1) {
			return;
		}

		isToOther = true;

		messageEdit.append("@" + userName + " ");

		showSoftInput();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh asks the controller for older messages with no count hint. The result
		// arrives as load kind 1 and is put at the top.
		controller.loadChatContent(0);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	private class InputHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			int type = msg.what;
			// Any change in keyboard height scrolls to the last message. A type 1 change also
			// closes the bottom menu.
			chatListView.setSelection(chatListData.size() - 1);
			if (type == 1 && isShowBottomMenu) {
				hiddenBottomMen();
			}
		}
	}

	public void notifyAdapterChanged() {
		chatListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onListViewTouch() {
		dismissFaceWindow();
		hiddenBottomMen();
		hideSoftInput(messageEdit);
	}

	@Override
	public void setSubject(final String sub) {
		// Can be called off the main thread, so the title change is posted with runOnUiThread.
		// Without a subject it uses the static subject from the intent.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (sub != null && sub.length() > 0) {
					ChatActivity.this.setTopTitle(sub);
				} else {
					ChatActivity.this.setTopTitle(subject);
				}
			}
		});
	}

	private void hideSoftInput(View v) {
		// Errors from the input method manager are only printed. The keyboard flag is cleared
		// either way.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		isShowSoftInput = false;
	}

	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);
		// Toggles the keyboard and then asks for it on the input field, which gets focus.
		imm.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		imm.showSoftInput(messageEdit, 0);
		messageEdit.requestFocus();
		isShowSoftInput = true;
	}

	private void stopAnimation() {
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		// Puts the still microphone image back after the animation stops.
		iv_talk.setBackgroundResource(R.drawable.chat_talking);
	}

	/**
	 * 开始异步启动录音动画
	 */
	private void startAnimation() {
		// Runs 50 ms later on the shared static handler. It shows the microphone, hides the delete
		// icon, sets the animation list as background and starts it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				iv_talk.setVisibility(View.VISIBLE);
				iv_delete_talk.setVisibility(View.GONE);
				iv_talk.setBackgroundResource(R.drawable.microphone_animation);
				animationDrawable = (AnimationDrawable) iv_talk
						.getBackground();
				animationDrawable.start();
			}
		}, 50);
	}

	/**
	 * Seconds counted by talkRunnable since the press started.
	 */
	private int talkTime = 0; // 录音用时

	private void startTalkTiming() {
		// Resets the per-recording state: the countdown and mask are hidden, the cancel and sent
		// flags are cleared and talkTime is 0.
		timeHandler.postDelayed(talkRunnable, 1000);
		tv_voicetime.setVisibility(View.INVISIBLE);
		iv_voicemask.setVisibility(View.INVISIBLE);
		isSentVoice = false;
		cancelRecord = false;
		talkTime = 0;
	}

	// 每秒计时，剩余10秒时显示倒计时，满60秒自动发送
	private Runnable talkRunnable = new Runnable() {
		public void run() {
			// Reposts itself first, so ticks keep coming until sendVoice removes them. At talkTime
			// 50 it shows "10" and counts down. At talkTime 60 it sends the 60-second recording on
			// its own.
			timeHandler.postDelayed(talkRunnable, 1000);
			talkTime += 1;
			int time = 60 - talkTime;
			if (time <= 10) {
				tv_voicetime.setVisibility(View.VISIBLE);
				iv_voicemask.setVisibility(View.VISIBLE);
				tv_voicetime.setText(String.valueOf(time));
			}
			if (time == 0) {
				tv_voicetime.setVisibility(View.INVISIBLE);
				iv_voicemask.setVisibility(View.INVISIBLE);
				sendVoice(talkTime);
			}
		}
	};

	private synchronized void sendVoice(int recordlen) {
		// Synchronized, and guarded by isSentVoice and a recorder being present, so only the first
		// caller sends. A cancelled recording or one under 1 second deletes the file. Otherwise
		// the robot chat uses sendRobotMediaFile and others sendMediaFile, both as type 2.
		if (!isSentVoice && voiceRecorder != null) {
			chatTalkLayout
					.setBackgroundResource(R.drawable.talk_btn_normal);

			dismissTalkingWindow();
			voiceRecorder.measureStop();
			stopAnimation();
			if (cancelRecord) {
				audioFile.delete();
			} else if (recordlen < 1) {
				audioFile.delete();
				displayToastShort("录音过短");
			} else {
                if (isRobot){
                    controller.sendRobotMediaFile(audioFile.getAbsolutePath(),
                            recordlen, audioFile.getName(), 2, msgType, receipt, "");
                }else{
                    controller.sendMediaFile(audioFile.getAbsolutePath(),
                            recordlen, audioFile.getName(), 2, msgType, receipt, "");
                }

			}

			// Stops the next tick, and 333 clears one-shot modes after the send.
			timeHandler.removeCallbacks(talkRunnable);
            albumUpdateHandler.sendEmptyMessage(333);
			isSentVoice = true;
		}
	}

	@Override
	public void setBackButtonTitle(String text) {
		setBackButtonText(text);
	}

	@Override
	public void sendReceipt(ChatContentModel chatModel) {
		// A receipt is sent only for messages asking for one (receipt 1), but the send tag is
		// updated for each message. The banner is recomputed after 50 ms.
		if(chatModel.getReceipt() == 1){
			controller.sendReceipt(chatModel);
			Toast.makeText(this, "已读回执已发送",Toast.LENGTH_SHORT).show();
		}

		controller.updateYhbySendTag(String.valueOf( chatModel.getMsgid()));
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				albumUpdateHandler.sendEmptyMessage(222);
			}
		}).start();
	}

	/**
	 * Shows the bottom menu when it gets any message.
	 */
	private class MenuHandler extends Handler {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			bottom_menu_layout.setVisibility(View.VISIBLE);
		}
	}

	private MenuHandler menuHandler;

	private BroadcastReceiver userStatusBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            // For each of the three connection actions it redraws the list and shows a toast when
            // the app is not connected.
            if (intent != null && (intent.getAction().equals("com.mirero.ecloud.im.disconnect") ||
					intent.getAction().equals("com.mirero.ecloud.im.online")
					|| intent.getAction().equals("com.mirero.ecloud.im.connect"))) {

					chatListAdapter.notifyDataSetChanged();
					showNetWarn();

			}

		}
	};

	private BroadcastReceiver sendMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Sends the "msg" extra as a text message with the current msgType and receipt.
			if (intent != null) {
				String msg = intent.getStringExtra("msg");
				controller.sendTextMessage(msg, msgType, receipt);
			}
		}
	};

	@Override
	public void onPasteImage(String imageSrc) {
		Intent intent = new Intent(this, ChatImageSendDialog.class);
		intent.putExtra("image", imageSrc);
		startActivityForResult(intent, PASTE_IMAGE);
		this.pasteimagepath = imageSrc;
	}

	public void onPasteVideo(String imageSrc) {
		Intent intent = new Intent(this, ChatVideoSendDialog.class);
		intent.putExtra("video", imageSrc);
		startActivityForResult(intent, PASTE_VIDEO);
		this.pasteimagepath = imageSrc;
	}

	@Override
	public void onPasteAudio(String srcAudio) {
		String[] audios = srcAudio.split(";");
		File audio = new File(audios[0]);
		if (audio.exists()) {
			Intent intent = new Intent(this, ChatAudioSendDialog.class);
			intent.putExtra("audio", srcAudio);
			startActivityForResult(intent, PASTE_AUDIO);
		} else {
			Toast.makeText(this, "语音源文件不存在", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示网络错误信息
	 */
	private void showNetWarn() {

		// Shows nothing when connected. When disconnected, a repeated login gets its own message.
		if (!app.isConnect()) {
			if (app.isRepeatLogin()) {
                Toast.makeText(this, R.string.relogin_notify_title,
                        Toast.LENGTH_SHORT).show();
			} else {
                Toast.makeText(this, R.string.disconnection_notify_title,
                        Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public int getFirstChatTime() {
		int chattime = 0;
		if (chatListData.size() != 0) {
			chattime = chatListData.get(0).getChattime();
		}
		return chattime;
	}

	/**
	 * 非特殊消息类型时隐藏提示条
	 */
	@Override
	public void YhbyChangedBg(int msgType) {

		// Any mode other than burn (1) hides the banner.
		if (msgType != 1) {
			yhbyView.setVisibility(View.GONE);
		}

	}

	@Override
	public void setYhbyView(int msgType) {
		// Shows the banner for burn mode or receipt mode, and burn mode takes the text when both
		// are on. The new msgType is stored last, so the receipt check above reads the existing
		// receipt field.
		if((msgType==1)||(receipt==1)){
			yhbyView.setVisibility(View.VISIBLE);
			if(msgType == 1){
				yhbyView.setText(R.string.touch_switch);
			} else {
				yhbyView.setText(R.string.touch_switch_receipt);
			}
		}else{
			yhbyView.setVisibility(View.GONE);
		}
		this.msgType = msgType;
	}

	@Override
	public void sendYhbyRead(ChatContentModel chatModel) {
		// Sends the burn-after-read notice and marks the message as sent in the store.
		controller.sendYhbyReadNotice(chatModel);
		controller.updateYhbySendTag(String.valueOf( chatModel.getMsgid()));
	}

	/**
	 * 转发消息调用方法
	 */
	@Override
	public void sendForwardMessage() {
		// In the robot chat a stored counter brings the greeting on its 1st, 6th, 11th... call,
		// when the count is 0, 5, 10.
		if(chatid.equals("999996")){
			int isLoadGreetStr = mPrefs.getInt("isLoadGreetStr",0);
			if(isLoadGreetStr % 5 == 0){//每5次刷新打招呼信息
				getRobotGreetStr();
			}
			isLoadGreetStr ++;
			mPrefs.edit().putInt("isLoadGreetStr", isLoadGreetStr).commit();
		}
		// Nothing is forwarded into a deleted group.
		if(chattype == 100) {
			return;
		}
		// File forwarding works through the batch list. Collection entries are copied into the
		// single-item fields, sent through sendForwardCollectionMessage, and then contentType is
		// set back to 4. Entries with a url are forwarded by reference, and the rest are sent as
		// local files.
		if(contentType == 4 && revokNum < 2) {
			if (batch_files != null) {//若为多文件消息，循环调用sendMediaFile（）方法发送
				for (HashMap<String, Object> file : batch_files) {
					if(file.containsKey("collectionContentType")){
						this.contentType = (Integer) file.get("collectionContentType");
						this.value = (String) file.get("value");
						// Here filesize is read as a String and parsed, while the other batch
						// entries store it as an Integer.
						this.fileSize = Integer.valueOf((String)file.get("filesize"));
						this.name = (String) file.get("name");
						this.url = (String) file.get("url");
						sendForwardCollectionMessage();
						this.contentType = 4;
						continue;
					}
					if(file.containsKey("url")){
						//调用forwardFile()方法
						controller.forwardFile(chattype, contentType, (String) file.get("value"),
                                (Integer) file.get("filesize"), (String) file.get("name"), (String) file.get("url"));
					}else {
						controller.sendMediaFile((String)file.get("filepath"), (Integer)file.get("filesize"),
                                (String)file.get("name"), 4, msgType, receipt,null);
					}
				}
				// Cleared after the loop, so a second call does not send the batch again.
				batch_files = null;
			}else if(this.value == null || this.value.length() == 0){
				//调用forwardFile()方法
				controller.forwardFile(chattype, contentType, value, fileSize, name, url);
			}else{
				controller.sendMediaFile(this.value, fileSize, name, 4, msgType, receipt, url);

			}
		} else {
			// A batch of images is sent as type-1 files and then cleared.
			if (contentType == 1 && batch_files != null && revokNum < 2) {//若为多图片消息，循环调用sendMediaFile（）方法发送
				for (final HashMap<String, Object> file : batch_files) {
					controller.sendMediaFile((String)file.get("filepath"), (Integer)file.get("filesize"),
                            (String)file.get("name"), 1, msgType, receipt, null);
				}
				batch_files = null;
				return;
			}

			// A single image or audio is copied into this chat's directory before forwardMessage,
			// so the new message points to a file under this chat.
			if (!TextUtils.isEmpty(value) && revokNum < 2) {
				if (contentType == 2) {
					value = FileHelper.copyAudioFile(new File(value), voiceSavePath);
				} else if (contentType == 1) {
					value = FileHelper.copyImageFile(new File(value), imageSavePath);
				}
				controller.forwardMessage(chattype, contentType, value, fileSize);
			}
		}
	}
	public void getRobotGreetStr(){
		// Builds a local greeting message with fixed id, msgid and content values and hands it to
		// sendRobotGreetStr.
		ChatContentModel container = new ChatContentModel();
		// Server time in ms: the server seconds times 1000 plus the time elapsed since the app's
		// snapshot. For example 1000 s and 5000 ms elapsed give 1,005,000 ms, stored below as
		// chattime 1005.
		long currentTime = app.getServerCurrentTime()*1000 + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		container.setId(24);
		container.setChatid(chatid);
		container.setSelfid(userid);
		container.setMsgid(4612488928959500217l);
		container.setContenttype(0);
		container.setReadflag(1);

		container.setChattime((int) (currentTime / 1000l));
		container.setChatdate("");
		container.setUserid(Integer.valueOf("999996"));
		container.setFromToFlag(1);
		container.setContent("D2B8FB15-B7A8-4984-935A-3068B891B22B");
		container.setMsgType(0);
		container.setRobot_flag(1);
        try {
            if (strItem == null) {
                strItem = list.get(0).getName();
            }
            if (itemKey == null) {
                itemKey = list.get(0).getKey();
            }
        }catch (Exception e){

        }
		controller.sendRobotGreetStr(container, strItem, itemKey);
	}
	public void sendForwardCollectionMessage() {
		// Sends one collection entry using the fields sendForwardMessage copied in. File entries
		// without a value go by URL, and those with a value as a local file. Image and audio
		// entries are copied into this chat first.
		if (contentType == 4 && revokNum < 2) {
			if(this.value == null || this.value.length() == 0){
				//调用forwardFile()方法
				controller.forwardFile(chattype, contentType, value, fileSize, name, url);
			}else{
				controller.sendMediaFile(this.value, fileSize, name, 4, msgType, receipt, url);
			}
		} else if (!TextUtils.isEmpty(value) && revokNum < 2) {
			if (contentType == 2) {
				value = FileHelper.copyAudioFile(new File(value), voiceSavePath);
			} else if (contentType == 1) {
				value = FileHelper.copyImageFile(new File(value), imageSavePath);
			}
			controller.forwardMessage(chattype, contentType, value, fileSize);
		}
	}

	/*****
	 * 初始化长录音布局
	 *****/
	private void initVoiceBottomView() {
		// Finds the long-recording panel views and lets this activity handle its toggle and close
		// clicks.
		voiceTimeView = (TextView) findViewById(R.id.long_voice_time_tv);
		bottomVoiceView = (FrameLayout) findViewById(R.id.bottom_voice_layout);
		voiceBtn = (ToggleButton) findViewById(R.id.voice_btn);
		playingView = (ImageView) findViewById(R.id.playing_view);
		closeBtn = (ImageButton) findViewById(R.id.close_btn);

		voiceBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
	}

	private void initVoiceView(){
        // Inflated once. showVoicePopup wraps it in a popup when it is first needed.
        voiceView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.recode_voice_item, null);
		TextView shortVoiceTv = (TextView)voiceView.findViewById(R.id.voice_short_tv);
		TextView longVoiceTv = (TextView)voiceView.findViewById(R.id.voice_long_tv);
		shortVoiceTv.setOnClickListener(this);
		longVoiceTv.setOnClickListener(this);
	}

    /***
     * 显示录音弹窗
     */
    private void showVoicePopup(){
        // Created on first use and shown at the bottom-left, 80 px up from the bottom edge.
        if (voicePopup == null) {
            voicePopup = new PopupWindow(voiceView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
            voicePopup.setBackgroundDrawable(new BitmapDrawable());
            voicePopup.setOutsideTouchable(false);
        }
        voicePopup.showAtLocation((View) findViewById(R.id.iv_chat_type), Gravity.LEFT | Gravity.BOTTOM, 0, 80);
        voicePopup.update();
    }

    /***
     * 隐藏录音弹窗
     */
    private void dismissVoicePopup() {
        if (voicePopup != null && voicePopup.isShowing()) {
            voicePopup.dismiss();
        }
    }

    /***
     * 开启语音录音动画
     */
    private void startRecordVoiceAnimation() {
        // Shares the animationDrawable field with press-to-talk, so stopRecordVoiceAnimation stops
        // whichever animation was started last.
        playingView.setImageResource(R.drawable.record_voice_anim);
        animationDrawable = (AnimationDrawable) playingView.getDrawable();
        animationDrawable.start();
    }

    /***
     * 关闭语音录音动画
     */
    private void stopRecordVoiceAnimation() {

        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        playingView.setImageResource(R.drawable.recording_icon);
    }

    @Override
    public void sendVoice(String path, int second, String fileName) {
        controller.sendMediaFile(path, second, fileName, 2, msgType, receipt, "");
        albumUpdateHandler.sendEmptyMessage(333);
    }
	/***退出录音模式弹窗***/
	public void showNoticeMsg(String msg, final boolean isExit){
        // A confirm with isExit true stops the long recording and finishes. Otherwise it resets
        // the long-voice panel as close_btn does and opens chat info. Cancel keeps recording.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ChatActivity.this);
        builder.setTitle(getResources().getString(R.string.custom_hint));
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (isExit){
                            recordLongVoice.stopRecodeVoice();
                            finish();
                            dialog.dismiss();
                        }else{
                        	bottomVoiceView.setVisibility(View.GONE);
							chatBottomLayout.setVisibility(View.VISIBLE);
                        	chatModel = CHAT_TEXT;
                            voiceBtn.setChecked(false);
                            recordLongVoice.stopRecodeVoice();

                            stopRecordVoiceAnimation();
                            recordLongVoice.destory();
                            longVoiceTimes = 1;
                            longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
                            voiceTimeView.setText("0''");
                            isRecording = false;
                            controller.openChatInfoActivity();
                            dialog.dismiss();
                        }
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel),null);
        builder.show();
    }

	private ChatRecordLongVoice recordLongVoice;

	private ImageView topCallButton;

	private int longVoiceTimes = 1;

	/**
	 * Each second it shows the count, adds 1 and reposts. onDestroy, the banner tap, the close
	 * button and the toggle remove it.
	 */
	private Runnable LongVoiceRunnable = new Runnable() {
		@Override
		public void run() {
			voiceTimeView.setText(String.valueOf(longVoiceTimes)+"''");

			longVoiceTimes++;
			longVoiceTimeHandler.postDelayed(LongVoiceRunnable, 1000);
		}
	};

	/***
	 * 隐藏TopCall布局
	 */
	@Override
	public void setTopCallValid(boolean isVisible) {
		if (isVisible) {
			topCallButton.setVisibility(View.GONE);
		} else {
			topCallButton.setVisibility(View.GONE);
		}
	}
	@Override
	public void notifyUserStatus(Map statusMap) {
		// Redraws only if a status change involves a shown sender. Group chats check the last 10
		// rows, so 25 rows check indices 15 to 24. One-to-one chats check the chat id.
		if (chattype != 0) {//如果不是单聊
			int count = chatListData.size();
			int inputStart = 0;
			if(count > 10){
				inputStart = count - 10;
			}

			for (int i = inputStart; i <count; i++) {
				if (statusMap.containsKey(chatListData.get(i).getUserid())) {
					albumUpdateHandler.sendEmptyMessage(0);
					break;
				}
			}

		} else {
			if (statusMap.containsKey(chatid)) {
				albumUpdateHandler.sendEmptyMessage(0);
			}
		}
	}


    /**
     * Applies controller results to the shared list on the main thread. Messages 4 to 7 update
     * single rows in place, and any other message is a loaded batch in msg.obj. The setters must
     * run before the first message, as onCreate does.
     */
    public class RefreshViewHandler extends Handler {
        private ProgressBar loadingBar;

        private PullToRefreshListView listView;
        private ChatContentAdapter viewAdapter;
        private List<ChatContentModel> listdata;
        private int newcount;

        private IMChatController controller;

        private ChatRelativeLayout chatBottomLayout;

        public void setController(IMChatController controller) {
            this.controller = controller;
        }

        public void setBottomBar(ChatRelativeLayout chatBottomLayout) {
            this.chatBottomLayout = chatBottomLayout;
        }

        public void setListData(List<ChatContentModel> list) {
            this.listdata = list;
        }

        public void setProgressBar(ProgressBar bar) {
            this.loadingBar = bar;
        }

        public void setListView(PullToRefreshListView listView) {
            this.listView = listView;
        }

        public void setAdapter(ChatContentAdapter viewAdapter) {
            this.viewAdapter = viewAdapter;
        }

        public void setNewCount(int newcount) {
            this.newcount = newcount;
        }

        @Override
        public void handleMessage(android.os.Message msg) {

            int type = msg.what;
            Log.i(TAG, "type=" + type);
            // Message 4 marks messages still sending (flag 1) as failed (flag 2) in memory and in
            // ChatDAO, starting with the newest. count reaches 2 after two updates, so the third
            // update breaks the loop and at most three rows change.
            if (type == 4) {
                int i = listdata.size() - 1;
                int count = 0;
                while (i >= 0) {
                    ChatContentModel m = listdata.get(i);
                    if (m.getSendflag() == 1) {
                        m.setSendflag(2);
                        ChatDAO.getInstance().updateSendStatus(
                                String.valueOf(m.getId()),
                                2);
                        int position = viewAdapter.getPosition(m);
                        viewAdapter.notifyItemDataChanged(position);
                        if (count > 1) {
                            break;
                        }
                        count++;
                    }
                    i--;
                }
                return;
            }

            if (type == 5) {
                int i = listdata.size() - 1;
                int id = msg.arg1;
                int result = msg.arg2;
                while (i >= 0) {
                    ChatContentModel m = listdata.get(i);
                    if (m.getId() == id) {
                        // Send results map to flags: 0 stays 0 and 9 stays 9, while 8 and any
                        // other value become 2. Burn and receipt messages also reset their read
                        // tag and fetch their read count.
                        if (result == 0) {
                            m.setSendflag(0);
                        } else if (result == 9) {
                            m.setSendflag(9);
                        } else if (result == 8) {
                            m.setSendflag(2);
                        } else {
                            m.setSendflag(2);
                        }

                        if (m.getMsgType() == 1
                                || m.getReceipt() == 1) {
                            m.setYhbyReadTag(0);
                            m.setYhbyCount(controller.getYhbyCount(String
                                    .valueOf(m.getMsgid())));
                        }
                        int position = viewAdapter.getPosition(m);
                        viewAdapter.notifyItemDataChanged(position);
                        break;
                    }
                    i--;
                }
                return;
            }
            if (type == 6) {
                int i = listdata.size() - 1;
                Bundle b = msg.getData();
                long msgid = b.getLong("msgid");
                String yhbyCoutnt = b.getString("count");
                while (i >= 0) {
                    ChatContentModel m = listdata.get(i);
                    if (m.getMsgid() == msgid) {
                        m.setYhbyCount(yhbyCoutnt);
                        m.setSendflag(0);
                        int position = viewAdapter.getPosition(m);
                        viewAdapter.notifyItemDataChanged(position);
                        break;
                    }
                    i--;
                }
                return;
            }
            if (type == 7) {
                int i = listdata.size() - 1;
                long msgid = (Long) msg.obj;
                while (i >= 0) {
                    ChatContentModel m = listdata.get(i);
                    if (m.getMsgid() == msgid) {
                        m.setYhbyReadTag(1);
                        m.setReadtime(YhbyDAO.getInstance().getYhbyReadTime(
                                String.valueOf(msgid), m.getUserid()));
                        int position = viewAdapter.getPosition(m);
                        viewAdapter.notifyItemDataChanged(position);
                        break;
                    }
                    i--;
                }
                return;
            }

            ChatActivity.this.result = (List<ChatContentModel>) msg.obj;
            List<ChatContentModel> result = ChatActivity.this.result;
            Log.i(TAG, "result.size()=" + result.size());

            if (type == 1) {
                // Load kind 1 is older history, added in front. The other kinds are added at the
                // end.
                listdata.addAll(0, result);
            } else {
                listdata.addAll(result);
            }
            listView.onRefreshComplete();
            if (result.size() > 0) {
                listView.setVisibility(View.GONE);
                viewAdapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }
            if (type == 0) {
                listView.setSelection(listdata.size() - 1);
            } else if (type == 1) {
                // An empty batch of older messages means nothing earlier exists, so
                // pull-to-refresh is switched off.
                if (result.size() == 0) {
                    loadingBar.setVisibility(View.GONE);
                    listView.setRefreshable(false);
                } else {
                    // Keeps the rows the user was reading in place. After 20 older rows, position
                    // 21 (header plus 20) is set 90 px below the top.
                    listView.setSelectionFromTop(result.size() + 1, 90);
                }
            } else if (type == 2) {
                listView.setSelection(listdata.size() - 1);
            } else if (type == 3) {
                Log.i(TAG, "chatListData.size()=" + listdata.size());
                listView.setSelection(listdata.size() - 1);
            }

            // A last message of content type 100 makes the bar depend on membership. Members get
            // the stored chat type back and a working bar, and others have the bar hidden.
            if (listdata.size() > 0 && listdata.get(listdata.size() - 1).getContenttype() == 100) {
                ArrayList<Integer> members = new ArrayList<Integer>();
                ChatDAO.getInstance().loadChatMemberID(listdata.get(listdata.size() - 1).getChatid(),
                                                       members);
                if (members.contains(ECloudApp.i().getLoginInfo().getUserid())) {
                    chattype = ChatDAO.getInstance().loadChat(ECloudApp.i().getLoginInfo().getUserid(),
                                                              chatid).getChattype();
                    controller.updateChatType(chattype);
                    chatBottomLayout.setVisibility(View.VISIBLE);
                    chatBottomLayout.setEnabled(true);
                } else {
                    chatBottomLayout.setEnabled(false);
                    chatBottomLayout.setVisibility(View.GONE);
                }
            }
            // The banner is recomputed 200 ms after each load, once the list has laid out its new
            // rows.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    albumUpdateHandler.sendEmptyMessage(222);
                }
            }).start();
        }
    }

	@Override
	public void setSendButtonEnable() {
		// Lets the user send once the controller is ready.
		sendButton.setEnabled(true);
	}

	@Override
	public void setFunctionButtonStatus(final boolean enableflag) {
		// Can be called off the main thread, so the icon change goes through runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!enableflag){
					setTitleRightButtonSrc(R.drawable.title_btn_groupcontact_disable);
				}else{
					setTitleRightButtonSrc(R.drawable.title_btn_groupcontact);
				}
			}
		});
	}
    private AdapterView.OnItemClickListener onChatViewItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // A tap right after sendReply only clears the flag. Otherwise a tapped image row opens
            // the viewer, and the index is reduced by 1 for the header.
            if (isToOther){
                isToOther = false;
                return;
            }
            ChatContentModel model = chatListData.get(i-1);
            if (model.getContenttype() == 1){
                if (!TextUtils.isEmpty(model.getAttachment())){
                    Intent intent = new Intent(ChatActivity.this,ImageViewActivity.class);
                    intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,ImageViewActivity.IMAGE_SOURCE_FILE);
                    intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE,model.getAttachment());
                    intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
                    startActivity(intent);
                }

            }
        }
    };

	/***撤回回调***/
	@Override
	public void onSingleImgText(int position) {

		// Revokes by adapter position, with no header offset, and keeps the date header as delete
		// does. revokNum is raised so earlier forward extras are not sent again.
		ChatContentModel chatData = chatListData.get(position);
        revokNum++;
        controller.revokeSend(chatData);
        if (!TextUtils.isEmpty(chatData.getChatdate()) && position < chatListData.size()-1){
            ChatContentModel nextModel = chatListData.get(position + 1);
            if (TextUtils.isEmpty(nextModel.getChatdate())){
                nextModel.setChatdate(chatData.getChatdate());
            }
        }
        chatListData.remove(position);
        updateListView();
    }

	/** 气泡长按菜单回调 */
			@Override
			public void onLongClick(String msg, int position) {
				// Dispatches on the text of the chosen label, so the string resources must match
				// the adapter's menu text. Copy adds video (type 3), and in the robot chat it
				// removes anchor and br tags from text.
				ChatContentModel chatData = chatListData.get(position);
				if (getResources().getString(R.string.copy).equals(msg)) {
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							if (chatData.getContenttype() == 1) {
								pasteimageurl = chatData.getAttachmentUrl();
								pasteimagepath = chatData.getAttachment();
								ClipData clip = ClipData.newPlainText("copy-image",
										chatData.getAttachment());
								clipboard.setPrimaryClip(clip);
							} else if (chatData.getContenttype() == 3) {
								pasteimageurl = chatData.getAttachmentUrl();
								pasteimagepath = chatData.getAttachment();
								ClipData clip = ClipData.newPlainText("copy-video",
										chatData.getAttachment());
								clipboard.setPrimaryClip(clip);
							} else if (chatData.getContenttype() == 2) {
								pasteimageurl = chatData.getAttachmentUrl();
								pasteimagepath = chatData.getAttachment();
								ClipData clip = ClipData.newPlainText("copy-audio",
										chatData.getAttachment() + ";"
												+ chatData.getAttachmentSize());
								clipboard.setPrimaryClip(clip);
							} else {
								if (isRobot){//机器人文本内容去除html标签
									ClipData clip = ClipData.newPlainText("Text",
											chatData.getContent().replaceAll("<a href=\"\\w+\">", "").replaceAll("</a>","").replaceAll("<br>",""));
									clipboard.setPrimaryClip(clip);
								}else{
									ClipData clip = ClipData.newPlainText("Text",
											chatData.getContent());
									clipboard.setPrimaryClip(clip);
								}

							}
						} else {
							android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							if (chatData.getContenttype() == 1) {
								pasteimageurl = chatData.getAttachmentUrl();
								pasteimagepath = chatData.getAttachment();
								clipboard.setText("ecloud-copy-image:"
										+ chatData.getAttachment());
							} else if (chatData.getContenttype() == 3) {
								pasteimageurl = chatData.getAttachmentUrl();
								pasteimagepath = chatData.getAttachment();
								clipboard.setText("ecloud-copy-video:"
										+ chatData.getAttachment());
							} else if (chatData.getContenttype() == 2) {
								pasteimageurl = chatData.getAttachmentUrl();
								pasteimagepath = chatData.getAttachment();
								clipboard.setText("ecloud-copy-audio:"
										+ chatData.getAttachment() + ";"
										+ chatData.getAttachmentSize());
							} else {
								clipboard.setText(chatData.getContent());
							}
						}
					} catch (Exception e) {
					}
				} else if (getResources().getString(R.string.resend_full).equals(msg)) {
					controller.retrySend(chatData);
				} else if (getResources().getString(R.string.revoke).equals(msg)) {
					revokNum++;
					controller.revokeSend(chatData);
                    if (!TextUtils.isEmpty(chatData.getChatdate()) && position < chatListData.size()-1){
                        ChatContentModel nextModel = chatListData.get(position + 1);
                        if (TextUtils.isEmpty(nextModel.getChatdate())){
                            nextModel.setChatdate(chatData.getChatdate());
                        }
                    }
					chatListData.remove(position);
					updateListView();
				} else if (getResources().getString(R.string.delete_lable).equals(msg)) {
					controller.deleteChat(chatData);
                    if (!TextUtils.isEmpty(chatData.getChatdate()) && position < chatListData.size()-1){
                        ChatContentModel nextModel = chatListData.get(position + 1);
                        if (TextUtils.isEmpty(nextModel.getChatdate())){
                            nextModel.setChatdate(chatData.getChatdate());
                        }
                    }
					chatListData.remove(position);
					updateListView();
				} else if (getResources().getString(R.string.collection).equals(msg)) {
					// The toast appears before the check. A message already collected is not saved
					// again.
					Toast.makeText(ChatActivity.this, "已收藏", Toast.LENGTH_SHORT).show();
					//判断是否存在已收藏消息id
					final boolean exist = controller.isExistCollectMsgId(chatData.getMsgid(),
							ECloudApp.i().getLoginInfo().getUserid());
					if (!exist) {
						controller.saveCollectionChat(chatData, ECloudApp.i()
								.getLoginInfo().getUserid());
						//通知被收藏消息变化
						controller.collectionModNotice(chatData);
					}
				} else if (getResources().getString(R.string.forwarding).equals(msg)) {
					if (chatData.getContenttype() == 1 && chatData.getIsthumbnail() == 1 && chatData.getRobot_flag()==0) {
						Intent intent = new Intent(ChatActivity.this,
								ImageViewActivity.class);
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
								ImageViewActivity.IMAGE_SOURCE_FILE);
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE,
								chatData.getAttachment());
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID,
								chatData.getId());
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TAG, 1);
						startActivity(intent);
					} else {
						Intent intent = new Intent(ChatActivity.this,
								ForwardActivity.class);
						intent.putExtra("contentType", chatData.getContenttype());
						if (chatData.getContenttype() != 0 && chatData.getContenttype() != 7) {
							if (chatData.getAttachment()!= null && chatData.getAttachment().length()!= 0) {
								//智能部件消息转发
								if(chatData.getMessage().contains("robotResponse")){
									ChatFileModel fileModel = chatData.toChatFileModel();
									if(fileModel.getFilePath()!= null && chatData.getContenttype() != 105){
										intent.putExtra("value", fileModel.getFilePath());
									}else{
										//链接消息转发当作文本消息处理
										intent.putExtra("value", chatData.getMessage());
										chatData.setContenttype(0);
									}

								}else{
									intent.putExtra("value", chatData.getAttachment());
								}
								intent.putExtra("filesize", chatData.getAttachmentSize());
								intent.putExtra("name",chatData.getAttachmentName());
								intent.putExtra("url",chatData.getAttachmentUrl());
								intent.putExtra("contentType",chatData.getContenttype());
							} else {
								//智能部件消息转发
								if(chatData.getMessage().contains("robotResponse")){
									ChatFileModel fileModel = chatData.toChatFileModel();
									if(fileModel.getFilePath()!= null && chatData.getContenttype() != 105){
										intent.putExtra("value", fileModel.getFilePath());
									}else{
										//链接消息转发当作文本消息处理
										intent.putExtra("value", chatData.getMessage());
										chatData.setContenttype(0);
									}
								}else{
									intent.putExtra("value", chatData.getAttachment());
								}
								intent.putExtra("filesize", chatData.getAttachmentSize());
								intent.putExtra("name",chatData.getAttachmentName());
								intent.putExtra("url",chatData.getAttachmentUrl());
								intent.putExtra("contentType",chatData.getContenttype());
							}
						} else if(isRobot){
							// Robot text has its tags replaced by spaces before forwarding.
							intent.putExtra("value",chatData.getContent().replaceAll("\\<.*?\\>"," ").replaceAll("</a>"," ").replaceAll("<br>"," ").toString());
						}else{
							intent.putExtra("value", chatData.getContent());
						}
						startActivity(intent);
					}
				}else if(getResources().getString(R.string.voicetotext).equals(msg)){
					// 语音转文字
					String path = chatData.getAttachment();
					int selfuserId = chatData.getUserid();
					String attachname = chatData.getAttachmentName();
					long messageId = chatData.getMsgid();
					try {

						Intent intent = new Intent(this, VoiceToTextActivity.class);
						intent.putExtra(VoiceToTextActivity.FILEPATH, path);
						intent.putExtra(VoiceToTextActivity.USERID, ""+selfuserId);
						intent.putExtra(VoiceToTextActivity.MSGID, ""+messageId);
						intent.putExtra(VoiceToTextActivity.ATTACHMENTNAME, attachname);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (getResources().getString(R.string.use_ysq_mode).equals(msg)) {
					// Stores whether audio plays through the earpiece. The toast confirms the
					// choice.
					mPrefs.edit().putBoolean("audioincall", true).commit();
					displayToastLong(getString(R.string.used_ysq_mode));
				} else if (getResources().getString(R.string.use_tt_mode).equals(msg)) {
					mPrefs.edit().putBoolean("audioincall", false).commit();
					displayToastLong(getString(R.string.used_tt_mode));
				}
			}

	/**
	 * 禁用输入框
	 */
	private void disableForDeleted(){
		// Hides and disables the input bar so a deleted group takes no new messages.
		chatBottomLayout.setEnabled(false);
		chatBottomLayout.setVisibility(View.GONE);
	}

	/**
	 * 取消disable
	 */
	private void cancelDisable(){
		chatBottomLayout.setEnabled(true);
		chatBottomLayout.setVisibility(View.VISIBLE);

	}

	@Override
	public void sendRobotClick(String menuText) {

        // Sends a tapped robot menu text, using the first menu entry for the topic if none was
        // chosen. Errors in that fallback are printed and the send still runs.
        try {
            if (strItem == null) {
                strItem = list.get(0).getName();
            }
            if (itemKey == null) {
                itemKey = list.get(0).getKey();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

		controller.sendTextRobotMessage(menuText,msgType,firstNoReceipt,strItem,itemKey);
	}

	/**
	 * Posts audioFile to the URL given as strings[0] through RobotRequest in the background. On
	 * the main thread, a JSON reply's "result" is sent as a robot question. An empty reply sends
	 * nothing, and a parse error is only printed.
	 */
	class ConvertAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... strings) {

			String result = "";
			try{
				result = RobotRequest.post(strings[0],audioFile,ChatActivity.this);
			}catch (IOException e){
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			String answer = "" ;

			try {
				if(result != null && result.length() > 0){
					JSONObject resultData = new JSONObject(result);
					answer = resultData.getString("result");
					if (strItem==null){
						strItem = list.get(0).getName();
					}
					if (itemKey == null){
						itemKey = list.get(0).getKey();
					}
					controller.sendTextRobotMessage("您问小万:"+answer,msgType,firstNoReceipt,strItem,itemKey);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private final AdapterView.OnItemClickListener faceGridOnclickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {

			// The grid item is the face's value. Its mapped name goes in at the cursor as
			// "[/name]", so a name "smile" would insert "[/smile]".
			int value = Integer
					.valueOf(((FaceImageAdapter) parent.getAdapter()).getItem(
							position).toString());
			String face = ConstantModel.face_name_mapping.get(value);
			int start = messageEdit.getSelectionStart();
			Editable et = messageEdit.getText();
			et.insert(start, String.format(
					"[/%s]", face));
		}

	};


	/**
	 * 222 recomputes the receipt and mention banner, and 333 clears burn or receipt mode if its
	 * banner is showing. Any other value only redraws the list.
	 */
	private final Handler albumUpdateHandler=new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if(msg.what==222){
				//判断新消息是否是@本人或者回执消息
				showReceiptContentView();
			} else if(msg.what==333) {
				if(yhbyView.isShown()){
					msgType = 0;
					receipt = 0;
					controller.updateChatMsgTypeStatus(msgType);
					YhbyChangedBg(msgType);
				}
			}else{
				chatListAdapter.notifyDataSetChanged();

			}

		}

	};

	private void showReceiptContentView() {
			// Hides the jump banner when nothing is pending. Otherwise it names the newer pending
			// row with its sender and a summary by content type. The receipt icon shows only for
			// receipts, and the banner appears only when the mode banner is hidden.
			int receiptCount = getReceiptCount();
			int toOtherCount = getToOtherCount();
			if (receiptCount == 0 && toOtherCount == 0) {
				if(ll_receipt_content_view.isShown()){
					ll_receipt_content_view.setVisibility(View.GONE);
				}
			} else {
				if (!ll_receipt_content_view.isShown() && !yhbyView.isShown()) {
					ll_receipt_content_view.setVisibility(View.VISIBLE);
				}
				String show_content;
				if ((firstNoReceipt > firstToOtherNoRead
						&& firstNoReceipt != -1)||(firstToOtherNoRead == -1 && firstNoReceipt != -1)) {
					try {
						String userName = chatListData.get(firstNoReceipt)
								.getUsername();
						int contentType = chatListData.get(firstNoReceipt)
								.getContenttype();
						switch (contentType) {
							case 0:
								show_content = chatListData.get(firstNoReceipt)
										.getContent();
								break;
							case 1:
								show_content = "图片";
								break;
							case 2:
								show_content = "音频";
								break;
							case 7:
								show_content = "长消息";
								break;
							default:
								show_content = "文件";
								break;
						}
						iv_receipt_image.setVisibility(View.VISIBLE);
						receiptNumberView
                                .setText(userName + ":" + show_content);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if ((firstNoReceipt < firstToOtherNoRead
						&& firstToOtherNoRead != -1)||(firstToOtherNoRead != -1 && firstNoReceipt == -1)) {
					String userName = chatListData.get(firstToOtherNoRead)
							.getUsername();
					int contentType = chatListData.get(firstToOtherNoRead)
							.getContenttype();
					switch (contentType) {
						case 0:
							show_content = chatListData.get(firstToOtherNoRead)
									.getContent();
							break;
						case 1:
							show_content = "图片";
							break;
						case 2:
							show_content = "音频";
							break;
						case 7:
							show_content = "长消息";
							break;
						default:
							show_content = "文件";
							break;
					}
					iv_receipt_image.setVisibility(View.GONE);
					receiptNumberView.setText(userName + ":" + show_content);
				}
			}
		}

	/**
	 * Runs onChange on the given handler and posts message 1. UnReadMsgHandler reloads whatever
	 * the value.
	 */
	private final class WxChatListener extends ContentObserver{  
		private Handler handler;  
		public WxChatListener(Handler handler){  
			super(handler);  
			this.handler = handler;  
		}  

		@Override
		public void onChange(boolean selfChange) {  
			handler.sendEmptyMessage(1);  
		}  
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// A long press on cell 1 sends today's two log files from the app root, the ones that
		// exist, as type-4 files. Returning true stops the short click from also firing.
		switch (position) {
            case 1:
                hiddenBottomMen();
                if (!FileHelper.isSDCardMounted()) {
                    displayToastLong("SD卡未准备");
                    return true;
                } else if (FileHelper.getSDFreeSize() < 2) {
                    displayToastLong("SD卡空间不足");
                    return true;
                }
                List<String> paths = new ArrayList<String>();
                String logPath = FileHelper.ecloud_root + "/huaxia_" + sdf.format(Calendar.getInstance().getTime()) + "-log.txt";
                paths.add(logPath);
                String bugLogPath = FileHelper.ecloud_root + "/" + sdf.format(Calendar.getInstance().getTime()) + "-bug.log";
                paths.add(bugLogPath);
                for (String path : paths) {
                    File tempFile = new File(path);
                    if (tempFile.exists()) {
                        controller.sendMediaFile(path, (int) tempFile.length(), tempFile.getName(), 4, msgType, receipt, null);
                    }
                }
                break;
        }
		return true;
	}

	@Override
	public void updateMessageRead(int position) {
		// Marks the row read in memory only, which takes it out of getToOtherCount's count.
		ChatContentModel model = chatListData.get(position);
		model.setReadflag(1);
	}


}
