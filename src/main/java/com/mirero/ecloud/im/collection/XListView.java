/*
 * Adds a load-more footer to the pull-to-refresh list. The parent handles pulling down and reports
 * it through an OnRefreshListener, which this class forwards to IXListViewListener.onRefresh.
 * setPullLoadEnable adds or removes the footer. A load starts when scrolling stops with the footer
 * in view or when the footer is tapped. startLoadMore sets a loading flag and shows the spinner,
 * and the caller must call stopLoadMore once the page has arrived, or no later load starts.
 */
package com.mirero.ecloud.im.collection;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mirero.ecloud.component.PullToRefreshListView;

/**
 * 收藏列表: 顶部下拉刷新(显示上次刷新时间), 底部加载更多(滚动到底部或点击尾部行).
 */
public class XListView extends PullToRefreshListView {

	public interface IXListViewListener {
		/** 下拉刷新 */
		void onRefresh();

		/** 加载更多 */
		void onLoadMore();
	}

	private IXListViewListener mListViewListener;

	private LinearLayout mFootView;
	private ProgressBar mFootProgress;
	/**
	 * mFootShown mirrors whether the footer is attached, so addFooterView and removeFooterView run
	 * only on a real change; mLoading blocks further onLoadMore calls until stopLoadMore clears
	 * it.
	 */
	private boolean mPullLoadEnable;
	private boolean mFootShown;
	private boolean mLoading;

	public XListView(Context context) {
		super(context);
		initFoot(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFoot(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFoot(context);
	}

	private void initFoot(Context context) {
		// 12dp converted to pixels for the current screen density. The footer's minimum height is
		// three times this, 36dp, so the footer stays tappable while the spinner is hidden.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
		mFootView = new LinearLayout(context);
		mFootView.setGravity(Gravity.CENTER);
		mFootView.setPadding(padding, padding, padding, padding);
		mFootProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFootProgress.setVisibility(View.GONE);
		mFootView.addView(mFootProgress);
		mFootView.setMinimumHeight(padding * 3);
		mFootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
		// A new refresh listener is set on each call; it reads mListViewListener at refresh time,
		// so the most recently set listener receives the refresh.
		setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			}

			@Override
			public void onListViewTouch() {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
	}

	/** 是否可加载更多(显示尾部行) */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		if (enable) {
			showFootView();
		} else {
			hideFootView();
		}
	}

	public void stopRefresh() {
		onRefreshComplete();
	}

	public void stopLoadMore() {
		mLoading = false;
		mFootProgress.setVisibility(View.GONE);
	}

	/** 上次刷新时间 */
	public void setRefreshTime(String time) {
		setHeadUpdatedText(time);
	}

	/** 已是最后一页: 去掉尾部行 */
	public void hideFootView() {
		if (mFootShown) {
			removeFooterView(mFootView);
			mFootShown = false;
		}
	}

	public void showFootView() {
		// Does nothing while load-more is disabled, so calling showFootView after
		// setPullLoadEnable(false) keeps the footer off.
		if (mPullLoadEnable && !mFootShown) {
			// isSelectable false keeps the footer from acting as a list item, so taps reach the
			// footer's own OnClickListener set in initFoot.
			addFooterView(mFootView, null, false);
			mFootShown = true;
		}
	}

	private void startLoadMore() {
		// Scroll stops and taps during one running load cause only one onLoadMore. A hidden footer
		// or a missing listener also stops the load.
		if (mLoading || !mFootShown || mListViewListener == null) {
			return;
		}
		mLoading = true;
		mFootProgress.setVisibility(View.VISIBLE);
		mListViewListener.onLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// The list count includes the footer, so the last position is the footer row. Example: 20
		// items plus the footer give count 21, and the load starts when position 20 is visible
		// once scrolling has stopped.
		if (scrollState == SCROLL_STATE_IDLE && mFootShown
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}
}
