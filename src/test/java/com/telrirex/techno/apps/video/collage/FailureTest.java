package com.telrirex.techno.apps.video.collage;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs that cannot go on: the screen tells the user so and ends, with no crash and no next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FailureTest {

    @Before
    public void setUp() throws Exception {
        Clips.decodeOnMainThread();
    }

    /** A frame loader whose frames folder cannot be written stops without going on to MovieMaker5. */
    @Test
    public void frameLoaderCannotWriteFrames() throws Exception {
        Intent intent = new Intent().putExtra("code", 51).putExtra("audio", 1);
        for (int n = 1; n <= 5; n++) {
            // All five clips get a source path and a Length of 1.
            intent.putExtra("Link" + n, Clips.copy(n).getAbsolutePath()).putExtra("Length" + n, 1);
        }
        for (int n = 1; n <= 4; n++) {
            // Frame lists only for clips 1 to 4, as if earlier loaders had filled them; their 5000
            // entries are null.
            intent.putExtra("Array" + n, new String[5000]);
        }
        // Setup runs inside the block, so the loader meets the unwritable folder from its first
        // step.
        Clips.withScreensBlocked(() -> {
            Clips.failsWithoutGoingOn(Robolectric.buildActivity(fifth.class, intent).setup().get());
            return null;
        });
    }
}
