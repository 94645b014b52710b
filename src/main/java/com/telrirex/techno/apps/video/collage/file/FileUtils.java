package com.telrirex.techno.apps.video.collage.file;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.telrirex.techno.apps.video.collage.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders on external storage, and the copy of a picked clip into its Temp folder.
 */
public class FileUtils {

    /**
     * Makes the app folder with its CompressedVideos and Temp folders, and the Collages folder
     * that Mixer writes the finished collages to.
     */
    public static void createApplicationFolder() {
        File root = Environment.getExternalStorageDirectory();
        File app = new File(root, Config.VIDEO_COMPRESSOR_APPLICATION_DIR_NAME);
        new File(app, Config.VIDEO_COMPRESSOR_COMPRESSED_VIDEOS_DIR).mkdirs();
        new File(app, Config.VIDEO_COMPRESSOR_TEMP_DIR).mkdirs();
        // The leading slash still resolves under root, so this is root/VideoCollage/Collages.
        new File(root, "/VideoCollage/Collages").mkdirs();
    }

    /**
     * Copies the content at uri into the Temp folder under displayName and returns that file, or
     * null when it can't be read or written.
     */
    public static File saveTempFile(String displayName, Context context, Uri uri) {
        // The names are joined to the root with no separator of their own, so the Config names
        // must begin with one.
        File file = new File(Environment.getExternalStorageDirectory()
                + Config.VIDEO_COMPRESSOR_APPLICATION_DIR_NAME + Config.VIDEO_COMPRESSOR_TEMP_DIR, displayName);
        // Both streams close on every path. A null stream from the resolver fails at read() and so
        // also ends in null.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read() gives -1 at the end; it gives 0 only for an empty buffer, which this one
            // never is.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
