/*
 * Hosts an OaBrowserFragment in a title-less activity and passes lifecycle events, the back key
 * and file-chooser results to it. onCreate adds the fragment once, or finds it again after the
 * activity is recreated. onStart clears the WebView caches when a preference flag is set, then
 * hands the URL extra to the fragment and loads it. A wake lock is acquired in onResume and
 * released in onPause. The static mUploadMessage callback receives the picked or captured file Uri
 * in onActivityResult, when it is non-null.
 */
package com.mirero.ecloud.brower;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 浏览器
 */
public class BrowserActivity extends BaseActivity {

	public static final String TAG = "BrowserActivity";

	public static final String SP_KEY_COOKIE = "cookie";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_CURRENT_RUL = "current_url";
	public static final String TITLE_NAME = "titlename";

	public static final String SP_BROWSER_FILE_NAME = "browser_file";

	public static final String EXTRA_COOKIE_UPDATE_TYPE = "cookie_update";

	private Context context = null;
	private PowerManager.WakeLock wakeLock = null;

	private OaBrowserFragment browserFragment = null;

	private TimeHandler handler = new TimeHandler(this);

	public static final int COOKIE_TYPE_DEFAULT = 0;
	public static final int COOKIE_TYPE_UPDATE = 1; // 更新cookie
	
	
	 /**
	  * Path of a camera capture file. It is read only when the chooser returns no intent; it is
	  * static, so all instances share it.
	  */
	 public static String mCameraFilePath;
	 public static ValueCallback<Uri> mUploadMessage;

	  public static final int FILECHOOSER_RESULTCODE = 1;

	  @Override
	    protected void onActivityResult(int requestCode, int resultCode,
	             Intent intent) {
	         // Only file-chooser results are handled; other request codes are ignored and not
	         // passed to super.
	         if (requestCode == FILECHOOSER_RESULTCODE) {
	            try
				{
					if (null == mUploadMessage)
					{
						return;
					}
					// With a null intent, afterChosePic throws inside its own try and returns
					// null, which leads to the camera-file branch below.
					Uri result = afterChosePic(intent);
					// The camera fallback applies only when nothing was picked, no intent came
					// back and the result is OK. It then uses the file at mCameraFilePath if that
					// file exists.
					if (result == null && intent == null && resultCode == RESULT_OK)
					{
						File cameraFile = new File(mCameraFilePath);
						if (cameraFile.exists())
						{
							result = Uri.fromFile(cameraFile);
							// Broadcast to the media scanner that we have a new photo
							// so it will be added into the gallery for the user.
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
						}
					}
					// A null result, as on cancel, is delivered as well. The field is then cleared
					// so the next chooser starts with a fresh callback.
					mUploadMessage.onReceiveValue(result);
					mUploadMessage = null;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
	         }
	     }
	  
	  private Uri afterChosePic(Intent intent){
			
			Uri resultUri = null;
			try
			{
				String[] proj = { MediaStore.Images.Media.DATA };
				// Queries the returned content Uri for the file-path column. A null cursor shows a
				// toast saying only png or jpg images can be uploaded, and returns null.
				Cursor actualimagecursor = managedQuery(intent.getData(), proj,
				        null, null, null);
                if(actualimagecursor==null){
                	Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
                	return null;
                }
				int actual_image_column_index = actualimagecursor
				        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// Reads the first row. An empty cursor makes getString throw, and the catch below
				// turns that into a null result.
				actualimagecursor.moveToFirst();
				String img_path = actualimagecursor
				        .getString(actual_image_column_index);
				// The plain path is turned into a file Uri.
				resultUri = Uri.fromFile(new File(img_path));
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return resultUri;

		}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAttr();
		// requestWindowFeature has to be called before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_browser);
		// A null bundle means first creation, so the fragment is added. Otherwise the fragment
		// manager has restored it, so it is found by container id instead of adding a second one.
		// In both cases the current activity instance is passed to it.
		if (savedInstanceState == null) {
			browserFragment = new OaBrowserFragment();
			browserFragment.setContenttActivity(this);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, browserFragment).commit();
		} else {
			browserFragment = (OaBrowserFragment) getSupportFragmentManager()
					.findFragmentById(R.id.container);
			browserFragment.setContenttActivity(this);
		}
	}

	/**
	 * 清理WebView缓存.
	 */
	public void clearWebViewCache() {

		// 清理Webview缓存数据库
		try {
			// deleteDatabase just returns false when the database does not exist.
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// WebView 缓存文件
		File appCacheDir = new File(browserFragment.getAppCachePath());
		Log.e(TAG, "appCacheDir path=" + appCacheDir.getAbsolutePath());

		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
		}
	}

	/**
	 * 递归删除.
	 * 
	 * @param file
	 */
	public void deleteFile(File file) {

		// Directories are emptied recursively before they are deleted, because File.delete fails
		// on a non-empty directory. For a plain file the second delete call only returns false.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		} else {
			Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
		}
	}

	private void initAttr() {
		this.context = this;
		PowerManager pManager = (PowerManager) context
				.getSystemService(POWER_SERVICE);
		// The lock is only created here; onResume acquires it and onPause releases it.
		wakeLock = pManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.PARTIAL_WAKE_LOCK, "My Lock");
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	protected void onStart() {
		super.onStart();
		SharedPreferences sp = getSharedPreferences("browser",
				Context.MODE_PRIVATE);

		// When the flag is true, the caches are cleared once and the flag is written back as
		// false, so the clearing happens once each time the flag is set.
		if (sp.getBoolean(Const.SP_BROWSER_KEY_CLEAR_CACHE_BOOL, false)) {
			clearWebViewCache();
			sp.edit().putBoolean(Const.SP_BROWSER_KEY_CLEAR_CACHE_BOOL, false)
					.commit();
		}
		Intent intent = getIntent();
		String url = intent.getStringExtra(EXTRA_URL);
		String titlename = intent.getStringExtra(TITLE_NAME);
		// 清除内存数据
		intent.removeExtra(EXTRA_URL);

		if (url != null) {

			File logFile = new File(// xxx/longforOa/browserLog/log.txt
					Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ File.separator
							+ "longforOa"
							+ File.separator
							+ "browserLog"
							+ File.separator + "log.txt");

			// Creates the parent directories and an empty log file under the external storage root
			// if missing; a createNewFile failure is only printed.
			if (!logFile.exists()) {
				logFile.getParentFile().mkdirs();
				try {
					logFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The URL and title must be set on the fragment before load() is called.
			browserFragment.setLoadUrl(url);
			browserFragment.setTitlename(titlename);
			browserFragment.load();

		}
	}

	private void updateCookie(OaBrowserFragment.BrowserCookie cookie) {

		// Converts the cookie to a map and reads the values stored under Const.SIGNATURE and
		// Const.REQUEST_TS.
		final HashMap<String, String> cookieMap = cookie.toMapValue();

		String signature = cookieMap.get(Const.SIGNATURE);
		String ts = cookieMap.get(Const.REQUEST_TS);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Balances the acquire in onResume. Pause and resume alternate, so each release follows
		// one acquire.
		wakeLock.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
		wakeLock.setReferenceCounted(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Deprecated
	private void showCloseBtn() {
		browserFragment.showCloseBtn();
		// Posts message 0 after 5000 ms; TimeHandler then hides the button again.
		handler.sendEmptyMessageDelayed(0, 5000);
	}

	@Deprecated
	private void hideCloseBtn() {
		browserFragment.hideCloseBtn();
	}

	private static class TimeHandler extends Handler {

		/**
		 * A weak reference keeps a delayed message from holding a finished activity in memory; if
		 * the activity is gone, the message is ignored.
		 */
		private WeakReference<BrowserActivity> mWref = null;

		public TimeHandler(BrowserActivity activity) {
			mWref = new WeakReference<BrowserActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BrowserActivity bActivity = mWref.get();
			if (bActivity == null) {
				return;
			}

			bActivity.hideCloseBtn();

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first leaves a full-screen custom view. Otherwise it steps back in history, or
		// finishes the activity on the home page. The key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (browserFragment.isFullScreen()) {
				browserFragment.hideCustomView();

				return true;
			}

			if (!browserFragment.isHomePage()) {
				browserFragment.goBackHistory();
			} else {
				finishSelf();
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	};

	void finishSelf() {
		OaBrowserFragment.BrowserCookie cookie = browserFragment
				.getBrowserCookie();
		// The cookie is updated only when it exists, its string value is non-null and the fragment
		// reports an update.
		if (cookie != null && cookie.toStringVlaue() != null) {
			if (browserFragment.isCookieUpdate()) {
				updateCookie(browserFragment.getBrowserCookie());
			}
		}
		finish();
	}
}
