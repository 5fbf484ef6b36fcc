/*
 * Inflates every layout file in the source tree's layout folder through a Robolectric activity
 * themed with AppTheme, turning each file name into its resource id by reflection on R.layout.
 */
package com.privovan.odscanner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class ResourcesTest extends AppTest {

    /** Every layout of the app inflates under the app's theme. */
    @Test
    public void everyLayoutInflates() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Resolved against the working directory; listFiles gives null if the folder is missing,
        // and the loop then throws.
        File[] layouts = new File("src/main/res/layout").listFiles();
        for (File file : layouts) {
            String name = file.getName().replace(".xml", "");
            int id = R.layout.class.getField(name).getInt(null);
            assertNotNull(name, inflater.inflate(id, new FrameLayout(activity), false));
        }
        assertTrue(layouts.length > 80);
    }
}
