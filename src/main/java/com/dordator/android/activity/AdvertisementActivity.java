/*
 * Shows an advertisement's target page inside an embedded WebView. onCreate inflates the layout,
 * looks up the views, loads the page from the Advertisement passed in the launching Intent, and
 * then wires the listeners. The back key first walks the WebView's page history. A progress bar
 * tracks loading and is hidden once loading completes.
 */
package com.dordator.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dordator.android.R;
import com.dordator.android.model.Advertisement;
import com.dordator.android.utility.Log;

/**
 * 广告详情展示
 */
public class AdvertisementActivity extends BaseActivity {
    /**
     * Layout that acts as the back control; a tap on it finishes this activity.
     */
    private LinearLayout ll_work_back_ad;
    private WebView webView_ad;
    public final String TAG = "AdvertisementActivity";
    private ProgressBar pb_bar;//webview进度条
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ad);

        // 不闪屏退出
        overridePendingTransition(R.anim.icon_in_out, R.anim.icon_big_out);
        // initView must run first, since initData and setListener both dereference the views it
        // looks up.
        initView();
        initData();
        setListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back navigates the page history while any exists; with none left the default handling
        // runs and closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView_ad.canGoBack()){
            webView_ad.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setListener() {
        ll_work_back_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvertisementActivity.this.finish();
            }
        });

        webView_ad.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view and returning true keeps navigation inside
                // the app instead of handing it to an external browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }
        });

        webView_ad.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                Log.log(TAG, "" + title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb_bar.setVisibility(View.VISIBLE);
                pb_bar.setProgress(newProgress);
                // While loading, the shown value is held between 30 and 90: a report of 10 shows
                // 30, and 95 shows 90. At 100 the branch below first sets 90, then the final check
                // sets 100 and hides the bar.
                if (newProgress<30){
                    pb_bar.setProgress(30);
                }
                if (newProgress>90){
                    pb_bar.setProgress(90);
                }
                Log.log(TAG,"加载进度="+newProgress);
                if (newProgress==100){
                    pb_bar.setProgress(100);
                    pb_bar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initData() {

        ll_work_back_ad.setVisibility(View.VISIBLE);

        Advertisement advertisement = (Advertisement) getIntent().getSerializableExtra("advertisement");
        String jump_url = advertisement.jump_url;
        // JavaScript is enabled before loadUrl so the first page can already run its scripts.
        webView_ad.getSettings().setJavaScriptEnabled(true);
        webView_ad.loadUrl("http://"+jump_url);
    }

    private void initView() {
        pb_bar = (ProgressBar) findViewById(R.id.pb_bar);
        ll_work_back_ad = (LinearLayout) findViewById(R.id.ll_work_back_ad);
        webView_ad = (WebView) findViewById(R.id.webView_ad);
    }
}
