/*
 * Shows a news page in a WebView with JavaScript on. The header title is the platform name that
 * PlatFormDao returns for the "pid" extra. The page also gets a JavaScript object named "Ecloud".
 * Its two methods respond only while the page now loaded, tracked in pageUrl, has the same scheme,
 * host and port as the URL from the "url" extra. One method returns the logged-in user's code and
 * id. The other opens ReadAllContextActivity with a full-text URL that carries those values as
 * query parameters.
 */
package com.mirero.ecloud.ec.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.store.PlatFormDao;

public class NewsViewActivity extends BaseActivity
{
    public static final String TAG = "NewsViewActivity";
    
    private WebView wvNews;
    private ProgressBar progressBar;
    //方便传给阅读全文页面
    private String topTitle;
    private PlatFormDao platformDAO;
    //当前页面地址
    private volatile String pageUrl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_news_view);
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
        platformDAO=PlatFormDao.getInstance();
    }
    
    /**
    * 初始化数据
    */
    private void initData()
    {
        //获取传递过来的值
        Intent intent = getIntent();
        // A missing "pid" extra becomes 0 before the title lookup.
        int pid=intent.getIntExtra("pid", 0);
        topTitle=platformDAO.getTitleByID(pid);
        setTopTitle(topTitle);
        final String url = intent.getStringExtra("url");
        wvNews.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // Each navigation, including links followed inside the page, updates pageUrl, so
                // the bridge checks judge the page actually shown and not the first URL.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }
            
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // The loading bar is hidden after the first finished page and is not shown again
                // for later navigations.
                progressBar.setVisibility(View.GONE);
            }
        });
        
        // Set before loading, so the bridge has a value to compare even before the first
        // onPageStarted.
        pageUrl = url;
        wvNews.loadUrl(url);
        wvNews.addJavascriptInterface(new Object()
        {
            @JavascriptInterface  
            public String getUserInfo()  
            {  
                // Returns null instead of user data when the current page is on a different origin
                // from the starting URL.
                if (!isSameOrigin(pageUrl, url))
                {
                    return null;
                }
            	String usrcode = ECloudApp.i().getLoginInfo().getUsercode();
                String userId = ECloudApp.i().getLoginInfo().getUserid()+"";  
                // For usercode "u1" and userid 42, the page receives "u1:42".
                String info = usrcode+ ":"+userId;  
                Log.i(TAG,"传输JS数据："+info);
                return info;  
            }  
            @JavascriptInterface  
            public void readAllContext(String readAllUrl){
                // Does nothing unless the current page shares the starting URL's origin.
                if (!isSameOrigin(pageUrl, url))
                {
                    return;
                }
            	String  usercode= ECloudApp.i().getLoginInfo().getUsercode();
            	//拼接用户参数
            	String urlStr = readAllUrl+"?"+"userid"+"="+
            			ECloudApp.i().getLoginInfo().getUserid()+"&usercode="+usercode;
                Log.i(TAG, "阅读全文url : "+urlStr);
                //跳转到阅读全文页面
                Intent intent = new Intent(NewsViewActivity.this, ReadAllContextActivity.class);
                intent.putExtra("url", urlStr);
                intent.putExtra("title", topTitle);
                startActivity(intent);
            }
        }, "Ecloud");//第二个参数是JS调用Android的接口名
        
    }
    
    private static boolean isSameOrigin(String a, String b)
    {
        if (a == null || b == null)
        {
            return false;
        }
        Uri ua = Uri.parse(a);
        Uri ub = Uri.parse(b);
        return ua.getScheme() != null && ua.getScheme().equalsIgnoreCase(ub.getScheme())
                && ua.getHost() != null && ua.getHost().equalsIgnoreCase(ub.getHost())
                && ua.getPort() == ub.getPort();
    }
    
    @Override
    protected String getTAG()
    {
        
        return TAG;
    }
    
}
