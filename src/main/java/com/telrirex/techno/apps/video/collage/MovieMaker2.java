/*
 * Builds a two-video collage. It reads two lists of per-frame image paths, scales each pair of
 * frames to 500 pixels wide, and joins them side by side or one above the other into a numbered
 * PNG. All joined frames are then encoded into one MP4. The frame range is split into five equal
 * blocks handled by five background tasks running in parallel; each writes its joined frames into
 * AddressFinal at the same index and deletes the source frames. Each task, on finishing, bumps the
 * shared ready counter on the main thread and calls makeMovie, and the fifth finish starts
 * MakeVideo, which stamps a text mark on each frame, encodes it and, on success, hands the output
 * path, audio value and both video links to the Mixer activity.
 */
package com.telrirex.techno.apps.video.collage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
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

@SuppressLint("NewApi")
public class MovieMaker2 extends Activity
{
	/**
	 * Frame image paths of the first video, indexed by frame. onCreate replaces this array with
	 * the one passed in the intent, which must hold at least five times Segment entries, or the
	 * worker whose block runs past the end stops there.
	 */
	public String[] Address1 = new String[5000];
	/**
	 * Frame paths of the second video, read at the same indexes as Address1, so frame i of both
	 * videos is joined into frame i.
	 */
	public String[] Address2 = new String[5000];
	/**
	 * Paths of the joined frames, filled by combineImages1 or combineImages2 at the frame index.
	 * With 5000 slots, five times Segment must stay at or below 5000. The workers own disjoint
	 * index blocks, so no two write the same slot.
	 */
	public String[] AddressFinal = new String[5000];
	
	String Final;
	/**
	 * Code picks the layout (21 side by side, 22 stacked), Segment is the number of frames in each
	 * of the five blocks, and Audio is only passed on to Mixer.
	 */
	int Code, Length1, Length2, Length3, Segment, Audio;
	String video1, video2, video3, videoFinal;
	
	/**
	 * Count of finished merge workers. It is changed only in onPostExecute, which runs on the main
	 * thread, so the increments never race.
	 */
	int ready = 0;
	
	/**
	 * Shared by both phases: created in MergeFrames.onPreExecute, dismissed in makeMovie, then
	 * recreated and dismissed by MakeVideo.
	 */
	private ProgressDialog pDialog;
	
	ProgressBar progressBar1;
	
	NotificationManager manager;
	Notification myNotication;
	
	int LengthFinal = 0;
	
	/**
	 * Workers for the second to fifth blocks. An AsyncTask instance can be executed only once, so
	 * DivideTask must not run twice on the same activity.
	 */
	MergeFrames2 mergeTask2 = new MergeFrames2();
	MergeFrames3 mergeTask3 = new MergeFrames3();
	MergeFrames4 mergeTask4 = new MergeFrames4();
	MergeFrames5 mergeTask5 = new MergeFrames5();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.movie_maker);
    	// If the extras are missing, the resulting exception is only printed and no merging
    	// starts.
    	try
    	{
	    	Bundle gotBasketOne = getIntent().getExtras();
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    	Audio = gotBasketOne.getInt("audio");
	    	Address1 = gotBasketOne.getStringArray("Array1");
	    	Address2 = gotBasketOne.getStringArray("Array2");
	    	Code = gotBasketOne.getInt("code");
	    	video1 = gotBasketOne.getString("Link1");
	    	video2 = gotBasketOne.getString("Link2");
	    	Length1 = gotBasketOne.getInt("Length1");
	    	Length2 = gotBasketOne.getInt("Length2");
	    	manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    	progressBar1 = (ProgressBar) findViewById(R.id.progressbar2);
	    	// LengthFinal becomes the smaller of the two lengths.
	    	LengthFinal = Length1;
			if(LengthFinal > Length2)
			{
				LengthFinal = Length2;
			}
			// Segment is floor(LengthFinal * 11 / 5), the frames per block, so the five blocks
			// cover 5 * Segment frames. LengthFinal 10 gives 110 / 5 = 22 per block and 110
			// frames; LengthFinal 7 gives 77 / 5 = 15 per block, so 75 frames are processed and
			// the last 2 are left out.
			Segment = LengthFinal * 11;
	    	Segment = Segment / 5;
	    	// The first worker reports progress 0 to Segment - 1 against this maximum; MakeVideo
	    	// later raises it to the full frame count.
	    	progressBar1.setMax(Segment);
	    	DivideTask();
    	}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void DivideTask()
	{
		try
		{ 
    		// executeOnExecutor runs onPreExecute synchronously on this thread, so pDialog exists
    		// before makeMovie can dismiss it. Worker results are posted to the main thread and
    		// can only arrive after onCreate returns.
    		final MergeFrames mergeTask = new MergeFrames(progressBar1);
    		// The thread pool executor lets the five blocks run in parallel; the default executor
    		// would run them one after another.
    		mergeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
    		
    		mergeTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
    		
    		mergeTask3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
    		
    		mergeTask4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
    		
    		mergeTask5.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
    		
    		// Posts the ongoing notification with id 11, which makeMovie cancels once all workers
    		// are done.
    		showNotification();
    		moveTaskToBack(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}
	}
	
	/**
	 * Joins two frames side by side with a 10 pixel gap and saves the result as
	 * /sdcard/Screens/i.png. The height comes from c alone. When s is at least as wide as c, the
	 * width is twice the width of s plus 10, so two 500-wide frames give 1010. Returns the bitmap,
	 * or null if creating it failed.
	 */
	public Bitmap combineImages1(Bitmap c, Bitmap s, int i) 
	{
		Bitmap cs = null;
		try
		{
		    if(c.getWidth() > s.getWidth())
		    {
		    	cs = Bitmap.createBitmap(c.getWidth() + s.getWidth() + 10, c.getHeight(), Bitmap.Config.ARGB_8888);
		    }
		    else
		    {
		    	cs = Bitmap.createBitmap(s.getWidth() + s.getWidth() + 10, c.getHeight(), Bitmap.Config.ARGB_8888);	
		    }
			Canvas comboImage = new Canvas(cs);
			// The opaque, almost black fill covers the whole canvas first, so the gap and any area
			// no frame covers are not transparent.
			comboImage.drawARGB(255, 0, 0, 10);
		    comboImage.drawBitmap(c, 0f, 0f, null);
		    comboImage.drawBitmap(s, c.getWidth() + 10, 0f, null);
		    String tmpImg =  "/sdcard/Screens/"+ i + ".png";
		    OutputStream os = null;
		    Log.v("Collage", "Making Collage");
		    try 
		    {
		        os = new FileOutputStream(tmpImg);
		        // The path is recorded as soon as the file opens, before the data is written, so
		        // it is set even if writing fails.
		        AddressFinal [i] = tmpImg;
		        // PNG is lossless, so the quality value 30 has no effect.
		        cs.compress(CompressFormat.PNG, 30, os);
		        os.close();
		    }
		    catch(IOException e) 
		    {
		        Log.e("combineImages", "problem combining images", e);
		    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	    return cs;
	}
	
	/**
	 * Stacks c above s with a 10 pixel gap. The height is both heights plus 10 and the width is
	 * the wider of the two: 500x281 over 500x375 gives 500x666.
	 */
	public Bitmap combineImages2(Bitmap c, Bitmap s, int i) 
	{
	    Bitmap cs = null;
	    try
	    {
		    if(c.getWidth() > s.getWidth())
		    {
		    	cs = Bitmap.createBitmap(c.getWidth(), c.getHeight() + s.getHeight() + 10, Bitmap.Config.ARGB_8888);
		    }
		    else
		    {
		    	cs = Bitmap.createBitmap(s.getWidth(), c.getHeight() + s.getHeight() + 10, Bitmap.Config.ARGB_8888);	
		    }
		    Canvas comboImage = new Canvas(cs);
		    comboImage.drawARGB(255, 0, 0, 10);
		    comboImage.drawBitmap(c, 0f, 0f, null);
		    comboImage.drawBitmap(s, 0f, c.getHeight() + 10, null);
		    String tmpImg =  "/sdcard/Screens/"+ i + ".png";
		    OutputStream os = null;
		    Log.v("Collage", "Making Collage");
		    try 
		    {
		        os = new FileOutputStream(tmpImg);
		        AddressFinal [i] = tmpImg;
		        cs.compress(CompressFormat.PNG, 30, os);
		        os.close();
		    }
		    catch(IOException e) 
		    {
		        Log.e("combineImages", "problem combining images", e);
		    }
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	    return cs;
	}
	
	/**
	 * Called after each worker's ready++. Only the fifth call, when every block has ended, moves
	 * on to encoding.
	 */
	public void makeMovie()
	{
		try
		{
			// Every worker increments ready even when its loop stopped early on an exception.
			// Reaching 5 means the workers finished, not that every frame file exists: MakeVideo
			// reports a missing frame as a video not made.
			if(ready == 5)
			{
				// Closes the merge dialog opened by MergeFrames.onPreExecute and swaps
				// notification 11 for notification 12.
				pDialog.dismiss();
				manager.cancel(11);
				showNotification2();
				// execute uses the default serial executor, and this single task feeds every frame
				// to the encoder in index order.
				new MakeVideo(progressBar1).execute();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes a file, or a directory after its contents depth first, since a directory can only be
	 * removed once it is empty. Failures are printed and do not reach the caller.
	 */
	public static void DeleteRecursive(File fileOrDirectory)
	{
		try
		{
	    	if (fileOrDirectory.isDirectory())
	        	for (File child : fileOrDirectory.listFiles())
	            	DeleteRecursive(child);

	    	fileOrDirectory.delete();
		}
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Allocates an RGB picture of the bitmap's size and fills it. A null src throws here, outside
	 * any catch, so the exception reaches the caller.
	 */
	public Picture fromBitmap(Bitmap src) 
	{
	    Picture dst = Picture.create(src.getWidth(), src.getHeight(), ColorSpace.RGB);
        fromBitmap(src, dst);
        return dst;
	}
	
	/**
	 * Copies the bitmap into plane 0 of dst as interleaved red, green, blue ints, three per pixel,
	 * dropping alpha. getPixels uses the bitmap width as stride, so srcOff runs row by row with no
	 * padding while dstOff advances by three. Pixel 0xFF3366CC becomes 51, 102, 204. Errors are
	 * only printed and can leave dst partly filled.
	 */
	public void fromBitmap(Bitmap src, Picture dst)
	{
		try
		{
			int[] dstData = dst.getPlaneData(0);
	        int[] packed = new int[src.getWidth() * src.getHeight()];
	 
	        src.getPixels(packed, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
	 
	        for (int i = 0, srcOff = 0, dstOff = 0; i < src.getHeight(); i++) 
	        {
	            for (int j = 0; j < src.getWidth(); j++, srcOff++, dstOff += 3) 
	            {
	                int rgb = packed[srcOff];
	                dstData[dstOff] = (rgb >> 16) & 0xff;
	                dstData[dstOff + 1] = (rgb >> 8) & 0xff;
	                dstData[dstOff + 2] = rgb & 0xff;
	            }
	        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }
	
	@SuppressWarnings("deprecation")
	private void showNotification()
	{
		try
		{
			// Builds an ongoing notification, which stays until the code cancels it.
			Notification.Builder builder = new Notification.Builder(this);
			builder.setAutoCancel(false);
			builder.setTicker("Merging Images");
			builder.setContentTitle("Video Collage...Merging Images");
			builder.setSmallIcon(R.drawable.m);
			builder.setOngoing(true);
			builder.setNumber(100);
			builder.build();
		        
			// getNotification is deprecated, hence the suppression, and supplies the object that
			// is posted.
			myNotication = builder.getNotification();
			// Id 11 pairs with manager.cancel(11) in makeMovie.
			manager.notify(11, myNotication);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void showNotification2()
	{
		try
		{
			Notification.Builder builder = new Notification.Builder(this);
			builder.setAutoCancel(false);
			builder.setTicker("Making Final Video");
			builder.setContentTitle("Video Collage...Making Final Video");
			builder.setSmallIcon(R.drawable.f);
			builder.setOngoing(true);
			builder.setNumber(100);
			builder.build();
		        
			myNotication = builder.getNotification();
			// Id 12 pairs with manager.cancel(12) in MakeVideo.onPostExecute.
			manager.notify(12, myNotication);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Encodes the joined frames into /sdcard/output.mp4, then opens Mixer with the result. It
	 * reports progress on the bar given to its constructor.
	 */
	class MakeVideo extends AsyncTask<String, Integer, String>
	{
		ProgressBar myProgressBar;

        public MakeVideo(ProgressBar target)
        {
            myProgressBar = target;
        }
        
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			try
			{
				// Replaces the reference to the merge dialog, which makeMovie dismissed just
				// before starting this task.
				pDialog = new ProgressDialog(MovieMaker2.this);
	            pDialog.setMessage("Making Final Video. Please wait...");
	            pDialog.setIndeterminate(false);
	            pDialog.setCancelable(false);
	            pDialog.show();
	            // Five blocks of Segment frames, so the bar now spans every frame to be encoded.
	            progressBar1.setMax(Segment + Segment + Segment + Segment + Segment);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
	    }
		
		protected String doInBackground(String... args)
		{
    		Bitmap bitmap = null;
			try
			{
				File file1 = new File("/sdcard/", "output.mp4");
				// videoFinal is what onPostExecute passes on; Final holds the same path.
				videoFinal = file1.getAbsolutePath();
				SequenceEncoder1 encoder = new SequenceEncoder1(file1);
				Final = file1.getAbsolutePath();
				// Frames go to the encoder strictly in index order, one per iteration.
				for(int i = 0; i < (Segment+Segment+Segment+Segment+Segment); i++)
	        	{
					publishProgress(i);
					Log.v("Encoding video", "Video encoding");
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					// A missing or unreadable frame file yields a null bitmap. drawTextToBitmap
					// then returns null, fromBitmap fails on it, and the video is reported as not
					// made.
					bitmap = BitmapFactory.decodeFile(AddressFinal[i], options);
					// Each frame gets the text mark, then becomes an RGB picture for the encoder.
					encoder.encodeNativeFrame(fromBitmap(drawTextToBitmap(getApplication(), bitmap, "videocollage.example")));
	        	}
				// finish must run after the last frame. If the loop throws, it is skipped, and
				// null tells onPostExecute that no video was made.
				encoder.finish();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}
			return videoFinal;
      	}
		
		/**
		 * Runs on the main thread, so it may update the progress bar view.
		 */
		protected void onProgressUpdate(Integer... progress)
		{
			myProgressBar.setProgress(progress[0]);
		}
		
		protected void onPostExecute(String result) 
		{
			try
			{
				pDialog.dismiss();
				manager.cancel(12);
				// null means doInBackground failed before finishing the file.
				if(result == null)
				{
					Toast.makeText(MovieMaker2.this, "Could not make the collage", Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				// Passes the output path, the audio value and both source links on to Mixer, then
				// ends this activity.
				Bundle bundle = new Bundle();
				bundle.putString("VideoFinal", videoFinal);
				bundle.putInt("audio", Audio);
				bundle.putString("Link1", video1);
				bundle.putString("Link2", video2);
				Intent intent = new Intent(MovieMaker2.this, Mixer.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fifth worker, joining frames 4 * Segment to 5 * Segment - 1. It reports no progress, and any
	 * exception ends its block at the failing frame.
	 */
	class MergeFrames5 extends AsyncTask<String, Integer, String>
	{
		protected String doInBackground(String... args)
		{
			try
			{
				Bitmap bitmap1 = null, bitmap2 = null, Tempbitmap1 = null, Tempbitmap2 = null;
				BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				for(int i = (Segment+Segment+Segment+Segment); i < (Segment+Segment+Segment+Segment+Segment); i++)
	        	{
        			// A missing file makes decodeFile return null, and the getWidth call below
        			// then throws, ending this worker's block at that frame.
        			bitmap1 = BitmapFactory.decodeFile(Address1[i], options);
    	        	bitmap2 = BitmapFactory.decodeFile(Address2[i], options);
    	        	int width = bitmap1.getWidth();
    	        	int height = bitmap1.getHeight();
    	        	float ratio = (float) width / height;
    	        	// A decoded bitmap always has a positive ratio, so the frame is set to 500
    	        	// pixels wide with its aspect kept. For 1280x720 the ratio is about 1.7778 and
    	        	// the height becomes (int)(500 / 1.7778) = 281.
    	        	if(ratio > 0)
    	        	{
    	        		width = 500;
    	        		height = (int) (width / ratio);
    	        	}
    	        	else
    	        	{
    	        		height = 500;
    	        		width = (int) (height * ratio);
    	        	}
    	        	// scale the image
    	        	Tempbitmap1 = Bitmap.createScaledBitmap(bitmap1, width, height, true);
    	        	width = bitmap2.getWidth();
	        		height = bitmap2.getHeight();	        		
	        		ratio = (float) width / height;
    	        	if(ratio > 0)
    	        	{
    	        		width = 500;
    	        		height = (int) (width / ratio);
    	        	}
    	        	else
    	        	{
    	        		height = 500;
    	        		width = (int) (height * ratio);
    	        	}
	        		Tempbitmap2 = Bitmap.createScaledBitmap(bitmap2, width, height, true);
	        		// Only codes 21 and 22 write a joined frame; for any other value
	        		// AddressFinal[i] stays unset.
	        		if(Code == 21)
    	        	{
	        			combineImages1(Tempbitmap1, Tempbitmap2, i);
    	        	}
	        		else
	        		{
	        			if(Code == 22)
	        			{
	        				combineImages2(Tempbitmap1, Tempbitmap2, i);
	        			}
	        		}
	        		// Source frames are deleted once they are joined.
	        		File image1 = new File(Address1[i]);
	        		DeleteRecursive(image1);
	        		File image2 = new File(Address2[i]);
	        		DeleteRecursive(image2);
	        		// Recycling frees the four bitmaps' pixel memory before the next frame is
	        		// decoded.
	        		bitmap1.recycle();
	        		bitmap2.recycle();
	        		Tempbitmap1.recycle();
	        		Tempbitmap2.recycle();
	        	}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
      	}
		
		/**
		 * Runs on the main thread after doInBackground, including when its loop stopped early.
		 */
		protected void onPostExecute(String result)
		{
			try
			{
				ready++;
        		makeMovie();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
        }
	}
	
	/**
	 * Fourth worker, frames 3 * Segment to 4 * Segment - 1, with the same steps and failure
	 * handling as MergeFrames5.
	 */
	class MergeFrames4 extends AsyncTask<String, Integer, String>
	{
		protected String doInBackground(String... args)
		{
			try
			{
				Bitmap bitmap1 = null, bitmap2 = null, Tempbitmap1 = null, Tempbitmap2 = null;
				BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				for(int i = (Segment+Segment+Segment); i < (Segment+Segment+Segment+Segment); i++)
	        	{
	        		bitmap1 = BitmapFactory.decodeFile(Address1[i], options);
    	        	bitmap2 = BitmapFactory.decodeFile(Address2[i], options);
    	        	int width = bitmap1.getWidth();
    	        	int height = bitmap1.getHeight();
    	        	float ratio = (float) width / height;
    	        	if(ratio > 0)
    	        	{
    	        		width = 500;
    	        		height = (int) (width / ratio);
    	        	}
    	        	else
    	        	{
    	        		height = 500;
    	        		width = (int) (height * ratio);
    	        	}
    	        	// scale the image
    	        	Tempbitmap1 = Bitmap.createScaledBitmap(bitmap1, width, height, true);
    	        	width = bitmap2.getWidth();
	        		height = bitmap2.getHeight();	        		
	        		ratio = (float) width / height;
    	        	if(ratio > 0)
    	        	{
    	        		width = 500;
    	        		height = (int) (width / ratio);
    	        	}
    	        	else
    	        	{
    	        		height = 500;
    	        		width = (int) (height * ratio);
    	        	}
	        		Tempbitmap2 = Bitmap.createScaledBitmap(bitmap2, width, height, true);
	        		if(Code == 21)
    	        	{
	        			combineImages1(Tempbitmap1, Tempbitmap2, i);
    	        	}
	        		else
	        		{
	        			if(Code == 22)
	        			{
	        				combineImages2(Tempbitmap1, Tempbitmap2, i);
	        			}
	        		}
	        		File image1 = new File(Address1[i]);
	        		DeleteRecursive(image1);
	        		File image2 = new File(Address2[i]);
	        		DeleteRecursive(image2);
	        		bitmap1.recycle();
	        		bitmap2.recycle();
	        		Tempbitmap1.recycle();
	        		Tempbitmap2.recycle();
	        	}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
      	}
		
		protected void onPostExecute(String result)
		{
			try
			{
				ready++;
        		makeMovie();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
        }
	}
	
	/**
	 * Third worker, frames 2 * Segment to 3 * Segment - 1, with the same steps as MergeFrames5.
	 */
	class MergeFrames3 extends AsyncTask<String, Integer, String>
	{
		protected String doInBackground(String... args)
		{
			try
			{
				Bitmap bitmap1 = null, bitmap2 = null, Tempbitmap1 = null, Tempbitmap2 = null;
				BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				for(int i = (Segment+Segment); i < (Segment+Segment+Segment); i++)
	        	{
	        		bitmap1 = BitmapFactory.decodeFile(Address1[i], options);
    	        	bitmap2 = BitmapFactory.decodeFile(Address2[i], options);
    	        	int width = bitmap1.getWidth();
    	        	int height = bitmap1.getHeight();
    	        	float ratio = (float) width / height;
    	        	if(ratio > 0)
    	        	{
    	        		width = 500;
    	        		height = (int) (width / ratio);
    	        	}
    	        	else
    	        	{
    	        		height = 500;
    	        		width = (int) (height * ratio);
    	        	}
    	        	// scale the image
    	        	Tempbitmap1 = Bitmap.createScaledBitmap(bitmap1, width, height, true);
    	        	width = bitmap2.getWidth();
	        		height = bitmap2.getHeight();	        		
	        		ratio = (float) width / height;
    	        	if(ratio > 0)
    	        	{
    	        		width = 500;
    	        		height = (int) (width / ratio);
    	        	}
    	        	else
    	        	{
    	        		height = 500;
    	        		width = (int) (height * ratio);
    	        	}
	        		Tempbitmap2 = Bitmap.createScaledBitmap(bitmap2, width, height, true);
	        		if(Code == 21)
    	        	{
	        			combineImages1(Tempbitmap1, Tempbitmap2, i);
    	        	}
	        		else
	        		{
	        			if(Code == 22)
	        			{
	        				combineImages2(Tempbitmap1, Tempbitmap2, i);
	        			}
	        		}
	        		File image1 = new File(Address1[i]);
	        		DeleteRecursive(image1);
	        		File image2 = new File(Address2[i]);
	        		DeleteRecursive(image2);
	        		bitmap1.recycle();
	        		bitmap2.recycle();
	        		Tempbitmap1.recycle();
	        		Tempbitmap2.recycle();
	        	}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
      	}
		
		protected void onPostExecute(String result)
		{
			try
			{
				ready++;
        		makeMovie();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
        }
	}
	
	/**
	 * Second worker, frames Segment to 2 * Segment - 1, with the same steps as MergeFrames5.
	 */
	class MergeFrames2 extends AsyncTask<String, Integer, String>
	{
		protected String doInBackground(String... args)
		{
			try
			{
				Bitmap bitmap1 = null, bitmap2 = null, Tempbitmap1 = null, Tempbitmap2 = null;
				BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				for(int i = Segment; i < (Segment+Segment); i++)
	        	{
	        		bitmap1 = BitmapFactory.decodeFile(Address1[i], options);
    	        	bitmap2 = BitmapFactory.decodeFile(Address2[i], options);
    	        	int width = bitmap1.getWidth();
    	        	int height = bitmap1.getHeight();
    	        	float ratio = (float) width / height;
    	        	if(ratio > 0)
    	        	{
    	        		width = 500;
    	        		height = (int) (width / ratio);
    	        	}
    	        	else
    	        	{
    	        		height = 500;
    	        		width = (int) (height * ratio);
    	        	}
    	        	// scale the image
    	        	Tempbitmap1 = Bitmap.createScaledBitmap(bitmap1, width, height, true);
    	        	width = bitmap2.getWidth();
	        		height = bitmap2.getHeight();	        		
	        		ratio = (float) width / height;
    	        	if(ratio > 0)
    	        	{
    	        		width = 500;
    	        		height = (int) (width / ratio);
    	        	}
    	        	else
    	        	{
    	        		height = 500;
    	        		width = (int) (height * ratio);
    	        	}
	        		Tempbitmap2 = Bitmap.createScaledBitmap(bitmap2, width, height, true);
	        		if(Code == 21)
    	        	{
	        			combineImages1(Tempbitmap1, Tempbitmap2, i);
    	        	}
	        		else
	        		{
	        			if(Code == 22)
	        			{
	        				combineImages2(Tempbitmap1, Tempbitmap2, i);
	        			}
	        		}
	        		File image1 = new File(Address1[i]);
	        		DeleteRecursive(image1);
	        		File image2 = new File(Address2[i]);
	        		DeleteRecursive(image2);
	        		bitmap1.recycle();
	        		bitmap2.recycle();
	        		Tempbitmap1.recycle();
	        		Tempbitmap2.recycle();
	        	}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
      	}
		
		protected void onPostExecute(String result)
		{
			try
			{
				ready++;
        		makeMovie();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
        }
	}

	/**
	 * First worker, frames 0 to Segment - 1. Unlike the others, it also opens the shared progress
	 * dialog and drives the progress bar.
	 */
	class MergeFrames extends AsyncTask<String, Integer, String>
	{
		ProgressBar myProgressBar;

        public MergeFrames(ProgressBar target)
        {
            myProgressBar = target;
        }
        @Override
        protected void onPreExecute() 
        {
            super.onPreExecute();
            try
            {

                // The dialog stays up until makeMovie dismisses it after all five workers finish,
                // not just this one.
                pDialog = new ProgressDialog(MovieMaker2.this);
                pDialog.setMessage("Combining Videos. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
	    }
        
		protected String doInBackground(String... args)
		{
			try
			{
				Bitmap bitmap1 = null, bitmap2 = null, Tempbitmap1 = null, Tempbitmap2 = null;
				BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				for(int i = 0; i < Segment; i++)
	        	{
        			// Only this worker reports progress, so the bar tracks the first block, one
        			// fifth of all frames.
        			publishProgress(i);
            		bitmap1 = BitmapFactory.decodeFile(Address1[i], options);
        			bitmap2 = BitmapFactory.decodeFile(Address2[i], options);
        			int width = bitmap1.getWidth();
    	        	int height = bitmap1.getHeight();
    	        	float ratio = (float) width / height;
    	        	if(ratio > 0)
    	        	{
    	        		width = 500;
    	        		height = (int) (width / ratio);
    	        	}
    	        	else
    	        	{
    	        		height = 500;
    	        		width = (int) (height * ratio);
    	        	}
        			// scale the image
    	        	Tempbitmap1 = Bitmap.createScaledBitmap(bitmap1, width, height, true);
    	        	width = bitmap2.getWidth();
	        		height = bitmap2.getHeight();	        		
	        		ratio = (float) width / height;
    	        	if(ratio > 0)
    	        	{
    	        		width = 500;
    	        		height = (int) (width / ratio);
    	        	}
    	        	else
    	        	{
    	        		height = 500;
    	        		width = (int) (height * ratio);
    	        	}
	        		Tempbitmap2 = Bitmap.createScaledBitmap(bitmap2, width, height, true);
	        		if(Code == 21)
    	        	{
        				 combineImages1(Tempbitmap1, Tempbitmap2, i);
    	        	}
	        		else
	        		{
	        			if(Code == 22)
	        			{
	        				combineImages2(Tempbitmap1, Tempbitmap2, i);
    	        		}
	        		}
	        		File image1 = new File(Address1[i]);
	        		DeleteRecursive(image1);
	        			File image2 = new File(Address2[i]);
	        		DeleteRecursive(image2);
	        		bitmap1.recycle();
	        		bitmap2.recycle();
	        		Tempbitmap1.recycle();
	        		Tempbitmap2.recycle();
	        	}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
      	}
		
		protected void onProgressUpdate(Integer... progress)
		{
			myProgressBar.setProgress(progress[0]);
		}
		
		/**
		 * Whichever worker finishes last makes the fifth increment and starts the encoding.
		 */
		protected void onPostExecute(String result) 
		{
			try
			{
				ready++;
        		makeMovie();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns a mutable copy of get with mText drawn in white over a dark shadow, or null on any
	 * exception, including a null get. The text size is 10 pixels times the display density.
	 */
	public Bitmap drawTextToBitmap(Context mContext, Bitmap get,  String mText)
	{
		Bitmap bitmap = null;
		try
		{
		    Resources resources = mContext.getResources();
		    float scale = resources.getDisplayMetrics().density;
		    bitmap = get;
		    
		    Config bitmapConfig = bitmap.getConfig();
		    // set default bitmap config if none
		    if(bitmapConfig == null) 
		    {
		        bitmapConfig = Bitmap.Config.ARGB_8888;
		    }
		    // resource bitmaps are imutable,
		    // so we need to convert it to mutable one
		    bitmap = bitmap.copy(bitmapConfig, true);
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
		    // The position is a quarter of the free width and a quarter of the height plus the
		    // text height, and both are multiplied by the density when drawing. With density 2, a
		    // 1010x281 frame and 200x20 text bounds, x = 202 and y = 75, so the text is drawn at
		    // (404, 150).
		    int x = (get.getWidth() - bounds.width())/4;
		    int y = (get.getHeight() + bounds.height())/4;
		 
		    canvas.drawText(mText, x * scale, y * scale, paint);
		}
		catch(Exception e)
		{
			bitmap = null;
		}
		return bitmap;
    }
}
