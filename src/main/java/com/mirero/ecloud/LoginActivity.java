/*
 * Handles sign-in and an optional app upgrade. The screen's fields are exposed through the
 * LoginScreen methods so that LoginController can read and fill them, and a button click hands
 * control to controller.signup(). When the launching intent carries both "upgradever" and
 * "upgradeurl", a timer thread compares version strings and fetches release notes, then posts the
 * confirm dialog back to the UI thread. Accepting the dialog starts DownloadFileAsycTask, which
 * streams the package into FileHelper.ecloud_root while driving the shared progressDialog, keeps
 * the file only if its package name and signatures match this app, and then opens it for install.
 */
package com.mirero.ecloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.mirero.ecloud.controller.LoginController;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.ui.LoginScreen;
import com.mirero.ecloud.utils.FileHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

public class LoginActivity extends Activity implements LoginScreen,
		View.OnClickListener {
	
    private EditText username_edit;
    private EditText password_edit;
    private CheckBox savepwd;
    private Button signin_button;
    private ProgressDialog progressDialog;

    /**
     * Dialog ids handled by onCreateDialog; showDialog caches each built dialog by this id.
     */
    private static final int UPDATE_VER_CONFIRM = 3;
    // 下载文件
    private static final int DOWNLOAD_FILE = 4;
    
    private String upgradeVer;   //最新的版本号
    private String upgradeUrl;   //最新的安装包地址
    private String upgradeInfo;  //更新说明
    private boolean ignoreUpgrade = false;
    
    private LoginController controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.login_top);
        signin_button = (Button) findViewById(R.id.signin_button);
        signin_button.setOnClickListener(this);
        username_edit = (EditText) findViewById(R.id.username_edit);
        password_edit = (EditText) findViewById(R.id.password_edit);
        savepwd = (CheckBox) findViewById(R.id.savepwd);
        
        Intent intent = getIntent();
        // Either extra may be absent, in which case no upgrade check runs.
        upgradeVer = intent.getStringExtra("upgradever");
        upgradeUrl = intent.getStringExtra("upgradeurl");
        
        controller = new LoginController(this, LoginActivity.this);
        controller.initialize();
        
        // The flag is set here and cleared again in onDestroy.
        ECloudApp.i().SetIsLoginActivity(true);
        
        //在这里保存LoginActivity实例
        ECloudApp.i().loginActivity = this;

        if (upgradeVer != null && upgradeUrl != null) {
            chechUpgrade();
        }

    }
    
    /**
     * @desc 检查APP版本升级信息
     */
    private void chechUpgrade(){
		// The check runs on a Timer thread after 100 ms because getUpgradeInfo does network I/O,
		// which must stay off the UI thread; showDialog is therefore posted back through
		// runOnUiThread.
		new Timer().schedule(new TimerTask(){
			public void run() {
				if(upgrade()){
					upgradeInfo = getUpgradeInfo();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog(UPDATE_VER_CONFIRM);
						}
					});
				}
			}
		}, 100);
    }
    
    /**
     * @desc 比较本地app版本是否低于服务器版本
     */
    private boolean upgrade(){
    	// Both strings are read at fixed offsets: "1.02.003" gives 1 from [0,1), 2 from [2,4) and
    	// 3 from [5,8), so each part must keep its width for the comparison to line up.
    	String version=getResources().getString(R.string.version);
    	int local_v1=Integer.valueOf(version.substring(0, 1));
    	int local_v2=Integer.valueOf(version.substring(2, 4));
    	int local_v3=Integer.valueOf(version.substring(5, 8));
    	
    	int remote_v1=Integer.valueOf(upgradeVer.substring(0, 1));
    	int remote_v2=Integer.valueOf(upgradeVer.substring(2, 4));
    	int remote_v3=Integer.valueOf(upgradeVer.substring(5, 8));

    	// Only a lower first or second part returns true and opens the dialog; for local 1.02.003
    	// against remote 1.03.000, the second-part branch returns true.
    	if(local_v1<remote_v1){
    		return true;
    	}else if(local_v1==remote_v1 && local_v2<remote_v2){
    		// A lower third part alone, such as 1.02.003 against 1.02.005, only sets the app-wide
    		// flag and returns false; equal or newer versions return false with no flag.
    		return true;
    	}else if(local_v1==remote_v1 && local_v2==remote_v2 && local_v3<remote_v3){
    		// 仅第三位版本号较低时只做标记，不弹框
    		ECloudApp.i().setHasUpgrade(true);
    		return false;
    	}else{
    		return false;
    	}
    }
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dg = null;
		switch (id) {
		case UPDATE_VER_CONFIRM:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancelable, so the user has to pick upgrade or cancel, and cancel closes this
			// activity.
			builder.setCancelable(false);
			builder.setTitle(getResources().getString(R.string.feixin) + this.upgradeVer);
			builder.setMessage(getResources().getString(R.string.upgrade_hint) + this.upgradeInfo);
			builder.setPositiveButton(getResources().getString(R.string.upgrade),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// The progress dialog is shown before the task starts, so
							// progressDialog has already been assigned when the first progress
							// update arrives.
							showDialog(DOWNLOAD_FILE);
							new DownloadFileAsycTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							LoginActivity.this.finish();
						}
					});
			dg = builder.create();
			break;
		case  DOWNLOAD_FILE:
			// The task reads this dialog through the progressDialog field; it is horizontal with a
			// maximum of 100, matching the percentages published during the download.
			ProgressDialog dragProgressDialog = new ProgressDialog(this);
			dragProgressDialog.setTitle("Ver:"+this.upgradeVer);
			dragProgressDialog.setMessage(getResources().getString(R.string.downing_new_version));
	        dragProgressDialog.setIndeterminate(false);
	        dragProgressDialog.setCancelable(false);
	        dragProgressDialog.setMax(100);
	        dragProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        progressDialog = dragProgressDialog;
	        dg = progressDialog; 
	        break;
		default:
			break;
		}
		return dg;
	}
    @Override
    public String getUsername() {
        return username_edit.getText().toString();
    }

    @Override
    public String getPassword() {
        return password_edit.getText().toString();
    }

    @Override
    public void setUserNameEditFocus() {
        username_edit.requestFocus();
    }

    @Override
    public void setPasswordEditFocus() {
        password_edit.requestFocus();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.onDestroy();
        ECloudApp.i().SetIsLoginActivity(false);
    }

    @Override
    public void setUsername(String username) {
        username_edit.setText(username);
        // Puts the cursor after the last character of the filled-in name.
        username_edit.setSelection(username.length());
    }

	
	@Override
	public boolean isSavePassword() {
		return savepwd.isChecked();
	}

	@Override
	public void setSavePassword(boolean ischeck){
		savepwd.setChecked(ischeck);
	}
	
	@Override
	public void setPassword(String password) {
		password_edit.setText(password);
	}

	@Override
	public void onClick(View v) {
		try {
			// If nothing has focus, getCurrentFocus returns null and the call throws; the catch
			// lets sign-in go ahead anyway.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = getCurrentFocus();
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		controller.signup();
	}

	/** 
	 * @desc 捕获返回键
	 */  
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Back asks CommunicationService to stop, through its STOP action, before the activity
		// closes, and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
			Intent intent =new Intent(this,CommunicationService.class);
			intent.setAction("com.mirero.ecloud.communication.STOP");
			startService(intent);
			finish();  
			return true;  
		}    
		return super.onKeyDown(keyCode, event);  
	}
	
	/*
	 * @desc 获得升级内容，从服务器txt文件获得
	 * 
	 */
	private String getUpgradeInfo() {
		// Stays empty when the response is not 200 or any step throws, so the dialog then shows
		// only the hint text.
		String upgradeInfo = "";
		HttpsURLConnection http = null;
		BufferedReader brd = null;
		try {
			URL url = new URL(getResources().getString(R.string.upgrade_notes_url));
			http = (HttpsURLConnection) url.openConnection();
			http.setRequestMethod("GET");
			// Short timeouts keep the timer thread from delaying the dialog for long.
			http.setConnectTimeout(3*1000);
			http.setReadTimeout(2*1000);
			http.setDoInput(true);
			http.setDoOutput(false);
			http.setUseCaches(false);
			http.connect();
			if (http.getResponseCode() == 200) {
				InputStream inStream = http.getInputStream();
				brd = new BufferedReader(new InputStreamReader(inStream));
				String line = null;
				while ((line = brd.readLine()) != null) {
					// Every line, the first included, is prefixed with CR LF, so the notes start
					// on a new line below the heading prepended next.
					upgradeInfo += "\r\n" + line;
				}
				brd.close();
				inStream.close();
				upgradeInfo = getResources().getString(R.string.update_content) + upgradeInfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(brd);
			if (http != null) {
				http.disconnect();
			}
		}
		return upgradeInfo;
	}
	
	/**
	 * 下载apk
	 */
	private final class DownloadFileAsycTask extends
			AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// 0 means success; 1 means a failed download or a rejected package, and onPostExecute
			// shows a toast.
			int status = 0;
			URLConnection conn = null;
			InputStream inputStream = null;
			OutputStream outputStream = null;
			try {
				URL url = new URL(upgradeUrl);
				conn = url.openConnection();
				conn.connect();
				// getContentLength returns -1 when the length is unknown, and then no progress is
				// published.
				int fileSize = conn.getContentLength();
				inputStream = new BufferedInputStream(conn
						.getInputStream());
				File path = new File(FileHelper.ecloud_root);
				if (!path.exists()) {
					path.mkdirs();
				}
				outputStream = new FileOutputStream(new File(
						FileHelper.ecloud_root + "ecloud.apk"));
				byte[] bytes = new byte[1024];
				int len;
				long total = 0;
				while ((len = inputStream.read(bytes)) != -1) {
					total += len;
					if (fileSize > 0) {
						// total is a long, so 100 * total does not overflow; with fileSize 2048,
						// total 1024 publishes 50.
						publishProgress((int) (100 * total / fileSize));
					}
					outputStream.write(bytes, 0, len);
				}
				outputStream.flush();
				outputStream.close();
				inputStream.close();
				File apkFile = new File(FileHelper.ecloud_root + "ecloud.apk");
				// A package that fails the signature check is deleted and reported as a failure
				// rather than installed.
				if (!isSignedLikeThisApp(apkFile)) {
					apkFile.delete();
					status = 1;
				}
			} catch (Exception e) {
				status = 1;
				e.printStackTrace();
			} finally {
				closeQuietly(outputStream);
				closeQuietly(inputStream);
				if (conn instanceof HttpURLConnection) {
					((HttpURLConnection) conn).disconnect();
				}
			}
			return status;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			progressDialog.dismiss();
			// removeDialog drops the cached progress dialog, so a later showDialog builds a fresh
			// one at zero.
			removeDialog(DOWNLOAD_FILE);
			if (result == 1) {
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
			} else {
				File file = new File(FileHelper.ecloud_root + "ecloud.apk");
				// A successful download is handed to the system package installer through a VIEW
				// intent on the file, and this activity finishes.
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				LoginActivity.this.startActivity(intent);
				LoginActivity.this.finish();
			}
		}
	}
	
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Rejects archives that cannot be parsed, carry no signatures, or declare a different
		// package name from this app.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Signature arrays must match element for element, in the same order.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Object getUiScreen() {
		return this;
	}
}
