package com.telrirex.techno.apps.video.collage.video;

import android.os.Environment;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultFragmenterImpl;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.telrirex.techno.apps.video.collage.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Trims a clip to a time window without re-encoding. The samples are copied as they are, so the
 * video has to start on a sync sample (a key frame): the start moves back to the last one at or
 * before the asked start, and the sound is cut to the same window so both stay in step.
 */
public class MediaController {

	public MediaController() {
	}

	/**
	 * Writes the part [startUs, endUs) of the clip at path into a new MP4 (its first video track
	 * and its sound tracks) under the compressed videos folder, and returns that file's path, or
	 * null on any failure. The end is cut after the video sample that contains endUs.
	 */
	public String convertVideo(String path, long startUs, long endUs) {
		Movie source = null;
		File out = null;
		FileOutputStream fos = null;
		try {
			source = MovieCreator.build(path);
			Track video = null;
			for (Track t : source.getTracks()) {
				// Only the first video track is cut; any later one is dropped.
				if (t.getHandler().equals("vide")) {
					video = t;
					break;
				}
			}
			if (video == null) {
				throw new IOException("No video track in " + path);
			}

			long[] durations = video.getSampleDurations();
			// A double, so the products below keep their fraction: at timescale 600, 1500000 µs is
			// 900 units.
			double timescale = video.getTrackMetaData().getTimescale();
			int last = durations.length - 1;
			// A start past the end uses the last sample.
			int from = Math.min(sampleAt(durations, startUs * timescale / 1000000), last);
			// One past the sample that holds endUs, so that sample is kept and the bound is
			// exclusive.
			int to = Math.min(sampleAt(durations, endUs * timescale / 1000000), last) + 1;

			// Step back to the last sync sample, so the cut starts with a frame that decodes alone.
			long[] sync = video.getSyncSamples();
			// Stops at sample 0 even when it is not a sync sample.
			while (from > 0 && !isSync(sync, from)) {
				from--;
			}
			// When the asked start lies after the asked end, at least the sample at from is kept.
			to = Math.max(to, from + 1);
			// The sound follows the adjusted video cut, not the asked times.
			double startSec = timeOf(durations, from) / timescale;
			double endSec = timeOf(durations, to) / timescale;

			Movie result = new Movie();
			// CroppedTrack's own list would keep the sample just before the cut too, as a 0 (it
			// mixes 1-based numbers with 0-based indices), so the cut gets its own list.
			final long[] keys = syncSamplesIn(sync, from, to);
			result.addTrack(new CroppedTrack(video, from, to) {
				@Override
				public long[] getSyncSamples() {
					return keys;
				}
			});
			for (Track t : source.getTracks()) {
				if (t.getHandler().equals("soun")) {
					long[] d = t.getSampleDurations();
					double scale = t.getTrackMetaData().getTimescale();
					// b is exclusive, so the sound sample that holds endSec is left out. An end
					// past the sound gives d.length, which keeps the rest of the sound.
					int a = sampleAt(d, startSec * scale);
					int b = sampleAt(d, endSec * scale);
					// A window that holds no sound sample adds no sound track.
					if (a < b) {
						result.addTrack(new CroppedTrack(t, a, b));
					}
				}
			}

			File dir = new File(Environment.getExternalStorageDirectory()
					+ Config.VIDEO_COMPRESSOR_APPLICATION_DIR_NAME
					+ Config.VIDEO_COMPRESSOR_COMPRESSED_VIDEOS_DIR);
			dir.mkdirs();
			// createTempFile makes the file atomically, so trims running in parallel never share a name.
			out = File.createTempFile("VIDEO_" + System.currentTimeMillis() + "_", ".mp4", dir);
			DefaultMp4Builder builder = new DefaultMp4Builder();
			// The default BetterFragmenter gives no chunk at all to a video track with one sync
			// sample that lasts less than a second, so its samples would be lost.
			builder.setFragmenter(new DefaultFragmenterImpl(0.5));
			Container container = builder.build(result);
			fos = new FileOutputStream(out);
			container.writeContainer(fos.getChannel());
			return out.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			// A partly written output is removed, so only whole files are returned.
			if (out != null) {
				out.delete();
			}
			return null;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				// The source file stays open until its tracks are closed.
				if (source != null) {
					for (Track t : source.getTracks()) {
						t.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Index of the sample that contains time t (in track units); durations.length if t is past
	 * the end.
	 */
	private static int sampleAt(long[] durations, double t) {
		long time = 0;
		for (int i = 0; i < durations.length; i++) {
			time += durations[i];
			if (t < time) {
				return i;
			}
		}
		return durations.length;
	}

	/** Sync sample numbers are 1-based; no list means every sample is a sync sample. */
	private static boolean isSync(long[] sync, int index) {
		// binarySearch needs the sync list in ascending order.
		return sync == null || Arrays.binarySearch(sync, index + 1) >= 0;
	}

	/** The 1-based numbers, counted from the cut's start, of the sync samples in [from, to). */
	private static long[] syncSamplesIn(long[] sync, int from, int to) {
		// Sized for every sample being a sync sample, then cut down to the n found.
		long[] keys = new long[to - from];
		int n = 0;
		for (int i = from; i < to; i++) {
			if (isSync(sync, i)) {
				// Example: a cut from index 30 with sync sample number 31 in the source gives 1.
				keys[n++] = i - from + 1;
			}
		}
		return Arrays.copyOf(keys, n);
	}

	/** Start time of sample n, in track units. */
	private static long timeOf(long[] durations, int n) {
		long time = 0;
		// n may equal durations.length, which gives the whole track's length.
		for (int i = 0; i < n; i++) {
			time += durations[i];
		}
		return time;
	}
}
