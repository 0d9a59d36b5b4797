/*
 * Holds one row of the broadcast conversation list: the topic, the last content, the time and the
 * unread count. Each getter finds its view under the row once and then returns the cached field.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 广播会话列表一行
 */
public class BroadcastConversationHolder {

	/**
	 * Root of the row, and all getters search under it.
	 */
	protected View view;

	/**
	 * 广播主题
	 */
	private TextView contactName;

	/**
	 * 最后一条内容
	 */
	private TextView content;

	/**
	 * 时间
	 */
	private TextView time;

	/**
	 * 未读数
	 */
	private TextView unReadCount;

	public BroadcastConversationHolder(View view) {
		this.view = view;
	}

	/**
	 * 广播主题
	 */
	public TextView getContactName() {
		// Field names differ from the layout ids (contact_name_tv here, tv_lastChatContent,
		// contact_time_tv and contact_unread_tv below), so search the layouts by id.
		if (contactName == null) {
			contactName = (TextView) view.findViewById(R.id.contact_name_tv);
		}
		return contactName;
	}

	/**
	 * 最后一条内容
	 */
	public TextView getContent() {
		if (content == null) {
			content = (TextView) view.findViewById(R.id.tv_lastChatContent);
		}
		return content;
	}

	/**
	 * 时间
	 */
	public TextView getTime() {
		if (time == null) {
			time = (TextView) view.findViewById(R.id.contact_time_tv);
		}
		return time;
	}

	/**
	 * 未读数
	 */
	public TextView getUnReadCount() {
		if (unReadCount == null) {
			unReadCount = (TextView) view.findViewById(R.id.contact_unread_tv);
		}
		return unReadCount;
	}
}
