/*
 * Hosts a web page screen whose behaviour is delegated to a WebViewController created in onCreate.
 * Resume, pause, destroy, key presses and activity results are all forwarded to that controller. A
 * key press reaches the base class only when the controller does not consume it.
 */
package com.dordator.android.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.dordator.android.R;
import com.dordator.android.activity.BaseFragmentActivity;
import com.dordator.android.utility.Constants;

public class WebViewActivity extends BaseFragmentActivity {
    public final String TAG = WebViewActivity.class.getSimpleName();
    private WebViewController webViewController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(WebViewActivity.this).inflate(R.layout.activity_html_view, null);
        setContentView(contentView);
        overridePendingTransition(R.anim.icon_in_out, R.anim.icon_big_out);
        isNeedLogin = false;
        webViewController = new WebViewController(this);
        webViewController.regToWx();
        // The controller receives the inflated layout here, so this must follow inflation. The
        // shared back URL is cleared before settings are applied, and intent data is read last.
        webViewController.initView(contentView);
        Constants.WEBVIEWS_BACKURL = "";
        webViewController.webViewSettings();
        webViewController.initIntentData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webViewController.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A true return means the controller handled the key, so the default handling, such as
        // closing the screen on back, is skipped.
        if (webViewController.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webViewController.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webViewController.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webViewController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
    }

}
