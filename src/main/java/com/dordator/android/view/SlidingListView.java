/*
 * Implements pull-to-refresh by growing the height of a content row inside a header view that sits
 * at list position 0. onTouchEvent turns downward drags at the top of the list into damped header
 * height. On release, the header either snaps to full height and starts a refresh, or collapses. A
 * single refreshing flag blocks new pulls until stopRefresh clears it; setState changes only the
 * hint text and the spinner. The list is its own scroll listener, so it can forward scroll states
 * and report when the last row is reached.
 */
package com.dordator.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordator.android.R;

/**
 * A pull-to-refresh list (XListView style) whose rows may be SlidingViewItems. Its first row
 * (position 0) is the refresh header: pull the list down past the header's height and let go to
 * refresh; autoRefresh() does the same from code. The listener hears onRefresh; the owner then
 * calls refreshSuccess()/refreshFailed() and stopRefresh().
 */
public class SlidingListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Callbacks of the list.
     */
    public interface IXListViewListener {
        /**
         * Called once when a refresh starts, either from a release past the threshold or from
         * autoRefresh.
         */
        void onRefresh();

        /**
         * Called only while pullLoadEnable is set, right after onScrollListenerBottom.
         */
        void onLoadMore();

        /**
         * Receives every scroll-state change.
         */
        void onScrollListener(int scrollState);

        /**
         * Called each time scrolling stops with the last row visible, whether or not loading more
         * is enabled.
         */
        void onScrollListenerBottom();
    }

    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;

    /**
     * Damps the pull: finger travel is divided by 1.8, so a 90px drag opens 50px of header.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener listener;
    private boolean enableSliding = false;
    private boolean pullLoadEnable = false;
    private boolean refreshing = false;
    /**
     * Records the state; only setState's side effects on the header are visible.
     */
    private int state = STATE_NORMAL;

    private LinearLayout headerView;
    private LinearLayout headerContent;
    private TextView tvHint;
    private TextView tvTime;
    private ProgressBar progressBar;
    /**
     * Full header height of 60dp, which is also the pull distance needed to refresh.
     */
    private int headerHeight;
    /**
     * -1 means no position has been recorded yet; the next event seeds it.
     */
    private float lastY = -1;

    public SlidingListView(Context context) {
        this(context, null);
    }

    public SlidingListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SlidingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader(context);
        // The list registers itself as the scroll listener. Any later setOnScrollListener call
        // replaces it and stops the forwarding to the IXListViewListener.
        super.setOnScrollListener(this);
    }

    private void initHeader(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density);

        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.HORIZONTAL);
        headerContent.setGravity(Gravity.CENTER);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        int pb = (int) (24 * density);
        LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(pb, pb);
        pbParams.rightMargin = (int) (8 * density);
        headerContent.addView(progressBar, pbParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        tvHint = new TextView(context);
        tvHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvHint.setText(R.string.xlistview_header_hint_normal);
        tvTime = new TextView(context);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvTime.setVisibility(View.GONE);
        texts.addView(tvHint);
        texts.addView(tvTime);
        headerContent.addView(texts);

        // The content row starts at height 0, so the header takes no space. Its layout-param
        // height is the visible header height used throughout.
        headerView.addView(headerContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // The header cannot be selected, yet it still counts as position 0 and in getCount.
        addHeaderView(headerView, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Whether rows may be slid open.
     */
    public void setEnableSliding(boolean enableSliding) {
        this.enableSliding = enableSliding;
    }

    public boolean isEnableSliding() {
        return enableSliding;
    }

    /**
     * Whether scrolling to the end asks the listener for more (onLoadMore).
     */
    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
    }

    /**
     * Time of the last refresh, shown under the hint; empty hides it.
     */
    public void setRefreshTime(String time) {
        tvTime.setText(time);
        tvTime.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens the header and starts a refresh as if the user had pulled; does nothing while a
     * refresh runs.
     */
    public void autoRefresh() {
        if (refreshing) {
            return;
        }
        // Opens the header at once to full height, without animation.
        setVisibleHeight(headerHeight);
        startRefresh();
    }

    /**
     * The refresh worked: the header goes back to its normal hint.
     */
    public void refreshSuccess() {
        progressBar.setVisibility(View.GONE);
        tvHint.setText(R.string.xlistview_header_hint_normal);
    }

    /**
     * The refresh failed: the header says so until it closes.
     */
    public void refreshFailed() {
        progressBar.setVisibility(View.GONE);
        tvHint.setText(R.string.xlistview_failure);
    }

    /**
     * Ends the refresh and closes the header.
     */
    public void stopRefresh() {
        // Clears the flag so pulls work again. The NORMAL state also replaces any success or
        // failure hint.
        refreshing = false;
        setState(STATE_NORMAL);
        setVisibleHeight(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds lastY when the DOWN event never reached this method, so the first delta is not
        // measured from -1.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Screen coordinates are used, so resizing the header does not shift the reference
                // point.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // A pull starts only at the top of the list and only when moving down, or when the
                // header is already open. Example: with the header closed, a 36px downward move
                // opens 20px. Returning true keeps ListView from also scrolling, and
                // setSelection(0) pins the list to the top.
                if (!refreshing && getFirstVisiblePosition() == 0
                        && (getVisibleHeight() > 0 || deltaY > 0)) {
                    setVisibleHeight((int) (getVisibleHeight() + deltaY / OFFSET_RADIO));
                    setState(getVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
                    setSelection(0);
                    return true;
                }
                break;
            // Covers UP, CANCEL and any other action; each ends the pull and clears lastY.
            default:
                lastY = -1;
                if (!refreshing && getFirstVisiblePosition() == 0) {
                    // Past the threshold, the header snaps back to exactly its full height and
                    // refreshes. A shorter pull just closes it.
                    if (getVisibleHeight() > headerHeight) {
                        setVisibleHeight(headerHeight);
                        startRefresh();
                    } else if (getVisibleHeight() > 0) {
                        setVisibleHeight(0);
                        setState(STATE_NORMAL);
                    }
                }
                break;
        }
        // DOWN, and moves that do not pull the header, reach ListView for normal scrolling and
        // clicks.
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        // The flag is set before the listener runs, so a stopRefresh called inside onRefresh is
        // not undone afterwards.
        refreshing = true;
        setState(STATE_REFRESHING);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void setState(int newState) {
        state = newState;
        switch (newState) {
            case STATE_READY:
                progressBar.setVisibility(View.GONE);
                tvHint.setText(R.string.xlistview_header_hint_ready);
                break;
            case STATE_REFRESHING:
                progressBar.setVisibility(View.VISIBLE);
                tvHint.setText(R.string.xlistview_header_hint_loading);
                break;
            default:
                progressBar.setVisibility(View.GONE);
                tvHint.setText(R.string.xlistview_header_hint_normal);
                break;
        }
    }

    private int getVisibleHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        // Clamped at 0 because upward drags give a negative delta.
        lp.height = Math.max(height, 0);
        headerContent.setLayoutParams(lp);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (listener != null) {
            listener.onScrollListener(scrollState);
            // Example: with 20 adapter rows plus the header, getCount is 21, so the bottom
            // callbacks fire when scrolling stops with position 20 visible.
            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == getCount() - 1) {
                listener.onScrollListenerBottom();
                if (pullLoadEnable) {
                    listener.onLoadMore();
                }
            }
        }
    }

    /**
     * Nothing is needed on each scroll step.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
