/*
 * Serves each page from the list given at construction. FragmentPagerAdapter keeps created
 * fragments in the manager and only detaches them off-screen, so getItem is asked for a page only
 * when the manager has none yet.
 */
package com.lormevio.adapers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments; pages are kept once created.
 */
public class LormevioPageAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public LormevioPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }
}
