/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library, Chris Banes),
 * which is not served by any registry this build can reach. Only the members the app calls, and
 * what they need to work: a real list view inside a vertical layout, with a header (and footer)
 * that shows while the user pulls at the list's start (or end) and calls the refresh listener
 * when released past the trigger distance.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical layout of [header] [refreshable view] [footer]. Pulling down while the view is at its
 * start shows the header; released past the trigger distance it turns to refreshing and calls
 * OnRefreshListener2.onPullDownToRefresh. Pulling up at the end (Mode.BOTH) does the same with the
 * footer and onPullUpToRefresh. onRefreshComplete hides them again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which pulls the view answers.
     */
    public enum Mode {
        /**
         * Pull down at the start only.
         */
        PULL_FROM_START,
        /**
         * Pull down at the start and up at the end.
         */
        BOTH;

        boolean permitsPullFromStart() {
            return true;
        }

        boolean permitsPullFromEnd() {
            return this == BOTH;
        }
    }

    /**
     * Told when the user pulled the view past the trigger at its start or end.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    private static final float FRICTION = 2.0f;
    private static final int TRIGGER_DP = 60;

    private T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private Mode mMode = Mode.PULL_FROM_START;
    private boolean mShowIndicator = true;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private State mState = State.RESET;
    private boolean mFromStart = true;
    private boolean mIsBeingDragged;
    private float mInitialY;
    private float mLastY;
    private int mTouchSlop;
    private int mTriggerDistance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (TRIGGER_DP * context.getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context, attrs);
        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        mHeaderLayout.setVisibility(View.GONE);
        mFooterLayout.setVisibility(View.GONE);
        super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Makes the view that is pulled (a list).
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the view shows its very start, so that a pull down may begin.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * Whether the view shows its very end, so that a pull up may begin.
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        if (mode != null) {
            mMode = mode;
        }
    }

    /**
     * Whether small pull indicators are drawn beside the list; the stand-in draws none either way.
     */
    public void setShowIndicator(boolean showIndicator) {
        mShowIndicator = showIndicator;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /**
     * The texts of the header (includeStart) and/or the footer (includeEnd).
     */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) {
            proxy.add(mHeaderLayout);
        }
        if (includeEnd) {
            proxy.add(mFooterLayout);
        }
        return proxy;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    /**
     * Shows the header refreshing and calls onPullDownToRefresh, as if the user had pulled.
     */
    public final void setRefreshing() {
        if (isRefreshing()) {
            return;
        }
        mFromStart = mMode.permitsPullFromStart();
        startRefreshing();
    }

    /**
     * Ends the refresh: the header and footer are hidden again.
     */
    public final void onRefreshComplete() {
        reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                if (Math.abs(dy) > mTouchSlop) {
                    if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                        mFromStart = true;
                        mIsBeingDragged = true;
                    } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        mFromStart = false;
                        mIsBeingDragged = true;
                    }
                    if (mIsBeingDragged) {
                        mLastY = event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPullStart() || isReadyForPullEnd()) {
                    mInitialY = mLastY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    float dy = event.getY() - mInitialY;
                    if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                        mFromStart = true;
                        mIsBeingDragged = true;
                    } else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        mFromStart = false;
                        mIsBeingDragged = true;
                    }
                }
                if (mIsBeingDragged) {
                    mLastY = event.getY();
                    pullEvent();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener2 != null) {
                        startRefreshing();
                    } else {
                        reset();
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Grows the header (or footer) with the pull and shows whether letting go will refresh.
     */
    private void pullEvent() {
        float moved = mFromStart ? mLastY - mInitialY : mInitialY - mLastY;
        int distance = Math.max(0, Math.round(moved / FRICTION));
        LoadingLayout layout = mFromStart ? mHeaderLayout : mFooterLayout;
        layout.setVisibility(View.VISIBLE);
        setLayoutHeight(layout, distance);
        if (distance >= mTriggerDistance) {
            mState = State.RELEASE_TO_REFRESH;
            layout.showRelease();
        } else {
            mState = State.PULL_TO_REFRESH;
            layout.showPull();
        }
    }

    private void startRefreshing() {
        mState = State.REFRESHING;
        LoadingLayout layout = mFromStart ? mHeaderLayout : mFooterLayout;
        layout.setVisibility(View.VISIBLE);
        setLayoutHeight(layout, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.showRefreshing();
        final boolean fromStart = mFromStart;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnRefreshListener2 == null || !isRefreshing()) {
                    return;
                }
                if (fromStart) {
                    mOnRefreshListener2.onPullDownToRefresh(PullToRefreshBase.this);
                } else {
                    mOnRefreshListener2.onPullUpToRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    private void reset() {
        mState = State.RESET;
        mIsBeingDragged = false;
        for (LoadingLayout layout : new LoadingLayout[]{mHeaderLayout, mFooterLayout}) {
            layout.showPull();
            setLayoutHeight(layout, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setVisibility(View.GONE);
        }
    }

    private static void setLayoutHeight(View layout, int height) {
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            layout.setLayoutParams(params);
        }
    }
}
