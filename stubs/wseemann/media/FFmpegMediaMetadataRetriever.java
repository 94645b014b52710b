/*
 * Stand-in for the native FFmpegMediaMetadataRetriever library, whose build ships only Android
 * native libraries that cannot load on the JVM. It keeps the members the app calls and does the
 * work in Java with jcodec 0.1.9: it reads the H.264 video track of an MP4 file, decodes the frame
 * shown at a given time into an ARGB_8888 Bitmap of the display size, and gives the duration.
 */
package wseemann.media;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.codecs.h264.mp4.AvcCBox;
import org.jcodec.common.FileChannelWrapper;
import org.jcodec.common.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rect;
import org.jcodec.containers.mp4.boxes.MovieBox;
import org.jcodec.containers.mp4.boxes.VideoSampleEntry;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.Yuv422pToRgb;

public class FFmpegMediaMetadataRetriever {
    public static final int OPTION_CLOSEST = 3;
    public static final String METADATA_KEY_DURATION = "duration";

    private FileChannelWrapper channel;
    private AbstractMP4DemuxerTrack track;
    private AvcCBox avcC;
    private long durationMs;
    private long timescale;
    // Per sample, in decode (file) order: presentation time in track units and the sync flag.
    private long[] pts;
    private boolean[] sync;

    // Decoding state: the decoder has decoded samples continuously from a sync sample up to
    // 'decoded', the track is at decoded + 1, and 'pictures' keeps (by sample index) the decoded
    // pictures not shown before the last requested time: with B-frames, later requests need them.
    private H264Decoder decoder;
    private int decoded;
    private final Map<Integer, Picture> pictures = new HashMap<>();
    private int codedWidth;
    private int codedHeight;

    public void setDataSource(String path) {
        release();
        try {
            channel = NIOUtils.readableFileChannel(path);
            MP4Demuxer demuxer = new MP4Demuxer(channel);
            track = demuxer.getVideoTrack();
            // Only H.264 in MP4 is read in this stub; the library opens any format FFmpeg can
            // read.
            if (track == null || !"avc1".equals(track.getFourcc())) {
                throw new IllegalArgumentException("No H.264 video track in " + path);
            }
            MovieBox movie = demuxer.getMovie();
            durationMs = movie.getDuration() * 1000 / movie.getTimescale();
            timescale = track.getTimescale();
            avcC = H264Utils.parseAVCC((VideoSampleEntry) track.getSampleEntries()[0]);
            SeqParameterSet sps = H264Utils.readSPS(avcC.getSpsList()).get(0);
            codedWidth = (sps.pic_width_in_mbs_minus1 + 1) << 4;
            codedHeight = H264Utils.getPicHeightInMbs(sps) << 4;
            readSampleTable();
            seek(0);
        } catch (IOException | RuntimeException e) {
            release();
            throw new IllegalArgumentException("Cannot read video " + path, e);
        }
    }

    /**
     * Returns the frame shown at timeUs: the one with the largest presentation time not after it
     * (the first frame before the start, the last one past the end). All options act as closest.
     */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        if (track == null) {
            throw new IllegalStateException("setDataSource was not called");
        }
        // option is never read here, whereas the library takes a sync frame for its sync options.
        int shown = shownSample(timeUs);
        if (!pictures.containsKey(shown)) {
            int start = shown;
            while (start > 0 && !sync[start]) {
                start--;
            }
            // Go on from the current state unless that means going back or skipping a sync sample.
            if (decoded > shown || decoded < start - 1) {
                seek(start);
            }
            try {
                while (decoded < shown) {
                    Packet packet = track.nextFrame();
                    int[][] planes = Picture.create(codedWidth, codedHeight, ColorSpace.YUV420).getData();
                    decoded++;
                    pictures.put(decoded, decoder.decodeFrame(
                            H264Utils.splitMOVPacket(packet.getData(), avcC), planes));
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read frame at " + timeUs + " us", e);
            }
        }
        // Later calls ask for later times: pictures shown before this one are no longer needed.
        pictures.keySet().removeIf(sample -> pts[sample] < pts[shown]);
        return toBitmap(pictures.get(shown));
    }

    public String extractMetadata(String key) {
        // Every other key gives null in this stub, where the library reports what the file holds.
        return track != null && METADATA_KEY_DURATION.equals(key) ? Long.toString(durationMs) : null;
    }

    public void release() {
        NIOUtils.closeQuietly(channel);
        channel = null;
        track = null;
        decoder = null;
        pictures.clear();
    }

    /** Reads every sample's presentation time (composition offsets and edit list applied). */
    private void readSampleTable() throws IOException {
        int count = (int) track.getFrameCount();
        if (count == 0) {
            throw new IllegalArgumentException("The video track has no frames");
        }
        pts = new long[count];
        sync = new boolean[count];
        for (int i = 0; i < count; i++) {
            Packet packet = track.nextFrame();
            pts[i] = packet.getPts();
            sync[i] = packet.isKeyFrame(); // true for every sample when the file has no stss
        }
    }

    /** The sample shown at timeUs, as an index in decode order. */
    private int shownSample(long timeUs) {
        long target = timeUs * timescale; // compared with pts * 1000000 to stay exact
        int best = -1;
        int first = 0;
        for (int i = 0; i < pts.length; i++) {
            if (pts[i] * 1000000 <= target && (best < 0 || pts[i] > pts[best])) {
                best = i;
            }
            if (pts[i] < pts[first]) {
                first = i;
            }
        }
        return best >= 0 ? best : first;
    }

    /** Starts a fresh decoder at a sync sample. */
    private void seek(int sample) {
        decoder = new H264Decoder();
        decoder.addSps(avcC.getSpsList());
        decoder.addPps(avcC.getPpsList());
        track.gotoFrame(sample);
        decoded = sample - 1;
        pictures.clear();
    }

    /** Converts the cropped (display) area of a decoded YUV 4:2:0 picture to an ARGB Bitmap. */
    private static Bitmap toBitmap(Picture pic) {
        Rect crop = pic.getCrop();
        int x0 = crop == null ? 0 : crop.getX();
        int y0 = crop == null ? 0 : crop.getY();
        int width = crop == null ? pic.getWidth() : crop.getWidth();
        int height = crop == null ? pic.getHeight() : crop.getHeight();
        int stride = pic.getWidth();
        int[] luma = pic.getPlaneData(0);
        int[] cb = pic.getPlaneData(1);
        int[] cr = pic.getPlaneData(2);
        int[] argb = new int[width * height];
        int[] bgr = new int[3]; // jcodec writes blue, green, red in this order
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = ((y0 + y) >> 1) * (stride >> 1) + ((x0 + x) >> 1);
                Yuv422pToRgb.YUV444toRGB888(luma[(y0 + y) * stride + x0 + x], cb[c], cr[c], bgr, 0);
                argb[y * width + x] = 0xff000000 | bgr[2] << 16 | bgr[1] << 8 | bgr[0];
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }
}
