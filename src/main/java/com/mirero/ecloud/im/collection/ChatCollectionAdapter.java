/*
 * Shows a user's saved chat messages as swipeable list rows and fetches any missing attachments in
 * the background. getView maps each item to one of eight view types. It binds the sender's avatar,
 * a title, a compact date and the content for that type. Content not yet on local storage is
 * queued with the CollectionContentDownLoad. Its callbacks (onComplete, onTransferred) post
 * Messages to DownloaderHandler, which redraws the row if it is still on screen. Avatars, images
 * and video first frames share one soft-reference bitmap cache, which onDestroy recycles and
 * clears. Voice rows are played through the shared VoicePlayer, whose callbacks reset the audio
 * mode and the playing icon.
 */
package com.mirero.ecloud.im.collection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.NetworkUtil;
import com.mirero.ecloud.im.activity.ContactViewActivity;
import com.mirero.ecloud.im.activity.adapter.MutiImageTextAdapter;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemNoticeHolder;
import com.mirero.ecloud.im.video.TextureVideoView;
import com.mirero.ecloud.model.Article;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.RobotMessage;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.EmoticonRegexp;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;
import com.mirero.ecloud.utils.OpenFiles;
import com.mirero.ecloud.utils.ScreenshotRegexp;
import com.mirero.ecloud.utils.VoicePlayer;
import com.mirero.ecloud.utils.mListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ChatCollectionAdapter extends ArrayAdapter<ChatFavoriteModel> implements CollectionContentDownLoad.CollectionDownloadListener,VoicePlayer.VoiceCallback{

	/**
	 * Static, so all adapter instances share it. The last constructor call decides which list the
	 * click handlers and the static DownloaderHandler read and write by position.
	 */
	private static List<ChatFavoriteModel> listData;
	private LayoutInflater mInflater;
	private OrganizationDAO dao;
	private ChatDAO chatDao;
	private ListView listView;
	/**
	 * Keyed both by sender id strings (avatars) and by local file paths (images and video frames).
	 * Soft references let the VM reclaim bitmaps, so every read must handle a null get().
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	private CollectionContentDownLoad contentDownLoad;
	private VoicePlayer voicePlayer;
	private ChatFavoriteModel voiceContentMode;
	private AnimationDrawable animationDrawable;
	/**
	 * Static so the static DownloaderHandler can decode downloaded images at the same target size
	 * as showImageMessage.
	 */
	private static int mDstWidth;
	private static int mDstHeight;
	private AudioManager am;
	/**
	 * Maps a bound row position to its SwipeLayout so showMainLayout can close every open swipe
	 * menu. A position's entry is overwritten each time that row is rebound.
	 */
	private Map<Integer, SwipeLayout> mapView ;
	private String showMenuTag;
	private CollectionItemSelected collectionItemSelected;
	private Context mContext;
	private ECloudApp app;
	private Handler downloaderHandler;
	protected static final int DETAILS=1;
	/**
	 * When true, each row shows a checkbox reflecting the item's isSelect flag. When false, the
	 * checkbox is hidden.
	 */
	private boolean checkFlag=false;

	public ChatCollectionAdapter(Context context, List<ChatFavoriteModel> objects, ListView listView) {
		super(context, 0 ,objects);
		listData = objects;
		mInflater = LayoutInflater.from(context);
		chatDao = ChatDAO.getInstance();
		dao = OrganizationDAO.getInstance();
		this.listView =  listView;
		voicePlayer = VoicePlayer.getInstance();
		// VoicePlayer is a singleton, so this replaces any callback set earlier. Only the newest
		// adapter hears play completion and errors.
		voicePlayer.setVoiceCallback(this);
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		mDstWidth = context.getResources().getDimensionPixelSize(R.dimen.destination_width);
		mDstHeight = context.getResources().getDimensionPixelSize(R.dimen.destination_height);
		mapView=new HashMap<Integer, SwipeLayout>();
		mContext = context;
		app = (ECloudApp) mContext.getApplicationContext();
		// A Handler built without a Looper binds to the constructing thread's Looper. Downloader
		// callbacks therefore reach views only through this handler, on that thread.
		downloaderHandler = new DownloaderHandler(listView, this);
		contentDownLoad = new CollectionContentDownLoad(context, ECloudApp.i().getLoginInfo());
		// The listener is set before startDownload so no completion or progress callback can
		// arrive without a receiver.
		contentDownLoad.setDownloadListener(this);
		contentDownLoad.startDownload();

	}

	public void setCheckFlag(boolean checkFlag) {
		this.checkFlag = checkFlag;
	}

	/**
	 * Meant for the host's teardown. It recycles every cached bitmap still alive, empties the
	 * cache and stops any voice playback. Rows still showing a recycled bitmap must not be drawn
	 * afterwards.
	 */
	public void onDestroy() {
		for (SoftReference<Bitmap> softRef : imageCache.values()) {
			Bitmap bitmap = softRef.get();
			if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
		}
		System.gc();
		
		imageCache.clear();
		if (voicePlayer != null) {
			voicePlayer.stop();

		}
	}

	/**
	 * Maps msg_type to a view type from 0 to 7. Any type not listed stays 0, and getView returns
	 * convertView, or an empty view, for it. getViewTypeCount must stay larger than the highest value
	 * returned here.
	 */
	public int getItemViewType(int position) {
		// Each branch tests msg_type once, top to bottom, so the first match wins. Types 0 and 7
		// share the text layout, and types 2 and the robot voice type share the voice layout.
		ChatFavoriteModel modle=getItem(position);
		int itemType = 0;

		if (modle.getMsg_type() == 0|| modle.getMsg_type() == 7) {// 文本、分享的长文本
			itemType = 1;

		} else if (modle.getMsg_type() == 1) {// 图片
			itemType = 2;

		} else if (modle.getMsg_type() == 2 || modle.getMsg_type() == RobotMessage.ROBOT_VOICE_TYPE) {// 语音
			itemType = 3;
		} else if (modle.getMsg_type() == RobotMessage.SINGLE_IMAGE_TEXT_TYPE) {
			itemType = 4;
		}
		else if (modle.getMsg_type() == 4) {// 附件
			itemType = 5;
		}
		else if (modle.getMsg_type() == 3) {// 视频
			itemType = 6;
		}
		else if (modle.getMsg_type() == RobotMessage.IMAGE_TEXT_TYPE) {
			itemType = 7;
		}

		return itemType;
	}

	public void setCollectionItemSelected(CollectionItemSelected collectionItemSelected) {
		this.collectionItemSelected = collectionItemSelected;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Types 1, 3 and 4 share one inflated text layout and holder, so a recycled view of any of
		// them can serve the others. Types 2, 5, 6 and 7 each have their own layout and holder
		// class.
		final int viewType = getItemViewType(position);
		// Unknown message types bind nothing. The recycled view is passed back as is, or an empty
		// view when there is none.
		if (viewType == 0) {// 缺省布局

			return convertView != null ? convertView : new View(getContext());
		}

		ChatItemCollectionHolder holder=null;
		if (convertView == null) {
			if (viewType == 1||viewType == 3||viewType == 4) {// 文本消息

				convertView = mInflater.inflate(R.layout.im_chat_item_collection_text, null);

			} else if (viewType == 2) {// 图片消息

				convertView = mInflater.inflate(R.layout.im_chat_item_collection_image, null);

			}  else if (viewType == 5) {// 附件消息
				
				convertView = mInflater.inflate(R.layout.im_chat_item_collection_attach, null);
				
			} else if (viewType == 6) {
				
				convertView = mInflater.inflate(R.layout.im_chat_item_collection_video, null);

			} else if (viewType == 7) {

				convertView = mInflater.inflate(R.layout.im_chat_item_collection_image_text_list, null);

			}

			if (viewType == 1||viewType == 3||viewType == 4) {
				holder = new ChatItemCollectionTextHolder(convertView);
				convertView.setTag(holder);
			} else if (viewType == 2) {
				holder = new ChatItemCollectionImageHolder(convertView);
				convertView.setTag(holder);
			}   else if (viewType == 5) {
				holder = new ChatItemCollectionAttachHolder(convertView);
				convertView.setTag(holder);
			}
			else if (viewType == 6) {
				holder = new ChatItemCollectionVideoHolder(convertView);
				convertView.setTag(holder);
			}
			else if (viewType == 7) {
				holder = new ChatItemCollectionImageTextListHolder(convertView);
				convertView.setTag(holder);
			}
		}else{
			// Recycled rows keep their holder in the tag. ListView hands back only views of the
			// same view type, so the cast to the shared base type is enough here.
			holder=(ChatItemCollectionHolder) convertView.getTag();
		}

		final ChatFavoriteModel item = getItem(position);
		
		if(viewType!=11){
			// Common row binding runs for every view type that reaches here: avatar, title, date,
			// click handlers and checkbox. Per-type content is bound afterwards.
			showUserAlbum(item, holder, viewType);
			holder.getIvUserAlbum().setTag(item.getSerder());
			holder.getIvUserAlbum().setOnClickListener(albumOnClick);
			
			String chat_id = item.getGroupid();
			
			// An id that is empty, "0" or at most 8 characters is shown with the sender name only.
			// A longer id is looked up as a group chat, falling back to the stored subject when no
			// chat row is loaded.
			if (chat_id == null || chat_id.equals("") || chat_id.equals("0") || chat_id.length() <= 8) {
				holder.getTvUserName().setText(item.getUsername());
			} else {
				ChatModel chat = ChatDAO.getInstance().loadChat(ECloudApp.i().getLoginInfo().getUserid(), chat_id);
				String subject = "";
				if (chat != null) {
					subject = chat.getSubject();
				} else {
					subject = ChatDAO.getInstance().getChatSubject(chat_id);
				}
				// A non-empty subject gives a title of the form "username-subject".
				if (subject.equals("")) {
					holder.getTvUserName().setText(item.getUsername());
				}else {
					holder.getTvUserName().setText(item.getUsername()+"-"+subject);
				}
			}
			
			if ("".equals(item.getSendtime())) {
				holder.getTvChatDate().setVisibility(View.GONE);
			}else {
				holder.getTvChatDate().setVisibility(View.VISIBLE);
			}
			
			// The pattern yyyy/MM/ddHH:mm always yields 15 characters: indices 0–4 are the year,
			// 5–10 are MM/dd, 10–15 are HH:mm and 0–10 are yyyy/MM/dd. The same day shows HH:mm,
			// the same year shows MM/dd, and other years show the full date.
			String currentDate = sdf.format(new Date(System.currentTimeMillis()));
			// updatetime holds seconds and is widened to milliseconds with 1000L. A non-numeric
			// value makes Integer.valueOf throw NumberFormatException and aborts binding.
			String date = sdf.format(new Date(Integer.valueOf(item.getUpdatetime()) * 1000L));
			if (currentDate.substring(0, 4).equals(date.substring(0, 4))) {
				if (currentDate.substring(0, 10).equals(date.substring(0, 10))) {
					date = date.substring(10, 15);
				} else {
					date = date.substring(5, 10);
				}
			} else {
				date = date.substring(0, 10);
			}
			holder.getTvChatDate().setText(date);
			
			LinearLayout collectionLayout = holder.getCollectionLayout();
			mapView.put(position, holder.getSwipeLayout());
			collectionLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showMainLayout();
		            // The item is read from the static list when clicked, not captured at bind
		            // time. The detail screen therefore receives whatever is at that position when
		            // tapped.
		            ChatFavoriteModel nowItem = listData.get(position);

					Intent intent = new Intent(mContext.getApplicationContext(),ChatCollectionDetailsActivity.class);
					intent.putExtra("number", position);
					intent.putExtra("id", nowItem.getId());
					((Activity) mContext).startActivityForResult(intent,DETAILS);
				}
			});
			holder.getTvCollectionCancel().setTag(position);
			holder.getTvCollectionCancel().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showMainLayout();
					// Closing swipe menus first keeps an open menu from staying on another row
					// after the list changes. The callback must be set before any delete tap, or
					// this throws.
					collectionItemSelected.onCollectionDelete(position);
				}
			});
			
			if(checkFlag){
				holder.getCbItem().setChecked(ChatCollectionAdapter.listData.get(position).isSelect());
				holder.getCbItem().setVisibility(View.VISIBLE);
			}else{
				holder.getCbItem().setVisibility(View.GONE);
			}

			holder.getCbItem().setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// Assumes the checkbox's direct parent is the row root that carries the holder
					// tag. The state the checkbox already toggled to is re-applied and reported
					// with the row position.
					ChatItemCollectionHolder chatItemHolder=(ChatItemCollectionHolder) ((View)v.getParent()).getTag();
					boolean isChecked = chatItemHolder.getCbItem().isChecked();
					chatItemHolder.getCbItem().setChecked(isChecked);
					if(collectionItemSelected!=null)
					{
					    collectionItemSelected.onCollectionItemSelect(isChecked, position);
					}
					hideSoftInput();
				}
			});
		}

	

		if (viewType == 1) {
			ChatItemCollectionTextHolder txtHolder = (ChatItemCollectionTextHolder) holder;

			// Shared long text (msg_type 7) is shown from its current message, and a download is
			// queued when no local file exists. onComplete later replaces the message with the
			// file's text and redraws the row.
			if (item.getMsg_type() == 7) {
				// 如果存在已转换的文件，则显示此内容
				if ((TextUtils.isEmpty(item.getFileattachment()) && !TextUtils.isEmpty(item.getFileurl()))
				|| !new File(item.getFileattachment()).exists()) {// 分享过来的长文本，未下载
					showTextMessage(item, txtHolder.getTvChatContent());
					downloadCollectionContent(item);// 放在下载表中，在下载回调里面更新UI
				} else {
					showTextMessage(item, txtHolder.getTvChatContent());
				}
			} else {
				showTextMessage(item, txtHolder.getTvChatContent());
			}

		} else if (viewType == 2) {

			ChatItemCollectionImageHolder imageHolderLeft = (ChatItemCollectionImageHolder) holder;

			// 如果存在已转换的文件，则显示此内容
			if ((TextUtils.isEmpty(item.getFileattachment()) && !TextUtils.isEmpty(item.getFileurl())
					) || item.getIsthumbnail() != 0||!new File(item.getFileattachment()).exists()) { // 图片未下载

				imageHolderLeft.getIvImageIco().setImageResource(R.drawable.default_image_icon);
				downloadCollectionContent(item);
			} else {
				showImageMessage(item, imageHolderLeft);
			}


		}  else if (viewType == 3) {


			ChatItemCollectionTextHolder voiceHolderLeft = (ChatItemCollectionTextHolder) holder;

			// Voice rows show a fixed placeholder label. Their play click listener is attached
			// only by DownloaderHandler after a successful download.
			voiceHolderLeft.getTvChatContent().setText("[语音]");
			if ((TextUtils.isEmpty(item.getFileattachment()) && !TextUtils.isEmpty(item.getFileurl())
					) || !new File(item.getFileattachment()).exists()) { // 语音文件未下载

				downloadCollectionContent(item);
			}


		} else if (viewType == 4) {

			ChatItemCollectionTextHolder imageTextHolder = (ChatItemCollectionTextHolder) holder;

			imageTextHolder.getTvChatContent().setText("[图文消息]");

		} else if (viewType == 5) {

			ChatItemCollectionAttachHolder attachHolder = (ChatItemCollectionAttachHolder) holder;

			String fileName = item.getFileName();
			Log.i("ChatCollectionAdapter","name="+fileName);
			attachHolder.getIvAttachmentIco().setImageResource(ImageUtil.getFileIcon(fileName, app));

			DecimalFormat df = new DecimalFormat("#.00");
			// filelen is in bytes and fileLen in KB. 3,145,728 bytes gives 3072 KB, which is over
			// 1024, so the row shows "3.00MB". 1536 bytes gives "1.50KB".
			float fileLen = Float.valueOf(item.getFilelen()) / 1024;
			attachHolder.getTvAttachmentDesc().setText(fileName);
			if (fileLen > 1024) {
				attachHolder.getTvAttachmentSize().setText(df.format(fileLen / 1024) + "MB");
			} else if (fileLen < 1) {
				// The pattern "#.00" drops the leading zero, so 512 bytes (0.5 KB) formats as
				// ".50" and the prepended "0" turns it into "0.50KB".
				attachHolder.getTvAttachmentSize().setText("0" + df.format(fileLen) + "KB");
			} else {
				attachHolder.getTvAttachmentSize().setText(df.format(fileLen) + "KB");
			}

			// Any non-empty local path counts as downloaded here. The file is not checked for
			// existence until the row is tapped.
			if (item.getFileattachment() != null && !TextUtils.isEmpty(item.getFileattachment())) {
				attachHolder.getTvAttachmentProgress().setText(R.string.chat_content_file_down);
			} else {
				attachHolder.getTvAttachmentProgress().setText(R.string.chat_content_file_undown);
			}
			attachHolder.getChatContentCell().setOnClickListener(new AttachmentClick(item));


		} else if (viewType == 6) {

			ChatItemCollectionVideoHolder videoHolder = (ChatItemCollectionVideoHolder) holder;

			// The loading bar is hidden on every bind and shown again only when a download is
			// queued. Recycled rows therefore do not keep a stale spinner.
			videoHolder.getIvloadingBar().setVisibility(View.GONE);
			// 如果存在已转换的文件，则显示此内容
			if ((TextUtils.isEmpty(item.getFileattachment()) && !TextUtils.isEmpty(item.getFileurl())
					) || !new File(item.getFileattachment()).exists()) { // 视频未下载

				videoHolder.getIvImageIcoNomal().setImageResource(R.drawable.default_image_icon);
				videoHolder.getIvloadingBar().setVisibility(View.VISIBLE);
				downloadCollectionContent(item);
			} else {

				showVideoImage(item, videoHolder);
			}

		} else if (viewType == 7) {

			ChatItemCollectionImageTextListHolder imageHolderLeft = (ChatItemCollectionImageTextListHolder) holder;

			// The message body is parsed into articles and shown in a nested list. Its height is
			// then set from its children so the whole nested list is measured inside the outer
			// row.
			ArrayList<Article> al = RobotMessage.parseImageTxtArgs(item.getMessage());
			MutiImageTextAdapter adapter = new MutiImageTextAdapter(al, getContext());
			imageHolderLeft.getListview().setAdapter(adapter);

			// 自己处理listView高度
			mListView lv = new mListView(mContext);
			lv.setListViewHeightBasedOnChildren(imageHolderLeft.getListview());

		}else if(viewType==11){
			
			ChatItemNoticeHolder noticeHolder=null;
			if(noticeHolder==null)
			{
				noticeHolder.getTvChatNotice().setText(item.getMessage());
			}
		}

		return convertView;
	}

	/**
	 * Shared by all getView calls on this adapter. The missing separator between dd and HH is what
	 * makes the fixed substring offsets above work.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/ddHH:mm");


	private View.OnClickListener albumOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The avatar's tag holds the sender id set in getView. A sender unknown to
			// OrganizationDAO opens no contact page.
			if (OrganizationDAO.getInstance().getUserShortInfo(Integer.valueOf(v.getTag().toString()).intValue()) == null) {
				return;
			}
			Intent myInfoIntent = new Intent(getContext(), ContactViewActivity.class);
			myInfoIntent.putExtra("userid", Integer.valueOf(v.getTag().toString()));
			getContext().startActivity(myInfoIntent);
		}
	};

	private void showUserAlbum(ChatFavoriteModel content, ChatItemCollectionHolder holder, int viewType) {

		String userId = String.valueOf(content.getSerder());
		// When there is no album timestamp and no stored album file, the status icon for the
		// sender and sex is used and the cache is not consulted.
		int updatetime = dao.getAlbumUpdateTime(content.getSerder());
		int userLoginStatus = ECloudApp.i().getUserLogintype(content.getSerder());
		ECloudApp.i().getUserOnLineType(content.getSerder());
		if (updatetime == 0 && "".equals(FileHelper.getAlbum(content.getSerder()))) {
			int iconRes = ImageUtil.getUserStatusRes(content.getSerder(),content.getUserSex());
			holder.getIvUserAlbum().setImageResource(iconRes);
		} else {
			Bitmap bitmap = null;
			// On a cache hit the cached bitmap is shown at once, even if the soft reference is
			// already cleared. The later branches then replace it with a rounded bitmap or the
			// status icon.
			if (imageCache.containsKey(userId)) {
				bitmap = imageCache.get(userId).get();
				holder.getIvUserAlbum().setImageBitmap(bitmap);
			}
			if (bitmap == null) {

				bitmap = FileHelper.readUserAlbum(content.getSerder(), 90, 120, 1);
				if (bitmap != null) {
					imageCache.put(userId, new SoftReference<Bitmap>(bitmap));
				}
				
			}
			if(bitmap==null){
				int iconRes = ImageUtil.getUserStatusRes(content.getSerder(),content.getUserSex());
				holder.getIvUserAlbum().setImageResource(iconRes);
			}else{
				// A sender whose login type is 0 gets a gray avatar. The gray copy and the rounded
				// copy are made on every bind; only the original is cached.
				if (userLoginStatus == 0) {
					bitmap = ImageUtil.getGray(bitmap);
				}
				Bitmap roundAlbum = ImageUtil.toRoundCorner(bitmap, 10);
				holder.getIvUserAlbum().setImageBitmap(roundAlbum);
			}
			
			
		}
		// This one fixed sender id always ends with the xiaowan drawable, overriding whatever
		// avatar the branches above set.
		if (content.getSerder() == Integer.valueOf("999996").intValue()) {
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.xiaowan);
			Bitmap roundAlbum = ImageUtil.toRoundCorner(bitmap, 10);
			holder.getIvUserAlbum().setImageBitmap(roundAlbum);
		}
	}

	/**
	 * 显示消息
	 * @param content
	 * @param txtView
	 */

	private void showTextMessage(ChatFavoriteModel content, TextView txtView) {
		String chatContent = content.getMessage();
		String faceName = null;
		HashMap<String, String> imgHM = new HashMap<String, String>();
		// Ordinary content is HTML-escaped and line breaks become <br> so Html.fromHtml keeps
		// spacing and newlines. Content containing "robotResponse" is left as markup, minus the
		// "[/wx]，" marker, and also passes through atoNormal.
		if (!content.getContent().contains("robotResponse")) {
			// "&" must be escaped first; otherwise the "&" inside the "&nbsp;", "&lt;" and "&gt;"
			// added next would become "&amp;nbsp;" and so on. "\r\n" is replaced before the lone
			// "\r" and "\n", so a CRLF pair gives one <br>, not two.
			chatContent = chatContent.replace("&", "&amp;").replace(" ", "&nbsp;").replace("<", "&lt;")
					.replace(">", "&gt;").replace("\r\n", "<br>").replace("\r", "<br>").replace("\n", "<br>");
			chatContent = EmoticonRegexp.findEmoticon(chatContent);
		} else {
			if (chatContent.contains("[/wx]，")) {
				chatContent = chatContent.replace("[/wx]，", "");
			}
			chatContent = EmoticonRegexp.findEmoticon(chatContent);
			chatContent = EmoticonRegexp.atoNormal(chatContent);
		}

		
		// findCollectionImages returns the final HTML; it may fill imgHM with image entries, which
		// this method does not read afterwards.
		faceName = ScreenshotRegexp.findCollectionImages(chatContent, imgHM);
	
		Log.i("", "message===>>>" + faceName);
		int size = app.getConfigInfo().getFontSize();
		// Sizes 1 to 4 map to 17, 21, 25 and 29 sp (setTextSize defaults to sp). A value of 0 or
		// any other value leaves the TextView's current size.
		if (size > 0) {
			if (size == 1) {
				txtView.setTextSize(17);
			} else if (size == 2) {
				txtView.setTextSize(21);
			} else if (size == 3) {
				txtView.setTextSize(25);
			} else if (size == 4) {
				txtView.setTextSize(29);
			}
		}

		int font = app.getConfigInfo().getFont();
		Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		// Font 1 is serif and 2 is monospace; every other value, including 0, is sans serif.
		if (font == 1) {
			typeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);

		} else if (font == 2) {
			typeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);

		} else {
			typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

		}
		txtView.setTypeface(typeface);
		
		txtView.setClickable(false);
		txtView.setText(Html.fromHtml(faceName, imageGetter, null));

	}

	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable drawable = null;

			// Only names present in name_face_mapping become drawables; any other source gets null
			// from this getter. Bounds shrink the intrinsic size by 10 px, so a 48×48 face draws
			// at 38×38.
			if (ConstantModel.name_face_mapping.containsKey(source)) {
				int resId = ConstantModel.name_face_mapping.get(source).intValue();
				drawable = getContext().getResources().getDrawable(resId);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth() - 10, drawable.getIntrinsicHeight() - 10);
			}

			return drawable;
		}
	};

	/**
	 * The image is looked up by local path in the shared cache first, then decoded to
	 * mDstWidth×mDstHeight and cached. A failed decode shows the default image icon.
	 */
	private void showImageMessage(ChatFavoriteModel content, ChatItemCollectionImageHolder imageHolder) {
		Bitmap bitmap = null;
		if (imageCache.containsKey(content.getFileattachment())) {
			SoftReference<Bitmap> softRef = imageCache.get(content.getFileattachment());
			bitmap = softRef.get();
		}

		if (bitmap == null) {

			bitmap = FileHelper.readImageFile(new File(content.getFileattachment()), mDstWidth, mDstHeight);
			if (bitmap != null) {
				imageCache.put(content.getFileattachment(), new SoftReference<Bitmap>(bitmap));
			}
		}
		if (bitmap != null) {
			imageHolder.getIvImageIco().setImageBitmap(bitmap);
		} else {

			imageHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
		}

	}

	/**
	 * 停止语音播放动画
	 */

	private void stopVoicePlay() {
		if (voiceContentMode != null) {
			if (animationDrawable != null && animationDrawable.isRunning()) {

				animationDrawable.stop();
			}
			// The child index is the adapter position minus the first visible position plus one,
			// for the list header. A null child means the row is off screen and needs no icon
			// reset.
			int first = listView.getFirstVisiblePosition();
			int position = this.getPosition(voiceContentMode);
			View itemView = listView.getChildAt(position - first+1);

			if (itemView != null) {// 当前页面可见，在头部加了一个列表头，要加一个偏移量
				ImageView ivVoiceIco = (ImageView) itemView.findViewById(R.id.ivVoiceIco);
				ivVoiceIco.setImageResource(R.drawable.chat_voice_left_playing);
			}

		}

	}

	/**
	 * Requires voiceContentMode to be set and its row to be visible. The animation is started on
	 * the drawable the ImageView holds after the resource swap.
	 */
	private void startVoicePlay() {
		if (voiceContentMode != null) {// 更新播放动画

			int first = listView.getFirstVisiblePosition();
			int position = this.getPosition(voiceContentMode);
			View itemView = listView.getChildAt(position - first+1);
			ImageView ivVoiceIco = (ImageView) itemView.findViewById(R.id.ivVoiceIco);
			ivVoiceIco.setImageResource(R.drawable.chat_voice_left_anim);
			animationDrawable = (AnimationDrawable) ivVoiceIco.getDrawable();
			animationDrawable.start();
		}

	}

	@Override
	public void onPlayCompletion(ChatContentModel model) {

		// Both completion and error restore MODE_NORMAL, undoing the mode VoiceClick chose before
		// playback.
		am.setMode(AudioManager.MODE_NORMAL);// 播放结束后

		stopVoicePlay();
	}

	@Override
	public void onPlayError(ChatContentModel model) {

		am.setMode(AudioManager.MODE_NORMAL);// 播放结束后

		stopVoicePlay();
	}

	/** 语音控制类 */

	private class VoiceClick implements View.OnClickListener {
		private ChatFavoriteModel model;

		public VoiceClick(ChatFavoriteModel content) {
			model = content;
		}

		public void onClick(View v) {
			// 更新语音播放状态为已语音播放

			if (!FileHelper.isSDCardMounted()) {
				Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
				return;
			}

			File file = new File(model.getFileattachment());
			if (!file.exists() || file.length() == 0) {
				Toast.makeText(getContext(), "音频文件不存在", Toast.LENGTH_SHORT).show();
				return;
			}

			if (!TextUtils.isEmpty(model.getFileattachment())) {// 路径存在，说明已下载

				// A tap on the item already playing stops it. A tap on another item first stops
				// whatever is playing, then plays this one.
				if (voicePlayer.isPlaySelf(model)) {// 正在播放，此时要停止播放
					stopVoicePlay();

					voicePlayer.stop();
				} else {
					if (voicePlayer.isPlaying()) {// 正在自动播放下一条，此时应停止播放
						stopVoicePlay();

						voicePlayer.stop();
					}

					// The stored audioincall preference routes playback through MODE_IN_CALL
					// (earpiece-style); otherwise MODE_RINGTONE is used.
					boolean audioincall = getContext().getSharedPreferences(getContext().getResources().getString(R.string.packagename),
							Activity.MODE_PRIVATE).getBoolean("audioincall", false);
					if (audioincall) {

						am.setMode(AudioManager.MODE_IN_CALL);
					} else {

						am.setMode(AudioManager.MODE_RINGTONE);
					}

					// voiceContentMode must be set before startVoicePlay, which finds the row to
					// animate by this model's adapter position.
					voiceContentMode = model;

					model.setListenflag(1);
					startVoicePlay();
					voicePlayer.play(model);

				}
			}
		}

	}

	/**
	 * The first frame is taken from the cache by local path, or extracted from the video file and
	 * cached. An empty path skips extraction and caching. With no frame, the default image is
	 * shown; the play icon is always made visible.
	 */
	private synchronized void showVideoImage(ChatFavoriteModel content, ChatItemCollectionVideoHolder videoHolder) {
		videoHolder.getChatPlayerView().setVisibility(View.GONE);
	
		boolean bFind = true;
		Bitmap bitmap = null;
		if (imageCache.containsKey(content.getFileattachment())) {
			SoftReference<Bitmap> softRef = imageCache.get(content.getFileattachment());
			bitmap = softRef.get();
		}

		if (bitmap == null) {
			if (!TextUtils.isEmpty(content.getFileattachment())) {
				bitmap = getFirstFrame(content.getFileattachment());

			} else {
				bFind = false;
			}

			if (bitmap != null && bFind == true) {
				imageCache.put(content.getFileattachment(), new SoftReference<Bitmap>(bitmap));
			}

		}
		if (bitmap != null) {

			double ratio = bitmap.getHeight() / bitmap.getWidth();
			Log.i("wk", "" + ratio);
			if (ratio > 3) { // 超出1:3的比例

				Log.i("wk", "biaozhun3");
				videoHolder.getIvImageIcoNomal().setVisibility(View.VISIBLE);
				videoHolder.getIvImageIcoNomal().setImageBitmap(bitmap);
			} else {
				videoHolder.getIvImageIcoNomal().setVisibility(View.VISIBLE);
				videoHolder.getIvImageIcoNomal().setImageBitmap(bitmap);
			}

		} else {

			videoHolder.getIvImageIcoNomal().setImageResource(R.drawable.default_image_icon);
			videoHolder.getIvImageIcoNomal().setVisibility(View.VISIBLE);
		}
		videoHolder.getVideoPlayerIcon().setVisibility(View.VISIBLE);


	}
	
	

	/**
	 * Returns a representative frame from getFrameAtTime(), or null when the file is missing or
	 * MediaMetadataRetriever throws a RuntimeException (for example, an unreadable file). release
	 * runs in every case after the retriever is created.
	 */
	@SuppressLint("NewApi")
	private Bitmap getFirstFrame(String path) {

		Bitmap bitmap = null;
		File file = new File(path);
		if (!file.exists())
		return bitmap;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			bitmap = retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	private void downloadCollectionContent(ChatFavoriteModel content) {
		// Storage must be mounted and report at least 2 free units from getSDFreeSize; otherwise a
		// toast is shown and nothing is queued.
		if (!FileHelper.isSDCardMounted()) {
			Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
			return;
		}

		if (FileHelper.getSDFreeSize() < 2) {
			Toast.makeText(getContext(), "SD卡空间不足", Toast.LENGTH_SHORT).show();
			return;
		}

		// Items with a local path and isthumbnail 0 count as fully downloaded. Thumbnails and
		// items with no path pass through.
		if (!TextUtils.isEmpty(content.getFileattachment()) && content.getIsthumbnail() == 0) {//已经下载
			return;
		}
	
		// 正在下载中则不处理
		boolean isDownLoading = contentDownLoad.isDownLoading(content);
		System.out.println("isDownLoading:"+isDownLoading);
		if (!isDownLoading) {
			contentDownLoad.addDownload(content);

		}
	}
	

	/**
	 * Static and holding only the adapter and list explicitly. It turns downloader events into row
	 * updates: what 1 is success, 2 is progress and 3 is failure, with the model in obj.
	 */
	static class DownloaderHandler extends Handler {

		private ListView listView;
		private TextureVideoView videoView;
		private ChatCollectionAdapter adapter;

		DownloaderHandler(ListView listView, ChatCollectionAdapter adapter) {

			this.listView = listView;
			this.adapter = adapter;
		}

		public void handleMessage(Message msg) {

			ChatFavoriteModel item = (ChatFavoriteModel) msg.obj;
			int msgType = item.getMsg_type();

			int position = adapter.getPosition(item);
			// getPosition matches the model with equals. When the model is no longer in the
			// adapter, no row is updated.
			if (position == -1) {// 已经被清空了
				return;
			}

			// Only a row currently on screen is updated, using the same header offset of one.
			// Off-screen rows pick up the new state from getView when they are next bound.
			int first = listView.getFirstVisiblePosition();
			View itemView = null;

			// 判断是否在当前窗口
			itemView = listView.getChildAt(position - first+1);
			if (itemView == null) {
				return;
			}
			
			switch (msg.what) {
			case 1:// 下载成功

				if (msgType == 7) { // 下载完成后，要更新显示的内容(分享的长文本)
					TextView tvContent = (TextView) itemView.findViewById(R.id.tvChatContent);
					adapter.showTextMessage(item, tvContent);

				} else if (msgType == 1) {
					ImageView ivImageIco = (ImageView) itemView.findViewById(R.id.ivImageIco);
					// The downloaded image is decoded again and cached by its path, so the next
					// getView hits the cache. A null bitmap clears the ImageView.
					Bitmap bitmap = FileHelper.readImageFile(new File(item.getFileattachment()), mDstWidth,
							mDstHeight);
					if (bitmap != null) {
						adapter.imageCache.put(item.getFileattachment(), new SoftReference<Bitmap>(bitmap));
					}
					if (ivImageIco != null)// 滑动过程中
						ivImageIco.setImageBitmap(bitmap);

				} else if (msgType == 3) {
					ProgressBar loadingBar= (ProgressBar) itemView.findViewById(R.id.ivloadingBar);
					loadingBar.setVisibility(View.GONE);
					// Kept in a field, so it points at the last video row updated here.
					videoView= (TextureVideoView) itemView.findViewById(R.id.movieVideoView);
					videoView.setVisibility(View.GONE);

					// Both lookups use the same view id, so the frame is set on the view hidden
					// just above, and that view is made visible again.
					ImageView ivImageIco = (ImageView) itemView.findViewById(R.id.ivImageIco_nomal);
					ivImageIco.setVisibility(View.GONE);
					ImageView ivImageIcoNomal = (ImageView) itemView.findViewById(R.id.ivImageIco_nomal);

					Bitmap bitmap = adapter.getFirstFrame(item.getFileattachment());
					if (bitmap != null) {// 放入缓存

						adapter.imageCache.put(item.getFileattachment(), new SoftReference<Bitmap>(bitmap));
					}
					ivImageIcoNomal.setImageBitmap(bitmap);

					ivImageIcoNomal.setVisibility(View.VISIBLE);
					ImageView videoPlayerIcon = (ImageView) itemView.findViewById(R.id.ivVideoPlayerIcon);
					videoPlayerIcon.setVisibility(View.VISIBLE);
					
				}else if (msgType == 2) {

					LinearLayout playLayout = (LinearLayout) itemView.findViewById(R.id.voiceLayout);
					if (playLayout != null) {

						// Voice rows become playable only here, after their file has arrived. A
						// row bound later through getView gets no play listener from it.
						LinearLayout.OnClickListener listener = adapter.new VoiceClick(item);
						playLayout.setOnClickListener(listener);
					}
				} else if (msgType == 4) {

					TextView tvUserAlbum = (TextView) itemView.findViewById(R.id.tvAttachmentProgress);
					tvUserAlbum.setText(R.string.chat_content_file_down);
					
					ProgressBar pbFile = (ProgressBar) itemView.findViewById(R.id.progressbar_chat_item_file);
					pbFile.setVisibility(View.GONE);
					// The item in the shared static list is replaced with the downloaded model, so
					// later binds see the stored local path.
					listData.set(position, item);
					Toast.makeText(ECloudApp.i(), item.getFileName() + ECloudApp.i().getResources().getString(R.string.chat_content_file_down_scuess), Toast.LENGTH_SHORT).show();
				}

				break;

			case 2:// 下载中
				if (msgType == 4) {
					TextView tvUserAlbum = (TextView) itemView.findViewById(R.id.tvAttachmentProgress);
					tvUserAlbum.setText(R.string.chat_content_file_downing);
					
					ProgressBar pbFile = (ProgressBar) itemView.findViewById(R.id.progressbar_chat_item_file);
					pbFile.setVisibility(View.VISIBLE);
					// msg.arg1 carries the progress value passed to onTransferred.
					pbFile.setProgress(msg.arg1);
				}
				break;

			case 3:// 下载失败
				if (msgType == 4) {
					TextView tvUserAlbum = (TextView) itemView.findViewById(R.id.tvAttachmentProgress);

					tvUserAlbum.setText(R.string.chat_content_file_undown);
					ProgressBar pbFile = (ProgressBar) itemView.findViewById(R.id.progressbar_chat_item_file);
					pbFile.setVisibility(View.GONE);
					Toast.makeText(ECloudApp.i(), item.getFileattachment() + ECloudApp.i().getResources().getString(R.string.chat_content_file_down_fail), Toast.LENGTH_SHORT).show();
				} else if (item.getFromToFlag() == 1) {// 接收方已下载,更新投递状态，显示已读

					ImageView ivState = (ImageView) itemView.findViewById(R.id.ivDownloadStatus);
					if (ivState != null)
						ivState.setVisibility(View.VISIBLE);

					if (msgType == 2) {
						ImageView ivNewFlag = (ImageView) itemView.findViewById(R.id.ivNewFlag);
						if (ivNewFlag != null) {
							ivNewFlag.setVisibility(View.GONE);
						}
					}
					if (msgType == 7) {
						ImageView ivReceipt = (ImageView) itemView.findViewById(R.id.ivReceipt);
						if (ivReceipt != null) {
							ivReceipt.setVisibility(View.GONE);
						}
					}
				}

				break;

			}

		}

	}

	/** 检查文件类型的数组是否存在 */
	private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
		// Matching is case-sensitive endsWith against each entry in order, returning at the first
		// hit. An empty array returns false.
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd))
				return true;
		}
		return false;
	}

	private class AttachmentClick implements View.OnClickListener {
		private ChatFavoriteModel model;

		public AttachmentClick(ChatFavoriteModel content) {
			model = content;
		}

		public void onClick(View v) {
			listView.getPositionForView(v);

			if (!FileHelper.isSDCardMounted()) {
				Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
				return;
			}

			// No local path but a remote URL means the file is still on the server. Download
			// starts directly, or after a confirmation dialog when the network type is "mobile".
			if (TextUtils.isEmpty(model.getFileattachment()) && !TextUtils.isEmpty(model.getFileurl())) {
				// 下载
				String networkType = NetworkUtil
						.isNetworkAvailable();
				if (networkType.equals("none")) {
					Toast.makeText(getContext(), "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
				} else {
					// 非wifi网络提示
					if (networkType.equals("mobile")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setMessage(String.format(
								mContext.getResources().getString(
										R.string.network_type_hint),
										model.getFileName()));
						builder.setTitle(mContext.getResources()
								.getString(R.string.hint));
						builder.setPositiveButton(
								mContext.getResources().getString(
										R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										downloadCollectionContent(model);
									}
								});
						builder.setNegativeButton(
								mContext.getResources().getString(
										R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					} else {
						downloadCollectionContent(model);
					}
				}

			} else if (!TextUtils.isEmpty(model.getFileattachment())) {// 路径存在，说明已下载

				File file = new File(model.getFileattachment());
				if (!file.exists()) {
					Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
					return;
				}

				String fileEnds = file.toString();

				// Extension groups are tried in a fixed order and the first matching group picks
				// the viewer. Any exception while building or starting the intent, such as no app
				// able to open the file, shows the same toast as an unknown type.
				try {
					// 依檔案類型開啟
					if (checkEndsWithInStringArray(fileEnds, getContext().getResources().getStringArray(R.array.fileEndingImage))) {// 圖檔
						Intent intent = new Intent(getContext(), ImageViewActivity.class);
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getFileattachment());
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
						getContext().startActivity(intent);

					} else if (checkEndsWithInStringArray(fileEnds, getContext().getResources().getStringArray(R.array.fileEndingWebText))) {// 網頁檔
						Intent intent = null;
						intent = OpenFiles.getHtmlFileIntent(file);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(fileEnds, getContext().getResources().getStringArray(R.array.fileEndingPackage))) {// Android檔案
						Intent intent = null;
						intent = OpenFiles.getApkFileIntent(getContext(), file);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(fileEnds, getContext().getResources().getStringArray(R.array.fileEndingAudio))) {// 音訊檔
						Intent intent = null;
						intent = OpenFiles.getAudioFileIntent(getContext(), file);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(fileEnds, getContext().getResources().getStringArray(R.array.fileEndingVideo))) {
						Intent intent = null;
						intent = OpenFiles.getVideoFileIntent(getContext(), file);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(fileEnds, getContext().getResources().getStringArray(R.array.fileEndingText))) {// 文字檔
						Intent intent = null;
						intent = OpenFiles.getTextFileIntent(getContext(), file);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(fileEnds, getContext().getResources().getStringArray(R.array.fileEndingPdf))) {// PDF檔
						Intent intent = null;
						intent = OpenFiles.getPdfFileIntent(getContext(), file);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(fileEnds, getContext().getResources().getStringArray(R.array.fileEndingWord))) {// WORD檔
						Intent intent = null;
						intent = OpenFiles.getWordFileIntent(getContext(), file);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(fileEnds, getContext().getResources().getStringArray(R.array.fileEndingExcel))) {// EXCEL檔
						Intent intent = null;
						intent = OpenFiles.getExcelFileIntent(getContext(), file);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(fileEnds, getContext().getResources().getStringArray(R.array.fileEndingPPT))) {// PPT檔
						Intent intent = null;
						intent = OpenFiles.getPPTFileIntent(getContext(), file);
						getContext().startActivity(intent);
					} else {
						Toast.makeText(getContext(), "无法打开，请安装相应的软件！", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getContext(), "无法打开，请安装相应的软件！", Toast.LENGTH_SHORT).show();
				}

			}

		}
	}

	@Override
	public void onComplete(final ChatFavoriteModel item) {
		// Long text is read line by line and each line gets "\n" appended, so the message always
		// ends with a newline. The text and path are stored through ChatDAO, then the temporary
		// file is deleted even when reading failed.
		if (item.getMsg_type() == 7) {
			File file = new File(item.getFileattachment());

			StringBuffer buffer = new StringBuffer();
			FileReader reader = null;
			BufferedReader br = null;
			try {
				reader = new FileReader(file);
				br = new BufferedReader(reader);

				String line;
				while ((line = br.readLine()) != null) {
					buffer.append(line);
					buffer.append("\n");
				}
				item.setMessage(buffer.toString());

				chatDao.updateLongContentFilePath(String.valueOf(item.getMsg_id()),
						item.getFileattachment(), buffer.toString());
			} catch (FileNotFoundException fe) {
				fe.printStackTrace();
			} catch (IOException ie) {
				ie.printStackTrace();
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
					if (br != null) {
						br.close();
					}

					file.delete(); // 删除临时文件	
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} else if (item.getMsg_type() == 1) {
			// Images store 0 as the third argument to updateFilePath; every other type stores 2.
			chatDao.updateFilePath(String.valueOf(item.getMsg_id()), item.getFileattachment(),
					0);
		} else {
			chatDao.updateFilePath(String.valueOf(item.getMsg_id()), item.getFileattachment(), 2);
			if (item.getMsg_type() == 4) {
				chatDao.updateFilePath(String.valueOf(item.getMsg_id()), item.getFileattachment(), 2);
			}
			
		}
		// Whatever the type, a what=1 message is posted so DownloaderHandler redraws the row on
		// the handler's thread.
		Message downloadOk = downloaderHandler.obtainMessage();
		downloadOk.obj = item;
		downloadOk.what = 1;
		downloaderHandler.sendMessage(downloadOk);
	}

	@Override
	public void onError(ChatFavoriteModel content) {

	}

	@Override
	public void onTransferred(int progress, ChatFavoriteModel content) {
	
		// Progress is forwarded as what=2 with arg1 set. DownloaderHandler shows it only for
		// attachment rows (msg_type 4).
		Message transfer = downloaderHandler.obtainMessage();
		transfer.obj = content;
		transfer.arg1 = progress;
		transfer.what = 2;
		downloaderHandler.sendMessage(transfer);
	}

	/**
	 * Closes every SwipeLayout recorded in mapView, including ones bound to positions no longer on
	 * screen.
	 */
	public void showMainLayout() {
		for (int i :mapView.keySet()) {
			this.mapView.get(i).close();
		}
	}
	
	private void hideSoftInput() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			// When no view has focus, getCurrentFocus returns null; the resulting exception is
			// caught and logged, and the keyboard is left as it is.
			inputMethodManager.hideSoftInputFromWindow(((Activity)mContext).getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * A link span drawn gray while pressed and blue otherwise, on a white background, always
	 * underlined. Its click handler does nothing.
	 */
	class MyURLSpan extends ClickableSpan {
        private String str;
        private int mPressedBackgroundColor;
        private ChatFavoriteModel contentModel;
        private int mPressedTextColor;
        private int mNormalTextColor;
        private boolean mIsPressed;

        MyURLSpan(String str,ChatFavoriteModel contentModel) {
            this.str = str;
            this.contentModel=contentModel;
        }
        public void setPressed(boolean isSelected) {
            mIsPressed = isSelected;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(mIsPressed ? Color.GRAY : Color.BLUE);
            ds.bgColor = Color.WHITE;
            ds.setUnderlineText(true);
        }

		@Override
		public void onClick(View v) {
			
			
		}
    }

	@Override
	public int getViewTypeCount() {
		
		// Must stay above the largest value getItemViewType returns (7). ListView uses it to size
		// its recycle pools, one per type from 0 to 7.
		return 8;
	}

	/**
	 * Host callbacks for row checkbox toggles and swipe-menu deletes. Both report the adapter
	 * position at bind time.
	 */
	public interface CollectionItemSelected {
		
		public void onCollectionItemSelect(boolean isSelected,int position);

		public void onCollectionDelete(int position);
	}
}
