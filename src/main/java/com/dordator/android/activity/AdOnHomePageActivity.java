/*
 * Builds the ad screen in code, not from a layout. A full-screen WebView sits in a FrameLayout,
 * with an optional close button layered above it, and the page is loaded through
 * HttpUtils.loadUrl. The WebView is kept in a field so onDestroy can release it. An empty or
 * absent address closes the screen right after the layout is set.
 */
package com.dordator.android.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dordator.android.utility.HttpUtils;

/**
 * The in-app ad shown over the home screen: the ad's page (BUNDLE_KEY_URL) full screen. When the
 * ad may be skipped (BUNDLE_KEY_SKIP is 1) a close button sits in the top right corner;
 * otherwise the back key closes it.
 */
public class AdOnHomePageActivity extends BaseFragmentActivity {

    public static final String BUNDLE_KEY_URL = "AdOnHomePageActivity.BUNDLE_KEY_URL";
    public static final String BUNDLE_KEY_SKIP = "AdOnHomePageActivity.BUNDLE_KEY_SKIP";

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(BUNDLE_KEY_URL);
        // An absent extra defaults to 0, and any value other than 1 leaves out the close button.
        int skip = getIntent().getIntExtra(BUNDLE_KEY_SKIP, 0);

        FrameLayout root = new FrameLayout(this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links on the ad load inside this WebView instead of an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (skip == 1) {
            TextView close = new TextView(this);
            close.setText("\u00D7");
            close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            close.setTextColor(Color.WHITE);
            close.setGravity(Gravity.CENTER);
            close.setBackgroundColor(0x99000000);
            // 40dp in pixels: at density 2.0 the button is 80 px square, with 40 px margins from
            // the top and right edges.
            int size = (int) (40 * getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
            lp.topMargin = size / 2;
            lp.rightMargin = size / 2;
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Added after the WebView, so the FrameLayout draws it on top of the page.
            root.addView(close, lp);
        }
        setContentView(root);

        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        HttpUtils.loadUrl(this, url, webView);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Releases the WebView's resources before the activity goes away.
            webView.destroy();
        }
        super.onDestroy();
    }
}
