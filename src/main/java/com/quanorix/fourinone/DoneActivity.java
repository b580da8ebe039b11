/*
 * Plays the video whose path comes in the launching intent's dstMediaPath extra, starting playback
 * as soon as the screen is created.
 */
package com.quanorix.fourinone;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

/** Plays the merged video. */
public class DoneActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_done);

		VideoView videoView = findViewById(R.id.videoView);
		videoView.setVideoPath(getIntent().getStringExtra("dstMediaPath"));
		videoView.start();
	}
}
