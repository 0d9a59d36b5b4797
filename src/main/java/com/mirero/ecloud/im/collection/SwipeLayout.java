/*
 * Row that slides sideways between its content and a cancel button; close() returns it to screen 0
 * and does nothing if it is already there.
 */
package com.mirero.ecloud.im.collection;

import android.content.Context;
import android.util.AttributeSet;

import com.mirero.ecloud.im.msgcfa.SwLin;

/**
 * 收藏列表中可左滑露出"取消收藏"的一行: 第一个子视图是收藏内容, 其后是取消收藏按钮
 */
public class SwipeLayout extends SwLin {

	public SwipeLayout(Context context) {
		super(context);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 收起按钮, 回到收藏内容 */
	public void close() {
		if (getCurrentScreen() != 0) {
			showScreen(0);
		}
	}
}
