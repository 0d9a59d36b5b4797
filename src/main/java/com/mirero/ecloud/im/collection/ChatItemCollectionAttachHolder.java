/*
 * Holds the views of one attachment row in the favourites list, on top of the row views shared by
 * the parent holder: the attachment area, its type icon, name, size and download state. Each
 * getter searches the row's root view with findViewById on its first call and keeps the result in
 * a field, so later calls skip the search. A lookup that finds nothing leaves the field null, so
 * the search is repeated on the next call.
 */
package com.mirero.ecloud.im.collection;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 附件收藏
 */
public class ChatItemCollectionAttachHolder extends ChatItemCollectionHolder {

	/**
	 * 附件区
	 */
	private View chatContentCell;

	/**
	 * 附件类型图标
	 */
	private ImageView ivAttachmentIco;

	/**
	 * 附件名称
	 */
	private TextView tvAttachmentDesc;

	/**
	 * 附件大小
	 */
	private TextView tvAttachmentSize;

	/**
	 * 附件下载状态
	 */
	private TextView tvAttachmentProgress;

	public ChatItemCollectionAttachHolder(View view) {
		super(view);
	}

	/**
	 * 附件区
	 */
	public View getChatContentCell() {
		if (chatContentCell == null) {
			// view is the protected row root set by the parent constructor; the search covers that
			// root and everything below it.
			chatContentCell = view.findViewById(R.id.chatContentCell);
		}
		return chatContentCell;
	}

	/**
	 * 附件类型图标
	 */
	public ImageView getIvAttachmentIco() {
		if (ivAttachmentIco == null) {
			// The cast needs the view with this id to be an ImageView; any other class throws
			// ClassCastException here.
			ivAttachmentIco = (ImageView) view.findViewById(R.id.ivAttachmentIco);
		}
		return ivAttachmentIco;
	}

	/**
	 * 附件名称
	 */
	public TextView getTvAttachmentDesc() {
		if (tvAttachmentDesc == null) {
			tvAttachmentDesc = (TextView) view.findViewById(R.id.tvAttachmentDesc);
		}
		return tvAttachmentDesc;
	}

	/**
	 * 附件大小
	 */
	public TextView getTvAttachmentSize() {
		if (tvAttachmentSize == null) {
			tvAttachmentSize = (TextView) view.findViewById(R.id.tvAttachmentSize);
		}
		return tvAttachmentSize;
	}

	/**
	 * 附件下载状态
	 */
	public TextView getTvAttachmentProgress() {
		if (tvAttachmentProgress == null) {
			tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
		}
		return tvAttachmentProgress;
	}
}
