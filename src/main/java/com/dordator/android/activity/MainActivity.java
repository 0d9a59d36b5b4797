/*
 * Main screen of the app: a bottom tab bar swaps fragments in the fl_main container and the
 * ll_work_right side drawer, and the field index records which tab is showing. onCreate loads the
 * current login, may start the IM manager, builds the views and picks the first tab. That choice
 * comes from global values: a list of shared files, a deep-link URI, a notification extra or the
 * desktop setting. onCreate then registers broadcast receivers and starts background work: app
 * config, cookie refresh, department scope, in-app ads and a calendar timer. Broadcasts and an
 * accelerometer listener feed back into the tab state, unread badges and other activities. A
 * background task rebuilds the contact tables by copying them through a temporary database.
 */
package com.dordator.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.android.DBmodel.Common;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.LogManager.CommonLogManager;
import com.dordator.android.Logic.ADimageLogic;
import com.dordator.android.Logic.AppConfigLogic;
import com.dordator.android.Logic.ContactsCommonLogic;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.Logic.RefreshCookieLogic;
import com.dordator.android.Logic.SettingLogic;
import com.dordator.android.R;
import com.dordator.android.account.MyAccountManager;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.db.ContactSQLiteOpenHelper;
import com.dordator.android.dbDao.CommonDao;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.fragment.FragmentFirst;
import com.dordator.android.fragment.FragmentFourth;
import com.dordator.android.fragment.FragmentITSupport;
import com.dordator.android.fragment.FragmentSecond;
import com.dordator.android.fragment.FragmentSlidingContact;
import com.dordator.android.fragment.FragmentSlidingRightSetting;
import com.dordator.android.fragment.FragmentThird;
import com.dordator.android.interfac.OnFragmentPassValuesListener;
import com.dordator.android.model.ADImageEntity;
import com.dordator.android.model.ADImageListEntity;
import com.dordator.android.model.response.RefreshCookieResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.model.response.SettingsResult;
import com.dordator.android.utility.ADUtility;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.DateUtil;
import com.dordator.android.utility.DeptPermissionManager;
import com.dordator.android.utility.HttpUtils;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.UpdateContactDeptThread2;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.CustomAlertDialog;
import com.google.gson.Gson;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.mirero.ecloud.im.activity.ShareActivity;
import com.mirero.ecloud.im.fragment.ConversationFragment;
import com.mirero.ecloud.manager.IMManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * View.OnClickListener serves the six tab containers registered in setListener, and
 * OnFragmentPassValuesListener lets a fragment hand a selected department back to the contacts
 * list.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, OnFragmentPassValuesListener {
    public static final int CASE_DEFAULT_MSG = 1;
    public static final int CASE_SEARCH_RESULT = 2;
    /**
     * Request tag used for avatar downloads started in ContactReceiver, so that onDestroy can
     * cancel them all with ImageDownloadLogic.cancelRequest(IMTAG).
     */
    public static final String IMTAG = "ContactReceiver";
    private String TAG = "MainActivity";
    private DrawerLayout dl_work;
    private Button btn_main_first;
    private Button btn_main_second;
    private Button btn_main_third;
    private Button btn_main_im;
    private Button btn_main_fourth;
    private Button btn_main_six;
    private TextView tv_zx_unread;
    private TextView tv_hx_unread;

    private FragmentFirst fragmentFirst;
    private FragmentSecond secondFragment;
    private FragmentSlidingRightSetting settingFragment;
    private FragmentThird fragmentThird;
    private ConversationFragment fragmentConversation;
    private FragmentITSupport fragmentIT;
    private FragmentFourth fragmentFourth;
    private FragmentSlidingContact fragmentSlidingContact;

    private FragmentManager fm;
    private MessageReceiver receiver;
    /**
     * Current tab code as set by the initFragment methods: 0 message, 1 desktop, 2 contacts, 3 IT,
     * 4 IM conversation, 5 me. MessageReceiver, the drawer-close listener, the shake check and
     * ContactReceiver read it to decide what to refresh.
     */
    private int index = 0;
    private Resources res;

    private LinearLayout ll_main_one;
    private LinearLayout ll_main_two;
    private LinearLayout ll_main_three;
    private RelativeLayout ll_main_im;
    private LinearLayout ll_main_four;
    private RelativeLayout ll_main_six;

    /**
     * Both handlers are created in the instance initializer blocks near the end of the class.
     * handler receives shake messages and handler2 receives search-result icons to update.
     */
    Handler handler;
    Handler handler2;
    private SensorManager sensorManager;//传感器
    private Vibrator vibrator;

    private int userID;
    private String deskName;//桌面名称
    /**
     * Set by getIntentData, which must run before initData reads it to pick the message tab.
     */
    private boolean isNotification = false;
    private CommonDao commonDao;
    private IntentFilter intentFilter;//广播接收器意图
    /**
     * Registered in onCreate and unregistered in onDestroy, so it keeps receiving IM broadcasts
     * while the activity is stopped.
     */
    private MainActivity.ContactReceiver contactReceiver;
    private IMManager mIMmanager;
    private LinearLayout rg_main;
    /**
     * Progress overlay for the contact refresh. initFragmentContacts shows it while
     * isUpdateContact is true, and onClick hides it on every tab switch.
     */
    private LinearLayout layout_update;

    private static final int REQUEST_CODE_PERMISSION_STORAGE = 3001;
    private static final int REQUEST_CODE_PERMISSION_ZX = 3002;


    public static final String ACTION_INTENT_ISPOPENIM = "com.hx.im.isopen";

    /**
     * True from onPreExecute to onPostExecute of updateContactTask.
     */
    private boolean isUpdateContact = false;
    /**
     * Cached copy of the "is_open_hxIM" preference. ContactReceiver updates it when the IM switch
     * broadcast arrives, and it changes what the sixth tab shows.
     */
    private boolean isOpenIM = false;

    int medumValue = 16;

    private Timer syncCalendarTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initFontScale runs before setContentView so the inflated layout already uses the stored
        // font scale.
        super.onCreate(savedInstanceState);
        initFontScale();
        setContentView(R.layout.activity_main);
        isOpenIM = this.getSaveBooleanData("is_open_hxIM", false);
        // Constants.loginInfo is loaded before IM initialisation because initIMManager reads its
        // userName.
        Constants.loginInfo = new LoginDao(this).getCurrentUser();
        // When COMPANY is "1", IM starts only if the user has switched it on. For any other
        // company it always starts. Both paths ask for the missing permissions, but they do not
        // wait for the answer.
        if (GlobalPamas.COMPANY.equals("1")) {
            if (isOpenIM) {
                checkZXPermission();
                mIMmanager = IMManager.getInstance();
                //无论有没有权限都尝试初始化
                mIMmanager.initIMManager(MainActivity.this, Constants.loginInfo.userName, "", MainActivity.class);
                setIMLanguage();
            }
        } else {
            checkZXPermission();
            mIMmanager = IMManager.getInstance();
            mIMmanager.initIMManager(MainActivity.this, Constants.loginInfo.userName, "", MainActivity.class);
            setIMLanguage();

        }
        // fm must be set before initData, because every initFragment method opens a transaction on
        // it.
        fm = getSupportFragmentManager();
        isNeedLogin = false;
        // The order matters. init sets res and userID. initView finds the buttons that
        // initDeskAttr labels and the setXTagBg methods recolor. getIntentData sets isNotification
        // before initData picks the first tab. setListener runs last, once the tab views exist.
        init();
        getCommon();
        initView();
        initDeskAttr();
        getIntentData();// 通知栏跳转过来
        initData();
        setListener();
        Utils.startNoticeService(this);


        // IM broadcasts handled by ContactReceiver. The "com.zx.huaxia.im.unread" action drives
        // the unread badge even while another activity is in front.
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.zx.huaxia.contactrecevier.action");
        intentFilter.addAction("com.zx.huaxia.oauerinfo.action");
        intentFilter.addAction("com.zx.huaxia.netmeeting.action");
        intentFilter.addAction("com.zx.huaxia.im.unread");
        intentFilter.addAction("com.zx.huaxia.getavatar.action");
        intentFilter.addAction("com.zx.huaxia.login");
        intentFilter.addAction("com.zx.huaxia.im.sendmsg");
        intentFilter.addAction(ACTION_INTENT_ISPOPENIM);
        contactReceiver = new ContactReceiver();
        // On API 33 and above a runtime-registered receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(contactReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(contactReceiver, intentFilter);
        }

        //结束无用activity
        app.finishNoMainActivity();

        // connect to huawei push messaging service.
        connectHMS();

        // 检查日历帐号，并且启动定时任务
        if ((GlobalPamas.COMPANY.equals("1") || GlobalPamas.COMPANY.equals("2") || GlobalPamas.COMPANY.equals("3")) && GlobalPamas.isCondition && !Constants.isMoni) {
            new MyAccountManager().checkSystemAccount(this);
            startSyncCalendarTimer();
        }

        // Exceptions are caught here so that a failure in the cookie sync or the ad check does not
        // stop the rest of onCreate.
        try {
            if (!Constants.isMoni) {
                HttpUtils.synCookies(this,GlobalPamas.BASE_URL_MY);
                checkInAppAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If either request throws before it is sent, the cookie refresh is still tried directly.
        // Otherwise refreshCookie runs from the success callback in getAppConfig.
        try{
            getAppConfig();
            requestDeptScope();
        }catch (Exception e){
            e.printStackTrace();
            try {
                refreshCookie();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        CommonLogManager.getInstance().logInfo("CalDAV", "启动MainActivity");

    }
    /**
     * Maps the stored "fontType" 0, 1 and 2 to font scales 1.0, 1.15 and 1.3. Any other value
     * keeps the current system scale. scaledDensity is rebuilt as fontScale times density. For
     * example, density 2.0 with type 1 gives 2.3, so 14sp text is drawn 32.2 px high.
     */
    private void initFontScale() {
        Configuration configuration = getResources().getConfiguration();
        int fontSize = this.getSaveIntData("fontType", 0);
        switch (fontSize) {
            case 0:
                configuration.fontScale = 1F;//小号字体
                break;
            case 1:
                configuration.fontScale = 1.15F;//中号字体
                break;
            case 2:
                configuration.fontScale = 1.3F;//大号字体
                break;
            default:
                break;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * Asks for storage write permission only if it is not yet granted. The answer comes back in
     * onRequestPermissionsResult under REQUEST_CODE_PERMISSION_STORAGE.
     */
    private void checkMyPermission() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_PERMISSION_STORAGE);
        }
    }

    /**
     * Collects only the missing permissions among phone state, camera and microphone. It returns
     * true without a prompt when none are missing. Otherwise it requests them all at once and
     * returns false. The callers ignore the result and start IM anyway, and
     * onRequestPermissionsResult starts it again once all are granted.
     */
    private boolean checkZXPermission() {
        List<String> ls = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ls.add(android.Manifest.permission.READ_PHONE_STATE);
        }
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ls.add(android.Manifest.permission.CAMERA);
        }
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ls.add(android.Manifest.permission.RECORD_AUDIO);
        }

        if (ls.size() == 0)
            return true;

        String[] ps = new String[ls.size()];
        ls.toArray(ps);
        ActivityCompat.requestPermissions(this, ps, REQUEST_CODE_PERMISSION_ZX);

        return false;
    }

    /**
     * Does nothing during the config's rush hour or when no ad JSON is cached under "admag".
     * ADUtility.analyzeAD chooses an ad in mode 2. When one is returned, AdOnHomePageActivity
     * opens with its URL and skip flag, and its show time and the show counter are saved under
     * keys suffixed with the ad id. The show is then reported to the server.
     */
    private void checkInAppAd() {

        if(HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().inRushHour()){
            return ;
        }

        String ad_json = this.getSaveStringData("admag", null);
        if (ad_json != null) {
            Gson g = new Gson();
            ADImageListEntity ad_entity = g.fromJson(ad_json, ADImageListEntity.class);

            ADImageEntity adentity = new ADUtility().analyzeAD(ad_entity, this, getSP(), 2);

            if (adentity != null) {
                Intent intent = new Intent(this, AdOnHomePageActivity.class);
                intent.putExtra("AdOnHomePageActivity.BUNDLE_KEY_URL", adentity.ad_url);
                intent.putExtra("AdOnHomePageActivity.BUNDLE_KEY_SKIP", adentity.skip);
                startActivity(intent);
                saveData("adtime" + adentity.id, Utils.getTimeLong());
                GlobalPamas.adShowNum++;
                saveData("adshow" + adentity.id, GlobalPamas.adShowNum);

                new ADimageLogic().adshowcount(adentity.id);

            }


        }
    }

    /**
     * refreshCookie runs only after the config request succeeds. refreshCookie reads its rush-hour
     * window and interval from the application's runtime config data.
     */
    private void getAppConfig() throws Exception{
        new AppConfigLogic(){

            @Override
            public void updateUIBySucess(String msg) {
                super.updateUIBySucess(msg);
                try {
                    refreshCookie();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult errMsg) {
                super.updateUIByError(errMsg);
            }
        }.getAppConfig();
    }

    /**
     * The manager is stored on the application before the request starts, so other code can reach
     * it through the application object.
     */
    private void requestDeptScope() throws Exception{
        DeptPermissionManager deptPermissionManager = new DeptPermissionManager(this);
        HuaXiaMOAApplication.applicationContext.setDeptPermissionManager(deptPermissionManager);
        deptPermissionManager.requestDeptScope();
    }

    /**
     * Returns early in isMoni mode, during rush hour, or when the last refresh is too recent. The
     * gap is in minutes: a refresh 45 minutes ago against an interval of 60 returns without a
     * request. If no time has been saved, the default 0 makes the gap huge, so the refresh runs.
     */
    private void refreshCookie(){

        if(Constants.isMoni){
            return;
        }

        if(HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().inRushHour()){
            return ;
        }

        long lastRefreshCookieTime = getSaveLongData("lastRefreshCookieTime",0);
        float intervalMinutes = (System.currentTimeMillis() - lastRefreshCookieTime)/1000f/60f;//  相隔分钟数
        if(intervalMinutes < HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().REFRESH_COOKIE_INTERVAL){
            return;
        }

        RefreshCookieLogic refreshCookieLogic = new RefreshCookieLogic(){
            @Override
            public void updateUIBySucess(RefreshCookieResult respEntity) {
                super.updateUIBySucess(respEntity);
                // The time is saved on any response the logic reports as a success, even one whose
                // msg is not "ok". The next attempt then waits the full interval.
                saveData("lastRefreshCookieTime", System.currentTimeMillis());
                // A msg of "ok" means the returned cookies are stored. Each pair is written as
                // key=value followed by ';', so pairs a=1 and b=2 become "a=1;b=2;". This string
                // replaces the current user's saved cookie and is then copied to the web cookie
                // store for the base URL and for host domains chosen by isCondition.
                if("ok".equals(respEntity.msg)){

                    // 保存Cookie
                    if (respEntity.cookie == null || "null".equals(respEntity.cookie)) { } else {
                        LoginDao loginDao = new LoginDao(MainActivity.this);
                        LoginInfo loginInfo = loginDao.getCurrentUser();
                        StringBuffer sb = new StringBuffer();
                        if (respEntity.cookie != null) {
                            for (int i = 0; i < respEntity.cookie.size(); i++) {
                                sb.append(respEntity.cookie.get(i).key + "=" + respEntity.cookie.get(i).value);
                                sb.append(";");
                            }
                        }
                        loginInfo.cookie = sb.toString();
                        loginDao.update(loginInfo);
                        HttpUtils.synCookies(MainActivity.this, GlobalPamas.BASE_URL_MY);//同步供WEB使用
                        if (GlobalPamas.isCondition) {
                            HttpUtils.synCookiesWithHost(MainActivity.this, ".dordator.com");
                            HttpUtils.synCookiesWithHost(MainActivity.this, ".zenity.cn");
                        }
                        else {
                            HttpUtils.synCookiesWithHost(MainActivity.this, ".cfldpe.com");
                        }
                    }

                }else{

                    //退出IM 再退出去登录
                    if (!GlobalPamas.COMPANY.equals("1")) {
                        try {
                            IMManager.getInstance().imLogout(Constants.loginInfo.userName, true);
                            // The user id held by the application is cleared after the IM logout.
                            app.getLoginInfo().setUserid(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // 删除mdm日历帐号
                    try {
                        new MyAccountManager().removeAccounts(MainActivity.this);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    // The dialog cannot be cancelled and has one button, which calls relogin. The
                    // negative and neutral callbacks do nothing.
                    showAlertDialog(
                            false,
                            getString(R.string.text_tishi),
                            respEntity.msg,
                            new String[] { getString(R.string.text_ok) },
                            new CustomAlertDialog.DialogButtonClickListener() {

                                @Override
                                public void positiveButtonClick() {
                                    relogin();
                                }

                                @Override
                                public void negativeButtonClick() {

                                }

                                @Override
                                public void neutralButtonClick() {

                                }
                            });
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult errMsg) {
                super.updateUIByError(errMsg);
            }
        };
        refreshCookieLogic.refreshCookie();

    }

    /**
     * Turns on automatic initialisation of push messaging. The push token is then fetched on a
     * separate thread because getToken blocks while it waits for the service. A failure is only
     * logged.
     */
    private void connectHMS() {

        //使能自动初始化
        HmsMessaging.getInstance(this).setAutoInitEnabled(true);
        //华为推送通道注册
        new Thread(){
            @Override
            public void run() {
                try {
                    String appId = GlobalPamas.hw_appId;
                    String pushToken = HmsInstanceId.getInstance(MainActivity.this).getToken(appId, "HCM");
                    Log.i(TAG, "get token: " + pushToken);

                    if (!TextUtils.isEmpty(pushToken)) {
                    }

                } catch (ApiException e) {
                    Log.e(TAG, "get token failed, " + e);
                }
            }
        }.start();

    }

    /**
     * The stored time is parsed as yyyyMMddHHmmss. When it falls on the same calendar day as now,
     * the refresh is skipped. A malformed stored value makes parse throw ParseException, which is
     * passed to the caller.
     */
    public void updateContact() throws ParseException {
        String update_contact_time = this.getSaveStringData("update_contact_time", GlobalPamas.DEFALUT_TIME);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date saveTime = dateFormat.parse(update_contact_time);
        Date nowTime = new Date(System.currentTimeMillis());
        if (DateUtil.isSameDay(saveTime, nowTime)) {
            Log.log(TAG, "上次更新时间为：" + update_contact_time + "，在同一天无需更新");
        } else {
            updateContactTask();
        }
    }

    /**
     * Background rebuild of the contact tables. A fresh temporary Contact.db is filled from the
     * main database HuaXiaMobileOA.db through ATTACH, then UpdateContactDeptThread2 runs its
     * update. The main Contact and Department tables are then emptied and refilled from the
     * temporary copy. The main tables are not touched by the statements here until that delete
     * step. The temporary file is deleted at the end.
     */
    @SuppressLint("StaticFieldLeak")
    private void updateContactTask() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the UI thread, so the flag is set before any work starts. A
                // switch to the contacts tab during the refresh then shows the progress overlay.
                isUpdateContact = true;
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                Log.log(TAG, "updateContact()...start");
                // Removes a leftover file from an earlier run, so the helper below opens an empty
                // database.
                MainActivity.this.deleteDatabase("Contact.db");

                ContactSQLiteOpenHelper dbHelper = ContactSQLiteOpenHelper.getInstance(MainActivity.this);
                File dbFile = MainActivity.this.getDatabasePath("HuaXiaMobileOA.db");
                SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                // ATTACH lets one connection copy rows between two files with INSERT ... SELECT.
                // The columns are named on both sides, so the copy does not depend on column
                // order. Any column not listed takes the target table's default.
                sqLiteDatabase.execSQL(String.format("ATTACH DATABASE '%s' AS %s",
                        dbFile.getPath(), "DB1"));
                // 将DB1中的数据全部取出来
                sqLiteDatabase.execSQL(String.format(
                        "INSERT INTO %s (\"updateTime\", \"address\", \"fullName\", \"userIcon\", \"userIconBig\", \"birthday\", \"deleteTime\", " +
                                "\"deptName\", \"email\", \"firstName\", \"title\", \"workPhone\", \"sign\", \"fullPinYinName\", " +
                                "\"person_code_mdm\", \"lastName\", \"phone\", \"orderby\", \"jobLevel\", \"isDelete\", \"userID\", " +
                                "\"status\", \"gender\", \"deptID\", \"unavailable\", \"zx_id\") " +
                                "SELECT \"updateTime\", \"address\", \"fullName\", \"userIcon\", \"userIconBig\", \"birthday\", " +
                                "\"deleteTime\", \"deptName\", \"email\", \"firstName\", \"title\", \"workPhone\", \"sign\", " +
                                "\"fullPinYinName\", \"person_code_mdm\", \"lastName\", \"phone\", \"orderby\", \"jobLevel\", " +
                                "\"isDelete\", \"userID\", \"status\", \"gender\", \"deptID\", \"unavailable\", \"zx_id\" " +
                                "FROM %s", "Contact", "DB1.Contact"));
                sqLiteDatabase.execSQL(String.format(
                        "INSERT INTO %s (\"deptID\",\"deptName\",\"parentID\",\"isDelete\",\"orderly\") " +
                                "SELECT \"deptID\",\"deptName\",\"parentID\",\"isDelete\",\"orderly\" " +
                                "FROM %s", "Department", "DB1.Department"));
                sqLiteDatabase.execSQL(String.format("DETACH DATABASE '%s'", "DB1"));

                //write to database
                UpdateContactDeptThread2 updateContactDeptThread = new UpdateContactDeptThread2(MainActivity.this.getApplicationContext());
                updateContactDeptThread.update();

                sqLiteDatabase.execSQL(String.format("ATTACH DATABASE '%s' AS %s",
                        dbFile.getPath(), "DB1"));
                // 将DB原有的数据删除
                sqLiteDatabase.execSQL(String.format("DELETE FROM %s", "DB1.Contact"));
                // Deleting a table's row in sqlite_sequence resets its AUTOINCREMENT counter, so
                // the refilled rows are numbered again from 1.
                sqLiteDatabase.execSQL(String.format("DELETE FROM %s.sqlite_sequence WHERE name = '%s'",
                        "DB1", "Contact"));
                sqLiteDatabase.execSQL(String.format("DELETE FROM %s", "DB1.Department"));
                sqLiteDatabase.execSQL(String.format("DELETE FROM %s.sqlite_sequence WHERE name = '%s'",
                        "DB1", "Department"));
                sqLiteDatabase.execSQL(String.format(
                        "INSERT INTO %s (\"updateTime\", \"address\", \"fullName\", \"userIcon\", \"userIconBig\", \"birthday\", \"deleteTime\", " +
                                "\"deptName\", \"email\", \"firstName\", \"title\", \"workPhone\", \"sign\", \"fullPinYinName\", " +
                                "\"person_code_mdm\", \"lastName\", \"phone\", \"orderby\", \"jobLevel\", \"isDelete\", \"userID\", " +
                                "\"status\", \"gender\", \"deptID\", \"unavailable\", \"zx_id\") " +
                                "SELECT \"updateTime\", \"address\", \"fullName\", \"userIcon\", \"userIconBig\", \"birthday\", " +
                                "\"deleteTime\", \"deptName\", \"email\", \"firstName\", \"title\", \"workPhone\", \"sign\", " +
                                "\"fullPinYinName\", \"person_code_mdm\", \"lastName\", \"phone\", \"orderby\", \"jobLevel\", " +
                                "\"isDelete\", \"userID\", \"status\", \"gender\", \"deptID\", \"unavailable\", \"zx_id\" " +
                                "FROM %s", "DB1.Contact", "Contact"));
                sqLiteDatabase.execSQL(String.format(
                        "INSERT INTO %s (\"deptID\",\"deptName\",\"parentID\",\"isDelete\",\"orderly\") " +
                                "SELECT \"deptID\",\"deptName\",\"parentID\",\"isDelete\",\"orderly\" " +
                                "FROM %s", "DB1.Department", "Department"));
                sqLiteDatabase.execSQL(String.format("DETACH DATABASE '%s'", "DB1"));
                // The connection and the helper are closed before the file is deleted, so no open
                // handle remains on Contact.db.
                sqLiteDatabase.close();
                dbHelper.myClose();
                MainActivity.this.deleteDatabase("Contact.db");

                // updateCommon runs after the temporary file has been removed.
                updateContactDeptThread.updateCommon();
                Log.log(TAG, "updateContact()...end");
                return null;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // Fades the overlay out over 300 ms and then sets it to GONE. If the overlay is
                // already hidden, only the flag is reset.
                if (layout_update.getVisibility() == View.VISIBLE) {
                    layout_update.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            layout_update.setVisibility(View.GONE);
                        }
                    });
                }
                isUpdateContact = false;
            }
        }.execute();
    }


    /**
     * A "Language" value of 0 follows the system locale: a language code containing "en" selects
     * IM language 2, and anything else selects 1. Values 1 and 2 are passed straight through, and
     * other values leave the IM setting unchanged. mIMmanager must already be set.
     */
    private void setIMLanguage() {
        int lan = this.getSaveIntData("Language", 0);
        switch (lan) {
            case 0:
                String language = getResources().getConfiguration().locale.getLanguage();
                if (language.contains("en")) {
                    mIMmanager.setLanguage(2);
                } else {
                    mIMmanager.setLanguage(1);
                }
                break;
            case 1:
                mIMmanager.setLanguage(1);
                break;
            case 2:
                mIMmanager.setLanguage(2);
                break;
            default:
                break;
        }

    }

    /**
     * For COMPANY "5" this delegates to the IM tab. Otherwise it sets index to 0 and creates
     * fragmentFirst in the main container and the settings fragment in the drawer container, each
     * only on first use. An existing settings fragment just reloads its data. Every known fragment
     * is hidden and then these two are shown.
     */
    private void initFragmentMessage() {
        if (GlobalPamas.COMPANY.equals("5")) {
            initFragmentZX();
        } else {
            index = 0;
            // 开启一个Fragment事务
            FragmentTransaction transaction = fm.beginTransaction();
            if (fragmentFirst == null) {
                fragmentFirst = new FragmentFirst();
                transaction.add(R.id.fl_main, fragmentFirst);
            }
            if (settingFragment == null) {
                settingFragment = new FragmentSlidingRightSetting();
                transaction.add(R.id.ll_work_right, settingFragment);
            } else {
                settingFragment.initSettingData();
            }

            hideFragment(transaction);
            transaction.show(fragmentFirst);
            transaction.show(settingFragment);
            // 提交事务
            transaction.commit();

            setFirstTagBg(true);
            setSecondTagBg(false);
            setThirdTagBg(false);
            setFourthTagBg(false);
            setZXTagBg(false);
            setSIXTagBg(false);
        }

    }

    /**
     * For COMPANY "1" this delegates to the message tab. initFragmentMessage delegates back only
     * for "5", so a single company value cannot make the two calls loop. Any other company gets
     * the conversation list with the drawer locked shut.
     */
    private void initFragmentZX() {
        if (GlobalPamas.COMPANY.equals("1")) {
            initFragmentMessage();
        } else {
            getSettings();// 用于判断是否登录
            index = 4;
            // 屏蔽右侧划出事件
            dl_work.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            // 开启一个Fragment事务
            FragmentTransaction transaction = fm.beginTransaction();
            if (fragmentConversation == null) {
                fragmentConversation = new ConversationFragment();
                transaction.add(R.id.fl_main, fragmentConversation);
            }
            hideFragment(transaction);
            transaction.show(fragmentConversation);
            // 提交事务
            transaction.commit();

            setZXTagBg(true);
            setFourthTagBg(false);
            setFirstTagBg(false);
            setSecondTagBg(false);
            setThirdTagBg(false);
            setSIXTagBg(false);
        }

    }

    /**
     * The desk name from initDeskAttr is passed to the fragment on every visit, not only when it
     * is created.
     */
    private void initFragmentDeskTop() {
        if (GlobalPamas.COMPANY.equals("5")) {
            initFragmentZX();
        } else {
            index = 1;
            // 屏蔽右侧划出事件
            dl_work.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            // 开启一个Fragment事务
            FragmentTransaction transaction = fm.beginTransaction();
            if (secondFragment == null) {
                secondFragment = new FragmentSecond();
                transaction.add(R.id.fl_main, secondFragment);
            }
            secondFragment.setDeskName(deskName);
            hideFragment(transaction);
            transaction.show(secondFragment);
            // 提交事务
            transaction.commit();

            setSecondTagBg(true);
            setFirstTagBg(false);
            setThirdTagBg(false);
            setFourthTagBg(false);
            setZXTagBg(false);
            setSIXTagBg(false);
        }

    }

    /**
     * The drawer holds the department tree rooted at the user's department. fragmentThird opens at
     * GlobalPamas.deptID only when the launch intent carries the "detail2deptlist" extra. That
     * check happens only when the fragment is first created, and later visits reuse the same
     * instance.
     */
    private void initFragmentContacts() {
        getSettings();
        index = 2;
        // 开启一个Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();

        if (fragmentSlidingContact == null) {
            fragmentSlidingContact = new FragmentSlidingContact(GlobalPamas.userDeptID);
            transaction.add(R.id.ll_work_right, fragmentSlidingContact);
        }
        if (fragmentThird == null) {
            String value = getIntent().getStringExtra("detail2deptlist");
            if (value != null && value.equals("detail2deptlist"))
                fragmentThird = new FragmentThird(GlobalPamas.deptID);
            else
                fragmentThird = new FragmentThird();
            transaction.add(R.id.fl_main, fragmentThird);
        }
        hideFragment(transaction);
        transaction.show(fragmentSlidingContact);
        transaction.show(fragmentThird);
        // 提交事务
        transaction.commit();

        setThirdTagBg(true);
        setFirstTagBg(false);
        setSecondTagBg(false);
        setFourthTagBg(false);
        setZXTagBg(false);
        setSIXTagBg(false);

        if (isUpdateContact) {// 正在更新通讯录时显示更新进度
            layout_update.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the IT support fragment with the drawer locked shut, creating it on first use.
     */
    private void initFragmentIT() {
        getSettings();
        index = 3;
        dl_work.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // 开启一个Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();
        if (fragmentIT == null) {
            fragmentIT = new FragmentITSupport();
            transaction.add(R.id.fl_main, fragmentIT);
        }
        hideFragment(transaction);
        transaction.show(fragmentIT);
        // 提交事务
        transaction.commit();

        setFourthTagBg(true);
        setFirstTagBg(false);
        setSecondTagBg(false);
        setThirdTagBg(false);
        setZXTagBg(false);
        setSIXTagBg(false);

    }

    /**
     * The same sixth tab shows the conversation list when IM is on and COMPANY is "1", and
     * FragmentFourth otherwise. commitAllowingStateLoss does not throw when the commit comes after
     * onSaveInstanceState. That can happen here because ContactReceiver can call this method while
     * the activity is stopped.
     */
    private void initFragmentMe() {
        getSettings();// 用于判断是否登录

        index = 5;
        dl_work.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // 开启一个Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();
        if (isOpenIM && GlobalPamas.COMPANY.equals("1")) {
            if (fragmentConversation == null) {
                fragmentConversation = new ConversationFragment();
                transaction.add(R.id.fl_main, fragmentConversation);
            }
            hideFragment(transaction);
            transaction.show(fragmentConversation);

            transaction.commitAllowingStateLoss();
        } else {
            if (fragmentFourth == null) {
                fragmentFourth = new FragmentFourth();
                transaction.add(R.id.fl_main, fragmentFourth);
            }
            hideFragment(transaction);
            transaction.show(fragmentFourth);

            transaction.commitAllowingStateLoss();
        }


        setSIXTagBg(true);
        setFourthTagBg(false);
        setFirstTagBg(false);
        setSecondTagBg(false);
        setThirdTagBg(false);
        setZXTagBg(false);
    }

    /**
     * Hides every fragment created so far. The callers then show only their own, so fragments stay
     * attached and keep their state between tabs. A new tab fragment must be added here, or it
     * stays visible beneath the others.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (fragmentFirst != null) {
            transaction.hide(fragmentFirst);
        }

        if (settingFragment != null) {
            transaction.hide(settingFragment);
        }
        if (fragmentConversation != null) {
            transaction.hide(fragmentConversation);
        }
        if (secondFragment != null) {
            transaction.hide(secondFragment);
        }
        if (fragmentThird != null) {
            transaction.hide(fragmentThird);
        }
        if (fragmentSlidingContact != null) {
            transaction.hide(fragmentSlidingContact);
        }
        if (fragmentIT != null) {
            transaction.hide(fragmentIT);
        }
        if (fragmentFourth != null) {
            transaction.hide(fragmentFourth);
        }

    }

    /**
     * res is needed by the setXTagBg methods, and userID is needed by getCommon and initData.
     * Either system service may come back null; onResume checks only the sensor manager.
     */
    private void init() {
        res = this.getResources();
        receiver = new MessageReceiver();
        userID = LoginInfo.getCurrentUserID(this);

        //传感器
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        //振动
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    /**
     * Must run after initView, because it labels btn_main_second with the desktop name stored in
     * the database.
     */
    private void initDeskAttr() {
        DesktopDao deskDao = new DesktopDao(this);
        deskName = deskDao.queryDeskName();
        btn_main_second.setText(deskName);
    }

    /**
     * The setXTagBg methods share one pattern: when pressed the tab gets its selected icon and the
     * textlight color, otherwise its normal icon and texthint. Each tab switch sets one tab to
     * true and the rest to false.
     */
    private void setSecondTagBg(boolean isPress) {
        if (isPress) {
            Drawable drawable = res.getDrawable(R.drawable.second_selected);
            btn_main_second.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            btn_main_second.setTextColor(res.getColor(R.color.textlight));
        } else {
            Drawable drawable = res.getDrawable(R.drawable.second_normal);
            btn_main_second.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            btn_main_second.setTextColor(res.getColor(R.color.texthint));
        }
    }

    private void setFirstTagBg(boolean isPress) {
        if (isPress) {
            Drawable drawable = res.getDrawable(R.drawable.first_selected);
            btn_main_first.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            btn_main_first.setTextColor(res.getColor(R.color.textlight));
        } else {
            Drawable drawable = res.getDrawable(R.drawable.first_normal);
            btn_main_first.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            btn_main_first.setTextColor(res.getColor(R.color.texthint));
        }
    }

    private void setThirdTagBg(boolean isPress) {
        if (isPress) {
            Drawable drawable = res.getDrawable(R.drawable.third_selected);
            btn_main_third.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            btn_main_third.setTextColor(res.getColor(R.color.textlight));
        } else {
            Drawable drawable = res.getDrawable(R.drawable.third_normal);
            btn_main_third.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            btn_main_third.setTextColor(res.getColor(R.color.texthint));
        }
    }

    private void setZXTagBg(boolean isPress) {
        if (isPress) {
            Drawable drawable = res.getDrawable(R.drawable.zx_selected);
            btn_main_im.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            btn_main_im.setTextColor(res.getColor(R.color.textlight));
        } else {
            Drawable drawable = res.getDrawable(R.drawable.zx_normal);
            btn_main_im.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            btn_main_im.setTextColor(res.getColor(R.color.texthint));
        }
    }

    private void setFourthTagBg(boolean isPress) {
        if (isPress) {
            Drawable drawable = res.getDrawable(R.drawable.fourth_it_selected);
            btn_main_fourth.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            btn_main_fourth.setTextColor(res.getColor(R.color.textlight));
        } else {
            Drawable drawable = res.getDrawable(R.drawable.fourth_it_normal);
            btn_main_fourth.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            btn_main_fourth.setTextColor(res.getColor(R.color.texthint));
        }
    }

    /**
     * Unlike the other tabs, this one also sets its label. Its icon and text follow isOpenIM and
     * COMPANY, so ContactReceiver can relabel the tab after the IM switch changes.
     */
    private void setSIXTagBg(boolean isPress) {
        if (isPress) {
            if (isOpenIM && GlobalPamas.COMPANY.equals("1")) {
                Drawable drawable = res.getDrawable(R.drawable.zx_selected);
                btn_main_six.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                btn_main_six.setText(R.string.zx_title);
                btn_main_six.setTextColor(res.getColor(R.color.textlight));
            } else {
                Drawable drawable = res.getDrawable(R.drawable.fourth_selected);
                btn_main_six.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                btn_main_six.setText(R.string.fourth_title);
                btn_main_six.setTextColor(res.getColor(R.color.textlight));
            }

        } else {
            if (isOpenIM && GlobalPamas.COMPANY.equals("1")) {
                Drawable drawable = res.getDrawable(R.drawable.zx_normal);
                btn_main_six.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                btn_main_six.setText(R.string.zx_title);
                btn_main_six.setTextColor(res.getColor(R.color.texthint));
            } else {
                Drawable drawable = res.getDrawable(R.drawable.fourth_normal);
                btn_main_six.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                btn_main_six.setText(R.string.fourth_title);
                btn_main_six.setTextColor(res.getColor(R.color.texthint));
            }
        }
    }

    /**
     * The drawer starts locked shut. For COMPANY "5" the message and desktop tabs are hidden.
     * getScrHeight stores the tab bar height after layout.
     */
    private void initView() {
        dl_work = (DrawerLayout) findViewById(R.id.dl_work);
        dl_work.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        btn_main_first = (Button) findViewById(R.id.btn_main_first);
        btn_main_second = (Button) findViewById(R.id.btn_main_second);
        btn_main_third = (Button) findViewById(R.id.btn_main_third);
        btn_main_im = (Button) findViewById(R.id.btn_main_im);
        btn_main_fourth = (Button) findViewById(R.id.btn_main_fourth);
        btn_main_six = (Button) findViewById(R.id.btn_main_six);
        tv_zx_unread = (TextView) findViewById(R.id.tv_zx_unread);
        tv_hx_unread = (TextView) findViewById(R.id.tv_hx_unread);
        ll_main_one = (LinearLayout) findViewById(R.id.ll_main_one);
        ll_main_two = (LinearLayout) findViewById(R.id.ll_main_two);
        ll_main_three = (LinearLayout) findViewById(R.id.ll_main_three);
        ll_main_im = (RelativeLayout) findViewById(R.id.ll_main_im);
        ll_main_four = (LinearLayout) findViewById(R.id.ll_main_four);
        ll_main_six = (RelativeLayout) findViewById(R.id.ll_main_six);
        if (GlobalPamas.COMPANY.equals("5")) {
            ll_main_one.setVisibility(View.GONE);
            ll_main_two.setVisibility(View.GONE);
        }
        rg_main = (LinearLayout) findViewById(R.id.rg_main);
        getScrHeight();

        layout_update = (LinearLayout) findViewById(R.id.layout_update);
        ImageView iv_update_progress = (ImageView) findViewById(R.id.iv_update_progress);
        // The cast requires the image's background to be an AnimationDrawable, or it throws
        // ClassCastException. The animation starts once here and keeps running whether or not the
        // overlay is visible.
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_update_progress.getBackground();
        animationDrawable.start();
    }

    /**
     * Chooses the first tab. Shared files win for COMPANY values other than "1", then a pending
     * deep-link URI, then the normal start. Each global value is set to null once used, so it is
     * not replayed the next time this activity is created.
     */
    private void initData() {
        ArrayList<String> filePaths = GlobalPamas.filePaths;
        Uri SCHEME = GlobalPamas.SCHEME;
        if (!(GlobalPamas.COMPANY.equals("1")) && filePaths != null) {
            initFragmentZX();
            // An empty file list opens the IM tab and shows a toast instead of ShareActivity.
            if (filePaths.size() > 0) {
                Intent shareIntent = new Intent(this, ShareActivity.class);
                shareIntent.putStringArrayListExtra("shareInfoIntent", filePaths);
                startActivity(shareIntent);
            } else {
                Toast.makeText(this.app, this.getString(R.string.htmlview_sign_defeat), Toast.LENGTH_SHORT).show();
            }
            GlobalPamas.filePaths = null;
        } else if (SCHEME != null) {
            String host = SCHEME.getHost();
            Log.log(TAG, "host:" + host);
            String path = SCHEME.getPath();
            Log.log(TAG, "path:" + path);
            // The host, lowercased, chooses the tab: "platform" selects desktop and "contacts"
            // selects contacts, while "message", "me" and any other host select the message tab.
            // The path then adds an action. For example, host "platform" with path "/scan" opens
            // the desktop tab and then CaptureActivity.
            if (host != null) {
                host = host.toLowerCase();
                if (host.equals("message")) {
                    initFragmentMessage();
                } else if (host.equals("platform")) {
                    initFragmentDeskTop();
                } else if (host.equals("contacts")) {
                    initFragmentContacts();
                } else if (host.equals("me")) {
                    initFragmentMessage();
                } else {
                    initFragmentMessage();// 默认出现第一个模块
                }
                if (path != null) {
                    path = path.toLowerCase();
                    if (path.equals("/scan")) {
                        Intent captureIntent = new Intent(this, CaptureActivity.class);
                        startActivity(captureIntent);
                    } else if (path.equals("/zoom")) {
                        zoomMeeting(SCHEME);
                    } else if (path.equals("/action") && SCHEME.getQueryParameter("url") != null) {
                        String uri = SCHEME.getQueryParameter("url");
                        try {
                            // getQueryParameter has already decoded the value once, and URLDecoder
                            // decodes it again. So url=a%2520b arrives as "a%20b" and is opened as
                            // "a b".
                            String decodeUri = URLDecoder.decode(uri, "UTF-8");
                            Intent htmlViewIntent = new Intent(this, HtmlViewActivity.class);
                            htmlViewIntent.putExtra("gotoURL", decodeUri);
                            htmlViewIntent.putExtra("typeID", 101);
                            startActivity(htmlViewIntent);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            GlobalPamas.SCHEME = null;
        } else {
            // Normal start. The user's department id is cached in GlobalPamas.userDeptID for the
            // contacts drawer and the shake check. The tab is then contacts for a
            // "detail2deptlist" intent, message after a notification, desktop when the desk-first
            // setting is on, and message otherwise.
            ContactDao dao = new ContactDao(this);
            Contact contact = dao.queryUserIdData(userID);
            if (contact != null)
                GlobalPamas.userDeptID = contact.dept_id;
            String value = this.getIntent().getStringExtra("detail2deptlist");
            if (value != null && value.equals("detail2deptlist")) {
                initFragmentContacts();
            } else {
                if (isNotification) {
                    initFragmentMessage();
                } else {
                    DesktopDao deskDao = new DesktopDao(this);
                    if (deskDao.queryDeskFirst()) {
                        initFragmentDeskTop();
                    } else {
                        initFragmentMessage();
                    }
                }
            }
        }

    }

    /**
     * When the launch came from a notification, the count saved under that notification's tag key
     * is reset to 0, and the message tab is chosen in initData.
     */
    public void getIntentData() {
        Intent intent = getIntent();
        String type = intent.getStringExtra("Notification_TAG");
        Log.log(TAG, "通知栏跳转过来" + type);
        if (type != null) {
            this.saveData(type, 0);// 重置通知栏数据
            getSaveIntData(type, 0);
            isNotification = true;
        } else {
            isNotification = false;
        }

    }

    /**
     * On the contacts tab the drawer holds the department tree, not the settings. Closing it there
     * skips the settings update that every other tab triggers.
     */
    private void setListener() {
        ll_main_one.setOnClickListener(this);
        ll_main_im.setOnClickListener(this);
        ll_main_two.setOnClickListener(this);
        ll_main_three.setOnClickListener(this);
        ll_main_four.setOnClickListener(this);
        ll_main_six.setOnClickListener(this);

        dl_work.setDrawerListener(new DrawerLayout.DrawerListener() {

            public void onDrawerStateChanged(int newState) {
            }

            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            public void onDrawerOpened(View drawerView) {
            }

            public void onDrawerClosed(View drawerView) {
                if (index != 2) {
                    settingFragment.updateSetting();// 设置信息并更新

                }
            }
        });

    }

    /**
     * open and close act on the right-hand drawer, which holds the settings or the department tree
     * depending on the tab.
     */
    public void open() {
        dl_work.openDrawer(Gravity.RIGHT);
    }

    public void close() {
        dl_work.closeDrawer(Gravity.RIGHT);
    }

    /**
     * preMainRes holds the id of the last tab container clicked, so a repeated tap on it is
     * ignored. preMillis records when that click happened.
     */
    private int preMainRes = 0;
    private long preMillis = 0;

    @Override
    public void onClick(View v) {
        // preMainRes starts at 0, and the tab chosen by initData does not set it. The first tap on
        // the tab already showing still rebuilds it.
        if (preMainRes == v.getId()) {
            return;
        }
        // The overlay is hidden on every switch. initFragmentContacts shows it again while a
        // refresh is still running.
        layout_update.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.ll_main_one:// 消息
                initFragmentMessage();
                break;
            case R.id.ll_main_im:// IM
                initFragmentZX();
                break;
            case R.id.ll_main_two:// 桌面
                initFragmentDeskTop();
                break;
            case R.id.ll_main_three:// 通讯录
                initFragmentContacts();
                break;
            case R.id.ll_main_four:// IT服务
                initFragmentIT();
                break;
            case R.id.ll_main_six:// 我的
                initFragmentMe();
                break;
            default:
                break;
        }
        preMainRes = v.getId();
        preMillis = SystemClock.elapsedRealtime();
    }

    /**
     * The listener removes itself on the first layout pass, so the height is read once, when it is
     * known. Below API 16 only the older method name removeGlobalOnLayoutListener exists.
     */
    private void getScrHeight() {
        ViewTreeObserver vto = rg_main.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                if (Utils.getAndroidSDKVersion() < 16) {
                    rg_main.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    rg_main.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                GlobalPamas.bg_heignt = rg_main.getHeight();
                rg_main.invalidate();
            }
        });
    }

    /**
     * The department is passed on after 100 ms. new Handler() binds to the calling thread's
     * looper, so this must be called on a thread that has one, normally the main thread.
     */
    @Override
    public void onPassValues(final Dept linkmanDeptsEntity) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                fragmentThird.onPassValues(linkmanDeptsEntity);
            }
        }, 100);
    }


    /**
     * Refreshes the unread badges on every return to the screen. Company "1" hides the IM tab and
     * uses tv_hx_unread only while IM is on. Other companies hide the IT tab, and "2" also hides
     * the IM tab. A count of 0 hides the label and clears the launcher badge. Counts above 99 show
     * "99+", so 150 reads "99+" and 42 reads "42".
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (GlobalPamas.COMPANY.equals("1")) {
            ll_main_im.setVisibility(View.GONE);
            if (isOpenIM) {
                int unReadCount = mIMmanager.getUnReadCount(app);
                if (unReadCount == 0) {
                    tv_hx_unread.setVisibility(View.GONE);
                    Utils.setBadgeNum(app, 0);
                } else {
                    if (unReadCount > 99) {
                        tv_hx_unread.setText("99+");
                    } else {
                        tv_hx_unread.setText(unReadCount + "");
                    }
                    tv_hx_unread.setVisibility(View.VISIBLE);
                    Utils.setBadgeNum(app, unReadCount);
                }
            } else {
                tv_hx_unread.setVisibility(View.GONE);
                Utils.setBadgeNum(app, 0);
            }

        } else {
            ll_main_four.setVisibility(View.GONE);
            if (GlobalPamas.COMPANY.equals("2")) {
                ll_main_im.setVisibility(View.GONE);
                tv_hx_unread.setVisibility(View.GONE);
                Utils.setBadgeNum(app, 0);
            } else {
                int unReadCount = mIMmanager.getUnReadCount(app);
                if (unReadCount == 0) {
                    tv_zx_unread.setVisibility(View.GONE);
                    Utils.setBadgeNum(app, 0);
                } else {
                    if (unReadCount > 99) {
                        tv_zx_unread.setText("99+");
                    } else {
                        tv_zx_unread.setText(unReadCount + "");
                    }
                    tv_zx_unread.setVisibility(View.VISIBLE);
                    Utils.setBadgeNum(app, unReadCount);
                }

            }
        }

        // This receiver and the accelerometer listener are registered here and unregistered in
        // onPause, so refreshes and shakes are handled only while the screen is in the foreground.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_message_receiver");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        if (sensorManager != null) {
            sensorManager.registerListener(
                    sensorEventListener,
                    sensorManager
                            .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    /**
     * A refresh broadcast rebuilds the message tab only if that tab is the one showing.
     */
    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (index == 0) {
                initFragmentMessage();
            }
        }

    }

    /**
     * Back closes the drawer first. If a contact search is on and the contacts list is visible,
     * back cancels the search. Otherwise it asks whether to exit. The key is always consumed, so
     * the activity is never finished directly by back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dl_work.isDrawerOpen(Gravity.RIGHT)) {
                close();
            } else if (GlobalPamas.is_search_on && fragmentThird.isVisible()) {
                fragmentThird.cancelSearch();
            } else {
                showExitDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * 获取常用联系人更新
     */
    public void getCommon() {
        commonDao = new CommonDao(this);
        commonDao.queryLoginBool();

        String value = getSaveStringData("value" + userID, "20150129181818");
        ContactsCommonLogic ccg = new ContactsCommonLogic(this) {

            @Override
            public void requestUpdateOk(String responses) {
                super.requestUpdateOk(responses);
                saveData("value" + userID, responses);
                List<Common> common = new ArrayList<>();
                common = commonDao.oldCommon();
                if (common != null) {
                    for (Common commons : common) {
                        this.postCommon(commons);
                    }
                }
            }

            @Override
            public void requestUpdateError(RequestBaseResult responses) {
                super.requestUpdateError(responses);
            }

            @Override
            public void requestPostError(RequestBaseResult responses) {
                super.requestPostError(responses);
            }

            @Override
            public void requestPostOk(Common responses) {
                super.requestPostOk(responses);
                commonDao.updateDate(responses);
            }
        };
        ccg.getUpdateCommon(value);
    }

    /**
     * Only the neutral callback acts. Without CALL_PHONE it requests the permission with code 1
     * and returns, so the user has to tap again after granting. With it, a direct call to tel:
     * plus the number starts.
     */
    public void showDialogPhone(final String mobile) {
        this.showAlertDialog(false, null, getString(R.string.text_boda) + "：" + mobile,
                new String[]{getString(R.string.text_cancel), getString(R.string.text_ok)},
                new CustomAlertDialog.DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {

                    }

                    @Override
                    public void negativeButtonClick() {

                    }

                    @Override
                    public void neutralButtonClick() {
                        if (ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, 1); //申请权限
                            return;
                        }
                        Intent intent = new Intent("android.intent.action.CALL");
                        Uri data = Uri.parse("tel:" + mobile);
                        intent.setData(data);
                        startActivity(intent);

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Undoes onCreate. The IM logout uses the same condition under which IM was started, then
     * pending avatar downloads are cancelled and the calendar timer is stopped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(contactReceiver);
        if (isOpenIM || !GlobalPamas.COMPANY.equals("1")) {
            try {
                IMManager.getInstance().imLogout(Constants.loginInfo.userName, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ImageDownloadLogic.cancelRequest(IMTAG);

        stopSyncCalendarTimer();
    }

    /**
     * Asks for the settings, and on success logs the conversation fragment in. This expects
     * fragmentConversation to have been created by initFragmentZX or initFragmentMe. Errors go to
     * dealErrorMsg.
     */
    public void isLogin() {
        SettingLogic sl = new SettingLogic() {
            @Override
            public void updateUIBySucess(SettingsResult response) {
                fragmentConversation.login_app(null);
            }

            @Override
            public void updateUIByError(RequestBaseResult errMsg) {
                dealErrorMsg(getString(R.string.text_tishi), errMsg, false);
            }
        };
        sl.get();
    }

    /**
     * 传感器，摇一摇
     */
    // 重力感应器感应获得变化数据
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @SuppressLint("MissingPermission")
        public void onSensorChanged(SensorEvent event) {
            // 现在检测时间
            long currentUpdateTime = System
                    .currentTimeMillis();
            // 两次检测的时间间隔
            long timeInterval = currentUpdateTime
                    - lastUpdateTime;
            // 判断是否达到了检测时间间隔
            if (timeInterval < UPTATE_INTERVAL_TIME)
                return;
            // 现在的时间变成last时间
            lastUpdateTime = currentUpdateTime;
            // 获得x,y,z坐标
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // 获得x,y,z的变化值
            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;

            // 将现在的坐标变成last坐标
            lastX = x;
            lastY = y;
            lastZ = z;

            if (Math.abs(deltaX) > 15 || Math.abs(deltaY) > 15) {
                Log.log(TAG, "SamLee" + deltaX + "@@@" + deltaY + "@@@" + deltaZ);
                // A shake is handled only on the contacts tab, with no search running, changeId
                // not 1, a department other than the user's on screen and the drawer closed. The
                // scroll position is reset and the phone vibrates for 500 ms. The message goes
                // through handler so that initMeDept runs on the main thread.
                if (index == 2 &&
                        !GlobalPamas.is_search_on && GlobalPamas.changeId != 1 &&
                        GlobalPamas.deptID != GlobalPamas.userDeptID && !dl_work.isDrawerOpen(Gravity.RIGHT)) {
                    GlobalPamas.scroll_position = 0;
                    //传感器震动一下
                    vibrator
                            .vibrate(500);
                    Message msg = new Message();
                    msg.what = SENSOR_SHAKE;
                    handler.sendMessage(msg);
                }
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };


    /**
     * 手机震动
     */
    private static final int SENSOR_SHAKE = 10;
    private static final int UPTATE_INTERVAL_TIME = 50;
    private long lastUpdateTime;
    private float lastX;
    private float lastY;
    private float lastZ;

    // 摇一摇后回到本人所在部门
    {
        // Instance initializers run while the activity is constructed on the main thread, so this
        // handler is bound to the main looper.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == SENSOR_SHAKE) {
                    fragmentThird.initMeDept();
                }

                return true;
            }

        });
    }

    // 更新搜索结果中的选择图标
    {
        // Sets the chosen icon on the ImageView that SerchThread sends. The change is made here
        // because views may only be changed on the main thread.
        handler2 = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                ImageView iv;
                iv = (ImageView) msg.obj;
                if (iv != null) {
                    iv.setImageResource(R.drawable.bt_choose_f);
                }
                return true;
            }
        });
    }

    /**
     * Runs the contact search for GlobalPamas.key on its own thread and stops at the first contact
     * whose id matches. It marks that position false in map_search and looks up its row among the
     * visible children. For example, position 12 with first visible position 10 is child 2. A row
     * that is scrolled off screen gives null, and no icon update is posted.
     */
    class SerchThread extends Thread {

        private int id;

        public SerchThread(int id) {
            this.id = id;

        }

        @Override
        public void run() {
            super.run();
            ContactDao dao = new ContactDao(MainActivity.this);
            List<Contact> contacts = new ArrayList<Contact>();
            contacts = dao.getContactSearchResultPerson(GlobalPamas.key);
            for (int i = 0; i < contacts.size(); i++) {
                if (id == contacts.get(i).id) {
                    GlobalPamas.map_search.put(i, false);
                    View view = GlobalPamas.Lv_search
                            .getChildAt(i
                                    - GlobalPamas.Lv_search
                                    .getFirstVisiblePosition());
                    if (view != null) {
                        ImageView iv = (ImageView) view
                                .findViewById(R.id.iv_add_contact);
                        Message message = handler2.obtainMessage();
                        message.obj = iv;
                        handler2.sendMessage(message);

                    }
                    break;
                }

            }
        }
    }

    /**
     * Dispatches on the broadcast action. The IM switch and login actions are handled first. For
     * every other action, the "userids" extra is mapped from IM ids to contact ids through
     * getZXContact, and ids without a match are only logged. The result is then used by the action
     * branches below.
     */
    class ContactReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Re-reads the switch from preferences, then starts IM or logs it out. When the value
            // really changes, the me tab is rebuilt if it is showing, and otherwise only
            // relabelled.
            if (action.equals(ACTION_INTENT_ISPOPENIM)) {//环信开关
                boolean isOpen = getSaveBooleanData("is_open_hxIM", false);
                if (isOpen) {
                    checkZXPermission();
                    mIMmanager = IMManager.getInstance();
                    //无论有没有权限都尝试初始化
                    mIMmanager.initIMManager(MainActivity.this, Constants.loginInfo.userName, "", MainActivity.class);
                    setIMLanguage();
                } else {
                    try {
                        IMManager.getInstance().imLogout(Constants.loginInfo.userName, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (isOpenIM != isOpen) {
                    isOpenIM = isOpen;
                    if (index == 5) {
                        initFragmentMe();
                    } else {
                        setSIXTagBg(false);
                    }

                }
            } else if (action.equals("com.zx.huaxia.login")) {
                isLogin();
                checkZXPermission();
            } else {
                ArrayList<Integer> userids = intent.getIntegerArrayListExtra("userids");
                String chatid = intent.getStringExtra("chatid");
                Contact contacts = new Contact();
                ContactDao dao = new ContactDao(getApplicationContext());
                ArrayList<Integer> ids = new ArrayList<Integer>();
                if (userids != null) {
                    for (int i = 0; i < userids.size(); i++) {
                        contacts = dao.getZXContact(userids.get(i));
                        if (contacts == null) {
                            Log.log(TAG, "zx_id" + userids.get(i) + "没有对应userID");
                        } else {
                            ids.add(contacts.id);
                            Log.log(TAG, "zx_id" + userids.get(i) + "对应userID" + contacts.id);
                        }
                    }
                }
                // Starts the avatar download for the contact matched to the IM user id, under
                // IMTAG so onDestroy can cancel it.
                if (action.equals("com.zx.huaxia.getavatar.action")) {

                    int id = intent.getIntExtra("userId", 0);
                    contacts = dao.getZXContact(id);
                    if (contacts != null) {
                        String icon = contacts.avatar;
                        Log.log(TAG, "id=" + id + "icon=" + icon);

                        ImageUtils.loadPathIcon(IMTAG, icon, null, 0);
                    }
                    //调用下载头像的方法
                }
                // Uses the same 99+ rule as onResume. The launcher badge is set even for 0, and
                // the count is also saved under "unReadCount".
                if (action.equals("com.zx.huaxia.im.unread")) {
                    int unReadCount = intent.getIntExtra("unReadCount", 0);
                    Log.log("unReadCount", "未读数" + unReadCount);
                    if (GlobalPamas.COMPANY.equals("1") && isOpenIM) {
                        if (unReadCount == 0) {
                            tv_hx_unread.setVisibility(View.GONE);
                        } else {
                            if (unReadCount > 99) {
                                tv_hx_unread.setText("99+");
                            } else {
                                tv_hx_unread.setText(unReadCount + "");
                            }
                            tv_hx_unread.setVisibility(View.VISIBLE);
                        }
                        Utils.setBadgeNum(getApplicationContext(), unReadCount);
                    } else {
                        if (unReadCount == 0) {
                            tv_zx_unread.setVisibility(View.GONE);
                        } else {
                            if (unReadCount > 99) {
                                tv_zx_unread.setText("99+");
                            } else {
                                tv_zx_unread.setText(unReadCount + "");
                            }
                            tv_zx_unread.setVisibility(View.VISIBLE);
                        }
                        Utils.setBadgeNum(getApplicationContext(), unReadCount);
                    }

                    saveData("unReadCount", unReadCount);
                }
                // When the IM group limit is at or below the number of matched ids, only a toast
                // appears. For example, a limit of 200 with 200 ids is refused. Otherwise
                // AddressBookActivity opens with code 1005, the ids, the chat id and the forward
                // flag.
                if (action.equals("com.zx.huaxia.contactrecevier.action")) {
                    GlobalPamas.ZxMaxNum = mIMmanager.getMaxGroupPurview();
                    if (GlobalPamas.ZxMaxNum <= ids.size()) {
                        Toast toast = Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.text_zx_limit), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        int forward = intent.getIntExtra("forward", 0);
                        Intent conIntent = new Intent(getApplicationContext(), AddressBookActivity.class);
                        conIntent.putExtra("pass_addressbook", 1005);
                        conIntent.putIntegerArrayListExtra("userids", ids);
                        conIntent.putExtra("chatid", chatid);
                        conIntent.putExtra("forward", forward);
                        startActivity(conIntent);
                    }
                } else if (action.equals("com.zx.huaxia.oauerinfo.action")) {
                    int id = intent.getIntExtra("userid", 0);
                    Contact data = new Contact();
                    dao = new ContactDao(getApplicationContext());
                    data = dao.getZXContact(id);
                    if (data != null) {
                        Intent detailsIntent = new Intent(getApplicationContext(), ContactsDetailsActivity.class);
                        detailsIntent.putExtra("asd", data);
                        startActivity(detailsIntent);
                    }
                } else if (action.equals("com.zx.huaxia.netmeeting.action")) {
                    Intent conIntent = new Intent(getApplicationContext(), FloatActivity.class);
                    conIntent.putIntegerArrayListExtra("userids", ids);
                    conIntent.putExtra("chatid", chatid);
                    startActivity(conIntent);
                } else if (action.equals("com.zx.huaxia.im.sendmsg")) {//处理消息中的入会链接
                    try {
                        String content = intent.getStringExtra("content");
                        Uri intentUri = Uri.parse(content);
                        if ("zxmobileoa".equals(intentUri.getScheme()) && "zoom".equals(intentUri.getHost()) && "/join".equals(intentUri.getPath())) {
                            String conferenceNum = intentUri.getQueryParameter("id");
                            if (!TextUtils.isEmpty(conferenceNum)) {
                                ContactDao contactDao = new ContactDao(getApplicationContext());
                                Contact self = contactDao.queryUserIdData(Constants.loginInfo.userID);
                                String nickname = self != null ? self.all_name : Constants.loginInfo.userName;
                                joinMeeting(conferenceNum, nickname, "", "");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * For storage, a denial with shouldShowRequestPermissionRationale false on API 23 and above
     * points the user to the settings page, since the system will not prompt again. For the IM
     * permissions, full approval starts the IM manager again, and any denial shows the settings
     * prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION_STORAGE) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    askForPermission("请允许移动办公访问内部存储");
                }
            }
        }
        else if (requestCode == REQUEST_CODE_PERMISSION_ZX) {
            if (hasAllPermissionsGranted(grantResults)) {
                mIMmanager = IMManager.getInstance();
                mIMmanager.initIMManager(MainActivity.this, Constants.loginInfo.userName, "", MainActivity.class);
                setIMLanguage();
            } else {
                askForPermission("应用缺少必要的权限！请在应用详情页面点击\"权限\"，打开所需要的权限。");
            }
        }
    }

    /**
     * Returns false on the first denied entry. An empty array, which Android delivers when the
     * request is interrupted, counts as fully granted.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The neutral button opens this app's details page in system settings, where the user can
     * grant permissions by hand.
     */
    private void askForPermission(String msg) {
        this.showAlertDialog(false, getString(R.string.text_tishi), msg,
                new String[]{getString(R.string.text_cancel), "去设置"},
                new CustomAlertDialog.DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {

                    }

                    @Override
                    public void negativeButtonClick() {

                    }

                    @Override
                    public void neutralButtonClick() {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
    }


    /**
     * Any earlier timer is cancelled and replaced, because a cancelled Timer cannot be scheduled
     * again. The first check runs after 15 minutes (900000 ms) and then every 15 minutes, on the
     * timer's own background thread.
     */
    private void startSyncCalendarTimer() {
        if (syncCalendarTimer != null)
            syncCalendarTimer.cancel();

        syncCalendarTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                new MyAccountManager().checkSystemAccount(MainActivity.this);
            }
        };
        syncCalendarTimer.schedule(timerTask, 15 * 60 * 1000, 15 * 60 * 1000);
    }

    /**
     * Cancels the timer and its pending checks. The field is not reset to null.
     */
    private void stopSyncCalendarTimer() {
        if (syncCalendarTimer != null)
            syncCalendarTimer.cancel();
    }
}
