/*
 * Holds one row of the chat message list and caches the views that all message types share: date,
 * avatar, name, send and download state, receipt marks, the bubble and image thumbnails. Each
 * getter runs findViewById under the row view on its first call and then returns the stored field.
 * Subclasses for text, voice, video, attachment and image-text messages add their own getters but
 * search the same protected row view. A row layout does not have to contain every id; a getter for
 * a missing id returns null.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 聊天消息列表一行的视图(头像、名字、日期、发送状态与各类消息共用的内容视图)
 */
public class ChatItemHolder {

	/**
	 * Root of the row, shared with subclasses, which also search under it.
	 */
	protected View view;

	/**
	 * 消息日期
	 */
	private TextView tvChatDate;

	/**
	 * 用户头像
	 */
	private ImageView ivUserAlbum;

	/**
	 * 头像下的用户名
	 */
	private TextView tvUserName;

	/**
	 * 用户在线状态图标
	 */
	private ImageView ivLeaveIco;

	/**
	 * 消息发送失败图标
	 */
	private ImageView ivSendStatus;

	/**
	 * 消息发送进度条
	 */
	private ProgressBar sendProgress;

	/**
	 * 回执消息图标
	 */
	private ImageView receiptMessageIcon;

	/**
	 * 回执状态文字
	 */
	private TextView yhbyView;

	/**
	 * 消息气泡
	 */
	private View chatContentCell;

	/**
	 * 消息主体(左侧消息)
	 */
	private View chatitemly;

	/**
	 * 消息主体(右侧消息)
	 */
	private View chatitemrl;

	/**
	 * 消息撤回提示
	 */
	private TextView tvChatRevoke;

	/**
	 * 消息文字内容
	 */
	private TextView tvChatContent;

	/**
	 * 下载失败图标
	 */
	private ImageView ivDownloadStatus;

	/**
	 * 下载进度条
	 */
	private ProgressBar ivloadingBar;

	/**
	 * 图片/视频缩略图(默认图)
	 */
	private ImageView ivImageIco;

	/**
	 * 图片/视频缩略图
	 */
	private ImageView ivImageIcoNomal;

	/**
	 * 图片上传遮罩
	 */
	private ImageView ivImageTrans;

	/**
	 * 图片上传进度
	 */
	private TextView tvImageProgress;

	/**
	 * Only the root is stored here; no child lookups run until a getter is called.
	 */
	public ChatItemHolder(View view) {
		this.view = view;
	}

	/**
	 * 消息日期
	 */
	public TextView getTvChatDate() {
		// A missing id leaves the field null, so the search repeats on every call.
		if (tvChatDate == null) {
			tvChatDate = (TextView) view.findViewById(R.id.tvChatDate);
		}
		return tvChatDate;
	}

	/**
	 * 用户头像
	 */
	public ImageView getIvUserAlbum() {
		if (ivUserAlbum == null) {
			ivUserAlbum = (ImageView) view.findViewById(R.id.ivUserAlbum);
		}
		return ivUserAlbum;
	}

	/**
	 * 头像下的用户名
	 */
	public TextView getTvUserName() {
		if (tvUserName == null) {
			tvUserName = (TextView) view.findViewById(R.id.tvUserName);
		}
		return tvUserName;
	}

	/**
	 * 用户在线状态图标
	 */
	public ImageView getIvLeaveIco() {
		if (ivLeaveIco == null) {
			// The id is iv_leave_ico, not the field name; the contact and forward holders use the
			// same id for their status icon.
			ivLeaveIco = (ImageView) view.findViewById(R.id.iv_leave_ico);
		}
		return ivLeaveIco;
	}

	/**
	 * 消息发送失败图标
	 */
	public ImageView getIvSendStatus() {
		if (ivSendStatus == null) {
			ivSendStatus = (ImageView) view.findViewById(R.id.ivSendStatus);
		}
		return ivSendStatus;
	}

	/**
	 * 消息发送进度条
	 */
	public ProgressBar getSendProgress() {
		if (sendProgress == null) {
			sendProgress = (ProgressBar) view.findViewById(R.id.sendProgress);
		}
		return sendProgress;
	}

	/**
	 * 回执消息图标
	 */
	public ImageView getReceiptMessageIcon() {
		if (receiptMessageIcon == null) {
			// The layout id is dingxiaoxi_view, which is unrelated to the field name, so search
			// the layouts by that id.
			receiptMessageIcon = (ImageView) view.findViewById(R.id.dingxiaoxi_view);
		}
		return receiptMessageIcon;
	}

	/**
	 * 回执状态文字
	 */
	public TextView getYhbyView() {
		if (yhbyView == null) {
			// The layout id is yhby_view.
			yhbyView = (TextView) view.findViewById(R.id.yhby_view);
		}
		return yhbyView;
	}

	/**
	 * 消息气泡
	 */
	public View getChatContentCell() {
		if (chatContentCell == null) {
			// ChatItemSingleImageTextHolder.getchatContentCell delegates here, so both return the
			// same cached view.
			chatContentCell = view.findViewById(R.id.chatContentCell);
		}
		return chatContentCell;
	}

	/**
	 * 消息主体(左侧消息)
	 */
	public View getChatitemly() {
		// The left and right message bodies use separate ids, so a row layout usually has only one
		// of them and the other getter returns null.
		if (chatitemly == null) {
			chatitemly = view.findViewById(R.id.chatitemly);
		}
		return chatitemly;
	}

	/**
	 * 消息主体(右侧消息)
	 */
	public View getChatitemrl() {
		if (chatitemrl == null) {
			chatitemrl = view.findViewById(R.id.chatitemrl);
		}
		return chatitemrl;
	}

	/**
	 * 消息撤回提示
	 */
	public TextView getTvChatRevoke() {
		if (tvChatRevoke == null) {
			tvChatRevoke = (TextView) view.findViewById(R.id.tvChatRevoke);
		}
		return tvChatRevoke;
	}

	/**
	 * 消息文字内容
	 */
	public TextView getTvChatContent() {
		if (tvChatContent == null) {
			tvChatContent = (TextView) view.findViewById(R.id.tvChatContent);
		}
		return tvChatContent;
	}

	/**
	 * 下载失败图标
	 */
	public ImageView getIvDownloadStatus() {
		if (ivDownloadStatus == null) {
			ivDownloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
		}
		return ivDownloadStatus;
	}

	/**
	 * 下载进度条
	 */
	public ProgressBar getIvloadingBar() {
		if (ivloadingBar == null) {
			ivloadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
		}
		return ivloadingBar;
	}

	/**
	 * 图片/视频缩略图(默认图)
	 */
	public ImageView getIvImageIco() {
		// The two thumbnails are separate ids (ivImageIco and ivImageIco_nomal), so filling one
		// leaves the other untouched.
		if (ivImageIco == null) {
			ivImageIco = (ImageView) view.findViewById(R.id.ivImageIco);
		}
		return ivImageIco;
	}

	/**
	 * 图片/视频缩略图
	 */
	public ImageView getIvImageIcoNomal() {
		if (ivImageIcoNomal == null) {
			ivImageIcoNomal = (ImageView) view.findViewById(R.id.ivImageIco_nomal);
		}
		return ivImageIcoNomal;
	}

	/**
	 * 图片上传遮罩
	 */
	public ImageView getIvImageTrans() {
		// An ImageView that sits over the thumbnail while an image uploads, as opposed to the text
		// progress below.
		if (ivImageTrans == null) {
			ivImageTrans = (ImageView) view.findViewById(R.id.ivImageTrans);
		}
		return ivImageTrans;
	}

	/**
	 * 图片上传进度
	 */
	public TextView getTvImageProgress() {
		if (tvImageProgress == null) {
			tvImageProgress = (TextView) view.findViewById(R.id.tvImageProgress);
		}
		return tvImageProgress;
	}
}
