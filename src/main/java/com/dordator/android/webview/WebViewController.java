package com.dordator.android.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dordator.android.Logic.ImgeUpLoadLogic;
import com.dordator.android.Logic.MyCollectLogic;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragmentActivity;
import com.dordator.android.activity.HXAudioPlayerActivity;
import com.dordator.android.activity.PinchImageActivity;
import com.dordator.android.activity.SelectCallDialog;
import com.dordator.android.activity.SelectPhotoDialog;
import com.dordator.android.activity.SignBoardActivity;
import com.dordator.android.model.response.ImageUpLoadResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.model.TitleBarView;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Downloader;
import com.dordator.android.utility.HttpUtils;
import com.dordator.android.utility.ImageUtils;
import com.google.gson.JsonObject;
import com.dordator.android.utility.Log;

/**
 * Drives the app's web container (WebViewActivity, HtmlViewActivity): reads the page to open
 * from the intent, loads it with the session cookies, shows the page title in the header and
 * handles the links the pages use to talk to the app:
 * - setnavbar://... configures the header buttons (WebViewHeader.parserUrl);
 * - tel: dials (after a confirm dialog); tel:outside,inside lets the user pick (SelectCallDialog);
 * - hxsign://url opens the signature board (SignBoardActivity saves to url), hxoaphoto://url picks
 *   photos (SelectPhotoDialog) and uploads them to url; the page reloads after either;
 * - a linked image or voice (the web view's download) opens in PinchImageActivity or
 *   HXAudioPlayerActivity;
 * - hxoafinish:// and webviews close the page, hxoaback:// goes back a page (or closes).
 * Intent extras: gotoURL (the page), moduleName or title (header title), notificationID and
 * isRead (an unread message is marked read, here and on the server), isgetsetting (the session is
 * checked with the settings request), boolean_collect and source (for adding the page to the
 * collection).
 */
public class WebViewController {

    private static final String TAG = "WebViewController";

    /**
     * Result codes HtmlTopDialog answers with: the request code of the header drop-down.
     */
    private static final int SP_LEFT = 888;
    private static final int SP_MIDDLE = 777;
    private static final int SP_RIGHT = 666;

    /**
     * Request codes of the screens the page's links open.
     */
    private static final int REQUEST_SIGN = 11;
    private static final int REQUEST_PHOTO = 12;

    private final BaseFragmentActivity activity;
    private WebView wv_content;
    private WebViewHeader header;
    private String url;
    private String title;
    private String source;
    private String uploadUrl;

    public WebViewController(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * WeChat sharing needs the WeChat SDK, which this build does not carry; the page's share
     * links are then loaded as ordinary links.
     */
    public void regToWx() {
        Log.log(TAG, "regToWx...WeChat SDK not in this build");
    }

    /**
     * Finds the web view and the header in the container's layout.
     */
    public void initView(View contentView) {
        wv_content = (WebView) contentView.findViewById(R.id.wv_content);
        header = new WebViewHeader(activity, wv_content, this);
        header.initHeadView(contentView);
        View noTitleBack = contentView.findViewById(R.id.htmlnotitle_back);
        if (noTitleBack != null) {
            noTitleBack.setOnClickListener(header);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void webViewSettings() {
        WebSettings settings = wv_content.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                activity.dismissDialog();
            }
        });
        wv_content.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String link, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                openAttachment(link, contentDisposition, mimetype);
            }
        });
        wv_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
                    showTitle(pageTitle);
                }
            }
        });
    }

    /**
     * Reads the intent's extras, marks an unread message read and loads the page.
     */
    public void initIntentData() {
        Intent intent = activity.getIntent();
        url = intent.getStringExtra("gotoURL");
        if (TextUtils.isEmpty(url)) {
            url = intent.getStringExtra(Constants.INTENT_WEBVIEW_LOADURL);
        }
        title = intent.getStringExtra("moduleName");
        if (TextUtils.isEmpty(title)) {
            title = intent.getStringExtra("title");
        }
        source = intent.getStringExtra("source");
        if (TextUtils.isEmpty(source)) {
            source = title;
        }
        showTitle(title);

        int notificationID = intent.getIntExtra("notificationID", -1);
        if (notificationID != -1 && intent.getIntExtra("isRead", 1) == 0) {
            HttpUtils.setMessageIsRead(activity, notificationID);
            HttpUtils.callReadInterface(notificationID);
        }
        if (intent.getBooleanExtra(Constants.INTENT_KEY_ISGETSETTING, false)) {
            activity.getSettings();
        }
        if (TextUtils.isEmpty(url)) {
            Log.log(TAG, "initIntentData...no url");
            return;
        }
        activity.showWaitDialog(activity.getString(R.string.text_loading));
        HttpUtils.loadUrl(activity, url, wv_content);
    }

    /**
     * Loads url (with the session cookies) in place of the page shown.
     */
    public void loadUrl(String url) {
        this.url = url;
        HttpUtils.loadUrl(activity, url, wv_content);
    }

    /**
     * Adds the page shown to the user's collection on the server (and the local list).
     */
    public void addCollect() {
        String pageUrl = wv_content.getUrl() != null ? wv_content.getUrl() : url;
        new MyCollectLogic(activity).postCollect(HttpUtils.addCollect(activity, pageUrl, title, source));
    }

    private void showTitle(String text) {
        if (header == null || header.html_tv_middle == null || TextUtils.isEmpty(text)) {
            return;
        }
        header.html_tv_middle.setText(text);
        header.html_tv_middle.setVisibility(View.VISIBLE);
    }

    /**
     * True when the link was handled here and the web view must not load it.
     */
    private boolean handleUrl(String link) {
        Log.log(TAG, "handleUrl..." + link);
        if (link == null) {
            return false;
        }
        if (link.startsWith(TitleBarView.urlStart)) {
            header.parserUrl(link, title);
            return true;
        }
        if (link.startsWith(Constants.AGREEMENT_TEL)) {
            String[] numbers = link.substring(Constants.AGREEMENT_TEL.length()).split(",");
            if (numbers.length > 1) {
                // an outside and an inside line: SelectCallDialog lets the user pick one
                Intent select = new Intent(activity, SelectCallDialog.class);
                select.putExtra("select1", numbers[0]);
                select.putExtra("select2", numbers[1]);
                activity.startActivity(select);
            } else {
                activity.phoneCall(numbers[0]);
            }
            return true;
        }
        if (link.startsWith(Constants.AGREEMENT_SIGN)) {
            // hxsign://<the address the signature is saved to>
            Intent sign = new Intent(activity, SignBoardActivity.class);
            sign.putExtra("signUrl", link.substring(Constants.AGREEMENT_SIGN.length()));
            activity.startActivityForResult(sign, REQUEST_SIGN);
            return true;
        }
        if (link.startsWith(Constants.AGREEMENT_PHOTO)) {
            // hxoaphoto://<the address the chosen photos are uploaded to>
            uploadUrl = link.substring(Constants.AGREEMENT_PHOTO.length());
            activity.startActivityForResult(new Intent(activity, SelectPhotoDialog.class), REQUEST_PHOTO);
            return true;
        }
        if (HttpUtils.isAgreement(link, Constants.AGREEMENT_FINISH)
                || link.startsWith(Constants.AGREEMENT_CLOSE)) {
            activity.finish();
            return true;
        }
        if (HttpUtils.isAgreement(link, Constants.AGREEMENT_BACK)) {
            goBack();
            return true;
        }
        String scheme = Uri.parse(link).getScheme();
        if (scheme != null && !scheme.equals("http") && !scheme.equals("https")) {
            Log.log(TAG, "handleUrl...not handled: " + link);
            return true;
        }
        return false;
    }

    /**
     * Uploads the photos SelectPhotoDialog chose (file names under Constants.PHOT) to the page's
     * upload address, as {"myfile": Base64}; the page reloads after each upload.
     */
    private void uploadPhotos(java.util.List<String> names) {
        if (names == null) {
            return;
        }
        for (String name : names) {
            Bitmap bitmap = BitmapFactory.decodeFile(Constants.PHOT + name);
            if (bitmap == null) {
                continue;
            }
            JsonObject json = new JsonObject();
            json.addProperty("myfile", ImageUtils.bitmapToBase64(bitmap));
            activity.showWaitDialog(activity.getString(R.string.text_send_loading));
            new ImgeUpLoadLogic() {
                @Override
                public void imageU(ImageUpLoadResult result) {
                    activity.dismissDialog();
                    if (result != null && "ok".equals(result.msg)) {
                        wv_content.reload();
                    }
                }

                @Override
                public void imageUError(RequestBaseResult base) {
                    activity.dismissDialog();
                    activity.showConfirmDialog(activity.getString(R.string.text_tishi), base.emsg);
                }
            }.upLoadUrl(json.toString(), uploadUrl);
        }
    }

    /**
     * An image or a voice the page links to is downloaded (with the session cookies) and shown
     * in PinchImageActivity or played in HXAudioPlayerActivity.
     */
    private void openAttachment(final String link, String contentDisposition, String mimetype) {
        final Intent intent;
        final String key;
        if (mimetype != null && mimetype.startsWith("image/")) {
            intent = new Intent(activity, PinchImageActivity.class);
            key = PinchImageActivity.KEY_IMAGE_PATH;
        } else if (mimetype != null && mimetype.startsWith("audio/")) {
            intent = new Intent(activity, HXAudioPlayerActivity.class);
            key = HXAudioPlayerActivity.KEY_FILE_PATH;
        } else {
            Log.log(TAG, "openAttachment...not handled: " + mimetype + " " + link);
            return;
        }
        final String path = Constants.COMMUNAL_PATH + URLUtil.guessFileName(link, contentDisposition, mimetype);
        activity.showWaitDialog(activity.getString(R.string.text_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean done = new Downloader().downloadWithoutHandler(activity, path, link);
                wv_content.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissDialog();
                        if (done) {
                            intent.putExtra(key, path);
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        }).start();
    }

    private void goBack() {
        if (wv_content.canGoBack()) {
            wv_content.goBack();
        } else {
            activity.finish();
        }
    }

    public void onResume() {
        if (wv_content != null) {
            wv_content.onResume();
        }
    }

    public void onPause() {
        if (wv_content != null) {
            wv_content.onPause();
        }
    }

    public void onDestroy() {
        if (wv_content != null) {
            wv_content.stopLoading();
            wv_content.destroy();
        }
    }

    /**
     * The back key goes back a page while the web view can; then the container closes.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && wv_content != null && wv_content.canGoBack()) {
            wv_content.goBack();
            return true;
        }
        return false;
    }

    /**
     * A choice in a header drop-down (HtmlTopDialog answers with the drop-down's code): its text
     * goes into the drop-down and the page's callback gets it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_SIGN) {
            // SignBoardActivity answers 2 once the signature is saved on the server
            if (resultCode == 2) {
                wv_content.reload();
            }
            return;
        }
        if (requestCode == REQUEST_PHOTO) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                uploadPhotos(data.getStringArrayListExtra("photo_path"));
            }
            return;
        }
        int which;
        switch (resultCode) {
            case SP_LEFT:
                which = -1;
                break;
            case SP_RIGHT:
                which = 1;
                break;
            case SP_MIDDLE:
                which = 0;
                break;
            default:
                return;
        }
        String clicked = data.getStringExtra("dialog_clickData");
        if (clicked == null) {
            return;
        }
        header.setHeadLSText(which, clicked);
        String callback = header.getClickItemCallback(which);
        if (!TextUtils.isEmpty(callback)) {
            wv_content.loadUrl("javascript:" + callback + "('" + clicked.replace("\\", "\\\\").replace("'", "\\'") + "');");
        }
    }
}
