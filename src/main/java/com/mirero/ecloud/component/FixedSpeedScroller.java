/*
 * A Scroller that runs every scroll for the fixed mDuration of 500 ms.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * ViewPager 翻页用的 Scroller: 翻页动画固定时长
 */
public class FixedSpeedScroller extends Scroller {

	/** 翻页时长(毫秒) */
	private int mDuration = 500;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The caller's duration argument is ignored; both overloads pass mDuration, so every
		// scroll lasts the same time regardless of distance.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
