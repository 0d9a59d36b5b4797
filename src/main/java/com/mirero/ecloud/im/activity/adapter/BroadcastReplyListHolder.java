/*
 * Wraps one row of the reply list grouped by department and caches its child views. Each view is
 * found in the row on the first call to its getter and kept in a field afterwards. The same row
 * holds both the department parts and the user parts.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 广播回复列表(按部门)一行
 */
public class BroadcastReplyListHolder {

	protected View view;

	/**
	 * 缩进区
	 */
	private View deptDiv;

	/**
	 * 部门图标区
	 */
	private View deptIconDiv;

	/**
	 * 展开/收起图标
	 */
	private ImageView foldIcon;

	/**
	 * 头像区
	 */
	private View userIconDiv;

	/**
	 * 头像
	 */
	private ImageView userIcon;

	/**
	 * 名称
	 */
	private TextView title;

	/**
	 * 部门回复数
	 */
	private TextView replyCount;

	/**
	 * 个人回复数
	 */
	private TextView userReply;

	/**
	 * Only stores the row, so building the holder costs nothing beyond the reference.
	 */
	public BroadcastReplyListHolder(View view) {
		this.view = view;
	}

	/**
	 * 缩进区
	 */
	public View getDeptDiv() {
		// The cache test is null, so an id missing from the layout gives null here and is searched
		// for again on every later call.
		if (deptDiv == null) {
			deptDiv = view.findViewById(R.id.deptDiv);
		}
		return deptDiv;
	}

	/**
	 * 部门图标区
	 */
	public View getDeptIconDiv() {
		if (deptIconDiv == null) {
			deptIconDiv = view.findViewById(R.id.deptIconDiv);
		}
		return deptIconDiv;
	}

	/**
	 * 展开/收起图标
	 */
	public ImageView getFoldIcon() {
		// The cast needs foldIcon to be an ImageView in the row layout; any other type throws
		// ClassCastException on the first call.
		if (foldIcon == null) {
			foldIcon = (ImageView) view.findViewById(R.id.foldIcon);
		}
		return foldIcon;
	}

	/**
	 * 头像区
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
			userIcon = (ImageView) view.findViewById(R.id.userIcon);
		}
		return userIcon;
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
	 * 部门回复数
	 */
	public TextView getReplyCount() {
		if (replyCount == null) {
			replyCount = (TextView) view.findViewById(R.id.replyCount);
		}
		return replyCount;
	}

	/**
	 * 个人回复数
	 */
	public TextView getUserReply() {
		if (userReply == null) {
			userReply = (TextView) view.findViewById(R.id.userReply);
		}
		return userReply;
	}
}
