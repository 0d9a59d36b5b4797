package com.dordator.android.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager that remembers which page object its adapter made for each position, so the
 * adapter can find a page's view again (e.g. to remove it) by position.
 */
public class JazzyViewPager extends ViewPager {

    private final HashMap<Integer, Object> objs = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Records the object the adapter made for position.
     */
    public void setObjectForPosition(Object obj, int position) {
        objs.put(Integer.valueOf(position), obj);
    }

    /**
     * The child view that shows the object recorded for position (the OutlineContainer when the
     * page is wrapped in one); null when there is none.
     */
    public View findViewFromObject(int position) {
        Object o = objs.get(Integer.valueOf(position));
        if (o == null) {
            return null;
        }
        PagerAdapter a = getAdapter();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (a != null && a.isViewFromObject(v, o)) {
                return v;
            }
        }
        return null;
    }
}
