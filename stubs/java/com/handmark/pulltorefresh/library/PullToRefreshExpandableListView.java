/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library, Chris Banes),
 * which is not served by any registry this build can reach. Only the members the app calls, and
 * what they need to work: a real list view inside a vertical layout, with a header (and footer)
 * that shows while the user pulls at the list's start (or end) and calls the refresh listener
 * when released past the trigger distance.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * Pull-to-refresh around an ExpandableListView.
 */
public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        ExpandableListView list = new ExpandableListView(context, attrs);
        list.setId(android.R.id.list);
        return list;
    }
}
