/*
 * Runs MediaController.convertVideo on a test clip and checks three things: the cut file lands in
 * the compressed-videos folder, it keeps one video and one sound track each about as long as the
 * window, and an unreadable source yields null.
 */
package com.telrirex.techno.apps.video.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.telrirex.techno.apps.video.collage.video.MediaController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Start's trim step: MediaController.convertVideo as the selection screens call it. */
@RunWith(RobolectricTestRunner.class)
public class MediaControllerTest {

    @Test
    public void cutsBothTracksToTheWindow() throws Exception {
        // The 1 s to 2 s window, as SelectVideosN passes it.
        String cut = new MediaController().convertVideo(Clips.copy(1).getPath(), 1 * 1000000 + 142857, 2 * 1000000 + 142857);

        File folder = new File(Environment.getExternalStorageDirectory(), "VideoCollage/VideoCompressor/CompressedVideos");
        assertEquals(folder, new File(cut).getParentFile());
        Movie movie = MovieCreator.build(cut);
        String handlers = "";
        for (Track track : movie.getTracks()) {
            handlers += track.getHandler() + " ";
            // Track units over the timescale; for example, 90000 units at a timescale of 90000
            // give 1.0 s.
            double seconds = (double) track.getDuration() / track.getTrackMetaData().getTimescale();
            // The video starts at a sync sample, one every 0.2 s in these clips.
            assertEquals(track.getHandler(), 1.0, seconds, 0.2 + 0.05);
            track.close();
        }
        // Handlers are joined in track order, each followed by a space, so this needs exactly a
        // video track followed by a sound track.
        assertEquals("vide soun ", handlers);
    }

    @Test
    public void aClipThatCannotBeReadGivesNoPath() {
        // For a missing file, convertVideo must return null rather than throw.
        assertNull(new MediaController().convertVideo("/nonexistent/clip.mp4", 0, 1000000));
    }
}
