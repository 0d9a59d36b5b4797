/*
 * Shows a full-text page in a WebView with JavaScript on. It loads the "url" extra and puts the
 * "title" extra in the header. NewsViewActivity opens it with a URL that already carries userid
 * and usercode parameters.
 */
package com.mirero.ecloud.ec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;

/**
 * 
 * 阅读全文页面
 *
 */
public class ReadAllContextActivity extends BaseActivity
{
    private static final String TAG = "NewsViewActivity";
    
    private WebView wvNews;
    private ProgressBar progressBar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_all_context);
        initHeader();
        initView();
        initData();
    }
    
    /**
    * 初始化view
    */
    private void initView()
    {
        progressBar = (ProgressBar)findViewById(R.id.news_loading_bar);
        wvNews = (WebView)findViewById(R.id.wvNews);
        wvNews.getSettings().setJavaScriptEnabled(true);
        //隐藏功能按钮
        hiddenFunctionButton();
    }
    
    /**
    * 初始化数据
    */
    private void initData()
    {
        //获取传递过来的值
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        setTopTitle(title);
        String url = intent.getStringExtra("url");
        // Setting a client keeps link navigation inside this WebView. Its onPageFinished hides the
        // loading bar.
        wvNews.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                progressBar.setVisibility(View.GONE);
            }
        });
        // Loads the URL exactly as passed. No JavaScript bridge is added on this page.
        wvNews.loadUrl(url); 
    }
    
    
    @Override
    protected String getTAG()
    {
        return TAG;
    }
    
}
