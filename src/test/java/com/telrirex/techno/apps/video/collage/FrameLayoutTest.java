/*
 * Checks the collage frame size and where each tile lands: solid-colour tiles of set sizes go
 * through the layout 32 and 43 combine methods, and one pixel is then sampled inside each expected
 * tile area.
 */
package com.telrirex.techno.apps.video.collage;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The frame geometry of layouts 32 and 43, from tiles of known sizes and colours. */
@RunWith(RobolectricTestRunner.class)
public class FrameLayoutTest {

    @Before
    public void setUp() {
        new File("/sdcard/Screens").mkdirs();
    }

    /**
     * Every pixel is the one colour, so any sampled pixel names the tile it came from.
     */
    private static Bitmap tile(int width, int height, int colour) {
        Bitmap tile = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        tile.eraseColor(colour);
        return tile;
    }

    @Test
    public void layout32StacksTheThirdTileBelowTheSecond() {
        Bitmap frame = new MovieMaker3().combineImages2(tile(500, 300, Color.RED), tile(500, 200, Color.GREEN),
                tile(500, 250, Color.BLUE), 4999);

        assertEquals(500, frame.getWidth());
        // This is 20 px more than the three tiles stacked (300 + 200 + 250 = 750).
        assertEquals(770, frame.getHeight());
        assertEquals(Color.RED, frame.getPixel(250, 150));
        // The samples at y 500 and y 530 fall on either side of the border between the second and
        // third tiles.
        assertEquals(Color.GREEN, frame.getPixel(250, 500));
        assertEquals(Color.BLUE, frame.getPixel(250, 530));
    }

    @Test
    public void layout43IsAsTallAsItsTwoRows() {
        Bitmap frame = new MovieMaker4().combineImages3(tile(500, 300, Color.RED), tile(500, 200, Color.GREEN),
                tile(500, 200, Color.BLUE), tile(500, 200, Color.YELLOW), 4999);

        // The lower row holds three 500 px tiles side by side: 3 × 500 = 1500.
        assertEquals(1500, frame.getWidth());
        // The top tile's 300 plus the lower row's 200.
        assertEquals(500, frame.getHeight());
        assertEquals(Color.RED, frame.getPixel(750, 150));
        // Green, blue and yellow are sampled at x 250, 760 and 1270, one in each 500 px column of
        // the lower row.
        assertEquals(Color.GREEN, frame.getPixel(250, 400));
        assertEquals(Color.BLUE, frame.getPixel(760, 400));
        assertEquals(Color.YELLOW, frame.getPixel(1270, 400));
    }
}
