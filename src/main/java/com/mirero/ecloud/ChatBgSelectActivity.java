/*
 * Lets the user pick one of three chat backgrounds, or none. initView marks the current choice
 * from app.getConfigInfo().getBackground() with one of three select flags. onClick toggles the
 * tapped image, writes the new key back to the config and closes the screen. Every exit, whether a
 * tap, the header back button or the hardware back key, sets RESULT_OK for the calling screen.
 */
package com.mirero.ecloud;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ChatBgSelectActivity extends BaseActivity implements View.OnClickListener {
 	
	public static final String TAG = "ChatSettingActivity";
	private FrameLayout frameLayout;
	private FrameLayout frameLayout1;
	private FrameLayout frameLayout2;
	
	private ImageView default_chat_bg ;
	
	private ImageView default_chat_bg1 ;
	
	private ImageView default_chat_bg2 ;
	
	private ImageView select_flag ;
	private ImageView select_flag1 ;
	private ImageView select_flag2 ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_bg_select);
		
		initHeader();
		hiddenFunctionButton();
		setTopTitle(getResources().getString(R.string.wanxin_setting_chat_bg));
		
		initView();
	}

	private void initView() {
		
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		frameLayout1 = (FrameLayout) findViewById(R.id.frameLayout1);
		frameLayout2 = (FrameLayout) findViewById(R.id.frameLayout2);
		
		default_chat_bg = (ImageView) findViewById(R.id.default_chat_bg);
		default_chat_bg1 = (ImageView) findViewById(R.id.default_chat_bg1);
		default_chat_bg2 = (ImageView) findViewById(R.id.default_chat_bg2);
		
		select_flag  = (ImageView) findViewById(R.id.select);
		select_flag1 = (ImageView) findViewById(R.id.select1);
		select_flag2 = (ImageView) findViewById(R.id.select2);
		
		default_chat_bg.setOnClickListener(ChatBgSelectActivity.this);
		default_chat_bg1.setOnClickListener(ChatBgSelectActivity.this);
		default_chat_bg2.setOnClickListener(ChatBgSelectActivity.this);
		
		Display display = getWindowManager().getDefaultDisplay();
		
		DisplayMetrics dm = new DisplayMetrics();  
        display.getMetrics(dm);
        int width  = dm.widthPixels;
        int height = dm.heightPixels;
        
        // All flags start hidden, so at most one is shown after the checks below. A value other
        // than the three keys or an empty string shows no flag.
        select_flag.setVisibility(View.INVISIBLE);
    	select_flag1.setVisibility(View.INVISIBLE);
    	select_flag2.setVisibility(View.INVISIBLE);
        
        String background = app.getConfigInfo().getBackground();
        // An empty background counts as the first default, so a config with no choice shows the
        // first flag.
        if (background.equals("chat_bg_default") || background.equals("")) {
        	select_flag.setVisibility(View.VISIBLE);
        }
        else if (background.equals("chat_bg_default1")){
        	select_flag1.setVisibility(View.VISIBLE);
        }
        else if (background.equals("chat_bg_default2")){
        	select_flag2.setVisibility(View.VISIBLE);
        }
        
	}
 
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.default_chat_bg:
			
			// Tapping the selected image clears the setting to an empty string and hides its flag.
			// Tapping another image hides the other two flags and stores its key. Because initView
			// treats the empty string as the first default, clearing any choice makes the next
			// visit show the first flag.
			if (select_flag.getVisibility() == View.VISIBLE) {
				
				select_flag.setVisibility(View.INVISIBLE);
				app.getConfigInfo().setBackground("");
				
			}else{
				
				select_flag1.setVisibility(View.INVISIBLE);
				select_flag2.setVisibility(View.INVISIBLE);
				select_flag.setVisibility(View.VISIBLE);
				app.getConfigInfo().setBackground("chat_bg_default");
				
			}
			
			break;

		case R.id.default_chat_bg1:
			
			if (select_flag1.getVisibility() == View.VISIBLE) {
				
				select_flag1.setVisibility(View.INVISIBLE);
				app.getConfigInfo().setBackground("");
				
			}else{
				
				select_flag.setVisibility(View.INVISIBLE);
				select_flag2.setVisibility(View.INVISIBLE);
				select_flag1.setVisibility(View.VISIBLE);
				// Example: with "chat_bg_default" set, tapping default_chat_bg1 hides the first
				// flag and stores "chat_bg_default1".
				app.getConfigInfo().setBackground("chat_bg_default1");
				
			}
			
			break;
		case R.id.default_chat_bg2:
			
			if (select_flag2.getVisibility() == View.VISIBLE) {
				
				select_flag2.setVisibility(View.INVISIBLE);
				app.getConfigInfo().setBackground("");
				
			}else{
				
				select_flag.setVisibility(View.INVISIBLE);
				select_flag1.setVisibility(View.INVISIBLE);
				select_flag2.setVisibility(View.VISIBLE);
				app.getConfigInfo().setBackground("chat_bg_default2");
				
			}
			
			break;	
		}
		// The screen closes after any tap, so each visit makes at most one change.
		Intent resultIntent = new Intent(this, ChatSettingActivity.class);
		setResult(RESULT_OK, resultIntent);
		finish();
		
	}
	
	@Override
	protected void back() {
		// Sets the same result as a tap before finishing.
		Intent resultIntent = new Intent(this, ChatSettingActivity.class);
		setResult(RESULT_OK, resultIntent);
		super.back();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent resultIntent = new Intent(this, ChatSettingActivity.class);
			setResult(RESULT_OK, resultIntent);
			// Calls BaseActivity.back directly, because this class's back() would set the result a
			// second time. Returning true stops the default key handling.
			super.back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}//按键监听
	
	@Override
	protected String getTAG() {
		return TAG;
	}

}
