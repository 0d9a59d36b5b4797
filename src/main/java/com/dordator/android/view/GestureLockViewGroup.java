package com.dordator.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 gesture lock. The user joins points with one finger; the gesture is the string of the
 * joined points' numbers (1-9, row by row), e.g. "14789".
 *
 * When the finger lifts: a gesture of fewer than 4 points calls onUnderGesture; with no answer
 * set ("-1") any other gesture counts as matched (the caller takes it with resetGesture() as the
 * new answer); otherwise it is compared with the answer. A miss (and, when an answer is set, a
 * too-short gesture) takes one try off the remaining tries set with setUnMatchExceedBoundary and
 * reports the tries left. The drawn gesture stays on screen (red after a miss) until reset().
 */
public class GestureLockViewGroup extends RelativeLayout {

    private static final int COUNT = 3;
    private static final int MIN_POINTS = 4;
    private static final String NO_ANSWER = "-1";

    private static final int COLOR_NORMAL = 0xFFB0B0B0;
    private static final int COLOR_SELECTED = 0xFF1E88E5;
    private static final int COLOR_WRONG = 0xFFE53935;

    private String answer = NO_ANSWER;
    private int tryTimes = 5;
    private final List<Integer> selected = new ArrayList<Integer>();
    private boolean wrong = false;
    private boolean finished = false;
    private float touchX = -1;
    private float touchY = -1;

    private final float[] centerX = new float[COUNT * COUNT];
    private final float[] centerY = new float[COUNT * COUNT];
    private float radius;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnGestureLockViewListener listener;

    public interface OnGestureLockViewListener {
        /**
         * A point was joined; cId is its number, 1-9.
         */
        void onBlockSelected(int cId);

        /**
         * The finger lifted on a gesture of enough points; matched tells whether it is the
         * answer (always true while no answer is set).
         */
        void onGestureEvent(boolean matched);

        /**
         * The gesture did not match; count is the number of tries left.
         */
        void onUnmatchedExceedBoundary(int count);

        /**
         * The gesture had fewer than 4 points; count is the number of tries left.
         */
        void onUnderGesture(int count);
    }

    public GestureLockViewGroup(Context context) {
        this(context, null);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnGestureLockViewListener(OnGestureLockViewListener listener) {
        this.listener = listener;
    }

    /**
     * The gesture to match; "-1" means none is set yet.
     */
    public void setAnswer(String answer) {
        this.answer = answer == null ? NO_ANSWER : answer;
    }

    /**
     * How many tries are left before the caller locks the user out.
     */
    public void setUnMatchExceedBoundary(int boundary) {
        this.tryTimes = boundary;
    }

    /**
     * Clears the drawn gesture.
     */
    public void reset() {
        selected.clear();
        wrong = false;
        finished = false;
        touchX = -1;
        touchY = -1;
        invalidate();
    }

    /**
     * Takes the gesture just drawn as the answer, clears the view and returns that gesture.
     */
    public String resetGesture() {
        String gesture = gestureString();
        answer = gesture;
        reset();
        return gesture;
    }

    private String gestureString() {
        StringBuilder sb = new StringBuilder();
        for (Integer id : selected) {
            sb.append(id);
        }
        return sb.toString();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float side = Math.min(w, h);
        float cell = side / COUNT;
        radius = cell * 0.3f;
        float left = (w - side) / 2f;
        float top = (h - side) / 2f;
        for (int i = 0; i < COUNT * COUNT; i++) {
            centerX[i] = left + cell * (i % COUNT) + cell / 2f;
            centerY[i] = top + cell * (i / COUNT) + cell / 2f;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                select(x, y);
                touchX = x;
                touchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (finished) {
                    break;
                }
                select(x, y);
                touchX = x;
                touchY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (finished) {
                    break;
                }
                finished = true;
                touchX = -1;
                touchY = -1;
                onGestureFinished();
                break;
        }
        invalidate();
        return true;
    }

    private void select(float x, float y) {
        for (int i = 0; i < COUNT * COUNT; i++) {
            float dx = x - centerX[i];
            float dy = y - centerY[i];
            if (dx * dx + dy * dy <= radius * radius && !selected.contains(i + 1)) {
                selected.add(i + 1);
                if (listener != null) {
                    listener.onBlockSelected(i + 1);
                }
            }
        }
    }

    private void onGestureFinished() {
        if (selected.isEmpty()) {
            return;
        }
        boolean hasAnswer = !NO_ANSWER.equals(answer);
        if (selected.size() < MIN_POINTS) {
            wrong = true;
            if (hasAnswer) {
                tryTimes--;
            }
            if (listener != null) {
                listener.onUnderGesture(tryTimes);
            }
            return;
        }
        boolean matched = !hasAnswer || answer.equals(gestureString());
        if (listener != null) {
            listener.onGestureEvent(matched);
        }
        if (!matched) {
            wrong = true;
            tryTimes--;
            if (listener != null) {
                listener.onUnmatchedExceedBoundary(tryTimes);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int active = wrong ? COLOR_WRONG : COLOR_SELECTED;
        for (int i = 0; i < COUNT * COUNT; i++) {
            boolean on = selected.contains(i + 1);
            circlePaint.setColor(on ? active : COLOR_NORMAL);
            circlePaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX[i], centerY[i], radius, circlePaint);
            if (on) {
                circlePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX[i], centerY[i], radius / 3f, circlePaint);
            }
        }
        if (!selected.isEmpty()) {
            linePaint.setColor(active);
            Path path = new Path();
            for (int k = 0; k < selected.size(); k++) {
                int i = selected.get(k) - 1;
                if (k == 0) {
                    path.moveTo(centerX[i], centerY[i]);
                } else {
                    path.lineTo(centerX[i], centerY[i]);
                }
            }
            if (touchX >= 0 && !finished) {
                path.lineTo(touchX, touchY);
            }
            canvas.drawPath(path, linePaint);
        }
    }
}
