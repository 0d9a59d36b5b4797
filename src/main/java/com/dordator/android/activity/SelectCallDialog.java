/*
 * Full-width dialog-style screen whose two buttons show the outside and inside numbers from the
 * "select1" and "select2" extras. Tapping one passes that number to gotoCALL. Cancel, a touch that
 * no view consumes, or Back finishes it with the slide animations reversed, and any activity
 * result also finishes it.
 */
package com.dordator.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Button;

import com.dordator.android.R;
import com.dordator.android.utility.Utils;

public class SelectCallDialog extends BaseActivity {
	public final String TAG = "SelectDialog";

	private Button btn1, btn2;
	private String outsideNumber,insideNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_call);
		overridePendingTransition(R.anim.select_photo_in, R.anim.select_photo_out);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Widens the window to the full screen width in pixels.
		lp.width = Utils.getScreenWidthPX(this);
		getWindow().setAttributes(lp);
		init();
	}

	private void init() {
		outsideNumber = getIntent().getStringExtra("select1");
		insideNumber = getIntent().getStringExtra("select2");
		btn1 = (Button) findViewById(R.id.select_tele);
		btn2 = (Button) findViewById(R.id.select_phone);
		btn1.setText(outsideNumber);
		btn2.setText(insideNumber);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		// Swaps the enter and exit animations used at launch.
		overridePendingTransition(R.anim.select_photo_out, R.anim.select_photo_in);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.select_photo_out, R.anim.select_photo_in);
		}

		// The key is still passed to super after finishing.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Overrides BaseActivity's id-based click hook and calls it first.
	 */
	@Override
	protected void onClick(int id) {
		super.onClick(id);
		switch (id) {
		case R.id.select_cancel:
			finish();
			overridePendingTransition(R.anim.select_photo_out, R.anim.select_photo_in);
			break;
		case R.id.select_tele:// 外线
			gotoCALL(outsideNumber);
			break;
		case R.id.select_phone:// 内线
			gotoCALL(insideNumber);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Finishes on any returned result, whatever its codes.
		finish();
	}
}
