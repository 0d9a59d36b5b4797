/*
 * One row of the conversation list shown when choosing a forward target. It caches the avatar,
 * status icon and name, each found under the row view on first use.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 转发选择会话列表一行
 */
public class ForwardItemHolder {

	protected View view;

	/**
	 * 会话头像
	 */
	private ImageView itemIcon;

	/**
	 * 在线状态图标
	 */
	private ImageView leaveIco;

	/**
	 * 会话名称
	 */
	private TextView itemName;

	public ForwardItemHolder(View view) {
		this.view = view;
	}

	/**
	 * 会话头像
	 */
	public ImageView getItemIcon() {
		if (itemIcon == null) {
			// The ids itemIcon and itemName are the same as in ContactItemHolder.
			itemIcon = (ImageView) view.findViewById(R.id.itemIcon);
		}
		return itemIcon;
	}

	/**
	 * 在线状态图标
	 */
	public ImageView getLeaveIco() {
		if (leaveIco == null) {
			// The field is leaveIco, but the id is iv_leave_ico.
			leaveIco = (ImageView) view.findViewById(R.id.iv_leave_ico);
		}
		return leaveIco;
	}

	/**
	 * 会话名称
	 */
	public TextView getItemName() {
		if (itemName == null) {
			itemName = (TextView) view.findViewById(R.id.itemName);
		}
		return itemName;
	}
}
