/*
 * Plays one stream full screen in a VideoView, with the screen kept on. The link and channel name
 * come from the launching intent; a non-cancelable buffering dialog covers the screen until the
 * player is prepared, and then a smaller progress bar tracks later buffering. A playback error or
 * a back press on the dialog closes the activity.
 */
package com.weltaria.indosiar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

/**
 *
 * Video player that supports .m3u8 streams
 */
public class VideoViewActivity extends Activity {

	VideoView videoview;
	MediaController mediacontroller;
	ProgressDialog pDialog;
	ProgressBar pBar;

	/**
	 * Used only when the intent carries no extras; otherwise it is replaced by the "videoUrl"
	 * extra.
	 */
	public String VideoURL = "http://techslides.com/demos/sample-videos/small.mp4";			
	String channelName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//make full sreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//to prevent screen off
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.videoview_main);
		// MainActivity always puts "videoUrl" and "ChannelName", so both fields are set when
		// launched from the list.
		if (getIntent().getExtras()!=null)
		{
			VideoURL = getIntent().getExtras().getString("videoUrl");
			channelName = getIntent().getExtras().getString("ChannelName");
		}

		videoview = findViewById(R.id.VideoView);
		pBar=findViewById(R.id.progressBar2);
		pBar.setVisibility(View.INVISIBLE);

		pDialog = new ProgressDialog(VideoViewActivity.this);
		pDialog.getWindow().setBackgroundDrawableResource(R.color.colorplayer);
		pDialog.setMessage("Buffering " + channelName +" ...");
		pDialog.setIndeterminate(false);
		// Not cancelable, so a touch outside cannot hide it; the key listener below is the only
		// way back out while buffering.
		pDialog.setCancelable(false);

		//handle back button pressed
		pDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back while buffering dismisses the dialog and leaves the activity instead of
				// leaving a bare, stalled player.
				if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
					pDialog.dismiss();
					onBackPressed();
				}
				return false;
			}
		});
		pDialog.show();

		// Errors raised while attaching the controller or setting the link are caught here; errors
		// during playback go to the error listener below.
		try {

			// Media Controllers
			mediacontroller = new MediaController(VideoViewActivity.this, false); //init media controler
			mediacontroller.setAnchorView(videoview);
			// Get the URL from Link
			Uri video = Uri.parse(VideoURL);
			videoview.setMediaController(mediacontroller);
			videoview.setVideoURI(video);

		} catch (Exception e) {
			pDialog.dismiss();
			Toast.makeText(VideoViewActivity.this, "error :( Try Again" , Toast.LENGTH_LONG).show();
		}

		//handle playback errors
		videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				pDialog.dismiss();
				Toast.makeText(VideoViewActivity.this,  "Something went wrong, try other server", Toast.LENGTH_LONG).show();
				onBackPressed(); // close activity
				// Returning true tells MediaPlayer the error is handled, so the platform's own
				// error dialog is not shown.
				return true;
			}
		});

		videoview.requestFocus();
		// Playback starts only once prepared, which is also when the buffering dialog is removed.
		videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				pDialog.dismiss();
				videoview.start();

				//checking if Buffering...
				mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						// in case buffiring start show progress
						if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
							// After the first start, stalls show only this small progress bar
							// rather than the full dialog.
							pBar.setVisibility(View.VISIBLE);
						}
						//  hide progress when back
						else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
							pBar.setVisibility(View.INVISIBLE);
						}
						return false;
					}
				});
			}});
	}

	@Override
	protected void onDestroy() {
		// Onward, the dialog may still be on screen if the activity closes before the stream is
		// prepared.
		pDialog.dismiss(); // a dialog left showing leaks its window with the activity
		super.onDestroy();
	}
}
