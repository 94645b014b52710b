package com.telrirex.techno.apps.video.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

/**
 * The test clips (src/test/resources/clips/clipN.mp4: 3 s, 160x120, one solid colour each, a sine
 * of its own pitch) and the steps a user takes with them.
 */
final class Clips {

    /**
     * Must match the URIs pick() hands over and the authority registerProvider() uses.
     */
    static final String AUTHORITY = "com.telrirex.techno.apps.video.collage.clips";
    /** Colours of clip1..clip5 as they were made: red, green, blue, yellow, magenta. */
    static final int[] COLOURS = {0xFF0000, 0x008000, 0x0000FF, 0xFFFF00, 0xFF00FF};

    /**
     * Where each clip's tile stands in the collage of a layout code, as fractions of its width and
     * height: {x, y} of the centre of tile 1, 2, ...
     */
    static final java.util.Map<Integer, double[][]> CENTRES = new java.util.HashMap<>();

    static {
        // 22: two tiles stacked. 35: two on the left, one filling the right half. 43: one on top,
        // three across the bottom. 57: top third, middle third, three across the bottom.
        CENTRES.put(22, new double[][] {{.5, .25}, {.5, .75}});
        CENTRES.put(35, new double[][] {{.25, .25}, {.25, .75}, {.75, .5}});
        CENTRES.put(43, new double[][] {{.5, .25}, {1 / 6.0, .75}, {.5, .75}, {5 / 6.0, .75}});
        CENTRES.put(57, new double[][] {{.5, 1 / 6.0}, {.5, .5}, {1 / 6.0, 5 / 6.0}, {.5, 5 / 6.0}, {5 / 6.0, 5 / 6.0}});
    }

    private Clips() {
    }

    /** Copies clipN.mp4 out of the test resources into a folder of the test's own. */
    static File copy(int n) throws IOException {
        // A new folder per call, so every caller gets its own file and no copy overwrites one that
        // is still open.
        File dir = Files.createTempDirectory("clips").toFile();
        File file = new File(dir, "clip" + n + ".mp4");
        try (InputStream in = Clips.class.getResourceAsStream("/clips/clip" + n + ".mp4")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** Serves clipN.mp4 as content://AUTHORITY/N, as the system's picker hands a clip over. */
    public static class Provider extends ContentProvider {
        @Override public boolean onCreate() {
            return true;
        }

        private File file(Uri uri) {
            try {
                // The URI's last segment is the clip number; each query and open makes a fresh
                // copy, and a non-number throws.
                return copy(Integer.parseInt(uri.getLastPathSegment()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File file = file(uri);
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // The name and size are the columns a picker client reads for an openable file.
            cursor.addRow(new Object[] {file.getName(), file.length()});
            return cursor;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opened read only; insert, delete and update change nothing either.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static void registerProvider() {
        Robolectric.setupContentProvider(Provider.class, AUTHORITY);
    }

    /**
     * Decodes a PNG file once on this thread. Robolectric's native graphics set up their JNI
     * class references on the first file decode, and when that first decode happens on several
     * worker threads at once (the frame tasks of Extraction and the MovieMakers), the JVM aborts
     * ("Class not found: java/nio/FloatBuffer") or hangs.
     */
    static void decodeOnMainThread() throws IOException {
        File png = File.createTempFile("frame", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The decoded bitmap is dropped; only the fact of a first decode matters.
        BitmapFactory.decodeFile(png.getPath());
    }

    /** The clip tiles of a selection screen, in the order of their numbers. */
    static List<View> tiles(Activity activity) {
        // Every ImageView under the content view, in the layout's depth-first order, so any other
        // ImageView would shift the numbers.
        List<View> tiles = new ArrayList<>();
        collect(activity.findViewById(android.R.id.content), tiles);
        return tiles;
    }

    private static void collect(View view, List<View> tiles) {
        if (view instanceof ImageView) {
            tiles.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), tiles);
            }
        }
    }

    /**
     * Taps tile number tile, picks clipN in the picker, trims it to [0, 1] s in MyActivity and
     * hands the trim back to the selection screen.
     */
    static void pick(Activity selection, int tile, int clip) {
        // Tile numbers start at 1.
        tiles(selection).get(tile - 1).performClick();
        Intent picker = shadowOf(selection).getNextStartedActivity();
        // The result must be answered against the very intent that started the picker.
        shadowOf(selection).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + AUTHORITY + "/" + clip)));
        Intent trim = shadowOf(selection).getNextStartedActivity();
        MyActivity my = Robolectric.buildActivity(MyActivity.class, trim).setup().get();
        ((SeekBar) my.findViewById(R.id.trimEnd)).setProgress(1);
        my.findViewById(R.id.trimDone).performClick();
        // MyActivity's own result code and intent are passed on, so a refused trim reaches the
        // selection screen as it is.
        shadowOf(selection).receiveResult(trim, shadowOf(my).getResultCode(), shadowOf(my).getResultIntent());
    }

    /** Opens a selection screen as the launcher does, with its layout's code. */
    static <T extends Activity> T open(Class<T> screen, int code) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("code", code)).setup().get();
    }

    /** Taps the one view that shows that text. */
    static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view must show the text, so a tap can't land on the wrong view.
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
    }

    /** Runs the main looper until some screen starts the next one, and returns its intent. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        // The frames are encoded off the main thread, so this waits up to 240 s.
        long end = System.currentTimeMillis() + 240_000;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                fail("nothing started after " + activity.getClass().getSimpleName());
            }
            // Idling runs what the workers post to the main thread; the sleep gives them time to
            // post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return next;
    }

    /**
     * Runs the step with a plain file standing where the frames folder /sdcard/Screens belongs,
     * so that no frame file can be written, and puts the folder back after it.
     */
    static void withScreensBlocked(Callable<?> step) throws Exception {
        File screens = new File("/sdcard/Screens");
        File aside = new File("/sdcard/Screens-aside");
        // An existing folder is moved aside first; a failed move fails the test before anything is
        // changed.
        assertTrue(!screens.exists() || screens.renameTo(aside));
        try {
            // A plain file at that path makes every attempt to make the folder or to write under
            // it fail.
            assertTrue(screens.createNewFile());
            step.call();
        } finally {
            // Runs even when the step fails. With nothing moved aside, the rename back does
            // nothing.
            screens.delete();
            aside.renameTo(screens);
        }
    }

    /**
     * Runs the main looper until the screen finishes by itself, then checks that it started no
     * other screen and told the user that the collage could not be made.
     */
    static void failsWithoutGoingOn(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 240_000;
        while (!activity.isFinishing()) {
            if (System.currentTimeMillis() > end) {
                fail(activity.getClass().getSimpleName() + " did not finish");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Could not make the collage", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Follows the program from a selection screen whose Start was tapped to the screen after the
     * collage is saved, and returns the saved collage.
     */
    @SuppressWarnings("unchecked")
    static File runToCollage(Activity selection) throws Exception {
        Activity current = selection;
        while (true) {
            Intent next = nextStarted(current);
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // Saving the collage ends by returning to the start screen, which ends the chain.
            if (screen == VideoGriedActivity.class) {
                break;
            }
            current = Robolectric.buildActivity(screen, next).setup().get();
        }
        File[] saved = new File(android.os.Environment.getExternalStorageDirectory(), "VideoCollage/Collages").listFiles();
        assertNotNull(saved);
        // Assumes the Collages folder held no earlier collage.
        assertTrue("one collage saved", saved.length == 1);
        return saved[0];
    }

    /**
     * The clip whose colour the frame shows around fractions (fx, fy) of its width and height:
     * the one nearest to most of nine pixels around that point, so that the watermark's text
     * can't decide it.
     */
    static int clipAt(Bitmap frame, double fx, double fy) {
        // One more slot than colours, so clip numbers index the votes directly; slot 0 never gets
        // a vote.
        int[] votes = new int[COLOURS.length + 1];
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                // A 3 by 3 grid 5% of the size apart: at fx .5 on a frame 320 wide, x is 144, 160
                // and 176. fx and fy must lie within .05 and .95 of the edges.
                votes[nearest(frame.getPixel((int) ((fx + dx * .05) * frame.getWidth()),
                        (int) ((fy + dy * .05) * frame.getHeight())))]++;
            }
        }
        int best = 1;
        for (int clip = 2; clip <= COLOURS.length; clip++) {
            // Strictly greater, so a tie goes to the lower clip number.
            best = votes[clip] > votes[best] ? clip : best;
        }
        return best;
    }

    private static int nearest(int pixel) {
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < COLOURS.length; i++) {
            long d = 0;
            // Shifts 0, 8 and 16 take blue, green and red; alpha is ignored. The squared distance
            // is at most 3 × 255², which a long holds.
            for (int shift = 0; shift <= 16; shift += 8) {
                long diff = ((pixel >> shift) & 0xff) - ((COLOURS[i] >> shift) & 0xff);
                d += diff * diff;
            }
            if (d < bestDistance) {
                bestDistance = d;
                best = i + 1;
            }
        }
        return best;
    }

    /**
     * What f reads off the file's one track with that handler ("vide" or "soun"); fails when
     * the file has no such track or several.
     */
    static <T> T track(File mp4, String handler, Function<Track, T> f) throws IOException {
        Movie movie = MovieCreator.build(mp4.getAbsolutePath());
        try {
            List<Track> found = new ArrayList<>();
            for (Track track : movie.getTracks()) {
                if (track.getHandler().equals(handler)) {
                    found.add(track);
                }
            }
            assertEquals(handler + " tracks", 1, found.size());
            // f runs while the tracks are still open, as they are closed right after.
            return f.apply(found.get(0));
        } finally {
            for (Track track : movie.getTracks()) {
                track.close();
            }
        }
    }

    static ByteBuffer firstSample(File mp4, String handler) throws IOException {
        return track(mp4, handler, t -> t.getSamples().get(0).asByteBuffer());
    }

    /** Whether one of the sound samples of clipN is byte for byte the given sample. */
    static boolean soundOf(int clip, ByteBuffer sample) throws IOException {
        // equals() compares the remaining bytes, so the sample's position must be at its start.
        return track(copy(clip), "soun", t -> t.getSamples().stream().anyMatch(s -> s.asByteBuffer().equals(sample)));
    }
}
