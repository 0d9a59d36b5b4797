/*
 * Offers two local storage entries: tapping phone_file opens FilePhoneActivity and tapping sd_file
 * opens SDActivity. Both rows share one click handler, and the header title is fixed text.
 */
package com.mirero.ecloud.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;

/**
 * 本机文件
 * 
 * 
 */
public class LocalFileActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout phone_file,sd_file;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_local_activity);
		init();	
	}

	private void init() {
		phone_file= (LinearLayout) findViewById(R.id.phone_file);
		sd_file= (LinearLayout) findViewById(R.id.sd_file);
		phone_file.setOnClickListener(this);
		sd_file.setOnClickListener(this);
		initHeader();
		setTopTitle("本机文件");
	}

	@Override
	protected String getTAG() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view id are ignored.
		if (v.getId()==R.id.phone_file) {
			startActivity(new Intent(this,FilePhoneActivity.class));
			
		}else if(v.getId()==R.id.sd_file){
			startActivity(new Intent(this,SDActivity.class));
		}
	}

}
