/*
 * Samples frames from the fourth video, writes each as a 500-pixel-wide PNG under /sdcard/Screens,
 * and passes the collected file paths on to the next screen. After onCreate reads the launching
 * intent's extras, initUIControls starts five AsyncTasks in parallel, each with its own retriever
 * and a contiguous fifth of the frame indices, all writing into the shared Address4 array. Each
 * task's onPostExecute increments ready and calls MoveIt. Once all five have finished, MoveIt
 * forwards the paths, links, lengths and codes to MovieMaker4 or fifth, or gives up if any task
 * set failed. A progress dialog and the ongoing notification with id 11 stay up until MoveIt runs.
 */
package com.telrirex.techno.apps.video.collage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class fourth extends Activity {
	private static final String TAG = "fourth";
	int Audio,Code;
	String video1,video2,video3,video4,video5;
	Bitmap bmp1,temp,bmp2,temp2,bmp3,temp3,bmp4,temp4,bmp5,temp5;
	/**
	 * Only Address4 keeps its 5000-slot array; onCreate replaces the first three with arrays from
	 * the intent. Frame indices therefore must stay below 5000, so 5*Segment may be at most 5000.
	 */
	@SuppressLint("SdCardPath") public String[] Address1=new String[5000];
	public String[] Address2=new String[5000];
	public String[] Address3=new String[5000];
	public String[] Address4=new String[5000];
	
	
	/**
	 * Segment is the number of frames each of the five tasks handles, derived from Length4 in
	 * initUIControls.
	 */
	int  Length1, Length2, Length3,Length4,Length5, Segment;
	FileOutputStream fOut=null;
	FileOutputStream fOut2=null;
	FileOutputStream fOut3=null;
	FileOutputStream fOut4=null;
	FileOutputStream fOut5=null;
	ExtractFrames2 frameTask2 = new ExtractFrames2();
	ExtractFrames3 frameTask3 = new ExtractFrames3();
	ExtractFrames4 frameTask4 = new ExtractFrames4();
	ExtractFrames5 frameTask5 = new ExtractFrames5();
	/**
	 * Counts finished tasks; onPostExecute runs on the main thread, so the five increments never
	 * race each other.
	 */
	int ready=0;
	/**
	 * Set by any task that cannot open its output file. MoveIt reads it only after all five tasks
	 * have finished.
	 */
	boolean failed;
	File ScreenDIR = new File("/sdcard/Screens/");
	NotificationManager manager;
	Notification myNotication;
	FFmpegMediaMetadataRetriever med = new FFmpegMediaMetadataRetriever();
	FFmpegMediaMetadataRetriever med2 = new FFmpegMediaMetadataRetriever();
	FFmpegMediaMetadataRetriever med3 = new FFmpegMediaMetadataRetriever();
	FFmpegMediaMetadataRetriever med4 = new FFmpegMediaMetadataRetriever();
	FFmpegMediaMetadataRetriever med5 = new FFmpegMediaMetadataRetriever();
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		System.gc();
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.loading_page);
		// Creates the Screens directory if it is absent; the result is ignored, so a failure only
		// shows up later when a task's FileOutputStream throws.
		ScreenDIR.mkdir();
	    progressBar1 = (ProgressBar) findViewById(R.id.progressbar1);
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    
	    
		Bundle gotBasketOne = getIntent().getExtras();
		
		Audio=gotBasketOne.getInt("audio");
		Code= gotBasketOne.getInt("code");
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
		
		// These arrays come from earlier screens and are passed through untouched in MoveIt;
		// Address4 is not read from the bundle because this activity fills it.
		Address1=gotBasketOne.getStringArray("Array1");
		Address2=gotBasketOne.getStringArray("Array2");
		Address3=gotBasketOne.getStringArray("Array3");
		
		
		initUIControls();

	}

	private void initUIControls() {
		ExtractFrames frameTask = new ExtractFrames(progressBar1);
			
		// Every task gets its own retriever on the same video, so the five can seek concurrently
		// without sharing one object; each releases its retriever when its loop ends.
		med.setDataSource(video4);
		 med2.setDataSource(video4);
		 med3.setDataSource(video4);
		 med4.setDataSource(video4);
		 med5.setDataSource(video4);
	
				// Each of the five tasks extracts one segment of the frames
				Segment=Length4*11 ;
				Segment=Segment/5;

				// Only the first task publishes progress, so the bar's maximum is one task's
				// share, not the total.
				progressBar1.setMax(Segment);

				
				// THREAD_POOL_EXECUTOR lets the five tasks run at the same time instead of one
				// after another on AsyncTask's serial default.
				frameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				frameTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				frameTask3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				frameTask4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				frameTask5.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				showNotification();
				// The activity goes to the background while the tasks keep running; the
				// notification is what remains visible.
				moveTaskToBack(true);
				


	}

	class ExtractFrames extends AsyncTask<String, Integer, String> {
        
		ProgressBar myProgressBar;
		public ExtractFrames(ProgressBar target){
			myProgressBar=target;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only this first task creates the dialog, and MoveIt dismisses it once all five tasks
			// are done.
			pDialog = new ProgressDialog(fourth.this);
			pDialog.setMessage("Processing video 4. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);

			pDialog.show();
		}

		protected String doInBackground(String... args) {

			for (int k = 0; k < Segment; k++) {
				publishProgress(k);
				 // Frames are 80000 microseconds apart, and index k maps to time 80000*k. With
				 // Segment = 22, this task covers indices 0 to 21, from 0 to 1,680,000
				 // microseconds.
				 bmp1 =  med.getFrameAtTime(80000*k, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
				//Saving the frames
				
				File file1 = new File(ScreenDIR,"sketchpad4_"+k+".png");
				
				// The path is stored before the file is opened, so if opening fails, that slot
				// still holds a path to a file that was not written.
				Address4[k]=file1.getAbsolutePath();
				
				try {
					fOut = new FileOutputStream(file1);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					failed = true;
					// The break ends only this task's loop; the task still releases its retriever
					// and counts toward ready, so MoveIt still sees all five.
					break;
				}
				int width = bmp1.getWidth();
				int height = bmp1.getHeight();
				float bitmapRatio = (float) width / (float) height;
				 if (bitmapRatio > 0) {
				     width = 500;
				     // For any positive frame size the first branch runs: a 1920x1080 frame gives
				     // ratio 1.7777… and height (int)(500/1.7777…) = 281.
				     height = (int) (width / bitmapRatio);
				 } else {
				     height = 500;
				     width = (int) (height * bitmapRatio);
				 }
				 temp = Bitmap.createScaledBitmap(bmp1, width, height, true);
				 // PNG is lossless, so the quality argument 0 does not reduce image quality.
				 temp.compress(Bitmap.CompressFormat.PNG, 0, fOut);
				 
				 // Both bitmaps are recycled right after writing, so each task holds only one
				 // frame's pixels at a time.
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
			// Released after the loop, so this retriever cannot be used again; each task owns
			// exactly one.
			med.release();
			return null;

		}

		protected void onProgressUpdate(Integer... progress) {
			myProgressBar.setProgress(progress[0]);
			
		}
		
		protected void onPostExecute(String result) {
			 ready++;
			
			MoveIt();
	
		}

	}
	public void MoveIt(){
		// Only the fifth completion acts; the earlier four calls return without doing anything.
		if(ready==5){
			pDialog.dismiss();
			// On failure the partial frames are left on disk and the next screen is never started.
			if(failed){
				manager.cancel(11);
				Toast.makeText(this, "Could not make the collage", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			Bundle basket = new Bundle();
			  basket.putStringArray("Array1", Address1);
			   basket.putStringArray("Array2",Address2);
			   basket.putStringArray("Array3",Address3);
			   basket.putStringArray("Array4",Address4);

			    basket.putInt("audio", Audio);
				 basket.putInt("code", Code);
				 basket.putString("Link1", video1);
				 basket.putString("Link2", video2);
				 basket.putString("Link3", video3);
				 basket.putString("Link4", video4);
				 basket.putString("Link5", video5);
				 basket.putInt("Length3",Length3);
				 basket.putInt("Length2",Length2);
				 basket.putInt("Length1",Length1);
				 basket.putInt("Length4",Length4);
				 basket.putInt("Length5",Length5);
				 
			
			// Codes 41 to 45 go to MovieMaker4; any other code continues to the fifth activity
			// with the same bundle.
			if(Code==41||Code==42||Code==43||Code==44||Code==45){
				Intent ourIntent4 = new Intent(this,  MovieMaker4.class);
				ourIntent4.putExtras(basket);
				manager.cancel(11);
				startActivity(ourIntent4);
				// Finishing this activity after the handoff means returning from the next screen
				// does not restart extraction.
				finish();
		 		}
		 else{
			 Intent ourIntent5 = new Intent(this,  fifth.class);
				ourIntent5.putExtras(basket);
				manager.cancel(11);
				startActivity(ourIntent5);
				finish();
		 }
		}
	}
	
	
	class ExtractFrames2 extends AsyncTask<String, Integer, String> {
	        
		@Override


		protected String doInBackground(String... args) {

			for (int k = 0; k < Segment; k++) {
				// Offsets by one Segment: with Segment = 22, this task covers indices 22 to 43 and
				// times 1,760,000 to 3,440,000 microseconds.
				bmp2 =  med2.getFrameAtTime(80000*(k+Segment), FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
				
				File file2 = new File(ScreenDIR,"sketchpad4_"+(k+Segment)+".png");
				// The tasks write disjoint index ranges of Address4, so they never overwrite each
				// other's entries.
				Address4[k+Segment]=file2.getAbsolutePath();
				
				try {
					fOut2 = new FileOutputStream(file2);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					failed = true;
					// On failure this task stops its own range only; the others continue, and
					// MoveIt aborts when all are done.
					break;
				}
				int width = bmp2.getWidth();
				int height = bmp2.getHeight();
				float bitmapRatio = (float) width / (float) height;
				 if (bitmapRatio > 0) {
				     width = 500;
				     height = (int) (width / bitmapRatio);
				 } else {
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

	
		
		protected void onPostExecute(String result) {
			ready++;
			MoveIt();
	
		}

	}
	
	
	class ExtractFrames3 extends AsyncTask<String, Integer, String> {
        
		
		@Override


		protected String doInBackground(String... args) {

			for (int k = 0; k < Segment; k++) {
				// The third range: with Segment = 22, indices 44 to 65.
				bmp3 =  med3.getFrameAtTime(80000*(k+Segment+Segment), FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
				
				File file3 = new File(ScreenDIR,"sketchpad4_"+(k+Segment+Segment)+".png");
				Address4[k+Segment+Segment]=file3.getAbsolutePath();
				
				try {
					fOut3 = new FileOutputStream(file3);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					failed = true;
					break;
				}
				int width = bmp3.getWidth();
				int height = bmp3.getHeight();
				float bitmapRatio = (float) width / (float) height;
				 if (bitmapRatio > 0) {
				     width = 500;
				     height = (int) (width / bitmapRatio);
				 } else {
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
			// Released after this task's range, or after a break on failure.
			med3.release();
			return null;

		}

	

		
		protected void onPostExecute(String result) {
			ready++;	
			MoveIt();
	
		}

	}
	
	
	class ExtractFrames4 extends AsyncTask<String, Integer, String> {
        
		@Override


		protected String doInBackground(String... args) {

			for (int k = 0; k < Segment; k++) {
				// The fourth range: with Segment = 22, indices 66 to 87.
				bmp4 =  med4.getFrameAtTime(80000*(k+Segment+Segment+Segment), FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
				
				File file4 = new File(ScreenDIR,"sketchpad4_"+(k+Segment+Segment+Segment)+".png");
				Address4[k+Segment+Segment+Segment]=file4.getAbsolutePath();
				
				try {
					fOut4 = new FileOutputStream(file4);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					failed = true;
					break;
				}
				int width = bmp4.getWidth();
				int height = bmp4.getHeight();
				float bitmapRatio = (float) width / (float) height;
				 if (bitmapRatio > 0) {
				     width = 500;
				     height = (int) (width / bitmapRatio);
				 } else {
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
			// Released after this task's loop, like the other four.
			med4.release();
			return null;

		}

	

		
		protected void onPostExecute(String result) {
			ready++;
			MoveIt();
	
		}

	}
	
	
	class ExtractFrames5 extends AsyncTask<String, Integer, String> {
        
		@Override


		protected String doInBackground(String... args) {

			for (int k = 0; k < Segment; k++) {
				// The last range: with Segment = 22, indices 88 to 109. Together the five ranges
				// cover 0 to 5*Segment-1 with no gaps.
				bmp5 =  med5.getFrameAtTime(80000*(k+Segment+Segment+Segment+Segment), FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
				
				File file5 = new File(ScreenDIR,"sketchpad4_"+(k+Segment+Segment+Segment+Segment)+".png");
				// The highest index written is 5*Segment-1, which must stay under Address4's 5000
				// slots.
				Address4[k+Segment+Segment+Segment+Segment]=file5.getAbsolutePath();
				
				
				try {
					fOut5 = new FileOutputStream(file5);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					failed = true;
					break;
				}
				int width = bmp5.getWidth();
				int height = bmp5.getHeight();
				float bitmapRatio = (float) width / (float) height;
				 if (bitmapRatio > 0) {
				     width = 500;
				     height = (int) (width / bitmapRatio);
				 } else {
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

	

		protected void onPostExecute(String result) {
		
			ready++;
			
			MoveIt();
	
		}

	}
	private void showNotification() {
 		
        // The notification is ongoing and not auto-cancelled, so it stays until MoveIt cancels id
        // 11 on either success or failure.
        Notification.Builder builder = new Notification.Builder(this);
        builder.setAutoCancel(false);
        builder.setTicker("Processing Video 4");   
        builder.setContentTitle("Video Collage...Processing Video 4");
        
        builder.setSmallIcon(R.drawable.a4);
        builder.setOngoing(true);
        builder.setNumber(100);
        builder.build();        
        myNotication = builder.getNotification();
        // Id 11 must match the ids passed to manager.cancel in MoveIt, or the notification would
        // outlive the activity.
        manager.notify(11, myNotication);
		
	}
	private ProgressDialog pDialog;
	ProgressBar progressBar1;
}
