/*
 * Replaces the audio of a finished collage video with the sound of one of the five source clips,
 * then cleans up and returns to the grid screen. onCreate reads the extras, fixes a timestamped
 * output path and starts a worker thread that calls mergeAudioVideo for the chosen clip. On
 * success that method deletes every source clip and the collage input, then launches
 * VideoGriedActivity on the main thread. A button opens the output path in any app that views MP4
 * video.
 */
package com.telrirex.techno.apps.video.collage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class Mixer extends Activity{

	/**
	 * videoFinal supplies the picture; video1 to video5 are the possible audio sources, and all of
	 * them are deleted after a merge.
	 */
	String video1, video2, video3, video4, video5, output, videoFinal;
	int Audio = 0; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_mixer);
		try{
			Bundle gotBasketOne= getIntent().getExtras();
			videoFinal= gotBasketOne.getString("VideoFinal");
			video1 = gotBasketOne.getString("Link1");
			video2 = gotBasketOne.getString("Link2");
			video3 = gotBasketOne.getString("Link3");
			video4 = gotBasketOne.getString("Link4");
			video5 = gotBasketOne.getString("Link5");
			Audio= gotBasketOne.getInt("audio");

			// The millisecond timestamp gives each run a new file name; the Collages folder is not
			// created here.
			output =  Environment.getExternalStorageDirectory()+"/VideoCollage/Collages/"+System.currentTimeMillis()+".mp4";

			// Only values 1 to 5 pick an audio source. Any other value skips the merge, and no
			// output file is written. The merge reads and writes whole files, so it runs off the
			// main thread; one that fails is reported, and the clips are kept.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if(Audio ==1){
							mergeAudioVideo(videoFinal, video1, output);
						}else if(Audio==2){
							mergeAudioVideo(videoFinal, video2, output);
						}else if(Audio==3){
							mergeAudioVideo(videoFinal, video3, output);
						}else if(Audio==4){
							mergeAudioVideo(videoFinal, video4, output);
						}else if(Audio==5){
							mergeAudioVideo(videoFinal, video5, output);
						}
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(Mixer.this, "Could not make the collage", Toast.LENGTH_LONG).show();
								finish();
							}
						});
					}
				}
			}).start();

			// The viewer intent uses the path fixed above, whether or not the merge has written it
			// yet.
			Button bt2 = (Button) findViewById(R.id.button7);
			bt2.setOnClickListener(new View.OnClickListener() {     

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					File newFile = new File(output); 
					intent.setDataAndType(Uri.fromFile(newFile),"video/mp4");
					startActivity(intent);
				}
			}); 
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new movie from the first video track of the collage and the first sound track of
	 * the chosen clip, then writes it with DefaultMp4Builder.
	 */
	private void mergeAudioVideo(String originalVideoPath,String audioVideoPath,String OutPutVideoPath) throws IOException{
		Movie video = null;
		try {
			// A failed parse is only logged and leaves the movie null, so the track loop below
			// throws and the worker thread reports the failure.
			video =  MovieCreator.build(originalVideoPath); 
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Movie audio = null;
		try {
			audio =  MovieCreator.build(audioVideoPath);
		} catch (IOException e) {
			e.printStackTrace();
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		List<Track> videoTracks = new LinkedList<Track>();
		List<Track> AudioTracks = new LinkedList<Track>();

		// Tracks are chosen by handler type: soun for audio, vide for video. If the chosen clip
		// has no sound track, get(0) below throws before any file is opened.
		for (Track t : audio.getTracks()) {
			if (t.getHandler().equals("soun")) {
				Log.d("audio concatenation", "add audio track: " + t.toString());
				AudioTracks.add(t);
			}
		}
		for (Track t : video.getTracks()) {
			if (t.getHandler().equals("vide")) {
				Log.d("audio concatenation", "add Video track: " + t.toString());
				videoTracks.add(t);
			}
		}

		Movie result = new Movie();
		result.addTrack(videoTracks.get(0));
		result.addTrack(AudioTracks.get(0));
		Container out = new DefaultMp4Builder().build(result);
		FileOutputStream fos =null;
		try {
			fos = new FileOutputStream(OutPutVideoPath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		BufferedWritableFileByteChannel byteBufferByteChannel = new BufferedWritableFileByteChannel(fos,1000000);
		// A failed write is passed on to the caller, and the channel and file are closed either way.
		try {
			out.writeContainer(byteBufferByteChannel);
		} finally {
			byteBufferByteChannel.close();
			fos.close();
		}
		// Deletion runs only after the write returns normally; a thrown write skips it and leaves
		// every clip in place.
		if(video1!=null){
			File file = new File(video1);
			DeleteRecursive(file);
		}
		if(video2!=null){
			File file = new File(video2);
			DeleteRecursive(file);
		}
		if(video3!=null){
			File file = new File(video3);
			DeleteRecursive(file);
		}
		if(video4!=null){
			File file = new File(video4);
			DeleteRecursive(file);
		}
		if(video5!=null){
			File file = new File(video5);
			DeleteRecursive(file);
		}
		try {
			File file = new File(originalVideoPath);
			DeleteRecursive(file);
			// Check = 1 is passed to the grid activity. startActivity and finish are posted to the
			// main thread because this code runs on the worker thread.
			final Intent intent= new Intent(Mixer.this,VideoGriedActivity.class); 
			Bundle basket1=new Bundle(); 
			basket1.putInt("Check",1);
			intent.putExtras(basket1);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startActivity(intent);
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes depth first, so each folder is empty before its own delete. Any exception, such as
	 * listFiles returning null, is logged and ends that branch.
	 */
	public static void DeleteRecursive(File fileOrDirectory) {
		try{ if (fileOrDirectory.isDirectory())
		{
			for (File child : fileOrDirectory.listFiles())
			{
				DeleteRecursive(child);
			}
		}

		fileOrDirectory.delete();}catch(Exception e){e.printStackTrace();}
	}
}
