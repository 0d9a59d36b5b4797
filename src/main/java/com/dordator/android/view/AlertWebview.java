package com.dordator.android.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dordator.android.R;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.utility.DisplayUtil;
import com.dordator.android.utility.HttpUtils;
import com.dordator.android.utility.Log;

/**
 * 全局消息通知 的webview
 */
public class AlertWebview extends LinearLayout {
    public static final String TAG = "AlertWebview";
    Context context;
    RelativeLayout layout_main;
    WebView webview;
    ProgressBar progress;

    public AlertWebview(Context context) {
        super(context);
        init(context);
    }

    public AlertWebview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlertWebview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor routes here, so the layout is always inflated and the web settings applied
     * before any other method runs. The stored context is used for starting activities, cookie
     * sync and pixel conversion.
     */
    private void init(Context context) {
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.view_alert_webview,this);
        setUpView();
    }

    private void setUpView() {
        webview=(WebView)findViewById(R.id.webview);
        layout_main=(RelativeLayout)findViewById(R.id.layout_main);
        progress=(ProgressBar)findViewById(R.id.progress);
        initWebview();
    }

    private void initWebview() {

        WebSettings settings = webview.getSettings();

        // 支持JS
        settings.setJavaScriptEnabled(true);

        settings.setSupportZoom(true); // 支持缩放
        settings.setBuiltInZoomControls(false); // 不显示缩放按钮

        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setLoadWithOverviewMode(true);// 充满webview
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        // Geolocation data goes in the app-private "database" directory from the context, so the
        // context must already be assigned in init before this runs.
        settings.setGeolocationDatabasePath(context.getDir("database", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationEnabled(true);
        // 不加载缓存内容
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setTextZoom(100);
        initWebviewClient();
    }

    private void initWebviewClient() {
        webview.setWebViewClient(new WebViewClient() {

            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            // Custom schemes are consumed here by returning true, so the WebView never tries to
            // load them itself. Any other URL first gets its cookies synced and then returns
            // false, which lets the WebView load it.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (HttpUtils.isAgreement(url, "hxoaback://")) {
                    // hxoaback:// 关闭协议
                    closeWithAnim();
                    return true;
                }else if (HttpUtils.isAgreement(url, "hxoagoto://")) {
                    // hxoagoto:// 协议跳转或下载
                    Log.log(TAG, "oagoto协议跳转或下载");
                    String gotoURL = url.substring(11, url.length());
                    gotoURL = gotoURL.replace("http/", "http://").replace("https/", "https://");
                    // The target opens with the extras typeID 101 and boolean_collect true passed
                    // to HtmlViewActivity. The banner then slides away so it does not stay over
                    // the new screen.
                    Intent intent = new Intent(context, HtmlViewActivity.class);
                    intent.putExtra("gotoURL", gotoURL);
                    intent.putExtra("typeID", 101);
                    intent.putExtra("boolean_collect", true);
                    context.startActivity(intent);
                    closeWithAnim();
                    return true;
                }else if (HttpUtils.isAgreement(url, "hxoawebalert://")) {
                    // hxoawebalert:// 打开WebView协议
                    showWithAnim();
                    return true;
                }
                HttpUtils.synCookies(context, url);
                return false;
            }

            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                progress.setVisibility(GONE);
            }

            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.log(TAG, title + "");
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the bar slightly before completion; onPageFinished also hides it once the
                // page is done.
                if (newProgress > 90) {
                    progress.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Slides layout_main from y 0 to 54dp above the top in 500 ms. Only when the animation ends
     * does it hide both this view and layout_main, so a cancelled animation leaves them visible
     * where it stopped.
     */
    private void closeWithAnim() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(layout_main, "y", 0, -DisplayUtil.dip2px(context, 54));
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AlertWebview.this.setVisibility(GONE);
                layout_main.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void showWithAnim() {
        // Reverse of closeWithAnim over 1000 ms. Both views are made visible when the animation
        // starts, so the slide from 54dp above into place can be seen.
        ObjectAnimator animator = ObjectAnimator.ofFloat(layout_main, "y", -DisplayUtil.dip2px(context, 54), 0);
        animator.setDuration(1000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                AlertWebview.this.setVisibility(VISIBLE);
                layout_main.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * A null URL or the value "-1" in the runtime config means no notice is set, so nothing loads
     * and the banner state is left as it is. Cookies are synced before loading so the first
     * request carries them.
     */
    public void loadUrl() {
        String url=HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().TOP_ALERT_URL;
        if(url==null || "-1".equals(url)){
            return;
        }
        HttpUtils.synCookies(context, url);
        webview.loadUrl(url);
    }

    /**
     * Hides only layout_main, at once and without animation. The outer view keeps its visibility,
     * unlike closeWithAnim, which hides both.
     */
    public void close() {
        layout_main.setVisibility(GONE);
    }
}
