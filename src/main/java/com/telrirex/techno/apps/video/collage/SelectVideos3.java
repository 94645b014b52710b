/*
 * Lets the user pick three videos for a collage, trim each one, choose which one supplies the
 * audio, and then hands the trimmed copies to the Extraction screen. Each pick copies the chosen
 * content into a temp file and opens MyActivity, whose returned Left, Right and Result values are
 * stored for that slot and whose first frame becomes the clicked view's background. Starting,
 * either directly or after the interstitial closes, cuts all three ranges to the span of the slot
 * with the smallest length and runs three compressor tasks in parallel. Each task's completion
 * raises a shared ready counter, and the third one dismisses the progress dialog, cancels the
 * ongoing notification and launches Extraction with the lengths, layout code, audio choice and
 * output paths.
 */
package com.telrirex.techno.apps.video.collage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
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

public class SelectVideos3 extends Activity {

	/**
	 * Request codes for the three video pickers; the trim screens for the same slots answer on
	 * codes 5, 6 and 7.
	 */
	private static final int RESULT_CODE_COMPRESS_VIDEO1 = 1;
	private static final int RESULT_CODE_COMPRESS_VIDEO2 = 2;
	private static final int RESULT_CODE_COMPRESS_VIDEO3 = 3;
	private EditText editText;
	/**
	 * Per-slot trim bounds as returned by MyActivity; Adder holds the span copied from the
	 * shortest slot onto the others.
	 */
	long Left1, Right1, Left2, Right2, Left3, Right3, Adder;
	/**
	 * Code picks the layout and is forwarded to Extraction; Audio is 1, 2 or 3 once a slot is
	 * chosen for sound, otherwise 0.
	 */
	int Length1, Length2, Length3, LengthFinal, Audio, Code;
	Button bt;
	TextView txt;
	/**
	 * The view clicked last among the three slot buttons; the next thumbnail is drawn on it,
	 * whichever slot it belongs to.
	 */
	View v;
	private File tempFile1, tempFile2, tempFile3;
	private static final String TAG = "SelectVideos3";
	NotificationManager manager;
	Notification myNotication;
	private ProgressBar progressBar;
	private ProgressDialog pDialog;
	/**
	 * Output paths from the three compressor tasks, read by startExtraction once all three have
	 * finished.
	 */
	String compressLink1, compressLink2, compressLink3;
	/**
	 * Counts finished compressor tasks; Extraction is launched only when it reaches 3.
	 */
	int ready = 0;
	Button start;
	InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			Bundle basket = getIntent().getExtras();
			// The layout mapping is not in numeric order (31 gives three_frame2, 32 gives
			// three_frame1, 35 and 36 are swapped as well); missing extras throw here and the
			// catch skips the rest of the setup.
			Code = basket.getInt("code");

			if (Code == 31) {
				setContentView(R.layout.three_frame2);
			} else if (Code == 32) {
				setContentView(R.layout.three_frame1);
			} else if (Code == 33) {
				setContentView(R.layout.three_frame3);
			} else if (Code == 34) {
				setContentView(R.layout.three_frame4);
			} else if (Code == 35) {
				setContentView(R.layout.three_frame6);
			} else if (Code == 36) {
				setContentView(R.layout.three_frame5);
			}

			AdView adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			FileUtils.createApplicationFolder();
			bt = (Button) findViewById(R.id.button11);
			txt = (TextView) findViewById(R.id.textView2);

			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

			// Begin loading your interstitial.

			requestNewInterstitial();

			// Set the adListener
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// The next ad is requested first, so a later start can show the interstitial
					// again.
					requestNewInterstitial();
					// Takes the smallest of the three lengths; for lengths 10, 6 and 8,
					// LengthFinal ends as 6.
					LengthFinal = Length1;
					if (LengthFinal > Length2) {
						LengthFinal = Length2;
					}
					if (LengthFinal > Length3) {
						LengthFinal = Length3;
					}
					// On a tie the first matching slot wins; its span Right minus Left is copied
					// onto the other two, e.g. Left2 2 and Right2 8 give Adder 6, so Right1
					// becomes Left1 plus 6.
					if (LengthFinal == Length1) {
						Adder = Right1 - Left1;
						Right2 = Left2 + Adder;
						Right3 = Left3 + Adder;
					} else if (LengthFinal == Length2) {
						Adder = Right2 - Left2;
						Right1 = Left1 + Adder;
						Right3 = Left3 + Adder;
					} else if (LengthFinal == Length3) {
						Adder = Right3 - Left3;
						Right1 = Left1 + Adder;
						Right2 = Left2 + Adder;
					}
					Length1 = LengthFinal;
					Length2 = LengthFinal;
					Length3 = LengthFinal;
					// The thread pool lets the three compressions run at the same time instead of
					// one after another as plain execute would.
					new VideoCompressor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					new VideoCompressor2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					new VideoCompressor3().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					showNotification();
					// The activity stays alive in the background so the tasks can finish; the
					// notification marks the work in progress.
					moveTaskToBack(true);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void ClickedStart(View v) {
		try {
			// Each video slot is filled only after a file was picked and copied, and its length only
			// after its trim has come back, so all three must be present before starting.
			if (tempFile1 == null || tempFile2 == null || tempFile3 == null || Length1 <= 0 || Length2 <= 0 || Length3 <= 0) {
				Toast.makeText(getApplicationContext(), "Select videos First", Toast.LENGTH_SHORT).show();
			} else {
				// When an ad is ready the collage work waits for onAdClosed, which repeats the
				// branch below, so both copies must be kept in step.
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				} else {
					LengthFinal = Length1;
					if (LengthFinal > Length2) {
						LengthFinal = Length2;
					}
					if (LengthFinal > Length3) {
						LengthFinal = Length3;
					}
					if (LengthFinal == Length1) {
						Adder = Right1 - Left1;
						Right2 = Left2 + Adder;
						Right3 = Left3 + Adder;
					} else if (LengthFinal == Length2) {
						Adder = Right2 - Left2;
						Right1 = Left1 + Adder;
						Right3 = Left3 + Adder;
					} else if (LengthFinal == Length3) {
						Adder = Right3 - Left3;
						Right1 = Left1 + Adder;
						Right2 = Left2 + Adder;
					}
					Length1 = LengthFinal;
					Length2 = LengthFinal;
					Length3 = LengthFinal;
					new VideoCompressor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					new VideoCompressor2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					new VideoCompressor3().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					showNotification();
					moveTaskToBack(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class VideoCompressor extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only this first task creates the dialog; startExtraction dismisses it after all
			// three are done.
			pDialog = new ProgressDialog(SelectVideos3.this);
			pDialog.setMessage("Starting Collage. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			// 1000000L / 7 is 142857 by integer division; with Left1 2 and Right1 8 the call gets
			// 2142857 and 8142857.
			long startTime = 1000000L / 7;
			MediaController mediaController = new MediaController();
			return mediaController.convertVideo(tempFile1.getPath(), startTime + (Left1 * 1000000L), startTime + (Right1 * 1000000L));
		}

		@Override
		protected void onPostExecute(String compressed) {
			super.onPostExecute(compressed);

			compressLink1 = compressed;
			// onPostExecute runs on the main thread, so the three increments never overlap and
			// whichever task finishes third triggers the hand-off.
			ready = ready + 1;
			startExtraction();
		}
	}

	class VideoCompressor2 extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... params) {
			long startTime = 1000000L / 7;
			MediaController mediaController = new MediaController();
			// Same offsets as the first task, applied to the second slot's range.
			return mediaController.convertVideo(tempFile2.getPath(), startTime + (Left2 * 1000000L), startTime + (Right2 * 1000000L));
		}

		@Override
		protected void onPostExecute(String compressed) {
			super.onPostExecute(compressed);
			compressLink2 = compressed;
			ready = ready + 1;
			startExtraction();
		}
	}

	class VideoCompressor3 extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... params) {
			long startTime = 1000000L / 7;
			MediaController mediaController = new MediaController();
			// Same offsets as the first task, applied to the third slot's range.
			return mediaController.convertVideo(tempFile3.getPath(), startTime + (Left3 * 1000000L), startTime + (Right3 * 1000000L));
		}

		@Override
		protected void onPostExecute(String compressed) {
			super.onPostExecute(compressed);
			compressLink3 = compressed;
			ready = ready + 1;
			startExtraction();
		}
	}

	public void Clicked1(View v) {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			// The picked video comes back in onActivityResult under request code 1.
			startActivityForResult(intent, RESULT_CODE_COMPRESS_VIDEO1);
			// Remembered so the thumbnail can be set on this view once the trim screen answers.
			this.v = v;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void Clicked2(View v) {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			startActivityForResult(intent, RESULT_CODE_COMPRESS_VIDEO2);
			this.v = v;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void Clicked3(View v) {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			startActivityForResult(intent, RESULT_CODE_COMPRESS_VIDEO3);
			this.v = v;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SelectVideo1(View v) {
		bt.setEnabled(true);
		// Enables button11 and records which slot's sound is used; Audio is passed on as "audio".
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

	@TargetApi(16)
    @Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		// A cancelled pick or trim leaves the slot's previous values untouched.
		if (resCode == Activity.RESULT_OK && data != null) {

			// Reply from the trim screen for slot 1; a missing Result defaults to 0, which keeps
			// ClickedStart refusing to start.
			if (reqCode == 5 && resCode == Activity.RESULT_OK) {

				try {

					int Left = data.getIntExtra("Left", 0);
					int Right = data.getIntExtra("Right", 0);
					Length1 = data.getIntExtra("Result", 0);

					Left1 = Left;
					Right1 = Right;

					FFmpegMediaMetadataRetriever med = new FFmpegMediaMetadataRetriever();
					med.setDataSource(tempFile1.getAbsolutePath());
					// Takes the frame closest to time 0 of the local copy and releases the
					// retriever before the bitmap is wrapped for the background.
					Bitmap b = med.getFrameAtTime(0, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
					med.release();
					BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), b);
					v.setBackground(bitmapDrawable);

				} catch (Exception e) {

					e.printStackTrace();
				}

			}

			if (reqCode == 6 && resCode == Activity.RESULT_OK) {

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
					v.setBackground(bitmapDrawable);

				} catch (Exception e) {

					e.printStackTrace();
				}

			}

			if (reqCode == 7 && resCode == Activity.RESULT_OK) {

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
					v.setBackground(bitmapDrawable);

				} catch (Exception e) {

					e.printStackTrace();
				}

			}

			// Reply from the first picker with a content URI.
			if (reqCode == RESULT_CODE_COMPRESS_VIDEO1) {

				Cursor cursor = null;
				try {
					Uri uri = data.getData();
					if (uri != null) {

						// The provider row supplies the display name used for the temp copy; size
						// is only logged.
						cursor = getContentResolver().query(uri, null, null, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {

							String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
							Log.i(TAG, "Display Name: " + displayName);
							String size;
							int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
							// Size may be null for some providers, hence the "Unknown" fallback.
							if (!cursor.isNull(sizeIndex)) {
								size = cursor.getString(sizeIndex);
							} else {
								size = "Unknown";
							}
							Log.i(TAG, "Size: " + size);
							// Copies the content into a local file so later steps can work from a
							// plain path.
							tempFile1 = FileUtils.saveTempFile(displayName, SelectVideos3.this, uri);

							Intent myIntent = new Intent(SelectVideos3.this, MyActivity.class);
							myIntent.putExtra("Uri", tempFile1.getAbsolutePath());
							// Request code 5 routes the trim result to the slot-1 block above.
							SelectVideos3.this.startActivityForResult(myIntent, 5);

						}
					}
				} finally {
					// Closes the cursor even if copying the file throws.
					if (cursor != null) {
						cursor.close();
					}
				}
			}

			if (reqCode == RESULT_CODE_COMPRESS_VIDEO2) {

				Cursor cursor = null;
				try {
					Uri uri = data.getData();
					if (uri != null) {

						cursor = getContentResolver().query(uri, null, null, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {

							String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
							Log.i(TAG, "Display Name: " + displayName);
							String size;
							int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
							if (!cursor.isNull(sizeIndex)) {
								size = cursor.getString(sizeIndex);
							} else {
								size = "Unknown";
							}
							Log.i(TAG, "Size: " + size);
							tempFile2 = FileUtils.saveTempFile(displayName, SelectVideos3.this, uri);

							Intent myIntent = new Intent(SelectVideos3.this, MyActivity.class);
							// A Bundle carrying "Uri" ends up as the same extra as putExtra in the
							// other two slots.
							Bundle basket = new Bundle();
							basket.putString("Uri", tempFile2.getAbsolutePath());
							myIntent.putExtras(basket);
							SelectVideos3.this.startActivityForResult(myIntent, 6);

						}
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}

			if (reqCode == RESULT_CODE_COMPRESS_VIDEO3) {

				Cursor cursor = null;
				try {
					Uri uri = data.getData();
					if (uri != null) {

						cursor = getContentResolver().query(uri, null, null, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {

							String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
							Log.i(TAG, "Display Name: " + displayName);
							String size;
							int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
							if (!cursor.isNull(sizeIndex)) {
								size = cursor.getString(sizeIndex);
							} else {
								size = "Unknown";
							}
							Log.i(TAG, "Size: " + size);
							tempFile3 = FileUtils.saveTempFile(displayName, SelectVideos3.this, uri);

							Intent myIntent = new Intent(SelectVideos3.this, MyActivity.class);
							myIntent.putExtra("Uri", tempFile3.getAbsolutePath());
							// Request code 7 routes the trim result to the slot-3 block above.
							SelectVideos3.this.startActivityForResult(myIntent, 7);

						}
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}

		}
	}

	public void compress(View v) {
		// Starts only the first task, serially; ready then rises by one, so Extraction still waits
		// for the other two tasks.
		new VideoCompressor().execute();
	}

	private void startExtraction() {
		try {
			if (ready == 3) {
				pDialog.dismiss();
				// Lengths are all equal here, having been set to LengthFinal before the tasks
				// started.
				Bundle basket = new Bundle();
				basket.putInt("Length1", Length1);
				basket.putInt("Length2", Length2);
				basket.putInt("Length3", Length3);
				basket.putInt("code", Code);
				basket.putInt("audio", Audio);
				basket.putString("Link1", compressLink1);
				basket.putString("Link2", compressLink2);
				basket.putString("Link3", compressLink3);
				Intent myIntent = new Intent(SelectVideos3.this, Extraction.class);
				myIntent.putExtras(basket);
				// Id 11 is the ongoing notification posted by showNotification.
				manager.cancel(11);
				startActivity(myIntent);
				// Finishing keeps Back from returning to this screen.
				finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showNotification() {

		try {

			Notification.Builder builder = new Notification.Builder(this);
			// Ongoing and not auto-cancelled, so it stays until startExtraction cancels id 11.
			builder.setAutoCancel(false);
			builder.setTicker("Collage Maker Started");
			builder.setContentTitle("Video Collage...Compressing Videos");
			builder.setSmallIcon(R.drawable.c);
			builder.setOngoing(true);
			builder.setNumber(100);
			builder.build();
			myNotication = builder.getNotification();
			// Posting again with the same id replaces any earlier notification rather than adding
			// one.
			manager.notify(11, myNotication);

		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	private void requestNewInterstitial() {
		try {
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
					.build();

			// Loading is asynchronous, so isLoaded in ClickedStart turns true only once the
			// request completes.
			mInterstitialAd.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

}
