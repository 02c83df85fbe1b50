/*
 * Checks two launches of the launcher in one test. On the first, an IntroActivity is paged to its
 * end, and its start button must open the four-page home, whose tab buttons each select their
 * page. On the second, an IntroActivity built later in the same application must finish at once
 * and start the home directly. followTo replays the intent one activity started into the next, and
 * other test classes use it.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher shows the intro once, then the four-tab home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsTheIntroThenTheFourTabHomeAndALaterRunSkipsTheIntro() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pages = intro.findViewById(R.id.intro_pager);
        assertNotNull("intro pages shown", pages);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        Wait.until(() -> intro.findViewById(R.id.intro_start_btn).getVisibility() == View.VISIBLE);
        intro.findViewById(R.id.intro_start_btn).performClick();

        FundHomeActivity home = followTo(intro, FundHomeActivity.class);
        ViewPager tabs = home.findViewById(R.id.gjj_pager);
        assertEquals(4, tabs.getAdapter().getCount());
        int[] tabButtons = {R.id.gjj_home_layout, R.id.gjj_loan_layout, R.id.gjj_payment_layout, R.id.gjj_mine_layout};
        // Going from the last button down, button i must leave item i current: 3, then 2, 1, 0.
        for (int i = tabButtons.length - 1; i >= 0; i--) {
            home.findViewById(tabButtons[i]).performClick();
            Wait.until(() -> true);
            assertEquals(i, tabs.getCurrentItem());
        }

        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(FundHomeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the activity that {@code from} started, as the system would. */
    static <T extends android.app.Activity> T followTo(android.app.Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's queue; with none started it
        // returns null and the next line fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
