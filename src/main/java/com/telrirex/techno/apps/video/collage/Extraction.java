/*
 * Pulls frames from one video into numbered PNG files in a fixed folder, then hands their paths to
 * the next activity. onCreate reads the intent extras and starts five background tasks, each with
 * its own retriever, bitmaps and stream, each filling a separate fifth of the frame index range.
 * Every finished task bumps a shared counter and calls MoveIt, which acts only once all five are
 * done: it either reports failure or forwards the path array and extras. An ongoing notification
 * stays up while the activity sits in the background.
 */
package com.telrirex.techno.apps.video.collage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class Extraction extends Activity{

	/**
	 * Only video1 is read for frames; the other four paths are passed to the next activity
	 * unchanged.
	 */
	String video1, video2, video3, video4, video5;
	/**
	 * Segment is the number of frames each of the five tasks extracts; Length1 is the only length
	 * read from the intent.
	 */
	int Length1, Length2, Length3, Length4, Length5, Segment, Audio, Code;

	/**
	 * Each bmpN/tempN pair is used by task N alone and holds the raw frame and its scaled copy for
	 * one loop step.
	 */
	Bitmap bmp1, temp, bmp2, temp2, bmp3, temp3, bmp4, temp4, bmp5, temp5;

	/**
	 * Frame file paths indexed by frame number, with each task writing its own index range.
	 * Indices reach 5*Segment-1: Length1 = 454 ends at 4989, while Length1 = 455 gives Segment
	 * 1001 and index 5004, past the 5000 slots.
	 */
	@SuppressLint("SdCardPath") public String Address1[]  = new String[5000];
	FileOutputStream fOut = null;
	FileOutputStream fOut2 = null;
	FileOutputStream fOut3 = null;
	FileOutputStream fOut4 = null;
	FileOutputStream fOut5 = null;

	/**
	 * Tasks 2 to 5 are created with the activity; task 1 is created in initUIControls because it
	 * needs the progress bar.
	 */
	ExtractFrames2 frameTask2 = new ExtractFrames2();
	ExtractFrames3 frameTask3 = new ExtractFrames3();
	ExtractFrames4 frameTask4 = new ExtractFrames4();
	ExtractFrames5 frameTask5 = new ExtractFrames5();

    ProgressBar  progressBar1;

	private ProgressDialog pDialog;

	/**
	 * ready counts finished tasks and is changed only in onPostExecute, which runs on the main
	 * thread. failed is set by any task that cannot open an output file.
	 */
	int ready = 0;
	boolean failed;

	File ScreenDIR= new File("/sdcard/Screens/");
	/**
	 * Five retrievers, all later pointed at video1, so each concurrent task reads through its own
	 * instance.
	 */
	FFmpegMediaMetadataRetriever med = new FFmpegMediaMetadataRetriever();
	FFmpegMediaMetadataRetriever med2 = new FFmpegMediaMetadataRetriever();
	FFmpegMediaMetadataRetriever med3 = new FFmpegMediaMetadataRetriever();
	FFmpegMediaMetadataRetriever med4 = new FFmpegMediaMetadataRetriever();
	FFmpegMediaMetadataRetriever med5 = new FFmpegMediaMetadataRetriever();
	
	NotificationManager manager;
	Notification myNotication;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	System.gc();
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.loading_page);
			// getInt returns 0 for a missing key. With Length1 at 0 every loop is empty, all tasks
			// finish at once, and the next activity gets an array of nulls. With no extras at all,
			// the catch below swallows the exception and no task starts.
			Bundle extras = getIntent().getExtras();
			video1 = extras.getString("Link1");
			video2 = extras.getString("Link2");
			video3 = extras.getString("Link3");
			video4 = extras.getString("Link4");
			video5 = extras.getString("Link5");
			Length1 = extras.getInt("Length1");
			Audio = extras.getInt("audio");
			Code = extras.getInt("code");
			
			// mkdir creates only the last folder and its result is ignored; a missing folder makes
			// every FileOutputStream fail and sets failed.
			ScreenDIR.mkdir();
			
			 progressBar1 = (ProgressBar) findViewById(R.id.progressbar1);
			 
			 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			 manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			 initUIControls();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    
 /**
  * Points all retrievers at video1 and sizes the progress bar to one task's range. It runs the
  * tasks on the thread pool so they run in parallel, not one after another on AsyncTask's serial
  * default. Then it posts the notification and sends the task to the background.
  */
 private void  initUIControls(){
        try{
			ExtractFrames frameTask = new ExtractFrames(progressBar1); 
			
			med.setDataSource(video1);
			med2.setDataSource(video1);
			med3.setDataSource(video1);
			med4.setDataSource(video1);
			med5.setDataSource(video1);
			
			// The total is Length1*11 frames, split five ways with integer division. Length1 = 10
			// gives Segment 22, so task 1 covers 0-21 and task 5 covers 88-109. Length1 = 7 gives
			// 77/5 = 15, so 75 frames are taken.
			Segment = ((Length1*11));
			Segment = Segment/5;
			progressBar1.setMax(Segment);
			// executeOnExecutor runs task 1's onPreExecute on this thread before returning, so
			// pDialog exists before any task can reach MoveIt.
			frameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			frameTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			frameTask3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			frameTask4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			frameTask5.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			showNotification();
			moveTaskToBack(true);
		}catch(Exception e){
			e.printStackTrace();
		}
 }
    
    /**
     * Called once per finished task; only the fifth call acts. A failure in any task stops the
     * whole hand-off: it cancels notification 11 and closes the activity.
     */
    public void MoveIt(){
    	try{
    		if(ready==5){
				pDialog.dismiss();
				if(failed){
					manager.cancel(11);
					Toast.makeText(this, "Could not make the collage", Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				Bundle basket=new Bundle();
				// The full 5000-slot array is sent; slots past 5*Segment-1 stay null.
				basket.putStringArray("Array1",Address1); 
				basket.putString("Link1",video1);
				basket.putString("Link2",video2);
				basket.putString("Link3",video3);
				basket.putString("Link4",video4);
				basket.putString("Link5",video5);
				basket.putInt("code",Code);
				basket.putInt("audio",Audio);
				// Every frame came from video1, so all five length extras carry Length1.
				basket.putInt("Length2",Length1);
				basket.putInt("Length3",Length1);
				basket.putInt("Length1",Length1);
				basket.putInt("Length4",Length1);
				basket.putInt("Length5",Length1);
				Intent intent= new Intent(this,second.class);
				intent.putExtras(basket);
				manager.cancel(11);
				startActivity(intent);
				finish();
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Task 1 shows the blocking dialog, extracts indices 0 to Segment-1 and drives the progress
     * bar, whose max is Segment. Tasks 2 to 5 repeat its loop on later ranges without progress
     * updates.
     */
    class ExtractFrames extends AsyncTask<String, Integer, String> {
		ProgressBar myProgressBar;

		public ExtractFrames(ProgressBar target) {
			myProgressBar = target;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Extraction.this);
			pDialog.setMessage("Processing video 1. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			for (int i = 0; i < Segment; i++) {
				 publishProgress(i);
				// Frames are 80000 microseconds apart, so index 25 reads time 2,000,000.
				// OPTION_CLOSEST asks for the frame nearest that time, not only key frames.
				bmp1 = med.getFrameAtTime(i*80000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
				File file = new File(ScreenDIR, "sketchpad1_" + i + ".png");
				// The path is stored before the file is opened, so a failed open still leaves its
				// slot filled.
				Address1[i]= file.getAbsolutePath();
				try {
					fOut = new FileOutputStream(file);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					failed = true;
					// break stops only this task; the others carry on, and MoveIt reports the
					// failure once all five have finished.
					break;
				}
				int width=bmp1.getWidth();
				int height= bmp1.getHeight();
				float bitmapRatio = (float) width / height;
				// Width is fixed at 500 and height keeps the aspect ratio: a 1920x1080 frame has
				// ratio 1.7778 and becomes 500x281.
				if(bitmapRatio>0){
					width=500;
					height = (int) (width / bitmapRatio);
				}else{
					height = 500;
					width = (int) (height * bitmapRatio);
				}
				temp = Bitmap.createScaledBitmap(bmp1, width, height, true);
				// PNG is lossless, so the quality argument 0 has no effect.
				temp.compress(Bitmap.CompressFormat.PNG, 0, fOut);
				// Both bitmaps are recycled on each step so native memory does not pile up across
				// hundreds of frames.
				temp.recycle();
				bmp1.recycle();
				try {
					fOut.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			med.release();
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			myProgressBar.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			ready++;
			MoveIt();
		}
	}
    
    /**
     * Covers indices Segment to 2*Segment-1 using med2 and its own fields. File names keep the
     * same sketchpad1_ numbering, so the five ranges form one sequence.
     */
    class ExtractFrames2 extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... args) {
			for (int i = Segment; i < (Segment+Segment); i++) {
				 
				bmp2 = med2.getFrameAtTime(i*80000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
				File file = new File(ScreenDIR, "sketchpad1_" + i + ".png");
				Address1[i]= file.getAbsolutePath();

				try {
					fOut2 = new FileOutputStream(file);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					failed = true;
					break;
				}
				int width=bmp2.getWidth();
				int height= bmp2.getHeight();
				float bitmapRatio = (float) width / height;
				if(bitmapRatio>0){
					width=500;
					height = (int) (width / bitmapRatio);
				}else{
					height = 500;
					width = (int) (height * bitmapRatio);
				}
				temp2 = Bitmap.createScaledBitmap(bmp2, width, height, true);
				temp2.compress(Bitmap.CompressFormat.PNG, 0, fOut2);
				temp2.recycle();
				bmp2.recycle();
				try {
					fOut2.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fOut2.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			med2.release();
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			ready++;
			MoveIt();
		}
	}
    
    /**
     * Third range, 2*Segment to 3*Segment-1, using med3.
     */
    class ExtractFrames3 extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... args) {
			for (int i = (Segment+Segment); i < (Segment+Segment+Segment); i++) {
				 
				bmp3 = med3.getFrameAtTime(i*80000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
				File file = new File(ScreenDIR, "sketchpad1_" + i + ".png");
				Address1[i]= file.getAbsolutePath();
				try {
					fOut3 = new FileOutputStream(file);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					failed = true;
					break;
				}

				int width=bmp3.getWidth();
				int height= bmp3.getHeight();
				float bitmapRatio = (float) width / height;
				if(bitmapRatio>0){
					width=500;
					height = (int) (width / bitmapRatio);
				}else{
					height = 500;
					width = (int) (height * bitmapRatio);
				}
				temp3 = Bitmap.createScaledBitmap(bmp3, width, height, true);
				temp3.compress(Bitmap.CompressFormat.PNG, 0, fOut3);
				temp3.recycle();
				bmp3.recycle();
				try {
					fOut3.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fOut3.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			med3.release();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			  ready++;
			   MoveIt();
		}
	}
    
    /**
     * Fourth range, 3*Segment to 4*Segment-1, using med4.
     */
    class ExtractFrames4 extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... args) {
			for (int i = (Segment+Segment+Segment); i < (Segment+Segment+Segment+Segment); i++) {
				 
				bmp4 = med4.getFrameAtTime(i*80000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
				File file = new File(ScreenDIR, "sketchpad1_" + i + ".png");
				Address1[i]= file.getAbsolutePath();
				try {
					fOut4 = new FileOutputStream(file);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					failed = true;
					break;
				}
				int width=bmp4.getWidth();
				int height= bmp4.getHeight();
				float bitmapRatio = (float) width / height;
				if(bitmapRatio>0){
					width=500;
					height = (int) (width / bitmapRatio);
				}else{
					height = 500;
					width = (int) (height * bitmapRatio);
				}
				temp4 = Bitmap.createScaledBitmap(bmp4, width, height, true);
				temp4.compress(Bitmap.CompressFormat.PNG, 0, fOut4);
				temp4.recycle();
				bmp4.recycle();
				try {
					fOut4.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fOut4.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			med4.release();
			return null;
		}

		
		@Override
		protected void onPostExecute(String result) {
			  ready++;
			   MoveIt();
		}
	}
    
    /**
     * Last range, 4*Segment to 5*Segment-1, using med5; its end equals the total frame count.
     */
    class ExtractFrames5 extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... args) {
			for (int i = (Segment+Segment+Segment+Segment); i < (Segment+Segment+Segment+Segment+Segment); i++) {
				 
				bmp5 = med5.getFrameAtTime(i*80000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
				File file = new File(ScreenDIR, "sketchpad1_" + i + ".png");
				Address1[i]= file.getAbsolutePath();
				try {
					fOut5 = new FileOutputStream(file);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					failed = true;
					break;
				}
				int width=bmp5.getWidth();
				int height= bmp5.getHeight();
				float bitmapRatio = (float) width / height;
				if(bitmapRatio>0){
					width=500;
					height = (int) (width / bitmapRatio);
				}else{
					height = 500;
					width = (int) (height * bitmapRatio);
				}
				temp5 = Bitmap.createScaledBitmap(bmp5, width, height, true);
				temp5.compress(Bitmap.CompressFormat.PNG, 0, fOut5);
				temp5.recycle();
				bmp5.recycle();
				try {
					fOut5.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fOut5.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			med5.release();
			return null;
		}

		
		@Override
		protected void onPostExecute(String result) {
			  ready++;
			   MoveIt();
		}
	}
    
    /**
     * Posts notification 11 as ongoing and not auto-cancelling, so it stays until MoveIt cancels
     * that same id.
     */
    @SuppressWarnings("deprecation")
	private void showNotification() {
		try{
		
		android.app.Notification.Builder builder = new android.app.Notification.Builder(this);
        builder.setAutoCancel(false);
        builder.setTicker("Processing Video 1");
        builder.setContentTitle("Video Collage...Processing Video 1");
        builder.setSmallIcon(R.drawable.a1);
        builder.setOngoing(true);
        builder.setNumber(100);
        builder.build();

         myNotication = builder.getNotification();
         manager.notify(11, myNotication);
		 
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
