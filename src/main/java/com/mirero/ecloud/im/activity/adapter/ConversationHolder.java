/*
 * Wraps one row of the conversation list and caches its child views. Each view is looked up in the
 * row only on the first call to its getter. Keeping the holder with a recycled row lets later
 * binds reuse the cached views instead of searching again.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 会话列表一行
 */
public class ConversationHolder {

	protected View view;

	/**
	 * 会话头像
	 */
	private ImageView contactLogo;

	/**
	 * 在线状态图标
	 */
	private ImageView leaveIco;

	/**
	 * 消息免打扰图标
	 */
	private ImageView notifyicon;

	/**
	 * 新消息提示点
	 */
	private ImageView newnotifyicon;

	/**
	 * 会话名称
	 */
	private TextView contactName;

	/**
	 * 最后一条消息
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

	/**
	 * Only stores the row; the views are found on demand.
	 */
	public ConversationHolder(View view) {
		this.view = view;
	}

	/**
	 * 会话头像
	 */
	public ImageView getContactLogo() {
		// A null result is not cached, so an id missing from the layout is searched for on every
		// call and the caller gets null.
		if (contactLogo == null) {
			contactLogo = (ImageView) view.findViewById(R.id.contact_logo_iv);
		}
		return contactLogo;
	}

	/**
	 * 在线状态图标
	 */
	public ImageView getLeaveIco() {
		if (leaveIco == null) {
			leaveIco = (ImageView) view.findViewById(R.id.iv_leave_ico);
		}
		return leaveIco;
	}

	/**
	 * 消息免打扰图标
	 */
	public ImageView getNotifyicon() {
		if (notifyicon == null) {
			notifyicon = (ImageView) view.findViewById(R.id.iv_notifyicon);
		}
		return notifyicon;
	}

	/**
	 * 新消息提示点
	 */
	public ImageView getNewnotifyicon() {
		if (newnotifyicon == null) {
			// This is the same id name, iv_newnotice, that BroadcastHolder uses for its unread
			// mark.
			newnotifyicon = (ImageView) view.findViewById(R.id.iv_newnotice);
		}
		return newnotifyicon;
	}

	/**
	 * 会话名称
	 */
	public TextView getContactName() {
		if (contactName == null) {
			contactName = (TextView) view.findViewById(R.id.contact_name_tv);
		}
		return contactName;
	}

	/**
	 * 最后一条消息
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
			// The cast needs contact_unread_tv to be a TextView in the row layout; otherwise the
			// first call throws ClassCastException.
			unReadCount = (TextView) view.findViewById(R.id.contact_unread_tv);
		}
		return unReadCount;
	}
}
