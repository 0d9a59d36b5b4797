/*
 * Base holder for one row of the favourites list: it keeps the row's root view and finds the views
 * every row type shares, namely the multi-select box, the swipeable row, the content area, the
 * cancel button, the user's avatar, name and date. Subclasses search the same protected root for
 * their own views. Each getter caches the view from its first successful lookup; a null result is
 * searched for again on the next call.
 */
package com.mirero.ecloud.im.collection;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 收藏列表一行
 */
public class ChatItemCollectionHolder {

	/**
	 * Root of the inflated row; every lookup of this holder and its subclasses searches only below
	 * it, so it has to be the whole row.
	 */
	protected View view;

	/**
	 * 多选框
	 */
	private CheckBox cbItem;

	/**
	 * 可左滑的行
	 */
	private SwipeLayout swipeLayout;

	/**
	 * 收藏内容区
	 */
	private LinearLayout collectionLayout;

	/**
	 * 取消收藏按钮
	 */
	private TextView tvCollectionCancel;

	/**
	 * 用户头像
	 */
	private ImageView ivUserAlbum;

	/**
	 * 用户名
	 */
	private TextView tvUserName;

	/**
	 * 收藏时间
	 */
	private TextView tvChatDate;

	public ChatItemCollectionHolder(View view) {
		this.view = view;
	}

	/**
	 * 多选框
	 */
	public CheckBox getCbItem() {
		if (cbItem == null) {
			cbItem = (CheckBox) view.findViewById(R.id.cbItem);
		}
		return cbItem;
	}

	/**
	 * 可左滑的行
	 */
	public SwipeLayout getSwipeLayout() {
		if (swipeLayout == null) {
			// The cast needs the view with this id to be a SwipeLayout; any other class throws
			// ClassCastException on the first call.
			swipeLayout = (SwipeLayout) view.findViewById(R.id.swipeLayout);
		}
		return swipeLayout;
	}

	/**
	 * 收藏内容区
	 */
	public LinearLayout getCollectionLayout() {
		if (collectionLayout == null) {
			collectionLayout = (LinearLayout) view.findViewById(R.id.collectionLayout);
		}
		return collectionLayout;
	}

	/**
	 * 取消收藏按钮
	 */
	public TextView getTvCollectionCancel() {
		if (tvCollectionCancel == null) {
			tvCollectionCancel = (TextView) view.findViewById(R.id.tvCollectionCancel);
		}
		return tvCollectionCancel;
	}

	/**
	 * 用户头像
	 */
	public ImageView getIvUserAlbum() {
		if (ivUserAlbum == null) {
			ivUserAlbum = (ImageView) view.findViewById(R.id.ivUserAlbum);
		}
		return ivUserAlbum;
	}

	/**
	 * 用户名
	 */
	public TextView getTvUserName() {
		if (tvUserName == null) {
			tvUserName = (TextView) view.findViewById(R.id.tvUserName);
		}
		return tvUserName;
	}

	/**
	 * 收藏时间
	 */
	public TextView getTvChatDate() {
		if (tvChatDate == null) {
			tvChatDate = (TextView) view.findViewById(R.id.tvChatDate);
		}
		return tvChatDate;
	}
}
