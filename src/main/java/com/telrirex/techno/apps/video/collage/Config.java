/*
 * Holds constant path fragments for the video compressor's application, compressed-videos and
 * temporary folders.
 */
package com.telrirex.techno.apps.video.collage;

public class Config {
	public static final String VIDEO_COMPRESSOR_APPLICATION_DIR_NAME = "/VideoCollage/VideoCompressor";
	public static final String VIDEO_COMPRESSOR_COMPRESSED_VIDEOS_DIR = "/CompressedVideos/";
	public static final String VIDEO_COMPRESSOR_TEMP_DIR = "/Temp/";
}
