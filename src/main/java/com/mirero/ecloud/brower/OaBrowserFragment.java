package com.mirero.ecloud.brower;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.NetworkUtil;
import com.mirero.ecloud.utils.NotifyUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * contentActivity must be set before full-screen video is shown, because onShowCustomView uses its
 * window without a null check, and finishBrowser casts it to BrowserActivity.
 */
public class OaBrowserFragment extends Fragment implements OnClickListener {
	private final static String TAG = "OaBrowserFragment";
	private Context context = null;
	private Activity contentActivity = null;
	private WebView webView = null;
	private View resetView = null;
	private TextView tvClose = null;
	private ImageView iv_close_right = null;
	private ProgressBar mProgressBar = null;
	private ImageView imageBack = null;
	private ImageView imageShare = null;
	private TextView singleTitle = null;
	private View dueTitleContainer = null;
	private TextView dueTitleMain = null;
	private TextView dueTitleCounterpart = null;
	private String appCacheDir = null;
	public static String browserDownloadFile = null;
	/**
	 * Set by the chrome client's onShowCustomView and cleared by onHideCustomView; onPause reads
	 * it to leave full screen when the fragment pauses during a video.
	 */
	private boolean isFullScreen = false;
	/**
	 * Set when the refresh marker makes the WebView go back; the next onPageFinished schedules one
	 * reload and clears it, and while it is set onProgressChanged keeps the progress bar hidden.
	 */
	private boolean reloadAfterBack = false;
	/**
	 * When non-empty, replaces the page title in both title views; onReceivedTitle calls length()
	 * on it, so it must be non-null before any page title arrives.
	 */
	private String titlename ;

	public Activity getContenttActivity() {
		return contentActivity;
	}

	public void setContenttActivity(Activity contenttActivity) {
		this.contentActivity = contenttActivity;
	}

	public String getTitlename() {
		return titlename;
	}

	public void setTitlename(String titlename) {
		this.titlename = titlename;
	}

	public String getLoadUrl() {
		return url;
	}

	public void setLoadUrl(String loadUrl) {
		this.url = loadUrl;
	}

	public BrowserCookie getBrowserCookie() {
		return browserCookie;
	}

	public void setBrowserCookie(BrowserCookie browserCookie) {
		this.browserCookie = browserCookie;
	}

	private String url = null;
	private BrowserCookie browserCookie = null;
	private boolean isCookieUpdate = false;

	/**
	 * True when the WebView has no back history.
	 */
	public boolean isHomePage() {
		return !webView.canGoBack();
	}

	public boolean isFullScreen() {
		return isFullScreen;
	}

	public void hideCustomView() {
		chromeClient.onHideCustomView();
	}

	/**
	 * Touches resetView and webView through checkNetWork, so it may only be called after
	 * onCreateView has run.
	 */
	public void load() {
		checkNetWork();
	}

	public String getAppCachePath() {
		return appCacheDir;
	}

	// 将保存的cookies重新写入CookieManager
	private void updateCookies(String url) {
		// Does nothing without saved cookies. Otherwise each stored pair is set for the URL and
		// synced, so the loadUrl that follows in checkNetWork sends them; createInstance must come
		// first, because CookieSyncManager.getInstance throws if no instance exists.
		if (browserCookie == null) {
			return;
		}
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		browserCookie.updateCookies(url, cookieManager);
		CookieSyncManager.getInstance().sync();
	}

	@Deprecated
	public void showCloseBtn() {
		tvClose.setVisibility(View.GONE);
	}

	@Deprecated
	public void hideCloseBtn() {
		tvClose.setVisibility(View.GONE);
	}

	public void goBackHistory() {
		webView.goBack();
	}

	/**
	 * Reached through a UI_SHOW_WONDLOAD_ERROR message; the button only dismisses the dialog.
	 */
	private void showDownloadError(String msg) {
		NotifyUtil.getInstance(context).showAlertDialog(
				msg,
				"知道了",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						NotifyUtil.getInstance(context).dismissDialog();
					}
				});
	}

	/**
	 * Reached through a UI_SHOW_WONDLOAD_NOTIFY message; the confirm button opens a market search
	 * that uses the file name as the query.
	 */
	private void showDownloadAppDialog(final String fileName) {
		String content = "没有发现能够打开文件\"" + fileName + "\"的应用,是否到应用市场下载";
		NotifyUtil.getInstance(context).showConfirmDialog(content, "去下载",
				"放弃", new OnClickListener() {

					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse("market://search?q=" + fileName);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						NotifyUtil.getInstance(context).dismissDialog();
					}
				}, null);
	}

	/** 内部类，调用Android本地方法的接口。 */

	final class InJavaScriptLocalObj {
		/**
		 * Called from the script injected in onPageFinished, which runs on the WebView's bridge
		 * thread and not the UI thread, so it posts a message to handler instead of touching views
		 * directly.
		 */
		public void showHeading() {
			handler.sendEmptyMessage(OaBrowserFragment.UI_CHANGE_SINGLE_HEADING_MODE);
		}

		/**
		 * Carries the innerHTML of the page's first secondtitle element as the message object.
		 */
		public void showSubHeading(String param) {
			Message msg = Message.obtain(handler, UI_CHANGE_SUB_HEADING, param);
			handler.sendMessage(msg);
		}
	}

	private Intent createChroose(Intent target, String fileName) {
		Intent intent = Intent.createChooser(target, "选择打开文件" + fileName
				+ "的应用");
		return intent;
	}

	private Intent obtainDealIntent(String fileName, String mimeType) {
		String str = "file:" + fileName;
		Uri uri = Uri.parse(str);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mimeType);
		return intent;
	}

	private boolean checkDealIntent(Intent intent) {
		boolean isExist = false;
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.GET_INTENT_FILTERS);
		if (list.size() != 0) {
			Iterator<ResolveInfo> iterator = list.iterator();
			while (iterator.hasNext()) {
				ResolveInfo element = iterator.next();
				String activityName = element.activityInfo.name;
				if (activityName.contains("tencent")
						&& activityName.contains("JumpActivity")) {

				} else {
					isExist = true;
					break;
				}
			}
		}
		return isExist;
	}

	/**
	 * 获取mimeType
	 */
	private String getMimeType(String fileName) {
		String mimeType = null;
		if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
			mimeType = "application/msword";
		} else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
			mimeType = "application/vnd.ms-excel";
		} else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
			mimeType = "application/vnd.ms-powerpoint";
		} else if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
			mimeType = "image/jpg";
		} else if (fileName.endsWith(".pdf")) {
			mimeType = "application/pdf";
		}
		return mimeType;
	}

	/**
	 * What codes for UiHandler; each one selects a branch in handleMessage.
	 */
	public final static int UI_SHOW_WONDLOAD_NOTIFY = 0;

	public final static int UI_SHOW_WONDLOAD_ERROR = 1;

	public final static int UI_CHANGE_SINGLE_HEADING_MODE = 2;

	public final static int UI_CHANGE_SUB_HEADING = 3;

	/**
	 * Becomes true after the first finished page has stored its cookies into browserCookie, and is
	 * never reset.
	 */
	boolean isCookieUpdate() {
		return isCookieUpdate;
	}

	/**
	 * Switches to the two-line title; onReceivedTitle fills the main line, and this call sets only
	 * the second line.
	 */
	private void showSubHeading(String param) {
		singleTitle.setVisibility(View.GONE);
		dueTitleContainer.setVisibility(View.VISIBLE);
		dueTitleCounterpart.setText(param);
	}

	private void showSingleHeading() {
		singleTitle.setVisibility(View.VISIBLE);
		dueTitleContainer.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity is kept as the context for dialogs, cookie sync and receiver
		// registration, so the fragment must be attached before this runs.
		context = getActivity();
		mgr = CookieManager.getInstance();
		// A private app directory named "cache"; initWebView uses it as both the AppCache path and
		// the database path, so it has to exist before onViewCreated.
		appCacheDir = context.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_browser, container,
				false);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		tvClose = (TextView) view.findViewById(R.id.tv_close_right);
		iv_close_right = (ImageView) view.findViewById(R.id.iv_close_right);
		imageBack = (ImageView) view.findViewById(R.id.img_back);
		webView = (WebView) view.findViewById(R.id.browser);
		resetView = view.findViewById(R.id.reset_info);
		// Tapping the retry view runs the network check and the load again.
		resetView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkNetWork();
			}
		});
		singleTitle = (TextView) view.findViewById(R.id.browser_single_title);
		dueTitleContainer = view.findViewById(R.id.browser_due_title_container);
		dueTitleMain = (TextView) view.findViewById(R.id.browser_due_title_main);
		dueTitleCounterpart = (TextView) view
				.findViewById(R.id.browser_due_title_countpart);
		// All three controls go to onClick.
		tvClose.setOnClickListener(this);
		iv_close_right.setOnClickListener(this);
		imageBack.setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs here because the WebView exists only after onCreateView has inflated it.
		initWebView();
	}

	private void checkNetWork() {
		if (NetworkUtil.isNetworkAvaliable(context)) {
			resetView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			if (url != null && !url.trim().startsWith("http")) {
				url = "http://" + url.trim();
			}
			// Cookies are written before loadUrl so that the first request already carries them.
			updateCookies(url);
			webView.loadUrl(url);
		} else {
			resetView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
		}
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebView() {
		// Reflective call on a hidden WebView method; any failure, including the method not
		// existing, is ignored so the settings below still run.
		try {
			Method method = WebView.class.getMethod("etFindIsUp",
					boolean.class);
			method.invoke(webView, true);
		} catch (Throwable ignored) {
		}
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);

		// enable cache
		settings.setAppCacheEnabled(true);
		// App cache and Web SQL databases share the same directory.
		settings.setAppCachePath(appCacheDir);
		settings.setDatabasePath(appCacheDir);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// set render priority to high
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Enable Zoom
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);

		// Sets the page cache size through reflection; on platforms without the class this only
		// logs.
		setPageCacheCapacity(settings);

		// setDisplayZoomControls exists only from API 11, which is why it sits under this guard.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings.enableSmoothTransition();
			settings.setDisplayZoomControls(false);
		}

		webView.setWebViewClient(viewClient);
		webView.setWebChromeClient(chromeClient);
		webView.setDownloadListener(downloadListener);
		// The bridge is registered only on API 17 and above; below that, the script injected in
		// onPageFinished finds no window.local_obj and the title mode never changes. The name
		// "local_obj" must match that script.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
	        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj"); 
	    }
	}

	/**
	 * True when at least one activity resolves the intent; it is used to avoid starting an intent
	 * that nothing can handle.
	 */
	private boolean isActionAppExist(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.GET_INTENT_FILTERS);
		return list != null && list.size() > 0;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaves full screen when the fragment pauses during a video, which restores the window
		// flags and the hidden container.
		webView.onPause();
		if (isFullScreen)
			chromeClient.onHideCustomView();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
		// WebView timers are global across WebViews, so they are resumed here along with this
		// view.
		webView.resumeTimers();
	}

	private DownloadListener downloadListener = new DownloadListener() {

		@SuppressLint("NewApi")
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are handled only from API 9, where DownloadManager exists; below that, a
			// download request does nothing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

				DownloadManager.Request request = new DownloadManager.Request(
						Uri.parse(url));

				// currentCookie comes from the last onPageFinished and is null if no finished page
				// has had cookies yet.
				request.addRequestHeader("Cookie", currentCookie);
				request.setVisibleInDownloadsUi(true);
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
						| DownloadManager.Request.NETWORK_MOBILE);
				request.allowScanningByMediaScanner();

				final String fileName = parseFileName(contentDisposition);
				File f = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/CTX/", fileName);
				// A file with the same name already in external storage under CTX is opened
				// directly and not downloaded again.
				if (f.exists()) {
					new OpenFile().openFile(fileName, context);
					return;
				}
				request.setTitle("下载附件:" + fileName);
				// The destination matches the path checked above, so the next request for the same
				// name finds the file there.
				request.setDestinationInExternalPublicDir("CTX", fileName);
				DownloadManager manager = (DownloadManager) getActivity()
						.getSystemService(Context.DOWNLOAD_SERVICE);

				// The returned id is what the receiver compares against, because every completed
				// download sends the same broadcast.
				final long downloadId = manager.enqueue(request);
				NotifyUtil.getInstance(context).showToast("开始下载附件...");

				IntentFilter filer = new IntentFilter(
						DownloadManager.ACTION_DOWNLOAD_COMPLETE);

				// Each download registers its own receiver. It ignores completions with other ids
				// and unregisters itself after its own, so it lives until that download finishes.
				BroadcastReceiver receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
							return;
						}
						// Unregisters through the fragment's context, where the receiver was
						// registered; the file is then opened with the broadcast's context
						// parameter.
						OaBrowserFragment.this.context.unregisterReceiver(this);
						new OpenFile().openFile(fileName, context);
					}
				};

				context.registerReceiver(receiver, filer);
			}
		}

		// Example: 'attachment; filename="a%20b.doc"' – skip the 9 characters of "filename=" to
		// get '"a%20b.doc"', decode it to '"a b.doc"', then keep the text between the quotes to
		// get 'a b.doc'. A missing header, or nothing after "filename=", gives "file_" followed by
		// the current time in milliseconds.
		private String parseFileName(String contentPosition) {
			int nameIndex = contentPosition == null ? -1 : contentPosition
					.indexOf("filename");
			String encodeFileName = nameIndex >= 0 && nameIndex + 9 < contentPosition
					.length() ? contentPosition.substring(nameIndex + 9) : "file_"
					+ System.currentTimeMillis();

			String fileName = null;
			try {
				fileName = URLDecoder.decode(encodeFileName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Null here only when UTF-8 decoding raised an exception.
			if (fileName == null) {
				fileName = "file_" + String.valueOf(System.currentTimeMillis());
			}
			if (fileName.contains("\"")) {
				fileName = fileName.substring(fileName.indexOf("\"") + 1,
						fileName.lastIndexOf("\""));
			}
			// Keeps only the last path segment, whichever slash is used, so "../x" and "dir\\x"
			// both become "x".
			int separator = Math.max(fileName.lastIndexOf('/'),
					fileName.lastIndexOf('\\'));
			if (separator >= 0) {
				fileName = fileName.substring(separator + 1);
			}
			// Names that would point to the directory itself or its parent, or are empty, are
			// replaced by a timestamped name.
			if (fileName.length() == 0 || fileName.equals(".")
					|| fileName.equals("..")) {
				fileName = "file_" + String.valueOf(System.currentTimeMillis());
			}
			return fileName;
		}
	};

	private String currentUrl = null;
	private String currentCookie = null;
	/**
	 * Set in onCreate; onPageFinished reads the cookie for each finished URL through it.
	 */
	private CookieManager mgr = null;
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs the fragment.
	 */
	private UiHandler handler = new UiHandler(this);

	/**
	 * Holds the fragment only weakly so queued messages don't keep it alive; once the fragment has
	 * been collected, messages are dropped.
	 */
	private static class UiHandler extends Handler {
		private WeakReference<OaBrowserFragment> mWref = null;

		public UiHandler(OaBrowserFragment fragment) {
			mWref = new WeakReference<OaBrowserFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OaBrowserFragment fragment = mWref.get();
			if (fragment == null)
				return;
			switch (msg.what) {
			case UI_SHOW_WONDLOAD_NOTIFY:
				// The message object must not be null for the codes that carry text, because
				// toString is called on it.
				fragment.showDownloadAppDialog(msg.obj.toString());
				break;
			case UI_SHOW_WONDLOAD_ERROR:
				fragment.showDownloadError(msg.obj.toString());
				break;
			case UI_CHANGE_SINGLE_HEADING_MODE:
				fragment.showSingleHeading();
				break;
			case UI_CHANGE_SUB_HEADING:
				fragment.showSubHeading(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	}

	private WebViewClient viewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView not to load the URL itself.
			if (url == null || view == null) {
				return true;
			}
			// Finishes the hosting activity when the URL contains the marker, but handling of this
			// URL still continues below.
			if(url.contains("http://target.office")){
				finishBrowser();
			}
			// Example: a URL containing "isrefresh" and ending in "1" is not loaded; the view goes
			// back one page and reloads it once that page finishes. Any other ending falls through
			// to normal handling, and without back history the URL is simply dropped.
			if (url.contains("isrefresh")) {
				Log.i(TAG, "isrefresh url===>>>" + url);
				if (url.endsWith("1")) {
					if (webView.canGoBack()) {
						webView.goBack();
						reloadAfterBack = true;
					}
					return true;
				}
			}
			// Anchor taps are handled here, with tel/mailto/sms sent to another app and other URLs
			// loaded in this view. UNKNOWN_TYPE and every other hit type return false so the
			// WebView loads the URL itself, and a null result takes the same path as an anchor.
			WebView.HitTestResult result = view.getHitTestResult();
			if (result != null) {
				switch (result.getType()) {
				case WebView.HitTestResult.SRC_ANCHOR_TYPE:
					// Lowercased only for the prefix check; the intent is built from the URL
					// unchanged.
					String mUrl = url.toLowerCase(Locale.CHINA);
					if (mUrl.startsWith("tel") || mUrl.startsWith("mailto")
							|| mUrl.startsWith("sms")) {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						if (isActionAppExist(getActivity(), intent)) {
							getActivity().startActivity(intent);
						} else {
							NotifyUtil.getInstance(getActivity()).showToast(
									"手机没有安装处理该操作的应用");
						}
					} else {
						view.loadUrl(url);
					}
					return true;
				case WebView.HitTestResult.UNKNOWN_TYPE:

					return false;
				default:
					break;
				}

				return false;
			} else {
				String mUrl = url.toLowerCase(Locale.CHINA);
				if (mUrl.startsWith("tel") || mUrl.startsWith("mailto")
						|| mUrl.startsWith("sms")) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					if (isActionAppExist(getActivity(), intent)) {
						getActivity().startActivity(intent);
					} else {
						NotifyUtil.getInstance(getActivity()).showToast(
								"手机没有安装处理该操作的应用");
					}
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onPageStarted(WebView view, final String url,
				android.graphics.Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (url != null) {
				String f = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ File.separator
						+ "AcmeOa"
						+ File.separator + "browserLog";
				File file = new File(f + File.separator + "log.txt");
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				PrintWriter pw = null;
				try {
					FileOutputStream fos = new FileOutputStream(file, true);
					pw = new PrintWriter(fos);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				CookieSyncManager.createInstance(context);
				CookieManager cm = CookieManager.getInstance();
				cm.setAcceptCookie(true);
				new BrowserCookie(cm.getCookie(url)).toMapValue();
				if (pw != null) {
					pw.close();
				}
				// Records the latest started URL and shows the progress bar for every page start.
				currentUrl = url;
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressBar.setVisibility(View.GONE);
			// A page without cookies keeps the previous value, so downloads still send the last
			// known cookie.
			final String cookie = mgr.getCookie(url);
			if (cookie != null) {
				currentCookie = cookie;
			}
			// judge the second title exist or not.
			String script = "javascript:"
					+ "if(document.getElementsByTagName('secondtitle').length == 0){"
					+ "window.local_obj.showHeading()" + "} else {"
					+ "window.local_obj.showSubHeading(document.getElementsByTagName('secondtitle')[0].innerHTML)"
					+ "};";
			// Running a javascript: URL executes the script in the page: a page with a secondtitle
			// element shows its text as the second title line, and any other page gets the single
			// title.
			view.loadUrl(script);
			// Only the first finished page captures cookies; later calls to checkNetWork write
			// this captured set back before loading.
			if (!isCookieUpdate) {
				CookieSyncManager.createInstance(context);
				CookieManager cm = CookieManager.getInstance();
				cm.setAcceptCookie(true);
				HashMap<String, String> hm = new BrowserCookie(
						cm.getCookie(url)).toMapValue();
				if (hm != null) {
					Iterator<String> iter = hm.keySet().iterator();
					while (iter.hasNext()) {
						String key = iter.next();
						String value = hm.get(key);
						String strValue = URLDecoder.decode(value);
						if (key.equals("requestTs")) {
							strValue = strValue.replace("\"", "").trim();
						}
					}
				}
				// Replaces the saved cookie with the current cookie string for this URL, parsed
				// into pairs.
				browserCookie = new BrowserCookie(cm.getCookie(url));
				isCookieUpdate = true;
			}
			// Reloads the page reached by going back 20 ms after it has finished; clearing the
			// flag makes this happen once.
			if (reloadAfterBack) {
				mHandler.postDelayed(mRunnable, 20);
				reloadAfterBack = false;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Hides the progress bar on a load error, because onPageFinished may not hide it in
			// that case.
			mProgressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
	};

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * contentActivity must be a BrowserActivity, or the cast fails.
	 */
	private void finishBrowser() {
		if (contentActivity != null) {
			((BrowserActivity) contentActivity).finishSelf();
		} else {
			Log.e("BrowserActivity", "content activity is null");
		}
	}

	private WebChromeClient chromeClient = new WebChromeClient() {
		private View myView = null;
		private CustomViewCallback myCallback = null;
		// The last value shown, with any progress above 50 stored as 100.
		private int mTempProgress = 0;

		// Stores the upload callback statically on BrowserActivity and starts the chooser from the
		// hosting activity with FILECHOOSER_RESULTCODE, so that activity receives the picked file.
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			BrowserActivity.mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			getActivity().startActivityForResult(
					createDefaultOpenableIntent(), BrowserActivity.FILECHOOSER_RESULTCODE);
		}

		// The chooser's main entry is a GET_CONTENT picker for any type, with camera, camcorder
		// and sound recorder offered as extra choices.
		private Intent createDefaultOpenableIntent() {
			// Create and return a chooser with the default OPENABLE
			// actions including the camera, camcorder and sound
			// recorder options.
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");

			Intent chooser = createChooserIntent(createCameraIntent(),
					createCamcorderIntent(), createSoundRecorderIntent());
			chooser.putExtra(Intent.EXTRA_INTENT, i);
			return chooser;
		}

		private Intent createChooserIntent(Intent... intents) {
			Intent chooser = new Intent(Intent.ACTION_CHOOSER);
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
			chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
			return chooser;
		}

		// Each call creates a new timestamped .jpg path under DCIM/browser-photo and stores it on
		// BrowserActivity, so the photo's location is known after it is captured.
		private Intent createCameraIntent() {
			Intent cameraIntent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			File externalDataDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			System.out.println("externalDataDir:" + externalDataDir);
			File cameraDataDir = new File(
					externalDataDir.getAbsolutePath() + File.separator
							+ "browser-photo");
			cameraDataDir.mkdirs();
			BrowserActivity.mCameraFilePath = cameraDataDir.getAbsolutePath()
					+ File.separator + System.currentTimeMillis() + ".jpg";
			System.out.println("mcamerafilepath:"
					+ BrowserActivity.mCameraFilePath);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(BrowserActivity.mCameraFilePath)));
			return cameraIntent;
		}

		private Intent createCamcorderIntent() {
			return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		}

		private Intent createSoundRecorderIntent() {
			return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if(mProgressBar != null){
				// Example: 10 shows 10; 60 stores and shows 100; after that, values above 50
				// return here until a value of 50 or less starts a new count. The fade-out runs
				// only when the first value above 50 is 80 or more, for example 10 then 90; in
				// every other case onPageFinished hides the bar.
				if (mTempProgress == 100 && newProgress > 50)
					return;
				// While a reload after going back is pending, the bar stays hidden.
				if (reloadAfterBack) {
					mProgressBar.setVisibility(View.GONE);
					return;
				}
				mTempProgress = newProgress > 50 ? 100 : newProgress;

				if (mProgressBar.getVisibility() == View.GONE) {
					showProgressView();
				}

				mProgressBar.setProgress(mTempProgress);

				if (newProgress >= 80
						&& mProgressBar.getVisibility() == View.VISIBLE) {
					dismissProgressView();
				}
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// A non-empty titlename takes the place of the page title in both the single and the
			// two-line title.
			singleTitle.setText((getTitlename().length() > 0 ? getTitlename()
					: title));
			dueTitleMain.setText((getTitlename().length() > 0 ? getTitlename()
					: title));
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			NotifyUtil.getInstance(context).showConfirmDialog(
					"是否允许" + origin + "获取您的位置信息", "允许", "拒绝",
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// "Allow" grants the origin access without remembering the choice for
							// later requests.
							callback.invoke(origin, true, false);
							NotifyUtil.getInstance(context).dismissDialog();
						}
					}, null);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the size the page estimates; for example, an estimate of 1 MB gives a 2
			// MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Same doubling for the app cache: a requirement of 3 MB gives a 6 MB quota.
			quotaUpdater.updateQuota(requiredStorage * 2);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			isFullScreen = true;
			// If a custom view is already showing, its callback is told that view is hidden and
			// the new view is not attached, although isFullScreen stays true.
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			}

			contentActivity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// Hides the WebView's grandparent container and adds the video view to that
			// container's parent, which must therefore be a ViewGroup at least three levels above
			// the WebView.
			ViewGroup parent = (ViewGroup) webView.getParent().getParent();

			parent.setVisibility(View.GONE);
			ViewGroup vp = (ViewGroup) parent.getParent();
			vp.addView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

			myView = view;
			myCallback = callback;
			chromeClient = this;
		}

		@Override
		public void onHideCustomView() {
			isFullScreen = false;
			// Undoes onShowCustomView: notifies the callback, clears full screen, removes the
			// video view and shows the container again; it returns early when no view is showing.
			if (myView == null) {
				return;
			}
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
			}
			contentActivity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			if (myView != null) {
				if (myView.getParent() != null) {
					((ViewGroup) myView.getParent()).removeView(myView);

					if (webView.getParent().getParent() != null) {
						((ViewGroup) webView.getParent().getParent())
								.setVisibility(View.VISIBLE);
					}
				}
				myView = null;
			}
		}
	};

	/**
	 * Message 0, sent by mRunnable, reloads the WebView if it still exists.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (webView != null) {
					webView.reload();
				}
				break;
			}
		}
	};

	/**
	 * Posted with a delay by onPageFinished; it only forwards to mHandler.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				mHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				return;
			}
		}
	};

	/**
	 * Fades the bar in over 200 ms.
	 */
	protected void showProgressView() {

		AlphaAnimation showAnim = new AlphaAnimation(0, 1);
		showAnim.setDuration(200);
		mProgressBar.startAnimation(showAnim);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * The bar stays VISIBLE so the 200 ms fade can play, and becomes GONE when the animation ends.
	 */
	protected void dismissProgressView() {
		AlphaAnimation hideAnim = new AlphaAnimation(1, 0);
		hideAnim.setDuration(200);
		hideAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mProgressBar.setVisibility(View.GONE);
			}
		});
		mProgressBar.startAnimation(hideAnim);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Where the WebSettingsClassic class exists, sets the page cache capacity to 5 through
	 * reflection; on other platforms, or on any reflection failure, it only logs.
	 */
	protected void setPageCacheCapacity(WebSettings setting) {
		try {
			Class<?> webSettingsClassicClass = Class
					.forName("android.webkit.WebSettingsClassic");
			Method pageCacheCapacityMethod = webSettingsClassicClass
					.getMethod("setPageCacheCapacity", Integer.TYPE);
			pageCacheCapacityMethod.invoke(setting, Integer.valueOf(5));
		} catch (ClassNotFoundException e) {
			System.out.println("No such class: " + e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds a cookie both as a header string "a=1;b=2" and as a map of names to values; each
	 * constructor derives the other form from the one it is given.
	 */
	static class BrowserCookie {
		private String value = null;
		private HashMap<String, String> mapValue = null;

		BrowserCookie(String value) {
			this.value = value;
			mapValue = convertToMap();
		}

		private HashMap<String, String> convertToMap() {
			if (value == null)
				return null;
			// Example: "a=1; b=x=y" splits into "a=1", which gives a→1, and " b=x=y", which has
			// three parts and is dropped. Keys keep any space that follows a semicolon, such as "
			// b".
			String[] splits = value.split(";");
			HashMap<String, String> hm = new HashMap<String, String>();
			for (int i = 0; i < splits.length; i++) {
				String[] kv = splits[i].split("=");
				if (kv.length == 2)
					hm.put(kv[0], kv[1]);
			}
			return hm;
		}

		BrowserCookie(HashMap<String, String> mapValue) {
			this.mapValue = mapValue;
			value = convertToString();
		}

		/**
		 * URL-encodes each value and joins the pairs with ';', then drops the trailing separator:
		 * {a→1} gives "a=1", and an empty map gives null.
		 */
		private String convertToString() {
			if (mapValue == null)
				return null;
			StringBuffer sb = new StringBuffer();
			Iterator<Map.Entry<String, String>> iterator = mapValue.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> item = iterator.next();
				sb.append(item.getKey() + "="
						+ URLEncoder.encode(item.getValue()));
				sb.append(";");
			}
			if (sb.length() > 1)
				return sb.substring(0, sb.length() - 1);
			else
				return null; // no cookie
		}

		/**
		 * Sets each pair for the URL with a separate setCookie call, using the values exactly as
		 * stored in the map.
		 */
		public void updateCookies(String url, CookieManager cm) {
			if (mapValue != null && cm != null) {
				Iterator<Map.Entry<String, String>> iterator = mapValue.entrySet()
						.iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();
					String value = entry.getKey() + "=" + entry.getValue();
					cm.setCookie(url, value);
				}
			}
		}

		public String toStringVlaue() {
			return value;
		}

		/**
		 * Returns the held map itself, so after changing it, updateToStr has to be called to bring
		 * the string form up to date.
		 */
		public HashMap<String, String> toMapValue() {
			return mapValue;
		}

		/**
		 * Re-parses the string form, replacing the map.
		 */
		public void updateToMap() {
			mapValue = convertToMap();
		}

		public void updateToStr() {
			value = convertToString();
		}

		@Override
		public String toString() {
			return value;
		}

	}
}
