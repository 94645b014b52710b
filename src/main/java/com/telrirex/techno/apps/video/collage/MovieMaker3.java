/*
 * Builds a three-way video collage and encodes it to /sdcard/output.mp4. The caller's extras give
 * three arrays of frame image paths, their lengths and a layout code. Five AsyncTasks run in
 * parallel on the thread pool, each over its own block of frame indices. For each index they scale
 * the three frames to 500-px-wide tiles, draw them into one picture by the chosen layout, save it
 * as /sdcard/Screens/<i>.png and delete the source frames. Each task bumps the shared counter
 * ready when it finishes, and the fifth call to makeMovie starts MakeVideo. MakeVideo captions
 * each collage in index order, converts it to an RGB Picture, encodes it and then opens Mixer with
 * the result.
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
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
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

public class MovieMaker3 extends Activity{

	/**
	 * Address1–3 are replaced by the caller's arrays in onCreate, so their real sizes come from
	 * the extras. AddressFinal keeps its 5000 slots and is filled by index i in the combine
	 * methods, so frame indices must stay below 5000.
	 */
	public String[] Address1=new String[5000];
	public String[] Address2=new String[5000];
	public String[] Address3=new String[5000];
	public String[] AddressFinal=new String[5000];
	
	/**
	 * ready counts merge tasks that have finished, from 0 to 5. LengthFinal is the smallest of the
	 * three source lengths. Segment is the size of each task's index block. Code selects the
	 * collage layout, and Audio is only passed on to Mixer.
	 */
	int ready=0,Length1,Length2,Length3,LengthFinal=0,Audio,Code,Segment;
	
	/**
	 * videoFinal and Final both receive the output file path. Only videoFinal is returned by
	 * MakeVideo and sent on to Mixer.
	 */
	String video1,video2,video3,videoFinal,Final;
	
	/**
	 * manager posts and cancels notification 11 (merging) and 12 (final video), and myNotication
	 * holds whichever was built last.
	 */
	NotificationManager manager; Notification myNotication;
	/**
	 * Shared by both phases: MergeFrames puts its dialog here, makeMovie dismisses it, and
	 * MakeVideo then stores its own dialog here.
	 */
	private ProgressDialog pDialog;
	
	ProgressBar progressBar1;
	
	/**
	 * These four tasks are built along with the activity, and an AsyncTask instance can execute
	 * only once, so each activity instance starts them a single time. The first task is created
	 * later in DivideTask because it needs progressBar1, which exists only after setContentView.
	 */
	MergeFrames2 mergeTask2=new MergeFrames2();
	MergeFrames3 mergeTask3=new MergeFrames3();
	MergeFrames4 mergeTask4=new MergeFrames4();
	MergeFrames5 mergeTask5=new MergeFrames5();
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Everything after this runs inside one try. Missing extras (getExtras giving null) or any
		// other exception is printed, and then no task is started.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.movie_maker);
		
		try{
			
			Bundle gotBasketOne = getIntent().getExtras();
			
			// Keeps the screen on during the long merge and encode work.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			Address1=gotBasketOne.getStringArray("Array1");
			Address2=gotBasketOne.getStringArray("Array2");
			Address3=gotBasketOne.getStringArray("Array3");
			video1=gotBasketOne.getString("Link1");
			video2=gotBasketOne.getString("Link2");
			Code=gotBasketOne.getInt("code");
			Audio=gotBasketOne.getInt("audio");
			video3=gotBasketOne.getString("Link3");	
			Length1=gotBasketOne.getInt("Length1");
			Length2=gotBasketOne.getInt("Length2");	
			Length3=gotBasketOne.getInt("Length3");
			
			manager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			progressBar1= (ProgressBar)findViewById(R.id.progressbar2);
			
			// Takes the minimum of the three lengths so that the shortest source sets the frame
			// count; for example, lengths 10, 12 and 9 give 9.
			LengthFinal=Length1;
			if(LengthFinal>Length2){
				LengthFinal=Length2;
			}
			if(LengthFinal>Length3){
				LengthFinal=Length3;
			}
			// number of frames handled by each of the five loader tasks
			Segment=(LengthFinal*11);
			// Integer division drops the remainder, so the five tasks together cover 5*Segment
			// indices. For example, LengthFinal 9 gives 99/5 = 19, and the tasks run over 0..94.
			Segment=(Segment)/5;
			
			// Only the first merge task publishes progress, so the bar's range is one block.
			progressBar1.setMax(Segment);
			
			DivideTask();
		}
		
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Starts all five merge tasks, shows the merging notification and sends the activity to the
	 * background while the tasks keep running.
	 */
	private void DivideTask() {
		try{
			MergeFrames mergeTask=new MergeFrames(progressBar1);
			
			// executeOnExecutor with THREAD_POOL_EXECUTOR lets the five tasks run at the same
			// time, instead of one after another on AsyncTask's default serial executor.
			mergeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			mergeTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			mergeTask3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			mergeTask4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			mergeTask5.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);			
			
			showNotification();
			moveTaskToBack(true);
			}
		catch(Exception e){
		e.printStackTrace();
	}

	}

	/**
	 * Handles indices [0, Segment). Of the five merge tasks, it is the only one that shows the
	 * dialog and drives the progress bar.
	 */
	class MergeFrames extends AsyncTask<String, Integer, String> {
		
		ProgressBar myProgressBar;        
		public MergeFrames(ProgressBar target) {
            myProgressBar = target;
        }
		
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the shared pDialog field, so makeMovie can dismiss it once every merge
			// task has ended.
			pDialog = new ProgressDialog(MovieMaker3.this);
			pDialog.setMessage("Combining Videos. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * For each index it decodes three frames as ARGB_8888, scales them, draws the collage,
		 * deletes the sources and frees the bitmaps. decodeFile gives null for a path it cannot
		 * decode, and the getWidth call that follows then throws, which nothing here catches.
		 */
		protected String doInBackground(String... args) {
			
			Options options = new BitmapFactory.Options();                                    
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			for(int i=0;i<Segment;i++){
				publishProgress(i);
	            Bitmap bitmap1 = BitmapFactory.decodeFile(Address1[i], options);
	            Bitmap bitmap2 = BitmapFactory.decodeFile(Address2[i], options);
	            Bitmap bitmap3 = BitmapFactory.decodeFile(Address3[i], options);
	            
	            int width = bitmap1.getWidth();
	            int height = bitmap1.getHeight();
	            float bitmapRatio = (float)width / (float) height;
	            // The width is fixed at 500 and the height follows the aspect ratio. A 1280x720
	            // frame has ratio 1.78 and becomes a 500x281 tile.
	            int tileSize=500;
	            if (bitmapRatio > 0) {               
	                width = tileSize;
	                height = (int) (width / bitmapRatio);
	            } else {
	                height = tileSize;
	                width = (int) (height * bitmapRatio);
	            }
	            Bitmap Tempbitmap1 = Bitmap.createScaledBitmap(bitmap1, width, height, true);
	            
	            width = bitmap2.getWidth();
	            height = bitmap2.getHeight();
	            bitmapRatio = (float)width / (float) height;
	            if (bitmapRatio > 0) {               
	                width = tileSize;
	                height = (int) (width / bitmapRatio);
	            } else {
	                height = tileSize;
	                width = (int) (height * bitmapRatio);
	            }
	            Bitmap Tempbitmap2 = Bitmap.createScaledBitmap(bitmap2, width, height, true);
	            
	            width = bitmap3.getWidth();
	            height = bitmap3.getHeight();
	            bitmapRatio = (float)width / (float) height;
	            if (bitmapRatio > 0) {               
	                width = tileSize;
	                height = (int) (width / bitmapRatio);
	            } else {
	                height = tileSize;
	                width = (int) (height * bitmapRatio);
	            }
	            Bitmap Tempbitmap3 = Bitmap.createScaledBitmap(bitmap3, width, height, true);
	            
	            // Each combine method writes /sdcard/Screens/<i>.png and records it in
	            // AddressFinal[i]. With any Code outside 31–36, nothing is written for i, yet the
	            // sources below are still deleted.
	            if(Code==31){combineImages1(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==32){combineImages2(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==33){combineImages3(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==34){combineImages4(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==35){combineImages5(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==36){combineImages6(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            
	            // Deleting the source frames right after they are combined means each index is
	            // used only once. DeleteRecursive also empties a path that is a directory.
	            File file = new File(Address1[i]);                
	            DeleteRecursive(file);
	            
	            File file2 = new File(Address2[i]);                
	            DeleteRecursive(file2);
	            
	            File file3 = new File(Address3[i]);                
	            DeleteRecursive(file3);
	            
	            // Recycling frees the pixel memory on every pass, because up to five tasks each
	            // hold six bitmaps at once.
	            bitmap1.recycle();
	            bitmap2.recycle();
	            bitmap3.recycle();
	            
	            Tempbitmap1.recycle();
	            Tempbitmap2.recycle();
	            Tempbitmap3.recycle();    
			}			
			return null;
		}
		/**
		 * Runs on the UI thread, so the bar can be updated here but not from doInBackground.
		 */
		protected void onProgressUpdate(Integer... values) {
            myProgressBar.setProgress(values[0]);
        }
		/**
		 * onPostExecute runs on the main thread for all five tasks, so the increments of ready do
		 * not interleave. makeMovie continues only on the fifth.
		 */
		protected void onPostExecute(String result) {
			ready++;
			makeMovie();
		}
	}
	
	/**
	 * Same per-index work as MergeFrames over [Segment, 2*Segment), with no dialog or progress.
	 * With Segment 19 this is 19..37.
	 */
	class MergeFrames2 extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... args) {
			
			Options options = new BitmapFactory.Options();                                    
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			for(int i=Segment;i<Segment+Segment;i++){
				
	            Bitmap bitmap1 = BitmapFactory.decodeFile(Address1[i], options);
	            Bitmap bitmap2 = BitmapFactory.decodeFile(Address2[i], options);
	            Bitmap bitmap3 = BitmapFactory.decodeFile(Address3[i], options);
	            
	            int width = bitmap1.getWidth();
	            int height = bitmap1.getHeight();
	            float bitmapRatio = (float)width / (float) height;
	            int tileSize=500;
	            if (bitmapRatio > 0) {               
	                width = tileSize;
	                height = (int) (width / bitmapRatio);
	            } else {
	                height = tileSize;
	                width = (int) (height * bitmapRatio);
	            }
	            Bitmap Tempbitmap1 = Bitmap.createScaledBitmap(bitmap1, width, height, true);
	            
	            width = bitmap2.getWidth();
	            height = bitmap2.getHeight();
	            bitmapRatio = (float)width / (float) height;
	            if (bitmapRatio > 0) {               
	                width = tileSize;
	                height = (int) (width / bitmapRatio);
	            } else {
	                height = tileSize;
	                width = (int) (height * bitmapRatio);
	            }
	            Bitmap Tempbitmap2 = Bitmap.createScaledBitmap(bitmap2, width, height, true);
	            
	            width = bitmap3.getWidth();
	            height = bitmap3.getHeight();
	            bitmapRatio = (float)width / (float) height;
	            if (bitmapRatio > 0) {               
	                width = tileSize;
	                height = (int) (width / bitmapRatio);
	            } else {
	                height = tileSize;
	                width = (int) (height * bitmapRatio);
	            }
	            Bitmap Tempbitmap3 = Bitmap.createScaledBitmap(bitmap3, width, height, true);
	            
	            if(Code==31){combineImages1(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==32){combineImages2(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==33){combineImages3(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==34){combineImages4(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==35){combineImages5(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==36){combineImages6(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            
	            File file = new File(Address1[i]);                
	            DeleteRecursive(file);
	            
	            File file2 = new File(Address2[i]);                
	            DeleteRecursive(file2);
	            
	            File file3 = new File(Address3[i]);                
	            DeleteRecursive(file3);
	            
	            bitmap1.recycle();
	            bitmap2.recycle();
	            bitmap3.recycle();
	            
	            Tempbitmap1.recycle();
	            Tempbitmap2.recycle();
	            Tempbitmap3.recycle();    
			}		
			return null;
		}

		protected void onPostExecute(String result) {
			ready++;
			makeMovie();
		}
	}
	
	/**
	 * Same per-index work over [2*Segment, 3*Segment); with Segment 19 this is 38..56.
	 */
	class MergeFrames3 extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... args) {
			
			Options options = new BitmapFactory.Options();                                    
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			for(int i=Segment+Segment;i<Segment+Segment+Segment;i++){
				
	            Bitmap bitmap1 = BitmapFactory.decodeFile(Address1[i], options);
	            Bitmap bitmap2 = BitmapFactory.decodeFile(Address2[i], options);
	            Bitmap bitmap3 = BitmapFactory.decodeFile(Address3[i], options);
	            
	            int width = bitmap1.getWidth();
	            int height = bitmap1.getHeight();
	            float bitmapRatio = (float)width / (float) height;
	            int tileSize=500;
	            if (bitmapRatio > 0) {               
	                width = tileSize;
	                height = (int) (width / bitmapRatio);
	            } else {
	                height = tileSize;
	                width = (int) (height * bitmapRatio);
	            }
	            Bitmap Tempbitmap1 = Bitmap.createScaledBitmap(bitmap1, width, height, true);
	            
	            width = bitmap2.getWidth();
	            height = bitmap2.getHeight();
	            bitmapRatio = (float)width / (float) height;
	            if (bitmapRatio > 0) {               
	                width = tileSize;
	                height = (int) (width / bitmapRatio);
	            } else {
	                height = tileSize;
	                width = (int) (height * bitmapRatio);
	            }
	            Bitmap Tempbitmap2 = Bitmap.createScaledBitmap(bitmap2, width, height, true);
	            
	            width = bitmap3.getWidth();
	            height = bitmap3.getHeight();
	            bitmapRatio = (float)width / (float) height;
	            if (bitmapRatio > 0) {               
	                width = tileSize;
	                height = (int) (width / bitmapRatio);
	            } else {
	                height = tileSize;
	                width = (int) (height * bitmapRatio);
	            }
	            Bitmap Tempbitmap3 = Bitmap.createScaledBitmap(bitmap3, width, height, true);
	            
	            if(Code==31){combineImages1(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==32){combineImages2(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==33){combineImages3(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==34){combineImages4(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==35){combineImages5(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==36){combineImages6(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            
	            File file = new File(Address1[i]);                
	            DeleteRecursive(file);
	            
	            File file2 = new File(Address2[i]);                
	            DeleteRecursive(file2);
	            
	            File file3 = new File(Address3[i]);                
	            DeleteRecursive(file3);
	            
	            bitmap1.recycle();
	            bitmap2.recycle();
	            bitmap3.recycle();
	            
	            Tempbitmap1.recycle();
	            Tempbitmap2.recycle();
	            Tempbitmap3.recycle();    
			}		
			return null;
		}

		protected void onPostExecute(String result) {
			ready++;
			makeMovie();
		}
	}
	
	/**
	 * Same per-index work over [3*Segment, 4*Segment); with Segment 19 this is 57..75.
	 */
	class MergeFrames4 extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... args) {	
			Options options = new BitmapFactory.Options();                                    
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			for(int i=Segment+Segment+Segment;i<Segment+Segment+Segment+Segment;i++){
				
	            Bitmap bitmap1 = BitmapFactory.decodeFile(Address1[i], options);
	            Bitmap bitmap2 = BitmapFactory.decodeFile(Address2[i], options);
	            Bitmap bitmap3 = BitmapFactory.decodeFile(Address3[i], options);
	            
	            int width = bitmap1.getWidth();
	            int height = bitmap1.getHeight();
	            float bitmapRatio = (float)width / (float) height;
	            int tileSize=500;
	            if (bitmapRatio > 0) {               
	                width = tileSize;
	                height = (int) (width / bitmapRatio);
	            } else {
	                height = tileSize;
	                width = (int) (height * bitmapRatio);
	            }
	            Bitmap Tempbitmap1 = Bitmap.createScaledBitmap(bitmap1, width, height, true);
	            
	            width = bitmap2.getWidth();
	            height = bitmap2.getHeight();
	            bitmapRatio = (float)width / (float) height;
	            if (bitmapRatio > 0) {               
	                width = tileSize;
	                height = (int) (width / bitmapRatio);
	            } else {
	                height = tileSize;
	                width = (int) (height * bitmapRatio);
	            }
	            Bitmap Tempbitmap2 = Bitmap.createScaledBitmap(bitmap2, width, height, true);
	            
	            width = bitmap3.getWidth();
	            height = bitmap3.getHeight();
	            bitmapRatio = (float)width / (float) height;
	            if (bitmapRatio > 0) {               
	                width = tileSize;
	                height = (int) (width / bitmapRatio);
	            } else {
	                height = tileSize;
	                width = (int) (height * bitmapRatio);
	            }
	            Bitmap Tempbitmap3 = Bitmap.createScaledBitmap(bitmap3, width, height, true);
	            
	            if(Code==31){combineImages1(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==32){combineImages2(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==33){combineImages3(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==34){combineImages4(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==35){combineImages5(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==36){combineImages6(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            
	            File file = new File(Address1[i]);                
	            DeleteRecursive(file);
	            
	            File file2 = new File(Address2[i]);                
	            DeleteRecursive(file2);
	            
	            File file3 = new File(Address3[i]);                
	            DeleteRecursive(file3);
	            
	            bitmap1.recycle();
	            bitmap2.recycle();
	            bitmap3.recycle();
	            
	            Tempbitmap1.recycle();
	            Tempbitmap2.recycle();
	            Tempbitmap3.recycle();    
			}			
			return null;
		}

		protected void onPostExecute(String result) {
			ready++;
			makeMovie();
		}
	}
	
	/**
	 * Same per-index work over [4*Segment, 5*Segment); with Segment 19 this is 76..94, the last
	 * index that any task processes.
	 */
	class MergeFrames5 extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... args) {
			Options options = new BitmapFactory.Options();                                    
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			for(int i=Segment+Segment+Segment+Segment;i<Segment+Segment+Segment+Segment+Segment;i++){
				
	            Bitmap bitmap1 = BitmapFactory.decodeFile(Address1[i], options);
	            Bitmap bitmap2 = BitmapFactory.decodeFile(Address2[i], options);
	            Bitmap bitmap3 = BitmapFactory.decodeFile(Address3[i], options);
	            
	            int width = bitmap1.getWidth();
	            int height = bitmap1.getHeight();
	            float bitmapRatio = (float)width / (float) height;
	            int tileSize=500;
	            if (bitmapRatio > 0) {               
	                width = tileSize;
	                height = (int) (width / bitmapRatio);
	            } else {
	                height = tileSize;
	                width = (int) (height * bitmapRatio);
	            }
	            Bitmap Tempbitmap1 = Bitmap.createScaledBitmap(bitmap1, width, height, true);
	            
	            width = bitmap2.getWidth();
	            height = bitmap2.getHeight();
	            bitmapRatio = (float)width / (float) height;
	            if (bitmapRatio > 0) {               
	                width = tileSize;
	                height = (int) (width / bitmapRatio);
	            } else {
	                height = tileSize;
	                width = (int) (height * bitmapRatio);
	            }
	            Bitmap Tempbitmap2 = Bitmap.createScaledBitmap(bitmap2, width, height, true);
	            
	            width = bitmap3.getWidth();
	            height = bitmap3.getHeight();
	            bitmapRatio = (float)width / (float) height;
	            if (bitmapRatio > 0) {               
	                width = tileSize;
	                height = (int) (width / bitmapRatio);
	            } else {
	                height = tileSize;
	                width = (int) (height * bitmapRatio);
	            }
	            Bitmap Tempbitmap3 = Bitmap.createScaledBitmap(bitmap3, width, height, true);
	            
	            if(Code==31){combineImages1(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==32){combineImages2(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==33){combineImages3(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==34){combineImages4(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==35){combineImages5(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            else if(Code==36){combineImages6(Tempbitmap1,Tempbitmap2,Tempbitmap3,i);}
	            
	            File file = new File(Address1[i]);                
	            DeleteRecursive(file);
	            
	            File file2 = new File(Address2[i]);                
	            DeleteRecursive(file2);
	            
	            File file3 = new File(Address3[i]);                
	            DeleteRecursive(file3);
	            
	            bitmap1.recycle();
	            bitmap2.recycle();
	            bitmap3.recycle();
	            
	            Tempbitmap1.recycle();
	            Tempbitmap2.recycle();
	            Tempbitmap3.recycle();    
			}		
			return null;
		}

		protected void onPostExecute(String result) {
			ready++;
			makeMovie();
		}
	}
	
	/**
	 * Layout 33 puts c and s side by side on top and stretches d to the full width below, with
	 * 10-px gaps. Three 500x281 tiles give a 1010x572 canvas, with s at x=510 and d scaled to
	 * 1010x281 at y=291.
	 */
	public Bitmap combineImages3(Bitmap c, Bitmap s,Bitmap d,int i) {
	    Bitmap cs = null;
	    
	    int width, height = 0;
	    
	    if(c.getWidth() > s.getWidth()) {
	      width = c.getWidth() + s.getWidth() + 10;
	      height = d.getHeight()+c.getHeight() + 10;
	    } else {
	      width = s.getWidth() + s.getWidth() + 10;
	      height = d.getHeight()+c.getHeight() + 10;
	    }
	    
	    cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

	    Canvas comboImage = new Canvas(cs);

	    // filter=false scales by nearest neighbour; only the width changes, so d keeps its height.
	    Bitmap bitmap=Bitmap.createScaledBitmap(d, width, d.getHeight(), false);

	    // Fills the canvas with an opaque, nearly black blue, which is the colour that shows
	    // through the gaps.
	    comboImage.drawARGB(255, 0, 0, 10);
	    comboImage.drawBitmap(c, 0f, 0f, null);
	    comboImage.drawBitmap(s, c.getWidth()+10, 0f, null);
	    comboImage.drawBitmap(bitmap, 0f, c.getHeight()+10, null);
	    
	    // Each file is named by frame index, so MakeVideo can read the collages back in order no
	    // matter which task wrote them.
	    String tmpImg = "/sdcard/Screens/" +i+ ".png";

	    Log.v("Collage","Making Collage");
	    
	    OutputStream os = null;
	    try {
	        os = new FileOutputStream(tmpImg);
	        // AddressFinal[i] is set only once the stream has opened, so if the file cannot be
	        // created the slot stays null.
	        AddressFinal[i]=tmpImg;
	        // PNG is lossless, and Android ignores the quality argument for it.
	        cs.compress(CompressFormat.PNG, 30, os);
	        os.close();
	    } catch(IOException e) {
	        Log.e("combineImages", "problem combining images", e);
	    }

	    return cs;
	}
	
	/**
	 * Layout 31: three tiles in one row, with 10 px gaps. For example, three 500-wide tiles give a
	 * 1520-wide canvas, with tiles drawn at x = 0, 510 and 1020.
	 */
	public Bitmap combineImages1(Bitmap c, Bitmap s,Bitmap d,int i) {
	    Bitmap cs = null;
	    
	    int width, height = 0;
	    
	    if(c.getWidth() > s.getWidth()) {
	      width = c.getWidth() + s.getWidth()+d.getWidth() + 20;
	      // With 500x281 tiles the canvas is 281 high and 1520 wide.
	      height = Math.max(c.getHeight(), d.getHeight());
	    } else {
	      width = s.getWidth() + s.getWidth()+d.getWidth() + 20;
	      height = Math.max(s.getHeight(), d.getHeight());
	    }
	    
	    cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

	    Canvas comboImage = new Canvas(cs);

	    comboImage.drawARGB(255, 0, 0, 10);
	    comboImage.drawBitmap(c, 0f, 0f, null);
	    comboImage.drawBitmap(s, c.getWidth()+10, 0f, null);
	    comboImage.drawBitmap(d, c.getWidth()+20+s.getWidth(), 0f, null);

	    String tmpImg = "/sdcard/Screens/" +i+ ".png";

	    Log.v("Collage","Making Collage");
	    
	    OutputStream os = null;
	    try {
	        os = new FileOutputStream(tmpImg);
	        AddressFinal[i]=tmpImg;
	        cs.compress(CompressFormat.PNG, 30, os);
	        os.close();
	    } catch(IOException e) {
	        Log.e("combineImages", "problem combining images", e);
	    }
	    return cs;
	}

	/**
	 * Layout 32: three tiles stacked in one column, with 10 px gaps. The canvas height is the sum
	 * of the three tile heights and the two gaps.
	 */
	public Bitmap combineImages2(Bitmap c, Bitmap s,Bitmap d,int i) {
	    Bitmap cs = null;

	    int width, height = 0;

	    if(c.getWidth() > s.getWidth()) {
	      // Width comes from c or s only; with equal 500-wide tiles the else branch gives 500.
	      width = c.getWidth();
	      height = c.getHeight()+s.getHeight()+d.getHeight() + 20;
	    } else {
	      width = s.getWidth();
	      height = c.getHeight()+s.getHeight()+d.getHeight() + 20;
	    }
	    
	    cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

	    Canvas comboImage = new Canvas(cs);

	    comboImage.drawARGB(255, 0, 0, 10);
	    comboImage.drawBitmap(c, 0f, 0f, null);
	    comboImage.drawBitmap(s, 0f, c.getHeight()+10, null);
	    comboImage.drawBitmap(d, 0f, c.getHeight()+s.getHeight()+20, null);

	    String tmpImg = "/sdcard/Screens/" +i+ ".png";

	    Log.v("Collage","Making Collage");
	    
	    OutputStream os = null;
	    try {
	        os = new FileOutputStream(tmpImg);
	        AddressFinal[i]=tmpImg;
	        cs.compress(CompressFormat.PNG, 30, os);
	        os.close();
	    } catch(IOException e) {
	        Log.e("combineImages", "problem combining images", e);
	    }
	    return cs;
	}
	
	/**
	 * Layout 34 stretches c across the full width on top and places s and d side by side below.
	 * With equal 500x281 tiles the else branch gives 1010x572, c scaled to 1010x281, s at (0,291)
	 * and d at (510,291).
	 */
	public Bitmap combineImages4(Bitmap c, Bitmap s,Bitmap d,int i) {
	    Bitmap cs = null;
	    
	    int width, height = 0;
	    
	    if(c.getWidth() > s.getWidth()) {
	      width = c.getWidth() + s.getWidth() + 10;
	      height = d.getWidth()+c.getHeight() + 10;
	    } else {
	      width = s.getWidth() + s.getWidth() + 10;
	      height = d.getHeight()+c.getHeight() + 10;
	    }
	    
	    cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

	    Canvas comboImage = new Canvas(cs);

	    Bitmap bitmap=Bitmap.createScaledBitmap(c, width, c.getHeight(), false);

	    comboImage.drawARGB(255, 0, 0, 10);
	    comboImage.drawBitmap(bitmap, 0f, 0f, null);
	    comboImage.drawBitmap(s, 0f, bitmap.getHeight()+10, null);
	    // d's x offset uses its own width plus the gap, which puts it right of s when the two
	    // widths match.
	    comboImage.drawBitmap(d, d.getWidth()+10, bitmap.getHeight()+10, null);
	    
	    String tmpImg = "/sdcard/Screens/" +i+ ".png";

	    Log.v("Collage","Making Collage");
	    
	    OutputStream os = null;
	    try {
	        os = new FileOutputStream(tmpImg);
	        AddressFinal[i]=tmpImg;
	        cs.compress(CompressFormat.PNG, 30, os);
	        os.close();
	    } catch(IOException e) {
	        Log.e("combineImages", "problem combining images", e);
	    }
	    return cs;
	}
	
	/**
	 * Layout 35 stacks c over s on the left and stretches d into a column on the right, with no
	 * gaps or background fill. Tiles of 500x281 give a 781x562 canvas, and d becomes 281x562 at
	 * x=500.
	 */
	public Bitmap combineImages5(Bitmap c, Bitmap s,Bitmap d,int i) {
	    Bitmap cs = null;
	    
	    int width, height = 0;
	    
	    if(c.getWidth() > s.getWidth()) {
	      width = c.getWidth() + d.getHeight();
	      height = d.getHeight()+d.getHeight();
	    } else {
	      width = s.getWidth() + d.getHeight();
	      height = d.getHeight()+c.getHeight();
	    }
	    
	    cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

	    Canvas comboImage = new Canvas(cs);

	    // d's new width is c's height and its height is the full canvas height, so it fills the
	    // right column from top to bottom.
	    Bitmap bitmap=Bitmap.createScaledBitmap(d, c.getHeight(), height, false);

	    comboImage.drawBitmap(c, 0, 0, null);
	    comboImage.drawBitmap(s, 0, c.getHeight(), null);
	    comboImage.drawBitmap(bitmap, c.getWidth(), 0, null);
	    
	    String tmpImg = "/sdcard/Screens/" +i+ ".png";

	    Log.v("Collage","Making Collage");
	    
	    OutputStream os = null;
	    try {
	        os = new FileOutputStream(tmpImg);
	        AddressFinal[i]=tmpImg;
	        cs.compress(CompressFormat.PNG, 30, os);
	        os.close();
	    } catch(IOException e) {
	        Log.e("combineImages", "problem combining images", e);
	    }
	    return cs;
	}
	
	/**
	 * Layout 36 stretches c into a column on the left and stacks s over d on the right. Tiles of
	 * 500x281 give a 781x562 canvas: c becomes 281x562, s sits at (281,0) and d at (281,281).
	 */
	public Bitmap combineImages6(Bitmap c, Bitmap s,Bitmap d,int i) {
	    Bitmap cs = null;
	    
	    int width, height = 0;
	    
	    if(c.getWidth() > s.getWidth()) {
	      width = c.getWidth() + d.getHeight();
	      height = d.getHeight()+d.getHeight();
	    } else {
	      width = s.getWidth() + d.getHeight();
	      height = d.getHeight()+c.getHeight();
	    }
	    
	    cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

	    Canvas comboImage = new Canvas(cs);

	    // c's new width is its own height and its height is the full canvas height, which sets
	    // where the right-hand column begins.
	    Bitmap bitmap=Bitmap.createScaledBitmap(c, c.getHeight(), height, false);

	    comboImage.drawBitmap(bitmap, 0, 0, null);
	    comboImage.drawBitmap(s, bitmap.getWidth(), 0, null);
	    comboImage.drawBitmap(d, bitmap.getWidth(), s.getHeight(), null);
	    
	    String tmpImg = "/sdcard/Screens/" +i+ ".png";

	    Log.v("Collage","Making Collage");
	    
	    OutputStream os = null;
	    try {
	        os = new FileOutputStream(tmpImg);
	        AddressFinal[i]=tmpImg;
	        cs.compress(CompressFormat.PNG, 30, os);
	        os.close();
	    } catch(IOException e) {
	        Log.e("combineImages", "problem combining images", e);
	    }
	    return cs;	
	}

	/**
	 * Called from every merge task's onPostExecute, but only the fifth call goes on. It swaps the
	 * merge dialog and notification 11 for notification 12, then starts MakeVideo on the default
	 * executor.
	 */
	public void makeMovie() {
		try{
		if(ready==5){
			pDialog.dismiss();
			manager.cancel(11);
			showNotification2();
			new MakeVideo(progressBar1).execute();
			}
		}
		catch(Exception e){
		e.printStackTrace();
	}
		
	}

	/**
	 * Encodes the collages into one MP4 in index order and then opens Mixer. A null result means
	 * encoding failed.
	 */
	class MakeVideo extends AsyncTask<String, Integer, String> {
		
		ProgressBar myProgressBar;        
		public MakeVideo(ProgressBar target) {
            myProgressBar = target;
        }
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MovieMaker3.this);
            pDialog.setMessage("Making Final Video. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

            // Encoding walks all five blocks, so the bar's range grows to 5*Segment.
            progressBar1.setMax(Segment+Segment+Segment+Segment+Segment);
            
        }

		@Override
		protected String doInBackground(String... f_url) {

			SequenceEncoder1 encoder1 = null;

			try {
				
				// The output path is fixed, so each run writes over the previous output.mp4.
				File file= new File("/sdcard/", "output.mp4");
				videoFinal=file.getAbsolutePath();
				encoder1 = new SequenceEncoder1(file);
				Final=file.getAbsolutePath();

				// Ascending i keeps the frames in time order, whichever merge task wrote each
				// collage.
				for (int i = 0; i < Segment + Segment + Segment + Segment + Segment; i++) {
					
					publishProgress(i);
					Log.v("Encoding video","Video encoding");			
					Options options = new BitmapFactory.Options();                                    
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;				
		            
		            Bitmap bmp1 = BitmapFactory.decodeFile(AddressFinal[i], options);		           		        		
					// A caption is drawn on a copy of each frame before encoding.
					// drawTextToBitmap returns null if drawing fails or the frame is missing;
					// fromBitmap then fails, and the video is reported as not made.
					Bitmap newBitmap1=drawTextToBitmap(getApplication(),bmp1,"collage.example");				
					encoder1.encodeNativeFrame(fromBitmap(newBitmap1));
					
					// Each collage is deleted once it has been encoded; nothing deletes it if an
					// earlier step throws.
					File file2 = new File(AddressFinal[i]);                
		            DeleteRecursive(file2);
				}				
				// finish is reached only if nothing failed inside the loop. On a failure, null
				// tells onPostExecute that no video was made.
				encoder1.finish();

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// The path goes to onPostExecute as proof that encoding finished.
			return videoFinal;
		}
		/**
		 * Runs on the UI thread with the index passed to publishProgress.
		 */
		protected void onProgressUpdate(Integer... values) {
            myProgressBar.setProgress(values[0]);
        }

		@Override
		protected void onPostExecute(String result) {
			// Closes this task's dialog and its notification, 12, before leaving for Mixer, or
			// before closing when the video could not be made.
			pDialog.dismiss();
			manager.cancel(12);		
			if (result == null) {
				Toast.makeText(MovieMaker3.this, "Could not make the collage", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		
			// Mixer receives the encoded video path, the audio value and the three original video
			// links.
			Bundle basket = new Bundle();
			basket.putString("VideoFinal", videoFinal);
			basket.putInt("audio", Audio);
			basket.putString("Link1", video1);
			basket.putString("Link2", video2);
			basket.putString("Link3", video3);
			
			Intent intent = new Intent(MovieMaker3.this, Mixer.class); 
			intent.putExtras(basket);
			startActivity(intent);
			
			finish();
		}
	}

	/**
	 * Allocates an RGB Picture the same size as the bitmap and fills its first plane with the
	 * pixels.
	 */
	public Picture fromBitmap(Bitmap src) {
		Picture dst = Picture.create(src.getWidth(), src.getHeight(),
				ColorSpace.RGB);
		fromBitmap(src, dst);
		return dst;
	}

	/**
	 * getPixels gives one packed ARGB int per pixel. The loop writes three ints per pixel (R, G,
	 * B) into plane 0 and drops alpha, so that plane must hold at least 3*width*height values. For
	 * example, 0xFF336699 becomes 51, 102, 153. Exceptions are only printed, leaving the Picture
	 * partly filled.
	 */
	public void fromBitmap(Bitmap src, Picture dst) {
		try {
			int[] dstData = dst.getPlaneData(0);
			int[] packed = new int[src.getWidth() * src.getHeight()];

			src.getPixels(packed, 0, src.getWidth(), 0, 0, src.getWidth(),
					src.getHeight());
			for (int i = 0, srcOff = 0, dstOff = 0; i < src.getHeight(); i++) {
				for (int j = 0; j < src.getWidth(); j++, srcOff++, dstOff += 3) {
					int rgb = packed[srcOff];
					dstData[dstOff] = ((rgb >> 16) & 0xff);
					dstData[dstOff + 1] = ((rgb >> 8) & 0xff);
					dstData[dstOff + 2] = (rgb & 0xff);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts notification 11 as ongoing and not auto-cancelled, so it stays until makeMovie cancels
	 * it.
	 */
	private void showNotification() {
		try{
			Notification.Builder builder = new Notification.Builder(MovieMaker3.this);
			builder.setAutoCancel(false);
			builder.setTicker("Merging Images");
			builder.setContentTitle("Video Collage...Merging Images");
			builder.setSmallIcon(R.drawable.m);
			builder.setOngoing(true);
			builder.setNumber(100);
			builder.build();
			
			// The notification that gets posted is the one returned by getNotification, not the
			// result of build() above.
			myNotication = builder.getNotification();
			manager.notify(11, myNotication);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Posts notification 12 in the same way; MakeVideo.onPostExecute cancels it.
	 */
	private void showNotification2() {
		try{
			Notification.Builder builder = new Notification.Builder(MovieMaker3.this);
			builder.setAutoCancel(false);
			builder.setTicker("Making Final Video");
			builder.setContentTitle("Video Collage...Making Final Video");
			builder.setSmallIcon(R.drawable.f);
			builder.setOngoing(true);
			builder.setNumber(100);
			builder.build();
			
			myNotication = builder.getNotification();
			manager.notify(12, myNotication);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Deletes depth-first, because File.delete does not remove a non-empty directory. Failed
	 * deletes are ignored. listFiles can give null for an unreadable directory, and the resulting
	 * exception is only printed.
	 */
	public static void DeleteRecursive(File fileOrDirectory) {
		try{
			if (fileOrDirectory.isDirectory()) {
				for (File child : fileOrDirectory.listFiles()) {
					DeleteRecursive(child);
				}
			}
			fileOrDirectory.delete();
		}
		catch(Exception e){
			e.printStackTrace();			
		}		
	}

	/**
	 * Returns a mutable copy of get with mText drawn in white with a shadow. It returns null if
	 * anything throws, for example when get is null.
	 */
	public Bitmap drawTextToBitmap(Context mContext, Bitmap get, String mText) {
		Bitmap bitmap = null;
		try {		
			Resources resources = mContext.getResources();
			float scale = resources.getDisplayMetrics().density;
			Bitmap bitmap1 = get;

			android.graphics.Bitmap.Config bitmapConfig = bitmap1.getConfig();

			// set default bitmap config if none
			if (bitmapConfig == null) {
				bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
			}

			// Decoded bitmaps may be immutable, and Canvas needs a mutable one, so the caption is
			// drawn on a mutable copy.
			bitmap = bitmap1.copy(bitmapConfig, true);

			Canvas canvas = new Canvas(bitmap);
			// new antialised Paint
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// text color - white
			paint.setColor(Color.rgb(255, 255, 255));
			// text size in pixels
			paint.setTextSize((int) (10 * scale));
			// text shadow
			paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);

			// draw text to the Canvas
			Rect bounds = new Rect();
			paint.getTextBounds(mText, 0, mText.length(), bounds);
			// Takes a quarter of the space left beside the text, which is then multiplied by
			// density when drawing. For a 1010-wide frame, 100-px text and density 2, x is 227 and
			// the text is drawn at 454.
			int x = (get.getWidth() - bounds.width()) / 4;
			int y = (get.getHeight() + bounds.height()) / 4;

			canvas.drawText(mText, x * scale, y * scale, paint);
		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}
}
