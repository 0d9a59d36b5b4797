/*
 * A GridView measured at the full height of all its rows, for use inside a scrolling parent.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 成员网格: 放在滚动视图中, 按全部内容的高度显示, 不自己滚动
 */
public class MemberGridView extends GridView {

	public MemberGridView(Context context) {
		super(context);
	}

	public MemberGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MemberGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the
		// largest size it can carry; with AT_MOST the grid measures every row instead of stopping
		// at a visible height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
