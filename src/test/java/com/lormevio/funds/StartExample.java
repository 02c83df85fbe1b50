/*
 * Walks a first run from the intro screen to the home screen, then prints the home window's
 * visible text and saves it as a PNG. The intro pager is jumped to its last page, the start button
 * is clicked once it shows, and the intent that click started is replayed into a home activity. A
 * fixed wait lets the home screen fill in before print walks the decor view and the same view is
 * drawn into a bitmap.
 */
package com.lormevio.funds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): TestFund has started the backend stand-in and pointed the app at it; this
 * launches the launcher activity as a phone would, follows it to the home screen, prints what the
 * screen shows and saves a screenshot to target/start-screen.png. Run with -Dtest=StartExample.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pages = intro.findViewById(R.id.intro_pager);
        // Index count - 1 is the last page (three pages give 2); false skips the scroll animation.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        Wait.until(() -> intro.findViewById(R.id.intro_start_btn).getVisibility() == View.VISIBLE);
        intro.findViewById(R.id.intro_start_btn).performClick();

        Activity home = Robolectric.buildActivity(FundHomeActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        long end = System.currentTimeMillis() + 3000;
        // The condition turns true only once 3000 ms have passed on the clock it reads, so it
        // holds the test while the home screen loads.
        Wait.until(() -> System.currentTimeMillis() > end);

        View root = home.getWindow().getDecorView();
        System.out.println("== " + home.getClass().getSimpleName() + " shows:");
        print(root);
        // Sized from the decor view's laid-out size; a zero width or height makes createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // isShown is false if this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
