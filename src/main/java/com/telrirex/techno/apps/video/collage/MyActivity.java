package com.telrirex.techno.apps.video.collage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * The trim screen. Started for a result with the clip's path as "Uri", it shows the clip's length
 * in seconds and lets the user choose a start and an end second within it. Done returns them as
 * "Left" and "Right", with the window's length as "Result".
 */
public class MyActivity extends Activity {

    SeekBar start, end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trim);
        FFmpegMediaMetadataRetriever med = new FFmpegMediaMetadataRetriever();
        med.setDataSource(getIntent().getExtras().getString("Uri"));
        // The duration comes in milliseconds and the division drops the fraction: 3500 ms gives 3
        // s.
        int length = Integer.parseInt(med.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        ((TextView) findViewById(R.id.trimLength)).setText("Length: " + length + " s");
        start = (SeekBar) findViewById(R.id.trimStart);
        end = (SeekBar) findViewById(R.id.trimEnd);
        start.setMax(length);
        end.setMax(length);
        // The end starts at the clip's end, so Done with nothing moved keeps the whole clip.
        end.setProgress(length);
    }

    public void done(View v) {
        int left = start.getProgress();
        int right = end.getProgress();
        // An equal start and end would be an empty window, so it is refused too and the screen
        // stays open.
        if (right <= left) {
            Toast.makeText(this, "The end must come after the start", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent result = new Intent();
        result.putExtra("Left", left);
        result.putExtra("Right", right);
        // The window's length in seconds: left 1 and right 3 give 2.
        result.putExtra("Result", right - left);
        setResult(RESULT_OK, result);
        finish();
    }
}
