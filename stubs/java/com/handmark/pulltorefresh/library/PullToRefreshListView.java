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
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView. As in the library, the list gets a header row of its own
 * (empty, not selectable), so the adapter's items start at list position 1.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context, attrs);
        list.setId(android.R.id.list);
        list.addHeaderView(new FrameLayout(context), null, false);
        return list;
    }
}
