/*
 * Builds a five-way video collage from five lists of frame images and hands the encoded result to
 * the Mixer activity. onCreate reads the five frame-path arrays, the layout code and the lengths
 * from the launching intent, then DivideTask runs five merge tasks in parallel, each covering one
 * block of frame indices. Each task decodes the five images for an index, scales them to 500
 * pixels wide, draws them into one layout picked by Code, and saves the result as a PNG whose path
 * goes into AddressFinal. Each finished task bumps the shared ready counter on the main thread;
 * the fifth call to makeMovie starts MakeVideo, which encodes AddressFinal in index order into
 * output.mp4.
 */
package com.telrirex.techno.apps.video.collage;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

/**
 * Activity that owns every piece of shared state; the inner AsyncTasks read and write its fields
 * directly rather than passing them as parameters.
 */
public class MovieMaker5 extends Activity{
	
	/**
	 * Progress for the merge stage and, with a larger maximum, for the encode stage; only
	 * MergeFrames and MakeVideo update it.
	 */
	ProgressBar progressBar1;
	/**
	 * Replaced by each new dialog: MergeFrames.onPreExecute creates the first one and
	 * MakeVideo.onPreExecute the second, so the first must be dismissed before MakeVideo starts.
	 */
	private ProgressDialog pDialog;
	NotificationManager manager;
	Notification myNotication;
	
	/**
	 * Code picks the collage layout, Segment is the number of frames each of the five merge tasks
	 * handles, and Audio is only passed on to Mixer.
	 */
	int Code, Segment,Audio;
	
	/**
	 * The five source links are passed on unchanged to Mixer; videoFinal and Final both end up
	 * holding the path of output.mp4.
	 */
	String video1,video2,video3,video4,video5,videoFinal,Final;
	
	/**
	 * Frame counts of the five sources; only their minimum is used, so the collage never reads
	 * past the shortest list.
	 */
	int Length1,Length2,Length3,Length4,Length5;
	/**
	 * These five arrays are replaced in onCreate by the arrays from the intent extras, so their
	 * real size is whatever the caller sent.
	 */
	public String[] Address1=new String[5000];
	public String[] Address2=new String[5000];
	public String[] Address3=new String[5000];
	public String[] Address4=new String[5000];
	public String[] Address5=new String[5000];
	/**
	 * Filled by saveFrame with one PNG path per collage frame and read in index order by
	 * MakeVideo; it keeps its 5000 slots, so frame indices must stay below 5000.
	 */
	public String[] AddressFinal=new String[5000];
	
	/**
	 * Counts finished merge tasks; it is changed only in onPostExecute, which runs on the main
	 * thread, so the five increments never race, and at 5 makeMovie starts encoding.
	 */
	int ready=0;
	int LengthFinal=0;
	
	/**
	 * These four tasks are created with the activity but only executed in DivideTask; an AsyncTask
	 * can run once, so each activity instance runs each of them just one time.
	 */
	MergeFrames2 mergeTask2 = new MergeFrames2();
	MergeFrames3 mergeTask3 = new MergeFrames3();
	MergeFrames4 mergeTask4 = new MergeFrames4();
	MergeFrames5 mergeTask5 = new MergeFrames5();
	
	/**
	 * Reads all inputs from the intent extras, sizes the work and starts it at once; getExtras
	 * must not be null, because every get below goes through it.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.movie_maker);
    
    Bundle gotBasketOne = getIntent().getExtras();	
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    
    Audio=gotBasketOne.getInt("audio"); 
    Code=gotBasketOne.getInt("code");
    Address1=gotBasketOne.getStringArray("Array1");
    Address2=gotBasketOne.getStringArray("Array2");
    Address3=gotBasketOne.getStringArray("Array3");
    Address4=gotBasketOne.getStringArray("Array4");
    Address5=gotBasketOne.getStringArray("Array5");
    video1=gotBasketOne.getString("Link1");
    video2=gotBasketOne.getString("Link2");
    video3=gotBasketOne.getString("Link3");
    video4=gotBasketOne.getString("Link4");
    video5=gotBasketOne.getString("Link5");
    Length1=gotBasketOne.getInt("Length1");
    Length2=gotBasketOne.getInt("Length2");
    Length3=gotBasketOne.getInt("Length3");
    Length4=gotBasketOne.getInt("Length4");
    Length5=gotBasketOne.getInt("Length5");
    
    manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    progressBar1 = (ProgressBar)findViewById(R.id.progressbar2); 
        
    // The five checks leave LengthFinal at the smallest length, for example lengths 40, 35, 50, 38
    // and 42 give 35.
    LengthFinal=Length1;
    if(LengthFinal>Length2){
    	LengthFinal=Length2;	
    }
    if(LengthFinal>Length3){
    	LengthFinal=Length3;	
    }
    if(LengthFinal>Length4){
    	LengthFinal=Length4;	
    }
    if(LengthFinal>Length5){
    	LengthFinal=Length5;	
    }

    // Multiply before dividing so integer division loses little: LengthFinal 10 gives 110/5 = 22
    // frames per task and 110 in total, while 7 gives 77/5 = 15 per task and 75 in total, slightly
    // fewer than 77.
    Segment=(LengthFinal*11);
    Segment=Segment/5;

    // Only the first merge task publishes progress, counting 0 to Segment-1, so the bar maximum is
    // one task's share rather than the total.
    progressBar1.setMax(Segment);
    DivideTask();
    
	}

	/**
	 * Starts the five merge tasks on the shared thread pool so that they run at the same time;
	 * each covers a disjoint index block, so they never write the same AddressFinal slot or PNG
	 * file.
	 */
	private void DivideTask(){
	    
        // Only this first task gets the progress bar, and its onPreExecute shows the progress
        // dialog.
        MergeFrames mergeTask = new MergeFrames(progressBar1);
        mergeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // MergeFrames2 to MergeFrames5 cover Segment to 5*Segment-1 in four more blocks of Segment
        // indices each.
        mergeTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mergeTask3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mergeTask4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mergeTask5.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The ongoing notification uses id 11, which makeMovie cancels once all five tasks have
        // reported in.
        showNotification();
        // Sends the activity's task to the background right after the work starts; the tasks keep
        // running, and the notification shows that they are.
        moveTaskToBack(true);
	}
	 /**
	  * Layout 53: c is stretched across the whole top row, s and v share the middle row, and y and
	  * e share the bottom row. With five 500x281 tiles the canvas is 1000x843, and the middle and
	  * bottom rows start at y 281 and 562.
	  */
	 public Bitmap combineImages3(Bitmap c, Bitmap s, Bitmap v, Bitmap y, Bitmap e,int index) { 
		    Bitmap cs = null; 

		    int width, height = 0; 

		    // Row heights are taken from the tile sizes, so the layout assumes that the tiles in a
		    // row are about the same height, which holds when the sources share an aspect ratio.
		    height = c.getHeight() + s.getHeight() + s.getHeight();
		     width = c.getWidth() + s.getWidth();

		    cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
		    Canvas comboImage = new Canvas(cs); 
		    // c is stretched only after width and height are computed, and only in width, so
		    // c.getHeight() still gives the same row offset for the two lower rows.
		    c=Bitmap.createScaledBitmap(c, width, c.getHeight(), false);
		    comboImage.drawBitmap(c, 0f, 0f, null); 
		    comboImage.drawBitmap(s, 0f, c.getHeight(), null);
		    comboImage.drawBitmap(v, s.getWidth(), c.getHeight(), null); 
		    comboImage.drawBitmap(y, 0F, c.getHeight()+c.getHeight(), null); 
		    comboImage.drawBitmap(e, y.getWidth(), c.getHeight()+c.getHeight(), null); 
		    return saveFrame(cs, index); 
		} 
	 
	 /**
	  * Layout 51: c and s share the top row, v is stretched across the middle row, and y and e
	  * share the bottom row, with the same two-tile width as the other two-column layouts.
	  */
	 public Bitmap combineImages1(Bitmap c, Bitmap s, Bitmap v, Bitmap y, Bitmap e,int index) { 
		    Bitmap cs = null; 

		    int width, height = 0; 

		    height = c.getHeight() + v.getHeight() + v.getHeight();
		     width = c.getWidth() + s.getWidth();

		    cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
		    // v is stretched to the full canvas width but keeps its height, so it fills one whole
		    // row; the bottom row is still placed from c's height, at twice c.getHeight().
		    v=Bitmap.createScaledBitmap(v, width, v.getHeight(), false);
		    Canvas comboImage = new Canvas(cs); 
		    comboImage.drawBitmap(c, 0f, 0f, null); 
		    comboImage.drawBitmap(s, c.getWidth(), 0f, null);
		    comboImage.drawBitmap(v, 0, c.getHeight(), null); 
		    comboImage.drawBitmap(y, 0F, c.getHeight()+c.getHeight(), null); 
		    comboImage.drawBitmap(e, y.getWidth(), c.getHeight()+c.getHeight(), null); 
		    return saveFrame(cs, index); 
	 }
	 
	 /**
	  * Layout 52: c and s share the top row, v and y share the middle row, and e is stretched
	  * across the bottom row.
	  */
	 public Bitmap combineImages2(Bitmap c, Bitmap s, Bitmap v, Bitmap y, Bitmap e,int index) { 
		    Bitmap cs = null;

		    int width, height = 0; 

		    height = c.getHeight() + s.getHeight() + s.getHeight();
		    width = c.getWidth() + s.getWidth();

		    cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
		    Canvas comboImage = new Canvas(cs); 
		    // e is scaled to the full canvas width before drawing; the top and middle rows keep
		    // their 500-pixel tiles side by side.
		    e=Bitmap.createScaledBitmap(e, width, e.getHeight(), false);
		    
		    comboImage.drawBitmap(c, 0f, 0f, null); 
		    comboImage.drawBitmap(s, c.getWidth(), 0f, null);
		    comboImage.drawBitmap(v, 0F, c.getHeight(), null); 
		    comboImage.drawBitmap(y, v.getWidth(), c.getHeight(), null); 
		    comboImage.drawBitmap(e, 0F, c.getHeight()+c.getHeight(), null); 
		    return saveFrame(cs, index); 
	 }
	 
	 /**
	  * Layout 54: c, s and v are stacked in the left column, while y and e are stretched to half
	  * the canvas height each and stacked in the right column.
	  */
	 public Bitmap combineImages4(Bitmap c, Bitmap s, Bitmap v, Bitmap y, Bitmap e,int index) { 
		    Bitmap cs = null; 

		    int width, height = 0; 

		    height = c.getHeight() + s.getHeight() + v.getHeight();
		    width = c.getWidth() + s.getWidth();

		    cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
		    Canvas comboImage = new Canvas(cs); 
		    // height/2 uses integer division: for a 843-pixel canvas each right tile is 421 tall,
		    // so e starts at y 421 and the bottom pixel row stays blank.
		    y=Bitmap.createScaledBitmap(y, y.getWidth(), height/2, false);
		    e=Bitmap.createScaledBitmap(e, e.getWidth(), height/2, false);

		    comboImage.drawBitmap(c, 0f, 0f, null); 
		    comboImage.drawBitmap(s, 0F, c.getHeight(), null); 
		    comboImage.drawBitmap(v, 0F, c.getHeight()+c.getHeight(), null); 
		    comboImage.drawBitmap(y, c.getWidth(), 0f, null); 
		    // e goes at height/2 rather than y.getHeight(), which is the same value here because y
		    // was scaled to height/2.
		    comboImage.drawBitmap(e, c.getWidth(), height/2, null); 
		    return saveFrame(cs, index); 
	 }

	 /**
	  * Layout 55: the mirror of combineImages4, with c and s stretched to half height in the left
	  * column and v, y and e stacked in the right column.
	  */
	 public Bitmap combineImages5(Bitmap c, Bitmap s, Bitmap v, Bitmap y, Bitmap e,int index) { 
		    Bitmap cs = null; 

		    int width, height = 0; 

		    height = c.getHeight() + s.getHeight() + v.getHeight();
		    width = c.getWidth() + s.getWidth();

		    cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
		    Canvas comboImage = new Canvas(cs); 
		    // c is reassigned to its scaled copy, so from here c.getHeight() is height/2; that is
		    // why s is drawn at c.getHeight(), directly below the half-height c.
		    c=Bitmap.createScaledBitmap(c, c.getWidth(), height/2, false);
		    s=Bitmap.createScaledBitmap(s, s.getWidth(), height/2, false);
		    
		    comboImage.drawBitmap(c, 0f, 0f, null); 
		    comboImage.drawBitmap(s, 0F, c.getHeight(), null); 
		    comboImage.drawBitmap(v, c.getWidth(), 0f, null); 
		    // The right column uses y's own height as its row step, so v, y and e sit at 0, y.h
		    // and 2*y.h, which line up when the three tiles are the same height.
		    comboImage.drawBitmap(y, c.getWidth(), y.getHeight(), null); 
		    comboImage.drawBitmap(e, c.getWidth(), y.getHeight()+y.getHeight(), null); 
		    return saveFrame(cs, index); 
}
	 /**
	  * Layout 56: c, s and v share a three-tile top row, then y and e are each stretched across a
	  * full row below it; five 500x281 tiles give a 1500x843 canvas.
	  */
	 public Bitmap combineImages6(Bitmap c, Bitmap s, Bitmap v, Bitmap y, Bitmap e,int index) { 
		    Bitmap cs = null; 

		    int width, height = 0; 

		    height = v.getHeight() + v.getHeight() + v.getHeight();
		    // The width of three tiles is built from c and twice v, so the top row fills the
		    // canvas only when c, s and v have the same width.
		    width = c.getWidth() + v.getWidth() + v.getWidth();

		    cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
		    Canvas comboImage = new Canvas(cs); 
		    // Both y and e are stretched to the three-tile width, each keeping its own height.
		    y=Bitmap.createScaledBitmap(y, width, y.getHeight(), false);
		    e=Bitmap.createScaledBitmap(e, width, e.getHeight(), false);

		    comboImage.drawBitmap(c, 0f, 0f, null); 
		    comboImage.drawBitmap(s, c.getWidth(), 0f, null); 
		    comboImage.drawBitmap(v, c.getWidth()+c.getWidth(), 0f, null); 
		    comboImage.drawBitmap(y, 0, c.getHeight(), null); 
		    comboImage.drawBitmap(e, 0, c.getHeight()+c.getHeight(), null); 
		    return saveFrame(cs, index); 
 }
	 
	 /**
	  * Layout 57: the inverse of combineImages6, with c and s stretched across the two top rows
	  * and v, y and e sharing the bottom row.
	  */
	 public Bitmap combineImages7(Bitmap c, Bitmap s, Bitmap v, Bitmap y, Bitmap e,int index) { 
		    Bitmap cs = null; 

		    int width, height = 0; 

		    height = v.getHeight() + v.getHeight() + v.getHeight();
		    width = c.getWidth() + v.getWidth() + v.getWidth();

		    cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
		    Canvas comboImage = new Canvas(cs); 
		    // width was computed before this reassignment, from the unscaled c, so stretching c to
		    // width does not change the canvas size.
		    c=Bitmap.createScaledBitmap(c, width, c.getHeight(), false);
		    s=Bitmap.createScaledBitmap(s, width, s.getHeight(), false);

		    comboImage.drawBitmap(c, 0f, 0f, null); 
		    comboImage.drawBitmap(s, 0f, v.getHeight(), null); 
		    comboImage.drawBitmap(v, 0f, v.getHeight()+v.getHeight(), null); 
		    // The bottom row is placed with v's size for both row offset and column step, so the
		    // three bottom tiles are spaced by v's width.
		    comboImage.drawBitmap(y, v.getWidth(), v.getHeight()+v.getHeight(), null); 
		    comboImage.drawBitmap(e, v.getWidth()+v.getWidth(), v.getHeight()+v.getHeight(), null); 
		    return saveFrame(cs, index); 
}
	 
	 /**
	  * Writes the collage frame as Screens/index.png and records that path in AddressFinal[index],
	  * where MakeVideo reads the frames from.
	  */
	 Bitmap saveFrame(Bitmap cs, int index) {
		 // The file name is the frame index, for example index 37 becomes /sdcard/Screens/37.png,
		 // so frames from different tasks never share a file; the Screens directory must already
		 // exist or the open fails.
		 String tmpImg = "/sdcard/Screens/" + index + ".png";
		 // try-with-resources closes the stream after compress, including when compress throws.
		 try (OutputStream os = new FileOutputStream(tmpImg)) {
			 // The path is recorded as soon as the file opens, so a slot is filled even if
			 // compress later fails; if the open itself fails the slot keeps its old value.
			 AddressFinal[index] = tmpImg;
			 // PNG is lossless, so Android ignores the quality value 30 for this format.
			 cs.compress(Bitmap.CompressFormat.PNG, 30, os);
		 } catch (IOException e) {
			 // A failed write only logs; the merge loop goes on, and the missing frame shows up
			 // later when MakeVideo cannot decode it.
			 Log.e("combineImages", "problem combining images", e);
		 }
		 // The same bitmap is returned to the combine method, which returns it to the merge task,
		 // where the result is not used.
		 return cs;
	 }

/**
 * Called by every merge task when it finishes; only the call that sees ready at 5 does anything,
 * so encoding starts once, after all frames are saved.
 */
public void makeMovie(){
	if(ready==5){
		// The merge dialog must be dismissed here, before MakeVideo.onPreExecute overwrites
		// pDialog with its own dialog and the first one can no longer be reached.
		pDialog.dismiss();
		// Swaps notification 11 for notification 12, which MakeVideo cancels when it ends.
		manager.cancel(11);
        showNotification2();
		new MakeVideo(progressBar1).execute();
	}
}
	
/**
 * Converts an Android bitmap into a new RGB Picture of the same size for the encoder; the work is
 * done by the two-argument overload.
 */
public Picture fromBitmap(Bitmap src) {
    Picture dst = Picture.create(src.getWidth(), src.getHeight(), ColorSpace.RGB);
    fromBitmap(src, dst);
    return dst;
}

/**
 * Fills plane 0 of dst with three ints per pixel in row order, red, green then blue, dropping
 * alpha; dst must hold at least width*height*3 values.
 */
public void fromBitmap(Bitmap src, Picture dst) {
    int[] dstData = dst.getPlaneData(0);

    int[] packed = new int[src.getWidth() * src.getHeight()];

    // getPixels gives one packed ARGB int per pixel, row by row, with stride equal to the width,
    // so srcOff simply counts pixels.
    src.getPixels(packed, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());

    for (int i = 0, srcOff = 0, dstOff = 0; i < src.getHeight(); i++) {
        // srcOff moves by one packed pixel while dstOff moves by three output values, so pixel n
        // lands at dstData[3n].
        for (int j = 0; j < src.getWidth(); j++, srcOff++, dstOff += 3) {
            int rgb = packed[srcOff];
            // Shift and mask pull out each 8-bit channel; for example 0xFF336699 gives red 0x33,
            // green 0x66 and blue 0x99, and the top byte (alpha 0xFF) is discarded.
            dstData[dstOff] = (rgb >> 16) & 0xff;
            dstData[dstOff + 1] = (rgb >> 8) & 0xff;
            dstData[dstOff + 2] = rgb & 0xff;
        }
    }
}   

/**
 * Encodes every saved collage frame into output.mp4 on a background thread, then on the main
 * thread opens Mixer with the video path or ends the activity on failure.
 */
class MakeVideo extends AsyncTask<String, Integer, String> {
	ProgressBar myProgressBar;
	
	public MakeVideo(ProgressBar target){
		myProgressBar = target;
	}
	 @Override
     protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog replaces the one makeMovie dismissed; this runs on the main thread
            // before doInBackground starts.
            pDialog = new ProgressDialog(MovieMaker5.this);
            pDialog.setMessage("Making Final Video. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            // The bar maximum becomes the total frame count, 5*Segment, since this loop goes over
            // every index once.
            progressBar1.setMax(Segment+Segment+Segment+Segment+Segment);
     }
	 
	@Override
	protected String doInBackground(String... args) {
		try {

            // The video is always written to the same file, so each run replaces the previous
            // output.mp4.
            File out = new File("/sdcard/","output.mp4");
            videoFinal=out.getAbsolutePath();

            SequenceEncoder1 encoder = new SequenceEncoder1(out);
            Final=out.getAbsolutePath();
            
            // Frames are read by index from 0 to 5*Segment-1, so the video order follows the
            // indices whichever worker saved each frame.
            for (int j = 0; j < Segment+Segment+Segment+Segment+Segment; j++) {

            	// publishProgress only schedules onProgressUpdate on the main thread; the bar
            	// moves as each frame starts, counting up to one below the maximum.
            	publishProgress(j);
                Log.v("Encoding video","Video encoding");
                
                BitmapFactory.Options options= new BitmapFactory.Options();
    			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    			// decodeFile returns null for a missing or unreadable file. fromBitmap then fails on
    			// that null, and the video is reported as not made.
    			Bitmap bmp= BitmapFactory.decodeFile(AddressFinal[j], options);
                encoder.encodeNativeFrame(fromBitmap(bmp));
            }

            // finish() writes out the container, so it must run after the last frame. On a
            // failure it is skipped, and null tells onPostExecute that no video was made.
            encoder.finish();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
		return videoFinal;
	}
	 /**
	  * Runs on the main thread, the only place the bar may be changed.
	  */
	 protected void onProgressUpdate(Integer... progress) {
         myProgressBar.setProgress(progress[0]);
    }
	/**
	 * Runs on the main thread after doInBackground; it closes the dialog and cancels notification
	 * 12 in both outcomes.
	 */
	@Override
    protected void onPostExecute(String result) {
		pDialog.dismiss();
		manager.cancel(12);
		// A null result means the encode loop or finish threw, so no usable video exists and the
		// activity just ends.
		if (result == null) {
			Toast.makeText(MovieMaker5.this, "Could not make the collage", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// Mixer gets the finished path, the audio value and the five original links; videoFinal
		// holds the same path as result on this branch.
		Bundle bundle = new Bundle();
		bundle.putString("VideoFinal", videoFinal);
		bundle.putInt("audio",Audio);
    	bundle.putString("Link1", video1);
    	bundle.putString("Link2", video2);
    	bundle.putString("Link3", video3);
    	bundle.putString("Link4", video4);
    	bundle.putString("Link5", video5);
    	Intent intent= new Intent(MovieMaker5.this,Mixer.class);
		intent.putExtras(bundle);
		startActivity(intent);
		// finish after startActivity removes this activity from the back stack, so going back from
		// Mixer does not return here.
		finish();
		
  }
}

/**
 * Fifth merge task: the same per-frame decode, scale, combine and recycle steps as the others,
 * over the last block of indices.
 */
class MergeFrames5 extends AsyncTask<String, Integer, String> {

	@Override
	protected String doInBackground(String... args) {
		int i;
		Bitmap Tempbitmap1, Tempbitmap2, Tempbitmap3,Tempbitmap4, Tempbitmap5;
	
		BitmapFactory.Options options= new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Covers 4*Segment to 5*Segment-1; with Segment 22 that is indices 88 to 109.
		for (i = Segment+Segment+Segment+Segment; i < Segment+Segment+Segment+Segment+Segment; i++) {
			Bitmap bmp1= BitmapFactory.decodeFile(Address1[i], options);
			Bitmap bmp2= BitmapFactory.decodeFile(Address2[i], options);
			Bitmap bmp3= BitmapFactory.decodeFile(Address3[i], options);
			Bitmap bmp4= BitmapFactory.decodeFile(Address4[i], options);
			Bitmap bmp5= BitmapFactory.decodeFile(Address5[i], options);
			// decodeFile can return null for a missing or unreadable file, and the size read here
			// would then fail, ending this task with an exception.
			int width = bmp1.getWidth();
			int height = bmp1.getHeight();
			// Each image is brought to 500 pixels wide with its aspect ratio kept: a 1280x720
			// frame has ratio 1.777..., so its height becomes (int)(500 / 1.777...) = 281, and a
			// 720x1280 frame gives 888.
			float bitmapRatio2 = (float) width / (float) height;
			// For an image with a positive width and height the ratio is positive, so this first
			// branch is the one that runs.
			if(bitmapRatio2>0){
				width= 500;
				height = (int) (width / bitmapRatio2);
			}else{ 
				height = 500;
				width = (int) (height * bitmapRatio2);
			}
			// The filter flag true gives smoother scaling; the scaled copy is what the layout
			// draws.
			Tempbitmap1=Bitmap.createScaledBitmap(bmp1, width, height, true);
			int width1 = bmp2.getWidth();
			int height1 = bmp2.getHeight();
			// Each of the other images is scaled the same way, from its own aspect ratio.
			float bitmapRatio3 = (float) width1 / (float) height1;
			if(bitmapRatio3>0){
				width= 500;
				height = (int) (width / bitmapRatio3);
			}else{ 
				height = 500;
				width = (int) (height * bitmapRatio3);
			}
			Tempbitmap2=Bitmap.createScaledBitmap(bmp2, width, height, true);
			int width2 = bmp3.getWidth();
			int height2 = bmp3.getHeight();
			float bitmapRatio4 = (float) width2 / (float) height2;
			if(bitmapRatio4>0){
				width= 500;
				height = (int) (width / bitmapRatio4);
			}else{ 
				height = 500;
				width = (int) (height * bitmapRatio4);
			}
			Tempbitmap3=Bitmap.createScaledBitmap(bmp3, width, height, true);
			int width3 = bmp4.getWidth();
			int height3 = bmp4.getHeight();
			float bitmapRatio5 = (float) width3 / (float) height3;
			if(bitmapRatio5>0){
				width= 500;
				height = (int) (width / bitmapRatio5);
			}else{ 
				height = 500;
				width = (int) (height * bitmapRatio5);
			}
			Tempbitmap4=Bitmap.createScaledBitmap(bmp4, width, height, true);
			int width4 = bmp5.getWidth();
			int height4 = bmp5.getHeight();
			float bitmapRatio6 = (float) width4 / (float) height4;
			if(bitmapRatio6>0){
				width= 500;
				height = (int) (width / bitmapRatio6);
			}else{ 
				height = 500;
				width = (int) (height * bitmapRatio6);
			}
			Tempbitmap5=Bitmap.createScaledBitmap(bmp5, width, height, true);
		
			// Code selects the layout: 51 to 57 map to combineImages1 to 7. Any other value draws
			// nothing for this frame.
			if(Code==51){
				combineImages1(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
		    }
		    else if(Code==52){
		    	combineImages2(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
		    }
		    else if(Code==53){
		    	combineImages3(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
		    }
		    else if(Code==54){
		    	combineImages4(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
		    }
		    else if(Code==55){
		    	combineImages5(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
		    }
		    else if(Code==56){
		    	combineImages6(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
		    }
		    else if(Code==57){
		    	combineImages7(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
		    }
			
			// Recycling comes only after the combine call has drawn the tiles into the canvas,
			// since a recycled bitmap can no longer be drawn; both the decoded images and their
			// scaled copies are freed each frame to limit memory across the loop.
			bmp1.recycle();
			bmp2.recycle();
			bmp3.recycle();
			bmp4.recycle();
			bmp5.recycle();
			Tempbitmap1.recycle();
			Tempbitmap2.recycle();
			Tempbitmap3.recycle();
			Tempbitmap4.recycle();
			Tempbitmap5.recycle();
		}
		return null;
	}
	
	/**
	 * Runs on the main thread once doInBackground returns, so the shared counter is bumped without
	 * races.
	 */
	@Override
    protected void onPostExecute(String result) {
	ready++;
	makeMovie();
  }
}

/**
 * Fourth merge task, identical in steps to MergeFrames5 but over the fourth index block.
 */
class MergeFrames4 extends AsyncTask<String, Integer, String> {

@Override
protected String doInBackground(String... args) {
	int i;
	Bitmap Tempbitmap1, Tempbitmap2, Tempbitmap3,Tempbitmap4, Tempbitmap5;

	BitmapFactory.Options options= new BitmapFactory.Options();
	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	// Covers 3*Segment to 4*Segment-1; with Segment 22 that is indices 66 to 87.
	for (i = Segment+Segment+Segment; i < Segment+Segment+Segment+Segment; i++) {
		Bitmap bmp1= BitmapFactory.decodeFile(Address1[i], options);
		Bitmap bmp2= BitmapFactory.decodeFile(Address2[i], options);
		Bitmap bmp3= BitmapFactory.decodeFile(Address3[i], options);
		Bitmap bmp4= BitmapFactory.decodeFile(Address4[i], options);
		Bitmap bmp5= BitmapFactory.decodeFile(Address5[i], options);
		int width = bmp1.getWidth();
		int height = bmp1.getHeight();
		float bitmapRatio2 = (float) width / (float) height;
		if(bitmapRatio2>0){
			width= 500;
			height = (int) (width / bitmapRatio2);
		}else{ 
			height = 500;
			width = (int) (height * bitmapRatio2);
		}
		Tempbitmap1=Bitmap.createScaledBitmap(bmp1, width, height, true);
		int width1 = bmp2.getWidth();
		int height1 = bmp2.getHeight();
		float bitmapRatio3 = (float) width1 / (float) height1;
		if(bitmapRatio3>0){
			width= 500;
			height = (int) (width / bitmapRatio3);
		}else{ 
			height = 500;
			width = (int) (height * bitmapRatio3);
		}
		Tempbitmap2=Bitmap.createScaledBitmap(bmp2, width, height, true);
		int width2 = bmp3.getWidth();
		int height2 = bmp3.getHeight();
		float bitmapRatio4 = (float) width2 / (float) height2;
		if(bitmapRatio4>0){
			width= 500;
			height = (int) (width / bitmapRatio4);
		}else{ 
			height = 500;
			width = (int) (height * bitmapRatio4);
		}
		Tempbitmap3=Bitmap.createScaledBitmap(bmp3, width, height, true);
		int width3 = bmp4.getWidth();
		int height3 = bmp4.getHeight();
		float bitmapRatio5 = (float) width3 / (float) height3;
		if(bitmapRatio5>0){
			width= 500;
			height = (int) (width / bitmapRatio5);
		}else{ 
			height = 500;
			width = (int) (height * bitmapRatio5);
		}
		Tempbitmap4=Bitmap.createScaledBitmap(bmp4, width, height, true);
		int width4 = bmp5.getWidth();
		int height4 = bmp5.getHeight();
		float bitmapRatio6 = (float) width4 / (float) height4;
		if(bitmapRatio6>0){
			width= 500;
			height = (int) (width / bitmapRatio6);
		}else{ 
			height = 500;
			width = (int) (height * bitmapRatio6);
		}
		Tempbitmap5=Bitmap.createScaledBitmap(bmp5, width, height, true);

		if(Code==51){
			combineImages1(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
	    }
	    else if(Code==52){
	    	combineImages2(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
	    }
	    else if(Code==53){
	    	combineImages3(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
	    }
	    else if(Code==54){
	    	combineImages4(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
	    }
	    else if(Code==55){
	    	combineImages5(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
	    }
	    else if(Code==56){
	    	combineImages6(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
	    }
	    else if(Code==57){
	    	combineImages7(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
	    }
		
		bmp1.recycle();
		bmp2.recycle();
		bmp3.recycle();
		bmp4.recycle();
		bmp5.recycle();
		Tempbitmap1.recycle();
		Tempbitmap2.recycle();
		Tempbitmap3.recycle();
		Tempbitmap4.recycle();
		Tempbitmap5.recycle();
	}
	return null;
}

/**
 * Counts this task as done; if the other tasks are also done, makeMovie starts the encoder.
 */
@Override
    protected void onPostExecute(String result) {
ready++;
makeMovie();
}
}
/**
 * Third merge task, identical in steps to the others but over the third index block.
 */
class MergeFrames3 extends AsyncTask<String, Integer, String> {

@Override
protected String doInBackground(String... args) {
	int i;
	Bitmap Tempbitmap1, Tempbitmap2, Tempbitmap3,Tempbitmap4, Tempbitmap5;
	
	BitmapFactory.Options options= new BitmapFactory.Options();
	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	// Covers 2*Segment to 3*Segment-1; with Segment 22 that is indices 44 to 65.
	for (i = Segment+Segment; i < Segment+Segment+Segment; i++) {
		Bitmap bmp1= BitmapFactory.decodeFile(Address1[i], options);
		Bitmap bmp2= BitmapFactory.decodeFile(Address2[i], options);
		Bitmap bmp3= BitmapFactory.decodeFile(Address3[i], options);
		Bitmap bmp4= BitmapFactory.decodeFile(Address4[i], options);
		Bitmap bmp5= BitmapFactory.decodeFile(Address5[i], options);
		int width = bmp1.getWidth();
		int height = bmp1.getHeight();
		float bitmapRatio2 = (float) width / (float) height;
		if(bitmapRatio2>0){
			width= 500;
			height = (int) (width / bitmapRatio2);
		}else{ 
			height = 500;
			width = (int) (height * bitmapRatio2);
		}
		Tempbitmap1=Bitmap.createScaledBitmap(bmp1, width, height, true);
		int width1 = bmp2.getWidth();
		int height1 = bmp2.getHeight();
		float bitmapRatio3 = (float) width1 / (float) height1;
		if(bitmapRatio3>0){
			width= 500;
			height = (int) (width / bitmapRatio3);
		}else{ 
			height = 500;
			width = (int) (height * bitmapRatio3);
		}
		Tempbitmap2=Bitmap.createScaledBitmap(bmp2, width, height, true);
		int width2 = bmp3.getWidth();
		int height2 = bmp3.getHeight();
		float bitmapRatio4 = (float) width2 / (float) height2;
		if(bitmapRatio4>0){
			width= 500;
			height = (int) (width / bitmapRatio4);
		}else{ 
			height = 500;
			width = (int) (height * bitmapRatio4);
		}
		Tempbitmap3=Bitmap.createScaledBitmap(bmp3, width, height, true);
		int width3 = bmp4.getWidth();
		int height3 = bmp4.getHeight();
		float bitmapRatio5 = (float) width3 / (float) height3;
		if(bitmapRatio5>0){
			width= 500;
			height = (int) (width / bitmapRatio5);
		}else{ 
			height = 500;
			width = (int) (height * bitmapRatio5);
		}
		Tempbitmap4=Bitmap.createScaledBitmap(bmp4, width, height, true);
		int width4 = bmp5.getWidth();
		int height4 = bmp5.getHeight();
		float bitmapRatio6 = (float) width4 / (float) height4;
		if(bitmapRatio6>0){
			width= 500;
			height = (int) (width / bitmapRatio6);
		}else{ 
			height = 500;
			width = (int) (height * bitmapRatio6);
		}
		Tempbitmap5=Bitmap.createScaledBitmap(bmp5, width, height, true);
		
		if(Code==51){
			combineImages1(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
	    }
	    else if(Code==52){
	    	combineImages2(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
	    }
	    else if(Code==53){
	    	combineImages3(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
	    }
	    else if(Code==54){
	    	combineImages4(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
	    }
	    else if(Code==55){
	    	combineImages5(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
	    }
	    else if(Code==56){
	    	combineImages6(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
	    }
	    else if(Code==57){
	    	combineImages7(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
	    }
		
		
		bmp1.recycle();
		bmp2.recycle();
		bmp3.recycle();
		bmp4.recycle();
		bmp5.recycle();
		Tempbitmap1.recycle();
		Tempbitmap2.recycle();
		Tempbitmap3.recycle();
		Tempbitmap4.recycle();
		Tempbitmap5.recycle();
	}
	return null;
}
/**
 * Marks this block as done; makeMovie acts only when it is the fifth completion.
 */
@Override
    protected void onPostExecute(String result) {
	ready++;
	makeMovie();
}
}
/**
 * Second merge task, identical in steps to the others but over the second index block.
 */
class MergeFrames2 extends AsyncTask<String, Integer, String> {
@Override
	protected String doInBackground(String... args) {
		int i;
		Bitmap Tempbitmap1, Tempbitmap2, Tempbitmap3,Tempbitmap4, Tempbitmap5;
	
		BitmapFactory.Options options= new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Covers Segment to 2*Segment-1; with Segment 22 that is indices 22 to 43.
		for (i = Segment; i < Segment+Segment; i++) {
			Bitmap bmp1= BitmapFactory.decodeFile(Address1[i], options);
			Bitmap bmp2= BitmapFactory.decodeFile(Address2[i], options);
			Bitmap bmp3= BitmapFactory.decodeFile(Address3[i], options);
			Bitmap bmp4= BitmapFactory.decodeFile(Address4[i], options);
			Bitmap bmp5= BitmapFactory.decodeFile(Address5[i], options);
			int width = bmp1.getWidth();
			int height = bmp1.getHeight();
			float bitmapRatio2 = (float) width / (float) height;
			if(bitmapRatio2>0){
				width= 500;
				height = (int) (width / bitmapRatio2);
			}else{ 
				height = 500;
				width = (int) (height * bitmapRatio2);
			}
			Tempbitmap1=Bitmap.createScaledBitmap(bmp1, width, height, true);
			int width1 = bmp2.getWidth();
			int height1 = bmp2.getHeight();
			float bitmapRatio3 = (float) width1 / (float) height1;
			if(bitmapRatio3>0){
				width= 500;
				height = (int) (width / bitmapRatio3);
			}else{ 
				height = 500;
				width = (int) (height * bitmapRatio3);
			}
			Tempbitmap2=Bitmap.createScaledBitmap(bmp2, width, height, true);
			int width2 = bmp3.getWidth();
			int height2 = bmp3.getHeight();
			float bitmapRatio4 = (float) width2 / (float) height2;
			if(bitmapRatio4>0){
				width= 500;
				height = (int) (width / bitmapRatio4);
			}else{ 
				height = 500;
				width = (int) (height * bitmapRatio4);
			}
			Tempbitmap3=Bitmap.createScaledBitmap(bmp3, width, height, true);
			int width3 = bmp4.getWidth();
			int height3 = bmp4.getHeight();
			float bitmapRatio5 = (float) width3 / (float) height3;
			if(bitmapRatio5>0){
				width= 500;
				height = (int) (width / bitmapRatio5);
			}else{ 
				height = 500;
				width = (int) (height * bitmapRatio5);
			}
			Tempbitmap4=Bitmap.createScaledBitmap(bmp4, width, height, true);
			int width4 = bmp5.getWidth();
			int height4 = bmp5.getHeight();
			float bitmapRatio6 = (float) width4 / (float) height4;
			if(bitmapRatio6>0){
				width= 500;
				height = (int) (width / bitmapRatio6);
			}else{ 
				height = 500;
				width = (int) (height * bitmapRatio6);
			}
			Tempbitmap5=Bitmap.createScaledBitmap(bmp5, width, height, true);
	
			if(Code==51){
				combineImages1(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
		    }
		    else if(Code==52){
		    	combineImages2(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
		    }
		    else if(Code==53){
		    	combineImages3(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
		    }
		    else if(Code==54){
		    	combineImages4(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
		    }
		    else if(Code==55){
		    	combineImages5(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
		    }
		    else if(Code==56){
		    	combineImages6(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
		    }
		    else if(Code==57){
		    	combineImages7(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
		    }
			
				
			bmp1.recycle();
			bmp2.recycle();
			bmp3.recycle();
			bmp4.recycle();
			bmp5.recycle();
			Tempbitmap1.recycle();
			Tempbitmap2.recycle();
			Tempbitmap3.recycle();
			Tempbitmap4.recycle();
			Tempbitmap5.recycle();
		}
		return null;
	}
	/**
	 * Adds this task's completion to the shared count checked by makeMovie.
	 */
	@Override
    protected void onPostExecute(String result) {
	ready++;
	makeMovie();
}
}

/**
 * First merge task, over indices 0 to Segment-1; unlike the other four it also shows the dialog
 * and drives the progress bar.
 */
class MergeFrames extends AsyncTask<String, Integer, String> {
		ProgressBar myProgressBar;
		 /**
		  * Runs on the main thread before any merging starts; the dialog it stores in pDialog is
		  * the one makeMovie later dismisses.
		  */
		 @Override
        protected void onPreExecute() {
               super.onPreExecute();
               pDialog = new ProgressDialog(MovieMaker5.this);
               pDialog.setMessage("Combining Videos. Please wait...");
               pDialog.setIndeterminate(false);
               pDialog.setCancelable(false);
               pDialog.show();
        }
		 /**
		  * The bar passed in is the one whose maximum onCreate set to Segment.
		  */
		 public MergeFrames(ProgressBar target){
			 myProgressBar = target;
		 }
    	@Override
    	protected String doInBackground(String... args) {
    		int i;
    		Bitmap Tempbitmap1, Tempbitmap2, Tempbitmap3,Tempbitmap4, Tempbitmap5;

    		BitmapFactory.Options options= new BitmapFactory.Options();
    		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    		// With Segment 22 this block is indices 0 to 21, the first part of the frame sequence.
    		for (i = 0; i < Segment; i++) {
    			
    			// Since the four other tasks publish nothing, the bar shows this block's progress
    			// only, matching its maximum of Segment.
    			publishProgress(i);
    			Bitmap bmp1= BitmapFactory.decodeFile(Address1[i], options);
    			Bitmap bmp2= BitmapFactory.decodeFile(Address2[i], options);
    			Bitmap bmp3= BitmapFactory.decodeFile(Address3[i], options);
    			Bitmap bmp4= BitmapFactory.decodeFile(Address4[i], options);
    			Bitmap bmp5= BitmapFactory.decodeFile(Address5[i], options);
    			int width = bmp1.getWidth();
    			int height = bmp1.getHeight();
    			float bitmapRatio2 = (float) width / (float) height;
    			if(bitmapRatio2>0){
    				width= 500;
    				height = (int) (width / bitmapRatio2);
    			}else{ 
    				height = 500;
    				width = (int) (height * bitmapRatio2);
    			}
    			Tempbitmap1=Bitmap.createScaledBitmap(bmp1, width, height, true);
    			int width1 = bmp2.getWidth();
    			int height1 = bmp2.getHeight();
    			float bitmapRatio3 = (float) width1 / (float) height1;
    			if(bitmapRatio3>0){
    				width= 500;
    				height = (int) (width / bitmapRatio3);
    			}else{ 
    				height = 500;
    				width = (int) (height * bitmapRatio3);
    			}
    			Tempbitmap2=Bitmap.createScaledBitmap(bmp2, width, height, true);
    			int width2 = bmp3.getWidth();
    			int height2 = bmp3.getHeight();
    			float bitmapRatio4 = (float) width2 / (float) height2;
    			if(bitmapRatio4>0){
    				width= 500;
    				height = (int) (width / bitmapRatio4);
    			}else{ 
    				height = 500;
    				width = (int) (height * bitmapRatio4);
    			}
    			Tempbitmap3=Bitmap.createScaledBitmap(bmp3, width, height, true);
    			int width3 = bmp4.getWidth();
    			int height3 = bmp4.getHeight();
    			float bitmapRatio5 = (float) width3 / (float) height3;
    			if(bitmapRatio5>0){
    				width= 500;
    				height = (int) (width / bitmapRatio5);
    			}else{ 
    				height = 500;
    				width = (int) (height * bitmapRatio5);
    			}
    			Tempbitmap4=Bitmap.createScaledBitmap(bmp4, width, height, true);
    			int width4 = bmp5.getWidth();
    			int height4 = bmp5.getHeight();
    			float bitmapRatio6 = (float) width4 / (float) height4;
    			if(bitmapRatio6>0){
    				width= 500;
    				height = (int) (width / bitmapRatio6);
    			}else{ 
    				height = 500;
    				width = (int) (height * bitmapRatio6);
    			}
    			Tempbitmap5=Bitmap.createScaledBitmap(bmp5, width, height, true);
    			
    			if(Code==51){
    				combineImages1(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
    		    }
    		    else if(Code==52){
    		    	combineImages2(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
    		    }
    		    else if(Code==53){
    		    	combineImages3(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
    		    }
    		    else if(Code==54){
    		    	combineImages4(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
    		    }
    		    else if(Code==55){
    		    	combineImages5(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
    		    }
    		    else if(Code==56){
    		    	combineImages6(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
    		    }
    		    else if(Code==57){
    		    	combineImages7(Tempbitmap1,Tempbitmap2,Tempbitmap3,Tempbitmap4,Tempbitmap5,i);
    		    } 
    			
    			bmp1.recycle();
    			bmp2.recycle();
    			bmp3.recycle();
    			bmp4.recycle();
    			bmp5.recycle();
    			Tempbitmap1.recycle();
    			Tempbitmap2.recycle();
    			Tempbitmap3.recycle();
    			Tempbitmap4.recycle();
    			Tempbitmap5.recycle();
    		}
    		return null;
    	}
    	
    	 /**
    	  * Runs on the main thread, moving the bar to the index this task just started.
    	  */
    	 protected void onProgressUpdate(Integer... progress) {
             myProgressBar.setProgress(progress[0]);
        }
    	 /**
    	  * The same completion step as the other four tasks; whichever task finishes last triggers
    	  * encoding.
    	  */
    	 @Override
    	    protected void onPostExecute(String result) {
    	      ready++;
    	      makeMovie();
    	  }
  }

		/**
		 * Posts the merge-stage notification under id 11; it is ongoing and not auto-cancelled, so
		 * it stays until makeMovie cancels it.
		 */
		private void showNotification() {
			
			@SuppressWarnings("deprecation")
			Notification.Builder builder = new Notification.Builder(this);
			
			builder.setAutoCancel(false);
			builder.setTicker("Merging Images");
			builder.setContentTitle("Merging Images");
			
			builder.setSmallIcon(R.drawable.m);
	        builder.setOngoing(true);
	        // setNumber puts the count 100 on the notification; it is not tied to real progress.
	        builder.setNumber(100);
	        builder.build();

			// getNotification builds the notification again from the builder, and this second
			// result is the one that is posted.
			myNotication = builder.getNotification();
			manager.notify(11, myNotication);
			
		}
		
		/**
		 * Posts the encode-stage notification under id 12 with its own icon;
		 * MakeVideo.onPostExecute cancels it on both success and failure.
		 */
		private void showNotification2() {
			
			@SuppressWarnings("deprecation")
			Notification.Builder builder = new Notification.Builder(this);
					
			builder.setAutoCancel(false);
			builder.setTicker("Making Final Video");
			builder.setContentTitle("Making Final Video");
			
			builder.setSmallIcon(R.drawable.f);
			builder.setOngoing(true);
			builder.setNumber(100);
			builder.build();

			myNotication = builder.getNotification();
			// A separate id lets this notification replace the merge one without either cancel
			// affecting the other.
			manager.notify(12, myNotication);
			
		}

}
