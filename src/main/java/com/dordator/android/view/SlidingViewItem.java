/*
 * Implements a swipe-to-reveal row by measuring its single content child wider than itself and
 * moving the row's own scroll offset between 0 and holderWidth. Touch handling runs in two phases
 * that share downX, downY, lastX and dragging. First, onInterceptTouchEvent or onTouchEvent
 * switches to dragging once a mostly horizontal move passes the touch slop. Then onTouchEvent
 * moves the content and, on release, animates it open or closed through the Scroller, which
 * computeScroll steps each frame. canSlide gates all of this, and every status change goes through
 * setStatus except the silent reset in shrinkByFast.
 */
package com.dordator.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.dordator.android.R;

/**
 * A list row that slides left to reveal buttons. Its content (setContentView) is laid out wider
 * than the row by the buttons at the content's right end (top_holder, then delete_holder), so they
 * are hidden until the row is dragged left. The holder width (setHolderWidth, in dp) is how far the
 * row opens: as wide as top_holder shows that button alone; 0 keeps the row from sliding. A row
 * that can slide takes the touches that land on it (so it sees a swipe through its list) and hands
 * a tap to its list as an item click.
 *
 * Status: 0 closed, 1 moving, 2 open; each change is reported to the OnSlideListener.
 */
public class SlidingViewItem extends FrameLayout {

    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    /**
     * Duration of the open and close animation, in milliseconds.
     */
    private static final int DURATION = 200;

    private View contentView;
    /**
     * Stored in pixels after conversion from dp; it defaults to 120dp.
     */
    private int holderWidth;
    private int status = SLIDE_STATUS_OFF;
    /**
     * Kept here so getButtonText still works when the content has no top_holder.
     */
    private String buttonText = "";
    private final Scroller scroller;
    /**
     * The platform's minimum travel before a move counts as a drag.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging = false;
    private OnSlideListener onSlideListener;

    public interface OnSlideListener {
        /**
         * status: 0 closed, 1 moving, 2 open.
         */
        void onSlide(View view, int status);
    }

    public SlidingViewItem(Context context) {
        this(context, null);
    }

    public SlidingViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        holderWidth = dp(120);
    }

    /**
     * Puts the row's content (with its button holders at the right end) into the row.
     */
    public void setContentView(View view) {
        // Replaces any earlier content, so the row always has a single child.
        removeAllViews();
        contentView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    /**
     * How far the row opens, in dp; 0 keeps it closed.
     */
    public void setHolderWidth(int widthDp) {
        int w = dp(widthDp);
        if (w != holderWidth) {
            holderWidth = w;
            // Collapses at once, so no scroll offset beyond the new width is left behind.
            shrinkByFast();
            requestLayout();
        }
    }

    /**
     * Text of the pin button (in top_holder).
     */
    public void setButtonText(String text) {
        buttonText = text == null ? "" : text;
        // Searches this row's subtree, so the content must be set first. The first TextView found
        // depth-first gets the text.
        View top = findViewById(R.id.top_holder);
        TextView tv = findTextView(top);
        if (tv != null) {
            tv.setText(buttonText);
        }
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Opens the row with an animation.
     */
    public void slideOn() {
        // With no width to reveal, nothing happens and the status stays as it was.
        if (holderWidth <= 0) {
            return;
        }
        smoothScrollTo(holderWidth);
        // The status becomes ON right away, while the animation is still running.
        setStatus(SLIDE_STATUS_ON);
    }

    /**
     * Closes the row with an animation.
     */
    public void slideOff() {
        smoothScrollTo(0);
        setStatus(SLIDE_STATUS_OFF);
    }

    /**
     * Closes the row with an animation if it is not closed.
     */
    public void shrink() {
        // Both are checked, so a row left mid-drag (status 1) or scrolled without a status change
        // is closed too.
        if (getScrollX() != 0 || status != SLIDE_STATUS_OFF) {
            slideOff();
        }
    }

    /**
     * Closes the row at once, without animation or report.
     */
    public void shrinkByFast() {
        // Aborting first stops computeScroll from scrolling a running animation back open.
        scroller.abortAnimation();
        scrollTo(0, 0);
        status = SLIDE_STATUS_OFF;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED width gives no size to extend, so plain FrameLayout measuring is used.
        if (contentView != null && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            View top = contentView.findViewById(R.id.top_holder);
            View delete = contentView.findViewById(R.id.delete_holder);
            // Holder widths come straight from their layout params, so the holders need exact
            // pixel widths there. Example: a 1080px row with two 180px holders measures its
            // content at 1440px.
            int contentWidth = width + (top == null ? 0 : top.getLayoutParams().width)
                    + (delete == null ? 0 : delete.getLayoutParams().width);
            contentView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // The row keeps the given width; its height follows the content plus padding.
            setMeasuredDimension(width, resolveSize(contentView.getMeasuredHeight()
                    + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (contentView != null) {
            // The content is laid out at its full measured width. The part past the right edge
            // holds the buttons, which scrollX brings into view.
            contentView.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + contentView.getMeasuredWidth(),
                    getPaddingTop() + contentView.getMeasuredHeight());
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the gesture start for both the intercept path and the onTouchEvent path.
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // The move must exceed the slop and be more horizontal than vertical, so vertical
                // list scrolling is left alone.
                if (canSlide() && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    lastX = ev.getX();
                    ViewParent parent = getParent();
                    if (parent != null) {
                        // Stops the list from taking over the gesture as a vertical scroll.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    setStatus(SLIDE_STATUS_START_SCROLL);
                    // Returning true sends the rest of the gesture to this row's onTouchEvent.
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When no child consumed DOWN, events come here directly, so the same slop test is
        // repeated.
        if (!dragging) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = lastX = ev.getX();
                downY = ev.getY();
            }
            if (ev.getAction() == MotionEvent.ACTION_MOVE && canSlide()
                    && Math.abs(ev.getX() - downX) > touchSlop
                    && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                dragging = true;
                lastX = ev.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setStatus(SLIDE_STATUS_START_SCROLL);
            }
            // An UP that never became a drag is handed to the list as an item click at this row's
            // position, because the row consumed the touch.
            if (ev.getAction() == MotionEvent.ACTION_UP && getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) getParent();
                int position = list.getPositionForView(this);
                list.performItemClick(this, position, list.getItemIdAtPosition(position));
            }
            // Claiming DOWN when the row can slide keeps later moves of the gesture coming here.
            return dragging || (ev.getAction() == MotionEvent.ACTION_DOWN && canSlide()) || super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, which increases the scroll and opens the
                // row.
                int delta = (int) (lastX - ev.getX());
                lastX = ev.getX();
                // Clamped to the holder range. Example: with holderWidth 360, scrollX 300 and a
                // 100px move left, 400 is cut to 360.
                int newX = Math.max(0, Math.min(holderWidth, getScrollX() + delta));
                scrollTo(newX, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Opens past the halfway point: with holderWidth 360, any offset above 180 opens
                // the row, and anything else closes it.
                if (getScrollX() > holderWidth / 2) {
                    slideOn();
                } else {
                    slideOff();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset advances the animation in time, and postInvalidate schedules the
        // next frame until it finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    private boolean canSlide() {
        if (holderWidth <= 0) {
            return false;
        }
        ViewParent parent = getParent();
        // A SlidingListView parent decides through its sliding switch; any other parent allows
        // sliding.
        if (parent instanceof SlidingListView) {
            return ((SlidingListView) parent).isEnableSliding();
        }
        return true;
    }

    private void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        scroller.abortAnimation();
        // Starts from the current offset, so a release mid-drag animates on from there rather than
        // jumping.
        scroller.startScroll(scrollX, 0, destX - scrollX, 0, DURATION);
        invalidate();
    }

    private void setStatus(int newStatus) {
        status = newStatus;
        if (onSlideListener != null) {
            onSlideListener.onSlide(this, newStatus);
        }
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView tv = findTextView(group.getChildAt(i));
                if (tv != null) {
                    return tv;
                }
            }
        }
        return null;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 25dp at density 0.75 is 18.75, plus 0.5 gives 19.25, which
        // truncates to 19.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
