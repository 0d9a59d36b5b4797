/*
 * Builds a modal loading overlay entirely in code: init adds a white rounded box holding an
 * indeterminate spinner and a text view, centred over a translucent black fill. The constructors
 * choose the starting visibility from the raw layout attributes. show() and hide() toggle it, and
 * setLoadingText writes into the text view that init creates. While the overlay is visible,
 * onTouchEvent consumes every touch, so views beneath it get none.
 */
package com.dordator.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * An in-layout loading box (spinner and text, centred on a dimmed background) that covers the
 * screen while shown and swallows touches. It starts hidden unless the layout sets
 * android:visibility.
 */
public class DialogRelativeLayout extends RelativeLayout {

    /**
     * Namespace used to look up the android:visibility attribute in the raw attribute set.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private TextView tvLoading;

    public DialogRelativeLayout(Context context) {
        this(context, null);
    }

    public DialogRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        // The layout's visibility survives only when the XML names the attribute; views made in
        // code (attrs null) and XML without it start GONE. This runs after super has applied the
        // attributes, so it overrides them.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "visibility") == null) {
            setVisibility(GONE);
        }
    }

    private void init(Context context) {
        // ARGB colour with alpha 0x66, about 40% opaque black, so the screen beneath stays dimly
        // visible.
        setBackgroundColor(0x66000000);
        // Clickable makes the base onTouchEvent consume events as well.
        setClickable(true);

        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels: at density 2.0, 16dp becomes 32px of padding on each side.
        int pad = (int) (16 * density);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        box.setBackgroundDrawable(bg);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // The spinner is a 36dp square, set 12dp apart from the text.
        int size = (int) (36 * density);
        LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(size, size);
        pbParams.rightMargin = (int) (12 * density);
        box.addView(progressBar, pbParams);

        tvLoading = new TextView(context);
        tvLoading.setTextColor(0xFF333333);
        tvLoading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        box.addView(tvLoading, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(box, params);
    }

    /**
     * Text beside the spinner, e.g. the import progress.
     */
    public void setLoadingText(String text) {
        tvLoading.setText(text);
    }

    public void show() {
        setVisibility(VISIBLE);
        // bringToFront moves the overlay to the end of its parent's child order, so it draws over
        // siblings that were added after it.
        bringToFront();
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * While visible, this returns true without consulting super. When hidden, it falls back to the
     * normal handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The box covers what is beneath it while shown.
        return getVisibility() == VISIBLE || super.onTouchEvent(event);
    }
}
