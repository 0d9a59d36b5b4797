/*
 * Shows the newest version number saved in shared preferences, loads the release notes in the
 * background, and lets the user start a download. The notes are fetched over HTTPS by a GetInfo
 * task started from initView, and its result replaces the loading spinner with the text. The
 * download itself is left to CommunicationService, which is started only when the app reports that
 * no download is already running.
 */
package com.mirero.ecloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.service.CommunicationService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class UpgradeActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "UpgradeActivity";
	private String upgradeVer = "";
	private SharedPreferences mPrefs;

	private Button upgradeBtn;
	private TextView versionText;
	private ProgressBar loadingBar;
	private TextView upgradeMsgText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_view);
		mPrefs = getSharedPreferences(getResources().getString(R.string.packagename), Context.MODE_PRIVATE); 
		// Falls back to "" when no version has been saved, so the label and notes show no number.
		upgradeVer = mPrefs.getString("version", "");
		initView();
	}

	/** 初始化界面 */
	private void initView() {
		initHeader();
		hiddenFunctionButton();
		setTopTitle(getResources().getString(R.string.version_title));
		versionText = (TextView) findViewById(R.id.version_text);
		versionText.setText(getResources().getString(R.string.exist_new_version) + upgradeVer);
		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
		upgradeMsgText = (TextView) findViewById(R.id.upgrade_msg_text);
		upgradeBtn = (Button) findViewById(R.id.upgrade_btn);
		upgradeBtn.setOnClickListener(this);
		// Runs on the thread pool so the network fetch does not wait behind other AsyncTasks
		// queued on the serial executor.
		new GetInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	private class GetInfo extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return getUpgradeInfo();
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread once the fetch ends; an empty result clears the spinner and
			// leaves the message blank.
			loadingBar.setVisibility(View.GONE);
			super.onPostExecute(result);
			upgradeMsgText.setText(result);
		}

	}

	/** 更新按钮点击事件 */
	@Override
	public void onClick(View v) {
		// app.isDownloadapk() guards against a second download; while one is running, the user
		// only gets a toast.
		if(!app.isDownloadapk()){
			Intent serviceIntent = new Intent(this, CommunicationService.class);
			// CommunicationService handles this action by running the download itself, so this
			// screen can close without stopping it.
			serviceIntent.setAction("com.mirero.ecloud.im.downloadapp");
			startService(serviceIntent);
		}else{
			Toast.makeText(this, getResources().getString(R.string.downloading_feixin), Toast.LENGTH_SHORT).show();
		}
	}
	

	/**
	 * 从服务器获取升级说明
	 */
	private String getUpgradeInfo() {
		String upgradeInfo = "";
		HttpsURLConnection http = null;
		try {
			URL url = new URL(getResources().getString(R.string.upgrade_notes_url));
			http = (HttpsURLConnection) url.openConnection();
			http.setRequestMethod("GET");
			http.setConnectTimeout(30*1000);//设置连接主机超时（单位：毫秒）
			http.setReadTimeout(20*1000);//设置从主机读取数据超时（单位：毫秒）
			http.setDoInput(true);
			http.setDoOutput(false);
			http.setUseCaches(false);
			// Asks the server to close the connection after this single response instead of
			// keeping it open for reuse.
			http.setRequestProperty("Connection", "close");
			http.connect();
			if (http.getResponseCode() == 200) {
				InputStream inStream = http.getInputStream();
				BufferedReader brd = new BufferedReader(new InputStreamReader(inStream));
				String line = null;
				while ((line = brd.readLine()) != null) {
					// Each line, the first included, is prefixed with CR LF before the name,
					// version and heading are prepended.
					upgradeInfo += "\r\n" + line;
				}
				brd.close();
				inStream.close();
				upgradeInfo = getResources().getString(R.string.feixin) + upgradeVer + getResources().getString(R.string.main_update_content) + upgradeInfo;
			}
			http.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(http!=null)
			http.disconnect();
		}
		// Returns "" when the status is not 200 or any step throws, which GetInfo then shows as
		// empty text.
		return upgradeInfo;
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
