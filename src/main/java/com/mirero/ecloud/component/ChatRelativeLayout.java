/*
 * A RelativeLayout that forwards each size change to one optional listener, so a screen can react
 * when its height shrinks or grows.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 聊天界面的布局: 尺寸变化(软键盘弹出/收起)时通知监听者
 */
public class ChatRelativeLayout extends RelativeLayout {

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	private OnSizeChangedListener onSizeChangedListener;

	public ChatRelativeLayout(Context context) {
		super(context);
	}

	public ChatRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only one listener is kept; a later call replaces the earlier one, and null turns
	 * notifications off.
	 */
	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.onSizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The listener runs after the framework has recorded the new size and receives the same
		// four values.
		super.onSizeChanged(w, h, oldw, oldh);
		if (onSizeChangedListener != null) {
			onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
		}
	}
}
