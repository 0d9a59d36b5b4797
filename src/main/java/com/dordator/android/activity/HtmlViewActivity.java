package com.dordator.android.activity;

import com.dordator.android.webview.WebViewActivity;

/**
 * The app's web container, started with the page in the "gotoURL" extra (and "moduleName" or
 * "title" for the header). The container itself is WebViewActivity; this is the name the
 * callers start it under.
 */
public class HtmlViewActivity extends WebViewActivity {
}
