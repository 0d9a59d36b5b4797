/*
 * Holds one row of the broadcast message list and finds its child views only when first asked.
 * Each getter runs findViewById under the row view once, keeps the result in its field and returns
 * that field on later calls. The row view is set in the constructor and is protected, so the text,
 * image and voice subclasses search the same row for their content views.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 广播消息列表一行
 */
public class BroadcastChatItemHolder {

	/**
	 * Root of the row layout, and every getter here and in the subclasses searches under it.
	 */
	protected View view;

	/**
	 * 发送时间
	 */
	private TextView chatdateText;

	/**
	 * 接收者/回复数区域
	 */
	private View reciverLayout;

	/**
	 * 接收者与回复人数
	 */
	private TextView reciverText;

	/**
	 * 新回复数
	 */
	private TextView newReplyCount;

	/**
	 * 发送进度条
	 */
	private ProgressBar pbSending;

	/**
	 * 发送失败图标
	 */
	private ImageView ivMsgSendFail;

	/**
	 * No lookups run here, so a child view is searched for only when its getter is first called.
	 */
	public BroadcastChatItemHolder(View view) {
		this.view = view;
	}

	/**
	 * 发送时间
	 */
	public TextView getChatdateText() {
		// The search runs only while the field is null. If the layout has no such id, findViewById
		// returns null, nothing is cached, and the search repeats on each call.
		if (chatdateText == null) {
			chatdateText = (TextView) view.findViewById(R.id.tvChatDate);
		}
		return chatdateText;
	}

	/**
	 * 接收者/回复数区域
	 */
	public View getReciverLayout() {
		if (reciverLayout == null) {
			reciverLayout = view.findViewById(R.id.reciverLayout);
		}
		return reciverLayout;
	}

	/**
	 * 接收者与回复人数
	 */
	public TextView getReciverText() {
		if (reciverText == null) {
			reciverText = (TextView) view.findViewById(R.id.tvReciver);
		}
		return reciverText;
	}

	/**
	 * 新回复数
	 */
	public TextView getNewReplyCount() {
		if (newReplyCount == null) {
			newReplyCount = (TextView) view.findViewById(R.id.tvNewReplyCount);
		}
		return newReplyCount;
	}

	/**
	 * 发送进度条
	 */
	public ProgressBar getPbSending() {
		if (pbSending == null) {
			pbSending = (ProgressBar) view.findViewById(R.id.pb_sending);
		}
		return pbSending;
	}

	/**
	 * 发送失败图标
	 */
	public ImageView getIvMsgSendFail() {
		if (ivMsgSendFail == null) {
			ivMsgSendFail = (ImageView) view.findViewById(R.id.ivMsgSendFail);
		}
		return ivMsgSendFail;
	}
}
