/*
 * One row of the select-contacts list: a check box, avatar area, avatar, status icon, name,
 * department and remark. Each getter finds its view under the row once and then returns the cached
 * field. Several field names differ from their layout ids, so search layouts by the ids used in
 * the getters.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 选择联系人列表的一行(im_chat_addmember_item)
 */
public class ContactSelectHolder {

	protected View view;

	/**
	 * 选择框
	 */
	private CheckBox chk;

	/**
	 * 头像区域
	 */
	private View userIconDiv;

	/**
	 * 头像
	 */
	private ImageView userIcon;

	/**
	 * 在线状态图标
	 */
	private ImageView mobileIcon;

	/**
	 * 名称
	 */
	private TextView title;

	/**
	 * 所在部门
	 */
	private TextView userFullDept;

	/**
	 * 备注
	 */
	private TextView userRemark;

	public ContactSelectHolder(View view) {
		this.view = view;
	}

	/**
	 * 选择框
	 */
	public CheckBox getChk() {
		// The cast requires the view with id chk to be a CheckBox. Check state kept on the widget
		// is lost when the row is reused for another item, so callers must set it on every bind.
		if (chk == null) {
			chk = (CheckBox) view.findViewById(R.id.chk);
		}
		return chk;
	}

	/**
	 * 头像区域
	 */
	public View getUserIconDiv() {
		if (userIconDiv == null) {
			userIconDiv = view.findViewById(R.id.userIconDiv);
		}
		return userIconDiv;
	}

	/**
	 * 头像
	 */
	public ImageView getUserIcon() {
		if (userIcon == null) {
			// The field is userIcon, but the id is icon.
			userIcon = (ImageView) view.findViewById(R.id.icon);
		}
		return userIcon;
	}

	/**
	 * 在线状态图标
	 */
	public ImageView getMobileIcon() {
		if (mobileIcon == null) {
			// The field is mobileIcon, but the id is leaveico, with no underscores, unlike
			// iv_leave_ico in the other holders.
			mobileIcon = (ImageView) view.findViewById(R.id.leaveico);
		}
		return mobileIcon;
	}

	/**
	 * 名称
	 */
	public TextView getTitle() {
		if (title == null) {
			title = (TextView) view.findViewById(R.id.title);
		}
		return title;
	}

	/**
	 * 所在部门
	 */
	public TextView getUserFullDept() {
		if (userFullDept == null) {
			userFullDept = (TextView) view.findViewById(R.id.userFullDept);
		}
		return userFullDept;
	}

	/**
	 * 备注
	 */
	public TextView getUserRemark() {
		if (userRemark == null) {
			userRemark = (TextView) view.findViewById(R.id.userRemark);
		}
		return userRemark;
	}
}
