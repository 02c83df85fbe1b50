/*
 * Inflates every XML file in src/main/res/layout, looking up its R.layout id by file name, and
 * asserts that each inflation returns a view, using the layout name as the failure message.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Every layout of the app inflates, with the views it names. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // Built but never set up; the activity only provides a context, and the app theme is set
        // so that theme attributes in the layouts resolve.
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The path is relative to the working directory; if the directory is not found, listFiles
        // returns null and the loop throws.
        for (File file : new File("src/main/res/layout").listFiles()) {
            String name = file.getName().replace(".xml", "");
            // A file name that is not an R.layout field makes getField throw NoSuchFieldException.
            int id = R.layout.class.getField(name).getInt(null);
            // The FrameLayout parent with attachToRoot false lets root layout params resolve
            // without adding the view anywhere.
            assertNotNull(name, inflater.inflate(id, new FrameLayout(activity), false));
        }
    }
}
