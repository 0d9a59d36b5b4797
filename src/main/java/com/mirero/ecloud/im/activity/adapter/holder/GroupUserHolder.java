/*
 * Person row of the organisation tree and of the reader and replier lists. It caches the indent
 * area, avatar area, avatar, status icon, name, department and signature or time text. Each view
 * is found under the row view on first use.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 组织架构/阅读人/回复人列表的人员行
 */
public class GroupUserHolder {

	protected View view;

	/**
	 * 缩进区
	 */
	private View paddingLayout;

	/**
	 * 头像区域
	 */
	private View userIconBg;

	/**
	 * 头像
	 */
	private ImageView userIcon;

	/**
	 * 在线状态图标
	 */
	private ImageView mobileIcon;

	/**
	 * 姓名
	 */
	private TextView userName;

	/**
	 * 部门
	 */
	private TextView userDept;

	/**
	 * 签名/时间
	 */
	private TextView userSign;

	public GroupUserHolder(View view) {
		this.view = view;
	}

	/**
	 * 缩进区
	 */
	public View getPaddingLayout() {
		// A plain View, because callers only change its size or padding to indent the row.
		if (paddingLayout == null) {
			paddingLayout = view.findViewById(R.id.paddingLayout);
		}
		return paddingLayout;
	}

	/**
	 * 头像区域
	 */
	public View getUserIconBg() {
		if (userIconBg == null) {
			userIconBg = view.findViewById(R.id.userIconBg);
		}
		return userIconBg;
	}

	/**
	 * 头像
	 */
	public ImageView getUserIcon() {
		if (userIcon == null) {
			userIcon = (ImageView) view.findViewById(R.id.userIcon);
		}
		return userIcon;
	}

	/**
	 * 在线状态图标
	 */
	public ImageView getMobileIcon() {
		if (mobileIcon == null) {
			// The field is mobileIcon, and the id is also mobileIcon, unlike iv_leave_ico in the
			// contact holders.
			mobileIcon = (ImageView) view.findViewById(R.id.mobileIcon);
		}
		return mobileIcon;
	}

	/**
	 * 姓名
	 */
	public TextView getUserName() {
		if (userName == null) {
			userName = (TextView) view.findViewById(R.id.userName);
		}
		return userName;
	}

	/**
	 * 部门
	 */
	public TextView getUserDept() {
		if (userDept == null) {
			userDept = (TextView) view.findViewById(R.id.userDept);
		}
		return userDept;
	}

	/**
	 * 签名/时间
	 */
	public TextView getUserSign() {
		// One text view shows either a signature or a time, depending on which list uses the row.
		if (userSign == null) {
			userSign = (TextView) view.findViewById(R.id.userSign);
		}
		return userSign;
	}
}
