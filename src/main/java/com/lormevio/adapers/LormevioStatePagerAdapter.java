package com.lormevio.adapers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter over a list of fragments that can be replaced with resetData; every page is
 * rebuilt after a reset.
 */
public class LormevioStatePagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragments;

    public LormevioStatePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    /** Takes the given list (it may be the same list object, changed in place) and redraws. */
    public void resetData(List<Fragment> fragments) {
        mFragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // The fragments may all have been replaced, so no old page keeps its place.
        return POSITION_NONE;
    }
}
