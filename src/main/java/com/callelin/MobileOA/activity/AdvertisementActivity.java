/*
 * Shows an advertisement's jump address in an embedded WebView with a clamped progress bar.
 * onCreate sets the layout, then initView looks up the views, initData reads the Advertisement
 * extra and starts loading, and setListener installs the back button and WebView clients. Back
 * navigation first walks the WebView history before closing the activity.
 */
package com.callelin.MobileOA.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callelin.MobileOA.R;
import com.callelin.MobileOA.model.Advertisement;
import com.callelin.MobileOA.utility.Log;

public class AdvertisementActivity extends BaseActivity{
	private ProgressBar pb_bar;
	private LinearLayout ll_work_back_ad;
	private WebView webView_ad;
	private TextView tv_work_title_ad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ad);
        overridePendingTransition(R.anim.icon_in_out, R.anim.icon_big_out);    //设置窗口动画
        initView();
        initData();
        setListener();
	}
	
	//点击回退按钮时，网页能后退则后退，不退出页面
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key pops one page of WebView history, and only when there is none does it
			// fall to the default handling, which closes the activity.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && webView_ad.canGoBack()) {
				webView_ad.goBack();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	private void setListener() {
		//返回回退
		ll_work_back_ad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		webView_ad.setWebViewClient(new WebViewClient()
				{
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading every link in this same WebView and returning true keeps navigation
				// inside the page instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		webView_ad.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onReceivedTitle(WebView view, String title)//获取标题
			{
				super.onReceivedTitle(view, title);
				Log.log("",title+"");
			}
			@Override
			public void onProgressChanged(WebView view, int newProgress)//获取加载进度
			{
				// The bar is held between 30 and 90 until loading completes: 10 shows 30, 95 shows
				// 90, and 100 shows 100 and then hides the bar.
				pb_bar.setVisibility(0);
				pb_bar.setProgress(newProgress);
				if(newProgress<30){
					pb_bar.setProgress(30);
				}
				if(newProgress>90){
					pb_bar.setProgress(90);
				}
				Log.log("qqq", "\u52a0\u8f7d\u8fdb\u5ea6="+newProgress);
				if(newProgress==100){
					pb_bar.setProgress(100);
					pb_bar.setVisibility(View.GONE);
				}
			}

		});
	}
	private void initData() {
		ll_work_back_ad.setVisibility(0);
		// Expects an Advertisement passed as a serializable extra under the key advertisement.
		Advertisement advertisement=(Advertisement) getIntent().getSerializableExtra("advertisement");
		String jump_url=advertisement.jump_url;
		WebSettings settings = webView_ad.getSettings();
		settings.setJavaScriptEnabled(true);
		webView_ad.loadUrl("http://"+jump_url);
	}
	private void initView() {
		 pb_bar=(ProgressBar) findViewById(R.id.pb_bar);
		 ll_work_back_ad=(LinearLayout) findViewById(R.id.ll_work_back_ad);
		 webView_ad=(WebView) findViewById(R.id.webView_ad);
		 tv_work_title_ad=(TextView) findViewById(R.id.tv_work_title_ad);
	}
}
