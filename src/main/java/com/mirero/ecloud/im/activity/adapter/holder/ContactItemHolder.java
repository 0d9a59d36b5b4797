/*
 * Contact or group row of the frequent contacts list. It caches the avatar area, avatar, status
 * icon, name and signature, each found under the row view on first use.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 常用联系人列表的联系人/群组行
 */
public class ContactItemHolder {

	/**
	 * Root of the row, and every getter searches under it.
	 */
	protected View view;

	/**
	 * 头像区域
	 */
	private View itemIconBg;

	/**
	 * 头像
	 */
	private ImageView itemIcon;

	/**
	 * 在线状态图标
	 */
	private ImageView itemLeaveIcon;

	/**
	 * 名称
	 */
	private TextView itemName;

	/**
	 * 签名
	 */
	private TextView itemSign;

	public ContactItemHolder(View view) {
		this.view = view;
	}

	/**
	 * 头像区域
	 */
	public View getItemIconBg() {
		// Returned as a plain View, which is enough for setting a background or visibility.
		if (itemIconBg == null) {
			itemIconBg = view.findViewById(R.id.itemIconBg);
		}
		return itemIconBg;
	}

	/**
	 * 头像
	 */
	public ImageView getItemIcon() {
		if (itemIcon == null) {
			itemIcon = (ImageView) view.findViewById(R.id.itemIcon);
		}
		return itemIcon;
	}

	/**
	 * 在线状态图标
	 */
	public ImageView getItemLeaveIcon() {
		if (itemLeaveIcon == null) {
			// The id is iv_leave_ico, shared with the chat row and the forward row.
			itemLeaveIcon = (ImageView) view.findViewById(R.id.iv_leave_ico);
		}
		return itemLeaveIcon;
	}

	/**
	 * 名称
	 */
	public TextView getItemName() {
		if (itemName == null) {
			itemName = (TextView) view.findViewById(R.id.itemName);
		}
		return itemName;
	}

	/**
	 * 签名
	 */
	public TextView getItemSign() {
		if (itemSign == null) {
			itemSign = (TextView) view.findViewById(R.id.itemSign);
		}
		return itemSign;
	}
}
