/*
 * Creates the app's working folder once, when the application process starts, before any screen
 * runs.
 */
package com.telrirex.techno.apps.video.collage;

import android.app.Application;

import com.telrirex.techno.apps.video.collage.file.FileUtils;

public class VideoCompressorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FileUtils.createApplicationFolder();
    }
}
