/*
 * Activity that plays one video from the path or URL in the "videofilename" intent extra, which
 * showVideo sets. initLayout builds the screen, starts playback with a MediaController and wires
 * the controls. When playback completes the control bar appears. Repeat hides the bar and plays
 * again from the start, and close finishes the activity.
 */
package com.jalreza.android.medicine_036;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.jalretia.android.medicine_036_sp.R;

public class VideoViewer extends Activity {

	private VideoView vv;

	private LinearLayout llControl;
	private Button btnClose, btnRepeat;

	private String filename;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // this must be called
														// before setContentView
		System.gc();
		Intent i = getIntent();
		// The activity expects to be started through showVideo, which puts this extra into the
		// intent.
		filename = i.getExtras().getString("videofilename");
		initLayout();

	}

	public void initLayout() {
		setContentView(R.layout.video_viewer);
		vv = (VideoView) this.findViewById(R.id.videoView1);

		llControl = (LinearLayout) this.findViewById(R.id.llControl);
		btnClose = (Button) this.findViewById(R.id.btnClose);
		btnRepeat = (Button) this.findViewById(R.id.btnRepeat);

		// The video path is set again on every initLayout call, so each rebuild starts playback
		// from the beginning.
		vv.setVideoPath(filename);
		MediaController mc = new MediaController(this);
		vv.setMediaController(mc);
		vv.requestFocus();
		vv.start();

		// The control bar stays hidden until this listener runs at the end of playback.
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				llControl.setVisibility(View.VISIBLE);
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnRepeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llControl.setVisibility(View.GONE);
				// Seeking to 0 before start makes repeat play from the beginning instead of
				// resuming at the finished end.
				vv.seekTo(0);
				vv.start();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Below API level 11, a configuration change sets the video's layout width to the display
		// width. It then rebuilds the whole layout through initLayout, which restarts playback.
		if (Build.VERSION.SDK_INT < 11) {
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			display.getHeight();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.FILL_PARENT);
			vv.setLayoutParams(lp);
			initLayout();
		}
	}

	/**
	 * The url is passed through as the "videofilename" extra, and the viewer opens on top of the
	 * given activity.
	 */
	public static void showVideo(Activity activity, String url) {
		Intent i = new Intent(activity, VideoViewer.class);
		i.putExtra("videofilename", url);
		activity.startActivity(i);
	}
}
