/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library, Chris Banes),
 * which is not served by any registry this build can reach. Only the members the app calls, and
 * what they need to work: a real list view inside a vertical layout, with a header (and footer)
 * that shows while the user pulls at the list's start (or end) and calls the refresh listener
 * when released past the trigger distance.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The header or footer shown while pulling: a label for the state (pull, release, refreshing)
 * and an optional last-updated line.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {
    private final TextView label;
    private final TextView subLabel;
    private CharSequence pullLabel;
    private CharSequence releaseLabel;
    private CharSequence refreshingLabel;

    LoadingLayout(Context context, boolean atStart) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        label = new TextView(context);
        label.setTextColor(Color.DKGRAY);
        label.setGravity(Gravity.CENTER);
        subLabel = new TextView(context);
        subLabel.setTextColor(Color.GRAY);
        subLabel.setGravity(Gravity.CENTER);
        subLabel.setVisibility(View.GONE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(subLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        pullLabel = atStart ? "Pull to refresh…" : "Pull up to load more…";
        releaseLabel = atStart ? "Release to refresh…" : "Release to load more…";
        refreshingLabel = "Loading…";
        showPull();
    }

    void showPull() {
        label.setText(pullLabel);
    }

    void showRelease() {
        label.setText(releaseLabel);
    }

    void showRefreshing() {
        label.setText(refreshingLabel);
    }

    CharSequence getShownLabel() {
        return label.getText();
    }

    @Override
    public void setLastUpdatedLabel(CharSequence text) {
        subLabel.setText(text);
        subLabel.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setPullLabel(CharSequence text) {
        boolean shown = TextUtils.equals(label.getText(), pullLabel);
        pullLabel = text;
        if (shown) {
            label.setText(text);
        }
    }

    @Override
    public void setRefreshingLabel(CharSequence text) {
        boolean shown = TextUtils.equals(label.getText(), refreshingLabel);
        refreshingLabel = text;
        if (shown) {
            label.setText(text);
        }
    }

    @Override
    public void setReleaseLabel(CharSequence text) {
        boolean shown = TextUtils.equals(label.getText(), releaseLabel);
        releaseLabel = text;
        if (shown) {
            label.setText(text);
        }
    }
}
