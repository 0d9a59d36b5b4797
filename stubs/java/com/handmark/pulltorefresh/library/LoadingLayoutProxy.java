/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library, Chris Banes),
 * which is not served by any registry this build can reach. Only the members the app calls, and
 * what they need to work: a real list view inside a vertical layout, with a header (and footer)
 * that shows while the user pulls at the list's start (or end) and calls the refresh listener
 * when released past the trigger distance.
 */
package com.handmark.pulltorefresh.library;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets texts on several loading layouts at once (header, footer or both).
 */
class LoadingLayoutProxy implements ILoadingLayout {
    private final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();

    void add(LoadingLayout layout) {
        layouts.add(layout);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        for (LoadingLayout layout : layouts) {
            layout.setLastUpdatedLabel(label);
        }
    }

    @Override
    public void setPullLabel(CharSequence label) {
        for (LoadingLayout layout : layouts) {
            layout.setPullLabel(label);
        }
    }

    @Override
    public void setRefreshingLabel(CharSequence label) {
        for (LoadingLayout layout : layouts) {
            layout.setRefreshingLabel(label);
        }
    }

    @Override
    public void setReleaseLabel(CharSequence label) {
        for (LoadingLayout layout : layouts) {
            layout.setReleaseLabel(label);
        }
    }
}
