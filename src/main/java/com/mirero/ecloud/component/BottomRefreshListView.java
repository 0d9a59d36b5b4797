/*
 * A ListView with a footer row holding a spinner and a text label; tapping the footer, or a scroll
 * that stops with the footer on screen, calls the listener's onLoadMore. The loading flag blocks
 * further calls until the owner calls onRefreshComplete or removeFootView. footShown tracks
 * whether the footer is attached, so adding and removing it are never repeated. The owner sets the
 * footer text for each page and removes the footer once no pages remain.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 底部加载更多的列表: 列表尾部有一行显示分页情况, 点击这一行或滚动到底部时加载下一页.
 */
public class BottomRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		/** 加载下一页 */
		void onLoadMore();
	}

	private OnRefreshListener refreshListener;

	private LinearLayout footView;
	private ProgressBar footProgress;
	private TextView footText;

	/** 尾部行是否在列表中 */
	private boolean footShown;
	/** 是否正在加载 */
	private boolean loading;

	public BottomRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public BottomRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BottomRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
		footView = new LinearLayout(context);
		footView.setOrientation(LinearLayout.HORIZONTAL);
		footView.setGravity(Gravity.CENTER);
		footView.setPadding(padding, padding, padding, padding);
		footProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footProgress.setVisibility(View.GONE);
		footView.addView(footProgress);
		footText = new TextView(context);
		footText.setPadding(padding, 0, 0, 0);
		footView.addView(footText);
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// The footer is added as not selectable, so taps reach only its own OnClickListener and
		// not the list's item-click handling.
		addFooterView(footView, null, false);
		footShown = true;
		// The list listens to its own scroll events; setting another OnScrollListener on it would
		// replace this one and stop scroll-triggered loading.
		setOnScrollListener(this);
	}

	public void setListViewAdapter(ListAdapter adapter) {
		setAdapter(adapter);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/** 一页加载完成 */
	public void onRefreshComplete() {
		// Must be called after each onLoadMore finishes; until then loading stays true and
		// loadMore ignores both taps and scrolls.
		loading = false;
		footProgress.setVisibility(View.GONE);
	}

	/** 尾部行的文字(如 "第2页/5页") */
	public void setFootUpdatedText(String text) {
		footText.setText(text);
	}

	public void showFootView() {
		if (!footShown) {
			addFooterView(footView, null, false);
			footShown = true;
		}
	}

	/** 已是最后一页: 去掉尾部行, 不再加载 */
	public void removeFootView() {
		if (footShown) {
			removeFooterView(footView);
			footShown = false;
		}
		// Also clears loading, so a load still in flight cannot leave the flag set after the
		// footer is gone.
		onRefreshComplete();
	}

	private void loadMore() {
		// There is no second request while one is in flight, none once the footer has been removed
		// and none without a listener.
		if (loading || !footShown || refreshListener == null) {
			return;
		}
		loading = true;
		footProgress.setVisibility(View.VISIBLE);
		refreshListener.onLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so the last visible index equals getCount() - 1 only when
		// the footer itself is on screen; with 20 data rows the footer is at index 20 and the
		// count is 21.
		if (scrollState == SCROLL_STATE_IDLE && footShown
				&& getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
