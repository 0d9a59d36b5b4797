/*
 * Shows the app's version screen and lets the user check for a newer build. initView reads the
 * stored version from the preferences named by the packagename string, and marks hasUpgradeVersion
 * when the app already knows of an upgrade. onClick then either opens UpgradeActivity directly or
 * starts a background check. The check thread asks ECloudMessengerFactory for the server version,
 * saves it with the upgrade URL, compares it to the local version and posts 0 or 1 to
 * UpgradeHandler, which updates the screen on the main thread.
 */
package com.mirero.ecloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.communication.impl.ECloudMessengerFactory;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

	private TextView tvUpgradeVersion;
	private TextView tvUpgraderIcon;
	private RelativeLayout updateLayout;
	private TextView tvUpdateName;
	private SharedPreferences settings;
	private UpgradeHandler upgradeHandler;
	private ECloudMessengerFactory messengerFactory;
	private boolean hasUpgradeVersion;
	private ProgressBar checkingbar;
	public static final String TAG = "AboutActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);
		
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.login_label_about);
		
		initView();
	}
	
	private void initView() {
		tvUpgradeVersion = (TextView)findViewById(R.id.tvUpgradeVersion);
		tvUpgraderIcon = (TextView)findViewById(R.id.tvUpgraderIcon);
		tvUpdateName = (TextView) findViewById(R.id.update_name);
		checkingbar = (ProgressBar) findViewById(R.id.checkingbar);
		updateLayout = (RelativeLayout) findViewById(R.id.update_layout);
		
		String version = getResources().getString(R.string.version);
		String packageName = getResources().getString(R.string.packagename);
		// settings is also written by the check thread in upgrade(), so it must be set here before
		// any click can start a check.
		settings = getSharedPreferences(packageName, Context.MODE_PRIVATE);
		// Falls back to the bundled version string when no check has stored a version yet.
		String storedVersion = settings.getString("version",version);
		if (app.isHasUpgrade()) {
			
			tvUpgradeVersion.setText(storedVersion);
			tvUpgraderIcon.setVisibility(View.VISIBLE);
			tvUpdateName.setText(R.string.version_hint);
			hasUpgradeVersion = true;
			
		}		
		
	}

	@Override
	public void onClick(View view) {
		
		if (hasUpgradeVersion) {
			
			Intent intent = new Intent(AboutActivity.this, UpgradeActivity.class);
			startActivity(intent);
			
		}else {
			checkingbar.setVisibility(View.VISIBLE);
			// Created on the main thread, so its messages are handled there. The worker thread in
			// upgrade() sends through it, so it must exist before upgrade() starts.
			upgradeHandler = new UpgradeHandler();
			upgrade();
		}
		
	}

	
	private void upgrade() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				messengerFactory = ECloudMessengerFactory.getInstance();
				// A failed service init posts message 0, the same as "no newer version", so the
				// user sees the toast and the progress bar is hidden.
				if (!messengerFactory.initService(app)) {
					upgradeHandler.sendEmptyMessage(0);
					return;
				}
				String local_ver = getResources().getString(R.string.version);
				
				// Versions are parsed by fixed positions: one digit at index 0, two at indexes 2–3
				// and three at indexes 5–7. For example, "1.02.003" gives major 1, minor 2 and
				// patch 3.
				int localMajor = Integer.valueOf(local_ver.substring(0, 1));
				int localMinor = Integer.valueOf(local_ver.substring(2, 4));
				int localPatch = Integer.valueOf(local_ver.substring(5, 8));
				
				String upgrade_ver = messengerFactory.getUpgradeVer();
				
				int serverMajor = Integer.valueOf(upgrade_ver.substring(0, 1));
				int serverMinor = Integer.valueOf(upgrade_ver.substring(2, 4));
				int serverPatch = Integer.valueOf(upgrade_ver.substring(5, 8));
				
				// The server version and URL are saved whether or not they are newer, so initView
				// later shows the last version the server reported.
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("version", messengerFactory.getUpgradeVer());
				editor.putString("upgradeurl", messengerFactory.getUpgradeUrl());
				editor.commit();
				
				// Compares major, then minor, then patch, and posts 1 only when the server is
				// strictly newer. Example: local 1.02.003 against server 1.02.010 reaches the
				// third branch because 3 < 10.
				if (localMajor < serverMajor) {
					upgradeHandler.sendEmptyMessage(1);
				}
				else if(localMajor == serverMajor && localMinor < serverMinor){
					upgradeHandler.sendEmptyMessage(1);
				}
				else if(localMajor == serverMajor && localMinor == serverMinor && localPatch < serverPatch){
					upgradeHandler.sendEmptyMessage(1);
				}
				else {
					upgradeHandler.sendEmptyMessage(0);
				}
				
			}
		}).start();
	}
	
	private class UpgradeHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			// Both outcomes hide the progress bar. Case 1 also sets hasUpgradeVersion, so later
			// clicks open UpgradeActivity without another check.
			checkingbar.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				Toast.makeText(AboutActivity.this, R.string.new_version, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Intent intent = new Intent(AboutActivity.this, UpgradeActivity.class);
				startActivity(intent);
				ECloudMessengerFactory messengerFactory = ECloudMessengerFactory.getInstance();
				tvUpgradeVersion.setText(messengerFactory.getUpgradeVer());
				tvUpgraderIcon.setVisibility(View.VISIBLE);
				tvUpdateName.setText(R.string.version_hint);
				hasUpgradeVersion = true;
				break;
			}
			
		}
	}

	
	@Override
	protected String getTAG() {
		return TAG;
	}
}
