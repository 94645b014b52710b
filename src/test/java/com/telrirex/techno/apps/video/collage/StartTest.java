/*
 * Checks that the three storage folders exist. It then presses each family's launcher button,
 * found by tag, and builds the selection screen from the intent that button starts. Each screen is
 * checked for its class, its code extra, where its tiles sit and that Start begins disabled.
 */
package com.telrirex.techno.apps.video.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The app starts, makes its folders, and the launcher opens each family's selection screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheSelectionScreenOfEachFamily() {
        File root = Environment.getExternalStorageDirectory();
        // These folders are checked before any activity is built.
        for (String folder : new String[] {"VideoCollage/VideoCompressor/CompressedVideos",
                "VideoCollage/VideoCompressor/Temp", "VideoCollage/Collages"}) {
            assertTrue(folder, new File(root, folder).isDirectory());
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        VideoGriedActivity launcher = Robolectric.buildActivity(VideoGriedActivity.class, launch).setup().get();

        // Each case is the button's tag, the screen class it must open and the code it must pass.
        Object[][] cases = {{"22", SelectVideos2.class, 22}, {"35", SelectVideos3.class, 35},
                {"43", SelectVideos4.class, 43}, {"57", SelectVideos5.class, 57}};
        for (Object[] c : cases) {
            View button = launcher.getWindow().getDecorView().findViewWithTag(c[0]);
            assertNotNull(button);
            button.performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // its own button's start.
            Intent intent = shadowOf(launcher).getNextStartedActivity();
            assertEquals(((Class<?>) c[1]).getName(), intent.getComponent().getClassName());
            assertEquals(c[2], intent.getIntExtra("code", 0));
            android.app.Activity screen = Robolectric.buildActivity(((Class<? extends android.app.Activity>) c[1]), intent).setup().get();
            // The tiles stand as the clips do in that code's collage.
            java.util.List<View> tiles = Clips.tiles(screen);
            // CENTRES gives, per code, each tile's expected centre as fractions of the area that
            // all the tiles cover together.
            double[][] centres = Clips.CENTRES.get(c[2]);
            assertEquals(centres.length, tiles.size());
            int[][] box = new int[tiles.size()][];
            // Left and top start at MAX_VALUE, and right and bottom at 0, so the first tile's box
            // sets all four.
            int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = 0, bottom = 0;
            for (int i = 0; i < tiles.size(); i++) {
                int[] at = new int[2];
                tiles.get(i).getLocationInWindow(at);
                box[i] = new int[] {at[0], at[1], at[0] + tiles.get(i).getWidth(), at[1] + tiles.get(i).getHeight()};
                left = Math.min(left, box[i][0]);
                top = Math.min(top, box[i][1]);
                right = Math.max(right, box[i][2]);
                bottom = Math.max(bottom, box[i][3]);
            }
            for (int i = 0; i < tiles.size(); i++) {
                String tile = c[0] + " tile " + (i + 1);
                // The centre's offset from the left edge is divided by the covered width; for
                // example, a tile at x 0–100 in a 0–200 area gives 50 / 200 = 0.25, with an error
                // of 0.05 allowed.
                assertEquals(tile, centres[i][0], ((box[i][0] + box[i][2]) / 2.0 - left) / (right - left), .05);
                assertEquals(tile, centres[i][1], ((box[i][1] + box[i][3]) / 2.0 - top) / (bottom - top), .05);
            }
            // Start is disabled as each screen opens.
            assertFalse(((Button) screen.findViewById(R.id.button11)).isEnabled());
        }
    }
}
