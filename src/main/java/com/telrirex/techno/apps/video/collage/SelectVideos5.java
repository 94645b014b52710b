/*
 * Builds a five-clip video collage: the user picks five videos, trims each one in a separate
 * screen, may choose one clip as the audio source, and the clips are then compressed in the
 * background before the Extraction screen takes over. Slot N runs through ClickedN, which opens
 * the picker with request code N. onActivityResult copies the pick to tempFileN and opens
 * MyActivity with request code 10, 6, 7, 8 or 9. That result comes back to onActivityResult, which
 * stores LeftN, RightN and LengthN and shows a thumbnail. ClickedStart gives every clip the same
 * trim span and starts four compressions in parallel; the shared ready counter then starts the
 * fifth and finally calls startExtraction, which passes all five output paths on.
 */
package com.telrirex.techno.apps.video.collage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telrirex.techno.apps.video.collage.file.FileUtils;
import com.telrirex.techno.apps.video.collage.video.MediaController;

import java.io.File;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class SelectVideos5 extends Activity {

    /**
     * Request codes 1 to 5 mark a return from the system video picker for each slot; the trim
     * screen uses 10, 6, 7, 8 and 9 instead, so both kinds of result can share onActivityResult
     * without clashing.
     */
    private static final int RESULT_CODE_COMPRESS_VIDEO1 = 1;
    private static final int RESULT_CODE_COMPRESS_VIDEO2 = 2;
    private static final int RESULT_CODE_COMPRESS_VIDEO3 = 3;
    private static final int RESULT_CODE_COMPRESS_VIDEO4 = 4;
    private static final int RESULT_CODE_COMPRESS_VIDEO5 = 5;

    private static final String TAG = "SelectVideos5";

    /**
     * bt is enabled only by a SelectVideoN call, and txt shows which clip's audio was chosen.
     */
    Button bt;
    TextView txt;
    /**
     * Local copies of each picked video made by FileUtils.saveTempFile; ClickedStart requires all
     * five to be non-null, and the compressors read from them.
     */
    private File tempFile1;
    private File tempFile2;
    private File tempFile3;
    private File tempFile4;
    private File tempFile5;
    /**
     * The slot view passed to the most recent ClickedN call; the next trim result's thumbnail is
     * drawn on it.
     */
    View view;

    /**
     * Trim bounds per clip as returned by the trim screen; ClickedStart may rewrite the Right
     * values, and the compressors scale both by 1000000 and add 142857.
     */
    long Left1, Right1, Left2, Right2, Left3, Right3, Left4, Right4, Left5, Right5;
    /**
     * Trim span of the shortest clip, which all five clips share after ClickedStart.
     */
    long Adder;
    private ProgressDialog pDialog;

    /**
     * LengthN is the trim screen's Result for slot N and must be above zero before starting; Audio
     * stays 0 until a SelectVideoN call sets it to a value from 1 to 5.
     */
    int Length1, Length2, Length3, Length4, Length5, LengthFinal,Audio;
    /**
     * Counts finished compressions; onPostExecute runs on the main thread, so the increments do
     * not race, and reaching 4 and then 5 triggers the next steps.
     */
    int ready = 0;
    /**
     * Output paths returned by each compression, passed to Extraction under the keys Link1 to
     * Link5.
     */
    String compressLink1, compressLink2, compressLink3,compressLink4,compressLink5;
    Notification myNotication;
    NotificationManager manager;
    /**
     * Layout selector taken from the launching intent, also forwarded to Extraction.
     */
    int Code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The launching intent's extras must carry an int under "code"; the values 51 to 57 each
        // select one of seven five-frame layouts.
        Code = getIntent().getExtras().getInt("code");
        if (Code == 51)
            setContentView(R.layout.five_frame1);
        else if (Code == 52)
            setContentView(R.layout.five_frame2);
        else if (Code == 53)
            setContentView(R.layout.five_frame3);
        else if (Code == 54)
            setContentView(R.layout.five_frame4);
        else if (Code == 55)
            setContentView(R.layout.five_frame5);
        else if (Code == 56)
            setContentView(R.layout.five_frame6);
        else if (Code == 57)
            setContentView(R.layout.five_frame7);
        // Loads a banner ad into the view with id adView, so every chosen layout is expected to
        // contain that view.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // Kept for showNotification and for cancelling notification 11 in startExtraction.
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Makes sure the app folder exists before any temp file is saved into it; the application
        // class also does this at startup.
        FileUtils.createApplicationFolder();

        // button11 and textView2 come from the chosen layout; the SelectVideoN methods update
        // them.
        bt = (Button) findViewById(R.id.button11);
        txt = (TextView) findViewById(R.id.textView2);

    }

    /**
     * Runs only after all five clips have a temp file and a trim length. It gives every clip the
     * trim length of the shortest one, then starts compression and moves the task to the
     * background.
     */
    public void ClickedStart(View v) {
        // If any slot lacks a file or a positive length, nothing starts and a toast asks the user
        // to select videos.
        if (tempFile1 != null && tempFile2 != null && tempFile3 != null && tempFile4 != null && tempFile5 != null
                && Length1 > 0 && Length2 > 0 && Length3 > 0 && Length4 > 0 && Length5 > 0) {
            // Trim every clip to the length of the shortest one
            LengthFinal = Length1;
            // Plain running minimum; on a tie the earlier value is kept, which is the same number
            // anyway.
            if (LengthFinal > Length2)
                LengthFinal = Length2;
            if (LengthFinal > Length3)
                LengthFinal = Length3;
            if (LengthFinal > Length4)
                LengthFinal = Length4;
            if (LengthFinal > Length5)
                LengthFinal = Length5;
            // The first slot in order 1 to 5 whose length equals the minimum sets Adder to its own
            // trim span. Every other clip keeps its Left and gets Right = Left + Adder. Example:
            // with Left1=2, Right1=7 and Length1 as the minimum, Adder is 5, so Left3=10 gives
            // Right3=15.
            if (LengthFinal == Length1) {
                // LengthFinal always equals one of the five lengths, so one of these branches
                // always runs and Adder is always set before use.
                Adder = Right1 - Left1;
                Right2 = Left2 + (Adder);
                Right3 = Left3 + (Adder);
                Right4 = Left4 + (Adder);
                Right5 = Left5 + (Adder);
            } else if (LengthFinal == Length2) {
                Adder = Right2 - Left2;
                Right1 = Left1 + (Adder);
                Right3 = Left3 + (Adder);
                Right4 = Left4 + (Adder);
                Right5 = Left5 + (Adder);
            } else if (LengthFinal == Length3) {
                Adder = Right3 - Left3;
                Right1 = Left1 + (Adder);
                Right2 = Left2 + (Adder);
                Right4 = Left4 + (Adder);
                Right5 = Left5 + (Adder);
            }
            else if (LengthFinal == Length4) {
                Adder = Right4 - Left4;
                Right1 = Left1 + (Adder);
                Right2 = Left2 + (Adder);
                Right3 = Left3 + (Adder);
                Right5 = Left5 + (Adder);
            }
            else if (LengthFinal == Length5) {
                Adder = Right5 - Left5;
                Right1 = Left1 + (Adder);
                Right2 = Left2 + (Adder);
                Right3 = Left3 + (Adder);
                Right4 = Left4 + (Adder);
            }
            // All lengths become the minimum, so startExtraction can pass Length1 alone as the
            // length of every clip.
            Length1 = LengthFinal;
            Length2 = LengthFinal;
            Length3 = LengthFinal;
            Length4 = LengthFinal;
            Length5 = LengthFinal;

            // Clips 1 to 4 compress in parallel on the thread pool; clip 5 is not started here but
            // by fifthExecute once these four have finished.
            new VideoCompressor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new VideoCompressor2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new VideoCompressor3().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new VideoCompressor4().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // The ongoing notification stays up while the task moves to the background and the
            // compressions carry on, until startExtraction cancels it.
            showNotification();
            moveTaskToBack(true);
        }
        else
        {
            Toast.makeText(getApplicationContext(),"Select videos First",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the system content picker for any video type; the result returns with request code 1,
     * and v is kept so the thumbnail can later be drawn on this slot.
     */
    public void Clicked1(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(intent, RESULT_CODE_COMPRESS_VIDEO1);
        view = v;
    }

    /**
     * Same as Clicked1 for slot 2, with request code 2.
     */
    public void Clicked2(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(intent, RESULT_CODE_COMPRESS_VIDEO2);
        view = v;
    }

    /**
     * Same as Clicked1 for slot 3, with request code 3.
     */
    public void Clicked3(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(intent, RESULT_CODE_COMPRESS_VIDEO3);
        view = v;
    }
    /**
     * Same as Clicked1 for slot 4, with request code 4.
     */
    public void Clicked4(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(intent, RESULT_CODE_COMPRESS_VIDEO4);
        view = v;
    }
    /**
     * Same as Clicked1 for slot 5, with request code 5.
     */
    public void Clicked5(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(intent, RESULT_CODE_COMPRESS_VIDEO5);
        view = v;
    }

    /**
     * Marks clip 1 as the audio source and enables bt; whichever SelectVideoN runs last decides
     * the value sent to Extraction.
     */
    public void SelectVideo1(View v) {
        bt.setEnabled(true);
        txt.setText("Video 1 Selected for Audio");
        Audio = 1;
    }

    /**
     * Audio source is clip 2.
     */
    public void SelectVideo2(View v) {
        bt.setEnabled(true);
        txt.setText("Video 2 Selected for Audio");
        Audio =2;
    }
    /**
     * Audio source is clip 3.
     */
    public void SelectVideo3(View v) {
        bt.setEnabled(true);
        txt.setText("Video 3 Selected for Audio");
        Audio =3;
    }
    /**
     * Audio source is clip 4.
     */
    public void SelectVideo4(View v) {
        bt.setEnabled(true);
        txt.setText("Video 4 Selected for Audio");
        Audio =4;
    }
    /**
     * Audio source is clip 5.
     */
    public void SelectVideo5(View v) {
        bt.setEnabled(true);
        txt.setText("Video 5 Selected for Audio");
        Audio =5;
    }

    /**
     * View.setBackground needs API level 16, which the target annotation covers.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        // Cancelled or empty results are ignored entirely, so a slot keeps whatever file and
        // bounds it already had.
        if (resCode == RESULT_OK && data != null) {

            //get Time from another layout
            if (reqCode == 10 && resCode == RESULT_OK) {
                int Left;
                int Right;
                // The trim screen returns Left, Right and Result as ints, each defaulting to 0; a
                // missing Result leaves Length1 at 0, which keeps ClickedStart from running.
                Left = data.getIntExtra("Left", 0);
                Right = data.getIntExtra("Right", 0);
                Length1 = data.getIntExtra("Result", 0);
                Left1 = Left;
                Right1 = Right;
                // Grabs the frame closest to time 0 of the copied file as a thumbnail and releases
                // the retriever before the bitmap is used.
                FFmpegMediaMetadataRetriever med = new FFmpegMediaMetadataRetriever();
                med.setDataSource(tempFile1.getAbsolutePath());
                Bitmap b = med.getFrameAtTime(0, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                med.release();
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), b);
                // Drawn on the view of the latest ClickedN call.
                view.setBackground(bitmapDrawable);
            }
            // Request code 6 carries slot 2's trim result; codes 7, 8 and 9 below carry slots 3, 4
            // and 5 the same way.
            if (reqCode == 6 && resCode == RESULT_OK) {
                int Left;
                int Right;
                Left = data.getIntExtra("Left", 0);
                Right = data.getIntExtra("Right", 0);
                Length2 = data.getIntExtra("Result", 0);
                Left2 = Left;
                Right2 = Right;
                FFmpegMediaMetadataRetriever med = new FFmpegMediaMetadataRetriever();
                med.setDataSource(tempFile2.getAbsolutePath());
                Bitmap b = med.getFrameAtTime(0, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                med.release();
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), b);
                view.setBackground(bitmapDrawable);
            }
            if (reqCode == 7 && resCode == RESULT_OK) {
                int Left;
                int Right;
                Left = data.getIntExtra("Left", 0);
                Right = data.getIntExtra("Right", 0);
                Length3 = data.getIntExtra("Result", 0);
                Left3 = Left;
                Right3 = Right;
                FFmpegMediaMetadataRetriever med = new FFmpegMediaMetadataRetriever();
                med.setDataSource(tempFile3.getAbsolutePath());
                Bitmap b = med.getFrameAtTime(0, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                med.release();
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), b);
                view.setBackground(bitmapDrawable);
            }
            if (reqCode == 8 && resCode == RESULT_OK) {
                int Left;
                int Right;
                Left = data.getIntExtra("Left", 0);
                Right = data.getIntExtra("Right", 0);
                Length4 = data.getIntExtra("Result", 0);
                Left4 = Left;
                Right4 = Right;
                FFmpegMediaMetadataRetriever med = new FFmpegMediaMetadataRetriever();
                med.setDataSource(tempFile4.getAbsolutePath());
                Bitmap b = med.getFrameAtTime(0, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                med.release();
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), b);
                view.setBackground(bitmapDrawable);
            }
            if (reqCode == 9 && resCode == RESULT_OK) {
                int Left;
                int Right;
                Left = data.getIntExtra("Left", 0);
                Right = data.getIntExtra("Right", 0);
                Length5 = data.getIntExtra("Result", 0);
                Left5 = Left;
                Right5 = Right;
                FFmpegMediaMetadataRetriever med = new FFmpegMediaMetadataRetriever();
                med.setDataSource(tempFile5.getAbsolutePath());
                Bitmap b = med.getFrameAtTime(0, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                med.release();
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), b);
                view.setBackground(bitmapDrawable);
            }

            // Picker result for slot 1: the chosen content is copied to a temp file and the trim
            // screen is opened for it.
            if (reqCode == RESULT_CODE_COMPRESS_VIDEO1) {
                Uri returnUri = data.getData();
                if (returnUri != null) {

                    // Queries the content URI for its metadata row; a null cursor or an empty
                    // result skips both the copy and the trim step.
                    Cursor cursor = this.getContentResolver().query(returnUri, null, null, null, null,
                            null);

                    try {

                        if (cursor != null && cursor.moveToFirst()) {

                            // The display name becomes the temp file's name through saveTempFile.
                            String displayName = cursor.getString(cursor
                                    .getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                            Log.i(TAG, "Display Name: " + displayName);

                            // Size is only logged; a null size column is logged as Unknown.
                            int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                            String size = null;
                            if (!cursor.isNull(sizeIndex)) {
                                size = cursor.getString(sizeIndex);
                            } else {
                                size = "Unknown";
                            }
                            Log.i(TAG, "Size: " + size);

                            // Replaces any earlier file for slot 1; the trim screen reports back
                            // with request code 10.
                            tempFile1 = FileUtils.saveTempFile(displayName, this, returnUri);
                            Intent intent = new Intent(this, MyActivity.class);
                            intent.putExtra("Uri", tempFile1.getAbsolutePath());
                            startActivityForResult(intent, 10);
                        }
                    } finally {
                        // Closed in finally so the cursor is released even if the copy throws.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
            // Slot 2 mirrors slot 1, but its trim result comes back with request code 6.
            if (reqCode == RESULT_CODE_COMPRESS_VIDEO2) {
                Uri returnUri = data.getData();
                if (returnUri != null) {

                    Cursor cursor = this.getContentResolver().query(returnUri, null, null, null, null,
                            null);

                    try {

                        if (cursor != null && cursor.moveToFirst()) {

                            String displayName = cursor.getString(cursor
                                    .getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                            Log.i(TAG, "Display Name: " + displayName);

                            int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                            String size = null;
                            if (!cursor.isNull(sizeIndex)) {
                                size = cursor.getString(sizeIndex);
                            } else {
                                size = "Unknown";
                            }
                            Log.i(TAG, "Size: " + size);

                            tempFile2 = FileUtils.saveTempFile(displayName, this, returnUri);
                            Intent intent = new Intent(this, MyActivity.class);
                            // Passing the path through a Bundle gives the same "Uri" string extra
                            // as putExtra does for slot 1.
                            Bundle basket = new Bundle();
                            basket.putString("Uri", tempFile2.getAbsolutePath());
                            intent.putExtras(basket);
                            startActivityForResult(intent, 6);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

            }

            // Slot 3 mirrors slot 1, with its trim result on request code 7.
            if (reqCode == RESULT_CODE_COMPRESS_VIDEO3) {
                Uri returnUri = data.getData();
                if (returnUri != null) {

                    Cursor cursor = this.getContentResolver().query(returnUri, null, null, null, null,
                            null);

                    try {

                        if (cursor != null && cursor.moveToFirst()) {

                            String displayName = cursor.getString(cursor
                                    .getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                            Log.i(TAG, "Display Name: " + displayName);

                            int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                            String size = null;
                            if (!cursor.isNull(sizeIndex)) {
                                size = cursor.getString(sizeIndex);
                            } else {
                                size = "Unknown";
                            }
                            Log.i(TAG, "Size: " + size);

                            tempFile3 = FileUtils.saveTempFile(displayName, this, returnUri);
                            Intent intent = new Intent(this, MyActivity.class);
                            intent.putExtra("Uri", tempFile3.getAbsolutePath());
                            startActivityForResult(intent, 7);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

            }

            // Slot 4 mirrors slot 1, with its trim result on request code 8.
            if (reqCode == RESULT_CODE_COMPRESS_VIDEO4) {
                Uri returnUri = data.getData();
                if (returnUri != null) {

                    Cursor cursor = this.getContentResolver().query(returnUri, null, null, null, null,
                            null);

                    try {

                        if (cursor != null && cursor.moveToFirst()) {

                            String displayName = cursor.getString(cursor
                                    .getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                            Log.i(TAG, "Display Name: " + displayName);

                            int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                            String size = null;
                            if (!cursor.isNull(sizeIndex)) {
                                size = cursor.getString(sizeIndex);
                            } else {
                                size = "Unknown";
                            }
                            Log.i(TAG, "Size: " + size);

                            tempFile4 = FileUtils.saveTempFile(displayName, this, returnUri);
                            Intent intent = new Intent(this, MyActivity.class);
                            Bundle basket = new Bundle();
                            basket.putString("Uri", tempFile4.getAbsolutePath());
                            intent.putExtras(basket);
                            startActivityForResult(intent, 8);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

            }

            // Slot 5 mirrors slot 1, with its trim result on request code 9.
            if (reqCode == RESULT_CODE_COMPRESS_VIDEO5) {
                Uri returnUri = data.getData();
                if (returnUri != null) {

                    Cursor cursor = this.getContentResolver().query(returnUri, null, null, null, null,
                            null);

                    try {

                        if (cursor != null && cursor.moveToFirst()) {

                            String displayName = cursor.getString(cursor
                                    .getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                            Log.i(TAG, "Display Name: " + displayName);

                            int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                            String size = null;
                            if (!cursor.isNull(sizeIndex)) {
                                size = cursor.getString(sizeIndex);
                            } else {
                                size = "Unknown";
                            }
                            Log.i(TAG, "Size: " + size);

                            tempFile5 = FileUtils.saveTempFile(displayName, this, returnUri);
                            Intent intent = new Intent(this, MyActivity.class);
                            Bundle basket = new Bundle();
                            basket.putString("Uri", tempFile5.getAbsolutePath());
                            intent.putExtras(basket);
                            startActivityForResult(intent, 9);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

            }
        }
    }

    //To start dialog
    class VideoCompressor extends AsyncTask<Void, Void, String> {
        /**
         * Only this first compressor shows the non-cancelable progress dialog; startExtraction
         * dismisses it once all five are done.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(SelectVideos5.this);
            pDialog.setMessage("Starting Collage. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... strings) {
            MediaController controller = new MediaController();
            // Runs on a worker thread; each bound is scaled by 1000000 and offset by 142857, so
            // Left1=2 and Right1=7 become 2142857 and 7142857, and the returned path becomes
            // compressLink1.
            return controller.convertVideo(tempFile1.getPath(), Left1 * 1000000 + 142857, Right1 * 1000000 + 142857);
        }

        @Override
        protected void onPostExecute(String compressedFilePath) {
            super.onPostExecute(compressedFilePath);
            compressLink1 = compressedFilePath;
            // Whichever of the first four tasks finishes last brings ready to 4 and so starts clip
            // 5.
            ready++;
            fifthExecute();
        }
    }

    // Starts the fifth compression once the first four are done
    private void fifthExecute() {
        // Checked with ==, so only the call that brings ready to exactly 4 starts clip 5, and it
        // starts once; plain execute() is enough because no other compression is still running.
        if (ready == 4) {
            new VideoCompressor5().execute();
        }
    }

    /**
     * Acts only when ready is 5, which happens in clip 5's onPostExecute; it bundles the results,
     * clears notification 11 and replaces this screen with Extraction.
     */
    private void startExtraction() {
        if (ready == 5) {
            pDialog.dismiss();
            Bundle basket = new Bundle();
            // One length is enough because ClickedStart made all five equal.
            basket.putInt("Length1", Length1);
            basket.putInt("code", Code);
            basket.putInt("audio", Audio);
            basket.putString("Link1", compressLink1);
            basket.putString("Link4", compressLink4);
            basket.putString("Link2", compressLink2);
            basket.putString("Link3", compressLink3);
            basket.putString("Link5", compressLink5);

            Intent extract = new Intent(SelectVideos5.this, Extraction.class);
            extract.putExtras(basket);
            // Id 11 matches the one posted in showNotification.
            manager.cancel(11);
            startActivity(extract);
            // finish closes this screen, so going back from Extraction does not return here.
            finish();
        }
    }

    /**
     * Posts notification 11 as ongoing and not auto-cancelling, so the user cannot swipe it away
     * and tapping it does not remove it; startExtraction clears it.
     */
    private void showNotification() {
        Notification.Builder builder = new Notification.Builder(this);
        builder.setAutoCancel(false)
                .setTicker("Collage Maker Started")
                .setContentTitle("Compressing Videos")
                .setSmallIcon(R.drawable.c)
                .setOngoing(true)
                .setNumber(100).build();

        // The notification is taken from getNotification and posted under id 11.
        myNotication = builder.getNotification();
        manager.notify(11, myNotication);
    }

    /**
     * Same as VideoCompressor for clip 2, but without a dialog.
     */
    class VideoCompressor2 extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... strings) {
            MediaController controller = new MediaController();
            // Same bound conversion as clip 1; the result becomes compressLink2.
            return controller.convertVideo(tempFile2.getPath(), Left2 * 1000000 + 142857, Right2 * 1000000 + 142857);
        }

        @Override
        protected void onPostExecute(String compressedFilePath) {
            super.onPostExecute(compressedFilePath);
            compressLink2 = compressedFilePath;
            ready++;
            fifthExecute();
        }
    }

    /**
     * Same as VideoCompressor for clip 3, but without a dialog.
     */
    class VideoCompressor3 extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... strings) {
            MediaController controller = new MediaController();
            // Same bound conversion as clip 1; the result becomes compressLink3.
            return controller.convertVideo(tempFile3.getPath(), Left3 * 1000000 + 142857, Right3 * 1000000 + 142857);
        }

        @Override
        protected void onPostExecute(String compressedFilePath) {
            super.onPostExecute(compressedFilePath);
            compressLink3 = compressedFilePath;
            ready++;
            fifthExecute();
        }
    }

    /**
     * Same as VideoCompressor for clip 4, but without a dialog.
     */
    class VideoCompressor4 extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... strings) {
            MediaController controller = new MediaController();
            // Same bound conversion as clip 1; the result becomes compressLink4.
            return controller.convertVideo(tempFile4.getPath(), Left4 * 1000000 + 142857, Right4 * 1000000 + 142857);
        }

        @Override
        protected void onPostExecute(String compressedFilePath) {
            super.onPostExecute(compressedFilePath);
            compressLink4 = compressedFilePath;
            ready++;
            fifthExecute();
        }
    }
    /**
     * Started only by fifthExecute, after the first four tasks have finished.
     */
    class VideoCompressor5 extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... strings) {
            MediaController controller = new MediaController();
            // Same bound conversion as clip 1; the result becomes compressLink5.
            return controller.convertVideo(tempFile5.getPath(), Left5 * 1000000 + 142857, Right5 * 1000000 + 142857);
        }

        @Override
        protected void onPostExecute(String compressedFilePath) {
            super.onPostExecute(compressedFilePath);
            compressLink5 = compressedFilePath;
            ready++;
            // This task finishes last, so it calls startExtraction instead of fifthExecute; ready
            // is now 5.
            startExtraction();
        }
    }
}
