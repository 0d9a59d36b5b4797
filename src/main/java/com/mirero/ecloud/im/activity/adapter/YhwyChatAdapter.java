/*
 * Shows the messages of one chat in a ListView. Each ChatContentModel is sorted into one of twelve
 * row kinds by its direction flag and content type, and the matching layout is inflated with a
 * holder kept in the view tag. When outgoing image, voice and long-text rows are bound while
 * pending, they start an upload through Uploader. Incoming rows with no local file queue a
 * download in ChatContentDownLoad. Both transfers post Messages to UploaderHandler and
 * DownloaderHandler, which find the row if it is on screen and update only its widgets. Voice
 * playback goes through the VoicePlayer singleton with this adapter as its callback, and onDestroy
 * must be called to release cached bitmaps, the downloader and the player callback.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.NetworkUtil;
import com.mirero.ecloud.im.activity.ChatReaderActivity;
import com.mirero.ecloud.im.activity.ContactViewActivity;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemAttachHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemImageHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemNoticeHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemTextHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemVoiceHolder;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.ChatContentDownLoad;
import com.mirero.ecloud.utils.EmoticonRegexp;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.FileUploader;
import com.mirero.ecloud.utils.ImageUtil;
import com.mirero.ecloud.utils.OpenFiles;
import com.mirero.ecloud.utils.VoicePlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Rows are backed by the list given to the constructor. The handlers and voice helpers find a row
 * through getPosition(model), so they depend on the same model instances staying in that list.
 */
public class YhwyChatAdapter extends ArrayAdapter<ChatContentModel> implements ChatContentDownLoad.ContentDownloadListener, VoicePlayer.VoiceCallback {
	/**
	 * Used for resource strings and activity launches from the click listeners and the resend
	 * dialog.
	 */
	private Context mContext;
	/**
	 * Database access used to save send, receipt, listen and attachment state, so a later bind of
	 * the row sees the same state.
	 */
	private ChatDAO chatDao;
	private OrganizationDAO dao;
	private VoicePlayer voicePlayer;

	private int chatType;
	/**
	 * Lets the adapter turn an adapter position into a visible child view and update it in place,
	 * without a full notifyDataSetChanged.
	 */
	private final ListView listView;
	/**
	 * Host callback for sending file messages, resending and read receipts.
	 */
	private IMessageSendCallBack messageSend;
	private LayoutInflater mInflater;
	/* 语音播放时候的音量控制(切换扬声器/听筒) */
	private AudioManager am;
	/* 加载缓存的图片 */
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	/**
	 * Static so that the static DownloaderHandler can read the target decode size; each new
	 * adapter overwrites both values from its own resources.
	 */
	private static int mDstWidth;
	private static int mDstHeight;

	/**
	 * Both handlers hold this adapter and the list view, and they apply transfer results to rows
	 * on the thread that built the adapter.
	 */
	private UploaderHandler uploaderHandler;
	private DownloaderHandler downloaderHandler;

	/**
	 * Created and started in the constructor, and stopped and set to null in onDestroy.
	 * downloadChatContent calls it without a null check, so no download may be requested after
	 * onDestroy.
	 */
	private ChatContentDownLoad contentDownLoad;

	/**
	 * The order matters here. The voice callback and both handlers exist before the downloader is
	 * started, because download callbacks post straight to downloaderHandler.
	 */
	public YhwyChatAdapter(Context context, IMessageSendCallBack messageSend, List<ChatContentModel> objects, ListView listView) {
		super(context, 0, objects);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		chatDao = ChatDAO.getInstance();
		dao = OrganizationDAO.getInstance();
		this.listView = listView;
		this.messageSend = messageSend;
		voicePlayer = VoicePlayer.getInstance();
		// The player is a shared singleton; onDestroy removes this adapter again by passing null.
		voicePlayer.setVoiceCallback(this);
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		imageCache = new HashMap<String, SoftReference<Bitmap>>();

		mDstWidth = context.getResources().getDimensionPixelSize(R.dimen.destination_width);
		mDstHeight = context.getResources().getDimensionPixelSize(R.dimen.destination_height);

		// Handlers built with no Looper argument use the Looper of the constructing thread, so the
		// adapter has to be created on a thread that has one.
		uploaderHandler = new UploaderHandler(listView, this);
		downloaderHandler = new DownloaderHandler(listView, this);

		// The listener is set before startDownload so that no completion, progress or error from
		// the download queue is missed.
		contentDownLoad = new ChatContentDownLoad(context, ECloudApp.i().getLoginInfo());
		contentDownLoad.setDownloadListener(this);
		contentDownLoad.startDownload();
	}

	/**
	 * Only stores the value; nothing in this adapter branches on it.
	 */
	public void initChattype(int chatType) {
		this.chatType = chatType;
	}

	/**
	 * Recycles every cached bitmap that is still referenced before clearing the map. Bitmaps whose
	 * soft reference was already cleared are skipped. It then stops the download queue and the
	 * player and detaches from the player.
	 */
	public void onDestroy() {
		Collection<SoftReference<Bitmap>> values = imageCache.values();
		for (SoftReference<Bitmap> softReference : values) {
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
		contentDownLoad = null;
		if (voicePlayer != null) {
			voicePlayer.stop();
			voicePlayer.setVoiceCallback(null);
		}
	}

	// 1 发送文本 ,2 接收文本 ,3 发送图片,4 接收图片 ,5 发送语音,6 接收语音 ,7 发送文件,8 接收文件,9 发送长文本,10 接收长文本,11 通知
	@Override
	public int getItemViewType(int position) {
		// fromToFlag 2 selects the outgoing (right-hand) kinds and 1 the incoming (left-hand)
		// kinds. Content types 0, 1, 2, 4 and 7 map to text, image, voice, file and long text, and
		// 100 maps to a notice for incoming items only. For example, an incoming item with
		// contenttype 2 yields 6, the left voice row.
		ChatContentModel item = getItem(position);
		if (item.getFromToFlag() == 2) {
			if (item.getContenttype() == 0) {
				return 1;
			} else if (item.getContenttype() == 1) {
				return 3;
			} else if (item.getContenttype() == 2) {
				return 5;
			} else if (item.getContenttype() == 4) {
				return 7;
			} else if (item.getContenttype() == 7) {
				return 9;
			}
		} else if (item.getFromToFlag() == 1) {
			if (item.getContenttype() == 0) {
				return 2;
			} else if (item.getContenttype() == 1) {
				return 4;
			} else if (item.getContenttype() == 2) {
				return 6;
			} else if (item.getContenttype() == 4) {
				return 8;
			} else if (item.getContenttype() == 7) {
				return 10;
			} else if (item.getContenttype() == 100) {
				return 11;
			}
		}
		// Any other pair, including an outgoing notice or an unknown content type, falls to 0,
		// which getView draws as an empty View.
		return 0;
	}

	/**
	 * Twelve kinds because the values returned by getItemViewType run from 0 to 11, and ListView
	 * requires each kind to be below this count.
	 */
	@Override
	public int getViewTypeCount() {
		return 12;
	}

	/**
	 * Builds or reuses a row for the item's kind and fills the shared header. It handles the
	 * send-status widgets on outgoing rows and then the content for that kind. On some binds it
	 * starts an upload or queues a download.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemViewType = getItemViewType(position);
		if (itemViewType == 0) {
			// Kind 0 has no layout; a recycled view of that kind is returned as it is.
			return convertView != null ? convertView : new View(getContext());
		}
		View view = convertView;
		ChatItemHolder holder = null;
		ChatItemNoticeHolder holderNotice = null;
		if (convertView == null) {
			if (itemViewType == 1) {
				view = mInflater.inflate(R.layout.im_chat_item_right_text, null);
			} else if (itemViewType == 3) {
				view = mInflater.inflate(R.layout.im_chat_item_right_image, null);
			} else if (itemViewType == 5) {
				view = mInflater.inflate(R.layout.im_chat_item_right_voice, null);
			} else if (itemViewType == 7) {
				view = mInflater.inflate(R.layout.im_chat_item_right_attach, null);
			} else if (itemViewType == 9) {
				view = mInflater.inflate(R.layout.im_chat_item_right_longtext, null);
			} else if (itemViewType == 11) {
				view = mInflater.inflate(R.layout.im_chat_item_notice, null);
			} else if (itemViewType == 2) {
				view = mInflater.inflate(R.layout.im_chat_item_left_text, null);
			} else if (itemViewType == 4) {
				view = mInflater.inflate(R.layout.im_chat_item_left_image, null);
			} else if (itemViewType == 6) {
				view = mInflater.inflate(R.layout.im_chat_item_left_voice, null);
			} else if (itemViewType == 8) {
				view = mInflater.inflate(R.layout.im_chat_item_left_attach, null);
			} else if (itemViewType == 10) {
				view = mInflater.inflate(R.layout.im_chat_item_left_longtext, null);
			}
			// Short and long text share ChatItemTextHolder, so kinds 1, 2, 9 and 10 use the same
			// widget getters.
			if (itemViewType == 1 || itemViewType == 2 || itemViewType == 9 || itemViewType == 10) {
				ChatItemTextHolder textHolder = new ChatItemTextHolder(view);
				view.setTag(textHolder);
				holder = textHolder;
			} else if (itemViewType == 3 || itemViewType == 4) {
				ChatItemImageHolder imageHolder = new ChatItemImageHolder(view);
				view.setTag(imageHolder);
				holder = imageHolder;
			} else if (itemViewType == 5 || itemViewType == 6) {
				ChatItemVoiceHolder voiceHolder = new ChatItemVoiceHolder(view);
				view.setTag(voiceHolder);
				holder = voiceHolder;
			} else if (itemViewType == 7 || itemViewType == 8) {
				ChatItemAttachHolder attachHolder = new ChatItemAttachHolder(view);
				view.setTag(attachHolder);
				holder = attachHolder;
			} else {
				ChatItemNoticeHolder noticeHolder = new ChatItemNoticeHolder(view);
				view.setTag(noticeHolder);
				holderNotice = noticeHolder;
			}
		} else {
			// ListView only hands back a convertView of the same kind, so the tag holds the holder
			// type that was created for that kind.
			if (itemViewType == 11) {
				holderNotice = (ChatItemNoticeHolder) view.getTag();
			} else {
				holder = (ChatItemHolder) view.getTag();
			}
		}
		final ChatContentModel model = getItem(position);
		if (itemViewType != 11) {
			showUserAlbum(model, holder, itemViewType);
			// The user id stored in the tag is what albumOnClick reads to open the contact.
			holder.getIvUserAlbum().setTag(model.getUserid());
			holder.getIvUserAlbum().setOnClickListener(albumOnClick);
			holder.getTvUserName().setText(model.getUsername());
			// An empty date string hides the date header; any other value is shown.
			if ("".equals(model.getChatdate())) {
				holder.getTvChatDate().setVisibility(View.GONE);
			} else {
				holder.getTvChatDate().setVisibility(View.VISIBLE);
			}
			holder.getTvChatDate().setText(model.getChatdate());
		} else if (itemViewType == 11) {
			if ("".equals(model.getChatdate())) {
				holderNotice.getTvChatDate().setVisibility(View.GONE);
			} else {
				holderNotice.getTvChatDate().setVisibility(View.VISIBLE);
			}
			holderNotice.getTvChatDate().setText(model.getChatdate());
		}
		// Only outgoing text, image, voice and long-text rows have send-status widgets here. Both
		// are reset first because the view may be recycled. Flag 1 or 4 then shows the spinner,
		// and flag 2 shows the resend icon.
		if (itemViewType == 1 || itemViewType == 3 || itemViewType == 5 || itemViewType == 9) {
			holder.getSendProgress().setVisibility(View.GONE);
			holder.getIvSendStatus().setVisibility(View.GONE);
			if (model.getSendflag() == 1 || model.getSendflag() == 4) {
				holder.getSendProgress().setVisibility(View.VISIBLE);
			} else if (model.getSendflag() == 2) {
				holder.getIvSendStatus().setVisibility(View.VISIBLE);
				// The listener is replaced on each bind so a recycled row resends its current
				// model, not an earlier one.
				holder.getIvSendStatus().setOnClickListener(new ResendMsgListener(model));
			}
		}
		if (itemViewType == 1 || itemViewType == 2) {
			ChatItemTextHolder chatItemTextHolder = (ChatItemTextHolder) holder;
			boolean isReceipt = false;
			if (itemViewType == 2) {
				// For an incoming text with receipt 1 the stored receipt flag is set to 2 on every
				// bind, and the model's own value is left as is.
				isReceipt = model.getReceipt() ==1?true:false;
				if (isReceipt) {
					chatItemTextHolder.getIvReceipt().setVisibility(View.VISIBLE);
					chatItemTextHolder.getIvReceipt().setOnClickListener(new ReceiptClickListener(model));
					chatDao.updateReceiptFlag(String.valueOf(model.getId()), 2);
				} else {
					chatItemTextHolder.getIvReceipt().setVisibility(View.GONE);
					chatItemTextHolder.getIvReceipt().setOnClickListener(null);
				}
			}
			showTextMessage(model, chatItemTextHolder.getTvChatContent(),isReceipt);
		} else if (itemViewType == 9 || itemViewType == 10) {
			ChatItemTextHolder textHolder = (ChatItemTextHolder) holder;
			textHolder.getIvloadingBar().setVisibility(View.GONE);
			boolean isReceipt = false;
			if (itemViewType == 9) {
				// A pending long text with no URL is set to flag 4 before the upload starts.
				// Because this branch only runs for flag 1, rebinding the row does not start a
				// second upload. If a URL is already present, the file is uploaded and only the
				// message is sent.
				if (model.getSendflag() == 1) {
					if (TextUtils.isEmpty(model.getAttachmentUrl())) {
						model.setSendflag(4);
						new Uploader(model, 2).upload();
					} else {
						messageSend.fileMessageSend(model);
					}
				}
			} else if (itemViewType == 10) {
				textHolder.getIvReceipt().setVisibility(View.GONE);
				textHolder.getIvDownloadStatus().setVisibility(View.GONE);
				// Flag 100 is what onError stores after a failed download. The row then shows a
				// reload button instead of downloading again on its own.
				if (model.getSendflag() == 100) {
					textHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
					textHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(model));
				}
				isReceipt = model.getReceipt() ==1?true:false;
				if (isReceipt) {
					textHolder.getIvReceipt().setVisibility(View.VISIBLE);
					textHolder.getIvReceipt().setOnClickListener(new ReceiptClickListener(model));
					chatDao.updateReceiptFlag(String.valueOf(model.getId()), 2);
				}
			}
			// The content is not on the device yet when the local path is empty but a URL exists.
			// The text is blanked and a download is queued, unless the last try failed (flag 100),
			// in which case the user must tap reload.
			if (TextUtils.isEmpty(model.getAttachment()) && !TextUtils.isEmpty(model.getAttachmentUrl())) {
				textHolder.getTvChatContent().setText("");
				if (model.getSendflag() != 100) {
					textHolder.getIvloadingBar().setVisibility(View.VISIBLE);
					downloadChatContent(model);
				}
			} else {
				showLongTextMessage(model, textHolder.getTvChatContent(),isReceipt);
			}
		} else if (itemViewType == 3 || itemViewType == 4) {
			ChatItemImageHolder imageHolder = (ChatItemImageHolder) holder;
			imageHolder.getIvloadingBar().setVisibility(View.GONE);
			if (itemViewType == 3) {
				imageHolder.getIvImageTrans().setVisibility(View.GONE);
				imageHolder.getTvImageProgress().setVisibility(View.GONE);

				// Same guard as for long text: flag 4 is set before Uploader runs so later binds
				// do not upload again.
				if (model.getSendflag() == 1) {
					if (TextUtils.isEmpty(model.getAttachmentUrl())) {
						model.setSendflag(4);
						new Uploader(model, 0).upload();
					} else {
						messageSend.fileMessageSend(model);
					}
				}
			} else if (itemViewType == 4) {
				imageHolder.getIvDownloadStatus().setVisibility(View.GONE);
				if (model.getSendflag() == 100) {
					imageHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
					imageHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(model));
				}

			}
			// Until the image file is on disk, the placeholder icon is shown and the item is
			// marked with isthumbnail 1.
			if (TextUtils.isEmpty(model.getAttachment()) && !TextUtils.isEmpty(model.getAttachmentUrl())) {
				imageHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
				model.setIsthumbnail(1);
				if (model.getSendflag() != 100) {
					imageHolder.getIvloadingBar().setVisibility(View.VISIBLE);
					downloadChatContent(model);
				}
			} else {
				showImageMessage(model, imageHolder);
			}
		} else if (itemViewType == 5 || itemViewType == 6) {
			ChatItemVoiceHolder voiceHolder = (ChatItemVoiceHolder) holder;
			// The attachment size value is shown followed by a double quote mark.
			voiceHolder.getTvVoiceSize().setText(model.getAttachmentSize() + "\"");
			TextView tvVoiceSize = voiceHolder.getTvVoiceSize();
			if (itemViewType == 5) {
				// The bubble widens by 5 pixels per unit of attachment size, minus 10. A size of
				// 10 gives 40 pixels of right padding on outgoing rows, and the same value goes
				// into left padding on incoming rows.
				tvVoiceSize.setPadding(tvVoiceSize.getPaddingLeft(), tvVoiceSize.getPaddingTop(), model.getAttachmentSize() * 5 - 10, tvVoiceSize.getPaddingBottom());
				if (model.getSendflag() == 1) {
					if (TextUtils.isEmpty(model.getAttachmentUrl())) {
						model.setSendflag(4);
						new Uploader(model, 2).upload();
					} else {
						messageSend.fileMessageSend(model);
					}
				}
			} else if (itemViewType == 6) {
				voiceHolder.getIvDownloadStatus().setVisibility(View.GONE);
				voiceHolder.getIvloadingBar().setVisibility(View.GONE);
				if (model.getSendflag() == 100) {
					voiceHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
					voiceHolder.getIvNewFlag().setVisibility(View.GONE);
					voiceHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(model));
				} else {
					int listenflag = model.getListenflag();
					// listenflag 1 hides the new-voice marker; any other value shows it.
					voiceHolder.getIvNewFlag().setVisibility(listenflag == 1 ? View.GONE : View.VISIBLE);
				}
				tvVoiceSize.setPadding(model.getAttachmentSize() * 5 - 10, tvVoiceSize.getPaddingTop(), tvVoiceSize.getPaddingRight(), tvVoiceSize.getPaddingBottom());
				// An incoming voice clip is downloaded on its own when it is bound, unless an
				// earlier download failed with flag 100.
				if (model.getSendflag() != 100 && TextUtils.isEmpty(model.getAttachment()) && !TextUtils.isEmpty(model.getAttachmentUrl())) {
					voiceHolder.getIvloadingBar().setVisibility(View.VISIBLE);
					downloadChatContent(model);
				}
			}
			// A click listener is attached only when a local file path exists. Otherwise it is
			// cleared so that a recycled row does not keep an earlier model's listener.
			if (!TextUtils.isEmpty(model.getAttachment())) {
				voiceHolder.getVoiceLayout().setOnClickListener(new VoiceClick(model));
			} else {
				voiceHolder.getVoiceLayout().setOnClickListener(null);
			}

			voiceHolder.getVoiceLayout().setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					v.showContextMenu();
					return true;
				}
			});
		} else if (itemViewType == 7 || itemViewType == 8) {
			ChatItemAttachHolder attachHolder = (ChatItemAttachHolder) holder;
			String attachment = model.getAttachmentName();
			// Bytes are divided by 1024 for KB, and values above 1024 KB are divided again and
			// shown with an M suffix. For example, 3,145,728 bytes gives 3072 KB, shown as 3.00M.
			// The pattern has no required integer digit, so 512 bytes shows as .50KB.
			DecimalFormat df = new DecimalFormat("#.00");
			float sizeKb = Float.valueOf(model.getAttachmentSize()) / 1024;
			attachHolder.getTvAttachmentDesc().setText(attachment);
			if (sizeKb > 1024) {
				attachHolder.getTvAttachmentDesc().append("(" + df.format(sizeKb / 1024) + "M)");
			} else {
				attachHolder.getTvAttachmentDesc().append("(" + df.format(sizeKb) + "KB)");
			}
			// The icon shows whether the file is already on the device; the click listener handles
			// both states.
			if (!TextUtils.isEmpty(model.getAttachment())) {
				attachHolder.getIvAttachmentIco().setImageResource(R.drawable.attachment_ok);
			} else {
				attachHolder.getIvAttachmentIco().setImageResource(R.drawable.attachment);
			}
			attachHolder.getIvAttachmentIco().setOnClickListener(new AttachmentClick(model));
		} else if (itemViewType == 11) {
			holderNotice.getTvChatNotice().setText(model.getContent());
		} else if (holder.getYhbyView() != null) {
			holder.getYhbyView().setVisibility(View.GONE);
		}
		// Every inflated layout must contain R.id.yhby_view, or this lookup returns null and the
		// call throws.
		view.findViewById(R.id.yhby_view).setVisibility(View.GONE);
		return view;
	}

	/**
	 * Updates the send-status widgets of one outgoing row in place, for example after the host
	 * changes its send flag. getChildAt returns null for rows that are off screen, and then
	 * nothing happens. The next bind shows the state instead.
	 */
	public void notifyItemDataChanged(int position) {
		int first = this.listView.getFirstVisiblePosition();
		View view = this.listView.getChildAt(position - first);
		if (view == null) {
			return;
		}
		final ChatContentModel model = getItem(position);
		if (model.getFromToFlag() == 2) {
			if (view != null) {
				// Every outgoing layout must contain both ivSendStatus and sendProgress.
				ImageView imageView = (ImageView) view.findViewById(R.id.ivSendStatus);
				ProgressBar sendProgress = (ProgressBar) view.findViewById(R.id.sendProgress);
				imageView.setVisibility(View.GONE);
				sendProgress.setVisibility(View.GONE);
				if (model.getSendflag() == 2) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setOnClickListener(new ResendMsgListener(model));
				} else if (model.getSendflag() == 1) {
					sendProgress.setVisibility(View.VISIBLE);
				}
				view.findViewById(R.id.yhby_view).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 显示用户头像
	 */
	private void showUserAlbum(ChatContentModel model, ChatItemHolder holder, int itemViewType) {
		// With no album update time and no album file, the user's status icon is shown. Otherwise
		// the bitmap comes from the memory cache or from disk at 90 by 120. Only the unprocessed
		// bitmap is cached, so the gray conversion for login type 0 and the rounding are redone on
		// every bind.
		String cacheKey = String.valueOf(model.getUserid());
		Bitmap bitmap = null;
		int albumUpdateTime = OrganizationDAO.getInstance().getAlbumUpdateTime(model.getUserid());
		OrganizationDAO.getInstance().getSerAlbumUpdateTime(model.getUserid());
		int logintype = ECloudApp.i().getUserLogintype(model.getUserid());
		int onlineType = ECloudApp.i().getUserOnLineType(model.getUserid());
		if (albumUpdateTime == 0 && "".equals(FileHelper.getAlbum(model.getUserid()))) {
			int resource = ImageUtil.getUserStatusRes(model.getUserid(), model.getUserSex());
			holder.getIvUserAlbum().setImageResource(resource);
		} else {
			if (imageCache.containsKey(cacheKey)) {// 查询内存缓存
				// The soft reference may have been cleared, which leaves bitmap null so that the
				// disk read below runs.
				bitmap = imageCache.get(cacheKey).get();
				holder.getIvUserAlbum().setImageBitmap(bitmap);
			}
			if (null == bitmap) {
				bitmap = FileHelper.readUserAlbum(model.getUserid(), 90, 120, 1);
				if (bitmap != null) {
					imageCache.put(cacheKey, new SoftReference<Bitmap>(bitmap));
				}
			}
			if (null == bitmap) {
				int resource = ImageUtil.getUserStatusRes(model.getUserid(), model.getUserSex());
				holder.getIvUserAlbum().setImageResource(resource);
			} else {
				if (logintype == 0) {
					bitmap = ImageUtil.getGray(bitmap);
				}
				Bitmap roundCorner = ImageUtil.toRoundCorner(bitmap, 10.0f);
				holder.getIvUserAlbum().setImageBitmap(roundCorner);
			}
		}
		// The leave/status marker is shown only on received rows. onlineType 2 forces the leave
		// image; login types 1 and 2 show the phone image.
		if (itemViewType == 2 || itemViewType == 4 || itemViewType == 6 || itemViewType == 8 || itemViewType == 10) {
			if (onlineType == 2) {
				holder.getIvLeaveIco().setVisibility(View.VISIBLE);
				holder.getIvLeaveIco().setImageResource(R.drawable.state_leave);
			} else {
				if (logintype == 1 || logintype == 2) {
					holder.getIvLeaveIco().setVisibility(View.VISIBLE);
					holder.getIvLeaveIco().setImageResource(R.drawable.state_phone);
				} else {
					holder.getIvLeaveIco().setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The %s is filled with the sender's name. The red note starts on a new line after the message
	 * text.
	 */
	private static String receiptStr = "<br/><font color='red'>(%s要求发送已读回执)</font>";
	
	/**
	 * Resolves each img source in the generated HTML through ConstantModel.name_face_mapping.
	 * Unknown names return null. The bounds start at 5,5, so a 30 by 30 face is drawn in a 25 by
	 * 25 area.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			if (ConstantModel.name_face_mapping.containsKey(source)) {
				int imagerResourceId = ConstantModel.name_face_mapping.get(source);
				drawable = getContext().getResources().getDrawable(imagerResourceId);
				drawable.setBounds(5, 5, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}
			return drawable;
		}
	};

	/**
	 * Emoticon substitution runs after escaping, so the markup it inserts is not escaped. The
	 * receipt note is added last, so its font tag is parsed as HTML.
	 */
	private void showTextMessage(ChatContentModel model, TextView view, boolean isReceipt) {
		// The order matters. '&', '<' and '>' are escaped before line breaks become <br/> and
		// spaces become &nbsp;, or the inserted tags and entities would be escaped too. Each space
		// becomes two non-breaking spaces.
		String text = model.getContent().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "<br/>").replace("\n", "<br/>").replace(" ", "&nbsp;&nbsp;");
		text = EmoticonRegexp.findEmoticon(text);
		if(isReceipt){
			text = text + String.format(receiptStr, model.getUsername());
		}
		view.setText(Html.fromHtml(text, imageGetter, null));
	}

	/**
	 * Uses the same escaping as showTextMessage but skips emoticon substitution and passes no
	 * image getter, so no img tags are resolved here.
	 */
	private void showLongTextMessage(ChatContentModel model, TextView view,boolean isReceipt) {
		String text = model.getContent().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "<br/>").replace("\n", "<br/>").replace(" ", "&nbsp;&nbsp;");
		if(isReceipt){
			text = text + String.format(receiptStr, model.getUsername());
		}
		view.setText(Html.fromHtml(text, null, null));
	}

	/**
	 * The check is a plain, case-sensitive suffix match on the full path. The first extension that
	 * matches returns true.
	 */
	private boolean checkEndsWithInStringArray(String fileName, String[] extensions) {
		for (String extension : extensions) {
			if (fileName.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 点击播放语音
	 */
	private class VoiceClick implements View.OnClickListener {
		/**
		 * Tapping the clip that is playing stops it. Tapping another clip stops any current
		 * playback and switches the audio mode. It then marks the clip as listened and starts it
		 * with its row animation.
		 */
		private ChatContentModel model;

		public VoiceClick(ChatContentModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			if (!FileHelper.isSDCardMounted()) {
				Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
				return;
			}
			File file = new File(model.getAttachment());
			if (file.exists() && file.length() != 0) {
				if (!TextUtils.isEmpty(model.getAttachment())) {
					if (voicePlayer.isPlaySelf(model)) {
						stopVoicePlay();
						voicePlayer.stop();
					} else {
						if (voicePlayer.isPlaying()) {
							stopVoicePlay();
							voicePlayer.stop();
						}
						SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getResources().getString(R.string.packagename),
								Context.MODE_PRIVATE);
						// The boolean preference picks the in-call audio mode; otherwise ringtone
						// mode is used. onPlayCompletion and onPlayError put the mode back to
						// normal.
						if (sharedPreferences.getBoolean("audioincall", false)) {
							am.setMode(AudioManager.MODE_IN_CALL);
						} else {
							am.setMode(AudioManager.MODE_RINGTONE);
						}
						// voiceContentMode is set only after stopVoicePlay has reset the previous
						// row, because both helpers find their row through this field.
						voiceContentMode = model;
						// Saved in both the database and the model, so a rebind and
						// DownloaderHandler both hide the new-voice marker.
						chatDao.updateListenFlag(model.getId());
						model.setListenflag(1);

						startVoicePlay();
						voicePlayer.play(model);
					}
				}
			} else {
				Toast.makeText(getContext(), "音频文件不存在", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 点击附件类型操作
	 */
	private class AttachmentClick implements View.OnClickListener {
		/**
		 * If the file is not on the device, the tap starts a download. On a mobile network the
		 * user must confirm first, and with no network a message is shown. If the file exists, a
		 * viewer intent is chosen from the resource extension lists in a fixed order, and the
		 * first list that matches wins.
		 */
		private ChatContentModel model;

		public AttachmentClick(ChatContentModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			if (!FileHelper.isSDCardMounted()) {
				Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(model.getAttachment()) && !TextUtils.isEmpty(model.getAttachmentUrl())) {
				// NetworkUtil reports the connection as a string; "none" stops here and "mobile"
				// asks for confirmation below.
				if (NetworkUtil.isNetworkAvailable().equals("none")) {
					Toast.makeText(getContext(), "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
					return;
				}
				if (NetworkUtil.isNetworkAvailable().equals("mobile")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setMessage(String.format(mContext.getResources().getString(R.string.network_type_hint), model.getAttachmentName()));
					builder.setTitle(mContext.getResources().getString(R.string.hint));
					builder.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							downloadChatContent(model);
						}
					});
					builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else {
					downloadChatContent(model);
				}
			} else if (!TextUtils.isEmpty(model.getAttachment())) {
				File file = new File(model.getAttachment());
				if (file.exists()) {
					String fileName = file.toString();
					// Images open in the app's own ImageViewActivity; every other matched type
					// goes through an OpenFiles intent.
					if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingImage))) {
						Intent intent2 = new Intent(getContext(), ImageViewActivity.class);
						intent2.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
						intent2.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());
						getContext().startActivity(intent2);
					} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingWebText))) {
						Intent intent2 = OpenFiles.getHtmlFileIntent(file);
						getContext().startActivity(intent2);
					} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingPackage))) {
						Intent intent2 = OpenFiles.getApkFileIntent(getContext(), file);
						getContext().startActivity(intent2);
					} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingAudio))) {
						Intent intent2 = OpenFiles.getAudioFileIntent(getContext(), file);
						getContext().startActivity(intent2);
					} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingVideo))) {
						Intent intent2 = OpenFiles.getVideoFileIntent(getContext(), file);
						getContext().startActivity(intent2);
					} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingText))) {
						Intent intent2 = OpenFiles.getTextFileIntent(getContext(), file);
						getContext().startActivity(intent2);
					} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingPdf))) {
						Intent intent2 = OpenFiles.getPdfFileIntent(getContext(), file);
						getContext().startActivity(intent2);
					} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingWord))) {
						Intent intent2 = OpenFiles.getWordFileIntent(getContext(), file);
						getContext().startActivity(intent2);
					} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingExcel))) {
						Intent intent2 = OpenFiles.getExcelFileIntent(getContext(), file);
						getContext().startActivity(intent2);
					} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingPPT))) {
						Intent intent2 = OpenFiles.getPPTFileIntent(getContext(), file);
						getContext().startActivity(intent2);
					} else {
						Toast.makeText(getContext(), "无法打开，请安装相应的软件！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Queues a download only when the SD card is mounted, FileHelper reports a free size of at
	 * least 2, the item has no local path yet and the queue does not already hold it. The last
	 * check keeps repeated binds from adding the same item twice.
	 */
	private void downloadChatContent(final ChatContentModel model) {
		if (!FileHelper.isSDCardMounted()) {
			Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
			return;
		}
		if (FileHelper.getSDFreeSize() < 2) {
			Toast.makeText(getContext(), "SD卡空间不足", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(model.getAttachment())) {
			boolean isDownLoading = contentDownLoad.isDownLoading(model);
			System.out.println("isDownLoading:" + isDownLoading);
			if (!isDownLoading) {
				contentDownLoad.addDownload(model);
			}
		}
	}

	/**
	 * 显示图像信息
	 */
	private void showImageMessage(ChatContentModel model, ChatItemImageHolder imageHolder) {
		// Decoded images are cached under their file path at the static target size.
		// DownloaderHandler fills the same key when a download completes, so the next bind finds
		// it in the cache.
		Bitmap bitmap = null;
		if (imageCache.containsKey(model.getAttachment())) {
			bitmap = imageCache.get(model.getAttachment()).get();
		}
		if (bitmap == null) {
			File file = new File(model.getAttachment());
			bitmap = FileHelper.readImageFile(file, mDstWidth, mDstHeight);
			if (bitmap != null) {
				imageCache.put(model.getAttachment(), new SoftReference<Bitmap>(bitmap));
			}
		}
		if (bitmap != null) {
			imageHolder.getIvImageIco().setImageBitmap(bitmap);
		} else {
			imageHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
		}
	}

	/**
	 * 重发消息
	 */
	private class ResendMsgListener implements View.OnClickListener {
		/**
		 * Attached to the failed-send icon by getView, notifyItemDataChanged and UploaderHandler.
		 * The click only opens the confirmation dialog.
		 */
		private ChatContentModel model;

		public ResendMsgListener(ChatContentModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			showResendDialog(model);
		}
	}

	/**
	 * 重发消息确认提示框
	 */
	private void showResendDialog(final ChatContentModel model) {
		// Builds a custom dialog from im_dialog. Confirming hands the model to retrySendMessage
		// and then dismisses the dialog; cancel only dismisses it.
		View view = View.inflate(getContext(), R.layout.im_dialog, null);
		final Dialog dialog = new Dialog(getContext(), R.style.my_dialog);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		dialog.addContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		dialog.show();
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		TextView dialog_content = (TextView) view.findViewById(R.id.dialog_content);
		dialog_title.setText(mContext.getResources().getString(R.string.resend));
		dialog_content.setText(mContext.getResources().getString(R.string.resendmsg));
		Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
		Button ok_btn = (Button) view.findViewById(R.id.ok_btn);
		cancel_btn.setText(mContext.getResources().getString(R.string.cancel));
		ok_btn.setText(mContext.getResources().getString(R.string.ok));
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageSend.retrySendMessage(model);
				dialog.dismiss();
			}
		});
	}

	/**
	 * 重新下载信息
	 */
	private class ReLoadMsgListener implements View.OnClickListener {
		/**
		 * Retries a failed download. If the row is on screen its spinner is shown, then the item
		 * is queued again. The send flag stays at 100 until onComplete sets it back to 0.
		 */
		private ChatContentModel model;

		public ReLoadMsgListener(ChatContentModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			if (TextUtils.isEmpty(model.getAttachment()) && !TextUtils.isEmpty(model.getAttachmentUrl())) {
				int position = getPosition(model);
				int first = listView.getFirstVisiblePosition();
				View view = listView.getChildAt(position - first);
				if (view == null) {
					return;
				}
				ProgressBar loadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
				if (loadingBar != null) {
					loadingBar.setVisibility(android.view.View.VISIBLE);
				}
				downloadChatContent(model);
			}
		}
	}

	/**
	 * Runs when a download finishes. An incoming item that had failed before is reset to flag 0. A
	 * long text is read from its file into the content and stored, and the file is then deleted.
	 * Other types save the local path with 1 for images and 2 for everything else. The handler
	 * then redraws the row.
	 */
	@Override
	public void onComplete(ChatContentModel model) {
		if (model.getFromToFlag() == 1 && model.getSendflag() == 100) {
			model.setSendflag(0);
			chatDao.updateSendStatus(String.valueOf(model.getId()), 0);
		}
		if (model.getContenttype() == 7) {
			File file = new File(model.getAttachment());
			StringBuffer sb = new StringBuffer();
			FileReader reader = null;
			BufferedReader br = null;
			try {
				reader = new FileReader(file);
				br = new BufferedReader(reader);
				String line = null;
				// readLine drops line endings and each line gets a trailing newline, so a file
				// holding "a\r\nb" becomes "a\nb\n".
				while ((line = br.readLine()) != null) {
					sb.append(line);
					sb.append("\n");
				}
				model.setContent(sb.toString());
				chatDao.updateLongContentAttachment(String.valueOf(model.getId()), model.getAttachment(), sb.toString());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// On a read failure onError posts the failure message, and return skips the
				// completion message. The finally block still runs and deletes the file.
				onError(model);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				onError(model);
				return;
			} finally {
				try {
					if (reader != null) {
						reader.close();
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
			if (model.getContenttype() == 1) {
				chatDao.updateAttachment(String.valueOf(model.getId()), model.getAttachment(), 1);
			} else {
				chatDao.updateAttachment(String.valueOf(model.getId()), model.getAttachment(), 2);
			}
		}
		// Row widgets are touched only from downloaderHandler, on the adapter's thread, not from
		// this callback.
		Message message = downloaderHandler.obtainMessage();
		message.obj = model;
		message.what = 1;
		downloaderHandler.sendMessage(message);
	}

	/**
	 * Runs one FileUploader transfer for a model. Listener events become uploaderHandler messages:
	 * what 0 carries the percent in arg1, what 1 is a failure after flag 2 has been saved, and
	 * what 2 is success.
	 */
	private class Uploader {
		private final ChatContentModel model;
		private int fileType = 1;

		public Uploader(ChatContentModel model, int type) {
			this.model = model;
			this.fileType = type;
		}

		public void upload() {
			FileUploader fileUploader = new FileUploader(new FileUploader.UploadListener() {

				@Override
				public void onTransferred(int percent) {
					Message message = uploaderHandler.obtainMessage(0, percent, percent);
					message.obj = model;
					uploaderHandler.sendMessage(message);
				}

				@Override
				public void onError() {
					model.setSendflag(2);
					chatDao.updateSendStatus(String.valueOf(model.getId()), 2);
					Message message = uploaderHandler.obtainMessage();
					message.obj = model;
					message.what = 1;
					uploaderHandler.sendMessage(message);
				}

				@Override
				public void onSuccess(String url) {
					// The URL is stored in the model and the database before fileMessageSend. A
					// later bind then sees a URL and sends without uploading again.
					model.setAttachmentUrl(url);
					chatDao.updateAttachmentUrl(model.getId(), url);

					messageSend.fileMessageSend(model);
					Message message = uploaderHandler.obtainMessage();
					message.obj = model;
					message.what = 2;
					uploaderHandler.sendMessage(message);
					// For long text the local file is deleted once it has been uploaded; the text
					// stays in the model content.
					if (model.getContenttype() == 7) {
						File file = new File(model.getAttachment());
						if (file.exists()) {
							file.delete();
						}
					}
				}

				@Override
				public void onCancel() {
				}
			}, fileType, getContext());
			fileUploader.upload(null, model.getAttachment());
		}
	}

	/**
	 * Opens ChatReaderActivity for one message. It passes the chat id, the row id and the message
	 * id as a string.
	 */
	private class YhbyListener implements View.OnClickListener {
		private ChatContentModel contentModel;

		public YhbyListener(ChatContentModel contentModel) {
			this.contentModel = contentModel;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, ChatReaderActivity.class);
			intent.putExtra("chatid", contentModel.getChatid());
			intent.putExtra("_id", contentModel.getId());
			intent.putExtra("msgid", String.valueOf(contentModel.getMsgid()));
			mContext.startActivity(intent);
		}
	}

	/**
	 * Download progress becomes what 2 with the percent in arg1. DownloaderHandler only shows it
	 * on file rows.
	 */
	@Override
	public void onTransferred(int percent, ChatContentModel model) {
		Message message = downloaderHandler.obtainMessage();
		message.obj = model;
		message.arg1 = percent;
		message.what = 2;
		downloaderHandler.sendMessage(message);
	}

	/**
	 * Incoming items other than files get flag 100 in the model and the database, so the row shows
	 * a reload button instead of retrying on its own. File rows are left as they are because
	 * tapping the icon downloads again.
	 */
	@Override
	public void onError(ChatContentModel model) {
		if (model.getFromToFlag() == 1 && (model.getContenttype() != 4)) {
			model.setSendflag(100);
			chatDao.updateSendStatus(String.valueOf(model.getId()), 100);
		}
		Message message = downloaderHandler.obtainMessage();
		message.obj = model;
		message.what = 3;
		downloaderHandler.sendMessage(message);
	}

	/**
	 * Reads the user id that getView stored in the avatar tag. It opens the contact only if
	 * OrganizationDAO has short info for that id.
	 */
	private View.OnClickListener albumOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (OrganizationDAO.getInstance().getUserShortInfo(Integer.valueOf(v.getTag().toString())) == null) {
				return;
			}
			Intent intent = new Intent(getContext(), ContactViewActivity.class);
			intent.putExtra("userid", Integer.valueOf(v.getTag().toString()));
			getContext().startActivity(intent);
		}
	};

	/**
	 * Static and holding the adapter explicitly, so it can only reach members through that
	 * reference. Each message carries the model, and the row is looked up again when the message
	 * arrives. If the row has scrolled off, the update is dropped and the next bind draws the
	 * stored state.
	 */
	static class DownloaderHandler extends Handler {
		private ListView listView;
		private YhwyChatAdapter adapter;

		DownloaderHandler(ListView listView, YhwyChatAdapter adapter) {
			this.listView = listView;
			this.adapter = adapter;
		}

		/**
		 * Assumes the row layouts for each content type contain the ids it looks up without null
		 * checks, such as ivloadingBar for long text, images and voice.
		 */
		@Override
		public void handleMessage(Message msg) {
			ChatContentModel model = (ChatContentModel) msg.obj;
			int contenttype = model.getContenttype();
			int position = adapter.getPosition(model);
			int first = listView.getFirstVisiblePosition();
			View view = listView.getChildAt(position - first);
			if (view == null) {
				return;
			}
			// 1 下载完成, 2 下载进度, 3 下载失败
			if (msg.what == 1) {
				if (model.getFromToFlag() == 1) {
					ImageView ivDownloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
					if (ivDownloadStatus != null) {
						ivDownloadStatus.setVisibility(View.GONE);
					}
				}
				if (contenttype == 7) {
					TextView tvChatContent = (TextView) view.findViewById(R.id.tvChatContent);
					ProgressBar loadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
					loadingBar.setVisibility(View.GONE);
					boolean isReceipt = model.getReceipt() ==1?true:false;
					adapter.showLongTextMessage(model, tvChatContent,isReceipt);
				} else if (contenttype == 1) {
					ProgressBar loadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
					loadingBar.setVisibility(View.GONE);
					ImageView ivImageIco = (ImageView) view.findViewById(R.id.ivImageIco);
					// The image is decoded on the handler's thread and put in the shared cache
					// under its path, so showImageMessage reuses it on the next bind.
					Bitmap bitmap = FileHelper.readImageFile(new File(model.getAttachment()), mDstWidth, mDstHeight);
					if (bitmap != null) {
						adapter.imageCache.put(model.getAttachment(), new SoftReference<Bitmap>(bitmap));
					}
					ivImageIco.setImageBitmap(bitmap);
				} else if (contenttype == 2) {
					ProgressBar loadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
					loadingBar.setVisibility(View.GONE);
					if (model.getFromToFlag() == 1) {
						ImageView ivNewFlag = (ImageView) view.findViewById(R.id.ivNewFlag);
						if (ivNewFlag != null) {
							ivNewFlag.setVisibility(model.getListenflag() == 1 ? View.GONE : View.VISIBLE);
						}
					}
					FrameLayout voiceLayout = (FrameLayout) view.findViewById(R.id.voiceLayout);
					// getView left this row without a click listener while the file was missing,
					// so it is attached now that the path is set.
					voiceLayout.setOnClickListener(adapter.new VoiceClick(model));
				} else if (contenttype == 4) {
					ImageView ivAttachmentTrans = (ImageView) view.findViewById(R.id.ivAttachmentTrans);
					TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
					ImageView ivAttachmentIco = (ImageView) view.findViewById(R.id.ivAttachmentIco);
					ivAttachmentTrans.setVisibility(View.GONE);
					tvAttachmentProgress.setVisibility(View.GONE);
					ivAttachmentIco.setImageResource(R.drawable.attachment_ok);
					Toast.makeText(ECloudApp.i(), model.getAttachmentName() + "下载成功", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 2) {
				if (contenttype == 4) {
					ImageView ivAttachmentTrans = (ImageView) view.findViewById(R.id.ivAttachmentTrans);
					TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
					ivAttachmentTrans.setVisibility(View.VISIBLE);
					tvAttachmentProgress.setVisibility(View.VISIBLE);
					tvAttachmentProgress.setText(msg.arg1 + "%");
				}
			} else if (msg.what == 3) {
				if (contenttype == 4) {
					ImageView ivAttachmentTrans = (ImageView) view.findViewById(R.id.ivAttachmentTrans);
					TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
					ivAttachmentTrans.setVisibility(View.GONE);
					tvAttachmentProgress.setVisibility(View.GONE);
					Toast.makeText(ECloudApp.i(), model.getAttachmentName() + "下载失败", Toast.LENGTH_SHORT).show();
				} else {
					ProgressBar loadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
					if (loadingBar != null) {
						loadingBar.setVisibility(View.GONE);
					}
					if (model.getFromToFlag() == 1) {
						ImageView imageView = (ImageView) view.findViewById(R.id.ivDownloadStatus);
						if (imageView != null) {
							imageView.setVisibility(View.VISIBLE);
							imageView.setOnClickListener(adapter.new ReLoadMsgListener(model));
						}
						if (contenttype == 2) {
							ImageView ivNewFlag = (ImageView) view.findViewById(R.id.ivNewFlag);
							if (ivNewFlag != null) {
								ivNewFlag.setVisibility(View.GONE);
							}
						}
						if (contenttype == 7) {
							ImageView ivReceipt = (ImageView) view.findViewById(R.id.ivReceipt);
							if (ivReceipt != null) {
								ivReceipt.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
	}

	/*
	 * 上传处理器: 0 上传进度, 1 上传失败, 2 上传完成
	 */
	static class UploaderHandler extends Handler {
		/**
		 * model is overwritten by each message, so it only ever holds the model of the message
		 * being handled.
		 */
		private ListView listView;
		private YhwyChatAdapter adapter;
		private ChatContentModel model;

		UploaderHandler(ListView listView, YhwyChatAdapter adapter) {
			this.listView = listView;
			this.adapter = adapter;
		}

		/**
		 * Only image rows show upload percent, hiding the overlay on failure or success. A failure
		 * on any content type shows the resend icon and hides the send spinner. If the row is off
		 * screen, the message is dropped.
		 */
		@Override
		public void handleMessage(Message msg) {
			model = (ChatContentModel) msg.obj;
			int position = adapter.getPosition(model);
			int contenttype = model.getContenttype();
			int status = msg.what;
			int first = listView.getFirstVisiblePosition();
			View view = listView.getChildAt(position - first);
			if (view == null) {
				return;
			}
			if (contenttype == 1) {
				ImageView ivImageTrans = (ImageView) view.findViewById(R.id.ivImageTrans);
				TextView tvImageProgress = (TextView) view.findViewById(R.id.tvImageProgress);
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
				ImageView imageView = (ImageView) view.findViewById(R.id.ivSendStatus);
				if (imageView != null) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setOnClickListener(adapter.new ResendMsgListener(model));
				}
				ProgressBar sendProgress = (ProgressBar) view.findViewById(R.id.sendProgress);
				if (sendProgress != null) {
					sendProgress.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 消息发送相关回调
	 */
	public interface IMessageSendCallBack {

		/**
		 * The host implements these three calls. retrySendMessage comes from the resend dialog,
		 * fileMessageSend after an upload or when a URL already exists, and sendReceipt from the
		 * receipt icon.
		 */
		public void retrySendMessage(ChatContentModel chat);

		public void fileMessageSend(ChatContentModel chatContentModel);

		public void sendReceipt(ChatContentModel chat);
	}

	/**
	 * The animation of the row that is playing; stopVoicePlay stops it even when that row has
	 * scrolled off.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * The model last started from VoiceClick. The start and stop helpers find their row through
	 * it, and do nothing while it is null.
	 */
	private ChatContentModel voiceContentMode;

	/**
	 * Puts the audio mode back to normal and restores the static voice icon when playback ends.
	 */
	@Override
	public void onPlayCompletion(ChatContentModel model) {
		am.setMode(AudioManager.MODE_NORMAL);
		stopVoicePlay();
	}

	@Override
	public void onPlayError(ChatContentModel model) {
		am.setMode(AudioManager.MODE_NORMAL);
		stopVoicePlay();
	}

	/**
	 * 停止播放动画
	 */
	private void stopVoicePlay() {
		// Stops the running animation first, then sets the static icon for the direction if the
		// row is still on screen.
		if (voiceContentMode == null) {
			return;
		}
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int position = getPosition(voiceContentMode);
		View rowView = listView.getChildAt(position - firstVisiblePosition);
		if (rowView == null) {
			return;
		}
		ImageView ivVoiceIco = (ImageView) rowView.findViewById(R.id.ivVoiceIco);
		if (voiceContentMode.getFromToFlag() == 2) {
			ivVoiceIco.setImageResource(R.drawable.chat_voice_right_playing);
		} else {
			ivVoiceIco.setImageResource(R.drawable.chat_voice_left_playing);
		}
	}

	/**
	 * 播放动画
	 */
	private void startVoicePlay() {
		// The right or left animated drawable is set by direction and then started. The cast
		// requires both resources to be AnimationDrawable. For incoming clips the new-voice marker
		// is also hidden.
		if (voiceContentMode == null) {
			return;
		}
		ImageView ivVoiceIco;
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int position = getPosition(voiceContentMode);
		View rowView = listView.getChildAt(position - firstVisiblePosition);
		if (rowView == null) {
			return;
		}
		ivVoiceIco = (ImageView) rowView.findViewById(R.id.ivVoiceIco);
		if (voiceContentMode.getFromToFlag() == 2) {
			ivVoiceIco.setImageResource(R.drawable.chat_voice_right_anim);
		} else {
			ivVoiceIco.setImageResource(R.drawable.chat_voice_left_anim);
			ImageView ivNewFlag = (ImageView) rowView.findViewById(R.id.ivNewFlag);
			ivNewFlag.setVisibility(View.GONE);
		}
		animationDrawable = (AnimationDrawable) ivVoiceIco.getDrawable();
		animationDrawable.start();

	}

	/**
	 * 发送已读回执
	 */
	private class ReceiptClickListener implements View.OnClickListener {
		/**
		 * Attached to the receipt icon on incoming text rows; a tap passes the model to the host's
		 * sendReceipt.
		 */
		private ChatContentModel model;

		public ReceiptClickListener(ChatContentModel model) {
			super();
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			messageSend.sendReceipt(model);
		}

	}

}
