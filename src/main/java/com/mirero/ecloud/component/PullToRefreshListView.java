/*
 * Adds a pull-to-refresh header row, 50 dp high, as list position 0 and hides it with a top
 * padding of minus its height. onTouchEvent follows a downward drag that starts, or arrives, at
 * the top of the list, and opens the header by half the finger's travel. A drag past the full
 * height arms a refresh. Lifting the finger then holds the header open with a spinner and calls
 * onRefresh until onRefreshComplete closes it.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的列表: 列表顶部有一行(列表位置 0), 在列表顶端向下拉过这一行的高度后松手即刷新
 * (聊天中加载更早的消息, 日程中加载更早的日程).
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		/** 下拉后松手: 加载 */
		void onRefresh();

		/** 列表被按下(界面借此收起软键盘等) */
		void onListViewTouch();

		/** 列表滚动状态改变 */
		void onScrollStateChanged(AbsListView view, int scrollState);
	}

	/**
	 * DONE is closed, PULL partly shown, RELEASE pulled past full height, and REFRESHING held
	 * open; no drag is tracked while refreshing.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/** 手指移动距离与顶部行拉出距离之比 */
	private static final int RATIO = 2;

	private OnRefreshListener refreshListener;

	private LinearLayout headView;
	private ProgressBar headProgress;
	private TextView headText;
	private int headHeight;

	private int state = STATE_DONE;
	private boolean refreshable = true;
	/** 本次触摸是否从列表顶端开始记录 */
	private boolean recording;
	private float startY;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The header height in pixels, for example 100 px at a display density of 2.
		headHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				context.getResources().getDisplayMetrics());
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		headView.setGravity(Gravity.CENTER);
		headProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headProgress.setVisibility(View.GONE);
		headView.addView(headProgress);
		headText = new TextView(context);
		headText.setPadding(headHeight / 4, 0, 0, 0);
		headText.setGravity(Gravity.CENTER_VERTICAL);
		headView.addView(headText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, headHeight));
		// A top padding of minus the height pushes the whole row above the list's top edge.
		headView.setPadding(0, -headHeight, 0, 0);
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	public void setListViewAdapter(ListAdapter adapter) {
		setAdapter(adapter);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/** 顶部行的文字 */
	public void setHeadUpdatedText(String text) {
		headText.setText(text);
	}

	/** 是否还能下拉刷新(没有更早的内容时关闭) */
	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
		// Turning refresh off closes an open header, but a running refresh stays open until
		// onRefreshComplete.
		if (!refreshable && state != STATE_REFRESHING) {
			changeState(STATE_DONE);
		}
	}

	/** 刷新完成, 收起顶部行 */
	public void onRefreshComplete() {
		changeState(STATE_DONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && refreshListener != null) {
			refreshListener.onListViewTouch();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (refreshListener != null) {
			refreshListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshable && refreshListener != null && state != STATE_REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				recording = isAtTop();
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower down starts recording once the list reaches the top,
				// measured from that point.
				if (!recording && isAtTop()) {
					recording = true;
					startY = ev.getY();
				}
				if (recording) {
					// Integer pixels halved: a 160 px pull gives 80, so with a 100 px header the
					// padding is -20 and the state is PULL; 200 px or more gives RELEASE.
					int distance = (int) (ev.getY() - startY) / RATIO;
					if (distance > 0) {
						headView.setPadding(0, distance - headHeight, 0, 0);
						state = distance >= headHeight ? STATE_RELEASE : STATE_PULL;
						// Keeping position 0 selected pins the header in view, and returning true
						// stops the list from scrolling with the finger.
						setSelection(0);
						return true;
					}
					// Pulling back above the start point closes the header and clears the state.
					if (state != STATE_DONE) {
						changeState(STATE_DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == STATE_RELEASE) {
					changeState(STATE_REFRESHING);
					refreshListener.onRefresh();
				} else if (state == STATE_PULL) {
					changeState(STATE_DONE);
				}
				recording = false;
				break;
			default:
				break;
			}
		}
		// Every event except a consumed pull still reaches the normal list handling.
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = getChildAt(0);
		// The list is at the top when it has no child rows, or when the first row is not above the
		// top padding.
		return first == null || first.getTop() >= getListPaddingTop();
	}

	private void changeState(int newState) {
		// Only DONE and REFRESHING change the header; PULL and RELEASE set just the state.
		state = newState;
		if (newState == STATE_REFRESHING) {
			headView.setPadding(0, 0, 0, 0);
			headProgress.setVisibility(View.VISIBLE);
		} else if (newState == STATE_DONE) {
			headView.setPadding(0, -headHeight, 0, 0);
			headProgress.setVisibility(View.GONE);
		}
	}
}
