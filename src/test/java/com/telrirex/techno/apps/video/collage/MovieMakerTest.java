/*
 * Gives a MovieMaker activity the frame lists a frame loader would hand it. It then either decodes
 * the first frame of the video named in the intent the maker starts next, or checks that a run
 * which cannot finish starts nothing. Solid-colour frames of chosen heights make each tile's size
 * readable in the output frame.
 */
package com.telrirex.techno.apps.video.collage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * The MovieMakers on frames as the frame loaders leave them: 500 px wide, ten for a one-second
 * trim.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieMakerTest {

    @Before
    public void setUp() throws IOException {
        new File("/sdcard/Screens").mkdirs();
        Clips.decodeOnMainThread();
    }

    /**
     * Writes ten identical PNGs of one colour, 0.png to 9.png, into a new temporary folder and
     * returns their paths in that order; the width is always 500, so clips differ only in height
     * and colour.
     */
    private static String[] frames(int height, int colour) throws IOException {
        File dir = Files.createTempDirectory("frames").toFile();
        Bitmap frame = Bitmap.createBitmap(500, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(colour);
        String[] paths = new String[10];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = new File(dir, i + ".png").getPath();
            try (FileOutputStream out = new FileOutputStream(paths[i])) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return paths;
    }

    /** Starts a MovieMaker with a layout's code and each clip's frames, as the last loader does. */
    private static Activity make(Class<? extends Activity> maker, int code, String[]... frames) {
        // Extras are numbered from 1, so frames[0] becomes Array1 and frames[1] Array2; every clip
        // gets a length of 1.
        Intent intent = new Intent().putExtra("code", code).putExtra("audio", 1);
        for (int n = 1; n <= frames.length; n++) {
            intent.putExtra("Array" + n, frames[n - 1]).putExtra("Length" + n, 1);
        }
        return Robolectric.buildActivity(maker, intent).setup().get();
    }

    private static Bitmap firstFrameHandedToMixer(Activity maker) throws Exception {
        // Uses the JVM retriever on the path in the started intent's "VideoFinal" extra; at time 0
        // it returns the first shown frame.
        FFmpegMediaMetadataRetriever med = new FFmpegMediaMetadataRetriever();
        med.setDataSource(Clips.nextStarted(maker).getStringExtra("VideoFinal"));
        return med.getFrameAtTime(0, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
    }

    /** A 5:4 first clip beside 2:1 ones: each tile keeps its own shape, not the first one's. */
    @Test
    public void eachTileKeepsItsOwnShape() throws Exception {
        Bitmap four = firstFrameHandedToMixer(make(MovieMaker4.class, 43, frames(400, Color.RED),
                frames(250, Color.GREEN), frames(250, Color.BLUE), frames(250, Color.YELLOW)));
        // Layout 43 puts the 400 px first tile above a 250 px row, giving 650; if every tile took
        // the first tile's shape, the height would be 400 + 400.
        assertEquals(400 + 250, four.getHeight());

        Bitmap five = firstFrameHandedToMixer(make(MovieMaker5.class, 57, frames(400, Color.RED),
                frames(250, Color.GREEN), frames(250, Color.BLUE), frames(250, Color.YELLOW), frames(250, Color.MAGENTA)));
        // The expected height is three times the 250 px height, so the taller first clip does not
        // change it.
        assertEquals(3 * 250, five.getHeight());
    }

    /** A missing source frame, or frames that can't be written: no video goes on to Mixer. */
    @Test
    public void aCollageThatCannotBeMadeIsReportedAndNotPassedOn() throws Exception {
        String[] first = frames(250, Color.RED);
        // Deletes 3.png, the fourth of the first clip's ten frames, so the two-clip maker meets a
        // missing source frame part way through.
        new File(first[3]).delete();
        Clips.failsWithoutGoingOn(make(MovieMaker2.class, 21, first, frames(250, Color.GREEN)));

        String[][] three = {frames(250, Color.RED), frames(250, Color.GREEN), frames(250, Color.BLUE)};
        // The three-clip run goes under withScreensBlocked; per the test's own description, this
        // is the case of frames that cannot be written.
        Clips.withScreensBlocked(() -> {
            Clips.failsWithoutGoingOn(make(MovieMaker3.class, 31, three));
            return null;
        });
    }
}
