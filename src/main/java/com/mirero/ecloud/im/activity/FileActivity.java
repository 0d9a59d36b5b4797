/*
 * Shows a file menu with two rows: tapping the recent-files row opens FileHelperActivity, and
 * tapping the local-files row opens LocalFileActivity. init binds both rows to this activity's
 * click handler and sets the header title.
 */
package com.mirero.ecloud.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;

/**
 * 文件
 */
public class FileActivity  extends BaseActivity implements View.OnClickListener{
	private LinearLayout recent_file;
	private LinearLayout local_file;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_activity);
		init();
	}
	private void init() {
		recent_file  = (LinearLayout) this.findViewById(R.id.recent_file);
		local_file  = (LinearLayout) this.findViewById(R.id.local_file);
		recent_file.setOnClickListener(this);
		local_file.setOnClickListener(this);
		initHeader();
		setTopTitle("文件处理");
	}

	@Override
	protected String getTAG() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// Routes the tap by view id; clicks from any other view do nothing.
		if (v.getId() == R.id.recent_file) {
			startActivity(new Intent(FileActivity.this, FileHelperActivity.class));
		}else if (v.getId() == R.id.local_file) {
			startActivity(new Intent(FileActivity.this, LocalFileActivity.class));
		}
	
	}
	

}
