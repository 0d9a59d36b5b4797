/*
 * A LinearLayout that animates its own content scroll: smoothScrollTo starts the Scroller and
 * invalidates, then each computeScroll during drawing copies the Scroller's current position into
 * scrollTo until the animation ends.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 可平滑滚动内容的 LinearLayout(高级搜索的条件区折叠/展开)
 */
public class LinearLayoutScroller extends LinearLayout {

	private Scroller mScroller;

	public LinearLayoutScroller(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	public LinearLayoutScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	/**
	 * 平滑滚动到 (x, y)
	 */
	public void smoothScrollTo(int x, int y) {
		// Deltas are measured from the Scroller's final position, so a new call starts from where
		// the previous animation was headed; from a final y of 0, smoothScrollTo(0, 200) scrolls
		// by 200.
		int dx = x - mScroller.getFinalX();
		int dy = y - mScroller.getFinalY();
		mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Requests another frame so that computeScroll runs again; the loop stops once
			// computeScrollOffset returns false.
			postInvalidate();
		}
		super.computeScroll();
	}
}
