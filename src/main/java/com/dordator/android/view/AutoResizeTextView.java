/*
 * Refits the text size whenever the text or the width changes. refit starts at the largest size
 * and steps down one pixel at a time until the widest line fits inside the width less the side
 * paddings. Lines are measured on a copy of the view's Paint. Lines are split only at line breaks,
 * so wrapping done by the view is not taken into account.
 */
package com.dordator.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text (down to 8sp) until every line fits its width. The size set
 * in the layout or with setTextSize is the largest it uses.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;

    private float maxTextSize;
    private final Paint testPaint = new Paint();
    /**
     * True only while refit applies a fitted size, so the setTextSize override records only sizes
     * set from outside as maxTextSize.
     */
    private boolean resizing = false;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!resizing) {
            maxTextSize = getTextSize();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before the first layout getWidth() is 0 and refit does nothing; onSizeChanged fits the
        // text once a width is known.
        refit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refit(w);
        }
    }

    private void refit(int viewWidth) {
        if (viewWidth <= 0 || maxTextSize <= 0) {
            return;
        }
        int available = viewWidth - getPaddingLeft() - getPaddingRight();
        if (available <= 0) {
            return;
        }
        String text = getText().toString();
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        float size = maxTextSize;
        testPaint.set(getPaint());
        // Example: maxTextSize 48px at density 2 gives minSize 16px; if the text fits at 40px the
        // loop stops there, otherwise it ends at 16px. A maxTextSize below minSize skips the loop
        // and is raised to minSize below.
        while (size > minSize) {
            testPaint.setTextSize(size);
            if (widestLine(text) <= available) {
                break;
            }
            size -= 1;
        }
        if (size < minSize) {
            size = minSize;
        }
        if (size != getTextSize()) {
            resizing = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            resizing = false;
        }
    }

    private float widestLine(String text) {
        float widest = 0;
        for (String line : text.split("\n")) {
            widest = Math.max(widest, testPaint.measureText(line));
        }
        return widest;
    }
}
