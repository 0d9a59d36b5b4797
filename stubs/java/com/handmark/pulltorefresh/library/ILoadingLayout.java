/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library, Chris Banes),
 * which is not served by any registry this build can reach. Only the members the app calls, and
 * what they need to work: a real list view inside a vertical layout, with a header (and footer)
 * that shows while the user pulls at the list's start (or end) and calls the refresh listener
 * when released past the trigger distance.
 */
package com.handmark.pulltorefresh.library;

/**
 * The texts of a pull header or footer.
 */
public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
