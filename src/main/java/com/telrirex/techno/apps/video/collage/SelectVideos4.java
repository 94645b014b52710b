/*
 * Lets the user pick four videos, copies each one to a temp file, and sends it to MyActivity to
 * get a start value, an end value and a length. It then shows the clip's first frame on the button
 * that was clicked. When start is pressed, it sets every clip to the span of the shortest one and
 * runs four conversions in parallel. When all four are done, it passes their output paths, the
 * lengths, the layout code and the chosen audio slot to Extraction. The calls must happen in
 * order, per slot: Clicked, picker result, MyActivity result, then ClickedStart. The stages talk
 * to each other only through the shared fields below.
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

public class SelectVideos4 extends Activity {

	private static final String TAG = "SelectVideos4";
	/**
	 * Request codes 1 to 4 tag the system video picker for each slot. onActivityResult uses the
	 * fixed codes 5 to 8 for the MyActivity results of slots 1 to 4.
	 */
	private static final int RESULT_CODE_COMPRESS_VIDEO1 = 1;
	private static final int RESULT_CODE_COMPRESS_VIDEO2 = 2;
	private static final int RESULT_CODE_COMPRESS_VIDEO3 = 3;
	private static final int RESULT_CODE_COMPRESS_VIDEO4 = 4;
	private EditText editText;
	private ProgressBar progressBar;
	private ProgressDialog pDialog;

	/**
	 * Counts finished conversions. Each onPostExecute adds one on the UI thread, and
	 * startExtraction goes ahead only when the count reaches 4, whatever order the tasks finish
	 * in.
	 */
	int ready = 0;

	private File tempFile1;
	private File tempFile2;
	private File tempFile3;
	private File tempFile4;
	/**
	 * Layout code read from the intent extra "code". Codes 41 to 45 pick a four_frame layout, and
	 * the value is passed to Extraction unchanged.
	 */
	int Code;
	/**
	 * Paths returned by the four conversions, passed to Extraction as Link1 to Link4.
	 */
	String compressLink1, compressLink2, compressLink3, compressLink4;
	/**
	 * Start and end values of each slot, taken from the Left and Right extras of MyActivity. The
	 * end values may be rewritten when the spans are aligned at start.
	 */
	long Left1, Right1;
	long Left2, Right2;
	long Left3, Right3;
	long Left4, Right4;
	NotificationManager manager;
	Notification myNotication;
	InterstitialAd mInterstitialAd;
	/**
	 * Slot chosen as the audio source, 1 to 4. It stays 0 if no SelectVideo handler ran, and is
	 * passed on as "audio".
	 */
	int Audio;
	TextView txt;
	Button start, bt;
	/**
	 * The picker button clicked last. The first frame of the returned clip is painted on it, so it
	 * must still be that slot's button when MyActivity returns.
	 */
	View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// getExtras() throws when the intent has no extras. The catch at the end then skips
			// all the setup that follows.
			Code = getIntent().getExtras().getInt("code");
			// Codes 41 to 45 each choose one layout. Any other value sets no content view.
			if (Code == 41) {
				setContentView(R.layout.four_frame1);
			} else if (Code == 42) {
				setContentView(R.layout.four_frame2);
			} else if (Code == 43) {
				setContentView(R.layout.four_frame3);
			} else if (Code == 44) {
				setContentView(R.layout.four_frame4);
			} else if (Code == 45) {
				setContentView(R.layout.four_frame5);
			}
			AdView adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			FileUtils.createApplicationFolder();
			// button11 stays as the layout sets it until one of the SelectVideo handlers enables
			// it.
			bt = (Button) findViewById(R.id.button11);
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			txt = (TextView) findViewById(R.id.textView2);
			// Load ads into Interstitial Ads
			requestNewInterstitial();
			// Prepare an Interstitial Ad Listener
			mInterstitialAd.setAdListener(new AdListener() {
				// Runs when the interstitial shown from ClickedStart is dismissed. It does the
				// same alignment and start as the else branch of ClickedStart, so the two blocks
				// must be changed together.
				@Override
				public void onAdClosed() {
					// Request a new Ad
					requestNewInterstitial();
					// Trim every clip to the span of the shortest one
					LengthFinal = Length1;
					if (LengthFinal > Length2)
						LengthFinal = Length2;
					if (LengthFinal > Length3)
						LengthFinal = Length3;
					if (LengthFinal > Length4)
						LengthFinal = Length4;
					// The slot that matches the shortest length supplies the span. For example,
					// with lengths 10, 6, 8 and 12, slot 2 matches. If Left2 is 2 and Right2 is 8,
					// Adder is 6 and each other Right becomes its Left plus 6. On a tie, the
					// lowest slot number wins.
					if (LengthFinal == Length1) {
						Adder = Right1 - Left1;
						Right2 = Left2 + Adder;
						Right3 = Left3 + Adder;
						Right4 = Left4 + Adder;
					} else if (LengthFinal == Length2) {
						Adder = Right2 - Left2;
						Right1 = Left1 + Adder;
						Right3 = Left3 + Adder;
						Right4 = Left4 + Adder;
					} else if (LengthFinal == Length3) {
						Adder = Right3 - Left3;
						Right1 = Left1 + Adder;
						Right2 = Left2 + Adder;
						Right4 = Left4 + Adder;
					} else if (LengthFinal == Length4) {
						Adder = Right4 - Left4;
						Right1 = Left1 + Adder;
						Right2 = Left2 + Adder;
						Right3 = Left3 + Adder;
					}
					// All lengths now equal the shortest one, and these are the values Extraction
					// receives.
					Length1 = LengthFinal;
					Length2 = LengthFinal;
					Length3 = LengthFinal;
					Length4 = LengthFinal;
					// The four tasks run in parallel on the thread pool. VideoCompressor starts
					// first because its onPreExecute creates the pDialog that startExtraction
					// dismisses.
					new VideoCompressor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					new VideoCompressor2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					new VideoCompressor3().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					new VideoCompressor4().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					showNotification();
					// Sends the whole task to the background. The ongoing notification just posted
					// stays until startExtraction cancels it.
					moveTaskToBack(true);
				}
			});
			requestNewInterstitial();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Start handler. It proceeds only when all four slots have finished both the picker stage and
	 * the MyActivity stage. Otherwise it shows a toast.
	 */
	public void ClickedStart(View v) {
		try {
			// All four temp files and lengths must be set before anything starts. Each file is set
			// only after its picked URI has been copied, and each length only after its trim has
			// come back.
			if ((tempFile1 != null) && (tempFile2 != null) && (tempFile3 != null) && (tempFile4 != null)
					&& (Length1 > 0) && (Length2 > 0) && (Length3 > 0) && (Length4 > 0)) {
				// If an interstitial is ready, it is shown and the work moves to onAdClosed.
				// Otherwise the work runs here straight away.
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				} else {
					// Trim every clip to the span of the shortest one
					LengthFinal = Length1;
					if (LengthFinal > Length2)
						LengthFinal = Length2;
					if (LengthFinal > Length3)
						LengthFinal = Length3;
					if (LengthFinal > Length4)
						LengthFinal = Length4;
					// Same alignment as in onAdClosed, with Adder taken from Right minus Left of
					// the shortest slot rather than from its length.
					if (LengthFinal == Length1) {
						Adder = Right1 - Left1;
						Right2 = Left2 + Adder;
						Right3 = Left3 + Adder;
						Right4 = Left4 + Adder;
					} else if (LengthFinal == Length2) {
						Adder = Right2 - Left2;
						Right1 = Left1 + Adder;
						Right3 = Left3 + Adder;
						Right4 = Left4 + Adder;
					} else if (LengthFinal == Length3) {
						Adder = Right3 - Left3;
						Right1 = Left1 + Adder;
						Right2 = Left2 + Adder;
						Right4 = Left4 + Adder;
					} else if (LengthFinal == Length4) {
						Adder = Right4 - Left4;
						Right1 = Left1 + Adder;
						Right2 = Left2 + Adder;
						Right3 = Left3 + Adder;
					}
					Length1 = LengthFinal;
					Length2 = LengthFinal;
					Length3 = LengthFinal;
					Length4 = LengthFinal;
					new VideoCompressor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					new VideoCompressor2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					new VideoCompressor3().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					new VideoCompressor4().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					showNotification();
					moveTaskToBack(true);
				}
			} else {
				Toast.makeText(getApplicationContext(), "Select videos First", Toast.LENGTH_SHORT).show();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a content picker for any video type with request code 1. The view is stored so that
	 * the later MyActivity result can paint its first frame on it.
	 */
	public void Clicked1(View v) {
		try {
			final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			startActivityForResult(intent, RESULT_CODE_COMPRESS_VIDEO1);
			view = v;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as Clicked1 for slot 2, using request code 2.
	 */
	public void Clicked2(View v) {
		try {
			final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			startActivityForResult(intent, RESULT_CODE_COMPRESS_VIDEO2);
			view = v;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as Clicked1 for slot 3, using request code 3.
	 */
	public void Clicked3(View v) {
		try {
			final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			startActivityForResult(intent, RESULT_CODE_COMPRESS_VIDEO3);
			view = v;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as Clicked1 for slot 4, using request code 4.
	 */
	public void Clicked4(View v) {
		try {
			final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			startActivityForResult(intent, RESULT_CODE_COMPRESS_VIDEO4);
			view = v;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks slot 1 as the audio source and enables button11. The other three handlers differ only
	 * in the slot number and label.
	 */
	public void SelectVideo1(View v) {
		bt.setEnabled(true);
		txt.setText("Video 1 Selected for Audio");
		Audio = 1;
	}

	public void SelectVideo2(View v) {
		bt.setEnabled(true);
		txt.setText("Video 2 Selected for Audio");
		Audio = 2;
	}

	public void SelectVideo3(View v) {
		bt.setEnabled(true);
		txt.setText("Video 3 Selected for Audio");
		Audio = 3;
	}

	public void SelectVideo4(View v) {
		bt.setEnabled(true);
		txt.setText("Video 4 Selected for Audio");
		Audio = 4;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A cancelled result, or one with no data, is ignored and leaves the slot as it was.
		if (resultCode == RESULT_OK && data != null) {

			if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
				try {
					// Missing extras default to 0. A missing Result keeps Length1 at 0, which
					// stops ClickedStart from going ahead.
					int Left = data.getIntExtra("Left", 0);
					int Right = data.getIntExtra("Right", 0);
					Length1 = data.getIntExtra("Result", 0);
					Left1 = Left;
					Right1 = Right;
					FFmpegMediaMetadataRetriever med = new FFmpegMediaMetadataRetriever();
					med.setDataSource(tempFile1.getAbsolutePath());
					// The frame at time 0 of the whole copied file, not of the chosen range,
					// becomes the background of the last clicked button. The retriever is released
					// once the bitmap is taken.
					Bitmap b = med.getFrameAtTime(0, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
					med.release();
					BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), b);
					view.setBackground(bitmapDrawable);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
				try {
					int Left = data.getIntExtra("Left", 0);
					int Right = data.getIntExtra("Right", 0);
					Length2 = data.getIntExtra("Result", 0);
					Left2 = Left;
					Right2 = Right;
					FFmpegMediaMetadataRetriever med = new FFmpegMediaMetadataRetriever();
					med.setDataSource(tempFile2.getAbsolutePath());
					Bitmap b = med.getFrameAtTime(0, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
					med.release();
					BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), b);
					view.setBackground(bitmapDrawable);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
				try {
					int Left = data.getIntExtra("Left", 0);
					int Right = data.getIntExtra("Right", 0);
					Length3 = data.getIntExtra("Result", 0);
					Left3 = Left;
					Right3 = Right;
					FFmpegMediaMetadataRetriever med = new FFmpegMediaMetadataRetriever();
					med.setDataSource(tempFile3.getAbsolutePath());
					Bitmap b = med.getFrameAtTime(0, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
					med.release();
					BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), b);
					view.setBackground(bitmapDrawable);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
				try {
					int Left = data.getIntExtra("Left", 0);
					int Right = data.getIntExtra("Right", 0);
					Length4 = data.getIntExtra("Result", 0);
					Left4 = Left;
					Right4 = Right;
					FFmpegMediaMetadataRetriever med = new FFmpegMediaMetadataRetriever();
					med.setDataSource(tempFile4.getAbsolutePath());
					Bitmap b = med.getFrameAtTime(0, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
					med.release();
					BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), b);
					view.setBackground(bitmapDrawable);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (requestCode == RESULT_CODE_COMPRESS_VIDEO1) {
				// The display name and size are read from the content resolver. The data is then
				// copied to a temp file named after the display name, and that file's path goes to
				// MyActivity under request code 5.
				final Uri uri = data.getData();
				if (uri != null) {
					Cursor cursor = null;
					try {
						cursor = getContentResolver().query(uri, null, null, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							final String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
							Log.i(TAG, "Display Name: " + displayName);
							final int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
							String size = null;
							// The size is only logged. A null size column is logged as Unknown.
							if (!cursor.isNull(sizeIndex)) {
								size = cursor.getString(sizeIndex);
							} else {
								size = "Unknown";
							}
							Log.i(TAG, "Size: " + size);
							// Setting tempFile1 satisfies one half of the ClickedStart check. The
							// other half, Length1, waits for the request code 5 result.
							tempFile1 = FileUtils.saveTempFile(displayName, this, uri);
							Intent intent = new Intent(this, MyActivity.class);
							intent.putExtra("Uri", tempFile1.getAbsolutePath());
							startActivityForResult(intent, 5);
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
			// Same flow as slot 1, opening MyActivity with request code 6.
			if (requestCode == RESULT_CODE_COMPRESS_VIDEO2) {
				final Uri uri = data.getData();
				if (uri != null) {
					Cursor cursor = null;
					try {
						cursor = getContentResolver().query(uri, null, null, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							final String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
							Log.i(TAG, "Display Name: " + displayName);
							final int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
							String size = null;
							if (!cursor.isNull(sizeIndex)) {
								size = cursor.getString(sizeIndex);
							} else {
								size = "Unknown";
							}
							Log.i(TAG, "Size: " + size);
							tempFile2 = FileUtils.saveTempFile(displayName, this, uri);
							Intent intent = new Intent(this, MyActivity.class);
							// Passes the same "Uri" string extra as slot 1, but through a Bundle.
							Bundle basket = new Bundle();
							basket.putString("Uri", tempFile2.getAbsolutePath());
							intent.putExtras(basket);
							startActivityForResult(intent, 6);
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
			// Same flow as slot 1, opening MyActivity with request code 7.
			if (requestCode == RESULT_CODE_COMPRESS_VIDEO3) {
				final Uri uri = data.getData();
				if (uri != null) {
					Cursor cursor = null;
					try {
						cursor = getContentResolver().query(uri, null, null, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							final String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
							Log.i(TAG, "Display Name: " + displayName);
							final int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
							String size = null;
							if (!cursor.isNull(sizeIndex)) {
								size = cursor.getString(sizeIndex);
							} else {
								size = "Unknown";
							}
							Log.i(TAG, "Size: " + size);
							tempFile3 = FileUtils.saveTempFile(displayName, this, uri);
							Intent intent = new Intent(this, MyActivity.class);
							intent.putExtra("Uri", tempFile3.getAbsolutePath());
							startActivityForResult(intent, 7);
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
			// Same flow as slot 1, opening MyActivity with request code 8.
			if (requestCode == RESULT_CODE_COMPRESS_VIDEO4) {
				final Uri uri = data.getData();
				if (uri != null) {
					Cursor cursor = null;
					try {
						cursor = getContentResolver().query(uri, null, null, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							final String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
							Log.i(TAG, "Display Name: " + displayName);
							final int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
							String size = null;
							if (!cursor.isNull(sizeIndex)) {
								size = cursor.getString(sizeIndex);
							} else {
								size = "Unknown";
							}
							Log.i(TAG, "Size: " + size);
							tempFile4 = FileUtils.saveTempFile(displayName, this, uri);
							Intent intent = new Intent(this, MyActivity.class);
							Bundle basket = new Bundle();
							basket.putString("Uri", tempFile4.getAbsolutePath());
							intent.putExtras(basket);
							startActivityForResult(intent, 8);
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
		}
	}

	/**
	 * Starts only the first conversion, on the serial executor. It adds one to ready, so
	 * startExtraction does nothing until three more conversions finish.
	 */
	public void compress(View v) {
		new VideoCompressor().execute();
	}

	/**
	 * Called after each conversion. It acts only on the call that brings ready to 4, and then
	 * hands every result to Extraction in one bundle.
	 */
	private void startExtraction() {
		try {
			if (ready == 4) {
				pDialog.dismiss();
				Bundle basket = new Bundle();
				basket.putInt("Length1", Length1);
				basket.putInt("Length2", Length2);
				basket.putInt("Length3", Length3);
				basket.putInt("Length4", Length4);
				basket.putInt("code", Code);
				basket.putInt("audio", Audio);
				basket.putString("Link1", compressLink1);
				basket.putString("Link4", compressLink4);
				basket.putString("Link2", compressLink2);
				basket.putString("Link3", compressLink3);
				Intent intent = new Intent(this, Extraction.class);
				intent.putExtras(basket);
				// Cancels the ongoing notification that showNotification posted under the same id,
				// 11.
				manager.cancel(11);
				startActivity(intent);
				// Ends this screen, so Back from Extraction does not return here.
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts slot 4 in the background and records its output path. It differs from the other
	 * compressors only in which slot fields it reads and writes.
	 */
	class VideoCompressor4 extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... strings) {
			MediaController controller = new MediaController();
			// Start and end are both scaled by 1,000,000 and get the same constant added. For
			// example, Left4 3 and Right4 8 become 3142857 and 8142857.
			return controller.convertVideo(tempFile4.getPath(), (Left4 * 1000000) + 142857, (Right4 * 1000000) + 142857);

		}

		@Override
		protected void onPostExecute(String compressedFilePath) {
			super.onPostExecute(compressedFilePath);
			// Runs on the UI thread, so the ready increment and startExtraction never race with
			// the other tasks.
			compressLink4 = compressedFilePath;
			ready++;
			startExtraction();

		}
	}

	/**
	 * Same as VideoCompressor4 for slot 3.
	 */
	class VideoCompressor3 extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... strings) {
			MediaController controller = new MediaController();
			return controller.convertVideo(tempFile3.getPath(), (Left3 * 1000000) + 142857, (Right3 * 1000000) + 142857);

		}

		@Override
		protected void onPostExecute(String compressedFilePath) {
			super.onPostExecute(compressedFilePath);
			compressLink3 = compressedFilePath;
			ready++;
			startExtraction();

		}
	}

	/**
	 * Same as VideoCompressor4 for slot 2.
	 */
	class VideoCompressor2 extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... strings) {
			MediaController controller = new MediaController();
			return controller.convertVideo(tempFile2.getPath(), (Left2 * 1000000) + 142857, (Right2 * 1000000) + 142857);

		}

		@Override
		protected void onPostExecute(String compressedFilePath) {
			super.onPostExecute(compressedFilePath);
			compressLink2 = compressedFilePath;
			ready++;
			startExtraction();

		}
	}

	/**
	 * Converts slot 1. Of the four compressors, only this one creates and shows pDialog, which
	 * cannot be cancelled.
	 */
	class VideoCompressor extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread during the execute call. The dialog therefore
			// exists before any of the four onPostExecute calls reaches startExtraction.
			pDialog = new ProgressDialog(SelectVideos4.this);
			pDialog.setMessage("Starting Collage. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... strings) {
			MediaController controller = new MediaController();
			return controller.convertVideo(tempFile1.getPath(), (Left1 * 1000000) + 142857, (Right1 * 1000000) + 142857);

		}

		@Override
		protected void onPostExecute(String compressedFilePath) {
			super.onPostExecute(compressedFilePath);
			compressLink1 = compressedFilePath;
			ready++;
			startExtraction();

		}
	}

	/**
	 * Span, Right minus Left, of the shortest clip. Adding it to every other clip's Left gives
	 * that clip's new Right.
	 */
	long Adder;

	/**
	 * Lengths come from the Result extras of MyActivity. LengthFinal holds the smallest of the
	 * four once start is pressed.
	 */
	int Length1, Length2, Length3, Length4, LengthFinal;

	/**
	 * Posts an ongoing notification under id 11 that is not cancelled on tap. It stays until
	 * startExtraction cancels that id.
	 */
	private void showNotification() {
		try {
			Notification.Builder builder = new Notification.Builder(this);
			builder.setAutoCancel(false);
			builder.setTicker("Collage Maker Started");
			builder.setContentTitle("Video Collage...Compressing Videos");
			builder.setSmallIcon(R.drawable.c);
			builder.setOngoing(true);
			builder.setNumber(100);
			builder.build();
			myNotication = builder.getNotification();
			manager.notify(11, myNotication);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loads a fresh interstitial. It is called at setup and after each close, so isLoaded can be
	 * true on the next ClickedStart. Errors thrown here are only printed.
	 */
	private void requestNewInterstitial() {
		try {
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();

			mInterstitialAd.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
