package com.telrirex.techno.apps.video.collage;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.NIOUtils;
import org.jcodec.common.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rect;
import org.jcodec.containers.mp4.Brand;
import org.jcodec.containers.mp4.MP4Packet;
import org.jcodec.containers.mp4.TrackType;
import org.jcodec.containers.mp4.muxer.FramesMP4MuxerTrack;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.RgbToYuv420p;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Encodes RGB pictures (one plane of R, G, B ints per pixel) into an H.264 MP4 with jcodec. Every
 * frame is a key frame and lasts 80 ms: 2 ticks of a track whose timescale is 25.
 */
public class SequenceEncoder1 {

	private SeekableByteChannel ch;
	private MP4Muxer muxer;
	private FramesMP4MuxerTrack outTrack;
	private H264Encoder encoder = new H264Encoder();
	// BT.601 limited range, the range players assume when the stream does not say.
	private RgbToYuv420p transform = new RgbToYuv420p(0, 0);
	private Picture rgb;
	private Picture yuv;
	private ByteBuffer _out;
	private ArrayList<ByteBuffer> spsList = new ArrayList<ByteBuffer>();
	private ArrayList<ByteBuffer> ppsList = new ArrayList<ByteBuffer>();
	private int frameNo;

	public SequenceEncoder1(File out) throws IOException {
		ch = NIOUtils.writableFileChannel(out);
		muxer = new MP4Muxer(ch, Brand.MP4);
		// Timescale 25, so one tick is 40 ms and a frame of 2 ticks lasts 80 ms.
		outTrack = muxer.addTrack(TrackType.VIDEO, 25);
	}

	public void encodeNativeFrame(Picture pic) throws IOException {
		if (rgb == null) {
			// 4:2:0 needs an even width and height, so an odd one grows by one pixel; the SPS
			// crops the whole macroblocks back to that size. The first frame fixes the size of
			// the video.
			int width = (pic.getWidth() + 1) & ~1;
			int height = (pic.getHeight() + 1) & ~1;
			int w16 = (width + 15) & ~15;
			int h16 = (height + 15) & ~15;
			rgb = Picture.create(w16, h16, ColorSpace.RGB);
			// The encoder sizes its slice buffer at one byte per pixel of this picture, which a
			// detailed frame can overflow, so it gets twice the rows; only h16 rows are encoded.
			yuv = Picture.create(w16, h16 * 2, ColorSpace.YUV420, new Rect(0, 0, width, height));
			// Room for 3 bytes per pixel of the padded picture, plus 4096 bytes.
			_out = ByteBuffer.allocate(w16 * h16 * 3 + 4096);
		}
		// Each frame is fitted to the first frame's size: a smaller one repeats its edges, a
		// larger one is cut.
		copyPadded(pic, rgb);
		transform.transform(rgb, yuv);

		_out.clear();
		ByteBuffer result = encoder.encodeFrame(yuv, _out);
		// SPS and PPS go into the sample entry (avcC), and the frame gets length prefixes.
		spsList.clear();
		ppsList.clear();
		H264Utils.wipePS(result, spsList, ppsList);
		H264Utils.encodeMOVPacket(result);

		// Frame n starts at 2n ticks and lasts 2: frame 3 starts at 6 ticks, 240 ms. The true
		// marks it a key frame.
		outTrack.addFrame(new MP4Packet(result, 2 * frameNo, 25, 2, frameNo, true, null, 2 * frameNo, 0));
		frameNo++;
	}

	public void finish() throws IOException {
		// With no frame there is no size and no parameter set, so no header is written.
		if (frameNo == 0) {
			NIOUtils.closeQuietly(ch);
			throw new IOException("No frame was encoded");
		}
		// The 4 is the length of the NAL size prefix that encodeMOVPacket writes.
		outTrack.addSampleEntry(H264Utils.createMOVSampleEntry(spsList, ppsList, 4));
		// The header is written last, as it lists every sample's size and offset.
		muxer.writeHeader();
		NIOUtils.closeQuietly(ch);
	}

	/**
	 * Copies src into dst, repeating src's last column and row where dst is larger and
	 * dropping what does not fit where it is smaller.
	 */
	private static void copyPadded(Picture src, Picture dst) {
		int[] from = src.getPlaneData(0);
		int[] to = dst.getPlaneData(0);
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int off = 0;
		for (int y = 0; y < dst.getHeight(); y++) {
			// Rows past the source's height repeat its last row.
			int row = Math.min(y, srcHeight - 1) * srcWidth;
			for (int x = 0; x < dst.getWidth(); x++) {
				// Each pixel takes 3 ints, one each for R, G and B.
				int pix = (row + Math.min(x, srcWidth - 1)) * 3;
				to[off++] = from[pix];
				to[off++] = from[pix + 1];
				to[off++] = from[pix + 2];
			}
		}
	}
}
