/*
 * Keeps one Matrix as the picture's transform. fitToView resets it to a centred fit whenever the
 * drawable or the view size changes, and records that fit as baseScale. The gesture callbacks then
 * post-multiply a scale or a translation onto the matrix. fixTranslation re-centres or pulls the
 * edges back before setImageMatrix applies the result. Zoom limits are relative to baseScale, so
 * 1x means the fitted size, and gestures are handled only while a drawable is set.
 */
package com.dordator.android.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView for viewing a picture: it fits the picture to the view, zooms with two fingers
 * (1x to 4x), moves a zoomed picture with one finger and toggles 1x/2x on a double tap. Long
 * clicks still reach setOnLongClickListener.
 */
public class HXPinchImageView extends ImageView {

    /**
     * Upper zoom limit as a multiple of baseScale, not an absolute matrix scale.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch array reused by currentScale, so no allocation happens on each gesture step.
     */
    private final float[] values = new float[9];
    /**
     * Absolute matrix scale at which the picture fits the view; it stays 1 until fitToView
     * succeeds.
     */
    private float baseScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public HXPinchImageView(Context context) {
        this(context, null);
    }

    public HXPinchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HXPinchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // MATRIX scale type makes the ImageView draw with the matrix given to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = currentScale();
                float factor = detector.getScaleFactor();
                // Clamps the factor so the result lands exactly on a limit. With baseScale 0.5,
                // current 1.8 and factor 1.5, the target 2.7 exceeds 2.0, so the factor becomes
                // 2.0/1.8 ≈ 1.11.
                float target = current * factor;
                if (target < baseScale) {
                    factor = baseScale / current;
                } else if (target > baseScale * MAX_SCALE) {
                    factor = baseScale * MAX_SCALE / current;
                }
                // Scaling about the focus point keeps the spot between the fingers fixed on
                // screen.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The detector's distances are previous minus current position, so they are
                // negated to move the picture with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                fixTranslation();
                setImageMatrix(matrix);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float current = currentScale();
                // The 1.01 tolerance treats float drift as still being at the fitted size. Any
                // larger zoom returns to the fit; otherwise the picture doubles, which stays under
                // the 4x limit.
                float factor = current > baseScale * 1.01f ? baseScale / current : 2f;
                matrix.postScale(factor, factor, e.getX(), e.getY());
                fixTranslation();
                setImageMatrix(matrix);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Forwards the detected long press, so a listener set with setOnLongClickListener
                // still fires.
                performLongClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Refits for the new drawable. Before layout the width is 0, so this returns early and
        // onSizeChanged does the fit later.
        fitToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event, with scaling first. Returning true keeps the rest of the
        // gesture coming here.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Centres the picture and scales it to fit inside the view.
     */
    private void fitToView() {
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        // Skips fitting until the view has a size. It also skips drawables without an intrinsic
        // size, such as those reporting -1.
        if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // Example: a 1080x1920 view and a 2000x1000 picture give min(0.54, 1.92) = 0.54. The
        // picture becomes 1080x540, and the translation below moves it down by (1920-540)/2 = 690.
        baseScale = Math.min((float) vw / dw, (float) vh / dh);
        matrix.reset();
        matrix.postScale(baseScale, baseScale);
        matrix.postTranslate((vw - dw * baseScale) / 2f, (vh - dh * baseScale) / 2f);
        setImageMatrix(matrix);
    }

    private float currentScale() {
        matrix.getValues(values);
        // Reading MSCALE_X is enough because only uniform scales and translations are ever posted.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the picture centred where it is smaller than the view and its edges inside the view
     * where it is larger.
     */
    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        int vw = getWidth();
        int vh = getHeight();
        // Example: with a 1080px-wide view and a 1600px-wide picture whose left edge sits at 100,
        // dx = -100 brings the edge back to 0. A picture 800px wide is instead centred at 140.
        if (rect.width() <= vw) {
            dx = (vw - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < vw) {
            dx = vw - rect.right;
        }
        if (rect.height() <= vh) {
            dy = (vh - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < vh) {
            dy = vh - rect.bottom;
        }
        // Posted after the scale, so the correction applies in view pixels.
        matrix.postTranslate(dx, dy);
    }
}
