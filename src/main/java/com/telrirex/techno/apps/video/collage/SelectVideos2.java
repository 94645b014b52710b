/*
 * Lets the user pick two videos, trim each one, choose which clip's audio to keep, and then passes
 * both trimmed clips on for collage extraction. Each picked video is copied to a temp file by
 * FileUtils and sent to MyActivity for trimming. The returned bounds and length go into per-slot
 * fields, and the slot's button shows the clip's first frame. On start, the two selections are cut
 * to the same span, two AsyncTasks run MediaController.convertVideo in parallel, and the app moves
 * to the background behind an ongoing notification. When both tasks have reported, startExtraction
 * passes the lengths, layout code, audio choice and output paths to Extraction and finishes this
 * activity.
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
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telrirex.techno.apps.video.collage.file.FileUtils;
import com.telrirex.techno.apps.video.collage.video.MediaController;

import java.io.File;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * The activity holds all selection state. Picker and trim results write the fields on the UI
 * thread, and the compressor tasks read them.
 */
public class SelectVideos2 extends Activity {
    Button bt;
    /**
     * Counts finished compressor tasks. Each onPostExecute adds one, and startExtraction acts only
     * once the count reaches 2.
     */
    int ready=0;
    /**
     * Span of the shorter clip's trim window, reused to set the other clip's end point.
     */
    long Adder;
    TextView txt;
    /**
     * Trim start and end points for each slot, taken from MyActivity's Left and Right extras. They
     * are long, so the later multiplication by one million stays in long arithmetic.
     */
    long Left1,Left2,Left3;
    long Right1,Right2,Right3;
    /**
     * Length1 to Length3 hold each slot's trimmed length from the Result extra and stay 0 until a
     * trim returns. Code is the layout choice from the launching intent and is sent on to
     * Extraction.
     */
    int Length1,Length2,Length3,Code,LengthFinal,FrameColor;
    /**
     * 1 or 2 depending on which clip's audio the user chose, 0 if no choice was made. It is
     * forwarded as the audio extra.
     */
    int Audio;
    /**
     * Output paths returned by convertVideo for each slot, set in onPostExecute.
     */
    String compressLink1;
    String compressLink2;
    String compressLink3;
    private static final int RESULT_CODE_COMPRESS_VIDEO1 = 1;
    private static final int RESULT_CODE_COMPRESS_VIDEO2 = 2;
    private ProgressDialog pDialog;
    private ProgressBar progressBar;
    private EditText editText;
    Button start;
    LinearLayout frameColor;
    /**
     * Local copies of the picked videos. The compressors and the thumbnail code read these files,
     * not the content URIs.
     */
    private File tempFile1,tempFile2,tempFile3;
    InterstitialAd mInterstitialAd;
    Notification myNotication;
    NotificationManager manager;
    /**
     * The button that last opened a picker, so its background can later show that clip's first
     * frame.
     */
    View view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // The launching intent must carry a code extra. The values 21 and 22 select between
            // the two two-frame layouts.
            Code=this.getIntent().getExtras().getInt("code");
            if(Code==21) setContentView(R.layout.two_frame1);if(Code==22) setContentView(R.layout.two_frame2);
            AdView adView = (AdView) this.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // Kept in a field because showNotification posts, and startExtraction cancels, the
            // same notification id.
            manager = (NotificationManager)
                    this.getSystemService(Context.NOTIFICATION_SERVICE);
            FileUtils.createApplicationFolder();
            bt=(Button)findViewById(R.id.button11);
            frameColor=(LinearLayout)findViewById(R.id.frameColor);
            txt=(TextView)findViewById(R.id.textView2);

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            // Loads the first interstitial early so it may be ready by the time start is pressed.
            requestNewInterstitial();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Starts loading the next ad right away, because an interstitial is shown only
                    // once per load.
                    requestNewInterstitial();
                    // Trim both clips to the shorter selection
                    LengthFinal=Length1;
                    if(LengthFinal>Length2) LengthFinal=Length2;
                    if(LengthFinal==Length1){
                        Adder=Right1-Left1;
                        Right2=Left2+Adder;
                    }
                    else if(LengthFinal==Length2) {
                        Adder=Right2-Left2;
                        Right1=Left1+Adder;
                    }
                    Length1=LengthFinal;
                    Length2=LengthFinal;
                    // Both tasks use the thread pool executor so the two conversions run in
                    // parallel instead of one after the other on the default serial executor.
                    new VideoCompressor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    new VideoCompressor2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    showNotification();
                    // The work continues with the activity in the background. startExtraction
                    // brings up Extraction once both tasks finish.
                    moveTaskToBack(true);
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    public void ClickedStart(View v){
        try {
            // Both temp files are set only after a picked video has been copied, and each length
            // only after its trim has come back, so this blocks starting until two videos are
            // chosen and trimmed.
            if (tempFile1 != null && tempFile2 != null && Length1 > 0 && Length2 > 0) {
                // If an ad is ready, trimming and compression wait for the listener's onAdClosed.
                // Otherwise they run here at once.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                else {
                    // Trim both clips to the shorter selection
                    LengthFinal = Length1;
                    if (LengthFinal > Length2)
                        LengthFinal = Length2;
                    // When both lengths are equal, this first branch runs and clip 2's end is set
                    // from clip 1's span.
                    if (LengthFinal == Length1) {
                        Adder = Right1 - Left1;
                        Right2 = Left2 + Adder;
                    } else if (LengthFinal == Length2) {
                        Adder = Right2 - Left2;
                        Right1 = Left1 + Adder;
                    }
                    Length1 = LengthFinal;
                    Length2 = LengthFinal;
                    new VideoCompressor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    new VideoCompressor2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    showNotification();
                    moveTaskToBack(true);
                }
            } else
                Toast.makeText(getApplicationContext(), "Select videos First", Toast.LENGTH_SHORT).show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    public void Clicked1(View v){
        try{
            // Request code 1 sends the result to the first slot's copy-and-trim branch in
            // onActivityResult.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("video/*");
            startActivityForResult(i, RESULT_CODE_COMPRESS_VIDEO1);
            // Remembers the clicked button so the trim result can put a thumbnail on it.
            view=v;
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    public void SelectVideo1(View v){
        // Choosing an audio source enables button11. The choice travels on to Extraction as the
        // audio extra.
        bt.setEnabled(true);
        txt.setText("Video 1 Selected for Audio");
        Audio=1;
    }
    public void SelectVideo2(View v){
        bt.setEnabled(true);
        txt.setText("Video 2 Selected for Audio");
        Audio=2;
    }
    public void Clicked2(View v){
        // Works like Clicked1 but uses request code 2, which sends the pick to the second slot.
        try{
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("video/*");
            startActivityForResult(i, RESULT_CODE_COMPRESS_VIDEO2);
            view=v;
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        // Cancelled or empty results are ignored, so earlier selections stay in place.
        if (resCode == RESULT_OK && data != null) {
            // Request codes 5, 6 and 7 are trim results from MyActivity for slots one to three.
            // Codes 1 and 2 are picker results.
            if(reqCode==5 && resCode==RESULT_OK){
                try{
                    int Left = data.getIntExtra("Left",0);
                    int Right = data.getIntExtra("Right",0);
                    Length1=data.getIntExtra("Result",0);
                    Left1=Left;
                    Right1=Right;
                    // Takes the frame closest to time zero of the copied file and sets it as the
                    // background of the button that opened the picker.
                    FFmpegMediaMetadataRetriever med= new FFmpegMediaMetadataRetriever();
                    med.setDataSource(tempFile1.getAbsolutePath());
                    Bitmap b=med.getFrameAtTime(0, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                    med.release();
                    BitmapDrawable d=new BitmapDrawable(getResources(), b);
                    view.setBackground(d);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Trim result for slot two. It mirrors the slot-one branch but reads tempFile2.
            if(reqCode==6 && resCode==RESULT_OK){
                try{
                    int Left=data.getIntExtra("Left",0);
                    int Right=data.getIntExtra("Right",0);
                    Length2=data.getIntExtra("Result",0);
                    Left2=Left;
                    Right2=Right;
                    FFmpegMediaMetadataRetriever med= new FFmpegMediaMetadataRetriever();
                    med.setDataSource(tempFile2.getAbsolutePath());
                    Bitmap b=med.getFrameAtTime(0, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                    med.release();
                    BitmapDrawable d=new BitmapDrawable(getResources(), b);
                    view.setBackground(d);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Trim result for slot three. It fills Length3, Left3 and Right3 the same way.
            if(reqCode==7 && resCode==RESULT_OK){
                try{
                    int Left=data.getIntExtra("Left",0);
                    int Right=data.getIntExtra("Right",0);
                    Length3=data.getIntExtra("Result",0);
                    Left3=Left;
                    Right3=Right;
                    FFmpegMediaMetadataRetriever med= new FFmpegMediaMetadataRetriever();
                    med.setDataSource(tempFile3.getAbsolutePath());
                    Bitmap b=med.getFrameAtTime(0, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                    med.release();
                    BitmapDrawable d=new BitmapDrawable(getResources(), b);
                    view.setBackground(d);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Picker result for slot one. The provider is queried for display name and size, which
            // are only logged, and then the content is copied to a temp file named after the
            // display name.
            if (reqCode == RESULT_CODE_COMPRESS_VIDEO1) {
                Uri returnUri = data.getData();
                if (null != returnUri) {
                    Cursor returnCursor = getContentResolver().query(
                            returnUri, null, null, null, null, null
                    );
                    try {
                        if (null != returnCursor && returnCursor.moveToFirst()) {
                            String displayName = returnCursor.getString(
                                    returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            );
                            Log.i(TAG, "Display Name: " + displayName);

                            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                            String size = null;
                            // If the provider reports no size, "Unknown" is logged instead.
                            if (!returnCursor.isNull(sizeIndex)) {
                                size = returnCursor.getString(sizeIndex);
                            } else {
                                size = "Unknown";
                            }
                            Log.i(TAG, "Size: " + size);
                            // tempFile1 is set here, before trimming. That is why ClickedStart
                            // also checks Length1 to know the trim has come back.
                            tempFile1 = FileUtils.saveTempFile(
                                    displayName, SelectVideos2.this, returnUri
                            );
                            Intent intent = new Intent(this,MyActivity.class);
                            intent.putExtra("Uri",tempFile1.getAbsolutePath());
                            // Request code 5 brings the trim bounds back to the first trim branch
                            // above.
                            startActivityForResult(intent,5);
                        }
                    } finally {
                        if (null != returnCursor) {
                            // The finally block closes the cursor even when copying the file
                            // throws.
                            returnCursor.close();
                        }
                    }
                }
            }
            // Same flow for slot two. The path is wrapped in a Bundle, which reaches MyActivity as
            // the same Uri extra, and the trim returns under request code 6.
            if (reqCode == RESULT_CODE_COMPRESS_VIDEO2) {
                Uri returnUri = data.getData();
                if (null != returnUri) {
                    Cursor returnCursor = getContentResolver().query(
                            returnUri, null, null, null, null, null
                    );
                    try {
                        if (null != returnCursor && returnCursor.moveToFirst()) {
                            String displayName = returnCursor.getString(
                                    returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            );
                            Log.i(TAG, "Display Name: " + displayName);

                            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                            String size = null;
                            if (!returnCursor.isNull(sizeIndex)) {
                                size = returnCursor.getString(sizeIndex);
                            } else {
                                size = "Unknown";
                            }
                            Log.i(TAG, "Size: " + size);
                            tempFile2 = FileUtils.saveTempFile(
                                    displayName, SelectVideos2.this, returnUri
                            );
                            Intent intent = new Intent(this,MyActivity.class);
                            Bundle basket=new Bundle();
                            basket.putString("Uri",tempFile2.getAbsolutePath());
                            intent.putExtras(basket);
                            startActivityForResult(intent,6);
                        }
                    } finally {
                        if (null != returnCursor) {
                            returnCursor.close();
                        }
                    }
                }
            }
        }
    }
    private static final String TAG = "SelectVideos2";
    /**
     * Called from each compressor's onPostExecute on the UI thread, so ready is never incremented
     * concurrently. The first call sees 1 and does nothing; the second sees 2 and proceeds.
     */
    private void startExtraction(){
        try {
            if (ready == 2) {
                // The dialog was created in VideoCompressor's onPreExecute. That runs during
                // executeOnExecutor, before either task can finish.
                pDialog.dismiss();
                Bundle basket = new Bundle();
                basket.putInt("Length1", Length1);
                basket.putInt("Length2", Length2);
                basket.putInt("Length3", Length3);
                basket.putInt("code", Code);
                basket.putInt("audio", Audio);
                basket.putString("Link1", compressLink1);
                basket.putString("Link2", compressLink2);
                basket.putString("Link3", compressLink3);
                Intent intent = new Intent(this, Extraction.class);
                intent.putExtras(basket);
                // Removes the ongoing notification that showNotification posted under the same id,
                // 11.
                manager.cancel(11);
                startActivity(intent);
                // Finishing here means going back from Extraction does not return to this
                // selection screen.
                finish();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Converts slot one's temp file between its trim points. It also owns the progress dialog for
     * the whole two-task job.
     */
    class VideoCompressor extends AsyncTask<Void, Void, String> {
        @Override protected void onPreExecute() {
            super.onPreExecute();
            pDialog=new ProgressDialog(SelectVideos2.this);
            pDialog.setMessage("Starting Collage. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override protected String doInBackground(Void... params) {
            MediaController controller= new MediaController();
            // The trim points are scaled by one million and offset by a fixed amount before being
            // passed to convertVideo. The path it returns becomes newPath in onPostExecute.
            return controller.convertVideo(tempFile1.getPath(),Left1*1000000+142857,Right1*1000000+142857);
        }

        @Override protected void onPostExecute(String newPath) {
            super.onPostExecute(newPath);
            compressLink1 = newPath;
            ready++;
            startExtraction();
        }
    }
    /**
     * The second task shows no dialog of its own and relies on the one opened by VideoCompressor.
     */
    class VideoCompressor2 extends AsyncTask<Void, Void, String> {
        @Override protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override protected String doInBackground(Void... paths) {
            MediaController controller= new MediaController();
            return controller.convertVideo(tempFile2.getPath(),Left2*1000000+142857,Right2*1000000+142857);
        }

        @Override protected void onPostExecute(String newPath) {
            super.onPostExecute(newPath);
            compressLink2 = newPath;
            ready++;
            startExtraction();
        }
    }
    /**
     * Posts an ongoing notification under id 11 that does not cancel itself, so the user can see
     * the work continuing while the app is in the background.
     */
    private void showNotification() {
        try {
            Notification.Builder mBuilder =new Notification.Builder(SelectVideos2.this);
            mBuilder.setContentInfo("started");
            mBuilder.setAutoCancel(false);
            mBuilder.setTicker("Collage Maker Started");
            mBuilder.setContentTitle("Video Collage...Compressing Videos");
            mBuilder.setSmallIcon(R.drawable.c);
            mBuilder.setOngoing(true);
            mBuilder.setNumber(100);
            mBuilder.build();
            // The notification posted is the one returned by getNotification. The result of
            // build() on the line above is not stored.
            myNotication = mBuilder.getNotification();
            manager.notify(11,myNotication);
        }
        catch(Exception e){
            e.printStackTrace();}
    }
    /**
     * Builds an ad request with a test device id and loads it into the interstitial. Any exception
     * is printed and swallowed, so an ad failure never stops the selection flow.
     */
    private void requestNewInterstitial() {
        try {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                    .build();

            mInterstitialAd.loadAd(adRequest);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
