/*
 * Runs the app's startup screen. It shows a privacy-policy dialog until the user accepts it, then
 * asks for storage permissions, applies the saved font scale and, on first launch, loads a bundled
 * database before checking the app version. After the version check it decides between the login
 * and main screens, and may first sync contacts and departments, either incrementally or by
 * downloading and unpacking a full zip on a worker thread. The ad flow keeps its state in
 * adStatus, isAdClicked and isCheckOK. Timers, network callbacks and worker threads report back
 * through mHandler, which does all UI work and forwarding on the main thread. Every forward reuses
 * the single intent field.
 */
package com.dordator.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.Logic.ADimageLogic;
import com.dordator.android.Logic.CheckVersionLogic;
import com.dordator.android.Logic.ContactAllLogic;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.control.MOAVersion;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.DeptDao;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.model.ADImageEntity;
import com.dordator.android.model.ContactsJsonParseEntity;
import com.dordator.android.model.response.CheckVersionResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.AssetsDatabaseManager;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.HttpUtils;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.UpdateContactDeptThread;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.DialogRelativeLayout;
import com.google.gson.Gson;
import com.j256.ormlite.table.TableUtils;
import com.mirero.ecloud.manager.IMManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import pl.droidsonroids.gif.GifImageView;

/**
 * An activity where the ad countdown and the startup checks race each other and meet through
 * shared flags. Whichever finishes last sends the user on, using the intent target that the checks
 * chose.
 */
public class ParSplashActivity extends BaseActivity {
    /**
     * Request code used when the ad page opens; onActivityResult matches it to resume the splash
     * logic.
     */
    private final int INTENT_TAG_ADWEB = 300;
    public final String TAG = "ParSplashActivity";
    private RelativeLayout layout_splash;
    private RelativeLayout rl_policy, rl_policy_dialog;
    private WebView web_policy;
    private TextView tv_policy_cancel, tv_policy_ok;
    private LoginInfo loginInfo;
    private ADImageEntity adImageEntity = new ADImageEntity();
    private GifImageView iv_ad;
    private Button bt_skip;
    private DialogRelativeLayout layout_dialog;
    /**
     * requestAdTimer limits the wait for the ad request to 3 seconds. skipTimer ends the ad
     * display after the ad's stand_time.
     */
    private Timer requestAdTimer, skipTimer;
    /**
     * Ad lifecycle states held in adStatus. The request callback, both timers and the click
     * handler move it between states, and setADImageCheck reads it once the startup checks are
     * done.
     */
    private static final int AD_STATUS_UNINIT = 1001;
    private static final int AD_STATUS_REQUEST_TIMEOUT = 1002;
    private static final int AD_STATUS_NO_AD = 1003;
    private static final int AD_STATUS_SHOWING = 1004;
    private static final int AD_STATUS_HAS_SHOWN = 1005;
    private int adStatus = AD_STATUS_UNINIT;
    /**
     * Becomes true only in passToLogin and passToMain, right after intent gets its target. Each ad
     * path checks it to choose between forwarding now and just hiding the ad.
     */
    private boolean isCheckOK = false;
    /**
     * While true, setADImageCheck will not forward from the HAS_SHOWN state, so the splash waits
     * for the ad page to return; onActivityResult clears it.
     */
    private boolean isAdClicked = false;


    /**
     * One listener serves both the ad image and the skip button, told apart by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_ad:
                    // skipTimer is created in setADImge, the only place that makes the ad image
                    // and skip button visible, so it exists by the time either can be tapped.
                    skipTimer.cancel();
                    adStatus = AD_STATUS_HAS_SHOWN;
                    isAdClicked = true;
                    // With no ad_url, a tap only marks the ad as shown; nothing opens and nothing
                    // moves on until another trigger forwards.
                    if (adImageEntity.ad_url != null) {
                        Intent intent = new Intent(app, HtmlViewActivity.class);
                        intent.putExtra("gotoURL", adImageEntity.ad_url);
                        intent.putExtra("typeID", 101);
                        intent.putExtra("isgetsetting", false);
                        // The ad page's result comes back through onActivityResult with
                        // INTENT_TAG_ADWEB, which then forwards or hides the ad.
                        startActivityForResult(intent, INTENT_TAG_ADWEB);
                        ADimageLogic adLogic = new ADimageLogic();
                        // Reports the click to the server by ad id after the page has been
                        // started.
                        adLogic.adclicks(adImageEntity.id);
                    }
                    break;
                case R.id.bt_skip:
                    skipTimer.cancel();
                    adStatus = AD_STATUS_HAS_SHOWN;
                    // If the checks have already finished, intent already names the next screen,
                    // so the user is forwarded at once; otherwise the ad is hidden and the checks
                    // forward the user when they finish.
                    if (isCheckOK) {
                        startActivity(intent);
                        app.finishAllActivity();
                    } else {
                        iv_ad.setVisibility(View.GONE);
                        bt_skip.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with the application context and set as the content view before
        // any findViewById call.
        View parentView = View.inflate(getApplicationContext(), R.layout.activity_splash, null);
        setContentView(parentView);
        layout_splash = (RelativeLayout) findViewById(R.id.layout_splash);
        // Sticky immersive flags hide the status and navigation bars; a swipe shows them only
        // briefly.
        layout_splash.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        iv_ad = (GifImageView) findViewById(R.id.iv_ad);
        bt_skip = (Button) findViewById(R.id.bt_skip);
        layout_dialog = (DialogRelativeLayout) findViewById(R.id.layout_dialog);
        iv_ad.setOnClickListener(clickListener);
        bt_skip.setOnClickListener(clickListener);
        isNeedLogin = false;
        //!屏幕分辨率
        int resolution = getSaveIntData("resolution", 0);
        if (resolution == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            Log.log(TAG, "屏幕分辨率：" + width + "/" + height);
            if (height > 1800) {
                saveData("resolution", 1);
            } else if (height > 1100) {
                saveData("resolution", 2);
            } else if (height > 900) {
                saveData("resolution", 3);
            } else if (height > 750) {
                saveData("resolution", 4);
            }
        }
        /**
         * app启动时，重置手势锁
         */
        saveData("gesturelock_time", -1l);
        // Starts the startup chain; every later step is reached from policy's callbacks.
        policy();
    }

    /**
     * 隐私政策
     */
    private void policy() {
        rl_policy = (RelativeLayout) findViewById(R.id.rl_policy);
        // policy_dialog is saved only when the user taps OK, so the dialog returns on every launch
        // until it is accepted.
        if (getSaveBooleanData("policy_dialog", false)) {
            rl_policy.setVisibility(View.GONE);
            checkMyPermission();
        } else {
            rl_policy.setVisibility(View.VISIBLE);
            rl_policy_dialog = (RelativeLayout) findViewById(R.id.rl_policy_dialog);
            // Rounds the dialog's corners to 8dp by clipping to an outline; outline providers and
            // clipToOutline exist from API 21.
            rl_policy_dialog.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), Utils.dip2px(ParSplashActivity.this, 8));
                }
            });
            rl_policy_dialog.setClipToOutline(true);
            web_policy = (WebView) findViewById(R.id.web_policy);
            tv_policy_cancel = (TextView) findViewById(R.id.tv_policy_cancel);
            tv_policy_ok = (TextView) findViewById(R.id.tv_policy_ok);
            final WebSettings webSettings = web_policy.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);//!是否使用 WebView 支持 HTML 的 viewport 标签，或者使用 wide viewport
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setLoadWithOverviewMode(true);//!缩小页面内容以适应屏幕宽度
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//!允许在 HTTPS 页面中加载 HTTP 内容
                web_policy.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            webSettings.setDomStorageEnabled(true);
            webSettings.setTextZoom(100);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//!使用默认缓存策略
            web_policy.requestFocus();
            web_policy.requestFocus(View.FOCUS_DOWN);
            // The policy page is loaded through HttpUtils.loadUrl from GlobalPamas.POLICY_URL into
            // the WebView configured above.
            HttpUtils.loadUrl(this, GlobalPamas.POLICY_URL, web_policy);
            tv_policy_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel closes the splash without saving the flag and without any permission,
                    // database or version check.
                    finish();
                }
            });
            tv_policy_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is saved before continuing, so the next launch goes straight to
                    // checkMyPermission.
                    saveData("policy_dialog", true);
                    rl_policy.setVisibility(View.GONE);
                    checkMyPermission();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches checkMyPermission. grantResults is not inspected, so startup
        // continues whether the permissions were granted or denied.
        if (requestCode == 1) {
            checkFirstLogin();
            initFontScale();
        }
    }

    /**
     * 检查读写文件权限
     */
    private void checkMyPermission() {
        // Asks for both permissions if either one is missing. When both are already granted,
        // startup goes straight to the version and font steps.
        if (isPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || isPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            checkFirstLogin();
            initFontScale();
        }
    }

    /**
     * 是否缺少该权限
     *
     * @param permissions 权限
     * @return 未授予该权限时返回 true
     */
    private boolean isPermission(String permissions) {
        int permission = ActivityCompat.checkSelfPermission(this, permissions);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * 初始化当前字体
     */
    private void initFontScale() {
        Configuration configuration = getResources().getConfiguration();
        int fontType = getSaveIntData("fontType", 0);
        // fontType 0, 1 and 2 map to scales 1, 1.15 and 1.3. Any other value leaves the
        // configuration's current fontScale unchanged.
        switch (fontType) {
            case 0:
                configuration.fontScale = 1f;
                break;
            case 1:
                configuration.fontScale = 1.15f;
                break;
            case 2:
                configuration.fontScale = 1.3f;
                break;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // scaledDensity is recomputed so sp text sizes follow the new scale. For example, density
        // 3.0 with fontType 2 gives 3.0 × 1.3 = 3.9.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the ad page the click flag is cleared. The user is forwarded if the
        // checks are done; otherwise the ad is removed so the checks can forward later.
        if (requestCode == INTENT_TAG_ADWEB) {
            isAdClicked = false;
            if (isCheckOK) {
                startActivity(intent);
                app.finishAllActivity();
            } else {
                iv_ad.setVisibility(View.GONE);
                bt_skip.setVisibility(View.GONE);
                // Re-applies the fullscreen flags set in onCreate after coming back from the ad
                // page.
                layout_splash = (RelativeLayout) findViewById(R.id.layout_splash);
                layout_splash.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    /**
     * Runs on the Timer's background thread, so it only updates adStatus and posts message 300;
     * mHandler then touches the views on the main thread.
     */
    class SkipTimerTask extends TimerTask {
        @Override
        public void run() {
            adStatus = AD_STATUS_HAS_SHOWN;
            mHandler.sendEmptyMessage(300);
        }
    }

    /**
     * 显示广告
     */
    private void setADImge() {
        // The cached ad image is looked up by the MD5 of its source string under
        // Constants.AD_PHOT. If the file is missing, the ad counts as shown and message 300 ends
        // it at once.
        String fullName = Utils.encryptByMD5(adImageEntity.ad_img_src);
        String imgPath = Constants.AD_PHOT + fullName;
        File file = new File(imgPath);
        if (!file.exists()) {
            adStatus = AD_STATUS_HAS_SHOWN;
            mHandler.sendEmptyMessage(300);
        } else {
            // The show time and a show count are saved per ad id before display;
            // GlobalPamas.adShowNum is one static counter shared by every ad id.
            saveData("adtime" + adImageEntity.id, Utils.getTimeLong());
            GlobalPamas.adShowNum++;
            saveData("adshow" + adImageEntity.id, GlobalPamas.adShowNum);
            try {
                iv_ad.setImageURI(Uri.fromFile(file));
                iv_ad.setVisibility(View.VISIBLE);
                bt_skip.setVisibility(View.VISIBLE);

                skipTimer = new Timer();
                SkipTimerTask skipTimerTask = new SkipTimerTask();
                // stand_time is in seconds, so a value of 5 schedules the skip task after 5000 ms.
                skipTimer.schedule(skipTimerTask, adImageEntity.stand_time * 1000);
                ADimageLogic adshowcountLogic = new ADimageLogic();
                adshowcountLogic.adshowcount(adImageEntity.id);
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
                adStatus = AD_STATUS_HAS_SHOWN;
                mHandler.sendEmptyMessage(300);
            }
        }
    }

    /**
     * Called from the ad paths in getADimage only while isCheckOK is true. NO_AD and TIMEOUT
     * forward at once, and HAS_SHOWN forwards unless the ad page is open. UNINIT and SHOWING wait
     * for a timer or a click to post 300 or forward.
     */
    private void setADImageCheck() {
        switch (adStatus) {
            case AD_STATUS_UNINIT:
                Log.log("adtag", "check完毕，广告状态：uninit");
                break;
            case AD_STATUS_REQUEST_TIMEOUT:
                Log.log("adtag", "check完毕，广告状态：timeout");
                startActivity(intent);
                app.finishAllActivity();
                break;
            case AD_STATUS_NO_AD:
                startActivity(intent);
                app.finishAllActivity();
                Log.log("adtag", "check完毕，广告状态：no ad");
                break;
            case AD_STATUS_SHOWING:
                Log.log("adtag", "check完毕，广告状态：showing");
                break;
            case AD_STATUS_HAS_SHOWN:
                Log.log("adtag", "check完毕，广告状态：has shown");
                if (!isAdClicked) {
                    startActivity(intent);
                    app.finishAllActivity();
                }
                break;
        }
    }

    private void getADimage() {
        // During the rush hour from the app's runtime config, no ad is requested and the ad counts
        // as absent.
        boolean isRushTime = HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().inRushHour();
        if (isRushTime) {
            adStatus = AD_STATUS_NO_AD;
            if (isCheckOK) setADImageCheck();
        } else {
            // An anonymous subclass handles only the success callback, and it runs from whatever
            // thread ADimageLogic uses.
            ADimageLogic logic = new ADimageLogic() {
                @Override
                public void getADSucess(int isShow, ADImageEntity adImageEntity) {
                    super.getADSucess(isShow, adImageEntity);
                    Log.log("adtag", "广告请求成功 isShow = " + isShow);
                    // An answer that arrives after the 3-second timeout is ignored, because the
                    // splash has already moved on.
                    if (adStatus == AD_STATUS_REQUEST_TIMEOUT) return;
                    // isShow values other than 0 and 1 leave adStatus unchanged.
                    if (isShow == 0) {
                        adStatus = AD_STATUS_NO_AD;
                        if (isCheckOK) setADImageCheck();
                    } else if (isShow == 1) {
                        adStatus = AD_STATUS_SHOWING;
                        ParSplashActivity.this.adImageEntity = adImageEntity;
                        setADImge();
                    }
                }
            };
            logic.getAD(app);
            requestAdTimer = new Timer();
            RequestAdTimerTask timerTask = new RequestAdTimerTask();
            // Starts the 3000 ms limit after the request has been sent.
            requestAdTimer.schedule(timerTask, 3000);
        }
    }

    class RequestAdTimerTask extends TimerTask {
        @Override
        public void run() {
            // If there is still no answer, message 300 ends the ad wait. In every case adStatus
            // then becomes TIMEOUT, whatever its earlier value.
            if (adStatus == AD_STATUS_UNINIT) {
                Log.log("adtag", "ad timer完毕，广告状态：uinit");
                mHandler.sendEmptyMessage(300);
            } else {
                Log.log("adtag", "ad timer完毕，广告状态：" + adStatus);
            }
            adStatus = AD_STATUS_REQUEST_TIMEOUT;
        }
    }

    /**
     * Main-thread hub for background work. 300 ends the ad. 0 and 102 show the progress dialog at
     * 0%, and 103 shows the percentage in arg1. 2 unpacks the zip on a new thread. 3 and 104 fall
     * back to toMainOrLogin, and 105, 2001 and 2002 go to the main screen. 106 marks the full
     * import as done and starts the incremental sync.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 300:
                    Log.log("adtag", "isCheckOK = " + isCheckOK);
                    if (isCheckOK) {
                        startActivity(intent);
                        app.finishAllActivity();
                    } else {
                        iv_ad.setVisibility(View.GONE);
                        bt_skip.setVisibility(View.GONE);
                    }
                    break;
                case 0:
                    layout_dialog.setLoadingText(getString(R.string.text_up_loading) + "0%");
                    layout_dialog.show();
                    break;
                case 1:
                    break;
                case 2:
                    // The zip is read and parsed and the tables are rewritten off the main thread;
                    // the results come back as messages 102, 104 and 106.
                    Thread thread = new Thread(ziprunnable);
                    thread.start();
                    break;
                case 3:
                    dismissDialog();
                    toMainOrLogin();
                    break;
                case 102:
                    layout_dialog.setLoadingText(getString(R.string.text_up_loading) + "0%");
                    layout_dialog.show();
                    break;
                case 103:
                    // arg1 carries the progress as a whole percent.
                    int loadingProgress = msg.arg1;
                    layout_dialog.setLoadingText(getString(R.string.text_up_loading) + loadingProgress + "%");
                    break;
                case 104:
                    dismissDialog();
                    toMainOrLogin();
                    break;
                case 105:
                    layout_dialog.hide();
                    passToMain();
                    break;
                case 106:
                    dismissDialog();
                    // Storing 0 ends the first-run state 12, so isAll stops forcing a full zip
                    // download on later launches.
                    saveData("SQLiteDatabase", 0);
                    UpdateContactDeptThread th = new UpdateContactDeptThread(getApplicationContext(), mHandler);
                    th.start();
                    break;
                case 2001:
                    saveData("isAllToDo", false);
                    passToMain();
                    break;
                case 2002:
                    passToMain();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Item totals from the parsed zip, used as offset and total for the progress messages sent to
     * mHandler.
     */
    private int zippersons = 0;
    private int zipdepts = 0;
    private int zipcoun = 0;
    /**
     * Set by versionnumSucess; it names the archive under Constants.PATH_ALLZIP_DIR that
     * ziprunnable opens and isAll looks for.
     */
    public String zipName;

    Runnable ziprunnable = new Runnable() {

        @SuppressWarnings("resource")
        @Override
        public void run() {
            // Every non-directory entry is appended to one buffer and decoded as a single UTF-8
            // JSON text, so several file entries would be joined together.
            ByteArrayOutputStream ot = new ByteArrayOutputStream();
            String filepath = Constants.PATH_ALLZIP_DIR + zipName;
            ZipFile zipfile = null;
            ZipInputStream zis = null;
            try {
                // The same path is opened twice: the ZipInputStream lists the entries and the
                // ZipFile supplies each entry's data.
                zipfile = new ZipFile(filepath);
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(filepath));
                zis = new ZipInputStream(bis);
                ZipEntry ze;
                while ((ze = zis.getNextEntry()) != null) {
                    if (ze.isDirectory()) {
                        continue;
                    } else {
                        InputStream is = zipfile.getInputStream(ze);
                        byte[] buf = new byte[1024];
                        int readlen;
                        while ((readlen = is.read(buf)) != -1) {
                            ot.write(buf, 0, readlen);
                            ot.flush();
                        }
                        is.close();
                    }
                }
                zis.closeEntry();
                String contactDataJson = new String(ot.toByteArray(), "utf-8");
                ot.close();
                Gson gson = new Gson();
                ContactsJsonParseEntity jsonResolver = gson.fromJson(contactDataJson, ContactsJsonParseEntity.class);
                // Missing data throws before any table is dropped. The catch then sends 104, which
                // continues to login or main with the old tables.
                if (jsonResolver == null || jsonResolver.persons == null || jsonResolver.depts == null) {
                    throw new Exception("empty contacts data");
                }
                DatabaseHelper helper = DatabaseHelper.getInstance();

                // getInstance() without a context can return null, so the context overload is used
                // as a fallback.
                if (helper == null){
                    helper = DatabaseHelper.getInstance(getApplicationContext());
                }

                // The tables are dropped and recreated, so this is a full replacement rather than
                // a merge. A failure after this point leaves the tables partly filled, and message
                // 104 is still sent.
                TableUtils.dropTable(helper.getConnectionSource(), Contact.class, true);
                TableUtils.dropTable(helper.getConnectionSource(), Dept.class, true);
                //!判断创建表
                TableUtils.createTableIfNotExists(helper.getConnectionSource(), Contact.class);
                TableUtils.createTableIfNotExists(helper.getConnectionSource(), Dept.class);

                zippersons = jsonResolver.persons.size();
                zipdepts = jsonResolver.depts.size();
                // Departments are added with offset 0 and contacts with offset zipdepts, both with
                // total zipcoun and mHandler. For example, 200 departments and 800 persons give a
                // contact offset of 200 and a total of 1000.
                zipcoun = zippersons + zipdepts;
                mHandler.sendEmptyMessage(102);
                ContactDao contactDao = new ContactDao(ParSplashActivity.this);
                DeptDao deptDao = new DeptDao(ParSplashActivity.this);
                deptDao.addDept2(jsonResolver.depts, 0, zipcoun, mHandler);
                contactDao.addContact2(jsonResolver.persons, zipdepts, zipcoun, mHandler);
                // The server's time from the zip is saved as update_contact_time, which isAll
                // later sends as the starting point for the incremental check.
                saveData("update_contact_time", jsonResolver.time);
                Message message = mHandler.obtainMessage();
                message.what = 106;
                mHandler.sendMessage(message);
            } catch (Exception e) {
                Message message = mHandler.obtainMessage();
                message.what = 104;
                mHandler.sendMessage(message);
                e.printStackTrace();
            } finally {
                try {
                    // Each close has its own try, so a failure closing the stream still lets the
                    // ZipFile close.
                    if (zis != null) zis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (zipfile != null) zipfile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 首次启动时导入预置数据库，之后检查版本更新
     */
    public void checkFirstLogin() {
        Log.log(TAG, "checkFirstLogin");
        // The flag defaults to true, so a fresh install takes the import branch once.
        boolean isFirst = getSaveBooleanData("first_Import_database", true);
        if (isFirst) {
            // After the copy, update_contact_time is reset to the default and SQLiteDatabase is
            // set to 12; isAll reads 12 as a request for a full zip download.
            copyDataBase();
            Log.log(TAG, "copyDataBase");
            saveData("first_Import_database", false);
            saveData("update_contact_time", GlobalPamas.DEFALUT_TIME);
            saveData("SQLiteDatabase", 12);
            checkVersion();
        } else {
            checkVersion();
        }
    }

    /**
     * 使用DatabaseManager读取文件已经存在数据库文件
     */
    public void copyDataBase() {
        //!数据库初始化
        AssetsDatabaseManager.initManager(getApplication());
        // initManager must run before getManager. The bundled database is then requested by name.
        AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
        mg.getDatabase("HuaXiaMobileOA.db");
    }


    /**
     * 获取全部联系人和部门信息
     * 使用ormlite对数据库进行操作
     */
    public void loadAllDataOrmlite() {

        // Reads the JSON asset "all" and inserts its persons and departments through the DAOs. It
        // then copies the app's database file into a new folder on external storage.
        ByteArrayOutputStream ot = new ByteArrayOutputStream();
        InputStream is = null;
        InputStream inStream = null;
        OutputStream fs = null;
        try {
            is = getAssets().open("all", AssetManager.ACCESS_BUFFER);
            byte[] buf = new byte[1024];
            int readlen;
            while ((readlen = is.read(buf)) != -1) {
                ot.write(buf, 0, readlen);
                ot.flush();
            }
            String contactDataJson = new String(ot.toByteArray(), "utf-8");
            ot.close();
            Gson gson = new Gson();
            ContactsJsonParseEntity jsonResolver = gson.fromJson(contactDataJson, ContactsJsonParseEntity.class);

            //!将联系人和部门加入数据库
            ContactDao contactDao = new ContactDao(this);
            DeptDao deptDao = new DeptDao(this);

            // Contacts are added before departments here, the reverse of the order in ziprunnable.
            contactDao.addContact(jsonResolver.persons);
            deptDao.addDept(jsonResolver.depts);

            //!将解析出来的数据库拷贝到可以查看的目录下面
            File filename = getDatabasePath("HuaXiaMobileOA.db");
            // Naming the folder after the current milliseconds puts each copy in a new directory.
            String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/huaxiaOaCache/"
                    + System.currentTimeMillis() + "/";

            File savePathfd = new File(savePath);
            if (!savePathfd.exists()) {
                savePathfd.mkdirs();
            }
            File saveFile = new File(savePath + "HuaXiaMobileOA.db");
            inStream = new FileInputStream(filename); // 读入原文件
            fs = new FileOutputStream(saveFile);
            byte[] buffer = new byte[1024];
            int byteread = 0;
            while ((byteread = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, byteread);
            }
            inStream.close();
            fs.close();
            // The confirmation is shown only when every step succeeds; any exception is only
            // printed.
            showConfirmDialog("预制数据库成功");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (inStream != null) inStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (fs != null) fs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 检查版本更新
     */
    public void checkVersion() {
        Log.log(TAG, "checkVersion");
        // A successful check goes to judgeVersion. An error dismisses any dialog and shows the
        // server's error and msg with this activity as the owner.
        CheckVersionLogic logic = new CheckVersionLogic() {
            @Override
            public void updateUIBySucess(CheckVersionResult result) {
                judgeVersion(result);
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                dismissDialog();
                showConfirmFinishDialog(result.error, result.msg, ParSplashActivity.this);
            }
        };
        logic.check();
    }

    /**
     * 判断版本是否需要更新
     *
     * @param result 版本检查结果
     */
    private void judgeVersion(CheckVersionResult result) {
        // Both "not upgrading now" and "already newest" continue to pass(), and an invalid
        // signature shows a dialog. Other outcomes are handled inside MOAVersion.
        MOAVersion moaVersion = new MOAVersion(this, result) {
            @Override
            public void TemporarilynotUpgrade() {
                pass();
            }

            @Override
            public void isNewestVersion() {
                pass();
            }

            @Override
            public void signErro() {
                showConfirmFinishDialog("签名无效");
            }
        };
        moaVersion.check();
    }

    /**
     * 判断当前token是否过期
     *
     * @param tokenExpire token过期时间格式：yyyy-MM-dd HH:mm
     * @return 已过期或无法解析时返回 true
     */
    @SuppressLint("SimpleDateFormat")
    public boolean checkTokenExpire(String tokenExpire) {
        Log.log(TAG, "检查token是否过期");
        // Comparison is to the minute: "now" is formatted and parsed back to drop seconds. An
        // expiry in the current minute, or a string that fails to parse, counts as expired.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String nowTime = format.format(new Date());
        try {
            Date parseTokenExpire = format.parse(tokenExpire);
            Date parseNowTime = format.parse(nowTime);
            if (parseTokenExpire.getTime() > parseNowTime.getTime()) {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    public void pass() {
        loginInfo = new LoginDao(this).getCurrentUser();
        // Stored in Constants.loginInfo so that passToMain can read userName later.
        Constants.loginInfo = loginInfo;
        if (loginInfo == null) {
            passToLogin();
        } else {
            if (loginInfo.isAutoLogin == 1) {
                //获取上次保存的推送信息时间，若本次拉取的消息时间晚于上次推送时间则保存下来，否则不保存。
                String lastPushTime = getSaveStringData("msg_push_time" + loginInfo.userID, "0");
                String nearestLastTime = Utils.getMessageTime();
                // The times are compared as strings, character by character. The default "0" sorts
                // before a time that starts with a higher digit, so the first fetched time
                // replaces it.
                if (lastPushTime.compareTo(nearestLastTime) < 0) {
                    saveData("msg_push_time" + loginInfo.userID, nearestLastTime);
                }

                // Auto-login users sync contacts before going to the main screen; the sync's
                // messages end in passToMain or toMainOrLogin.
                isAll();
            } else {
                passToLogin();
            }
        }
    }

    public void isAll() {
        // dbVer is 12 after the first-run import and 0 after a completed full zip import.
        final int dbVer = getSaveIntData("SQLiteDatabase", 0);

        ContactAllLogic logic = new ContactAllLogic() {
            @Override
            public void isAllError(RequestBaseResult result) {
                dismissDialog();
                toMainOrLogin();
            }

            @Override
            public void versionnumSucess(String adds) {
                zipName = adds;
                // In the first-run state the zip folder is always cleared and downloaded again.
                // Otherwise an existing zip with the same name triggers only the incremental
                // thread, and a missing one is downloaded fresh.
                if (dbVer == 12) {
                    Utils.deleteFile(Constants.PATH_ALLZIP_DIR);
                    downloaderAllzip(mHandler, adds);
                } else {
                    File file = new File(Constants.PATH_ALLZIP_DIR + zipName);
                    if (file.exists() && file.isFile()) {
                        UpdateContactDeptThread th = new UpdateContactDeptThread(getApplicationContext(), mHandler);
                        th.start();
                    } else {
                        Utils.deleteFile(Constants.PATH_ALLZIP_DIR);
                        downloaderAllzip(mHandler, adds);
                    }
                }

            }

            @Override
            public void versionnumError(RequestBaseResult result) {
                dismissDialog();
                toMainOrLogin();
            }

            @Override
            public void isAllSucess(String number) {
                // "-1" or the first-run state sends the flow to versionnum and the full zip. Any
                // other text is parsed: "1500" shows the progress dialog first, while unparsable
                // text counts as 0 and starts the thread without a dialog.
                if (dbVer == 12) {
                    versionnum();
                } else if (number.equals("-1")) {
                    versionnum();
                } else {
                    int count = 0;
                    try {
                        count = Integer.parseInt(number);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (count > 1000) {
                        mHandler.sendEmptyMessage(102);
                    }
                    UpdateContactDeptThread th = new UpdateContactDeptThread(getApplicationContext(), mHandler);
                    th.start();
                }
            }
        };
        // Sends the last sync time, or the default time on a fresh import, as the starting point
        // for the incremental check.
        logic.isAll(getSaveStringData("update_contact_time", GlobalPamas.DEFALUT_TIME));
    }

    protected void passToLogin() {
        dismissDialog();
        LoginDao logindoa = new LoginDao(this);
        LoginInfo loginInfo = logindoa.getCurrentUser();
        // The shared intent gets its target before isCheckOK is set, so any ad path that later
        // calls startActivity(intent) opens this same screen.
        intent.setClass(this, ParLoginActivity.class);
        intent.putExtra("LoginUser", loginInfo);
        isCheckOK = true;
        startActivity(intent);
        finish();
    }

    protected void passToMain() {
        dismissDialog();
        // Requires Constants.loginInfo to be set by pass or toMainOrLogin first, because userName
        // is read from it directly.
        IMManager.getInstance().initIMManager(this, Constants.loginInfo.userName, "", ParMainActivity.class);
        intent.setClass(this, ParMainActivity.class);
        isCheckOK = true;
        startActivity(intent);
        finish();
    }

    /**
     * Fallback after sync errors. Unlike pass, it skips the sync and sends auto-login users with
     * an expired token to the login screen.
     */
    public void toMainOrLogin() {
        loginInfo = new LoginDao(this).getCurrentUser();
        Constants.loginInfo = loginInfo;
        if (loginInfo == null) {
            passToLogin();
        } else {
            if (loginInfo.isAutoLogin == 1) {
                boolean isTokenExpire = checkTokenExpire(loginInfo.tokenExpire);
                if (isTokenExpire) {
                    passToLogin();
                } else {
                    passToMain();
                }
            } else {
                passToLogin();
            }
        }
    }

    /**
     * The one Intent that every forwarding path starts. Each of those paths runs only when
     * isCheckOK is true, and isCheckOK is set together with the target.
     */
    Intent intent = new Intent();

    /**
     * Adds nothing to BaseActivity's teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
