/*
 * Notice (system tip) row in a chat. It does not extend the chat row holder, so it has only the
 * date and notice text, each found once and then cached.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 聊天中的通知(系统提示)行
 */
public class ChatItemNoticeHolder {

	protected View view;

	/**
	 * 消息日期
	 */
	private TextView tvChatDate;

	/**
	 * 通知内容
	 */
	private TextView tvChatNotice;

	public ChatItemNoticeHolder(View view) {
		this.view = view;
	}

	/**
	 * 消息日期
	 */
	public TextView getTvChatDate() {
		// The date uses the same id tvChatDate as the chat rows, and the cached lookup works the
		// same way.
		if (tvChatDate == null) {
			tvChatDate = (TextView) view.findViewById(R.id.tvChatDate);
		}
		return tvChatDate;
	}

	/**
	 * 通知内容
	 */
	public TextView getTvChatNotice() {
		if (tvChatNotice == null) {
			tvChatNotice = (TextView) view.findViewById(R.id.tvChatNotice);
		}
		return tvChatNotice;
	}
}
