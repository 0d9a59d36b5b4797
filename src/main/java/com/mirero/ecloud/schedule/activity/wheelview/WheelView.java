/*
 * Draws the adapter's values as rows around a center row and turns drags into a pixel offset,
 * scrollingOffset, which doScroll folds into whole-item changes of currentItem. Flings and snaps
 * run a Scroller, and computeScroll, called during drawing, feeds its position changes into the
 * same doScroll. A finished fling starts a snap through justify, and a finished snap resets the
 * offset and reports the end to the scroll listeners.
 */
package com.mirero.ecloud.schedule.activity.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: 竖直排列各项, 中间一行是当前项. 上下拖动或快速滑动选择, 松手后停在最近的一项上;
 * 可设为循环(最后一项之后接第一项). 当前项改变时通知 OnWheelChangedListener,
 * 拖动开始和滚动停止时通知 OnWheelScrollListener.
 */
public class WheelView extends View {

	/** 可见项数 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 300;
	private static final int MODE_NONE = 0;
	private static final int MODE_FLING = 1;
	private static final int MODE_JUSTIFY = 2;

	private NumericWheelAdapter viewAdapter;
	private int currentItem = 0;
	private boolean cyclic = false;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private Paint itemPaint;
	private Paint currentPaint;
	private Paint linePaint;
	private int itemHeight;

	/** 相对当前项的滚动偏移(像素), 正值表示向后面的项滚动 */
	private int scrollingOffset;
	/**
	 * This is true from the first drag move until the settle ends, so scroll listeners hear start
	 * and finish once each.
	 */
	private boolean scrollingPerformed;
	private float lastTouchY;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int scrollMode = MODE_NONE;
	/**
	 * Scroller positions count from 0, so this keeps the last one and computeScroll passes only
	 * the change to doScroll.
	 */
	private int lastScrollY;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(Color.GRAY);
		currentPaint = new Paint(itemPaint);
		currentPaint.setColor(Color.BLACK);
		currentPaint.setFakeBoldText(true);
		linePaint = new Paint();
		linePaint.setColor(Color.rgb(0x33, 0x99, 0xCC));
		linePaint.setStrokeWidth(2);
		// The row height is twice the text size: 18sp at scale 1 gives 18 px text and 36 px rows.
		itemHeight = (int) (textSize * 2);

		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a finger moving up has negative velocity but
				// must raise the offset toward later items.
				startFling((int) -velocityY);
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setViewAdapter(NumericWheelAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		int count = getItemsCount();
		// This keeps currentItem inside a shorter new range: item 40 with a 24-item adapter
		// becomes 23, and listeners are not told.
		if (count > 0 && currentItem >= count) {
			currentItem = count - 1;
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项(循环时超出范围的序号按项数取余), 改变时通知 OnWheelChangedListener
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// The index wraps both ways: with 12 items, -1 becomes 11 and 13 becomes 1; adding
			// count keeps Java's negative remainder positive.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int count = getItemsCount();
		for (int i = 0; i < count; i++) {
			width = Math.max(width, (int) currentPaint.measureText(viewAdapter.getItemText(i)));
		}
		width += itemHeight;
		int height = itemHeight * VISIBLE_ITEMS;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int centerY = getHeight() / 2;
		int centerX = getWidth() / 2;
		if (count > 0) {
			Paint.FontMetrics fm = itemPaint.getFontMetrics();
			float baseline = -(fm.ascent + fm.descent) / 2;
			// With 5 visible rows this draws offsets -3..3, one extra row on each side to fill the
			// gap while the wheel is between rows.
			int half = VISIBLE_ITEMS / 2 + 1;
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (index < 0 || index >= count) {
					if (!cyclic) {
						continue;
					}
					index = ((index % count) + count) % count;
				}
				// Row i sits i heights from the center, shifted up by the offset, so a positive
				// offset moves later items toward the middle.
				float y = centerY + i * itemHeight - scrollingOffset + baseline;
				canvas.drawText(viewAdapter.getItemText(index), centerX, y, i == 0 ? currentPaint : itemPaint);
			}
		}
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			scroller.forceFinished(true);
			scrollMode = MODE_NONE;
			if (getParent() != null) {
				// This keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			startScrolling();
			int delta = (int) (lastTouchY - event.getY());
			lastTouchY = event.getY();
			doScroll(delta);
			break;
		default:
			break;
		}
		// The detector runs after the manual handling; on release it may call startFling, which
		// sets MODE_FLING before the check below.
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scrollMode != MODE_FLING) {
			// A release without a fling snaps to the nearest row at once; after a fling,
			// computeScroll snaps when the fling ends.
			justify();
		}
		return true;
	}

	private void startScrolling() {
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrollingPerformed) {
			scrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/** 滚动 delta 像素, 越过一项的高度时改变当前项 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so the remainder keeps the offset's sign: with
		// 36 px rows, 80 gives 2 steps and 8 px left, and -40 gives -1 step and -4 px.
		int steps = scrollingOffset / itemHeight;
		int target = currentItem + steps;
		if (!cyclic) {
			if (target < 0) {
				steps = -currentItem;
				target = 0;
			} else if (target >= count) {
				steps = count - 1 - currentItem;
				target = count - 1;
			}
		}
		int offset = scrollingOffset - steps * itemHeight;
		if (steps != 0) {
			setCurrentItem(target);
		}
		if (!cyclic) {
			// 两端不能滚出范围
			if (currentItem == 0 && offset < 0) {
				// At either end the overscroll is capped at half a row, which is 18 px with 36 px
				// rows.
				offset = Math.max(offset, -itemHeight / 2);
			} else if (currentItem == count - 1 && offset > 0) {
				offset = Math.min(offset, itemHeight / 2);
			}
		}
		scrollingOffset = offset;
		invalidate();
	}

	private void startFling(int velocityY) {
		lastScrollY = 0;
		scrollMode = MODE_FLING;
		scroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
		invalidate();
	}

	/** 停到最近的一项上 */
	private void justify() {
		if (scrollingOffset == 0) {
			scrollMode = MODE_NONE;
			finishScrolling();
			return;
		}
		int target = scrollingOffset;
		// Past half a row the snap goes on to the neighbouring row instead of back: with 36 px
		// rows, an offset of 25 scrolls 11 more to reach 36, and doScroll then moves one item
		// ahead with offset 0.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			target = scrollingOffset < 0 ? scrollingOffset + itemHeight : scrollingOffset - itemHeight;
		}
		// Beyond a non-cyclic end there is no neighbour, so the snap returns the offset to 0.
		if (!cyclic && ((currentItem == 0 && scrollingOffset < 0)
				|| (currentItem == getItemsCount() - 1 && scrollingOffset > 0))) {
			target = scrollingOffset;
		}
		lastScrollY = 0;
		scrollMode = MODE_JUSTIFY;
		scroller.startScroll(0, 0, 0, -target, JUSTIFY_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scrollMode == MODE_NONE) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (scrollMode == MODE_FLING && !cyclic) {
				int count = getItemsCount();
				// A non-cyclic fling is stopped once it pushes past the first or last item, and
				// the finished branch below then snaps it back.
				if ((currentItem == 0 && scrollingOffset < 0) || (currentItem == count - 1 && scrollingOffset > 0)) {
					scroller.forceFinished(true);
				}
			}
		}
		if (scroller.isFinished()) {
			// A finished fling hands over to justify; a finished snap clears any leftover offset,
			// leaves MODE_NONE and reports the finish.
			if (scrollMode == MODE_FLING) {
				justify();
			} else {
				scrollingOffset = 0;
				scrollMode = MODE_NONE;
				invalidate();
				finishScrolling();
			}
		} else {
			// Redrawing makes the view call computeScroll again, which drives the animation frame
			// by frame.
			postInvalidate();
		}
	}
}
