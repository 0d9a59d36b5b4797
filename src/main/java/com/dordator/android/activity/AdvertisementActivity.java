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
    private LinearLayout ll_work_back_ad;
    private WebView webView_ad;
    public final String TAG = "AdvertisementActivity";
    private ProgressBar pb_bar;//webview进度条
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ad);

        // 不闪屏退出
        overridePendingTransition(R.anim.icon_in_out, R.anim.icon_big_out);
        initView();
        initData();
        setListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
            }
        });

        webView_ad.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                Log.log(TAG, "" + s);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb_bar.setVisibility(View.VISIBLE);
                pb_bar.setProgress(newProgress);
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
        webView_ad.getSettings().setJavaScriptEnabled(true);
        webView_ad.loadUrl("http://"+jump_url);
    }

    private void initView() {
        pb_bar = (ProgressBar) findViewById(R.id.pb_bar);
        ll_work_back_ad = (LinearLayout) findViewById(R.id.ll_work_back_ad);
        webView_ad = (WebView) findViewById(R.id.webView_ad);
    }
}
