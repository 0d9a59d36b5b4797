package com.dordator.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame around one page of a JazzyViewPager: it holds the page view as its only child and
 * draws a thin outline around it.
 */
public class OutlineContainer extends FrameLayout {

    private final Paint outlinePaint = new Paint();

    public OutlineContainer(Context context) {
        this(context, null);
    }

    public OutlineContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OutlineContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        outlinePaint.setColor(0xFFCCCCCC);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2);
        outlinePaint.setAntiAlias(true);
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float half = outlinePaint.getStrokeWidth() / 2f;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, outlinePaint);
    }
}
