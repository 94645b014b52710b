/*
 * Extracts still frames from the second video of a collage and hands their file paths to the next
 * screen. onCreate reads the video links, lengths, audio and code extras. initUIControls then
 * splits the frame indices into five ranges and runs one AsyncTask per range on the thread pool,
 * each with its own FFmpegMediaMetadataRetriever opened on video2. Every task grabs a frame every
 * 80 ms, scales it to 500 pixels wide, writes it as a PNG under /sdcard/Screens and records the
 * path in Address2 at the frame's index. Each onPostExecute bumps the shared ready counter and
 * calls MoveIt, which acts only when ready reaches 5, either reporting failure or forwarding all
 * extras plus Address1 and Address2 to MovieMaker2 or third.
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
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class second extends Activity {

	private static final String TAG = "second";

	Notification myNotication;

	/**
	 * Address of video file.
	 */
	String video1, video2, video3, video4, video5;

	/**
	 * Routing value from the caller; MoveIt sends 21 and 22 to MovieMaker2 and every other value
	 * to third, and forwards it unchanged.
	 */
	int Code;

	/**
	 * Passed through to the next activity as the audio extra; not otherwise read here.
	 */
	int Audio;

	ProgressBar progressBar1;
	/**
	 * Number of frame indices in each task's range, Length2 * 11 / 5 with integer division; also
	 * the progress bar maximum.
	 */
	int Segment;

	Bitmap bmp1, bmp2, bmp3, bmp4, bmp5, temp, temp2, temp3, temp4, temp5;
	MediaMetadataRetriever metaRetriver;

	@SuppressLint("SdCardPath")
	public String[] Address1 = new String[5000];
	/**
	 * Frame paths indexed by frame number, filled concurrently by the five tasks; indices must
	 * stay below 5000, so 5 * Segment above 5000 throws ArrayIndexOutOfBoundsException in the last
	 * task.
	 */
	public String[] Address2 = new String[5000];

	boolean useMMDR = false;

	TextView txt1, txt2, txt3;
	Bitmap bitmap1, bitmap2, bitmap3;

	/**
	 * One output stream per task, so the five threads never reuse another task's stream.
	 */
	FileOutputStream fOut = null;
	FileOutputStream fOut2 = null;
	FileOutputStream fOut3 = null;
	FileOutputStream fOut4 = null;
	FileOutputStream fOut5 = null;

	/**
	 * Tasks for ranges two to five, created with the activity and started once in initUIControls,
	 * since an AsyncTask instance can only be executed once.
	 */
	ExtractFrames2 frameTask2 = new ExtractFrames2();
	ExtractFrames3 frameTask3 = new ExtractFrames3();
	ExtractFrames4 frameTask4 = new ExtractFrames4();
	ExtractFrames5 frameTask5 = new ExtractFrames5();

	/**
	 * Count of finished tasks; onPostExecute runs on the main thread, so the increments do not
	 * race, and MoveIt proceeds at 5.
	 */
	int ready = 0;
	/**
	 * Set by any task that cannot open its output file; checked only once all five have finished.
	 */
	boolean failed;

	private Button mButton = null;

	int Length3;
	int Length2;
	int Length1;
	int Length4;
	int Length5;

	int count = 0;

	/**
	 * Output folder for the extracted PNGs, created in onCreate; mkdir simply returns false if it
	 * already exists.
	 */
	File ScreenDIR = new File("/sdcard/Screens/");

	/**
	 * Progress dialog.
	 */
	private ProgressDialog pDialog;

	/**
	 * Five separate retrievers, one per task, all pointed at video2 in initUIControls so frames
	 * can be decoded in parallel; each is released by its own task when its loop ends.
	 */
	FFmpegMediaMetadataRetriever med = new FFmpegMediaMetadataRetriever();
	FFmpegMediaMetadataRetriever med2 = new FFmpegMediaMetadataRetriever();
	FFmpegMediaMetadataRetriever med3 = new FFmpegMediaMetadataRetriever();
	FFmpegMediaMetadataRetriever med4 = new FFmpegMediaMetadataRetriever();
	FFmpegMediaMetadataRetriever med5 = new FFmpegMediaMetadataRetriever();

	private ImageView mImageView = null;
	NotificationManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		System.gc();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loading_page);

		// The extras bundle must be non-null; every value read here is later copied into the
		// bundle MoveIt builds.
		Bundle extras = getIntent().getExtras();

		video1 = extras.getString("Link1");
		video2 = extras.getString("Link2");
		video3 = extras.getString("Link3");
		video4 = extras.getString("Link4");
		video5 = extras.getString("Link5");

		Length3 = extras.getInt("Length3");
		Length2 = extras.getInt("Length2");
		Length1 = extras.getInt("Length1");
		Length4 = extras.getInt("Length4");
		Length5 = extras.getInt("Length5");

		Audio = extras.getInt("audio");

		Code = extras.getInt("code");

		manager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		ScreenDIR.mkdir();

		progressBar1 = (ProgressBar) this.findViewById(R.id.progressbar1);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Address1 from the previous step replaces the empty 5000-slot array and is forwarded
		// untouched.
		Address1 = getIntent().getExtras().getStringArray("Array1");

		initUIControls();
	}

	/**
	 * Initializes the UI controls.
	 */
	private void initUIControls() {

		ExtractFrames frameTask = new ExtractFrames(progressBar1);

		// All five retrievers open the same file; each task reads a different time range from its
		// own instance.
		med.setDataSource(video2);
		med2.setDataSource(video2);
		med3.setDataSource(video2);
		med4.setDataSource(video2);
		med5.setDataSource(video2);

		// Example: Length2 = 10 gives 110 / 5 = 22, so task one handles indices 0 to 22 and tasks
		// two to five handle 22 to 43, 44 to 65, 66 to 87 and 88 to 109.
		Segment = (Length2 * 11);

		Segment = (Segment / 5);

		// Only the first task publishes progress, from 0 up to Segment, so this maximum matches
		// its loop.
		progressBar1.setMax(Segment);

		// THREAD_POOL_EXECUTOR lets the five tasks run at the same time rather than one after
		// another. executeOnExecutor calls onPreExecute on this thread before returning, so
		// pDialog exists before any task can finish.
		frameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		frameTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		frameTask3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		frameTask4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		frameTask5.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		showNotification();

		// Sends the task to the background; extraction continues, and the notification shows it is
		// running.
		moveTaskToBack(true);

	}

	public void MoveIt() {

		// Earlier completions return without doing anything; only the call that sees 5 dismisses
		// the dialog and moves on.
		if (ready == 5) {

			pDialog.dismiss();
			// If any task failed, no next screen is started and the user only gets a toast.
			if (failed) {
				manager.cancel(11);
				Toast.makeText(this, "Could not make the collage", Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			Bundle basket = new Bundle();
			basket.putStringArray("Array1", Address1);
			basket.putStringArray("Array2", Address2);

			basket.putString("Link1", video1);
			basket.putString("Link2", video2);
			basket.putString("Link3", video3);
			basket.putString("Link4", video4);
			basket.putString("Link5", video5);

			basket.putInt("code", Code);
			basket.putInt("audio", Audio);

			basket.putInt("Length3", Length3);
			basket.putInt("Length2", Length2);
			basket.putInt("Length1", Length1);
			basket.putInt("Length4", Length4);
			basket.putInt("Length5", Length5);

			// Both branches pass the same bundle and cancel the notification before starting the
			// next activity; they differ only in the target class.
			if (Code == 21 || Code == 22) {
				Intent intent = new Intent(this, MovieMaker2.class);

				intent.putExtras(basket);

				// clear the processing notification
				manager.cancel(11);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(this, third.class);

				intent.putExtras(basket);

				// clear the processing notification
				manager.cancel(11);
				startActivity(intent);
				finish();
			}
		}

	}

	class ExtractFrames extends AsyncTask<String, Integer, String> {

		ProgressBar myProgressBar;

		public ExtractFrames(ProgressBar target) {
			myProgressBar = target;
		}

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(second.this);
			pDialog.setMessage("Processing Video 2. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		/**
		 * Extracts and saves the frames of the first segment.
		 * */
		protected String doInBackground(String... args) {

			// Inclusive bound: this range has Segment + 1 indices, one more than each of the other
			// four tasks.
			for (int i = 0; i <= Segment; i++) {

				// Progress is reported before the frame is read, so the bar shows the index being
				// worked on.
				publishProgress(i);

				// Time is in microseconds: 80000 per index means one frame every 80 ms, so index
				// 22 reads the frame closest to 1.76 s.
				bmp1 = med.getFrameAtTime(i * 80000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);

				File file = new File(ScreenDIR, "sketchpad2_" + i + ".png");

				// The path is stored before the file is opened, so a slot can hold a path even
				// when opening fails.
				Address2[i] = file.getAbsolutePath();

				try {
					fOut = new FileOutputStream(file);
				} catch (FileNotFoundException e) {

					e.printStackTrace();
					failed = true;
					// Stops this task only; the other four keep running, and the failure is acted
					// on in MoveIt.
					break;
				}

				int width = bmp1.getWidth();
				int height = bmp1.getHeight();

				// For a 1920 x 1080 frame the ratio is about 1.778, giving a 500 x 281 image;
				// positive dimensions always take the first branch.
				float bitmapRatio = (float) width / (float) height;

				if (bitmapRatio > 0) {
					width = 500;
					height = (int) (width / bitmapRatio);
				} else {
					height = 500;
					width = (int) (height * bitmapRatio);
				}

				temp = Bitmap.createScaledBitmap(bmp1, width, height, true);

				// PNG is lossless, so the compressor ignores the quality argument 0.
				temp.compress(Bitmap.CompressFormat.PNG, 0, fOut);

				// Recycling both bitmaps each pass frees their pixel memory right away instead of
				// waiting for garbage collection.
				temp.recycle();
				bmp1.recycle();

				// Flush and close errors are only logged; the path stays in Address2 and the loop
				// continues.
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

			// Released after the loop, including when it ended through break.
			med.release();
			return null;

		}

		protected void onProgressUpdate(Integer... progress) {

			// Runs on the main thread, so updating the view here is allowed.
			myProgressBar.setProgress(progress[0]);
		}

		/**
		 * After completing background task, move on once all tasks are done
		 * **/
		protected void onPostExecute(String result) {
			// Runs on the main thread after doInBackground returns, even when the loop broke
			// early.
			ready++;
			MoveIt();
		}

	}

	class ExtractFrames2 extends AsyncTask<String, Integer, String> {

		/**
		 * Extracts and saves the frames of the second segment.
		 * */
		protected String doInBackground(String... args) {

			// Half-open range from Segment to 2 * Segment; same per-frame steps as the first task
			// but without progress updates.
			for (int i = Segment; i < Segment + Segment; i++) {

				bmp2 = med2.getFrameAtTime(i * 80000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);

				File file = new File(ScreenDIR, "sketchpad2_" + i + ".png");

				Address2[i] = file.getAbsolutePath();

				try {
					fOut2 = new FileOutputStream(file);
				} catch (FileNotFoundException e) {

					e.printStackTrace();
					failed = true;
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

		/**
		 * After completing background task, move on once all tasks are done
		 * **/
		protected void onPostExecute(String result) {
			ready++;
			MoveIt();
		}

	}

	class ExtractFrames3 extends AsyncTask<String, Integer, String> {

		/**
		 * Extracts and saves the frames of the third segment.
		 * */
		protected String doInBackground(String... args) {

			// Third range, from 2 * Segment up to but not including 3 * Segment, read through
			// med3.
			for (int i = Segment + Segment; i < Segment + Segment + Segment; i++) {

				bmp3 = med3.getFrameAtTime(i * 80000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);

				File file = new File(ScreenDIR, "sketchpad2_" + i + ".png");

				Address2[i] = file.getAbsolutePath();

				try {
					fOut3 = new FileOutputStream(file);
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

			med3.release();
			return null;

		}

		/**
		 * After completing background task, move on once all tasks are done
		 * **/
		protected void onPostExecute(String result) {
			ready++;
			MoveIt();
		}

	}

	class ExtractFrames4 extends AsyncTask<String, Integer, String> {

		/**
		 * Extracts and saves the frames of the fourth segment.
		 * */
		protected String doInBackground(String... args) {

			// Fourth range, from 3 * Segment up to 4 * Segment exclusive, read through med4.
			for (int i = Segment + Segment + Segment; i < Segment + Segment
					+ Segment + Segment; i++) {

				bmp4 = med4.getFrameAtTime(i * 80000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);

				File file = new File(ScreenDIR, "sketchpad2_" + i + ".png");

				Address2[i] = file.getAbsolutePath();

				try {
					fOut4 = new FileOutputStream(file);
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

			med4.release();
			return null;

		}

		/**
		 * After completing background task, move on once all tasks are done
		 * **/
		protected void onPostExecute(String result) {
			ready++;
			MoveIt();
		}

	}

	class ExtractFrames5 extends AsyncTask<String, Integer, String> {

		/**
		 * Extracts and saves the frames of the fifth segment.
		 * */
		protected String doInBackground(String... args) {

			// The last range ends before 5 * Segment; its highest index, 5 * Segment - 1, decides
			// whether Address2 is large enough.
			for (int i = Segment + Segment + Segment + Segment; i < Segment
					+ Segment + Segment + Segment + Segment; i++) {

				bmp5 = med5.getFrameAtTime(i * 80000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);

				File file = new File(ScreenDIR, "sketchpad2_" + i + ".png");

				Address2[i] = file.getAbsolutePath();

				try {
					fOut5 = new FileOutputStream(file);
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

		/**
		 * After completing background task, move on once all tasks are done
		 * **/
		protected void onPostExecute(String result) {
			ready++;
			MoveIt();
		}

	}

	/**
	 * Display a notification at the top of the screen.
	 */
	private void showNotification() {

		// The notification id 11 used below must match the cancel calls in MoveIt.
		Notification.Builder builder = new Notification.Builder(this);
		builder.setAutoCancel(false);
		builder.setTicker("Processing Video 2");
		builder.setContentTitle("Video Collage...Processing Video 2");
		builder.setSmallIcon(R.drawable.a2);
		// Ongoing and not auto-cancel, so the user cannot swipe it away; only MoveIt removes it.
		builder.setOngoing(true);

		builder.setNumber(100);
		builder.build();

		// getNotification supplies the notification that is posted below.
		myNotication = builder.getNotification();

		manager.notify(11, myNotication);
	}

}
