/*
 * A list that tells one listener whenever a touch goes down on it or moves across it, before the
 * rows or the list itself handle the touch.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 列表被按下或拖动时通知监听者(界面借此收起软键盘和搜索遮罩)
 */
public class TouchListView extends ListView {

	public interface TouchEventListener {
		void onListViewTouch();
	}

	private TouchEventListener touchEventListener;

	public TouchListView(Context context) {
		super(context);
	}

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTouchEventListener(TouchEventListener listener) {
		this.touchEventListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Interception sees every event, even those a row consumes, and each move calls the
		// listener again, so it fires many times per drag.
		if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
				&& touchEventListener != null) {
			touchEventListener.onListViewTouch();
		}
		return super.onInterceptTouchEvent(ev);
	}
}
