package com.dordator.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a ViewPager given as a list of fragments. setFragments swaps in a new list: the old
 * fragments are removed from the FragmentManager, and after notifyDataSetChanged every page is
 * rebuilt from the new list.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private final FragmentManager fm;
    private ArrayList<Fragment> fragments;

    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fm = fm;
        this.fragments = new ArrayList<Fragment>(fragments);
    }

    /**
     * Replaces the pages with these fragments; call notifyDataSetChanged afterwards.
     */
    public void setFragments(ArrayList<Fragment> fragments) {
        if (this.fragments != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : this.fragments) {
                if (f.isAdded()) {
                    ft.remove(f);
                }
            }
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        this.fragments = new ArrayList<Fragment>(fragments);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        // A new fragment gets a new id, so FragmentPagerAdapter does not reuse the removed one.
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
