/*
 * Drives the selection and trim activities through Robolectric: picking a clip from the content
 * provider that setup registers, moving the trim seek bars, choosing the sound clip and pressing
 * Start. It then checks copied files, tile images, result extras, toasts and whether a next
 * activity was started.
 */
package com.telrirex.techno.apps.video.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The selection and trim screens: picking, trimming, choosing the sound clip and starting. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    @Before
    public void setUp() {
        // Registered before every test so picker results can carry content URIs under AUTHORITY,
        // as the untrimmed-clip test does for clip 4.
        Clips.registerProvider();
    }

    @Test
    public void pickedClipIsCopiedTrimmedAndShownOnItsTile() {
        SelectVideos3 selection = Clips.open(SelectVideos3.class, 35);
        // Tile numbers passed to pick count from 1, while tiles() is indexed from 0, so tile 2 is
        // tiles().get(1) below.
        Clips.pick(selection, 2, 3);

        // The picked clip is copied into the Temp folder under its clip number, 3.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "VideoCollage/VideoCompressor/Temp/clip3.mp4").isFile());
        View tile = Clips.tiles(selection).get(1);
        Bitmap frame = ((BitmapDrawable) tile.getBackground()).getBitmap();
        // The tile background is a 160 × 120 frame, and clipAt at its centre identifies it as clip
        // 3.
        assertEquals(160, frame.getWidth());
        assertEquals(120, frame.getHeight());
        assertEquals(3, Clips.clipAt(frame, .5, .5));
        // Tile 1 was never picked, so its background is not a frame bitmap.
        assertFalse(Clips.tiles(selection).get(0).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void trimReturnsStartEndAndLength() throws Exception {
        Intent intent = new Intent().putExtra("Uri", Clips.copy(1).getAbsolutePath());
        MyActivity trim = Robolectric.buildActivity(MyActivity.class, intent).setup().get();
        // Clip 1 is 3 s long.
        assertEquals("Length: 3 s", ((TextView) trim.findViewById(R.id.trimLength)).getText().toString());
        ((SeekBar) trim.findViewById(R.id.trimStart)).setProgress(1);
        trim.findViewById(R.id.trimDone).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
        Intent result = shadowOf(trim).getResultIntent();
        assertEquals(1, result.getIntExtra("Left", -1));
        assertEquals(3, result.getIntExtra("Right", -1));
        // Result is end minus start, 3 − 1 = 2; the end bar was never moved and reports Right 3.
        assertEquals(2, result.getIntExtra("Result", -1));
    }

    @Test
    public void trimRefusesAnEndThatIsNotAfterTheStart() throws Exception {
        Intent intent = new Intent().putExtra("Uri", Clips.copy(1).getAbsolutePath());
        MyActivity trim = Robolectric.buildActivity(MyActivity.class, intent).setup().get();
        ((SeekBar) trim.findViewById(R.id.trimStart)).setProgress(2);
        ((SeekBar) trim.findViewById(R.id.trimEnd)).setProgress(2);
        trim.findViewById(R.id.trimDone).performClick();

        // An end equal to the start is refused: the screen stays open and shows a toast instead of
        // returning a result.
        assertFalse(trim.isFinishing());
        assertEquals("The end must come after the start", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingTheSoundClipEnablesStart() {
        SelectVideos5 selection = Clips.open(SelectVideos5.class, 57);
        Button start = (Button) selection.findViewById(R.id.button11);
        // Start (button11) opens disabled.
        assertFalse(start.isEnabled());
        Clips.clickText(selection, "Audio 5");

        assertEquals("Video 5 Selected for Audio", ((TextView) selection.findViewById(R.id.textView2)).getText().toString());
        assertTrue(start.isEnabled());
    }

    @Test
    public void startWithATileStillEmptyStartsNothing() {
        SelectVideos2 selection = Clips.open(SelectVideos2.class, 21);
        Clips.pick(selection, 1, 1);
        // Choosing the sound clip enables Start, so the press below reaches the check for empty
        // tiles.
        Clips.clickText(selection, "Audio 1");
        selection.findViewById(R.id.button11).performClick();

        assertEquals("Select videos First", ShadowToast.getTextOfLatestToast());
        // Tile 2 was never filled, so nothing is started and the screen stays open.
        assertNull(shadowOf(selection).getNextStartedActivity());
        assertFalse(selection.isFinishing());
    }

    @Test
    public void startWithAClipNotTrimmedStartsNothing() {
        SelectVideos4 selection = Clips.open(SelectVideos4.class, 41);
        Clips.pick(selection, 1, 1);
        Clips.pick(selection, 2, 2);
        Clips.pick(selection, 3, 3);
        Clips.tiles(selection).get(3).performClick();
        // Tile 4 is filled by hand: the click starts the picker, and its result points at clip 4
        // in the test provider.
        Intent picker = shadowOf(selection).getNextStartedActivity();
        shadowOf(selection).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + Clips.AUTHORITY + "/4")));
        // The next activity started after the pick gets RESULT_CANCELED with no data, so clip 4
        // stays chosen but untrimmed.
        shadowOf(selection).receiveResult(shadowOf(selection).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        Clips.clickText(selection, "Audio 1");
        selection.findViewById(R.id.button11).performClick();

        // Start refuses here the same way as for an empty tile.
        assertEquals("Select videos First", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(selection).getNextStartedActivity());
    }
}
