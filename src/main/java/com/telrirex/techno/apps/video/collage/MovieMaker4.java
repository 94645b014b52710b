/*
 * Builds a four-tile video collage from four sequences of frame images, then encodes the merged
 * frames into one MP4. onCreate reads the frame paths, the layout code and the clip lengths from
 * the intent, and derives Segment from the shortest of the first four lengths. It then starts five
 * background tasks, each merging its own range of frame indices into PNG collages whose paths land
 * in AddressFinal. Each task's completion increments ready on the main thread, and the fifth
 * completion makes makeMovie start MakeVideo. MakeVideo stamps text on each collage, converts it
 * to a jcodec Picture, encodes the frames in index order and hands the result and the clip links
 * to Mixer.
 */
package com.telrirex.techno.apps.video.collage;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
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

public class MovieMaker4 extends Activity{
	/**
	 * Code picks one of five collage layouts, 41 to 45. Segment is the number of frame indices
	 * that each of the five merge tasks handles.
	 */
	int Audio, Code, Length1, Length2, Length3, Length4, Length5, Segment;
	ProgressBar progressBar1;
	String Final, video1 , video2, video3,video4, videoFinal;
	Notification myNotication;
	NotificationManager manager;
	private ProgressDialog pDialog;
	/**
	 * onCreate replaces these with the arrays passed in the intent. Each one must hold at least 5
	 * * Segment paths, because the merge tasks read indices 0 through 5 * Segment - 1.
	 */
	public String[] Address1= new String[5000];
	public String[] Address2= new String[5000];
	public String[] Address3= new String[5000];
	public String[] Address4= new String[5000];
	/**
	 * The combineImages methods fill this with the PNG path of each merged frame, at that frame's
	 * index. Its 5000 slots mean 5 * Segment can be at most 5000.
	 */
	public String[] AddressFinal= new String[5000];
	/**
	 * ready counts the merge tasks that have finished. It is only changed in onPostExecute, which
	 * runs on the main thread, so the increments never overlap.
	 */
	int ready=0, LengthFinal=0;
	/**
	 * These four tasks are created along with the activity and get no progress bar. Only the first
	 * task, built in DivideTask, drives the bar and the dialog.
	 */
	MergeFrames2 mergeTask2 = new MergeFrames2();
	MergeFrames3 mergeTask3 = new MergeFrames3();
	MergeFrames4 mergeTask4 = new MergeFrames4();
	MergeFrames5 mergeTask5 = new MergeFrames5();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any exception here is printed and swallowed, for example a null gotBasketOne when the
		// intent has no extras. In that case no task starts and the activity only shows its
		// layout.
		try {
			setContentView(R.layout.movie_maker);
			Bundle gotBasketOne = getIntent().getExtras();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Audio = gotBasketOne.getInt("audio");
			Address1=gotBasketOne.getStringArray("Array1");
			Address2=gotBasketOne.getStringArray("Array2");
			Address3=gotBasketOne.getStringArray("Array3");
			Address4=gotBasketOne.getStringArray("Array4");
			video1 = gotBasketOne.getString("Link1");
			video2 =gotBasketOne.getString("Link2");
			video3=gotBasketOne.getString("Link3");
			video4 = gotBasketOne.getString("Link4");
			Code=gotBasketOne.getInt("code");
			Length1=gotBasketOne.getInt("Length1");
			Length2=gotBasketOne.getInt("Length2");
			Length3=gotBasketOne.getInt("Length3");
			Length4=gotBasketOne.getInt("Length4");
			Length5=gotBasketOne.getInt("Length5");
			manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			progressBar1 = (ProgressBar)findViewById(R.id.progressbar2);
			// LengthFinal becomes the smallest of Length1 to Length4. Length5 is read but takes no
			// part in this minimum.
			LengthFinal=Length1;
			if (LengthFinal > Length2)
			{LengthFinal=Length2;}
			if (LengthFinal > Length3)
			{LengthFinal=Length3;}
			if (LengthFinal > Length4)
			{LengthFinal=Length4;}
			// Segment = LengthFinal * 11 / 5 in integer arithmetic, and the five tasks together
			// cover 5 * Segment indices. For LengthFinal 20 that is 44 per task and 220 frames in
			// all; for 7 it is 15 per task and 75 frames, two fewer than 77. The bar's maximum is
			// Segment because only the first task reports progress.
			Segment=LengthFinal*11; Segment=Segment/5; progressBar1.setMax(Segment);
			DivideTask();} catch (Exception e) {e.printStackTrace();}
	}

	private void DivideTask(){
		try {
			// Only this task gets the progress bar and owns the merge dialog; the other four run
			// without any UI.
			MergeFrames mergeTask = new MergeFrames(progressBar1); 
			// THREAD_POOL_EXECUTOR lets the five tasks run in parallel instead of one after
			// another. Their index ranges do not overlap, so each AddressFinal slot and each
			// output PNG is written by a single task.
			mergeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			mergeTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			mergeTask3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			mergeTask4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			mergeTask5.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			// Notification 11 stays up during the merge. moveTaskToBack sends the task behind
			// other apps without finishing this activity, so the running tasks carry on.
			showNotification(); moveTaskToBack(true);
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Merges indices 0 to Segment - 1. It is the only merge task with UI work: it shows the dialog
	 * that makeMovie later dismisses and reports each index to the progress bar.
	 */
	class MergeFrames extends AsyncTask<String, Integer, String>{
		ProgressBar myProgressBar;
		public MergeFrames(ProgressBar target){myProgressBar = target;}
		protected void onPreExecute() {
			super.onPreExecute();
			// MakeVideo later reassigns pDialog; makeMovie dismisses this dialog before that
			// happens.
			pDialog = new ProgressDialog(MovieMaker4.this); pDialog.setMessage("Combining Videos. Please wait...");
			pDialog.setIndeterminate(false); pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// ARGB_8888 asks the decoder for 32-bit pixels, the same config the collage canvases
			// use.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			for (int p=0; p< Segment; p++)
			{
				// Progress is published before the frame is processed, so the bar shows p while
				// frame p is being merged and stops at Segment - 1.
				publishProgress(p);
				// The four frames with the same index, one from each clip, form one collage. A
				// path that cannot be decoded yields null, and the getWidth call below then throws
				// out of doInBackground.
				Bitmap bitmap1 = BitmapFactory.decodeFile(Address1[p], options);
				Bitmap bitmap2 = BitmapFactory.decodeFile(Address2[p], options);
				Bitmap bitmap3 = BitmapFactory.decodeFile(Address3[p], options);
				Bitmap bitmap4 = BitmapFactory.decodeFile(Address4[p], options);
				int width = bitmap1.getWidth();  int height = bitmap1.getHeight();
				// The casts make the division floating point; integer division would give 1 for a
				// 1280x720 frame instead of 1.778.
				float bitmapRatio = (float)width / (float) height;
				int Fixed=500;
				// A decoded image's ratio is positive, so the width is fixed at 500 and the height
				// follows the ratio. A 1280x720 frame gives a ratio of 1.778 and a 500x281 tile.
				if (bitmapRatio > 0) {width = Fixed; height = (int) (width / bitmapRatio);} 
				else {height = Fixed; width = (int) (height * bitmapRatio);}
				Bitmap Tempbitmap1= Bitmap.createScaledBitmap(bitmap1, width, height, true);

				// Each of the other tiles is scaled the same way, from its own aspect ratio.
				int width2=bitmap2.getWidth(); int height2=bitmap2.getHeight();
				bitmapRatio = (float)width2 / (float) height2;
				Fixed=500;
				if (bitmapRatio > 0) {width = Fixed; height = (int) (width / bitmapRatio);} 
				else {height = Fixed; width = (int) (height * bitmapRatio);}
				Bitmap Tempbitmap2= Bitmap.createScaledBitmap(bitmap2, width, height, true);

				int width3=bitmap3.getWidth(); int height3=bitmap3.getHeight();
				bitmapRatio = (float)width3 / (float) height3;
				Fixed=500;
				if (bitmapRatio > 0) {width = Fixed; height = (int) (width / bitmapRatio);} 
				else {height = Fixed; width = (int) (height * bitmapRatio);}
				Bitmap Tempbitmap3= Bitmap.createScaledBitmap(bitmap3, width, height, true);

				int width4=bitmap4.getWidth(); int height4=bitmap4.getHeight();
				bitmapRatio = (float)width4 / (float) height4;
				Fixed=500;
				if (bitmapRatio > 0) {width = Fixed; height = (int) (width / bitmapRatio);} 
				else {height = Fixed; width = (int) (height * bitmapRatio);}
				Bitmap Tempbitmap4= Bitmap.createScaledBitmap(bitmap4, width, height, true);

				// Code selects the layout. For any other value nothing is drawn and
				// AddressFinal[p] is left unset.
				if (Code==41){	combineImages1(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }
				else if (Code==42){combineImages2(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }
				else if (Code==43){combineImages3(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }
				else if (Code==44){combineImages4(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }
				else if (Code==45){combineImages5(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }

				// The source frames are deleted once they are merged; from here on, the collage
				// PNG is the only copy of frame p.
				File file1= new File(Address1[p]); DeleteRecursive(file1);
				File file2= new File(Address2[p]); DeleteRecursive(file2);
				File file3= new File(Address3[p]); DeleteRecursive(file3);
				File file4= new File(Address4[p]); DeleteRecursive(file4);
				// Recycling all eight bitmaps on each pass frees their pixel memory before the
				// next index, since five tasks may each hold up to eight at once.
				bitmap1.recycle(); bitmap2.recycle(); bitmap3.recycle();
				bitmap4.recycle(); Tempbitmap1.recycle(); Tempbitmap2.recycle();
				Tempbitmap3.recycle(); Tempbitmap4.recycle();
			}
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			myProgressBar.setProgress(progress[0]);
		}

		/**
		 * Runs on the main thread after doInBackground returns; makeMovie acts only once all five
		 * tasks have counted in.
		 */
		protected void onPostExecute(String result) {
			ready +=1;
			makeMovie();}
	}

	/**
	 * Does the same merge as MergeFrames over indices Segment to 2 * Segment - 1, without progress
	 * or a dialog.
	 */
	class MergeFrames2 extends AsyncTask<String, Integer, String>{
		protected String doInBackground(String... args) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			for (int p=Segment; p<Segment+Segment; p++)
			{
				Bitmap bitmap1 = BitmapFactory.decodeFile(Address1[p], options);
				Bitmap bitmap2 = BitmapFactory.decodeFile(Address2[p], options);
				Bitmap bitmap3 = BitmapFactory.decodeFile(Address3[p], options);
				Bitmap bitmap4 = BitmapFactory.decodeFile(Address4[p], options);

				int width = bitmap1.getWidth();  int height = bitmap1.getHeight();
				float bitmapRatio = (float)width / (float) height;
				int Fixed=500;
				if (bitmapRatio > 0) {width = Fixed; height = (int) (width / bitmapRatio);} 
				else {height = Fixed; width = (int) (height * bitmapRatio);}
				Bitmap Tempbitmap1= Bitmap.createScaledBitmap(bitmap1, width, height, true);

				int width2=bitmap2.getWidth(); int height2=bitmap2.getHeight();
				bitmapRatio = (float)width2 / (float) height2;
				Fixed=500;
				if (bitmapRatio > 0) {width = Fixed; height = (int) (width / bitmapRatio);} 
				else {height = Fixed; width = (int) (height * bitmapRatio);}
				Bitmap Tempbitmap2= Bitmap.createScaledBitmap(bitmap2, width, height, true);

				int width3=bitmap3.getWidth(); int height3=bitmap3.getHeight();
				bitmapRatio = (float)width3 / (float) height3;
				Fixed=500;
				if (bitmapRatio > 0) {width = Fixed; height = (int) (width / bitmapRatio);} 
				else {height = Fixed; width = (int) (height * bitmapRatio);}
				Bitmap Tempbitmap3= Bitmap.createScaledBitmap(bitmap3, width, height, true);

				int width4=bitmap4.getWidth(); int height4=bitmap4.getHeight();
				bitmapRatio = (float)width4 / (float) height4;
				Fixed=500;
				if (bitmapRatio > 0) {width = Fixed; height = (int) (width / bitmapRatio);} 
				else {height = Fixed; width = (int) (height * bitmapRatio);}
				Bitmap Tempbitmap4= Bitmap.createScaledBitmap(bitmap4, width, height, true);

				if (Code==41){	combineImages1(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }
				else if (Code==42){combineImages2(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }
				else if (Code==43){combineImages3(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }
				else if (Code==44){combineImages4(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }
				else if (Code==45){combineImages5(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }

				File file1= new File(Address1[p]); DeleteRecursive(file1);
				File file2= new File(Address2[p]); DeleteRecursive(file2);
				File file3= new File(Address3[p]); DeleteRecursive(file3);
				File file4= new File(Address4[p]); DeleteRecursive(file4);
				bitmap1.recycle(); bitmap2.recycle(); bitmap3.recycle();
				bitmap4.recycle(); Tempbitmap1.recycle(); Tempbitmap2.recycle();
				Tempbitmap3.recycle(); Tempbitmap4.recycle();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			ready +=1;
			makeMovie();}
	}

	/**
	 * Covers indices 2 * Segment to 3 * Segment - 1 and otherwise works like MergeFrames2.
	 */
	class MergeFrames3 extends AsyncTask<String, Integer, String>{
		protected String doInBackground(String... args) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			for (int p=Segment+Segment; p<Segment+Segment+Segment; p++)
			{
				Bitmap bitmap1 = BitmapFactory.decodeFile(Address1[p], options);
				Bitmap bitmap2 = BitmapFactory.decodeFile(Address2[p], options);
				Bitmap bitmap3 = BitmapFactory.decodeFile(Address3[p], options);
				Bitmap bitmap4 = BitmapFactory.decodeFile(Address4[p], options);

				int width = bitmap1.getWidth();  int height = bitmap1.getHeight();
				float bitmapRatio = (float)width / (float) height;
				int Fixed=500;
				if (bitmapRatio > 0) {width = Fixed; height = (int) (width / bitmapRatio);} 
				else {height = Fixed; width = (int) (height * bitmapRatio);}
				Bitmap Tempbitmap1= Bitmap.createScaledBitmap(bitmap1, width, height, true);

				int width2=bitmap2.getWidth(); int height2=bitmap2.getHeight();
				bitmapRatio = (float)width2 / (float) height2;
				Fixed=500;
				if (bitmapRatio > 0) {width = Fixed; height = (int) (width / bitmapRatio);} 
				else {height = Fixed; width = (int) (height * bitmapRatio);}
				Bitmap Tempbitmap2= Bitmap.createScaledBitmap(bitmap2, width, height, true);

				int width3=bitmap3.getWidth(); int height3=bitmap3.getHeight();
				bitmapRatio = (float)width3 / (float) height3;
				Fixed=500;
				if (bitmapRatio > 0) {width = Fixed; height = (int) (width / bitmapRatio);} 
				else {height = Fixed; width = (int) (height * bitmapRatio);}
				Bitmap Tempbitmap3= Bitmap.createScaledBitmap(bitmap3, width, height, true);

				int width4=bitmap4.getWidth(); int height4=bitmap4.getHeight();
				bitmapRatio = (float)width4 / (float) height4;
				Fixed=500;
				if (bitmapRatio > 0) {width = Fixed; height = (int) (width / bitmapRatio);} 
				else {height = Fixed; width = (int) (height * bitmapRatio);}
				Bitmap Tempbitmap4= Bitmap.createScaledBitmap(bitmap4, width, height, true);

				if (Code==41){	combineImages1(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }
				else if (Code==42){combineImages2(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }
				else if (Code==43){combineImages3(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }
				else if (Code==44){combineImages4(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }
				else if (Code==45){combineImages5(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }

				File file1= new File(Address1[p]); DeleteRecursive(file1);
				File file2= new File(Address2[p]); DeleteRecursive(file2);
				File file3= new File(Address3[p]); DeleteRecursive(file3);
				File file4= new File(Address4[p]); DeleteRecursive(file4);
				bitmap1.recycle(); bitmap2.recycle(); bitmap3.recycle();
				bitmap4.recycle(); Tempbitmap1.recycle(); Tempbitmap2.recycle();
				Tempbitmap3.recycle();	Tempbitmap4.recycle();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			ready +=1;
			makeMovie();}
	}

	/**
	 * Covers indices 3 * Segment to 4 * Segment - 1 and otherwise works like MergeFrames2.
	 */
	class MergeFrames4 extends AsyncTask<String, Integer, String>{
		protected String doInBackground(String... args) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			for (int p=Segment+Segment+Segment; p<Segment+Segment+Segment+Segment; p++)
			{
				Bitmap bitmap1 = BitmapFactory.decodeFile(Address1[p], options);
				Bitmap bitmap2 = BitmapFactory.decodeFile(Address2[p], options);
				Bitmap bitmap3 = BitmapFactory.decodeFile(Address3[p], options);
				Bitmap bitmap4 = BitmapFactory.decodeFile(Address4[p], options);

				int width = bitmap1.getWidth();  int height = bitmap1.getHeight();
				float bitmapRatio = (float)width / (float) height;
				int Fixed=500;
				if (bitmapRatio > 0) {width = Fixed; height = (int) (width / bitmapRatio);} 
				else {height = Fixed; width = (int) (height * bitmapRatio);}
				Bitmap Tempbitmap1= Bitmap.createScaledBitmap(bitmap1, width, height, true);

				int width2=bitmap2.getWidth(); int height2=bitmap2.getHeight();
				bitmapRatio = (float)width2 / (float) height2;
				Fixed=500;
				if (bitmapRatio > 0) {width = Fixed; height = (int) (width / bitmapRatio);} 
				else {height = Fixed; width = (int) (height * bitmapRatio);}
				Bitmap Tempbitmap2= Bitmap.createScaledBitmap(bitmap2, width, height, true);

				int width3=bitmap3.getWidth(); int height3=bitmap3.getHeight();
				bitmapRatio = (float)width3 / (float) height3;
				Fixed=500;
				if (bitmapRatio > 0) {width = Fixed; height = (int) (width / bitmapRatio);} 
				else {height = Fixed; width = (int) (height * bitmapRatio);}
				Bitmap Tempbitmap3= Bitmap.createScaledBitmap(bitmap3, width, height, true);

				int width4=bitmap4.getWidth(); int height4=bitmap4.getHeight();
				bitmapRatio = (float)width4 / (float) height4;
				Fixed=500;
				if (bitmapRatio > 0) {width = Fixed; height = (int) (width / bitmapRatio);} 
				else {height = Fixed; width = (int) (height * bitmapRatio);}
				Bitmap Tempbitmap4= Bitmap.createScaledBitmap(bitmap4, width, height, true);

				if (Code==41){	combineImages1(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }
				else if (Code==42){combineImages2(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }
				else if (Code==43){combineImages3(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }
				else if (Code==44){combineImages4(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }
				else if (Code==45){combineImages5(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }

				File file1= new File(Address1[p]); DeleteRecursive(file1);
				File file2= new File(Address2[p]); DeleteRecursive(file2);
				File file3= new File(Address3[p]); DeleteRecursive(file3);
				File file4= new File(Address4[p]); DeleteRecursive(file4);
				bitmap1.recycle(); bitmap2.recycle(); bitmap3.recycle();
				bitmap4.recycle(); Tempbitmap1.recycle(); Tempbitmap2.recycle();
				Tempbitmap3.recycle();	Tempbitmap4.recycle();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			ready +=1;
			makeMovie();}
	}

	/**
	 * Covers indices 4 * Segment to 5 * Segment - 1, the last slice, so the highest index any
	 * merge task reads is 5 * Segment - 1.
	 */
	class MergeFrames5 extends AsyncTask<String, Integer, String>{
		protected String doInBackground(String... args) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			for (int p=Segment+Segment+Segment+Segment; p<Segment+Segment+Segment+Segment+Segment; p++)
			{
				Bitmap bitmap1 = BitmapFactory.decodeFile(Address1[p], options);
				Bitmap bitmap2 = BitmapFactory.decodeFile(Address2[p], options);
				Bitmap bitmap3 = BitmapFactory.decodeFile(Address3[p], options);
				Bitmap bitmap4 = BitmapFactory.decodeFile(Address4[p], options);

				int width = bitmap1.getWidth();  int height = bitmap1.getHeight();
				float bitmapRatio = (float)width / (float) height;
				int Fixed=500;
				if (bitmapRatio > 0) {width = Fixed; height = (int) (width / bitmapRatio);} 
				else {height = Fixed; width = (int) (height * bitmapRatio);}
				Bitmap Tempbitmap1= Bitmap.createScaledBitmap(bitmap1, width, height, true);

				int width2=bitmap2.getWidth(); int height2=bitmap2.getHeight();
				bitmapRatio = (float)width2 / (float) height2;
				Fixed=500;
				if (bitmapRatio > 0) {width = Fixed; height = (int) (width / bitmapRatio);} 
				else {height = Fixed; width = (int) (height * bitmapRatio);}
				Bitmap Tempbitmap2= Bitmap.createScaledBitmap(bitmap2, width, height, true);

				int width3=bitmap3.getWidth(); int height3=bitmap3.getHeight();
				bitmapRatio = (float)width3 / (float) height3;
				Fixed=500;
				if (bitmapRatio > 0) {width = Fixed; height = (int) (width / bitmapRatio);} 
				else {height = Fixed; width = (int) (height * bitmapRatio);}
				Bitmap Tempbitmap3= Bitmap.createScaledBitmap(bitmap3, width, height, true);

				int width4=bitmap4.getWidth(); int height4=bitmap4.getHeight();
				bitmapRatio = (float)width4 / (float) height4;
				Fixed=500;
				if (bitmapRatio > 0) {width = Fixed; height = (int) (width / bitmapRatio);} 
				else {height = Fixed; width = (int) (height * bitmapRatio);}
				Bitmap Tempbitmap4= Bitmap.createScaledBitmap(bitmap4, width, height, true);

				if (Code==41){	combineImages1(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }
				else if (Code==42){combineImages2(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }
				else if (Code==43){combineImages3(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }
				else if (Code==44){combineImages4(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }
				else if (Code==45){combineImages5(Tempbitmap1, Tempbitmap2, Tempbitmap3, Tempbitmap4, p); }

				File file1= new File(Address1[p]); DeleteRecursive(file1);
				File file2= new File(Address2[p]); DeleteRecursive(file2);
				File file3= new File(Address3[p]); DeleteRecursive(file3);
				File file4= new File(Address4[p]); DeleteRecursive(file4);
				bitmap1.recycle(); bitmap2.recycle(); bitmap3.recycle();
				Tempbitmap1.recycle(); Tempbitmap2.recycle();
				Tempbitmap3.recycle();
			}

			return null;
		}

		protected void onPostExecute(String result) {
			ready +=1;
			makeMovie();}
	}

	/**
	 * Layout 43 puts the first image stretched to the full collage width on top, with the other
	 * three side by side beneath it, offset 10 pixels below it.
	 */
	public Bitmap combineImages3(Bitmap c, Bitmap s, Bitmap d, Bitmap x, int p) { 
		// The canvas width is the sum of three tile widths, and its height is the top tile's
		// height plus one lower tile's height. With 500x281 tiles that is 1500x562.
		int width = 0, height = 0; Bitmap cs = null;
		width = c.getWidth()+s.getWidth()+d.getWidth();
		height = (c.getHeight()) + (s.getHeight());
		cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas comboImage = new Canvas(cs);
		// The top tile is stretched horizontally to the full width and keeps its height, so it
		// spans all three lower tiles. Passing false for filter gives nearest-neighbour scaling.
		Bitmap bitmap = Bitmap.createScaledBitmap(c, width, c.getHeight(), false);
		// Fills with opaque, almost black, so any gaps between tiles show that colour.
		comboImage.drawARGB(255, 0, 0, 10);
		comboImage.drawBitmap(bitmap, 0f, 0f, null);
		comboImage.drawBitmap(s, 0f, bitmap.getHeight()+10, null);
		comboImage.drawBitmap(d, s.getWidth()+10, bitmap.getHeight()+10, null);
		// The x position of the third lower tile is d's width twice plus 20. With equal 500-wide
		// tiles that is 1020, which leaves a 10-pixel gap after the second tile at 510.
		comboImage.drawBitmap(x, d.getWidth()+20+d.getWidth(),bitmap.getHeight()+10 , null);

		String tmpImg = "";
		// Each collage is named after its frame index, so the parallel tasks never write the same
		// file. Nothing here creates the Screens directory, so opening the stream fails unless it
		// already exists.
		tmpImg = "/sdcard/Screens/"+p+".png";

		OutputStream os = null; Log.v("Collage", "Making Collage");
		try {
			os = new FileOutputStream(tmpImg);
			// The path is recorded before compress runs. A failed open therefore leaves the slot
			// unset, while a failure after the open still leaves the slot pointing at the file.
			AddressFinal[p]=tmpImg;
			// PNG is lossless, so the quality value 30 has no effect on the output.
			cs.compress(Bitmap.CompressFormat.PNG, 30, os);
			os.close();
		} catch (IOException e) {
			// A failure is only logged and the bitmap is still returned; the merge tasks ignore
			// the returned value.
			Log.e("combineImages", "problem combining images", e);
		}
		return cs;
	}

	/**
	 * Layout 41 is a two-by-two grid, with c and s on top and d and x below. Each right or lower
	 * tile is offset 10 pixels from the one before it. The canvas is c plus s wide and c plus d
	 * high, so four 500x281 tiles give 1000x562.
	 */
	public Bitmap combineImages1(Bitmap c, Bitmap s, Bitmap d, Bitmap x, int p) {
		int width = 0, height = 0; Bitmap cs = null;
		width = c.getWidth() + s.getWidth();
		height = (c.getHeight()) + (d.getHeight());
		cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas comboImage = new Canvas(cs);
		// The background colour shows through the 10-pixel gaps between the tiles.
		comboImage.drawARGB(255, 0, 0, 10);
		comboImage.drawBitmap(c, 0f, 0f, null);
		comboImage.drawBitmap(s, c.getWidth()+10, 0f, null);
		comboImage.drawBitmap(d, 0f, c.getHeight()+10, null);
		comboImage.drawBitmap(x, d.getWidth()+10, c.getHeight()+10, null);

		String tmpImg = "";
		tmpImg = "/sdcard/Screens/"+p+".png";

		OutputStream os = null; Log.v("Collage", "Making Collage");
		try {
			os = new FileOutputStream(tmpImg);
			AddressFinal[p]=tmpImg;
			cs.compress(Bitmap.CompressFormat.PNG, 30, os);
			os.close();
		} catch (IOException e) {
			Log.e("combineImages", "problem combining images", e);
		}
		return cs;
	}

	/**
	 * Layout 42 puts c, s and d in a row across the top with 10-pixel gaps and stretches x to the
	 * full width beneath them. With 500x281 tiles the canvas is 1500x562, and x becomes 1500x281.
	 */
	public Bitmap combineImages2(Bitmap c, Bitmap s, Bitmap d, Bitmap x, int p) { 
		int width = 0, height = 0;
		Bitmap cs = null;
		width = c.getWidth() + s.getWidth() + d.getWidth();
		height = c.getHeight()+ s.getHeight();
		cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Stretching x to the full width keeps its own height, so the bottom row is as tall as x.
		Bitmap bitmap = Bitmap.createScaledBitmap(x, width, x.getHeight(), false);

		Canvas comboImage = new Canvas(cs);
		comboImage.drawARGB(255, 0, 0, 10);
		comboImage.drawBitmap(c, 0f, 0f, null);
		comboImage.drawBitmap(s, c.getWidth()+10, 0f, null);
		// d starts after c, s and two 10-pixel gaps, which is 500 + 20 + 500 = 1020 for 500-wide
		// tiles.
		comboImage.drawBitmap(d, c.getWidth()+20+s.getWidth(), 0f, null);
		comboImage.drawBitmap(bitmap, 0f,c.getHeight()+10, null);


		String tmpImg = "";
		tmpImg = "/sdcard/Screens/"+p+".png";

		OutputStream os = null; Log.v("Collage", "Making Collage");
		try {
			os = new FileOutputStream(tmpImg);
			AddressFinal[p]=tmpImg;
			cs.compress(Bitmap.CompressFormat.PNG, 30, os);
			os.close();
		} catch (IOException e) {
			Log.e("combineImages", "problem combining images", e);
		}
		return cs;
	}

	/**
	 * Layout 44 turns c into a tall left column and stacks s, d and x on the right. The width is
	 * c's height plus s's width, and the height is the sum of the c, s and d heights; with 500x281
	 * tiles that is 781x843.
	 */
	public Bitmap combineImages4(Bitmap c, Bitmap s, Bitmap d, Bitmap x, int p) {
		int width = 0, height = 0; Bitmap cs = null;
		width = c.getHeight() + s.getWidth();
		height = (c.getHeight()+ s.getHeight()+ d.getHeight());
		cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas comboImage = new Canvas(cs);

		// c is resized to c.getHeight() wide and the full canvas height, a 281x843 column for a
		// 500x281 tile, so it does not keep its aspect ratio.
		Bitmap bitmap = Bitmap.createScaledBitmap(c, c.getHeight(), height, false);
		// There is no background fill in this layout. The new bitmap starts fully transparent, so
		// any pixel no tile covers stays zero.
		comboImage.drawBitmap(bitmap, 0f, 0f, null);
		comboImage.drawBitmap(s, bitmap.getWidth(), 0f, null);
		comboImage.drawBitmap(d, bitmap.getWidth(), s.getHeight(), null);
		// x is placed at twice s's height, which lines up directly under d when s and d are the
		// same height.
		comboImage.drawBitmap(x, bitmap.getWidth(), s.getHeight()+ s.getHeight(), null);
		String tmpImg = "";
		tmpImg = "/sdcard/Screens/"+p+".png";

		OutputStream os = null; Log.v("Collage", "Making Collage");
		try {
			os = new FileOutputStream(tmpImg);
			AddressFinal[p]=tmpImg;
			cs.compress(Bitmap.CompressFormat.PNG, 30, os);
			os.close();
		} catch (IOException e) {
			Log.e("combineImages", "problem combining images", e);
		}
		return cs;
	}

	/**
	 * Layout 45 stacks c, s and d down the left, each placed at a multiple of c's height, and
	 * makes x a full-height column on the right. The width is c's width plus d's height and the
	 * height is three times c's height; with 500x281 tiles that is 781x843.
	 */
	public Bitmap combineImages5(Bitmap c, Bitmap s, Bitmap d, Bitmap x, int p) {
		int width = 0, height = 0; Bitmap cs = null;
		width = c.getWidth() + d.getHeight();
		height = (c.getHeight() + c.getHeight() + c.getHeight());
		cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas comboImage = new Canvas(cs);
		// x is resized to x.getHeight() wide and the full height, 281x843 for a 500x281 tile,
		// which matches the column width when d and x share a height.
		Bitmap bitmap = Bitmap.createScaledBitmap(x, x.getHeight(), height, false);
		comboImage.drawBitmap(c, 0f, 0f, null);
		comboImage.drawBitmap(s, 0f, c.getHeight(), null);
		comboImage.drawBitmap(d, 0f, c.getHeight() + c.getHeight(), null);
		comboImage.drawBitmap(bitmap, c.getWidth(), 0f, null);
		String tmpImg = "";
		tmpImg = "/sdcard/Screens/"+p+".png";

		OutputStream os = null; Log.v("Collage", "Making Collage");
		try {
			os = new FileOutputStream(tmpImg);
			AddressFinal[p]=tmpImg;
			cs.compress(Bitmap.CompressFormat.PNG, 30, os);
			os.close();
		} catch (IOException e) {
			Log.e("combineImages", "problem combining images", e);
		}
		return cs;
	}

	/**
	 * Every merge task calls this when it finishes, and it does nothing until ready reaches 5. All
	 * the calls come on the main thread, so exactly one call sees that value.
	 */
	public void makeMovie() {
		try {
			// all five segment tasks have finished
			if (ready==5)
			{
				// This dismisses the dialog from MergeFrames before MakeVideo replaces pDialog
				// with its own.
				pDialog.dismiss();
				// Notification 11 from the merge is replaced by notification 12 for the encoding.
				manager.cancel(11);
				showNotification2();
				// execute() runs the encoder as a single task on AsyncTask's serial executor,
				// after the parallel merge.
				new MakeVideo(progressBar1).execute(); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}}

	/**
	 * Encodes collages 0 to 5 * Segment - 1 into /sdcard/output.mp4 in index order, so the frame
	 * order holds whichever merge task finished first.
	 */
	class MakeVideo extends AsyncTask<String, Integer, String>{
		ProgressBar myProgressBar;

		public MakeVideo(ProgressBar target){myProgressBar = target;}
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MovieMaker4.this); pDialog.setMessage("Making Final Video. Please wait...");
			pDialog.setIndeterminate(false); pDialog.setCancelable(false);
			pDialog.show();
			// The bar now spans every frame, not just the first task's slice.
			progressBar1.setMax(Segment+Segment+Segment+Segment+Segment);
		}

		protected String doInBackground(String... args) {
			try {
				File destDir = new File("/sdcard/");
				File file= new File(destDir, "output.mp4");
				// videoFinal and Final both hold the same output path; videoFinal is the one
				// returned and passed on.
				videoFinal = file.getAbsolutePath();
				SequenceEncoder1 enc = new SequenceEncoder1(file);
				Final=file.getAbsolutePath();

				for (int p=0; p<Segment+Segment+Segment+Segment+Segment; p++) 
				{
					publishProgress(p);
					Log.v("Encoding video", "Video encoding");	
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					Bitmap bitmap1 = BitmapFactory.decodeFile(AddressFinal[p], options);
					// drawTextToBitmap returns null if drawing throws, or if the frame is missing.
					// fromBitmap then fails on that null, and the video is reported as not made.
					Bitmap Overlay = drawTextToBitmap(getApplication(), bitmap1, "videocollage.example");
					// Each stamped collage is converted to an RGB Picture and passed to the
					// encoder as the next frame.
					enc.encodeNativeFrame(fromBitmap(Overlay));
					// Each collage PNG is deleted right after it is encoded. A failure midway
					// therefore leaves the earlier frames gone and the later ones still on disk.
					File frameFile= new File(AddressFinal[p]);DeleteRecursive(frameFile);	
				}
				// finish is reached only after every frame has been passed on; any exception in
				// the loop skips it.
				enc.finish();} 
			catch (Exception e) { e.printStackTrace(); return null; }
			return videoFinal;}

		protected void onProgressUpdate(Integer... progress) {
			myProgressBar.setProgress(progress[0]);
		}

		/**
		 * The finished video path and the original clip links are passed on to Mixer, and this
		 * activity closes. A video that could not be made is not passed on.
		 */
		protected void onPostExecute(String result) {
			// The encoding dialog and notification 12 are cleared whether the video was made or
			// not.
			pDialog.dismiss();
			manager.cancel(12);
			if (result == null) {Toast.makeText(MovieMaker4.this, "Could not make the collage", Toast.LENGTH_LONG).show(); finish(); return;}
			Bundle dataBundle = new Bundle();
			dataBundle.putString("VideoFinal", videoFinal);
			dataBundle.putInt("audio", Audio);
			dataBundle.putString("Link1", video1);
			dataBundle.putString("Link2", video2);
			dataBundle.putString("Link3", video3);
			dataBundle.putString("Link4", video4);
			// Mixer receives the output path, the audio value and the four clip links; none of the
			// frame path arrays go with them.
			Intent intent = new Intent(MovieMaker4.this, Mixer.class);
			intent.putExtras(dataBundle);
			startActivity(intent);
			// The activity finishes after starting Mixer, so going back does not return here.
			finish();
		}
	}

	/**
	 * Allocates an RGB Picture the size of the bitmap and fills it from the bitmap's pixels. A
	 * null bitmap makes src.getWidth() throw.
	 */
	public Picture fromBitmap(Bitmap src) {
		Picture dst = Picture.create(src.getWidth(), src.getHeight(),ColorSpace.RGB); fromBitmap(src, dst);
		return dst;
	}

	/**
	 * Unpacks each ARGB pixel into three ints, red, green and blue, in row-major order in plane 0,
	 * and drops the alpha. For 0xFF336699 that gives 51, 102, 153. Plane 0 must hold at least 3 *
	 * width * height ints.
	 */
	public void fromBitmap(Bitmap src, Picture dst) {
		int[] dstData = dst.getPlaneData(0); int[] packed = new int[src.getWidth() * src.getHeight()];
		// getPixels copies the whole bitmap with a stride equal to its width, so row i starts at i
		// * width in packed.
		src.getPixels(packed, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		// srcOff advances by one per pixel and dstOff by three, so both follow the same pixel; i
		// only counts rows.
		for (int i = 0, srcOff = 0, dstOff = 0; i < src.getHeight(); i++) 
		{for (int j = 0; j < src.getWidth(); j++, srcOff++, dstOff += 3) 
		{
			int rgb = packed[srcOff]; dstData[dstOff] = (rgb >> 16) & 0xff; dstData[dstOff + 1] = (rgb >> 8) & 0xff; dstData[dstOff + 2] = rgb & 0xff;
			}
		}
	}

	/**
	 * Posts ongoing notification 11 for the merge, which makeMovie cancels by that id. Any failure
	 * is printed and ignored.
	 */
	private void showNotification() {
		try {
			Notification.Builder builder = new Notification.Builder(MovieMaker4.this);
			builder.setAutoCancel(false); builder.setTicker("Merging Images"); builder.setContentTitle("Video Collage...Merging Images");
			builder.setSmallIcon(R.drawable.m); builder.setOngoing(true); builder.setNumber(100); builder.build();
			myNotication = builder.getNotification(); manager.notify(11, myNotication);
		} catch (Exception e) {
			e.printStackTrace();}
	}

	/**
	 * Works like showNotification but uses id 12, which MakeVideo.onPostExecute cancels.
	 */
	private void showNotification2() {
		try {
			Notification.Builder builder = new Notification.Builder(MovieMaker4.this);
			builder.setAutoCancel(false); builder.setTicker("Making Final Video"); builder.setContentTitle("Video Collage...Making Final Video");
			builder.setSmallIcon(R.drawable.f); builder.setOngoing(true); builder.setNumber(100); builder.build();
			myNotication = builder.getNotification(); manager.notify(12, myNotication);
		} catch (Exception e) {
			e.printStackTrace();}
	}

	/**
	 * Deletes the children before their directory, since File.delete removes only empty
	 * directories. The result of delete is ignored. An exception, such as a null from listFiles,
	 * is printed and ends only the call in which it happens.
	 */
	public static void DeleteRecursive(File fileOrDirectory) {
		try {
			if (fileOrDirectory.isDirectory())
				for (File child : fileOrDirectory.listFiles())
					DeleteRecursive(child);
			fileOrDirectory.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a mutable copy of get with mText drawn in white over a dark grey shadow, or null if
	 * anything throws, including a null get. The copy is needed because a Canvas can only draw
	 * into a mutable bitmap.
	 */
	public Bitmap drawTextToBitmap(Context mContext, Bitmap get, String mText) {  
		Bitmap bitmap = null;
		try{
			Resources resources = mContext.getResources();
			final float scale = resources.getDisplayMetrics().density;

			Bitmap bitmap1 = get;
			Bitmap.Config bitmapConfig =bitmap1.getConfig();
			if(bitmapConfig == null) {
				bitmapConfig = Bitmap.Config.ARGB_8888;
			}
			bitmap= bitmap1.copy(bitmapConfig, true);

			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.rgb(255, 255, 255));
			int textSize= 10;
			// The text size is 10 scaled by the display density, so 20 pixels at density 2.
			paint.setTextSize((int) (textSize * scale));
			paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);
			Rect bounds = new Rect();
			paint.getTextBounds(mText, 0, mText.length(), bounds);
			// The anchor is a quarter of the leftover width and a quarter of the height plus the
			// text height, and both are then multiplied by the density. On a 1000x562 collage with
			// 200x15 text bounds and density 2, x = 200 and y = 144, so the text is drawn at 400,
			// 288.
			int x = (get.getWidth() - bounds.width())/4;
			int y = (get.getHeight() + bounds.height())/4;

			// drawText treats y as the text baseline, so the text sits just above that point.
			canvas.drawText(mText, x * scale, y * scale, paint);   
		}catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}

}
