/*
 * Turns the video passed in as Link3 into a numbered run of scaled PNG stills, then passes every
 * received extra, plus the list of still paths, to the next screen. onCreate reads the extras.
 * initUIControls splits the frame range into five equal segments and starts five AsyncTasks in
 * parallel, one per segment, each with its own retriever, bitmaps and output stream. Each task
 * fills its own slice of Address3 and, when it finishes, increments ready on the UI thread. MoveIt
 * waits until ready reaches 5, then either shows a toast if a file could not be opened or starts
 * the next activity.
 */
package com.telrirex.techno.apps.video.collage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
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

public class third extends Activity {

	private static final String TAG = "third";

	NotificationManager manager;
	Notification myNotication;

	MediaMetadataRetriever metaRetriver;

	/**
	 * Address1 and Address2 are replaced in onCreate by the intent's arrays and only passed on.
	 * Address3 is filled by the tasks, with slot i holding the path of frame i, so 5 * Segment
	 * must fit in its 5000 slots.
	 */
	@SuppressLint("SdCardPath")
	public String[] Address1 = new String[5000];
	public String[] Address2 = new String[5000];
	public String[] Address3 = new String[5000];

	boolean useMMDR = false;

	/**
	 * Only Length3 drives the extraction; the other lengths are read and forwarded unchanged.
	 */
	int Length1, Length2, Length3, Length4, Length5;
	int Audio;
	/**
	 * Code picks the next screen in MoveIt: values 31 through 36 go to MovieMaker3, and any other
	 * value goes to fourth.
	 */
	int Code;
	/**
	 * The number of frames each of the five tasks handles. It is set once in initUIControls before
	 * any task starts.
	 */
	int Segment;
	/**
	 * Each task has its own stream field, so tasks running at the same time never write through
	 * the same field.
	 */
	FileOutputStream fOut = null;
	FileOutputStream fOut2 = null;
	FileOutputStream fOut3 = null;
	FileOutputStream fOut4 = null;
	FileOutputStream fOut5 = null;
	Bitmap bmp1;
	Bitmap bmp2;
	Bitmap bmp3;
	Bitmap bmp4;
	Bitmap bmp5;

	Bitmap temp4;
	Bitmap temp5;

	Bitmap temp;
	Bitmap temp2;
	Bitmap temp3;
	Bitmap bitmap1;
	Bitmap bitmap2;
	Bitmap bitmap3;

	/**
	 * These four tasks are created with the activity. An AsyncTask can execute only once, so they
	 * run a single time per activity instance.
	 */
	ExtractFrames2 frameTask2 = new ExtractFrames2();
	ExtractFrames3 frameTask3 = new ExtractFrames3();
	ExtractFrames4 frameTask4 = new ExtractFrames4();
	ExtractFrames5 frameTask5 = new ExtractFrames5();
	/**
	 * Counts finished tasks. It is changed only in onPostExecute, which runs on the UI thread, so
	 * the five increments are serialized.
	 */
	int ready = 0;
	/**
	 * Set from a background thread when an output file cannot be opened. MoveIt reads it only
	 * after all five tasks have posted.
	 */
	boolean failed;

	private ProgressDialog pDialog;
	private Button mButton = null;

	int count = 0;
	ProgressBar progressBar1;
	TextView txt1, txt2, txt3;

	File ScreenDIR = new File("/sdcard/Screens/");
	/**
	 * There is one retriever per task because the tasks run concurrently. Each task releases its
	 * own retriever when its loop ends.
	 */
	FFmpegMediaMetadataRetriever med = new FFmpegMediaMetadataRetriever();
	FFmpegMediaMetadataRetriever med2 = new FFmpegMediaMetadataRetriever();
	FFmpegMediaMetadataRetriever med3 = new FFmpegMediaMetadataRetriever();
	FFmpegMediaMetadataRetriever med4 = new FFmpegMediaMetadataRetriever();
	FFmpegMediaMetadataRetriever med5 = new FFmpegMediaMetadataRetriever();

	String video1, video2, video3, video4, video5;

	private ImageView mImageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		System.gc();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_page);

		// mkdir creates only the last directory level and returns false if the folder already
		// exists. The result is not checked, so a missing folder shows up later as a
		// FileNotFoundException that sets failed.
		ScreenDIR.mkdir();

		progressBar1 = (ProgressBar) findViewById(R.id.progressbar1);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// The activity must be started with these extras. A missing int key reads as 0 and a
		// missing string key reads as null.
		Bundle gotBasketOne = getIntent().getExtras();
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

		Audio = gotBasketOne.getInt("audio");
		Code = gotBasketOne.getInt("code");

		Address1 = gotBasketOne.getStringArray("Array1");
		Address2 = gotBasketOne.getStringArray("Array2");

		initUIControls();
	}

	private void initUIControls() {

		ExtractFrames frameTask = new ExtractFrames(progressBar1);

		// All five retrievers open the same video3 source; the other links are only forwarded.
		med.setDataSource(video3);

		med2.setDataSource(video3);
		med3.setDataSource(video3);
		med4.setDataSource(video3);
		med5.setDataSource(video3);

		// Each of the five tasks extracts one segment of frames
		Segment = (Length3 * 11);
		// Integer division drops the remainder. With Length3 = 20, 220 / 5 gives Segment 44 and
		// frames 0 to 219. With Length3 = 7, 77 / 5 gives 15, so 75 frames are taken and 2 are
		// skipped.
		Segment = Segment / 5;
		// Only the first task publishes progress, so the bar tracks that task's Segment frames
		// rather than the total.
		progressBar1.setMax(Segment);

		// The thread pool executor runs the five tasks side by side instead of one after another
		// on the serial default executor.
		frameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		frameTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		frameTask3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		frameTask4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		frameTask5.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		showNotification();
		// Notification 11 stays shown until MoveIt cancels it, while extraction continues with the
		// task in the background.
		moveTaskToBack(true);
	}

	public void MoveIt() {
		// The first four finished tasks return here at once; only the fifth call goes on.
		if (ready == 5)
		{
			// pDialog is created in ExtractFrames.onPreExecute. That runs on the UI thread
			// before executeOnExecutor returns, so it exists before any task can finish.
			pDialog.dismiss();
			// A set flag means at least one task stopped early, so some Address3 slots may be
			// empty.
			if (failed) {
				manager.cancel(11);
				Toast.makeText(this, "Could not make the collage", Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			// Every received extra is carried forward, and Address3 is added as Array3.
			Bundle basket = new Bundle();
			basket.putStringArray("Array1", Address1);
			basket.putStringArray("Array2", Address2);
			basket.putStringArray("Array3", Address3);

			basket.putInt("audio", Audio);
			basket.putInt("code", Code);

			basket.putString("Link1", video1);
			basket.putString("Link2", video2);
			basket.putString("Link3", video3);
			basket.putString("Link4", video4);
			basket.putString("Link5", video5);

			basket.putInt("Length5", Length5);
			basket.putInt("Length4", Length4);
			basket.putInt("Length3", Length3);
			basket.putInt("Length2", Length2);
			basket.putInt("Length1", Length1);
			if(Code == 31|| Code == 32 || Code == 33|| Code == 34|| Code == 35|| Code == 36)
			{
				Intent intent = new Intent(this, MovieMaker3.class);
				intent.putExtras(basket);
				manager.cancel(11);
				startActivity(intent);
				finish();
			}
			else{
			Intent intent = new Intent(this, fourth.class);
			intent.putExtras(basket);
			manager.cancel(11);
			startActivity(intent);
			finish();
			
			}
		}
	}

	// showNotification builds the ongoing Notification and issues it through
	// the Notification Manager.
	private void showNotification() {
		Notification.Builder builder1 = new Notification.Builder(this);
		builder1.setAutoCancel(false);
		builder1.setTicker("Processing Video 3");
		builder1.setContentTitle("Video Collage...Processing Video 3");
		builder1.setSmallIcon(R.drawable.a3);

		builder1.setOngoing(true);
		builder1.setNumber(100);

		myNotication = builder1.build();
		myNotication = builder1.getNotification();

		manager.notify(11, myNotication); // 11 identifies the notification
	}

	/**
	 * Handles frames 4 * Segment to 5 * Segment - 1, e.g. 176 to 219 when Segment is 44.
	 */
	class ExtractFrames5 extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... args) {
			for (int i = Segment + Segment + Segment + Segment; i < Segment + Segment + Segment
					+ Segment + Segment; i++) {

				// Frame i is taken at 80000 * i microseconds, so consecutive stills are 80 ms
				// apart. OPTION_CLOSEST takes the frame nearest that time, not just a sync frame.
				bmp5 = med5.getFrameAtTime(80000 * i,
						FFmpegMediaMetadataRetriever.OPTION_CLOSEST);

				File image = new File(ScreenDIR, "sketchpad3_" + i + ".png");
				// The path is stored before the file is opened, so the slot is set even for a
				// frame whose file then fails to open.
				Address3[i] = image.getAbsolutePath();

				try {
					fOut5 = new FileOutputStream(image);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					failed = true;
					// break ends only this task. It still releases its retriever and counts toward
					// ready, so MoveIt is still reached.
					break;

				} // create a file to write bitmap data

				int width = bmp5.getWidth();
				int height = bmp5.getHeight();

				float bitmapRatio = (float) width / (float) height;
				// A decoded frame has positive width and height, so this branch runs. Width
				// becomes 500 and height keeps the aspect ratio, e.g. 1280x720 gives a ratio of
				// 1.777… and a height of (int) 281.25 = 281.
				if (bitmapRatio > 0) {
					width = 500;
					height = (int) (width / bitmapRatio);
				} else {
					height = 500;
					width = (int) (height * bitmapRatio);
				}

				temp5 = Bitmap.createScaledBitmap(bmp5, width, height, true);

				// PNG is lossless, so a quality argument of 0 does not reduce image quality.
				temp5.compress(Bitmap.CompressFormat.PNG, 0, fOut5);

				// Both bitmaps are recycled right after writing to free their pixel memory before
				// the next frame is decoded.
				temp5.recycle();

				bmp5.recycle();

				try {
					fOut5.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					// Each file is closed inside the loop, so only one descriptor per task is open
					// at a time.
					fOut5.close();
				} catch (IOException e) {
					e.printStackTrace();
				} // end the operation to write to the folder
			}
			med5.release();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// This runs on the UI thread after doInBackground returns, including after a break.
			ready++;
			MoveIt();
		}
	}

	/**
	 * Handles frames 3 * Segment to 4 * Segment - 1, e.g. 132 to 175 when Segment is 44.
	 */
	class ExtractFrames4 extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... args) {
			for (int i = Segment + Segment + Segment; i < Segment + Segment + Segment
					+ Segment; i++) {

				bmp4 = med4.getFrameAtTime(80000 * i,
						FFmpegMediaMetadataRetriever.OPTION_CLOSEST);

				File image = new File(ScreenDIR, "sketchpad3_" + i + ".png");
				Address3[i] = image.getAbsolutePath();

				try {
					fOut4 = new FileOutputStream(image);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					failed = true;
					break;

				} // create a file to write bitmap data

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
				} // end the operation to write to the folder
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
	 * Handles frames 2 * Segment to 3 * Segment - 1, e.g. 88 to 131 when Segment is 44.
	 */
	class ExtractFrames3 extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... args) {
			for (int i = Segment + Segment; i < Segment + Segment + Segment; i++) {

				bmp3 = med3.getFrameAtTime(80000 * i,
						FFmpegMediaMetadataRetriever.OPTION_CLOSEST);

				File image = new File(ScreenDIR, "sketchpad3_" + i + ".png");
				Address3[i] = image.getAbsolutePath();

				try {
					fOut3 = new FileOutputStream(image);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					failed = true;
					break;

				} // create a file to write bitmap data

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
				} // end the operation to write to the folder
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
	 * Handles frames Segment to 2 * Segment - 1, e.g. 44 to 87 when Segment is 44.
	 */
	class ExtractFrames2 extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... args) {
			for (int i = Segment; i < Segment + Segment; i++) {

				bmp2 = med2.getFrameAtTime(80000 * i,
						FFmpegMediaMetadataRetriever.OPTION_CLOSEST);

				File image = new File(ScreenDIR, "sketchpad3_" + i + ".png");
				Address3[i] = image.getAbsolutePath();

				try {
					fOut2 = new FileOutputStream(image);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					failed = true;
					break;

				} // create a file to write bitmap data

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
				} // end the operation to write to the folder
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
	 * Handles frames 0 to Segment - 1, and alone drives the progress dialog and the progress bar.
	 */
	class ExtractFrames extends AsyncTask<String, Integer, String> {

		ProgressBar myProgressBar;

		public ExtractFrames(ProgressBar target) {
			myProgressBar = target;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(third.this);
			pDialog.setMessage("Processing video 3. Please wait...");
			pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled by the user; it stays up until MoveIt dismisses it
			// after the fifth task.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			for (int i = 0; i < Segment; i++) {
				// Progress is published before frame i is extracted, so the bar shows at most
				// Segment - 1 out of Segment.
				publishProgress(i);

				bmp1 = med.getFrameAtTime(80000 * i,
						FFmpegMediaMetadataRetriever.OPTION_CLOSEST);

				File image = new File(ScreenDIR, "sketchpad3_" + i + ".png");
				Address3[i] = image.getAbsolutePath();

				try {
					fOut = new FileOutputStream(image);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					failed = true;
					break;

				} // create a file to write bitmap data

				int width = bmp1.getWidth();
				int height = bmp1.getHeight();

				float bitmapRatio = (float) width / (float) height;
				if (bitmapRatio > 0) {
					width = 500;
					height = (int) (width / bitmapRatio);
				} else {
					height = 500;
					width = (int) (height * bitmapRatio);
				}

				temp = Bitmap.createScaledBitmap(bmp1, width, height, true);

				temp.compress(Bitmap.CompressFormat.PNG, 0, fOut);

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
				} // end the operation to write to the folder
			}
			// The retriever is released once after the loop, whether the loop ended normally or by
			// break.
			med.release();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Update the progress on UI here
			myProgressBar.setProgress(progress[0]);
		}

		/**
		 * After completing the background task, count it as ready and move on
		 * once all tasks are done
		 * **/
		@Override
		protected void onPostExecute(String result) {
			ready++;
			MoveIt();
		}
	}
}
