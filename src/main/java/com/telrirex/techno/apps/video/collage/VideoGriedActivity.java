package com.telrirex.techno.apps.video.collage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The start screen: one button a collage layout. A tap opens the selection screen for its number
 * of clips with the layout's code.
 */
public class VideoGriedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_gried);
    }

    /**
     * The button's tag is the layout's code, whose first digit is its number of clips: 21 opens
     * SelectVideos2, 57 SelectVideos5.
     */
    public void openCollage(View v) {
        // The tag must be a number whose first digit is 2 to 5; code / 10 - 2 maps 43 to index 2,
        // SelectVideos4, and any other first digit throws.
        int code = Integer.parseInt((String) v.getTag());
        Class<?>[] screens = {SelectVideos2.class, SelectVideos3.class, SelectVideos4.class, SelectVideos5.class};
        Intent intent = new Intent(this, screens[code / 10 - 2]);
        intent.putExtra("code", code);
        startActivity(intent);
    }
}
