/*
 * Turns the fifth input video into a numbered series of scaled PNG stills, then passes every input
 * on to the next screen. onCreate reads the five links, five lengths and four path arrays from the
 * launching intent. initUIControls opens five metadata retrievers on the fifth link and starts
 * five background tasks at once. Each task takes its own consecutive range of Segment frame
 * indices, grabs the frame at index times 80 ms, scales it to 500 pixels wide, writes it under
 * /sdcard/Screens and records the path in Address5. Each task's completion calls MoveIt on the
 * main thread, which waits for the fifth completion before reporting failure or starting
 * MovieMaker5 with the gathered data.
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
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class fifth extends Activity {

	private static final String TAG = "fifth";

	/**
	 * Each task decodes into its own bmp/temp pair, so the five loops running in parallel never
	 * overwrite one another's frames.
	 */
	Bitmap bmp1, bmp2, bmp3, bmp4, bmp5;
	Bitmap temp, temp2, temp3, temp4, temp5;
	ProgressBar progressBar1;
	private ProgressDialog pDialog;
	int Audio;
	String video1, video2, video3, video4, video5;
	int Length1, Length2, Length3, Length4, Length5;
	/**
	 * Address1 to Address4 are replaced in onCreate by arrays from the intent. Address5 keeps this
	 * 5000-slot array because no Array5 extra is read. The tasks fill it at indices 0 to
	 * 5*Segment-1, so 5*Segment must stay at or under 5000: Length5=454 gives 4990, but 455 gives
	 * 5005.
	 */
	@SuppressLint("SdCardPath")
	public String[] Address1 = new String[5000];
	public String[] Address2 = new String[5000];
	public String[] Address3 = new String[5000];
	public String[] Address4 = new String[5000];
    public String[] Address5 = new String[5000];
    /**
     * Segment is set once in initUIControls before any task starts, and all five loops read it to
     * find their ranges.
     */
    int Code,Segment;
	/**
	 * One stream field per task, so no two threads share a stream.
	 */
	FileOutputStream fOut = null;
	FileOutputStream fOut2 = null;
	FileOutputStream fOut3 = null;
	FileOutputStream fOut4 = null;
	FileOutputStream fOut5 = null;
    /**
     * Tasks two to five are created with the activity. The first is built in initUIControls
     * because it needs the progress bar.
     */
    ExtractFrames2 frameTask2=new ExtractFrames2();
    ExtractFrames3 frameTask3=new ExtractFrames3();
    ExtractFrames4 frameTask4=new ExtractFrames4();
    ExtractFrames5 frameTask5=new ExtractFrames5();
   
	/**
	 * Counts finished tasks. Only onPostExecute changes it, and that runs on the main thread, so
	 * the five increments never race.
	 */
	int ready = 0;
	/**
	 * Set by any task that cannot open its output file, and read in MoveIt only after all five
	 * tasks have ended.
	 */
	boolean failed;
	File ScreenDIR = new File("/sdcard/Screens/");
	NotificationManager manager;
	Notification myNotication;

	/**
	 * Five retrievers on the same video, one per task. Each task releases its own retriever when
	 * its loop ends, so no retriever is used from two threads.
	 */
	FFmpegMediaMetadataRetriever med = new FFmpegMediaMetadataRetriever();
	FFmpegMediaMetadataRetriever med2 = new FFmpegMediaMetadataRetriever();
	FFmpegMediaMetadataRetriever med3 = new FFmpegMediaMetadataRetriever();
	FFmpegMediaMetadataRetriever med4 = new FFmpegMediaMetadataRetriever();
	FFmpegMediaMetadataRetriever med5 = new FFmpegMediaMetadataRetriever();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		System.gc();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_page);
		ScreenDIR.mkdir();

		progressBar1 = (ProgressBar) findViewById(R.id.progressbar1);

		// Keeps the screen awake while extraction runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// getExtras returns null when the intent carries no extras, so the launching screen must
		// always supply them.
		Bundle gotBasketOne = getIntent().getExtras();
		Audio = gotBasketOne.getInt("audio");
		Code = gotBasketOne.getInt("code");
		video1 = gotBasketOne.getString("Link1");
		video2 = gotBasketOne.getString("Link2");
		video3 = gotBasketOne.getString("Link3");
		video4 = gotBasketOne.getString("Link4");
		video5 = gotBasketOne.getString("Link5");
		Length1 = gotBasketOne.getInt("Length1");
		Length2 = gotBasketOne.getInt("Length2");
		Length3 = gotBasketOne.getInt("Length3");
		Length4 = gotBasketOne.getInt("Length4");
		Length5 = gotBasketOne.getInt("Length5");

		// Only four arrays are read here; the fifth is the one this screen builds.
		Address1 = gotBasketOne.getStringArray("Array1");
		Address2 = gotBasketOne.getStringArray("Array2");
		Address3 = gotBasketOne.getStringArray("Array3");
		Address4 = gotBasketOne.getStringArray("Array4");
		
        
		initUIControls();

	}

	/**
	 * Initialize UI Controls.
	 */
	private void initUIControls() {
		// Only this task gets the progress bar and publishes progress, so the bar tracks the first
		// range alone.
		ExtractFrames frameTask = new ExtractFrames(progressBar1);
		
		med.setDataSource(video5);
		med2.setDataSource(video5);
		med3.setDataSource(video5);
		med4.setDataSource(video5);
		med5.setDataSource(video5);
		
		// Segment is the number of frames each of the five tasks extracts, so 5*Segment is about
		// 11*Length5 in all. Integer division truncates: Length5=10 gives 110/5=22 per task (110
		// frames), while Length5=3 gives 33/5=6 per task (30 frames, not 33).
		Segment=11*Length5;
		Segment=Segment/5;
		progressBar1.setMax(Segment);
		// THREAD_POOL_EXECUTOR lets the five tasks run side by side. Plain execute would queue
		// them one after another on the serial executor.
		frameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		frameTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		frameTask3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		frameTask4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		frameTask5.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		showNotification();
		// The whole task goes to the background, so the ongoing notification is what shows that
		// work is running.
		moveTaskToBack(true);

	}

	/**
	 * First task. It shows the blocking dialog, reports progress and covers indices 0 to
	 * Segment-1.
	 */
	class ExtractFrames extends AsyncTask<String, Integer, String> {

		ProgressBar myProgressBar;

		public ExtractFrames(ProgressBar target) {
			this.myProgressBar = target;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the main thread inside executeOnExecutor, so the dialog exists
			// before any task can reach MoveIt, which dismisses it.
			pDialog = new ProgressDialog(fifth.this);
			pDialog.setMessage("Processing video 5. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... args) {

			int i = 0;
			for (i = 0; i < Segment; i++) {
				// Progress is posted before the frame is written, so the bar shows i while frame i
				// is in work and stops at Segment-1.
				publishProgress(i);

				// Times are in microseconds, 80000 apart, which is 12.5 frames per second: index
				// 22 is taken at 1,760,000 us, 1.76 s in. OPTION_CLOSEST asks for the frame
				// nearest that time, not the nearest key frame.
				bmp1 = med.getFrameAtTime(i * 80000,
						FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
				File file = new File(ScreenDIR, "sketchpad5_" + i + ".png");
				// Index i is both the array slot and the number in the file name, so the paths in
				// Address5 come out in time order.
				Address5[i] = file.getAbsolutePath();
				try {
					// If the file cannot be opened, failed is set and this task stops. The other
					// tasks keep going, and MoveIt reports the failure.
					fOut = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					failed = true;
					break;
				}

				int scaledWidth;
				int scaledHeight;
				int width = bmp1.getWidth();
				int height = bmp1.getHeight();

				// For any positive width and height the ratio is above zero, so the first branch
				// fixes the width at 500 and derives the height. For example, 1920x1080 gives
				// 500/1.778, truncated to 281.
				float aspectRatio = width / (float) height;
				if (aspectRatio > 0) {
					scaledWidth = 500;
					scaledHeight = (int) (scaledWidth / aspectRatio);
				} else {
					scaledHeight = 500;
					scaledWidth = (int) (scaledHeight * aspectRatio);
				}

				temp = Bitmap.createScaledBitmap(bmp1, scaledWidth, scaledHeight, true);

				// PNG is lossless, so compress ignores the quality argument 0.
				temp.compress(Bitmap.CompressFormat.PNG, 0, fOut);
				// Both bitmaps are recycled on each pass, so their pixel memory is freed before
				// the next frame is decoded.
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

			// Reached on both the normal and the break path, so the retriever is released once
			// either way.
			med.release();
			return null;

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			myProgressBar.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			
			// The fifth increment, from whichever task ends last, makes MoveIt act.
			ready++;
			MoveIt();

		}
	}
/**
 * Second task. It repeats the first task's steps over indices Segment to 2*Segment-1, with its own
 * retriever, bitmaps and stream, and reports no progress.
 */
class ExtractFrames2 extends AsyncTask<String, Integer, String> {

	@Override
	protected String doInBackground(String... args) {

		int i = 0;
		for (i = Segment; i < Segment+Segment; i++) {
			
			bmp2 = med2.getFrameAtTime(i * 80000,
					FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
			File file = new File(ScreenDIR, "sketchpad5_" + i + ".png");
			Address5[i] = file.getAbsolutePath();
			try {
				fOut2 = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				failed = true;
				break;
			}

			int scaledWidth;
			int scaledHeight;
			int width = bmp2.getWidth();
			int height = bmp2.getHeight();

			float aspectRatio = width / (float) height;
			if (aspectRatio > 0) {
				scaledWidth = 500;
				scaledHeight = (int) (scaledWidth / aspectRatio);
			} else {
				scaledHeight = 500;
				scaledWidth = (int) (scaledHeight * aspectRatio);
			}

			temp2 = Bitmap.createScaledBitmap(bmp2, scaledWidth, scaledHeight, true);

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
 * Third range, 2*Segment to 3*Segment-1; with Segment 22 that is frames 44 to 65.
 */
class ExtractFrames3 extends AsyncTask<String, Integer, String> {

	@Override
	protected String doInBackground(String... args) {

		int i = 0;
		for (i = Segment+Segment; i < Segment+Segment+Segment; i++) {
			
			bmp3 = med3.getFrameAtTime(i * 80000,
					FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
			File file = new File(ScreenDIR, "sketchpad5_" + i + ".png");
			Address5[i] = file.getAbsolutePath();
			try {
				fOut3 = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				failed = true;
				break;
			}

			int scaledWidth;
			int scaledHeight;
			int width = bmp3.getWidth();
			int height = bmp3.getHeight();

			float aspectRatio = width / (float) height;
			if (aspectRatio > 0) {
				scaledWidth = 500;
				scaledHeight = (int) (scaledWidth / aspectRatio);
			} else {
				scaledHeight = 500;
				scaledWidth = (int) (scaledHeight * aspectRatio);
			}

			temp3 = Bitmap.createScaledBitmap(bmp3, scaledWidth, scaledHeight, true);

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
 * Fourth range, 3*Segment to 4*Segment-1.
 */
class ExtractFrames4 extends AsyncTask<String, Integer, String> {

	@Override
	protected String doInBackground(String... args) {

		int i = 0;
		for (i = Segment+Segment+Segment; i < Segment+Segment+Segment+Segment; i++) {
			
			bmp4 = med4.getFrameAtTime(i * 80000,
					FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
			File file = new File(ScreenDIR, "sketchpad5_" + i + ".png");
			Address5[i] = file.getAbsolutePath();
			try {
				fOut4 = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				failed = true;
				break;
			}

			int scaledWidth;
			int scaledHeight;
			int width = bmp4.getWidth();
			int height = bmp4.getHeight();

			float aspectRatio = width / (float) height;
			if (aspectRatio > 0) {
				scaledWidth = 500;
				scaledHeight = (int) (scaledWidth / aspectRatio);
			} else {
				scaledHeight = 500;
				scaledWidth = (int) (scaledHeight * aspectRatio);
			}

			temp4 = Bitmap.createScaledBitmap(bmp4, scaledWidth, scaledHeight, true);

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
 * Fifth range, 4*Segment to 5*Segment-1. Together the five ranges fill Address5 from 0 to
 * 5*Segment-1 with no gap or overlap.
 */
class ExtractFrames5 extends AsyncTask<String, Integer, String> {

@Override
protected String doInBackground(String... args) {

	int i = 0;
	for (i = Segment+Segment+Segment+Segment; i < Segment+Segment+Segment+Segment+Segment; i++) {
		
		bmp5= med5.getFrameAtTime(i * 80000,
				FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
		File file = new File(ScreenDIR, "sketchpad5_" + i + ".png");
		Address5[i] = file.getAbsolutePath();
		try {
			fOut5 = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			failed = true;
			break;
		}

		int scaledWidth;
		int scaledHeight;
		int width = bmp5.getWidth();
		int height = bmp5.getHeight();

		float aspectRatio = width / (float) height;
		if (aspectRatio > 0) {
			scaledWidth = 500;
			scaledHeight = (int) (scaledWidth / aspectRatio);
		} else {
			scaledHeight = 500;
			scaledWidth = (int) (scaledHeight * aspectRatio);
		}

		temp5 = Bitmap.createScaledBitmap(bmp5, scaledWidth, scaledHeight, true);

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
	 * Each task calls this when it finishes, and it acts only on the fifth call. At that point
	 * every task has ended and the dialog is dismissed. If a frame file could not be written, the
	 * screen says so and ends; else every frame range has been written and the next screen is
	 * started exactly once.
	 */
	public void MoveIt() {


		if (ready == 5) {
            
			// Dismissed before both outcomes, since each of them ends with finish.
			pDialog.dismiss();
			if (failed) {
				manager.cancel(11);
				Toast.makeText(this, "Could not make the collage", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			// The next screen receives every value read in onCreate, plus Array5 with the new
			// frame paths.
			Bundle basket = new Bundle();
			basket.putStringArray("Array1", Address1);
			basket.putStringArray("Array2", Address2);
			basket.putStringArray("Array3", Address3);
			basket.putStringArray("Array4", Address4);
			basket.putStringArray("Array5", Address5);
			basket.putInt("audio", Audio);
			basket.putInt("code", Code);
			basket.putString("Link1", video1);
			basket.putString("Link2", video2);
			basket.putString("Link3", video3);
			basket.putString("Link4", video4);
			basket.putString("Link5", video5);
			basket.putInt("Length3", Length3);
			basket.putInt("Length2", Length2);
			basket.putInt("Length1", Length1);
			basket.putInt("Length4", Length4);
			basket.putInt("Length5", Length5);

			Intent intent = new Intent(fifth.this, MovieMaker5.class);
			intent.putExtras(basket);
			manager.cancel(11);
			startActivity(intent);
			finish();
		}

	}
	 /**
	  * Posts the notification shown while the screen is in the background. setOngoing keeps it
	  * from being swiped away, and setAutoCancel(false) keeps a tap from clearing it.
	  */
	 private void showNotification() {
		 Notification.Builder builder = new Notification.Builder(this);
	        
	        builder.setAutoCancel(false);
	        builder.setTicker("Processing Video 5");
	        builder.setContentTitle("Processing Video 5");
	       
	        builder.setSmallIcon(R.drawable.a5);
	        builder.setOngoing(true);
	        builder.setNumber(100);
	        builder.build();
	        myNotication = builder.getNotification();
		    // Id 11 must match the cancel calls in MoveIt.
		    manager.notify(11, myNotication);
	        
	    }
	
	
}
