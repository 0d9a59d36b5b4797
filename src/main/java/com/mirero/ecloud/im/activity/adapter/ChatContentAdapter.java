/*
 * Adapts a list of ChatContentModel rows into chat bubbles for a ListView. It picks one of 19 row
 * layouts from each message's direction flag and content type, then binds text, image, voice,
 * video, attachment, robot image-text and notice rows. getView also drives transfers: outgoing
 * rows still marked unsent go to Uploader or RobotUploader, and incoming rows whose file is not
 * yet local are queued on a ChatContentDownLoad, whose callbacks post to DownloaderHandler.
 * UploaderHandler, DownloaderHandler, the voice-animation methods and notifyItemDataChanged all
 * find the on-screen row from the item's position relative to the first visible position, and
 * share a SoftReference bitmap cache keyed by file path or user id. User actions such as menu
 * choices, resends, receipts, replies and robot link taps go back to the owning screen through
 * IMessageSendCallBack, and onDestroy must be the last call, to unregister the observer and stop
 * downloads, voice and video.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.ImageViewPageActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.ShowBigContentActivity;
import com.mirero.ecloud.communication.NetworkUtil;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.ChatReceiverListActivity;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemAttachHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemImageHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemImageTextHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemNoticeHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemSingleImageTextHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemTextHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemVideoHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemVoiceHolder;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.im.video.TextureVideoView;
import com.mirero.ecloud.im.video.TextureVideoView.MediaPlayerListener;
import com.mirero.ecloud.model.Article;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatFileModel;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.RobotMessage;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.DatabaseHelper;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.ChatContentDownLoad;
import com.mirero.ecloud.utils.EmoticonRegexp;
import com.mirero.ecloud.utils.Encript;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.FileUploader;
import com.mirero.ecloud.utils.FileUploader.UploadListener;
import com.mirero.ecloud.utils.ImageUtil;
import com.mirero.ecloud.utils.NotifyUtil;
import com.mirero.ecloud.utils.OpenFiles;
import com.mirero.ecloud.utils.RobotVoiceFileUploader;
import com.mirero.ecloud.utils.StringUtil;
import com.mirero.ecloud.utils.VoicePlayer;
import com.mirero.ecloud.utils.mListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息适配器
 */
@SuppressLint("NewApi")
public class ChatContentAdapter extends ArrayAdapter<ChatContentModel> implements
		ChatContentDownLoad.ContentDownloadListener, VoicePlayer.VoiceCallback {

	/**
	 * Marker searched for by showTextMessage. Content containing it skips HTML rendering and goes
	 * through getClickableSpan instead, where each occurrence, plus the text after it up to a
	 * newline, space or comma, becomes a Clickable span that broadcasts the link text.
	 */
	public static String ZXMOBILEOA = "zxmobileoa://";

	private Context mContext;
	private LayoutInflater mInflater;
	private OrganizationDAO dao;
	private ChatDAO chatDao;
	private VoicePlayer voicePlayer;
	private UploaderHandler uploaderHandler;
	private DownloaderHandler downloaderHandler;
	private ReceiptHandler receiptHandler;
	/**
	 * Bitmap cache shared by avatars (keyed by the user id as a string), chat images and video
	 * first frames (keyed by the local attachment path). SoftReference lets the VM reclaim entries
	 * under memory pressure, so every reader checks get() for null and reloads from disk on a
	 * miss. onDestroy recycles whatever is still held.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	private ChatContentDownLoad contentDownLoad;
	/**
	 * Animation of the voice icon currently playing; startVoicePlay starts it and stopVoicePlay
	 * stops it when playback completes, fails or is cancelled by another tap.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * Message whose voice clip was last started. stopVoicePlay and startVoicePlay use it to locate
	 * that message's row and swap its icon, so it must be set before startVoicePlay runs.
	 */
	private ChatContentModel voiceContentMode;
	/**
	 * Last video view started by showVideoMessage; every started view is also appended to
	 * videoList so onDestroy can stop any still playing.
	 */
	private TextureVideoView videoView;
	private ECloudApp app;
	private IMessageSendCallBack messageSend;
	/**
	 * Span under the finger during a touch on robot link text. LinkTouchMovementMethod sets it on
	 * ACTION_DOWN, clears it when the finger moves to another span, and clicks it on release only
	 * if it is still set.
	 */
	private MyURLSpan mPressedSpan;

	/**
	 * Target decode size for chat images, read from dimension resources in the constructor. These
	 * are static so the static DownloaderHandler can read them when it decodes a finished
	 * download; each new adapter overwrites them.
	 */
	private static int mDstWidth;
	private static int mDstHeight;
	private boolean isRobot;

	private List<TextureVideoView> videoList;
	private final ListView listView;
	/**
	 * Row views highlighted in getView for receipt requests or unread mentions, keyed by list
	 * position. ReceiptHandler receives that position as the message what value and clears the
	 * highlight on the stored view.
	 */
	private HashMap<Integer, View> mapView;

	private AudioManager am;
	/**
	 * Set when the customer-service-offline observer fires. Being static, it is shared by every
	 * adapter instance in the process.
	 */
	private static boolean customerServiceOffline = false;
	private WxChatListener wxChatListener;
	/**
	 * Chat kind set by initChattype. The read-state code treats 0 as a one-to-one chat and 1 or 2
	 * as group chats, which show counts and open the receiver list on tap.
	 */
	private int chatType;

	/**
	 * Double-tap state for ChatCellOnTouchListener, shared by all text rows: count counts
	 * ACTION_DOWN events, and firClick and secClick hold the times in milliseconds of the first
	 * and second tap.
	 */
	private int count = 0;
	private long firClick = 0;
	private long secClick = 0;

	private File saveFile = null;
	private String fileName = "";
	private String savePath = "";

	// 客服不在线时刷新列表
	private Handler UnReadMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 68 is the only value handled; WxChatListener posts it. Setting the static flag
			// before notifyDataSetChanged means the redraw already sees the offline state.
			if (msg.what == 68) {
				customerServiceOffline = true;
				ChatContentAdapter.this.notifyDataSetChanged();
			}
		}
	};

	// 头像点击监听
	private OnClickListener albumOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The user id comes from the tag getView sets on the avatar view. The tag's text must
			// parse as an integer, or Integer.valueOf throws inside the click.
			Intent intent = new Intent();
			intent.setAction("com.zx.huaxia.oauerinfo.action");
			// Restricting the broadcast to this app's package means only receivers inside the same
			// app can get it.
			intent.setPackage(getContext().getPackageName());
			intent.putExtra("userid", Integer.valueOf(v.getTag().toString()));
			getContext().sendBroadcast(intent);
		}
	};

	// 刷新后滚动到指定内容的消息
	@Override
	public void notifyDataSetChanged() {
		// After the normal refresh, looks for the first item whose content equals the static
		// ChatActivity.content and smooth-scrolls to it. The field is then cleared, so the jump
		// happens only once; an empty field skips the scan entirely.
		super.notifyDataSetChanged();

		String content = ChatActivity.content;
		if (!TextUtils.isEmpty(content)) {
			for (int i = 0; i < this.getCount(); i++) {
				ChatContentModel item = getItem(i);
				String itemContent = item.getContent();
				Log.i("", "aaa=======>>>" + itemContent);
				Log.i("", "1aaa=======>>>" + item.getContent());
				// Exact string match only. If no item matches, the field stays set and later
				// refreshes keep looking, so a message that loads later can still be found.
				if (content.equals(itemContent)) {
					listView.smoothScrollToPosition(i);
					ChatActivity.content = "";
					return;
				}
			}
		}
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param messageSend
	 *            消息回调
	 * @param items
	 *            数据
	 * @param listView
	 *            列表
	 * @param isRobot
	 */
	public ChatContentAdapter(Context context, IMessageSendCallBack messageSend,
			List<ChatContentModel> items, ListView listView, boolean isRobot) {
		// Resource id 0 is passed because getView inflates its own layouts for every row type and
		// never uses ArrayAdapter's default row layout.
		super(context, 0, items);
		mContext = context;
		this.isRobot = isRobot;
		app = (ECloudApp) mContext.getApplicationContext(); // 获取全局对象
		mInflater = LayoutInflater.from(mContext);
		chatDao = ChatDAO.getInstance();
		dao = OrganizationDAO.getInstance();
		this.listView = listView;
		this.messageSend = messageSend;
		voicePlayer = VoicePlayer.getInstance();
		// VoicePlayer is a shared instance, and this points its completion and error callbacks at
		// this adapter so the playing row's animation can be stopped.
		voicePlayer.setVoiceCallback(this);
		am = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);

		imageCache = new HashMap<String, SoftReference<Bitmap>>();

		// Decode size for images is fixed once here from dimension resources and reused by
		// showImageMessage and DownloaderHandler.
		mDstWidth = mContext.getResources().getDimensionPixelSize(
				R.dimen.destination_width);
		mDstHeight = mContext.getResources().getDimensionPixelSize(
				R.dimen.destination_height);

		// These handlers, like ReceiptHandler, bind to the looper of the thread that builds the
		// adapter, which must have one. Their handleMessage methods touch views, so the adapter
		// has to be created on the main thread.
		uploaderHandler = new UploaderHandler(listView, this);
		downloaderHandler = new DownloaderHandler(listView, this);
		// The downloader starts right away and reports through this adapter's onComplete,
		// onTransferred and onError. onDestroy stops it and nulls the field, so no row may be
		// bound after onDestroy.
		contentDownLoad = new ChatContentDownLoad(mContext,
				ECloudApp.i().getLoginInfo());
		contentDownLoad.setDownloadListener(this);
		contentDownLoad.startDownload();

		mapView = new HashMap<Integer, View>();
		videoList = new ArrayList<TextureVideoView>();
		// Clears the flash highlight that getView sets on rows; mapView holds the views to clear.
		receiptHandler = new ReceiptHandler(listView, this);
		wxChatListener = new WxChatListener(UnReadMsgHandler);
		// Observes the customer-service-offline URI and its descendants (the true argument).
		// onDestroy unregisters it, and until then every change notification reaches onChange.
		context.getContentResolver().registerContentObserver(
				Contact.Contacts.Customer_Service_not_online, true, wxChatListener);

	}

	/**
	 * 微信有消息给客户提示类
	 * 
	 */
	private class WxChatListener extends ContentObserver {

		/**
		 * The same handler is passed to ContentObserver, so onChange is dispatched on its thread;
		 * that thread also receives the code 68 message posted below.
		 */
		private Handler handler;

		public WxChatListener(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			// 手机不在线提示客户
			handler.sendEmptyMessage(68);
			// The alert is built on mContext, so the adapter needs an Activity context for the
			// dialog window to show. A new alert appears on every change notification.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示")
					.setMessage("客户服务人员暂时无法提供服务，如有紧急事宜请拨打电话联系(消息未发送成功)");
			builder.setNegativeButton("确定", null);
			builder.show();
			ChatContentModel model = new ChatContentModel();
			model.setSendflag(2);

		}
	}

	/**
	 * 接收阅读时高亮显示处理类
	 * 
	 */
	private class ReceiptHandler extends Handler {

		private ListView listView;
		private ChatContentAdapter adapter;

		private ReceiptHandler(ListView listView, ChatContentAdapter adapter) {

			this.listView = listView;
			this.adapter = adapter;
		}

		/**
		 * The message what value is a list position, sent about 300 ms after getView highlighted
		 * that row. Setting the background to null removes the highlight from the view stored in
		 * mapView for that position.
		 */
		public void handleMessage(final android.os.Message msg) {
			View view = mapView.get(msg.what);
			view.setBackground(null);
		}
	};

	// 下载附件类
	private void downloadChatContent(ChatContentModel contentModel) {
		// Checks before any download: without a mounted SD card, or with less than 2 free in the
		// unit FileHelper.getSDFreeSize returns, it shows a toast and queues nothing.
		if (!FileHelper.isSDCardMounted()) {
			Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
			return;
		}

		double free = FileHelper.getSDFreeSize();
		if (free < 2) {
			Toast.makeText(getContext(), "SD卡空间不足", Toast.LENGTH_SHORT).show();
			return;
		}

		// Only messages with no local attachment path are queued. isDownLoading blocks a second
		// queue entry when getView rebinds the same row during scrolling, and when a retry button
		// is tapped repeatedly.
		if (TextUtils.isEmpty(contentModel.getAttachment())) {
			boolean isDownLoading = contentDownLoad
					.isDownLoading(contentModel);
			System.out.println("isDownLoading:" + isDownLoading);
			if (!isDownLoading) {
				contentDownLoad.addDownload(contentModel); // 开始下载
			}
		}
	}

	/**
	 * 更行聊天详情接口(转发,撤回，重发，删除)
	 * 
	 */
	public interface IMessageSendCallBack {
		/**
		 * Implemented by the chat screen. The adapter calls it for actions that need the screen's
		 * state or its network layer: receipts, read acknowledgements, sending a message whose
		 * file already has a server URL, menu choices, resends, robot questions and replies.
		 */
		void sendReceipt(ChatContentModel contentModel);

		void sendYhbyRead(ChatContentModel contentModel);

		void fileMessageSend(ChatContentModel contentModel);

		/**
		 * Receives the chosen menu label text and the list position. The receiver must match
		 * labels against the same string resources the menus are built from.
		 */
		void onLongClick(String name, int position);

		void retrySendMessage(ChatContentModel contentModel);

		/**
		 * Called after a single image-text message has had its contenttype set to 0 in the local
		 * store, so the screen can refresh that position.
		 */
		void onSingleImgText(int position);

		void updateMessageRead(int position);

		void sendRobotClick(String string);

		void sendReply(String string);

	}

	// 重发点击
	private class ResendMsgListener implements OnClickListener {

		private ChatContentModel model;

		public ResendMsgListener(ChatContentModel contentModel) {
			this.model = contentModel;
		}

		@Override
		public void onClick(View v) {
			// Asks for confirmation in showResendDialog before retrySendMessage is called, so a
			// stray tap on the failure icon does not resend.
			showResendDialog(model);
		}
	}

	// 设置会话类型
	public void initChattype(int chattype) {
		// Must be called before rows are bound: getView and notifyItemDataChanged read chatType to
		// choose the read-state text and whether the label opens the receiver list.
		this.chatType = chattype;
	}

	// 在onDestory中释放listion避免内存泄露
	public void onDestroy() {
		// Unregistering first stops offline alerts from reaching a screen that is closing.
		mContext.getContentResolver().unregisterContentObserver(wxChatListener);
		// Recycles every cached bitmap that is still reachable. A view still showing one of them
		// would then draw a recycled bitmap, so this must run only after the list is no longer
		// shown.
		Collection<SoftReference<Bitmap>> collection = imageCache.values();
		for (SoftReference<Bitmap> softReference : collection) {
			Bitmap bitmap = softReference.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
		imageCache.clear();

		if (contentDownLoad != null) {
			contentDownLoad.stopDownload();
		}

		// The downloader is discarded after stopping; downloadChatContent dereferences this field,
		// so nothing may trigger a download after onDestroy.
		contentDownLoad = null;

		if (voicePlayer != null) {
			voicePlayer.stop();
		}

		// Stops only videos that are still playing, then forgets all video views so they can be
		// collected.
		for (TextureVideoView video : videoList) {
			if (video != null && video.isPlaying()) {
				video.stop();
			}
		}
		videoList.clear();
	}

	// 展示详情类型
	@Override
	public int getItemViewType(int position) {
		// Maps direction and content type to a layout index. fromToFlag 2 gives the right-hand
		// indexes 1, 3, 5, 7, 9 and 13 plus the robot indexes 16 to 18. fromToFlag 1 gives the
		// left-hand indexes 2, 4, 6, 8, 10 and 14, plus 11 for notices and 12 and 15 for robot
		// image-text. Any other combination stays 0, the empty row. Example: an incoming voice
		// message (flag 1, content type 2) gives 6, which getView inflates as the left voice
		// layout.
		final ChatContentModel contentModel = this.getItem(position);
		int index = 0;
		if (contentModel.getFromToFlag() == 2)
		{
			if (contentModel.getContenttype() == 0) {
				index = 1; // 文本消息
			} else if (contentModel.getContenttype() == 1) {
				index = 3; // 图片消息
			} else if (contentModel.getContenttype() == 2) {
				index = 5; // 声音消息
			} else if (contentModel.getContenttype() == 4) {
				index = 7; // 附件消息
			} else if (contentModel.getContenttype() == 7) {
				index = 9; // 长文本消息
			} else if (contentModel.getContenttype() == 3) {
				index = 13; // 视频消息
			} else if (contentModel.getContenttype() == RobotMessage.ROBOT_VOICE_TYPE) {
				index = 16; // 机器人语音
			} else if (contentModel.getContenttype() == RobotMessage.IMAGE_TEXT_TYPE) {
				index = 17; // 机器人图文消息
			} else if (contentModel.getContenttype() == RobotMessage.SINGLE_IMAGE_TEXT_TYPE) {
				index = 18; // 机器人单图文消息
			}
		} else if (contentModel.getFromToFlag() == 1) {
			if (contentModel.getContenttype() == 0) {
				index = 2; // 文本消息
			} else if (contentModel.getContenttype() == 1) {
				index = 4; // 图片消息
			} else if (contentModel.getContenttype() == 2) {
				index = 6; // 声音消息
			} else if (contentModel.getContenttype() == 4) {
				index = 8; // 附件消息
			} else if (contentModel.getContenttype() == 7) {
				index = 10; // 长文本消息
			} else if (contentModel.getContenttype() == 100) {
				index = 11; // 通知信息
			} else if (contentModel.getContenttype() == RobotMessage.IMAGE_TEXT_TYPE) {
				index = 12; // 机器人图文消息
			} else if (contentModel.getContenttype() == 3) {
				index = 14; // 视频消息
			} else if (contentModel.getContenttype() == RobotMessage.SINGLE_IMAGE_TEXT_TYPE) {
				index = 15; // 机器人单图文消息
			}

		}
		return index;

	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Type 0 rows are inflated fresh each time and returned with no holder, so none of the
		// binding below runs for them.
		final int type = getItemViewType(position);

		if (type == 0)
			return mInflater.inflate(R.layout.im_chat_empty_row, null);
		ChatItemHolder viewHolder = null;
		ChatItemNoticeHolder noticeHolder = null;
		// 根据列表中消息类型走不同布局
		if (convertView == null) {
			// A new row inflates the layout for its type and stores a holder as its tag. Recycled
			// rows are handed back by ListView only for the same view type, which is what makes
			// the tag casts in the else branch safe.
			if (type == 1) {
				convertView = mInflater.inflate(R.layout.im_chat_item_right_text, null);
			} else if (type == 3) {
				convertView = mInflater.inflate(R.layout.im_chat_item_right_image, null);
			} else if (type == 5) {
				convertView = mInflater.inflate(R.layout.im_chat_item_right_voice, null);
			} else if (type == 7) {
				convertView = mInflater.inflate(R.layout.im_chat_item_right_attach, null);
			} else if (type == 9) {
				convertView = mInflater.inflate(R.layout.im_chat_item_right_longtext, null);
			} else if (type == 11) {
				convertView = mInflater.inflate(R.layout.im_chat_item_notice, null);
			} else if (type == 13) {
				convertView = mInflater.inflate(R.layout.im_chat_item_right_video, null);
			} else if (type == 2) {
				convertView = mInflater.inflate(R.layout.im_chat_item_left_text, null);
			} else if (type == 4) {
				convertView = mInflater.inflate(R.layout.im_chat_item_left_image, null);
			} else if (type == 6) {
				convertView = mInflater.inflate(R.layout.im_chat_item_left_voice, null);
			} else if (type == 8) {
				convertView = mInflater.inflate(R.layout.im_chat_item_left_attach, null);
			} else if (type == 10) {
				convertView = mInflater.inflate(R.layout.im_chat_item_left_longtext, null);
			} else if (type == 12) {
				convertView = mInflater.inflate(R.layout.im_chat_item_left_image_text_list, null);
			} else if (type == 14) {
				convertView = mInflater.inflate(R.layout.im_chat_item_left_video, null);
			} else if (type == 15) {
				convertView = mInflater.inflate(R.layout.im_chat_item_left_singleimgtext, null);
			} else if (type == 16) {
				convertView = mInflater.inflate(R.layout.im_chat_item_right_robot_voice, null); // 机器人语音消息
			} else if (type == 17) {
				convertView = mInflater.inflate(R.layout.im_chat_item_right_image_text_list, null); // 机器人图文消息
			} else if (type == 18) {
				convertView = mInflater.inflate(R.layout.im_chat_item_right_singleimgtext, null); // 机器人单图文消息
			}

			// Text and long text share ChatItemTextHolder. Any type not listed here, which in
			// practice is only 11, gets a notice holder.
			if (type == 1 || type == 2 || type == 9 || type == 10) {
				viewHolder = new ChatItemTextHolder(convertView);
				convertView.setTag(viewHolder);
			} else if (type == 3 || type == 4) {
				viewHolder = new ChatItemImageHolder(convertView);
				convertView.setTag(viewHolder);
			} else if (type == 5 || type == 6 || type == 16) {
				viewHolder = new ChatItemVoiceHolder(convertView);
				convertView.setTag(viewHolder);
			} else if (type == 7 || type == 8) {
				viewHolder = new ChatItemAttachHolder(convertView);
				convertView.setTag(viewHolder);
			} else if (type == 12 || type == 17) {
				viewHolder = new ChatItemImageTextHolder(convertView);
				convertView.setTag(viewHolder);
			} else if (type == 13 || type == 14) {
				viewHolder = new ChatItemVideoHolder(convertView);
				convertView.setTag(viewHolder);
			} else if (type == 15 || type == 18) {
				viewHolder = new ChatItemSingleImageTextHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				noticeHolder = new ChatItemNoticeHolder(convertView);
				convertView.setTag(noticeHolder);
			}
		} else {
			// Notice rows carry a ChatItemNoticeHolder, every other type a ChatItemHolder
			// subclass, so the cast depends only on the type.
			if (type == 11) {
				noticeHolder = (ChatItemNoticeHolder) convertView.getTag();
			} else {
				viewHolder = (ChatItemHolder) convertView.getTag();
			}
		}

		// 有@人的消息进行闪光提示高亮显示
		final ChatContentModel contentModel = this.getItem(position);
		// Incoming, non-revoked (msgType 50) messages are highlighted. && binds tighter than ||,
		// so a receipt request alone is enough, while a mention of '@' plus the user's name, or
		// the 'to all' string, counts only while readflag is 0.
		if (contentModel.getFromToFlag() == 1 && contentModel.getMsgType() != 50) {
			if (contentModel.getReceipt() == 1
					|| contentModel.getContent().contains(
							"@" + app.getLoginInfo().getUsername())
					&& contentModel.getReadflag() == 0
					|| contentModel.getContent().contains(
							mContext.getResources().getString(R.string.to_other_all))
					&& contentModel.getReadflag() == 0) {
				// The position is stored so ReceiptHandler can find this exact view when it clears
				// the highlight.
				convertView.setBackgroundColor(Color.parseColor("#FFFFFAFA"));
				mapView.put(position, convertView);
				// 消息被阅读后
				if (contentModel.getReceipt() == 1
						&& contentModel.getFromToFlag() == 1) {
					messageSend.sendReceipt(contentModel);
				} else {
					messageSend.updateMessageRead(position);
				}
				// A short-lived thread sleeps 300 ms and then posts the position to
				// receiptHandler, which clears the highlight on the main thread, so the highlight
				// only flashes.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						receiptHandler.sendEmptyMessage(position);
					}
				}).start();
			}
		}

		// Robot rows hide the date. For a notice row viewHolder is null, and the
		// NullPointerException this raises is caught and printed.
		try {
			if (contentModel.getRobot_flag() == 1
					&& viewHolder.getTvChatDate() != null)
				viewHolder.getTvChatDate().setVisibility(View.GONE);
			else if (viewHolder != null && viewHolder.getTvChatDate() != null)
				viewHolder.getTvChatDate().setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 显示用户头像与昵称
		if (type != 11) {
			// Every type except notices has a user header: avatar, user id tag for albumOnClick,
			// name, and a long press that asks the screen to reply to that user.
			showUserAlbum(contentModel, viewHolder, type);
			viewHolder.getIvUserAlbum().setTag(contentModel.getUserid());
			viewHolder.getIvUserAlbum().setOnClickListener(albumOnClick);
			viewHolder.getTvUserName().setText(contentModel.getUsername());
			viewHolder.getIvUserAlbum().setOnLongClickListener(
					new AlbumOnLongClick(contentModel.getUsername()));

			// 聊天详情时间显示
			if ("".equals(contentModel.getChatdate())) {
				// An empty chatdate hides the date bar, otherwise it is shown. This runs after the
				// robot check above, so a robot row with a non-empty date shows it again.
				viewHolder.getTvChatDate().setVisibility(View.GONE);
			} else {
				viewHolder.getTvChatDate().setVisibility(View.VISIBLE);
			}
			viewHolder.getTvChatDate().setText(contentModel.getChatdate());
		} else if (type == 11) {
			if ("".equals(contentModel.getChatdate())) {
				noticeHolder.getTvChatDate().setVisibility(View.GONE);
			} else {
				noticeHolder.getTvChatDate().setVisibility(View.VISIBLE);
			}
			noticeHolder.getTvChatDate().setText(contentModel.getChatdate());
		}

		// Only right-hand types show send state. sendflag 1 (unsent) or 4 (uploading) shows the
		// spinner, and 2 (failed) shows the error icon, which opens the resend dialog. Both views
		// are hidden first so a recycled row does not keep old state.
		if (type == 1 || type == 3 || type == 5 || type == 7 || type == 9
				|| type == 13 || type == 17 || type == 18) {
			viewHolder.getSendProgress().setVisibility(View.GONE);
			viewHolder.getIvSendStatus().setVisibility(View.GONE);

			if (contentModel.getSendflag() == 1
					|| contentModel.getSendflag() == 4) // 发送状态
			{
				viewHolder.getSendProgress().setVisibility(View.VISIBLE);
			} else if (contentModel.getSendflag() == 2) {
				viewHolder.getIvSendStatus().setVisibility(View.VISIBLE);
				viewHolder.getIvSendStatus().setOnClickListener(
						new ResendMsgListener(contentModel));
			}
		}

		// Robot voice rows can show the spinner but never the failure icon.
		if (type == 16) {
			viewHolder.getSendProgress().setVisibility(View.GONE);
			viewHolder.getIvSendStatus().setVisibility(View.GONE);
			// 消息发送状态
			if (contentModel.getSendflag() == 1
					|| contentModel.getSendflag() == 4) // 发送状态
			{
				viewHolder.getSendProgress().setVisibility(View.VISIBLE);
			}
		}

		if (type == 1 || type == 2) // TextView的显示
		{

			ChatItemTextHolder viewHolder_ = (ChatItemTextHolder) viewHolder;

			// isreceipt becomes true only for incoming text with receipt 1; for outgoing text it
			// stays false.
			boolean isreceipt = false;
			if (type == 2) {
				viewHolder_.getIvReceipt().setVisibility(View.GONE);
				if (contentModel.getReceipt() == 1) {
					isreceipt = true;
				}
				if (isreceipt) {
					// receipt 1 means a read receipt is requested and 2 that it has already been
					// sent; the label text and icon follow that value.
					viewHolder_
							.getYhbyView()
							.setText(
									mContext.getResources().getString(
											R.string.click_send_receipt));
					viewHolder_.getReceiptMessageIcon().setVisibility(View.VISIBLE);
				} else {
					viewHolder_.getYhbyView().setOnClickListener(null);
					if (contentModel.getReceipt() == 2) {
						viewHolder_
								.getYhbyView()
								.setText(
										mContext.getResources().getString(
												R.string.receipt_already_send));
						viewHolder_.getReceiptMessageIcon().setVisibility(View.VISIBLE);
					}
				}
				// msgType 1 replaces the receipt text with the R.string.yhby text; the final
				// read-state block at the end of getView can change it again.
				if (contentModel.getMsgType() == 1) {
					viewHolder_.getYhbyView().setText(
							mContext.getResources().getString(R.string.yhby));
				}

				// Robot chats use the robot bubble and no auto-linking. Other chats auto-link
				// email, phone, map and web text; the mask is set before showTextMessage calls
				// setText, which is when Linkify applies it.
				if (isRobot) { // 判断是否是机器人
					Log.i("", "1msg_receive_bg========>>>");
					viewHolder_.getChatContentCell().setBackgroundResource(
							R.drawable.chatfrom_bg_normal);
				} else {
					Log.i("", "0msg_receive_bg========>>>");
					viewHolder_.getTvChatContent().setAutoLinkMask(
							Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS
									| Linkify.MAP_ADDRESSES | Linkify.WEB_URLS);
					viewHolder_.getChatContentCell().setBackgroundResource(
							R.drawable.msg_receive_bg);
				}
			}

			// msgType 50 is a revoked message: the bubble container for that side is hidden and
			// the content is shown as a one-line notice. The else branch restores both containers,
			// because a recycled view may come from a revoked row.
			if (contentModel.getMsgType() == 50) {
				if (contentModel.getFromToFlag() == 1) {
					viewHolder_.getChatitemly().setVisibility(View.GONE);
					viewHolder_.getTvChatRevoke().setText(
							contentModel.getContent());
					viewHolder_.getTvChatRevoke().setVisibility(
							View.VISIBLE);
				} else if (contentModel.getFromToFlag() == 2) {
					viewHolder_.getChatitemrl().setVisibility(View.GONE);
					viewHolder_.getTvChatRevoke().setText(
							contentModel.getContent());
					viewHolder_.getTvChatRevoke().setVisibility(
							View.VISIBLE);
				}

			} else {
				if (viewHolder_.getChatitemly() != null) {
					viewHolder_.getChatitemly().setVisibility(View.VISIBLE);
				}
				if (viewHolder_.getChatitemrl() != null) {
					viewHolder_.getChatitemrl().setVisibility(View.VISIBLE);
				}
				viewHolder_.getTvChatRevoke().setVisibility(View.GONE);
				showTextMessage(contentModel, viewHolder_.getTvChatContent(), isreceipt,
						viewHolder_.getLlChatContent());

				viewHolder_.getChatContentCell().setOnClickListener(
						new ChatCellClickListener(contentModel));
				viewHolder_.getChatContentCell().setOnLongClickListener(
						new ChatCellLongClickListener(contentModel,
								position));
				viewHolder_.getTvChatContent().setOnLongClickListener(
						new ChatCellLongClickListener(contentModel,
								position));
				// The touch listener counts taps for the double-tap full-content view. It returns
				// false, so long press and link handling still receive the same events.
				viewHolder_.getTvChatContent().setOnTouchListener(
						new ChatCellOnTouchListener(contentModel, position));
			}

			if (isRobot) {
				viewHolder_.getReceiptMessageIcon().setVisibility(View.GONE);
			} else {
				viewHolder_.getReceiptMessageIcon().setVisibility(View.VISIBLE);
			}

		} else if (type == 9 || type == 10) // 长文本的显示
		{
			ChatItemTextHolder viewHolder_ = (ChatItemTextHolder) viewHolder;

			viewHolder_.getIvloadingBar().setVisibility(View.GONE);
			if (isRobot) {
				viewHolder_.getReceiptMessageIcon().setVisibility(View.GONE);
			} else {
				viewHolder_.getReceiptMessageIcon().setVisibility(View.VISIBLE);
			}

			boolean isreceipt = false;
			// Outgoing long text still marked unsent is uploaded as a file with fileType 2.
			// sendflag is moved to 4 first, so a rebind during scrolling does not start a second
			// upload. If a server URL already exists, the message is sent directly.
			if (type == 9) {
				if (contentModel.getSendflag() == 1
						&& !contentModel.getMessage().contains("robotResponse")) {
					if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
						contentModel.setSendflag(4);
						new Uploader(contentModel, 2).upload();
					} else {
						messageSend.fileMessageSend(contentModel);
					}
				}
			} else if (type == 10) {
				viewHolder_.getIvReceipt().setVisibility(View.GONE);
				viewHolder_.getIvDownloadStatus().setVisibility(View.GONE);
				// sendflag 100 marks a failed download. The status icon is the user's way to
				// retry, through ReLoadMsgListener.
				if (contentModel.getSendflag() == 100) {
					viewHolder_.getIvDownloadStatus().setVisibility(View.VISIBLE);
					viewHolder_.getIvDownloadStatus().setOnClickListener(
							new ReLoadMsgListener(contentModel));
				}
				if (contentModel.getReceipt() == 1) {
					isreceipt = true;
				}
				if (isreceipt) {
					viewHolder_.getReceiptMessageIcon().setVisibility(View.VISIBLE);
					viewHolder_.getYhbyView().setText(
							mContext.getResources().getString(
									R.string.click_send_receipt));
					viewHolder_.getYhbyView().setOnClickListener(
							new ReceiptClickListener(contentModel));
				} else {
					viewHolder_.getYhbyView().setOnClickListener(null);
					if (contentModel.getReceipt() == 2) {
						viewHolder_.getReceiptMessageIcon().setVisibility(View.VISIBLE);
					}
					viewHolder_.getYhbyView().setText(
							mContext.getResources().getString(
									R.string.receipt_already_send));
				}
				if (contentModel.getMsgType() == 1) {
					viewHolder_.getYhbyView().setText(
							mContext.getResources().getString(R.string.yhby));
				}
			}

			// Text not yet local but on the server: whatever text exists is shown and the download
			// is started, unless an earlier attempt failed (100), in which case only the retry
			// icon restarts it.
			if (TextUtils.isEmpty(contentModel.getAttachment())
					&& !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
				showLongTextMessage(contentModel, viewHolder_.getTvChatContent(),
						isreceipt, viewHolder_.getLlChatContent());
				if (contentModel.getSendflag() != 100) {
					viewHolder_.getIvloadingBar().setVisibility(View.VISIBLE);
					downloadChatContent(contentModel);
				}
			} else {
				showLongTextMessage(contentModel, viewHolder_.getTvChatContent(),
						isreceipt, viewHolder_.getLlChatContent());
			}

			viewHolder_.getChatContentCell().setOnClickListener(
					new ChatCellClickListener(contentModel));
			viewHolder_.getChatContentCell().setOnLongClickListener(
					new ChatCellLongClickListener(contentModel,
							position));
			viewHolder_.getTvChatContent().setOnLongClickListener(
					new ChatCellLongClickListener(contentModel,
							position));
			viewHolder_.getTvChatContent().setOnTouchListener(
					new ChatCellOnTouchListener(contentModel, position));

		} else if (type == 3 || type == 4) // ImageView的显示
		{
			ChatItemImageHolder viewHolder_ = (ChatItemImageHolder) viewHolder;

			viewHolder_.getIvloadingBar().setVisibility(
					View.GONE);
			if (isRobot) {
				viewHolder_.getReceiptMessageIcon()
						.setVisibility(View.GONE);
			} else {
				viewHolder_.getReceiptMessageIcon()
						.setVisibility(View.VISIBLE);
			}

			if (contentModel.getMsgType() == 50) {
				if (contentModel.getFromToFlag() == 1) {
					viewHolder_.getChatitemly().setVisibility(
							View.GONE);
					viewHolder_.getTvChatRevoke().setText(
							contentModel.getContent());
					viewHolder_.getTvChatRevoke().setVisibility(
							View.VISIBLE);
				} else if (contentModel.getFromToFlag() == 2) {
					viewHolder_.getChatitemrl().setVisibility(
							View.GONE);
					viewHolder_.getTvChatRevoke().setText(
							contentModel.getContent());
					viewHolder_.getTvChatRevoke().setVisibility(
							View.VISIBLE);
				}

			} else {
				// Walks every item, not just this row: each right-hand image still flagged unsent
				// is uploaded with fileType 0, or sent by URL if it has one. Because sendflag
				// moves to 4 before the upload starts, later binds skip it.
				for (int i = 0; i < this.getCount(); i++) {
					ChatContentModel rowModel = this.getItem(i);
					if (rowModel.getFromToFlag() == 2
							&& rowModel.getContenttype() == 1
							&& rowModel.getSendflag() == 1) {
						if (viewHolder_.getIvImageTrans() != null) {
							viewHolder_.getIvImageTrans().setVisibility(View.GONE);
						}
						if (viewHolder_.getTvImageProgress() != null) {
							viewHolder_.getTvImageProgress().setVisibility(View.GONE);
						}
						// A null message is replaced by an empty string so the contains checks
						// below cannot throw.
						if (rowModel.getMessage() == null) {
							rowModel.setMessage("");
						}
						if (rowModel.getSendflag() == 1
								&& !rowModel.getMessage().contains("robotResponse")) {
							if (TextUtils.isEmpty(rowModel.getAttachmentUrl())) {
								rowModel.setSendflag(4);
								new Uploader(rowModel, 0).upload();
							} else {
								messageSend.fileMessageSend(rowModel);
							}
						} else if (rowModel.getSendflag() == 2
								&& !rowModel.getMessage().contains(
										"robotResponse")) {
							if (TextUtils.isEmpty(rowModel.getAttachmentUrl())) {
								rowModel.setSendflag(4);
								new Uploader(rowModel, 0).upload();
							} else {
								messageSend.fileMessageSend(rowModel);
							}
						} else if (rowModel.getMessage().contains(
								"robotResponse")) {
							rowModel.setIsthumbnail(0);
						}
					}

				}

				// Incoming images show the retry icon after a failed download, and a receipt label
				// that can send the receipt when one is requested.
				if (type == 4) {
					viewHolder_.getIvDownloadStatus().setVisibility(
							View.GONE);
					if (contentModel.getSendflag() == 100) {
						viewHolder_.getIvDownloadStatus()
								.setVisibility(View.VISIBLE);
						viewHolder_.getIvDownloadStatus()
								.setOnClickListener(
										new ReLoadMsgListener(contentModel));
					}
					if (contentModel.getReceipt() == 1) {
						viewHolder.getReceiptMessageIcon().setVisibility(
								View.VISIBLE);
						viewHolder.getYhbyView().setText(
								mContext.getResources().getString(
										R.string.click_send_receipt));
						viewHolder.getYhbyView().setOnClickListener(
								new ReceiptClickListener(contentModel));
					} else {
						viewHolder.getYhbyView().setOnClickListener(null);
						if (contentModel.getReceipt() == 2) {
							viewHolder.getReceiptMessageIcon().setVisibility(
									View.VISIBLE);
						}
						viewHolder.getYhbyView().setText(
								mContext.getResources().getString(
										R.string.receipt_already_send));
					}

					if (contentModel.getMsgType() == 1) {
						viewHolder.getYhbyView().setText(
								mContext.getResources().getString(R.string.yhby));
					}

				}

				// Image not yet local: placeholder icon, thumbnail flag set to 1, and a download
				// unless the last attempt failed. Otherwise the local file is decoded or read from
				// the cache by showImageMessage.
				if (TextUtils.isEmpty(contentModel.getAttachment())
						&& !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
					viewHolder_.getIvImageIco().setImageResource(
							R.drawable.default_image_icon);
					contentModel.setIsthumbnail(1);
					if (contentModel.getSendflag() != 100) {
						viewHolder_.getIvloadingBar().setVisibility(
								View.VISIBLE);
						downloadChatContent(contentModel);
					}
				} else {
					showImageMessage(contentModel, viewHolder_);
				}

				viewHolder_.getChatContentCell()
						.setOnClickListener(
								new ChatCellClickListener(contentModel));
				viewHolder_.getChatContentCell()
						.setOnLongClickListener(
								new ChatCellLongClickListener(contentModel,
										position));
				if (viewHolder_.getChatitemly() != null) {
					viewHolder_.getChatitemly().setVisibility(View.VISIBLE);
				}
				if (viewHolder_.getChatitemrl() != null) {
					viewHolder_.getChatitemrl().setVisibility(View.VISIBLE);
				}
				if (viewHolder_.getTvChatRevoke() != null) {
					viewHolder_.getTvChatRevoke().setVisibility(View.GONE);
				}

			}

		} else if (type == 12 || type == 17) // ImageTextView的消息
		{
			// Robot multi-article message: the content string is parsed into articles and shown in
			// a nested list. The mListView helper sets that list's height from its children so it
			// can sit inside this row.
			ChatItemImageTextHolder viewHolder_ = (ChatItemImageTextHolder) viewHolder;
			ArrayList<Article> itemList = RobotMessage
					.parseImageTxtArgs(contentModel.getContent());
			MutiImageTextAdapter mutiImageTextAdapter = new MutiImageTextAdapter(
					itemList, this.getContext(), messageSend, position);
			viewHolder_.getListview().setAdapter(mutiImageTextAdapter);
			mListView mListView = new mListView(mContext);
			mListView.setListViewHeightBasedOnChildren(viewHolder_.getListview());
		} else if (type == 13 || type == 14) // videoView的显示
		{

			ChatItemVideoHolder viewHolder_ = (ChatItemVideoHolder) viewHolder;

			viewHolder_.getIvloadingBar().setVisibility(
					View.GONE);

			if (isRobot) {
				viewHolder_.getReceiptMessageIcon()
						.setVisibility(View.GONE);
			} else {
				viewHolder_.getReceiptMessageIcon()
						.setVisibility(View.VISIBLE);
			}

			if (contentModel.getMsgType() == 50) {
				if (contentModel.getFromToFlag() == 1) {
					viewHolder_.getChatitemly().setVisibility(
							View.GONE);
					viewHolder_.getTvChatRevoke().setText(
							contentModel.getContent());
					viewHolder_.getTvChatRevoke().setVisibility(
							View.VISIBLE);
				} else if (contentModel.getFromToFlag() == 2) {
					viewHolder_.getChatitemrl().setVisibility(
							View.GONE);
					viewHolder_.getTvChatRevoke().setText(
							contentModel.getContent());
					viewHolder_.getTvChatRevoke().setVisibility(
							View.VISIBLE);
				}

			} else {
				// Outgoing video still unsent is uploaded with fileType 2, or sent by URL, with
				// the same sendflag 4 guard as text and images.
				if (type == 13) {
					viewHolder_.getIvImageTrans().setVisibility(
							View.GONE);
					viewHolder_.getTvImageProgress().setVisibility(
							View.GONE);

					if (contentModel.getSendflag() == 1
							&& !contentModel.getMessage().contains("robotResponse")) {
						if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
							contentModel.setSendflag(4);
							new Uploader(contentModel, 2).upload();
						} else {
							messageSend.fileMessageSend(contentModel);
						}
					}

				} else if (type == 14) {
					viewHolder_.getIvDownloadStatus().setVisibility(
							View.GONE);
					if (contentModel.getSendflag() == 100) {
						viewHolder_.getIvDownloadStatus()
								.setVisibility(View.VISIBLE);
						viewHolder_.getIvDownloadStatus()
								.setOnClickListener(
										new ReLoadMsgListener(contentModel));
					}

					boolean isreceipt = false;
					if (contentModel.getReceipt() == 1) {
						isreceipt = true;
					}
					if (isreceipt) {
						viewHolder.getReceiptMessageIcon().setVisibility(
								View.VISIBLE);
						viewHolder.getYhbyView().setText(
								mContext.getResources().getString(
										R.string.click_send_receipt));

						viewHolder.getYhbyView().setOnClickListener(
								new ReceiptClickListener(contentModel));
					} else {
						viewHolder.getYhbyView().setOnClickListener(null);
						if (contentModel.getReceipt() == 2) {
							viewHolder.getReceiptMessageIcon().setVisibility(
									View.VISIBLE);
							viewHolder.getYhbyView().setText(
									mContext.getResources().getString(R.string.receipt_already_send));
						}

					}

					if (contentModel.getMsgType() == 1) {
						viewHolder.getYhbyView().setText(
								mContext.getResources().getString(R.string.yhby));
					}

				}

				// Only video rows pass the holder to ChatCellClickListener; its click handler uses
				// the holder only for content type 3, where it shows the loading bar when a
				// download starts.
				showVideoImage(contentModel, viewHolder_);

				viewHolder_.getChatContentCell()
						.setOnClickListener(
								new ChatCellClickListener(contentModel,
										viewHolder_));

				viewHolder_.getChatContentCell()
						.setOnLongClickListener(
								new ChatCellLongClickListener(contentModel,
										position));

				if (viewHolder_.getChatitemly() != null) {
					viewHolder_.getChatitemly().setVisibility(View.VISIBLE);
				}
				if (viewHolder_.getChatitemrl() != null) {
					viewHolder_.getChatitemrl().setVisibility(View.VISIBLE);
				}
				if (viewHolder_.getTvChatRevoke() != null) {
					viewHolder_.getTvChatRevoke().setVisibility(View.GONE);
				}
			}

		} else if (type == 5 || type == 6 || type == 16) // 声音的显示
		{
			ChatItemVoiceHolder viewHolder_ = (ChatItemVoiceHolder) viewHolder;

			// The duration text is attachmentSize followed by a double-quote mark; robot voice
			// shows nothing.
			if (contentModel.getRobot_flag() != 1) {
				viewHolder_.getTvVoiceSize().setText(
						contentModel.getAttachmentSize() + "\"");
			} else {
				viewHolder_.getTvVoiceSize().setText("");
			}

			TextView tvVoiceSize = viewHolder_.getTvVoiceSize();
			if (contentModel.getMsgType() == 50) {
				if (contentModel.getFromToFlag() == 1) {
					viewHolder_.getChatitemly().setVisibility(
							View.GONE);
					viewHolder_.getTvChatRevoke().setText(
							contentModel.getContent());
					viewHolder_.getTvChatRevoke().setVisibility(
							View.VISIBLE);
				} else if (contentModel.getFromToFlag() == 2) {
					viewHolder_.getChatitemrl().setVisibility(
							View.GONE);
					viewHolder_.getTvChatRevoke().setText(
							contentModel.getContent());
					viewHolder_.getTvChatRevoke().setVisibility(
							View.VISIBLE);
				}

			} else {
				if (type == 5 || type == 16) {
					// Bubble width grows with clip length: attachmentSize times destination_3,
					// never less than destination_30. Right-hand rows apply it as right padding,
					// left-hand rows as left padding. Example: if destination_3 were 3 px and
					// destination_30 30 px, a size of 20 gives 60 px, and a size of 5 gives 15 px,
					// raised to 30.
					int tvVoiceSizeWidth = (int) ((contentModel.getAttachmentSize()) * mContext
							.getResources().getDimension(R.dimen.destination_3));
					if (tvVoiceSizeWidth > mContext.getResources().getDimension(
							R.dimen.destination_30)) {
						tvVoiceSize.setPadding(tvVoiceSize.getPaddingLeft(),
								tvVoiceSize.getPaddingTop(), tvVoiceSizeWidth,
								tvVoiceSize.getPaddingBottom());
					} else {
						tvVoiceSize.setPadding(tvVoiceSize.getPaddingLeft(),
								tvVoiceSize.getPaddingTop(), (int) mContext
										.getResources().getDimension(
												R.dimen.destination_30),
								tvVoiceSize.getPaddingBottom());
					}
					// Outgoing voice: robot voice goes through RobotUploader, whose success passes
					// the returned string to sendRobotClick. Ordinary voice goes through Uploader,
					// or straight to the screen if it already has a URL.
					if (contentModel.getSendflag() == 1
							&& !contentModel.getMessage().contains("robotResponse")) {
						if (contentModel.getRobot_flag() == 1) {
							contentModel.setSendflag(4);
							new RobotUploader(contentModel, 2).upload();
						} else {
							if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
								contentModel.setSendflag(4);
								new Uploader(contentModel, 2).upload();
							} else {
								messageSend.fileMessageSend(contentModel);
							}
						}
					} else if (contentModel.getMessage().contains("robotResponse")
							&& TextUtils.isEmpty(contentModel.getAttachment())
							&& !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
						downloadChatContent(contentModel);
					}
				} else if (type == 6) {
					viewHolder_.getIvDownloadStatus()
							.setVisibility(View.GONE);
					viewHolder_.getIvloadingBar()
							.setVisibility(View.GONE);
					int tvVoiceSizeWidth = (int) ((contentModel.getAttachmentSize()) * getContext()
							.getResources().getDimension(R.dimen.destination_3));
					if (tvVoiceSizeWidth > getContext().getResources().getDimension(
							R.dimen.destination_30)) {
						tvVoiceSize.setPadding(tvVoiceSizeWidth, tvVoiceSize
								.getPaddingTop(), tvVoiceSize.getPaddingRight(),
								tvVoiceSize.getPaddingBottom());
					} else {
						tvVoiceSize.setPadding(
								(int) getContext().getResources().getDimension(
										R.dimen.destination_30), tvVoiceSize
										.getPaddingTop(), tvVoiceSize
										.getPaddingRight(), tvVoiceSize
										.getPaddingBottom());
					}
					// After a failed download the retry icon shows and the unheard dot is hidden.
					// Otherwise listenflag 1 hides the dot and any other value shows it.
					if (contentModel.getSendflag() == 100) {
						viewHolder_.getIvDownloadStatus()
								.setVisibility(View.VISIBLE);
						viewHolder_.getIvNewFlag()
								.setVisibility(View.GONE);
						viewHolder_.getIvDownloadStatus()
								.setOnClickListener(
										new ReLoadMsgListener(contentModel));
					} else {
						int listenflag = contentModel.getListenflag();
						viewHolder_.getIvNewFlag()
								.setVisibility(listenflag == 1 ? View.GONE : View.VISIBLE);
					}
					if (contentModel.getSendflag() != 100
							&& TextUtils.isEmpty(contentModel.getAttachment())
							&& !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {

						viewHolder_.getIvloadingBar()
								.setVisibility(View.VISIBLE);
						downloadChatContent(contentModel);
					}
					boolean isreceipt = false;
					if (contentModel.getReceipt() == 1) {
						isreceipt = true;
					}
					if (isreceipt) {
						viewHolder.getReceiptMessageIcon().setVisibility(
								View.VISIBLE);
						viewHolder.getYhbyView().setText(
								mContext.getResources().getString(
										R.string.click_send_receipt));
					} else {
						viewHolder.getYhbyView().setOnClickListener(null);
						if (contentModel.getReceipt() == 2) {
							viewHolder.getReceiptMessageIcon().setVisibility(
									View.VISIBLE);
							viewHolder.getYhbyView().setText(
									mContext.getResources().getString(
											R.string.receipt_already_send));
						}
					}
					if (contentModel.getMsgType() == 1) {
						viewHolder.getYhbyView().setText(
								mContext.getResources().getString(R.string.yhby));
					}
				}

				// Playback is wired only once the clip is local. Until then the click is cleared,
				// and DownloaderHandler attaches a VoiceClick when the download completes.
				if (!TextUtils.isEmpty(contentModel.getAttachment())) {
					viewHolder_.getVoiceLayout().setOnClickListener(
							new VoiceClick(contentModel));
				} else {
					viewHolder_.getVoiceLayout().setOnClickListener(
							null);
				}

				viewHolder_.getVoiceLayout()
						.setOnLongClickListener(
								new ChatVoiceCellLongClickListener(contentModel,
										position));
				if (viewHolder_.getChatitemly() != null) {
					viewHolder_.getChatitemly().setVisibility(View.VISIBLE);
				}
				if (viewHolder_.getChatitemrl() != null) {
					viewHolder_.getChatitemrl().setVisibility(View.VISIBLE);
				}
				if (viewHolder_.getTvChatRevoke() != null) {
					viewHolder_.getTvChatRevoke().setVisibility(View.GONE);
				}
			}

			if (isRobot) {
				viewHolder_.getReceiptMessageIcon()
						.setVisibility(View.GONE);
				viewHolder_.getYhbyView().setVisibility(
						View.GONE);
			}

		} else if (type == 7 || type == 8) // 附件的显示
		{
			ChatItemAttachHolder viewHolder_ = (ChatItemAttachHolder) viewHolder;

			if (isRobot) {
				viewHolder_.getReceiptMessageIcon()
						.setVisibility(View.GONE);
			} else {
				viewHolder_.getReceiptMessageIcon()
						.setVisibility(View.VISIBLE);
			}

			if (contentModel.getMsgType() == 50) {
				if (contentModel.getFromToFlag() == 1) {
					viewHolder_.getChatitemly().setVisibility(
							View.GONE);
					viewHolder_.getTvChatRevoke().setText(
							contentModel.getContent());
					viewHolder_.getTvChatRevoke().setVisibility(
							View.VISIBLE);
				} else if (contentModel.getFromToFlag() == 2) {
					viewHolder_.getChatitemrl().setVisibility(
							View.GONE);
					viewHolder_.getTvChatRevoke().setText(
							contentModel.getContent());
					viewHolder_.getTvChatRevoke().setVisibility(
							View.VISIBLE);
				}

			} else {
				// Outgoing files are uploaded whenever they are still unsent. sendflag 4 is set
				// first, so rebinding during the upload does not start another.
				if (type == 7) {
					if (contentModel.getSendflag() == 1
							&& !contentModel.getMessage().contains("robotResponse")) {
						contentModel.setSendflag(4);
						new Uploader(contentModel, 2).upload();
					}
					viewHolder_.getTvAttachmentProgress().setVisibility(View.GONE);
				}
				if (contentModel.getReceipt() == 1) {
					if (contentModel.getRobot_flag() != 1) {
						viewHolder_.getReceiptMessageIcon().setVisibility(
								View.VISIBLE);
						viewHolder_
								.getYhbyView()
								.setText(
										mContext.getResources().getString(
												R.string.click_send_receipt));

						viewHolder_.getYhbyView().setOnClickListener(
								new ReceiptClickListener(contentModel));
					}

				} else {
					if (contentModel.getRobot_flag() != 1) {
						viewHolder_.getYhbyView().setOnClickListener(null);
						if (contentModel.getReceipt() == 2) {
							viewHolder_.getReceiptMessageIcon().setVisibility(
									View.VISIBLE);
							viewHolder_
									.getYhbyView()
									.setText(
											mContext.getResources().getString(
													R.string.receipt_already_send));
						}
					}
				}
				if (contentModel.getMsgType() == 1
						&& contentModel.getRobot_flag() == 1) {
					// 机器人文件的阅读回执
					viewHolder_.getYhbyView().setText(
							mContext.getResources().getString(R.string.yhby));
				}
				String name = contentModel.getAttachmentName();
				Log.i("ChatContentAdapter", "name=" + name);
				viewHolder_.getIvAttachmentIco().setImageResource(
						ImageUtil.getFileIcon(name, app));
				// attachmentSize divided by 1024 is taken as KB. Above 1024 KB it is shown in MB.
				// Below 1 KB the '#.00' pattern prints no leading zero, so '0' is prepended.
				// Example: 512 gives 0.5, formatted '.50' and shown '0.50KB'; 3145728 gives 3072
				// KB, shown '3.00MB'.
				DecimalFormat fnum = new DecimalFormat("#.00");
				float sizeKb = Float.valueOf(contentModel.getAttachmentSize())
						/ 1024;
				viewHolder_.getTvAttachmentDesc().setText(name);
				if (sizeKb > 1024) {
					viewHolder_.getTvAttachmentSize().setText(
							fnum.format(sizeKb / 1024) + "MB");
				} else if (sizeKb < 1) {
					viewHolder_.getTvAttachmentSize().setText(
							"0" + fnum.format(sizeKb) + "KB");
				} else {
					viewHolder_.getTvAttachmentSize().setText(fnum.format(sizeKb) + "KB");
				}

				// The label shows downloaded when a local path exists and not downloaded
				// otherwise; DownloaderHandler updates it during and after a download.
				if (contentModel.getAttachment() != null
						&& !TextUtils.isEmpty(contentModel.getAttachment())) {
					viewHolder_.getTvAttachmentProgress().setText(
							R.string.chat_content_file_down);
				} else {
					viewHolder_.getTvAttachmentProgress().setText(
							R.string.chat_content_file_undown);
				}

				viewHolder_.getChatContentCell().setOnClickListener(
						new AttachmentClick(contentModel));
				viewHolder_.getChatContentCell().setOnLongClickListener(
						new ChatFileCellLongClickListener(contentModel,
								position));

				if (viewHolder_.getChatitemly() != null) {
					viewHolder_.getChatitemly().setVisibility(View.VISIBLE);
				}
				if (viewHolder_.getChatitemrl() != null) {
					viewHolder_.getChatitemrl().setVisibility(View.VISIBLE);
				}
				if (viewHolder_.getTvChatRevoke() != null) {
					viewHolder_.getTvChatRevoke().setVisibility(View.GONE);
				}

			}

			if (isRobot) {
				viewHolder_.getReceiptMessageIcon()
						.setVisibility(View.GONE);
				viewHolder_.getYhbyView().setVisibility(
						View.GONE);
			}

		} else if (type == 11) // 通知信息的显示
		{
			noticeHolder.getTvChatNotice().setText(contentModel.getContent());
		} else if (type == 15 || type == 18) {

			Log.i("ln", "adapter" + contentModel.toString());

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true).cacheOnDisc(true)
					.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.displayer(new FadeInBitmapDisplayer(300)).build();
			ChatItemSingleImageTextHolder viewHolder_ = (ChatItemSingleImageTextHolder) viewHolder;
			// The text line shows the attachment name shortened by StringUtil.getStrSub with a
			// limit of 35.
			viewHolder_.getTvChatContent().setText(
					StringUtil.getStrSub(35, contentModel.getAttachmentName()));
			ArrayList<String> commandList = RobotMessage.parseWiki(contentModel.getContent())
					.getCommands();
			// Right-hand single image-text rows use the first parsed command as the title; other
			// rows and a null command list show the raw content.
			if (type == 18 && commandList != null) {
				String theCommand = commandList.get(0);
				viewHolder_.getTvChatTitle().setText(theCommand);
			} else {
				viewHolder_.getTvChatTitle().setText(contentModel.getContent());
			}

			System.out.println("contentModel.getAttachment()===>"
								+ contentModel.getAttachment());

			// The loader shows the placeholder on start, failure and cancel, and sets the bitmap
			// only when loading completes, so a recycled row never keeps an old picture.
			ImageLoader.getInstance().displayImage(contentModel.getAttachment(),
						viewHolder_.getTvChatImage(), options,
						new ImageLoadingListener() {

							public void onLoadingStarted(String imageUri, View view) {
								((ImageView) view)
										.setImageResource(R.drawable.default_image_icon);

							}

							public void onLoadingFailed(String uri, View view,
									FailReason reason) {
								((ImageView) view)
										.setImageResource(R.drawable.default_image_icon);

							}

							public void onLoadingComplete(String imageUri,
									View view, Bitmap bitmap) {
								((ImageView) view).setImageBitmap(bitmap);

							}

							public void onLoadingCancelled(String imageUri,
									View view) {
								((ImageView) view)
										.setImageResource(R.drawable.default_image_icon);
							}
						});

			viewHolder_.getchatContentCell().setOnLongClickListener(
					new ChatImageTextCellLongClickListener(viewHolder_, contentModel,
							position));
			// Tapping opens attachmentUrl with ACTION_VIEW, so the system chooses which app
			// handles the link.
			viewHolder_.getchatContentCell().setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							String url = contentModel.getAttachmentUrl();
							Intent web = new Intent();
							web.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(url);
							web.setData(content_url);
							mContext.startActivity(web);
						}

					});
		}

		// Final read-state pass for every non-notice row with msgType 1 or receipt 1. It runs
		// after the per-type code, so the text and visibility set here win.
		if (type != 11 && (contentModel.getMsgType() == 1
				|| contentModel.getReceipt() == 1)) {
			viewHolder.getYhbyView().setVisibility(View.VISIBLE);
			viewHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);

			// Right-hand rows in group chats (chatType 1 or 2) show a count from yhbyCount and
			// open ChatReceiverListActivity on tap; with a receipt, a count of "0" shows read_all.
			// Other chat types show read or unread, with the read time from formatTime when it
			// gives one.
			if (contentModel.getFromToFlag() == 2) {
				if (this.chatType == 1 || this.chatType == 2) {
					viewHolder.getYhbyView().setOnClickListener(
							new YhbyListener(contentModel));

					if (contentModel.getMsgType() == 1) {
						if(contentModel.getRobot_flag() != 1)
						viewHolder.getYhbyView().setText(
								mContext.getResources().getString(R.string.yhby)
										+ "   " + contentModel.getYhbyCount());

					} else if (contentModel.getReceipt() == 1) {
						if (contentModel.getYhbyCount().equals("0")) {
							viewHolder.getYhbyView().setText(
									mContext.getResources().getString(R.string.read_all));
						} else {
							viewHolder.getYhbyView()
									.setText(
											contentModel.getYhbyCount()
													+ mContext
															.getResources()
															.getString(R.string.unread_receipt));
						}
					}
				} else {
					if (contentModel.getYhbyReadTag() == 1) {
						String readTime = formatTime(contentModel.getReadtime());
						if (!TextUtils.isEmpty(readTime)) {
							if (contentModel.getMsgType() == 1) {
								viewHolder.getYhbyView().setText(
										mContext.getResources().getString(R.string.read_yhby)
												+ "\n" + readTime);
							} else if (contentModel.getReceipt() == 1) {
								viewHolder.getYhbyView().setText(
										mContext.getResources().getString(R.string.readed));
							}
						} else {
							if (contentModel.getMsgType() == 1) {
								viewHolder.getYhbyView().setText(
										mContext.getResources().getString(R.string.read_yhby));
							} else if (contentModel.getReceipt() == 1) {
								viewHolder.getYhbyView().setText(
										mContext.getResources().getString(R.string.readed));
							}
						}

					} else {
						if (contentModel.getMsgType() == 1) {
							viewHolder.getYhbyView().setText(
									mContext.getResources().getString(R.string.unread_yhby));
						} else if (contentModel.getReceipt() == 1) {
							viewHolder.getYhbyView().setText(
									mContext.getResources().getString(R.string.unread));
						}
					}
				}
			}
			
			if(contentModel.getRobot_flag() == 1 && viewHolder.getYhbyView() != null){
				viewHolder.getYhbyView().setVisibility(View.GONE);
				viewHolder.getReceiptMessageIcon().setVisibility(View.GONE);
				
			}
		} else {
			// Rows not covered above: for non-robot rows the label shows when a receipt state
			// exists, but any right-hand row or receipt 0 hides it again, so the second test
			// decides. Robot rows always hide it.
			if (type != 11 && contentModel.getRobot_flag() != 1) {
				if (viewHolder.getYhbyView() != null) {
					if (contentModel.getReceipt() == 1
							|| contentModel.getReceipt() == 2) {
						viewHolder.getYhbyView().setVisibility(View.VISIBLE);
						viewHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
					}

					if (contentModel.getFromToFlag() == 2
							|| contentModel.getReceipt() == 0) {
						viewHolder.getYhbyView().setVisibility(View.GONE);
						viewHolder.getReceiptMessageIcon().setVisibility(View.GONE);
					}
				}
			} else if(contentModel.getRobot_flag() == 1 && viewHolder.getYhbyView() != null){
				viewHolder.getYhbyView().setVisibility(View.GONE);
				viewHolder.getReceiptMessageIcon().setVisibility(View.GONE);
				
			}
		}

		return convertView;
	}

	/**
	 * 获取视频的第一帧
	 * 
	 * @param url
	 *            视频文件路径
	 * @return Bitmap
	 */
	@SuppressLint("NewApi")
	private Bitmap getFirstFrame(String url) {
		// Returns null when the file is missing or the retriever throws while reading it. The
		// retriever is released in finally on every path.
		Bitmap bitmap = null;
		File file = new File(url);
		if (!file.exists()) {
			return null;
		}
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(url);
			bitmap = mmr.getFrameAtTime();
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				mmr.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/***
	 * 下载视频显示缩略图
	 * 
	 * @param contentModel
	 *            消息id
	 * @param holder
	 *            一条消息的布局
	 */
	private synchronized void showVideoImage(final ChatContentModel contentModel,
			ChatItemVideoHolder holder) {

		// Hides the player and shows the cached or newly extracted frame. Frames more than three
		// times taller than wide go to the normal image view, others to the standard one. Example:
		// 400x1300 gives 3.25 and uses the normal view; 400x1200 gives exactly 3.0 and uses the
		// standard view.
		holder.getChatPlayerView().setVisibility(View.GONE);

		Bitmap bitmap = null;
		if (imageCache.containsKey(contentModel.getAttachment())) {
			bitmap = imageCache.get(contentModel.getAttachment()).get();
		}

		if (bitmap == null) {
			if (!TextUtils.isEmpty(contentModel.getAttachment())) {
				bitmap = getFirstFrame(contentModel.getAttachment());
			}
			if (bitmap != null) {
				imageCache.put(contentModel.getAttachment(),
						new SoftReference<Bitmap>(bitmap));
			}
		}

		if (bitmap != null) {
			double heightToWidth = (double) bitmap.getHeight() / bitmap.getWidth();
			Log.i("wk", "" + heightToWidth);
			if (heightToWidth > 3.0) {
				Log.i("wk", "biaozhun3");
				holder.getIvImageIco().setVisibility(View.GONE);
				holder.getIvImageIcoNomal().setVisibility(View.VISIBLE);
				holder.getIvImageIcoNomal().setImageBitmap(bitmap);
			} else {
				holder.getIvImageIcoNomal().setVisibility(View.GONE);
				holder.getIvImageIco().setVisibility(View.VISIBLE);
				holder.getIvImageIco().setImageBitmap(bitmap);
			}
		} else {
			holder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
			holder.getIvImageIco().setVisibility(View.VISIBLE);
		}
		holder.getVideoPlayerIcon().setVisibility(View.VISIBLE);
	}

	/***
	 * 播放视频
	 * 
	 * @param contentModel
	 *            消息内容
	 */
	private synchronized void showVideoMessage(final ChatContentModel contentModel,
			final ChatItemVideoHolder videoHolder) {
		// Shows the texture view, hides the thumbnails and play icon, and starts playback. When
		// the video ends, showVideoImage restores the thumbnail. Each started view is added to
		// videoList so onDestroy can stop it.
		String filePath = contentModel.getAttachment();
		Uri.parse(filePath);

		videoView = videoHolder.getChatPlayerView();
		videoView.setVisibility(View.VISIBLE);
		videoList.add(videoView);

		videoHolder.getIvImageIco().setVisibility(View.GONE);
		videoHolder.getIvImageIcoNomal().setVisibility(View.GONE);
		videoHolder.getVideoPlayerIcon().setVisibility(View.GONE);

		videoView.setDataSource(contentModel.getAttachment());
		videoView.play();
		videoView.setListener(new MediaPlayerListener() {
			@Override
			public void onVideoPrepared() {

			}

			@Override
			public void onVideoEnd() {
				showVideoImage(contentModel, videoHolder);
			}
		});
	}

	/**
	 * 更新状态与 数值
	 * 
	 * @param selectedItem
	 */
	public void notifyItemDataChanged(int selectedItem) {
		// Updates the send state and read label of one right-hand row in place, without rebinding.
		// The row is child index + 1 relative to the first visible position; for example item 12
		// with first visible item 10 reads child 3. A row off screen gives null and is skipped.
		int firstVisibleItem = listView.getFirstVisiblePosition(); // 第一条可见条目
		int index = selectedItem - firstVisibleItem;
		View view = listView.getChildAt(index + 1);
		ChatContentModel contentModel = this.getItem(selectedItem);
		if (contentModel.getFromToFlag() == 2
				&& view != null) {
			ImageView ivSendStatus = (ImageView) view.findViewById(R.id.ivSendStatus);
			ProgressBar sendProgress = (ProgressBar) view.findViewById(R.id.sendProgress);
			ivSendStatus.setVisibility(View.GONE);
			sendProgress.setVisibility(View.GONE);
			// State 2 shows the resend icon and 1 the spinner; 4 (uploading) shows neither here.
			if (contentModel.getSendflag() == 2) {
				ivSendStatus.setVisibility(View.VISIBLE);
				ivSendStatus.setOnClickListener(new ResendMsgListener(
						contentModel));
			} else if (contentModel.getSendflag() == 1) {
				sendProgress.setVisibility(View.VISIBLE);
			}
			if (contentModel.getMsgType() == 1
					|| contentModel.getReceipt() == 1) {
				TextView yhbyView = (TextView) view.findViewById(R.id.yhby_view);
				ImageView dingxiaoxiView = (ImageView) view.findViewById(R.id.dingxiaoxi_view);
				dingxiaoxiView.setVisibility(View.VISIBLE);
				if (yhbyView != null) {
					// Same text rules as the read-state block at the end of getView; the two must
					// be changed together or a refreshed row will disagree with a rebound one.
					if (this.chatType == 0) // 单聊
					{
						if (contentModel.getYhbyReadTag() == 1) {
							String readTime = formatTime(contentModel.getReadtime());
							if (!TextUtils.isEmpty(readTime)) {
								if (contentModel.getMsgType() == 1) {
									yhbyView.setText(mContext.getResources().getString(
											R.string.read_yhby)
											+ "\n" + readTime);
								} else if (contentModel.getReceipt() == 1) {
									yhbyView.setText(mContext.getResources().getString(
											R.string.readed));
								}
							} else {
								if (contentModel.getMsgType() == 1) {
									yhbyView.setText(mContext.getResources().getString(
											R.string.read_yhby));
								} else if (contentModel.getReceipt() == 1) {
									yhbyView.setText(mContext.getResources().getString(
											R.string.readed));
								}
							}
						} else {
							if (contentModel.getMsgType() == 1) {
								yhbyView.setText(mContext.getResources().getString(
										R.string.unread_yhby));
							} else if (contentModel.getReceipt() == 1) {
								yhbyView.setText(mContext.getResources().getString(
										R.string.unread));
							}
						}
					} else if (this.chatType == 1 || this.chatType == 2) {

						if (contentModel.getMsgType() == 1) {
							yhbyView.setText(mContext.getResources().getString(R.string.yhby)
									+ "   " + contentModel.getYhbyCount());// 显示多少人接收

						} else if (contentModel.getReceipt() == 1) {
							if (contentModel.getYhbyCount().equals("0")) { // 全部已读
								yhbyView.setText(mContext.getResources().getString(
										R.string.read_all));
							} else { // 没读
								yhbyView.setText(contentModel.getYhbyCount()
										+ mContext.getResources().getString(
												R.string.unread_receipt));
							}
						}
					}
				}
			}

		}
	}

	/**
	 * 显示头像
	 * 
	 * @param contentModel
	 * @param holder
	 * @param type
	 */
	private void showUserAlbum(ChatContentModel contentModel, ChatItemHolder holder, int type) {
		// Avatar lookup: memory cache by user id, then a 120x120 read through
		// FileHelper.readUserAlbum, then a status drawable chosen from user id and sex. A bitmap
		// read from disk is cached before rounding.
		int logintype = 0;
		int onlinetype = 0;
		Bitmap bitmap = null;
		String key = String.valueOf(contentModel.getUserid());

		dao.getAlbumUpdateTime(contentModel.getUserid());
		dao.getSerAlbumUpdateTime(contentModel.getUserid());
		logintype = ECloudApp.i().getUserLogintype(contentModel.getUserid());
		onlinetype = ECloudApp.i().getUserOnLineType(contentModel.getUserid());
		if (imageCache.containsKey(key)) { // 存在于缓存中
			SoftReference<Bitmap> reference = null;
			reference = imageCache.get(key);
			bitmap = reference.get();
			if (bitmap != null) {

				holder.getIvUserAlbum().setImageBitmap(bitmap);
			}
		}

		if (bitmap == null) { // 未存在于缓存中
			bitmap = FileHelper.readUserAlbum(contentModel.getUserid(),
					120, 120, 1);
			if (bitmap != null) {
				imageCache.put(key, new SoftReference<Bitmap>(bitmap)); // 添加至缓存
			}
		}

		if (bitmap == null) { // 不存在本地文件系统
			final int userStatus = ImageUtil.getUserStatusRes(
					contentModel.getUserid(), contentModel.getUserSex());
			holder.getIvUserAlbum().setImageResource(userStatus);
		} else {
			// Rounding with radius 10 is applied each time the avatar is shown; the cache keeps
			// the unrounded bitmap.
			bitmap = ImageUtil.toRoundCorner(bitmap, 10);// 头像圆角化
			holder.getIvUserAlbum().setImageBitmap(bitmap);
		}
		
		// A fixed user id always shows the bundled xiaowan drawable, replacing whatever was set
		// above.
		if (contentModel.getUserid() == Integer.valueOf("999996")) { // 万小助手
			bitmap = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.xiaowan);
			bitmap = ImageUtil.toRoundCorner(bitmap, 10);// 头像圆角化
			holder.getIvUserAlbum().setImageBitmap(bitmap);
		}

		// Left-hand text, image, voice, attachment and long-text rows get a presence drawable
		// chosen from login and online type, with the icon view kept GONE in every branch.
		if (type == 2 || type == 4 || type == 6 || type == 8 || type == 10) {

			if (logintype == 0) {
				holder.getIvLeaveIco().setVisibility(View.GONE);
				holder.getIvLeaveIco().setImageResource(R.drawable.state_offline);
			} else if (onlinetype == 2) { // 离开状态
				holder.getIvLeaveIco().setVisibility(View.GONE);
				holder.getIvLeaveIco().setImageResource(R.drawable.state_leave);
			} else if (logintype == 1 || logintype == 2) {
				holder.getIvLeaveIco().setVisibility(View.GONE);
				holder.getIvLeaveIco().setImageResource(R.drawable.state_phone);
			} else {
				holder.getIvLeaveIco().setVisibility(View.GONE);
				holder.getIvLeaveIco().setImageResource(R.drawable.state_pc);
			}

			if (contentModel.getUserid() == Integer.valueOf("999996")
					|| contentModel.getUserid() == Integer.valueOf("490000")) {
				holder.getIvLeaveIco().setVisibility(View.GONE);
			}

		}

	}

	/**
	 * 在字符串指定位置插入字符串
	 */
	public String inserStringInparticularPositon(String message, String inser,
			int offset) {
		// Inserts inser at offset; offset must lie between 0 and the message length or
		// StringBuffer throws. Example: ("abcd", "X", 2) gives "abXcd".
		StringBuffer sb = new StringBuffer(message);
		message = sb.insert(offset, inser).toString();
		return message;
	}

	/***
	 * 显示文本消息
	 * 
	 * @param obj
	 *            消息内容
	 * @param textView
	 *            消息view
	 * @param isreceipt
	 *            是否显示已读js
	 */
	private void showTextMessage(final ChatContentModel obj, TextView textView,
			boolean isreceipt, LinearLayout linearlayout) {
		// Three renderings. Content with the ZXMOBILEOA marker becomes plain text with Clickable
		// spans. Robot text keeps its HTML and gets a line break before the first list item. Other
		// text is HTML-escaped with newlines turned into <br>, so Html.fromHtml shows it
		// literally. In the last two, emoticon codes are turned into images by EmoticonRegexp and
		// imageGetter.
		String content_common = obj.getContent();
		// 包含zxmobileoa://用于超链接的工作流使用

		if (content_common.contains(ZXMOBILEOA)) {
			textView.setText(getClickableSpan(content_common));
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			String message = obj.getMessage();
			if (message == null) {
				message = "";
			}

			String html;
			if (isRobot || message.contains("robotResponse")) {
				String newStr = null;
				if (content_common.contains("[/wx]，")) {
					newStr = content_common.replace("[/wx]，", "");
				} else if (!content_common.contains("<br> 1.")) {
					String str = "1.";
					Pattern p = Pattern.compile(str);
					Matcher m = p.matcher(content_common);
					newStr = m.replaceFirst("<br> 1.");
					if (newStr.contains("<br>\r\n<br> 1.")) {
						newStr = newStr.replace("<br>\r\n<br> 1.", "<br> 1.");
					}
					if (newStr.contains("<br><br> 1.")) {
						newStr = newStr.replace("<br><br> 1.", "<br> 1.");
					}
				} else {
					newStr = content_common;
				}

				// 去掉最后字符串为<br>在界面
				if (newStr.endsWith("<br>")) {
					// A trailing '<br>' (4 characters) is cut so the bubble does not end with an
					// empty line.
					newStr = newStr.substring(0, newStr.length() - 4);
				}
				html = EmoticonRegexp.findEmoticon(newStr);
			} else {
				// 对消息内容添加表情
				content_common = obj.getContent();
				// '&' is escaped first so the entities added by the next replacements are not
				// escaped a second time.
				content_common = content_common.replace("&", "&amp;");
				content_common = content_common.replace(" ", "&nbsp;");
				content_common = content_common.replace("<", "&lt;");
				content_common = content_common.replace(">", "&gt;");
				// 此处转换在HTML中回车的问题
				content_common = content_common.replace("\r\n", "<br>");
				// '\r\n' has already become a single <br> above, so only lone '\r' and '\n' remain
				// here; doing these first would give two breaks per Windows line end.
				content_common = content_common.replace("\r", "<br>");
				content_common = content_common.replace("\n", "<br>");
				html = EmoticonRegexp.findEmoticon(content_common);
			}

			Log.i("", "message===>>>" + html);
			/** 设置字体大小 */
			int textViewSize = app.getConfigInfo().getFontSize(); // 从配置信息中获取字体大小
			// Font size setting 1 to 4 maps to 17, 21, 25 or 29 sp. Any other value leaves the
			// view's current size, which a recycled view may have set for an earlier row.
			if (textViewSize == 1) {
				textView.setTextSize(17);
			} else if (textViewSize == 2) {
				textView.setTextSize(21);
			} else if (textViewSize == 3) {
				textView.setTextSize(25);
			} else if (textViewSize == 4) {
				textView.setTextSize(29);
			}
			/** 设置字体 */
			int fontType = app.getConfigInfo().getFont(); // 从配置信息中获取字库信息
			Typeface fontUse = Typeface.create(Typeface.SANS_SERIF,
					Typeface.NORMAL);
			// Font setting 1 is serif and 2 is monospace; any other value uses sans-serif.
			if (fontType == 1) {
				fontUse = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
			} else if (fontType == 2) {
				fontUse = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
			}

			textView.setTypeface(fontUse);
			textView.setClickable(false);
			textView.setText(Html.fromHtml(html, imageGetter, null));

			// 机器人消息的链接点击处理
			if (obj.getRobot_flag() == 1 || message.contains("robotResponse")) {
				textView.setMovementMethod(new LinkTouchMovementMethod());// 处理点击事件的核心语句，必须设置
				CharSequence text = textView.getText(); // 获取内容
				if (text instanceof Spannable) {
					int end = text.length();
					Spannable sp = (Spannable) textView.getText();
					URLSpan[] urls = sp.getSpans(0, end, URLSpan.class); // 提取超链接网址
					// clearSpans removes every span from the copy, not only the links, so only the
					// MyURLSpans added in the loop remain. Each span keeps the start and end of
					// the URLSpan it replaces.
					SpannableStringBuilder style = new SpannableStringBuilder(
							text);
					style.clearSpans(); // 在设置点击事件前，清空autoLink带来的点击事件。

					for (URLSpan url : urls) {
						MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), obj);
						style.setSpan((ClickableSpan) myURLSpan,
								sp.getSpanStart(url), sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					textView.setText(style);
				}
			}
		}
	}

	/***
	 * 显示长文本模式
	 * 
	 * @param obj
	 * @param textView
	 * @param isreceipt
	 */
	private void showLongTextMessage(ChatContentModel obj, TextView textView,
			boolean isreceipt, LinearLayout linearlayout) {
		// Long text uses the same rendering as normal text; after a download, onComplete has
		// already put the file's text into the content field.
		showTextMessage(obj, textView, isreceipt, linearlayout);
	}

	/**
	 * 判断字符串是否以字符串数组中的一个相结束
	 * 
	 * @param checkItsEnd
	 * @param fileEndings
	 * @return
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		// Case-sensitive suffix match against each ending in order; an empty array gives false.
		// Example: '/a/b.PDF' does not match the ending '.pdf'.
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd))
				return true;
		}
		return false;
	}

	/***
	 * 显示图片消息
	 * 
	 * @param obj
	 * @param view_cache
	 */
	private void showImageMessage(ChatContentModel obj, ChatItemImageHolder view_cache) {

		// Looks in the cache by attachment path, otherwise decodes the file scaled to mDstWidth x
		// mDstHeight and caches the result.
		Bitmap bitmap = null;
		if (imageCache.containsKey(obj.getAttachment())) {
			SoftReference<Bitmap> reference = imageCache.get(obj.getAttachment());
			bitmap = reference.get();
		}

		// 如果图片已经被回收
		if (bitmap == null) {
			bitmap = FileHelper.readImageFile(new File(obj.getAttachment()),
					mDstWidth, mDstHeight);
			if (bitmap != null) {
				imageCache.put(obj.getAttachment(), new SoftReference<Bitmap>(
						bitmap));
			}
		}

		// Uses the same cut-off as showVideoImage: a height-to-width ratio above 3.0 picks the
		// normal image view. A failed decode shows the placeholder and leaves the normal view's
		// visibility as it was.
		if (bitmap != null) {
			double heightToWidth = (double) bitmap.getHeight() / bitmap.getWidth();
			Log.i("wk", "" + heightToWidth);
			if (heightToWidth > 3.0) {
				Log.i("wk", "biaozhun3");
				view_cache.getIvImageIco().setVisibility(View.GONE);
				view_cache.getIvImageIcoNomal().setVisibility(View.VISIBLE);
				view_cache.getIvImageIcoNomal().setImageBitmap(bitmap);
			} else {
				view_cache.getIvImageIcoNomal().setVisibility(View.GONE);
				view_cache.getIvImageIco().setVisibility(View.VISIBLE);
				view_cache.getIvImageIco().setImageBitmap(bitmap);
			}
		} else {
			view_cache.getIvImageIco().setImageResource(R.drawable.default_image_icon);
		}
	}

	/**
	 * 显示发送dialog
	 * 
	 * @param contentModel
	 *            消息回调
	 */
	private void showResendDialog(final ChatContentModel contentModel) {
		// The dialog is shown before its texts and buttons are set. OK asks the screen to resend
		// and closes; cancel closes without changing the message.
		View view = View.inflate(getContext(), R.layout.im_dialog, null);

		final Dialog dialog = new Dialog(getContext(), R.style.my_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(view, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		dialog.show();

		final TextView tvTitle = (TextView) view.findViewById(R.id.dialog_title);
		final TextView tvDes = (TextView) view.findViewById(R.id.dialog_content);

		tvTitle.setText("重发");
		tvDes.setText("确认重发该信息？");

		Button btnCancel = (Button) view.findViewById(R.id.cancel_btn);
		Button btnOk = (Button) view.findViewById(R.id.ok_btn);
		btnCancel.setText("取消");
		btnOk.setText("确定");

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				messageSend.retrySendMessage(contentModel);
				dialog.dismiss();
			}
		});
	}

	/***
	 * 从服务器下载消息时回调
	 * 
	 */
	@Override
	public void onComplete(ChatContentModel obj) {

		// View updates are posted to downloaderHandler instead of being made here. An incoming
		// message that had failed before (100) is reset to 0 in memory and in the store.
		if (obj.getFromToFlag() == 1
				&& obj.getSendflag() == 100) {
			obj.setSendflag(0);
			chatDao.updateSendStatus(String.valueOf(obj.getId()),
					0);
		}
		// Long text: the file is read line by line, each line followed by '\n', saved as the
		// message content, and then deleted in finally. Example: a file holding 'a\r\nb' becomes
		// 'a\nb\n'. An open or read failure reports onError and returns, so the success message
		// below is not posted.
		if (obj.getContenttype() == 7) {
			File file = new File(obj.getAttachment());
			StringBuffer content = new StringBuffer();
			FileReader fr = null;
			BufferedReader br = null;
			try {
				fr = new FileReader(file);
				br = new BufferedReader(fr);
				String line = "";
				while ((line = br.readLine()) != null) {
					content.append(line);
					content.append("\n");
				}
				obj.setContent(content.toString());
				chatDao.updateLongContentAttachment(String.valueOf(obj.getId()),
						obj.getAttachment(), content.toString());

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				onError(obj);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				onError(obj);
				return;
			} finally {
				try {
					if (fr != null) {
						fr.close();
					}
					if (br != null) {
						br.close();
					}
					file.delete();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			// Images are stored with kind 1 and every other type with kind 2. Files (type 4) are
			// also recorded as downloaded for the current user in the file table.
			if (obj.getContenttype() == 1) {
				chatDao.updateAttachment(String.valueOf(obj.getId()),
						obj.getAttachment(), 1);
			} else {
				chatDao.updateAttachment(String.valueOf(obj.getId()),
						obj.getAttachment(), 2);
				if (obj.getContenttype() == 4) {
					ChatFileModel fileModel = obj.toChatFileModel();
					fileModel.setDownload(true);
					fileModel.setOwnerid(app.getLoginInfo().getUserid());
					chatDao.updateChateFile(fileModel);

				}

			}
		}

		// what 1 means done; DownloaderHandler updates the row by content type.
		Message message = downloaderHandler.obtainMessage();// obtain里执行Message.obtain()
		message.obj = obj;
		message.what = 1;
		downloaderHandler.sendMessage(message);
	}

	/**
	 * what 2 carries the percent in arg1; DownloaderHandler shows it only for attachments.
	 */
	@Override
	public void onTransferred(int percent, ChatContentModel obj) {
		Message message = downloaderHandler.obtainMessage();
		message.obj = obj;
		message.arg1 = percent;
		message.what = 2;
		downloaderHandler.sendMessage(message);
	}

	/**
	 * Incoming non-file messages are marked 100 in memory and in the store, so getView shows the
	 * retry icon instead of starting the download again on every bind. File messages keep their
	 * state and rely on the attachment label.
	 */
	@Override
	public void onError(ChatContentModel obj) {
		if (obj.getFromToFlag() == 1
				&& obj.getContenttype() != 4) {
			obj.setSendflag(100);
			chatDao.updateSendStatus(String.valueOf(obj.getId()),
					100);
		}

		Message message = downloaderHandler.obtainMessage();
		message.obj = obj;
		message.what = 3;
		downloaderHandler.sendMessage(message);
	}

	@Override
	public void onPlayCompletion(ChatContentModel contentModel) {
		// Sets audio back to normal mode after playback ends or fails, undoing MODE_IN_CALL or
		// MODE_RINGTONE set in VoiceClick.
		am.setMode(AudioManager.MODE_NORMAL); // 正常模式
		stopVoicePlay();
	}

	@Override
	public void onPlayError(ChatContentModel contentModel) {
		am.setMode(AudioManager.MODE_NORMAL);
		stopVoicePlay();
	}

	/**
	 * 停止声音动画
	 */
	private void stopVoicePlay() {
		// Stops the running animation and resets the last played row's icon to its static drawable
		// for that side, if the row is still on screen.
		if (voiceContentMode != null) {
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop(); // 结束动画
			}

			int firstVisibleItem = listView.getFirstVisiblePosition();
			int selectedItem = this.getPosition(voiceContentMode);
			int index = selectedItem - firstVisibleItem;
			View view = listView.getChildAt(index + 1);
			if (view != null) {
				ImageView ivVoiceIco = (ImageView) view.findViewById(R.id.ivVoiceIco);
				if (voiceContentMode.getFromToFlag() == 2) {
					ivVoiceIco.setImageResource(R.drawable.chat_voice_right_playing);
				} else {
					ivVoiceIco.setImageResource(R.drawable.chat_voice_left_playing);
				}
			}
		}
	}

	/**
	 * 开始声音动画
	 */
	private void startVoicePlay() {
		// Swaps in the animated drawable for the row's side, hides the unheard dot on left-hand
		// rows and starts the animation. It is called from a tap on that row, so the row is
		// expected to be on screen when getChildAt looks it up.
		if (voiceContentMode != null) {
			int firstVisibleItem = listView.getFirstVisiblePosition();
			int selectedItem = this.getPosition(voiceContentMode);
			int index = selectedItem - firstVisibleItem;
			View view = listView.getChildAt(index + 1);
			ImageView ivVoiceIco = (ImageView) view.findViewById(R.id.ivVoiceIco);
			if (voiceContentMode.getFromToFlag() == 2) {
				ivVoiceIco.setImageResource(R.drawable.chat_voice_right_anim);
			} else {
				ivVoiceIco.setImageResource(R.drawable.chat_voice_left_anim);
				ImageView ivNewFlag = (ImageView) view.findViewById(R.id.ivNewFlag);
				ivNewFlag.setVisibility(View.GONE);
			}

			// The cast requires the anim drawables to be animation lists.
			animationDrawable = (AnimationDrawable) ivVoiceIco.getDrawable();
			animationDrawable.start(); // 开始动画
		}

	}

	/**
	 * 机器人语音上传类
	 */
	private class RobotUploader {

		private final ChatContentModel model;
		/**
		 * File kind passed to RobotVoiceFileUploader; getView passes 2.
		 */
		private int fileType = 1;

		public RobotUploader(ChatContentModel contentModel, int fileType) {
			this.model = contentModel;
			this.fileType = fileType;
		}

		public void upload() {

			// Progress posts what 0 with the percent in arg1. Success posts what 5, marks the
			// message sent and passes the returned string, after a fixed prefix, to
			// sendRobotClick; a long-text source file is deleted.
			RobotVoiceFileUploader uploader = new RobotVoiceFileUploader(new UploadListener() {
				@Override
				public void onTransferred(int percent) {

					android.os.Message message = uploaderHandler.obtainMessage(0,
							percent, percent);
					message.obj = model;
					uploaderHandler.sendMessage(message);

				}

				@Override
				public void onSuccess(String url) {
					android.os.Message message = new Message();
					message.obj = model;
					message.what = 5;
					uploaderHandler.sendMessage(message);
					model.setSendflag(0);
					messageSend.sendRobotClick("您问小万：" + url);
					if (model.getContenttype() == 7) {
						File file = new File(model.getAttachment());
						if (file.exists()) {
							file.delete();
						}
					}

				}

				@Override
				public void onError() {
					// Failure sets state 2 in memory and in the store, and posts what 1 so
					// UploaderHandler shows the resend icon.
					model.setSendflag(2);
					chatDao.updateSendStatus(String.valueOf(model.getId()),
							2);
					android.os.Message message = uploaderHandler.obtainMessage();
					message.obj = model;
					message.what = 1;
					uploaderHandler.sendMessage(message);
				}

				@Override
				public void onCancel() {
				}
			}, fileType, getContext());

			// A file message that already has a URL passes the user id as the first upload
			// argument; everything else passes null.
			if (model.getContenttype() == 4
					&& model.getAttachmentUrl() != null
					&& model.getAttachmentUrl().length() > 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("filetype", "" + model.getContenttype());
				params.put("url", model.getAttachmentUrl());
				uploader.upload("" + model.getUserid(), model.getAttachment());
			} else {
				uploader.upload(null, model.getAttachment());
			}
		}
	}

	/**
	 * 消息上传类
	 * 
	 */
	private class Uploader {

		private final ChatContentModel model;
		/**
		 * File kind passed to FileUploader: getView passes 0 for images and 2 for long text,
		 * voice, video and files.
		 */
		private int fileType = 1;

		public Uploader(ChatContentModel contentModel, int fileType) {
			this.model = contentModel;
			this.fileType = fileType;
		}

		public void upload() {

			FileUploader uploader = new FileUploader(new UploadListener() {
				@Override
				public void onTransferred(int percent) {

					android.os.Message message = uploaderHandler.obtainMessage(0,
							percent, percent);
					message.obj = model;
					uploaderHandler.sendMessage(message);

				}

				@Override
				public void onSuccess(String url) {
					// The server URL is saved in memory and in the store before the screen is
					// asked to send. A later rebind then finds the URL and sends instead of
					// uploading again.
					model.setAttachmentUrl(url);
					chatDao.updateAttachmentUrl(model.getId(), url);
					messageSend.fileMessageSend(model);
					android.os.Message message = uploaderHandler.obtainMessage();
					message.obj = model;
					message.what = 2;
					uploaderHandler.sendMessage(message);
					// Long text is uploaded from a local file, which is deleted once the upload
					// succeeds.
					if (model.getContenttype() == 7) {
						File file = new File(model.getAttachment());
						if (file.exists()) {
							file.delete();
						}

					}

				}

				@Override
				public void onError() {
					model.setSendflag(2);
					chatDao.updateSendStatus(String.valueOf(model.getId()),
							2);
					android.os.Message message = uploaderHandler.obtainMessage();
					message.obj = model;
					message.what = 1;
					uploaderHandler.sendMessage(message);
				}

				@Override
				public void onCancel() {
				}
			}, fileType, getContext());

			// A file message that already has a URL also passes filetype and url as parameters.
			if (model.getContenttype() == 4
					&& model.getAttachmentUrl() != null
					&& model.getAttachmentUrl().length() > 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("filetype", "" + model.getContenttype());
				params.put("url", model.getAttachmentUrl());
				uploader.upload(params, model.getAttachment());
			} else {
				uploader.upload(null, model.getAttachment());
			}

		}
	}

	/**
	 * 消息上传进度回调
	 * 
	 */
	static class UploaderHandler extends Handler {

		private ListView listView;
		private ChatContentModel model;
		private ChatContentAdapter adapter;

		UploaderHandler(ListView listView, ChatContentAdapter adapter) {
			this.listView = listView;
			this.adapter = adapter;
		}

		/**
		 * Runs on the adapter's looper. what 0 is progress, 1 failure and 2 done. Image and video
		 * rows show a percent overlay during 0 and hide it on 1 or 2; failure shows the resend
		 * icon on any row type.
		 */
		public void handleMessage(android.os.Message msg) {
			model = (ChatContentModel) msg.obj;
			int selectedItem = adapter.getPosition(model);
			int type = model.getContenttype();
			int status = msg.what;

			int firstVisibleItem = listView.getFirstVisiblePosition();
			int index = selectedItem - firstVisibleItem;
			View view = listView.getChildAt(index + 1);
			// Rows off screen get no update; the next getView binds them from the model's state.
			if (view == null)
				return;

			if (type == 1
					|| type == 3) {
				ImageView ivImageTrans = (ImageView) view.findViewById(R.id.ivImageTrans);
				TextView tvImageProgress = (TextView) view
						.findViewById(R.id.tvImageProgress);
				if (tvImageProgress != null) {
					if (status == 0) {
						ivImageTrans.setVisibility(View.VISIBLE);
						tvImageProgress.setVisibility(View.VISIBLE);
						tvImageProgress.setText(msg.arg1 + "%");
					} else if (status == 1) {
						ivImageTrans.setVisibility(View.INVISIBLE);
						tvImageProgress.setVisibility(View.INVISIBLE);
					} else if (status == 2) {
						ivImageTrans.setVisibility(View.INVISIBLE);
						tvImageProgress.setVisibility(View.INVISIBLE);
					}
				}
			}

			if (status == 1) {
				ImageView sendStatus = (ImageView) view.findViewById(R.id.ivSendStatus);
				if (sendStatus != null) {
					sendStatus.setVisibility(View.VISIBLE);
					sendStatus.setOnClickListener(adapter.new ResendMsgListener(model));
				}
				ProgressBar sendProgress = (ProgressBar) view
						.findViewById(R.id.sendProgress);
				if (sendProgress != null) {
					sendProgress.setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * 消息下载进度回调接口
	 * 
	 */
	static class DownloaderHandler extends Handler {

		private TextureVideoView videoView;
		private ChatContentAdapter adapter;
		private ListView listView;

		DownloaderHandler(ListView listView, ChatContentAdapter adapter) {
			this.listView = listView;
			this.adapter = adapter;
		}

		/**
		 * Dispatches download results: what 1 is done, 2 is progress and 3 is failure. The row is
		 * found with the same index + 1 lookup as UploaderHandler, and off-screen rows are
		 * skipped.
		 */
		public void handleMessage(android.os.Message msg) {
			ChatContentModel model = (ChatContentModel) msg.obj;
			int type = model.getContenttype();
			int selectedItem = adapter.getPosition(model);
			int firstVisibleItem = listView.getFirstVisiblePosition();
			int index = selectedItem - firstVisibleItem;
			View view = listView.getChildAt(index + 1);
			if (view == null)
				return;

			int status = msg.what;

			// 下载成功
			if (status == 1) {

				if (model.getFromToFlag() == 1) {
					ImageView ivDownloadStatus = (ImageView) view
							.findViewById(R.id.ivDownloadStatus);
					if (ivDownloadStatus != null) {
						ivDownloadStatus.setVisibility(View.GONE);
					}
				}
				// Long text: hide the spinner, render the loaded text, then refresh the whole list
				// so the row is measured again for its new height.
				if (type == 7) {

					TextView textView = (TextView) view.findViewById(R.id.tvChatContent);
					LinearLayout textlayout = (LinearLayout) view
							.findViewById(R.id.ll_textContent);
					ProgressBar loadingBar = (ProgressBar) view
							.findViewById(R.id.ivloadingBar);
					loadingBar.setVisibility(View.GONE);

					boolean isreceipt = false;
					if (model.getReceipt() == 1) {
						isreceipt = true;
					}

					adapter.showLongTextMessage(model, textView, isreceipt, textlayout);

					adapter.notifyDataSetChanged();
				} else if (type == 1) {
					ProgressBar loadingBar = (ProgressBar) view
							.findViewById(R.id.ivloadingBar);
					loadingBar.setVisibility(View.GONE);
					ImageView imageView = (ImageView) view.findViewById(R.id.ivImageIco);

					Bitmap bitmap = FileHelper.readImageFile(new File(model
							.getAttachment()), mDstWidth, mDstHeight);
					if (bitmap != null) {
						adapter.imageCache.put(model.getAttachment(),
								new SoftReference<Bitmap>(bitmap));
					}

					imageView.setImageBitmap(bitmap);
				} else if (type == 3) {

					// Video: hide the player and the normal view, then show the extracted frame
					// and the play icon.
					ProgressBar loadingBar = (ProgressBar) view
							.findViewById(R.id.ivloadingBar);
					loadingBar.setVisibility(View.GONE);
					videoView = (TextureVideoView) view
							.findViewById(R.id.movieVideoView);
					videoView.setVisibility(View.GONE);
					View imageView_nomal = view
							.findViewById(R.id.ivImageIco_nomal);
					imageView_nomal.setVisibility(View.GONE);
					ImageView imageView = (ImageView) view.findViewById(R.id.ivImageIco);
					Bitmap bitmap = adapter.getFirstFrame(model.getAttachment());
					if (bitmap != null) {
						adapter.imageCache.put(model.getAttachment(),
								new SoftReference<Bitmap>(bitmap));
					}
					imageView.setImageBitmap(bitmap);
					imageView.setVisibility(View.VISIBLE);
					ImageView videoPlayerIcon = (ImageView) view
							.findViewById(R.id.ivVideoPlayerIcon);
					videoPlayerIcon.setVisibility(View.VISIBLE);
				} else if (type == 2) {
					// Voice gets its click handler now that the file is local. Robot responses
					// skip the spinner and unheard-dot updates.
					if (model.getMessage().contains("robotResponse")) {
						FrameLayout voiceLayout = (FrameLayout) view
								.findViewById(R.id.voiceLayout);
						voiceLayout.setOnClickListener(adapter.new VoiceClick(model));
					} else {

						ProgressBar loadingBar = (ProgressBar) view
								.findViewById(R.id.ivloadingBar);
						loadingBar.setVisibility(View.GONE);

						if (model.getFromToFlag() == 1) {
							ImageView ivNewFlag = (ImageView) view
									.findViewById(R.id.ivNewFlag);
							if (ivNewFlag != null) {
								int listenflag = model.getListenflag();
								ivNewFlag
										.setVisibility(listenflag == 1 ? View.GONE
												: View.VISIBLE);
							}
						}

						FrameLayout voiceLayout = (FrameLayout) view
								.findViewById(R.id.voiceLayout);
						voiceLayout.setOnClickListener(adapter.new VoiceClick(model));
					}

				} else if (type == 4) {
					// Files switch the label to downloaded, hide the bar and show a toast with the
					// file name.
					TextView textView = (TextView) view
							.findViewById(R.id.tvAttachmentProgress);
					textView.setText(R.string.chat_content_file_down);
					ProgressBar progressBar = (ProgressBar) view
							.findViewById(R.id.progressbar_chat_item_file);
					progressBar.setVisibility(View.GONE);

					Toast.makeText(ECloudApp.i(),
							model.getAttachmentName()
									+ ECloudApp
											.i()
											.getResources()
											.getString(
													R.string.chat_content_file_down_scuess),
							Toast.LENGTH_SHORT).show();
				}

				// 下载进度
			} else if (status == 2) {
				// Progress is only drawn for attachments; percent comes from arg1.
				if (type == 4) {
					TextView textView = (TextView) view
							.findViewById(R.id.tvAttachmentProgress);
					textView.setText(R.string.chat_content_file_downing);
					ProgressBar progressBar = (ProgressBar) view
							.findViewById(R.id.progressbar_chat_item_file);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(msg.arg1);
				}
				// 下载失败
			} else if (status == 3) {
				// A failed file download resets the label and shows a toast. Other types hide the
				// spinner, and incoming rows show the retry icon; voice rows also hide the unheard
				// dot.
				if (type == 4) {
					TextView textView = (TextView) view
							.findViewById(R.id.tvAttachmentProgress);
					textView.setText(R.string.chat_content_file_undown);
					ProgressBar progressBar = (ProgressBar) view
							.findViewById(R.id.progressbar_chat_item_file);
					progressBar.setVisibility(View.GONE);

					Toast.makeText(ECloudApp.i(),
							model.getAttachmentName()
									+ ECloudApp
											.i()
											.getResources()
											.getString(
													R.string.chat_content_file_down_fail),
							Toast.LENGTH_SHORT).show();

				} else {
					ProgressBar loadingBar = (ProgressBar) view
							.findViewById(R.id.ivloadingBar);
					if (loadingBar != null) {
						loadingBar.setVisibility(View.GONE);
					}

					if (model.getFromToFlag() == 1) {
						ImageView ivDownloadStatus = (ImageView) view
								.findViewById(R.id.ivDownloadStatus);
						if (ivDownloadStatus != null) {
							ivDownloadStatus.setVisibility(View.VISIBLE);
							ivDownloadStatus.setOnClickListener(adapter.new ReLoadMsgListener(
									model));
						}

						if (type == 2) {
							ImageView ivNewFlag = (ImageView) view
									.findViewById(R.id.ivNewFlag);
							if (ivNewFlag != null) {
								ivNewFlag.setVisibility(View.GONE);
							}
						}
						if (type == 7) {
							ImageView ivReceipt = (ImageView) view
									.findViewById(R.id.ivReceipt);
							if (ivReceipt != null) {
								ivReceipt.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 重新加载回调接口
	 * 
	 */
	private class ReLoadMsgListener implements OnClickListener {

		private ChatContentModel model;

		public ReLoadMsgListener(ChatContentModel contentModel) {
			this.model = contentModel;
		}

		@Override
		public void onClick(View v) {

			// Retries only while the file is still not local but has a server URL. The spinner is
			// shown again and the download is queued; sendflag stays 100 until onComplete resets
			// it to 0.
			if (TextUtils.isEmpty(model.getAttachment())
					&& !TextUtils.isEmpty(model.getAttachmentUrl())) {

				int selectedItem = ChatContentAdapter.this.getPosition(model);
				int firstVisibleItem = listView.getFirstVisiblePosition();
				int index = selectedItem - firstVisibleItem;

				View view = listView.getChildAt(index + 1);
				if (view == null)
					return;

				ProgressBar loadingBar = (ProgressBar) view
						.findViewById(R.id.ivloadingBar);
				if (loadingBar != null) {
					loadingBar.setVisibility(View.VISIBLE);
				}

				downloadChatContent(model);
			}
		}
	}

	/**
	 * 语音消息点击播放
	 * 
	 */
	private class VoiceClick implements OnClickListener {
		private ChatContentModel model;

		public VoiceClick(ChatContentModel contentModel) {
			this.model = contentModel;
		}

		@Override
		public void onClick(View v) {

			// The card check and the file check run first, so a missing or empty file only gives a
			// toast and never reaches the player.
			if (!FileHelper.isSDCardMounted()) {
				Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
				return;
			}

			File audioFile = new File(model.getAttachment());
			if (!audioFile.exists() || audioFile.length() == 0) {
				Toast.makeText(getContext(), "音频文件不存在", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// 内容已下载
			if (!TextUtils.isEmpty(model.getAttachment())) {
				// 点击同一条消息，则当前正在播放置为停止
				if (voicePlayer.isPlaySelf(model)) {
					// Tapping the message already playing stops it; tapping another one stops the
					// current clip first.
					stopVoicePlay();
					voicePlayer.stop();
				} else {
					if (voicePlayer.isPlaying()) // 存在播放
					{
						stopVoicePlay();
						voicePlayer.stop();
					}

					// 使用听筒或扬声器播放
					SharedPreferences sharePreferences = getContext()
							.getSharedPreferences(
									getContext().getResources().getString(
											R.string.packagename), Context.MODE_PRIVATE);
					// With audioincall off the clip plays in MODE_IN_CALL; with it on, in
					// MODE_RINGTONE. onPlayCompletion and onPlayError restore normal mode.
					boolean audioincall = sharePreferences.getBoolean(
							"audioincall", false);
					if (!audioincall) {
						am.setMode(AudioManager.MODE_IN_CALL); // 通话模式
					} else {
						am.setMode(AudioManager.MODE_RINGTONE); // 铃声模式
					}

					// voiceContentMode has to be set before startVoicePlay, which finds the row
					// from it.
					voiceContentMode = model;

					// 更新已聽標誌
					chatDao.updateListenFlag(model.getId());
					// The listened flag is saved to the store and the model before playback, so
					// the unheard dot stays hidden after a rebind.
					model.setListenflag(1);

					startVoicePlay();

					voicePlayer.play(model);
					// Incoming msgType 1 messages send a read acknowledgement the first time they
					// are played; the tag set to 1 stops repeats.
					if (model.getMsgType() == 1
							&& model.getFromToFlag() == 1
							&& model.getYhbyReadTag() == 0) {
						messageSend.sendYhbyRead(model);
						model.setYhbyReadTag(1);
					}
				}
			}
		}
	}

	/**
	 * Link span for robot text. LinkTouchMovementMethod toggles its pressed state, and its click
	 * either opens a chat, opens a document or sends the link as a robot question.
	 */
	class MyURLSpan extends ClickableSpan {

		private boolean mIsPressed;
		private int mNormalTextColor;
		private int mPressedBackgroundColor;
		private int mPressedTextColor;
		private ChatContentModel contentModel;
		private int beginIndex = 0; // 开始截取的位置
		private int endIndex = 0; // 结束截取的位置
		private String url;

		MyURLSpan(String url, ChatContentModel contentModel) {
			this.url = url;
			this.contentModel = contentModel;
		}

		public void setPressed(boolean isSelected) {
			mIsPressed = isSelected;
		}

		@Override
		public void updateDrawState(TextPaint drawState) {
			super.updateDrawState(drawState);
			// Gray while pressed and blue otherwise, always underlined, with no background.
			drawState.setColor(mIsPressed ? Color.GRAY : Color.BLUE);
			drawState.bgColor = 0;
			drawState.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {
			try {

				// Agent messages open a one-to-one chat with the user id the store maps from the
				// link text. Links containing .pdf or .docx are opened from the message content.
				// All other links go back to the screen as robot questions. Any exception is
				// caught and printed.
				if (contentModel.getAgent_flag() == 1) {
					Intent intent = new Intent(getContext(), ChatActivity.class);
					intent.putExtra("chatid", chatDao.getUserId(url));
					intent.putExtra("subject", url);
					intent.putExtra("origin", 2);
					intent.putExtra("chattype", 0);
					getContext().startActivity(intent);

				} else if (url.contains(".pdf") || url.contains(".docx")) {
					beginIndex = contentModel.getContent().lastIndexOf("http:");

					endIndex = contentModel.getContent().lastIndexOf(
							"target=\"_blank\">") - 2;

					Uri uri = Uri.parse(contentModel.getContent().substring(
							beginIndex, endIndex));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					mContext.startActivity(intent);
				} else {
					messageSend.sendRobotClick(url);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 重新处理连接文本的点击事件
	 * 
	 */
	class LinkTouchMovementMethod extends LinkMovementMethod {

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			// Always returns true, so the TextView's own touch handling does not run. Press state
			// is tracked across DOWN, MOVE and UP or CANCEL.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mPressedSpan = getPressedSpan(widget, buffer, event);
				if (mPressedSpan != null) {
					mPressedSpan.setPressed(true);
					Selection.setSelection(buffer, buffer
							.getSpanStart(mPressedSpan), buffer
							.getSpanEnd(mPressedSpan));
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				MyURLSpan touchedSpan = getPressedSpan(widget, buffer, event);
				if (mPressedSpan != null && touchedSpan != mPressedSpan) {
					mPressedSpan.setPressed(false);
					mPressedSpan = null;
					Selection.removeSelection(buffer);
				}
			} else {
				if (mPressedSpan != null) {
					mPressedSpan.setPressed(false);
					// Only the release of a span that is still pressed calls super, which performs
					// the click; moving onto another span cancels the click.
					super.onTouchEvent(widget, buffer, event);
				}
				mPressedSpan = null;
				Selection.removeSelection(buffer);
			}
			return true;
		}

		private MyURLSpan getPressedSpan(TextView widget,
				Spannable spannable, MotionEvent event) {

			// Converts the touch to a text offset: subtract padding, add scroll, then find the
			// line from y and the offset from x. Example: a touch at x=50 with 10 px of left
			// padding and no scroll is looked up at x=40 on that line.
			int x = (int) event.getX();
			int y = (int) event.getY();

			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			// A zero-width range at the offset returns spans covering that character; the first
			// one found is used.
			MyURLSpan[] link = spannable.getSpans(off, off, MyURLSpan.class);
			MyURLSpan touchedSpan = null;
			if (link.length > 0) {
				touchedSpan = link[0];
			}
			return touchedSpan;
		}
	}

	/**
	 * 文件点击事件
	 * 
	 */
	private class AttachmentClick implements OnClickListener {

		private ChatContentModel model;

		public AttachmentClick(ChatContentModel contentModel) {

			this.model = contentModel;
		}

		@Override
		public void onClick(View v) {

			// No card stops at once. If the file is not local but has a URL, it is downloaded:
			// refused with no network, and confirmed first on mobile data.
			if (!FileHelper.isSDCardMounted()) {
				Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
				return;
			}

			if (TextUtils.isEmpty(model.getAttachment())
					&& !TextUtils.isEmpty(model.getAttachmentUrl())) {

				if (NetworkUtil.isNetworkAvailable().equals("none")) {

					Toast.makeText(getContext(), "无法下载附件,请检查网络配置",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (NetworkUtil.isNetworkAvailable().equals("mobile")) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							getContext());
					String message = mContext.getResources().getString(
							R.string.network_type_hint);
					// network_type_hint is a format string that takes the attachment name.
					builder.setMessage(String.format(message,
							model.getAttachmentName()));
					builder.setTitle(mContext.getResources().getString(
							R.string.hint));
					builder.setPositiveButton(mContext.getResources().getString(
							R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							downloadChatContent(model);
						}
					});
					builder.setNegativeButton(mContext.getResources().getString(
							R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else {

					downloadChatContent(model);
				}
			} else {
				if (!TextUtils.isEmpty(model.getAttachment())) {
					File fileCache = new File(model.getAttachment());
					Intent intent = null;
					if (!fileCache.exists()) // 文件不存在
					{
						Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT)
								.show();
						return;
					}

					// Opens a local file by its extension, testing the resource arrays in order:
					// image, web, package, audio, video, text, PDF, Word, Excel, PowerPoint. The
					// first match wins, and a failure to start the intent is reported by a toast.
					String end = fileCache.toString();
					try {
						// 图片浏览
						if (checkEndsWithInStringArray(end, getContext()
								.getResources().getStringArray(
										R.array.fileEndingImage))) {
							// Images open in ImageViewActivity here, while the file long-press
							// menu opens ImageViewPageActivity with the same extras.
							intent = new Intent(getContext(),
									ImageViewActivity.class);
							intent.putExtra(
									ImageViewPageActivity.IMAGE_SOURCE_TYPE,
									ImageViewPageActivity.IMAGE_SOURCE_FILE);
							intent.putExtra(
									ImageViewPageActivity.IMAGE_SOURCE_SOURCE,
									model.getAttachment());
							intent.putExtra(
									ImageViewPageActivity.IMAGE_SOURCE_ID,
									model.getId());
							getContext().startActivity(intent);

							// 网页浏览
						} else if (checkEndsWithInStringArray(end, getContext()
								.getResources().getStringArray(
										R.array.fileEndingWebText))) {
							intent = OpenFiles.getHtmlFileIntent(fileCache);
							getContext().startActivity(intent);

							// 安装文件
						} else if (checkEndsWithInStringArray(end, getContext()
								.getResources().getStringArray(
										R.array.fileEndingPackage))) {
							intent = OpenFiles.getApkFileIntent(getContext(),
									fileCache);
							getContext().startActivity(intent);
						} else if (checkEndsWithInStringArray(end, getContext()
								.getResources().getStringArray(
										R.array.fileEndingAudio))) {
							intent = OpenFiles.getAudioFileIntent(getContext(),
									fileCache);
							getContext().startActivity(intent);
						} else if (checkEndsWithInStringArray(end, getContext()
								.getResources().getStringArray(
										R.array.fileEndingVideo))) {
							intent = OpenFiles.getVideoFileIntent(getContext(),
									fileCache);
							getContext().startActivity(intent);
						} else if (checkEndsWithInStringArray(end, getContext()
								.getResources().getStringArray(
										R.array.fileEndingText))) {
							intent = OpenFiles.getTextFileIntent(getContext(),
									fileCache);
							getContext().startActivity(intent);
						} else if (checkEndsWithInStringArray(end, getContext()
								.getResources().getStringArray(
										R.array.fileEndingPdf))) {
							intent = OpenFiles.getPdfFileIntent(getContext(),
									fileCache);
							getContext().startActivity(intent);
						} else if (checkEndsWithInStringArray(end, getContext()
								.getResources().getStringArray(
										R.array.fileEndingWord))) {
							intent = OpenFiles.getWordFileIntent(getContext(),
									fileCache);
							getContext().startActivity(intent);
						} else if (checkEndsWithInStringArray(end, getContext()
								.getResources().getStringArray(
										R.array.fileEndingExcel))) {
							intent = OpenFiles.getExcelFileIntent(getContext(),
									fileCache);
							getContext().startActivity(intent);
						} else if (checkEndsWithInStringArray(end, getContext()
								.getResources().getStringArray(
										R.array.fileEndingPPT))) {
							intent = OpenFiles.getPPTFileIntent(getContext(),
									fileCache);
							getContext().startActivity(intent);
						} else {
							Toast.makeText(getContext(), "无法打开，请安装相应的软件！",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(getContext(), "无法打开，请安装相应的软件！",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		}
	}

	/**
	 * SpannableString 超链接
	 * 
	 * @param text
	 * @return
	 */

	private SpannableString getClickableSpan(String text) {
		// Exceptions from span setting are printed, and the text is returned with whatever spans
		// were set before the failure.
		SpannableString string = new SpannableString(text);
		try {
			setSpanRecursive(string, 0, text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return string;
	}

	private void setSpanRecursive(SpannableString string, int start, String text)
			throws Exception {

		// Each call links the first marker in text and recurses on the rest. start is where text
		// begins inside the whole string, and every span offset is shifted by it.
		if (!text.contains(ZXMOBILEOA)) {
			return;
		}
		String prefix = "";
		String link = "";
		try {
			// link is the marker plus what follows it, cut at the first newline, then space, then
			// comma. Example: 'Go ' + ZXMOBILEOA + 'a/b, now' gives prefix 'Go ' and link
			// ZXMOBILEOA + 'a/b'; the span starts at 3, and the remainder ', now' has no marker,
			// so the recursion ends.
			prefix = text.split(ZXMOBILEOA)[0];
			link = ZXMOBILEOA + text.split(ZXMOBILEOA)[1];

			// 获取截断字符
			if (link.contains("\n")) {
				link = link.split("\\n")[0];
			}
			if (link.contains(" ")) {
				link = link.split(" ")[0];
			}
			if (link.contains(",")) {
				link = link.split(",")[0];
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		int linkStart = prefix.length();
		int linkEnd = link.length() + linkStart;

		int addstart = start + linkStart;
		int addend = link.length() + addstart;
		string.setSpan(new Clickable(mContext, link), addstart, addend,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// linkEnd equals linkStart only when link is empty, and then the recursion stops.
		if (linkEnd != linkStart)
		{
			int newStart = linkEnd;
			String newText = text.substring(newStart);
			if (newText != null && !"".equals(newText)) {
				setSpanRecursive(string, addend, newText);
			}
		}
	}

	class Clickable extends ClickableSpan {

		private Context context;
		private String urlString;

		public Clickable(Context context, String url) {

			this.context = context;
			this.urlString = url;
		}

		/**
		 * Sends the link text in an in-app broadcast; the receiver decides what to do with it.
		 */
		@Override
		public void onClick(View widget) {
			System.out.println("content" + " splitStrEnd=============>>>" + urlString);
			Intent wxIntent = new Intent("com.zx.huaxia.im.sendmsg");
			wxIntent.setPackage(context.getPackageName());
			wxIntent.putExtra("content", urlString);
			context.sendBroadcast(wxIntent);
		}

	}

	private String statuToString(int status) // 消息状态
	{
		// Text label for send flags 0, 1, 2, 4 and 9; any other value gives null.
		if (status == 0) {
			return "已发送_0";
		} else if (status == 1) {
			return "未发送_1";
		} else if (status == 2) {
			return "发送失败_2";
		} else if (status == 4) {
			return "内容上传中_4";
		} else if (status == 9) {
			return "发送无效，用户虚拟组发送消息时_9";
		}

		return null;
	}

	@Override
	public int getViewTypeCount() {

		// Must be greater than the largest index getItemViewType returns (18), because ListView
		// keeps one recycle pool per type.
		return 19;
	}

	public View getViewMap(int position) {

		// Returns the highlighted row stored for a position, or null if none was stored.
		return mapView.get(position);

	}

	/**
	 * 生成下载地址的签名参数
	 */
	public static String new_newUrlSuffix_down() {
		// Builds a signed query suffix. t is the stored server time plus the elapsed realtime
		// since it was stored, divided by 1000, so it is in seconds. Example: server time 1000
		// with 30000 ms elapsed gives t=1030. mdkey is the lower-cased MD5 of userid, t, a fresh
		// GUID and a fixed salt, and the suffix starts with '&' so it is appended to an existing
		// query.
		String userid = "" + ECloudApp.i().getLoginInfo().getUserid();
		String time = "" + (ECloudApp.i().getServerCurrentTime()
				+ (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()) / 1000L);
		String guid = Encript.getGUID();
		String mdkey = Encript.md5(userid + time + guid + "URL_SIGN_SALT_PLACEHOLDER").toLowerCase();
		String suffix = "&userid=" + userid;
		suffix = suffix + "&t=" + time;
		suffix = suffix + "&guid=" + guid;
		return suffix + "&mdkey=" + mdkey;
	}

	private void addView(ViewGroup group, View view) {
		// A null group or view is ignored.
		if (group != null && view != null) {
			group.addView(view);
		}
	}

	private String getExtension(String name) {
		// Returns the last extension with its dot, lower-cased, or '' when there is no dot or the
		// dot is first or last. Example: 'Report.PDF' gives '.pdf'; '.bashrc' and 'name.' give ''.
		int index = name.lastIndexOf('.');
		return index > 0 && index < name.length() - 1 ? name.substring(index)
				.toLowerCase() : "";
	}

	private long getFileSize(File file) throws Exception {
		long size;
		// A missing file is created empty and reported as 0; an existing file reports
		// FileInputStream.available().
		if (file.exists()) {
			size = new FileInputStream(file).available();
		} else {
			file.createNewFile();
			size = 0L;
		}
		return size;
	}

	/**
	 * 发送已读回执
	 * 
	 */
	private class ReceiptClickListener implements OnClickListener {
		private ChatContentModel model;

		public ReceiptClickListener(ChatContentModel chatContentModel) {

			this.model = chatContentModel;
		}

		@Override
		public void onClick(View v) {

			// Sends the receipt through the screen; the label text updates on a later bind.
			messageSend.sendReceipt(model);
		}
	}

	/**
	 * HTML template with one %s slot, rendered in red on a new line.
	 */
	private static String receiptStr = "<br/><font color='red'>(%s要求发送已读回执)</font>";

	class ChatCellOnTouchListener implements OnTouchListener {

		private ChatContentModel model;
		private int position;

		public ChatCellOnTouchListener(ChatContentModel contentModel, int position) {
			this.model = contentModel;
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			Log.i("", "onTouch  1");
			// Two ACTION_DOWN events within 1000 ms open the full content in
			// ShowBigContentActivity, unless it contains 'href='. The counter resets after every
			// second tap. Example: taps at 0 and 600 ms open the view; taps at 0 and 1400 ms only
			// reset, and the next tap starts a new pair.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				String content = model.getContent();
				count++;
				if (count == 1) {
					firClick = System.currentTimeMillis();
					Log.i("", "onTouch  2");
				} else if (count == 2) {
					Log.i("", "onTouch  3");
					secClick = System.currentTimeMillis();
					if (secClick - firClick < 1000) {
						// 双击事件
						try {
							Log.i("", "onTouch  4:" + content);
							if (!content.contains("href=")) {
								Intent intent = new Intent(v.getContext(),
										ShowBigContentActivity.class);
								intent.putExtra("content", content);
								v.getContext().startActivity(intent);
							}
						} catch (Exception e) {
						}
					}
					count = 0;
					firClick = 0;
					secClick = 0;
				}
			}

			return false;
		}
	}

	class ChatImageTextCellLongClickListener implements OnLongClickListener {
		private ChatContentModel model;
		private ChatItemSingleImageTextHolder singleImgText;
		private int position;

		public ChatImageTextCellLongClickListener(ChatItemSingleImageTextHolder singleImgText,
				ChatContentModel contentModel, int position) {
			this.model = contentModel;
			this.position = position;
			this.singleImgText = singleImgText;
		}

		@Override
		public boolean onLongClick(View v) {

			// Menu for single image-text rows: delete and forward, plus revoke for right-hand rows
			// inside the revoke window outside robot chats.
			View dialogView = View.inflate(mContext, R.layout.im_dialog_list, null);
			final Dialog dialog = new Dialog(mContext, R.style.white_dialog);
			dialog.setCancelable(true);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.addContentView(dialogView, new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			dialog.show();

			final TextView tvTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
			ListView listView = (ListView) dialogView.findViewById(R.id.dialog_content_listview);
			tvTitle.setText(ChatActivity.subject);

			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
					R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
			adapter.add(mContext.getResources().getString(R.string.delete_lable)); // 删除
			adapter.add(mContext.getResources().getString(R.string.forwarding)); // 消息转发

			if (model.getFromToFlag() == 2
					&& model.getContenttype() == RobotMessage.SINGLE_IMAGE_TEXT_TYPE) {

				long beforeMinute = NotifyUtil.getBeforeMinute(model.getChattime());
				System.out.println("beforeMinute===>>>" + beforeMinute);
				if (isRevoke(model) && !isRobot) {
					adapter.add(mContext.getResources().getString(R.string.revoke)); // 消息撤回
				}
			}

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Revoke here is local only: the row's contenttype is set to 0 in
					// im_chat_content by msg_id on the writable database, and the screen is told
					// to refresh that position. Other choices go to onLongClick by label.
					if (mContext.getResources().getString(R.string.revoke)
							.equals(adapter.getItem(position))) { // 撤回的消息
						DatabaseHelper helper = DatabaseHelper.getInstance(mContext);
						ContentValues values = new ContentValues();
						values.put("contenttype", 0);
						helper.getWritableDatabase("DATABASE_PASSWORD_PLACEHOLDER").update(
								"im_chat_content",
								values, "msg_id = ?",
								new String[] { model.getMsgid() + "" });

						messageSend.onSingleImgText(ChatImageTextCellLongClickListener.this.position);
						dialog.dismiss();

					} else {
						String item = adapter.getItem(position);
						messageSend.onLongClick(item,
								ChatImageTextCellLongClickListener.this.position);
						dialog.dismiss();
					}
				}
			});

			return true;
		}
	}

	private boolean isRevoke(ChatContentModel model) {
		// Needs purview 11 on the login. With no stored ranktimestamp (0), getBeforeMinute must be
		// at most 5. Otherwise getBeforeSecond must be at most the stored value; example: 120
		// allows 90 but not 150.
		long beforeMinute = NotifyUtil.getBeforeMinute(model.getChattime());
		System.out.println("beforeMinute===>>>" + beforeMinute);
		long beforeSecond = NotifyUtil.getBeforeSecond(model.getChattime());
		System.out.println("beforeSecond===>>>" + beforeSecond);
		if (app.getLoginInfo().containsPurview(11)) {

			SharedPreferences sharedPreferences = getContext().getSharedPreferences(
					(mContext.getResources().getString(R.string.packagename)), Context.MODE_PRIVATE);
			int time = sharedPreferences.getInt("ranktimestamp", 0);
			if (time == 0) {
				if (beforeMinute <= 5) {
					return true;
				}
			} else {
				if (beforeSecond <= time) {
					return true;
				}
			}
		}

		return false;
	}

	class ChatVoiceCellLongClickListener implements OnLongClickListener {

		private ChatContentModel model;
		private int position;

		public ChatVoiceCellLongClickListener(ChatContentModel contentModel,
				int position) {
			this.model = contentModel;
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			View dialogView = View.inflate(mContext, R.layout.im_dialog_list, null);
			final Dialog dialog = new Dialog(mContext, R.style.white_dialog);
			dialog.setCancelable(true);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.addContentView(dialogView, new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			dialog.show();

			final TextView tvTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
			ListView listView = (ListView) dialogView.findViewById(R.id.dialog_content_listview);
			tvTitle.setText(ChatActivity.subject);

			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
					R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
			SharedPreferences sharePreferences = getContext().getSharedPreferences(
					getContext().getResources().getString(R.string.packagename),
					Context.MODE_PRIVATE);

			// The first entry depends on the audioincall setting: use_tt_mode when it is on,
			// use_ysq_mode when off. The screen receives the label through onLongClick.
			boolean audioincall = sharePreferences
					.getBoolean("audioincall", false);
			if (audioincall) {

				adapter.add(mContext.getResources().getString(R.string.use_tt_mode));
			} else {

				adapter.add(mContext.getResources().getString(R.string.use_ysq_mode));
			}
			adapter.add(mContext.getResources().getString(R.string.delete_lable)); // 删除
			// Revoke is offered only for own messages inside the revoke window, and never in robot
			// chats.
			if (model.getFromToFlag() == 2 && isRevoke(model) && !isRobot) {
				adapter.add(mContext.getResources().getString(R.string.revoke)); // 消息撤回
			}

			// Voice-to-text is always the last entry.
			adapter.add(mContext.getResources().getString(R.string.voicetotext));

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String item = adapter.getItem(position);
					messageSend.onLongClick(item, ChatVoiceCellLongClickListener.this.position);
					dialog.dismiss();
				}
			});

			return true;
		}
	}

	class ChatFileCellLongClickListener implements OnLongClickListener {

		private ChatContentModel model;
		private int position;

		public ChatFileCellLongClickListener(ChatContentModel contentModel,
				int position) {
			this.model = contentModel;
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			View dialogView = View.inflate(mContext, R.layout.im_dialog_list, null);
			final Dialog dialog = new Dialog(mContext, R.style.white_dialog);
			dialog.setCancelable(true);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.addContentView(dialogView, new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			dialog.show();

			final TextView tvTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
			ListView listView = (ListView) dialogView.findViewById(R.id.dialog_content_listview);
			tvTitle.setText(ChatActivity.subject);

			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
					R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
			adapter.add(mContext.getResources().getString(R.string.delete_lable)); // 删除
			adapter.add(mContext.getResources().getString(R.string.forwarding)); // 消息转发
			if (model.getFromToFlag() == 2 && isRevoke(model) && !isRobot) {
				adapter.add(mContext.getResources().getString(R.string.revoke)); // 消息撤回
			}
			// Open for a local file, Download otherwise.
			if (model.getAttachment() != null
					&& !TextUtils.isEmpty(model.getAttachment())) {
				adapter.add(mContext.getResources().getString(R.string.open));
			} else {
				adapter.add(mContext.getResources().getString(R.string.down));
			}

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String item = (String) parent.getAdapter().getItem(position);
					// Labels are compared with the literal strings '打开' and '下载', so R.string.open
					// and R.string.down must have exactly these texts for these branches to run;
					// any other label goes to onLongClick.
					if (item.equals("打开")) {
						if (!FileHelper.isSDCardMounted()) { // 判断SD卡是否存在
							Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						if (TextUtils.isEmpty(model.getAttachment()) == false) // 文件存放路径
						{

							File fileCache = new File(model.getAttachment());
							if (fileCache.exists() == false) // 文件不存在
							{
								Toast.makeText(getContext(), "文件不存在",
										Toast.LENGTH_SHORT).show();
								return;
							}

							Intent intent = null;
							String end = fileCache.toString();
							try {
								// 图片浏览
								if (checkEndsWithInStringArray(
										end,
										getContext().getResources()
												.getStringArray(
														R.array.fileEndingImage))) {
									intent = new Intent(getContext(),
											ImageViewPageActivity.class);
									intent.putExtra(
											ImageViewPageActivity.IMAGE_SOURCE_TYPE,
											ImageViewPageActivity.IMAGE_SOURCE_FILE);
									intent.putExtra(
											ImageViewPageActivity.IMAGE_SOURCE_SOURCE,
											model.getAttachment());
									intent.putExtra(
											ImageViewPageActivity.IMAGE_SOURCE_ID,
											model.getId());
									getContext().startActivity(intent);

									// 网页浏览
								} else if (checkEndsWithInStringArray(
										end,
										getContext()
												.getResources()
												.getStringArray(
														R.array.fileEndingWebText))) {
									intent = OpenFiles.getHtmlFileIntent(fileCache);
									getContext().startActivity(intent);

									// 安装文件
								} else if (checkEndsWithInStringArray(
										end,
										getContext()
												.getResources()
												.getStringArray(
														R.array.fileEndingPackage))) {
									intent = OpenFiles.getApkFileIntent(getContext(),
											fileCache);
									getContext().startActivity(intent);
								} else if (checkEndsWithInStringArray(
										end,
										getContext()
												.getResources()
												.getStringArray(
														R.array.fileEndingAudio))) {
									intent = OpenFiles.getAudioFileIntent(getContext(),
											fileCache);
									getContext().startActivity(intent);
								} else if (checkEndsWithInStringArray(
										end,
										getContext()
												.getResources()
												.getStringArray(
														R.array.fileEndingVideo))) {
									intent = OpenFiles.getVideoFileIntent(getContext(),
											fileCache);
									getContext().startActivity(intent);
								} else if (checkEndsWithInStringArray(
										end,
										getContext()
												.getResources()
												.getStringArray(
														R.array.fileEndingText))) {
									intent = OpenFiles.getTextFileIntent(getContext(),
											fileCache);
									getContext().startActivity(intent);
								} else if (checkEndsWithInStringArray(
										end,
										getContext()
												.getResources()
												.getStringArray(
														R.array.fileEndingPdf))) {
									intent = OpenFiles.getPdfFileIntent(getContext(),
											fileCache);
									getContext().startActivity(intent);
								} else if (checkEndsWithInStringArray(
										end,
										getContext()
												.getResources()
												.getStringArray(
														R.array.fileEndingWord))) {
									intent = OpenFiles.getWordFileIntent(getContext(),
											fileCache);
									getContext().startActivity(intent);
								} else if (checkEndsWithInStringArray(
										end,
										getContext()
												.getResources()
												.getStringArray(
														R.array.fileEndingExcel))) {
									intent = OpenFiles.getExcelFileIntent(getContext(),
											fileCache);
									getContext().startActivity(intent);
								} else if (checkEndsWithInStringArray(
										end,
										getContext()
												.getResources()
												.getStringArray(
														R.array.fileEndingPPT))) {
									intent = OpenFiles.getPPTFileIntent(getContext(),
											fileCache);
									getContext().startActivity(intent);
								} else {
									Toast.makeText(getContext(), "无法打开，请安装相应的软件！",
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								Toast.makeText(getContext(), "无法打开，请安装相应的软件！",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else if (item.equals("下载")
							&& TextUtils.isEmpty(model.getAttachment())
							&& !TextUtils.isEmpty(model.getAttachmentUrl())) {
						// Download runs only when the file is still not local but has a URL; with
						// mobile data the user confirms first.
						if (NetworkUtil.isNetworkAvailable().equals("none")) {

							Toast.makeText(getContext(), "无法下载附件,请检查网络配置",
									Toast.LENGTH_SHORT).show();
							return;
						} else if (NetworkUtil.isNetworkAvailable().equals(
								"mobile")) {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									getContext());
							String message = mContext.getResources().getString(
									R.string.network_type_hint);
							builder.setMessage(String.format(message,
									model.getAttachmentName()));
							builder.setTitle(mContext.getResources().getString(
									R.string.hint));
							builder.setPositiveButton(mContext.getResources()
									.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											downloadChatContent(model);
										}
									});
							builder.setNegativeButton(mContext.getResources()
									.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						} else {

							downloadChatContent(model);
						}
					} else {
						String item1 = adapter.getItem(position);
						messageSend.onLongClick(item1,
								ChatFileCellLongClickListener.this.position);
					}
					dialog.dismiss();
				}
			});

			return true;
		}
	}
	
	/** 点击图片事件
	 *
	 */
	class ChatCellClickListener implements OnClickListener {

		private ChatContentModel contentModel;
		private ChatItemVideoHolder holder;

		public ChatCellClickListener(ChatContentModel contentModel) {

			this.contentModel = contentModel;
		}

		public ChatCellClickListener(ChatContentModel contentModel,
				ChatItemVideoHolder holder) {

			this.contentModel = contentModel;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Robot rows always open ImageViewPageActivity with the robot flag extra. The
			// isToOther check below then still runs.
			if (contentModel.getRobot_flag() == 1) {
				Intent intent = new Intent(mContext, ImageViewPageActivity.class);
				intent.putExtra(ImageViewPageActivity.IMAGE_SOURCE_TYPE,
						ImageViewPageActivity.IMAGE_SOURCE_FILE);
				intent.putExtra(ImageViewPageActivity.IMAGE_SOURCE_SOURCE,
						contentModel.getAttachment());
				intent.putExtra(ImageViewPageActivity.IMAGE_SOURCE_ID,
						contentModel.getId());
				intent.putExtra("robot_fiag", contentModel.getRobot_flag());
				mContext.startActivity(intent);

			}
			// When set, the static isToOther flag swallows this click once and is cleared.
			if (ChatActivity.isToOther == true) {

				ChatActivity.isToOther = false;
			} else {
				// A non-robot image opens the viewer only when its file is local.
				if (contentModel.getRobot_flag() == 0
						&& contentModel.getContenttype() == 1) {

					if (!TextUtils.isEmpty(contentModel.getAttachment())) {

						Intent intent = new Intent(mContext, ImageViewPageActivity.class);
						intent.putExtra(ImageViewPageActivity.IMAGE_SOURCE_TYPE,
								ImageViewPageActivity.IMAGE_SOURCE_FILE);
						intent.putExtra(ImageViewPageActivity.IMAGE_SOURCE_SOURCE,
								contentModel.getAttachment());
						intent.putExtra(ImageViewPageActivity.IMAGE_SOURCE_ID,
								contentModel.getId());
						mContext.startActivity(intent);

					}
				}
				// Video: download if not local, confirmed first on mobile data; otherwise open
				// with the system video intent.
				if (contentModel.getContenttype() == 3) {
					if (!FileHelper.isSDCardMounted()) {
						Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT)
								.show();
						return;
					}

					if (TextUtils.isEmpty(contentModel.getAttachment())
							&& !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
						if (NetworkUtil.isNetworkAvailable().equals("none")) {
							Toast.makeText(getContext(), "无法下载附件,请检查网络配置",
									Toast.LENGTH_SHORT).show();
							return;
						} else if (NetworkUtil.isNetworkAvailable().equals("mobile")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getContext());
							String message = mContext.getResources().getString(
									R.string.network_type_hint);
							builder.setMessage(String.format(message,
									contentModel.getAttachmentName()));
							builder.setTitle(mContext.getResources().getString(
									R.string.hint));
							builder.setPositiveButton(mContext.getResources()
									.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// holder is never null here, because only video rows,
											// the only rows with content type 3, pass it.
											if (contentModel.getSendflag() != 100) {
												holder.getIvloadingBar()
														.setVisibility(
																View.VISIBLE);
												downloadChatContent(contentModel);
											}
										}
									});
							builder.setNegativeButton(mContext.getResources()
									.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						} else {
							if (contentModel.getSendflag() != 100) {
								holder.getIvloadingBar().setVisibility(
										View.VISIBLE);
								downloadChatContent(contentModel);
							}
						}
					} else {
						Intent intent = OpenFiles.getVideoFileIntent(getContext(),
								new File(contentModel.getAttachment()));
						mContext.startActivity(intent);
					}
				}

			}
		}
	}

	class ChatCellLongClickListener implements OnLongClickListener {
		private ChatContentModel model;
		private int position;

		public ChatCellLongClickListener(ChatContentModel contentModel,
				int position) {
			this.model = contentModel;
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {

			View dialogView = View.inflate(mContext, R.layout.im_dialog_list, null);
			final Dialog dialog = new Dialog(mContext, R.style.white_dialog);
			dialog.setCancelable(true);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.addContentView(dialogView, new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			dialog.show();

			final TextView tvTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
			ListView listView = (ListView) dialogView.findViewById(R.id.dialog_content_listview);
			tvTitle.setText(ChatActivity.subject);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
					R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
			// Copy and forward are offered for text, long text, image and video. Resend appears
			// when the message is unsent or failed, and delete always.
			if (model.getContenttype() == 0
					|| model.getContenttype() == 7
					|| model.getContenttype() == 1
					|| model.getContenttype() == 3) { // 文本消息
				adapter.add(mContext.getResources().getString(R.string.copy)); // 文本复制
			}
			if (model.getSendflag() == 2
					|| model.getSendflag() == 1) {
				adapter.add(mContext.getResources().getString(R.string.resend_full)); // 消息重发
			}

			adapter.add(mContext.getResources().getString(R.string.delete_lable)); // 删除

			if (model.getContenttype() == 0
					|| model.getContenttype() == 7
					|| model.getContenttype() == 1
					|| model.getContenttype() == 3) { // 消息
				adapter.add(mContext.getResources().getString(R.string.forwarding)); // 消息转发
			}

			// 自己发送的消息才显示撤回
			if (model.getContenttype() == 0
					|| model.getContenttype() == 7
					|| model.getContenttype() == 1
					|| model.getContenttype() == 3) { // 消息

				// Revoke appears for own messages of those four types inside the window from
				// isRevoke, never in robot chats.
				if (model.getFromToFlag() == 2
						&& (model.getContenttype() == 0
								|| model.getContenttype() == 7
								|| model.getContenttype() == 1 || model
								.getContenttype() == 3))
				{ // 消息

					long beforeMinute = NotifyUtil.getBeforeMinute(model.getChattime());
					System.out.println("beforeMinute===>>>" + beforeMinute);
					if (isRevoke(model) && !isRobot) {
						adapter.add(mContext.getResources().getString(R.string.revoke)); // 消息撤回
					}
				}
			}

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String item = adapter.getItem(position);
					messageSend.onLongClick(item, ChatCellLongClickListener.this.position);
					dialog.dismiss();
				}
			});

			return true;
		}
	}

	/**
	 * 获取时间
	 * 
	 * @param time
	 * @return
	 */
	private String formatTime(int time) {
		// time is in seconds since the epoch and is formatted as 'yyyy MM/dd HH:mm'. It is then
		// cut to 'HH:mm' for today or 'MM/dd HH:mm' for the current year, and older times keep the
		// year. 0 or a negative value gives ''.
		SimpleDateFormat simpledateformat = new SimpleDateFormat(
				"yyyy MM/dd HH:mm");
		String str_time = "";
		if (time > 0) {
			str_time = simpledateformat.format(new Date(time * 1000l));
		}
		// Guards the parsing below; the empty string from a non-positive time fails this test.
		if (str_time.indexOf(" ") == -1 || str_time.indexOf("/") == -1) {
			return "";
		}

		Calendar cal = Calendar.getInstance();
		int nowYear = cal.get(Calendar.YEAR);
		int nowMonth = cal.get(Calendar.MONTH) + 1;
		int nowDay = cal.get(Calendar.DAY_OF_MONTH);

		int year = Integer.valueOf(str_time.substring(0, str_time.indexOf(" ")));
		int month = Integer.valueOf(str_time.substring(str_time.indexOf(" ") + 1,
				str_time.indexOf("/")));
		int day = Integer.valueOf(str_time.substring(str_time.indexOf("/") + 1,
				str_time.lastIndexOf(" ")));

		// Today is matched on year, month and day together; the same day of the month in another
		// month falls to the year check.
		if (nowYear == year && nowMonth == month && nowDay == day) {
			str_time = str_time.substring(str_time.lastIndexOf(" ") + 1);
		} else if (nowYear == year) {
			str_time = str_time.substring(str_time.indexOf(" ") + 1);
		}

		return str_time;
	}

	private ImageGetter imageGetter = new ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			// Only names in name_face_mapping get a drawable, with bounds 10 px smaller than its
			// intrinsic size in each direction; unknown names return null.
			if (ConstantModel.name_face_mapping.containsKey(source)) {
				drawable = mContext.getResources().getDrawable(
						ConstantModel.name_face_mapping.get(source));

				drawable.setBounds(0, 0, drawable.getIntrinsicWidth() - 10,
						drawable.getIntrinsicHeight() - 10);
			}
			return drawable;
		}
	};

	private class YhbyListener implements OnClickListener {
		private ChatContentModel contentModel;

		public YhbyListener(ChatContentModel chatContentModel) {

			this.contentModel = chatContentModel;
		}

		@Override
		public void onClick(View v) {

			// Opens the receiver list for this message, passing chat id, row id, message id, chat
			// type and date.
			Intent intent = new Intent(mContext, ChatReceiverListActivity.class);
			intent.putExtra("chatid", contentModel.getChatid());
			intent.putExtra("_id", contentModel.getId());
			intent.putExtra("msgid", String.valueOf(contentModel.getMsgid()));
			intent.putExtra("chattype", chatType);
			intent.putExtra("chattime", contentModel.getChatdate());
			mContext.startActivity(intent);
		}
	}
	
	/***
	 * 用户头像长按
	 * 
	 *
	 */
	private class AlbumOnLongClick implements OnLongClickListener {
		private String username;

		public AlbumOnLongClick(String name) {

			this.username = name;
		}

		@Override
		public boolean onLongClick(View v) {

			// Asks the screen to start a reply to this user; returning true keeps the avatar's
			// click from also firing.
			messageSend.sendReply(username);
			return true;
		}
	}

}
