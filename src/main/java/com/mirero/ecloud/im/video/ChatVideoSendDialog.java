/*
 * Previews a video whose path arrives in the "video" intent extra, playing it at once in a
 * VideoView. Touching anywhere or cancel closes it without a result, while send returns RESULT_OK
 * with no data, so the caller must already hold the path.
 */
package com.mirero.ecloud.im.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.mirero.ecloud.R;

public class ChatVideoSendDialog extends Activity {

	private VideoView videoPreview;
	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_chat_sendvid_dialog);

		videoPreview = (VideoView) findViewById(R.id.videoPreview);
		imagePath = getIntent().getStringExtra("video");
		showVideo();
	}

	private void showVideo() {
		MediaController mc = new MediaController(this);
		// The controller is attached but hidden, so the preview plays without visible playback
		// controls.
		mc.setVisibility(View.INVISIBLE);
		mc.setAnchorView(videoPreview);
		videoPreview.setMediaController(mc);
		videoPreview.setVideoPath(imagePath);
		videoPreview.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (videoPreview != null) {
			videoPreview.stopPlayback();
		}
		finish();
		return true;
	}

	public void cancel_click(View v) {
		if (videoPreview != null) {
			videoPreview.stopPlayback();
		}
		finish();
	}

	public void send_click(View v) {
		if (videoPreview != null) {
			videoPreview.stopPlayback();
		}
		// Only the result code is sent back; no intent data is attached.
		setResult(RESULT_OK);
		finish();
	}
}
