/*
 * A ViewPager that never intercepts or consumes touch events, so pages change only through code
 * such as setCurrentItem.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 选择联系人的两页(组织架构 / 搜索): 只由代码切换页面, 不响应手指滑动
 */
public class ContactSelectViewPager extends ViewPager {

	public ContactSelectViewPager(Context context) {
		super(context);
	}

	public ContactSelectViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false lets touches go on to the child views of the current page, which stay
		// interactive.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
