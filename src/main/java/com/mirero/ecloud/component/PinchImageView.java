/*
 * Keeps two matrices: baseMatrix fits the drawable centred in the view, and userMatrix holds the
 * user's zoom and pan; their product, base then user, is set as the image matrix. A
 * ScaleGestureDetector feeds pinch steps to zoom, and a GestureDetector pans when zoomed and
 * toggles zoom on double tap. applyMatrix clamps the result after each change. A size change
 * rebuilds baseMatrix, and a new drawable also clears userMatrix.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动、双击放大/还原的图片视图. 图片先按视图大小居中完整显示;
 * 放大后拖动到边缘以前, 父视图(如 ViewPager)不拦截滑动.
 */
public class PinchImageView extends ImageView {

	/**
	 * Both limits are relative to the fitted size; zoom keeps the userMatrix scale between 1 and
	 * MAX_SCALE.
	 */
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** 居中完整显示图片的矩阵 */
	private final Matrix baseMatrix = new Matrix();
	/** 在 baseMatrix 之上的缩放与平移 */
	private final Matrix userMatrix = new Matrix();
	/**
	 * Scratch matrix reused for base-then-user products, so no Matrix is allocated per touch
	 * event.
	 */
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Buffer for Matrix.getValues in getScale.
	 */
	private final float[] values = new float[9];

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PinchImageView(Context context) {
		super(context);
		init(context);
	}

	public PinchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// ImageView applies an image matrix only in MATRIX scale type, so this must be set before
		// any setImageMatrix call has an effect.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// The detector's factor is the ratio since the previous scale event, so
						// zoom multiplies it onto the current scale step by step.
						zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX and distanceY are the previous position minus the current one, hence
				// the negation; at fit scale a drag does nothing here and is left to the parent.
				if (getScale() > 1f) {
					userMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// When zoomed in, a double tap resets to the fitted view; at fit scale it zooms to
				// 2x around the tap point.
				if (getScale() > 1f) {
					userMatrix.reset();
					applyMatrix();
				} else {
					zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	/** 还原为居中完整显示 */
	public void reset() {
		// Clears the user zoom first so that updateBaseMatrix composes the new base with an
		// identity userMatrix.
		userMatrix.reset();
		updateBaseMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor can call setImageDrawable, for example from android:src, before
		// this class's field initialisers run, so userMatrix can still be null here.
		if (userMatrix != null) {
			reset();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fit depends on the view size; userMatrix is kept, so the current zoom and pan are
		// reapplied on top of the new base.
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, so a pinch and a drag can be recognised within the same
		// gesture.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		ViewParent parent = getParent();
		// Two or more pointers also keep the parent from intercepting, so a pinch is never taken
		// over as a page swipe.
		if (parent != null) {
			// 放大且未拖到边缘时自己处理拖动, 否则交给父视图(翻页)
			parent.requestDisallowInterceptTouchEvent(getScale() > 1f && !atHorizontalEdge()
					|| event.getPointerCount() > 1);
		}
		super.onTouchEvent(event);
		// Always returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	/** 当前相对完整显示的放大倍数 */
	private float getScale() {
		// userMatrix only ever receives equal-factor postScale and postTranslate calls, so
		// MSCALE_X alone is the zoom relative to the fit, and 1 means fitted.
		userMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float focusX, float focusY) {
		float scale = getScale();
		// Out-of-range targets are clamped by rewriting factor: at scale 3 a factor of 1.5 would
		// give 4.5, so factor becomes 4/3 and the scale lands on 4; at 1.2 a factor of 0.5 becomes
		// 1/1.2, landing on 1.
		float target = scale * factor;
		if (target > MAX_SCALE) {
			factor = MAX_SCALE / scale;
		} else if (target < 1f) {
			factor = 1f / scale;
		}
		// Scaling around the focus point keeps that point fixed on screen; applyMatrix then pulls
		// the image back into bounds.
		userMatrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	private boolean atHorizontalEdge() {
		RectF rect = getDisplayRect();
		// With no drawable this reports an edge, so the parent may take the swipe; left >= 0 means
		// the image's left side is at or inside the view's left border.
		return rect == null || rect.left >= 0 || rect.right <= getWidth();
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		// Maps the drawable's intrinsic bounds through base then user, giving its rectangle in
		// view coordinates.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(userMatrix);
		drawMatrix.mapRect(rect);
		return rect;
	}

	/** 限制平移, 使图片不离开视图: 比视图小时居中, 比视图大时不露出空白 */
	private void applyMatrix() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			float dx = 0, dy = 0;
			int width = getWidth();
			int height = getHeight();
			// Per axis, an image no wider than the view is centred: with width 1000, rect width
			// 600 and left 100, dx = 200 - 100 = 100. A wider one has any gap closed: left 50
			// gives dx = -50.
			if (rect.width() <= width) {
				dx = (width - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < width) {
				dx = width - rect.right;
			}
			if (rect.height() <= height) {
				dy = (height - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < height) {
				dy = height - rect.bottom;
			}
			// The correction goes into userMatrix, so it persists into later gestures instead of
			// being recomputed only for display.
			userMatrix.postTranslate(dx, dy);
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(userMatrix);
		setImageMatrix(drawMatrix);
	}

	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		// Before layout, or with no drawable or zero intrinsic size, baseMatrix stays the
		// identity.
		baseMatrix.reset();
		int width = getWidth();
		int height = getHeight();
		if (d != null && width > 0 && height > 0 && d.getIntrinsicWidth() > 0
				&& d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, width, height);
			// CENTER scales by the smaller of the two ratios and centres the result: a 2000x1000
			// image in a 1000x1000 view is scaled by 0.5 to 1000x500, with its top at 250.
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(userMatrix);
		setImageMatrix(drawMatrix);
	}
}
