package com.telrirex.techno.apps.video.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * From Start on a selection screen, through the program's own chain, to the saved
 * collage and its playing.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageTest {

    @Before
    public void setUp() throws Exception {
        Clips.registerProvider();
        // Must come before any worker thread decodes a frame file.
        Clips.decodeOnMainThread();
    }

    /**
     * Fills each tile N with clipN trimmed to [0, 1] s, keeps the sound of one clip, taps Start
     * and checks the saved collage: 10 frames of 80 ms (11 a second of trim, in five whole parts),
     * each clip in its place, and the sound of the chosen clip alone.
     */
    private static void collage(Class<? extends Activity> screen, int code, int sound) throws Exception {
        Activity selection = Clips.open(screen, code);
        double[][] centres = Clips.CENTRES.get(code);
        for (int tile = 1; tile <= centres.length; tile++) {
            Clips.pick(selection, tile, tile);
        }
        Clips.clickText(selection, "Audio " + sound);
        selection.findViewById(R.id.button11).performClick();
        File collage = Clips.runToCollage(selection);

        FFmpegMediaMetadataRetriever med = new FFmpegMediaMetadataRetriever();
        med.setDataSource(collage.getAbsolutePath());
        assertEquals(10, (int) Clips.track(collage, "vide", t -> t.getSamples().size()));
        // 10 frames of 2 ticks at timescale 25: 20 / 25 = 0.8 s.
        assertEquals(0.8, Clips.track(collage, "vide", t -> (double) t.getDuration() / t.getTrackMetaData().getTimescale()), 0.001);
        // 0 µs and 720000 µs are the first frame and the start of the tenth, 9 × 80 ms.
        for (long time : new long[] {0, 720000}) {
            Bitmap frame = med.getFrameAtTime(time, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
            for (int tile = 1; tile <= centres.length; tile++) {
                assertEquals(code + " tile " + tile, tile, Clips.clipAt(frame, centres[tile - 1][0], centres[tile - 1][1]));
            }
        }
        // The collage's first sound sample must be found among the chosen clip's samples and among
        // no other clip's.
        ByteBuffer soundSample = Clips.firstSample(collage, "soun");
        for (int clip = 1; clip <= 5; clip++) {
            assertEquals("sound of clip " + clip, clip == sound, Clips.soundOf(clip, soundSample));
        }
    }

    @Test
    public void twoClipCollage() throws Exception {
        collage(SelectVideos2.class, 22, 2);
    }

    @Test
    public void threeClipCollage() throws Exception {
        collage(SelectVideos3.class, 35, 1);
    }

    @Test
    public void fourClipCollage() throws Exception {
        collage(SelectVideos4.class, 43, 3);
    }

    @Test
    public void fiveClipCollage() throws Exception {
        collage(SelectVideos5.class, 57, 5);
    }

    @Test
    public void playOpensTheSavedCollageAsVideo() throws Exception {
        Intent made = new Intent().putExtra("VideoFinal", Clips.copy(1).getAbsolutePath())
                .putExtra("Link1", Clips.copy(2).getAbsolutePath()).putExtra("audio", 1);
        // Only created, not set up; the merge starts here.
        Mixer mixer = Robolectric.buildActivity(Mixer.class, made).create().get();
        // The merge runs off the main thread: the screen is made before it ends.
        assertNull(shadowOf(mixer).getNextStartedActivity());
        // The screen after the merge is expected to carry Check set to 1.
        assertEquals(1, Clips.nextStarted(mixer).getIntExtra("Check", 0));
        mixer.findViewById(R.id.button7).performClick();

        Intent play = shadowOf(mixer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        File saved = new File(play.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoCollage/Collages"), saved.getParentFile());
        assertTrue(saved.length() > 0);
        // With audio set to 1, the sound expected is clip2's, the file given as Link1.
        assertTrue(Clips.soundOf(2, Clips.firstSample(saved, "soun")));
    }
}
