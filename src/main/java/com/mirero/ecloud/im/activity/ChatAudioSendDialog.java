/*
 * Shows the im_chat_sendaudio_dialog layout without a title bar. send_click finishes with
 * RESULT_OK and the launching intent, while cancel_click finishes without setting a result, which
 * the caller sees as RESULT_CANCELED.
 */
package com.mirero.ecloud.im.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.mirero.ecloud.R;

public class ChatAudioSendDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_chat_sendaudio_dialog);
	}

	public void cancel_click(View v) {
		finish();
	}

	public void send_click(View v) {
		setResult(RESULT_OK, this.getIntent());
		finish();
	}

}
