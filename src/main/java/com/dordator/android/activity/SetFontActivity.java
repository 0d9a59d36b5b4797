/*
 * Lets the user choose one of three font sizes, 0, 1 or 2, with a seek bar that snaps to 0, 50 or
 * 100. Each snap previews the size by changing the resource font scale and rebuilding the layout.
 * Confirm stores "fontType" and returns to MainActivity, and cancel finishes without saving.
 */
package com.dordator.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dordator.android.R;

public class SetFontActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
	private SeekBar seekBar;
	private int font_type;
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_tv_left:
				SetFontActivity.this.finish();
				break;
			case R.id.head_tv_right:
				saveData("fontType", font_type);
				Intent it = new Intent();
				it.setClass(SetFontActivity.this, MainActivity.class);
				// CLEAR_TOP brings the existing MainActivity forward and removes the activities
				// above it.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_font);
		setHeadLeft("取消");
		setHeadTitle("设置字体大小");
		setHeadRightText("确定");
		btn_back = (LinearLayout) findViewById(R.id.head_bt_back);
		btn_back.setVisibility(View.GONE);
		tv_left.setOnClickListener(clickListener);
		tv_right.setOnClickListener(clickListener);
		
		// A stored value outside 0 to 2 matches no case, so the seek bar keeps its layout default.
		font_type = getSaveIntData("fontType", 0);
		
		seekBar = (SeekBar) findViewById(R.id.seekbar_set_font);
		seekBar.setOnSeekBarChangeListener(this);
		
		switch (font_type) {
			case 0:
				seekBar.setProgress(0);
				break;
			case 1:
				seekBar.setProgress(50);
				break;
			case 2:
				seekBar.setProgress(100);
				break;
		}
	}
	
	/**
	 * Sets fontScale to 1.0, 1.15 or 1.3 and scaledDensity to fontScale times density, so type 2
	 * at density 2.0 gives 2.6. It then re-inflates the layout so the new size shows. Because
	 * setContentView replaces every view, the header, listeners and seek bar must all be bound
	 * again.
	 */
	private void initFontScale(int font_type){
		Configuration cfg = getResources().getConfiguration();
		switch (font_type) {
		case 0:
			cfg.fontScale =1.0F;
			break;
		case 1:
			cfg.fontScale =1.15F;
			break;
		case 2:
			cfg.fontScale =1.3F;
			break;
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dm.scaledDensity = cfg.fontScale * dm.density;
		getBaseContext().getResources().updateConfiguration(cfg, dm);
		setContentView(R.layout.activity_set_font);
		setHeadLeft("取消");
		setHeadTitle("设置字体大小");
		setHeadRightText("确定");
		btn_back = (LinearLayout) findViewById(R.id.head_bt_back);
		btn_back.setVisibility(View.GONE);
		tv_left.setOnClickListener(clickListener);
		tv_right.setOnClickListener(clickListener);
		
		seekBar = (SeekBar) findViewById(R.id.seekbar_set_font);
		seekBar.setOnSeekBarChangeListener(this);
		
		switch (font_type) {
		case 0:
			seekBar.setProgress(0);
			break;
		case 1:
			seekBar.setProgress(50);
			break;
		case 2:
			seekBar.setProgress(100);
			break;
	}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Snapping thresholds: a progress of 30 falls in the middle band, becomes type 1 and jumps
		// to 50, while 80 becomes type 2 at 100.
		if(seekBar.getProgress() <= 25){
			font_type = 0;
			seekBar.setProgress(0);
			initFontScale(font_type);
		}else if(seekBar.getProgress() > 25 && seekBar.getProgress() <= 75){
			font_type = 1;
			seekBar.setProgress(50);
			initFontScale(font_type);
		}else if(seekBar.getProgress() > 75){
			font_type = 2;
			seekBar.setProgress(100);
			initFontScale(font_type);
		}
	}
}
