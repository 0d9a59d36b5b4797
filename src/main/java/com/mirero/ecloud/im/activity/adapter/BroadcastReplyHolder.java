/*
 * Wraps one cell of the broadcast repliers list. Each getter searches the cell the first time it
 * is called and then returns the cached view.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 广播回复人列表一格
 */
public class BroadcastReplyHolder {

	protected View view;

	/**
	 * 回复人头像
	 */
	private ImageView ivUserLogo;

	/**
	 * 回复人姓名
	 */
	private TextView tvUserName;

	/**
	 * 回复数
	 */
	private TextView tvReplyCount;

	/**
	 * The getters search only inside this view, so it must be the inflated cell.
	 */
	public BroadcastReplyHolder(View view) {
		this.view = view;
	}

	/**
	 * 回复人头像
	 */
	public ImageView getIvUserLogo() {
		if (ivUserLogo == null) {
			ivUserLogo = (ImageView) view.findViewById(R.id.ivUserLogo);
		}
		return ivUserLogo;
	}

	/**
	 * 回复人姓名
	 */
	public TextView getTvUserName() {
		if (tvUserName == null) {
			tvUserName = (TextView) view.findViewById(R.id.tvUserName);
		}
		return tvUserName;
	}

	/**
	 * 回复数
	 */
	public TextView getTvReplyCount() {
		if (tvReplyCount == null) {
			tvReplyCount = (TextView) view.findViewById(R.id.tvReplyCount);
		}
		return tvReplyCount;
	}
}
