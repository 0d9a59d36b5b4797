package com.dordator.android.webview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordator.android.R;
import com.dordator.android.activity.BaseFragmentActivity;

/**
 * The web container as a tab of a screen: the same layout and WebViewController as
 * WebViewActivity. The first page comes from the host activity's intent ("gotoURL", "title"),
 * set before the fragment is added; refreshWeb loads another page later.
 */
public class WebViewFragment extends Fragment {

    private WebViewController webViewController;
    private String pendingUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_html_view, container, false);
        webViewController = new WebViewController((BaseFragmentActivity) getActivity());
        webViewController.initView(contentView);
        webViewController.webViewSettings();
        webViewController.initIntentData();
        if (pendingUrl != null) {
            webViewController.loadUrl(pendingUrl);
            pendingUrl = null;
        }
        return contentView;
    }

    /**
     * Loads url in the fragment's web view (once the view exists, if it does not yet).
     */
    public void refreshWeb(String url) {
        if (webViewController == null) {
            pendingUrl = url;
        } else {
            webViewController.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webViewController != null) {
            webViewController.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webViewController != null) {
            webViewController.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webViewController != null) {
            webViewController.onDestroy();
            webViewController = null;
        }
    }
}
