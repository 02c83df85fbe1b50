package com.lormevio.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Helpers for ViewPager behaviour the class does not expose.
 */
public final class ViewPagerHelper {

    /** Duration in ms of a page switch made with setCurrentItem, e.g. a banner advancing. */
    public static final int DEFAULT_SWITCH_DURATION = 800;

    private ViewPagerHelper() {
    }

    /**
     * Gives the pager a scroller that always takes DEFAULT_SWITCH_DURATION, so automatic page
     * changes slide slowly instead of jumping. ViewPager keeps its scroller in the private field
     * mScroller; if that field cannot be set the pager keeps its own timing.
     */
    public static void setDefaultPagerSwitchDuration(ViewPager viewPager) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, new FixedDurationScroller(viewPager.getContext(),
                    new DecelerateInterpolator(), DEFAULT_SWITCH_DURATION));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Leaves the default scroller in place.
        }
    }

    private static class FixedDurationScroller extends Scroller {
        private final int mDuration;

        FixedDurationScroller(Context context, Interpolator interpolator, int duration) {
            super(context, interpolator);
            mDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
