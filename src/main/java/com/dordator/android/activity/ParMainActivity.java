/*
 * Runs the main tabbed screen shown after login, with four tab fragments stacked in one container
 * (two WebViewFragments, a ConversationFragment and a FragmentMy) that are switched by hiding all
 * and showing one, while the bottom tab buttons are recolored to match. onCreate loads the current
 * login into Constants, starts IMManager with that user name and a language, builds the views and
 * picks the first tab from GlobalPamas state. A receiver registered for the whole lifetime handles
 * IM and contact broadcasts: badge counts, avatar loads, contact details, meeting screens and
 * meeting-join links. Other pieces here are a background copy of the Contact and Department tables
 * between two SQLite files, a repeating account-check timer, permission prompts with a settings
 * fallback, and a shake listener gated on the conversation tab.
 */
package com.dordator.android.activity;

import android.Manifest;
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
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.LogManager.CommonLogManager;
import com.dordator.android.Logic.ContactsCommonLogic;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.Logic.SettingLogic;
import com.dordator.android.R;
import com.dordator.android.account.MyAccountManager;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.db.ContactSQLiteOpenHelper;
import com.dordator.android.dbDao.CommonDao;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.model.response.SettingsResult;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.DateUtil;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.UpdateContactDeptThread2;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.CustomAlertDialog;
import com.dordator.android.webview.WebViewFragment;
import com.mirero.ecloud.im.activity.ShareActivity;
import com.mirero.ecloud.im.fragment.ConversationFragment;
import com.mirero.ecloud.manager.IMManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ParMainActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Log tag, also used by the inner receiver, the background contact task and the shake
     * listener.
     */
    private String TAG = "ParMainActivity";
    public static final int CASE_DEFAULT_MSG = 1;
    public static final int CASE_SEARCH_RESULT = 2;
    /**
     * Passed to ImageUtils.loadPathIcon for avatar loads and to ImageDownloadLogic.cancelRequest
     * in onDestroy, so loads started under this tag are cancelled together when the screen goes
     * away.
     */
    public static final String IMTAG = "ContactReceiver";
    private Button btn_main_cmslist;
    private Button btn_main_message;
    private Button btn_main_im, btn_main_my;
    /**
     * Filled in init() from LoginInfo; it keys the saved common-update time ("value" + userID) and
     * the department lookup in initData.
     */
    private int userID;
    private FragmentManager fm;
    private WebViewFragment fragment_message, fragment_cmslist;
    private ConversationFragment fragmentConversation;
    private FragmentMy fragmentMy;
    private MessageReceiver receiver;
    /**
     * Current tab: 0 cmslist web view, 1 message web view, 2 conversation, 3 FragmentMy. Each
     * initFragment method sets it; MessageReceiver and the shake listener read it.
     */
    private int index = 0;
    private Resources res;
    private RelativeLayout ll_main_im, ll_main_my;
    private LinearLayout ll_main_message, ll_main_cmslist;
    private LinearLayout layout_update;
    private IMManager mIMmanager;
    private IntentFilter intentFilter;
    private ContactReceiver contactReceiver;
    private TextView tv_im_unread;
    private LinearLayout rg_main;
    private boolean isNotification = false;
    private CommonDao commonDao;
    private Vibrator vibrator;
    /**
     * Message code the shake listener sends to handler.
     */
    private static final int SENSOR_SHAKE = 10;
    private SensorManager sensorManager;
    /**
     * The two request codes tell onRequestPermissionsResult which batch came back: storage alone,
     * or phone state, camera and audio together.
     */
    private static final int REQUEST_CODE_PERMISSION_STORAGE = 3001;
    private static final int REQUEST_CODE_PERMISSION_ZX = 3002;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFontScale();
        setContentView(R.layout.activity_par_main);
        // Must run before initIMManager and the receivers, which read Constants.loginInfo.userName
        // and userID.
        Constants.loginInfo = new LoginDao(this).getCurrentUser();
        // Its boolean result is ignored. The IM manager is started below either way, and
        // onRequestPermissionsResult starts it again once every requested permission is granted.
        checkZXPermission();
        mIMmanager = IMManager.getInstance();

        mIMmanager.initIMManager(this, Constants.loginInfo.userName, "", ParMainActivity.class);


        // Needs mIMmanager assigned on the line above.
        setIMLanguage();



        fm = getSupportFragmentManager();
        isNeedLogin = false;
        // Order matters: init sets res and userID, initView finds the tab buttons and overlay, and
        // initData then switches to a tab, which recolors those buttons through res.
        init();
        initView();
        getIntentData();
        initData();
        setListener();

        // Seven actions all handled by ContactReceiver. This receiver is registered once here and
        // unregistered in onDestroy, unlike MessageReceiver, which lives only between onResume and
        // onPause.
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.zx.huaxia.contactrecevier.action");
        intentFilter.addAction("com.zx.huaxia.oauerinfo.action");
        intentFilter.addAction("com.zx.huaxia.netmeeting.action");
        intentFilter.addAction("com.zx.huaxia.im.unread");
        intentFilter.addAction("com.zx.huaxia.getavatar.action");
        intentFilter.addAction("com.zx.huaxia.login");
        intentFilter.addAction("com.zx.huaxia.im.sendmsg");
        contactReceiver = new ContactReceiver();
        // From API 33 the flag argument exists, and RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps away from this receiver; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(contactReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(contactReceiver, intentFilter);
        }
        app.finishNoMainActivity();

        connectHMS();

        // 按公司类型决定是否同步日历
        if (GlobalPamas.COMPANY.equals("1") || GlobalPamas.COMPANY.equals("2") || GlobalPamas.COMPANY.equals("3")) {
            if (GlobalPamas.isCondition && !Constants.isMoni) {
                new MyAccountManager().checkSystemAccount(ParMainActivity.this);
                startSyncCalendarTimer();
            }
        }
        // Storage is requested separately under its own code so that its denial gets a different
        // prompt from the phone/camera/audio batch.
        checkMyPermission();
        CommonLogManager.getInstance().logInfo("CalDAV", "启动MainActivity");
    }

    /**
     * Maps the saved "fontType" 0, 1 or 2 to a font scale of 1, 1.15 or 1.3; any other value keeps
     * the system scale. scaledDensity is recomputed from it: density 3.0 with type 1 gives 3.45.
     * Called before setContentView so the layout is inflated with the updated resources.
     */
    private void initFontScale() {
        Configuration config = getResources().getConfiguration();
        //获取设置的配置信息
        int fontScale = getSaveIntData("fontType", 0);
        switch (fontScale) {
            case 0: //正常字体
                config.fontScale = 1;
                break;
            case 1: //大号字体
                config.fontScale = 1.15f;
                break;
            case 2: //特大号字体
                config.fontScale = 1.3f;
                break;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = config.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(config, metrics);
    }

    /**
     * Requests write access only when it is not yet granted; a permanent denial is handled in
     * onRequestPermissionsResult.
     */
    private void checkMyPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_STORAGE);
        }

    }

    /**
     * Collects whichever of the phone state, camera and record audio permissions are missing.
     * Returns true when none are missing; otherwise it requests only the missing ones under
     * REQUEST_CODE_PERMISSION_ZX and returns false. For example, with camera already granted, a
     * two-entry array is requested.
     */
    private boolean checkZXPermission() {
        List<String> needRequestPermissionList = new ArrayList<String>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            needRequestPermissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            needRequestPermissionList.add(Manifest.permission.CAMERA);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            needRequestPermissionList.add(Manifest.permission.RECORD_AUDIO);
        }
        if (needRequestPermissionList.size() == 0) {
            return true;
        }
        String[] permissions = new String[needRequestPermissionList.size()];
        needRequestPermissionList.toArray(permissions);
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION_ZX);
        return false;
    }

    /**
     * Receives the seven actions registered in onCreate. The login action re-runs the settings
     * check and the permission request. Every other action first maps the "userids" extra through
     * getZXContact to contact ids, skipping and logging misses: userids [5, 9] where only 9 has a
     * contact with id 120 gives ids [120]. It then dispatches on the action.
     */
    class ContactReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            String actionString = intent.getAction();
            if (actionString.equals("com.zx.huaxia.login")) {
                isLogin();
                checkZXPermission();
            } else {
                ArrayList<Integer> zx_ids = intent.getIntegerArrayListExtra("userids");
                String chatid = intent.getStringExtra("chatid");
                ContactDao contactdao = new ContactDao(ParMainActivity.this.getApplicationContext());
                Contact contact = new Contact();
                ArrayList<Integer> ids = new ArrayList<Integer>();

                if (zx_ids != null) {
                    for (int i = 0; i < zx_ids.size(); i++) {

                        contact = contactdao.getZXContact(zx_ids.get(i));
                        if (contact == null) {
                            Log.log(TAG, "zx_id" + zx_ids.get(i) + "没有对应userID");
                        } else {
                            ids.add(contact.id);
                            Log.log(TAG, "zx_id" + zx_ids.get(i) + "对应userID" + contact.id);
                        }
                    }
                }

                // The avatar and unread checks are independent ifs; the else-if chain further down
                // handles the remaining actions exclusively.
                if (actionString.equals("com.zx.huaxia.getavatar.action")) {
                    // The id defaults to 0 when the extra is absent; nothing is loaded when no
                    // contact matches.
                    int userID = intent.getIntExtra("userId", 0);
                    Contact contact1 = contactdao.getZXContact(userID);
                    if (contact1 != null) {
                        String icon = contact1.avatar;
                        Log.log(TAG, "id=" + userID + "icon=" + icon);
                        ImageUtils.loadPathIcon(IMTAG, icon, null, 0);
                    }
                }
                // A count of 0 hides the label and 150 shows "99+". The launcher badge and the
                // saved "unReadCount" still get the real value (150), and onResume later
                // recomputes the label from IMManager.
                if (actionString.equals("com.zx.huaxia.im.unread")) {
                    int unReadCount = intent.getIntExtra("unReadCount", 0);
                    Log.log("unReadCount", "未读数" + unReadCount);
                    if (unReadCount == 0) {
                        tv_im_unread.setVisibility(View.GONE);
                    } else {
                        if (unReadCount > 99) {
                            tv_im_unread.setText("99+");
                        } else {
                            tv_im_unread.setText(unReadCount + "");
                        }
                        tv_im_unread.setVisibility(View.VISIBLE);
                    }
                    Utils.setBadgeNum(ParMainActivity.this.getApplicationContext(), unReadCount);
                    saveData("unReadCount", unReadCount);
                }
                // This action only shows a toast; the mapped ids are not used for it.
                if (actionString.equals("com.zx.huaxia.contactrecevier.action")) {

                    Toast.makeText(ParMainActivity.this.getApplication(), "功能暂未开放", Toast.LENGTH_LONG).show();


                } else if (actionString.equals("com.zx.huaxia.oauerinfo.action")) {


                    // Opens ContactsDetailsActivity with the Contact under the extra key "asd"
                    // only when the id maps to a contact; otherwise nothing happens.
                    int id = intent.getIntExtra("userid", 0);
                    Contact contact2 = new Contact();
                    ContactDao contactDao = new ContactDao(ParMainActivity.this.getApplicationContext());
                    contact2 = contactDao.getZXContact(id);
                    if (contact2 != null) {
                        Intent detailsIntent = new Intent(ParMainActivity.this.getApplicationContext(), ContactsDetailsActivity.class);
                        detailsIntent.putExtra("asd", contact2);
                        startActivity(detailsIntent);
                    }
                } else if (actionString.equals("com.zx.huaxia.netmeeting.action")) {
                    // Passes the mapped contact ids, not the raw "userids" values, together with
                    // the chat id.
                    Intent meetingIntent = new Intent(ParMainActivity.this.getApplicationContext(), FloatActivity.class);
                    meetingIntent.putIntegerArrayListExtra("userids", ids);
                    meetingIntent.putExtra("chatid", chatid);
                    startActivity(meetingIntent);
                } else if (actionString.equals("com.zx.huaxia.im.sendmsg")) {

                    // Acts only when the content parses to a URI whose scheme, host and path equal
                    // the three literals and whose "id" query parameter is non-empty. The display
                    // name is the local contact's all_name, falling back to the login user name. A
                    // missing content extra makes Uri.parse throw, and that lands in the catch
                    // below.
                    try {
                        String content = intent.getStringExtra("content");
                        Uri uri = Uri.parse(content);
                        if ("zxmobileoa".equals(uri.getScheme()) && "zoom".equals(uri.getHost()) && "/join".equals(uri.getPath())) {
                            String id = uri.getQueryParameter("id");
                            if (!TextUtils.isEmpty(id)) {
                                Contact myContact = new ContactDao(ParMainActivity.this
                                        .getApplicationContext()).queryUserIdData(Constants.loginInfo.userID);
                                String userName = myContact != null ? myContact.all_name : Constants.loginInfo.userName;
                                joinMeeting(id, userName, "", "");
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
     * Compares the saved yyyyMMddHHmmss stamp, or GlobalPamas.DEFALUT_TIME when none is saved,
     * with now via DateUtil.isSameDay, and runs the copy task only on a different day. A stamp
     * that does not match the pattern throws ParseException to the caller. This method does not
     * store a new stamp itself.
     */
    public void updateContact() throws ParseException {
        String update_contact_time = getSaveStringData("update_contact_time", GlobalPamas.DEFALUT_TIME);
        Date save_time;
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
        save_time = sdf1.parse(update_contact_time);
        Date now_time = new Date(System.currentTimeMillis());
        if (DateUtil.isSameDay(save_time, now_time)) {
            Log.log(TAG, "上次更新时间为：" + update_contact_time + "，在同一天无需更新");
        } else {
            updateContactTask();
        }
    }

    /**
     * Rebuilds the contact tables through a scratch database. Contact.db is deleted and recreated
     * by the helper. The main database file is attached as DB1, Contact and Department are copied
     * into the scratch file, DB1 is detached, and UpdateContactDeptThread2.update runs. Then DB1
     * is attached again, its two tables are emptied and their sqlite_sequence rows removed, the
     * scratch rows are copied back, and the scratch file is deleted. The work runs on the
     * AsyncTask background thread.
     */
    @SuppressLint("StaticFieldLeak")
    private void updateContactTask() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Boolean doInBackground(Void... params) {
                Log.log(TAG, "updateContact()...start");
                //删除旧数据，写入新数据
                deleteDatabase("Contact.db");
                ContactSQLiteOpenHelper contactSQLiteOpenHelper = ContactSQLiteOpenHelper.getInstance(ParMainActivity.this);
                File dataFile = getDatabasePath("HuaXiaMobileOA.db");
                SQLiteDatabase db = contactSQLiteOpenHelper.getWritableDatabase();
                db.execSQL(String.format("ATTACH DATABASE '%s' AS %s", dataFile.getPath(), "DB1"));
                // One column list serves both directions: the first %s is the target and the
                // second the source, so the same string copies DB1 into the scratch file and later
                // copies it back. Columns not listed are left to their defaults in the target.
                String insertContact = "INSERT INTO %s " +
                        "(\"updateTime\", \"address\", \"fullName\", \"userIcon\", \"userIconBig\", \"birthday\", \"deleteTime\"" +
                        ", \"deptName\", \"email\", \"firstName\", \"title\", \"workPhone\", \"sign\", \"fullPinYinName\", \"person_code_mdm\"" +
                        ", \"lastName\", \"phone\", \"orderby\", \"jobLevel\", \"isDelete\", \"userID\", \"status\", \"gender\", \"deptID\"" +
                        ", \"unavailable\", \"zx_id\") " +
                        "SELECT " +
                        "\"updateTime\", \"address\", \"fullName\", \"userIcon\", \"userIconBig\", \"birthday\", \"deleteTime\"" +
                        ", \"deptName\", \"email\", \"firstName\", \"title\", \"workPhone\", \"sign\", \"fullPinYinName\", \"person_code_mdm\"" +
                        ", \"lastName\", \"phone\", \"orderby\", \"jobLevel\", \"isDelete\", \"userID\", \"status\", \"gender\", \"deptID\"" +
                        ", \"unavailable\", \"zx_id\" FROM %s";
                db.execSQL(String.format(insertContact, "Contact", "DB1.Contact"));
                String insertDepartment = "INSERT INTO %s " +
                        "(\"deptID\",\"deptName\",\"parentID\",\"isDelete\",\"orderly\") " +
                        "SELECT \"deptID\",\"deptName\",\"parentID\",\"isDelete\",\"orderly\" FROM %s";
                db.execSQL(String.format(insertDepartment, "Department", "DB1.Department"));
                // Detached before update() so the scratch database is not attached to the main
                // file while UpdateContactDeptThread2 runs.
                db.execSQL(String.format("DETACH DATABASE '%s'", "DB1"));
                UpdateContactDeptThread2 updateContactDeptThread2 = new UpdateContactDeptThread2(getApplicationContext());
                updateContactDeptThread2.update();

                db.execSQL(String.format("ATTACH DATABASE '%s' AS %s", dataFile.getPath(), "DB1"));
                db.execSQL(String.format("DELETE FROM %s", "DB1.Contact"));
                // Deleting the sequence rows resets the AUTOINCREMENT counters of the emptied
                // tables before the rows are re-inserted.
                db.execSQL(String.format("DELETE FROM %s.sqlite_sequence WHERE name = '%s'", "DB1", "Contact"));
                db.execSQL(String.format("DELETE FROM %s", "DB1.Department"));
                db.execSQL(String.format("DELETE FROM %s.sqlite_sequence WHERE name = '%s'", "DB1", "Department"));

                db.execSQL(String.format(insertContact, "DB1.Contact", "Contact"));
                db.execSQL(String.format(insertDepartment, "DB1.Department", "Department"));
                db.execSQL(String.format("DETACH DATABASE '%s'", "DB1"));
                db.close();
                contactSQLiteOpenHelper.myClose();

                // The scratch copy is dropped only after both the database and the helper are
                // closed.
                deleteDatabase("Contact.db");
                updateContactDeptThread2.updateCommon();
                Log.log(TAG, "updateContact()...end");
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (layout_update.getVisibility() == View.VISIBLE) {
                    layout_update.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            layout_update.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Saved value 0 follows the system locale, so a language code containing "en" sends 2 and
     * anything else sends 1. Saved values 1 and 2 are passed straight through, and any other value
     * leaves the IM language unchanged.
     */
    private void setIMLanguage() {
        // IM 语言：1 中文，2 英文
        int language = getSaveIntData("Language", 0);
        switch (language) {
            case 0:
                Locale locale = getResources().getConfiguration().locale;
                String lang = locale.getLanguage();
                if (lang.contains("en")) {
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
        }
    }

    /**
     * 设置主页icon
     */
    private void setMessageTagBg(boolean check) {
        Drawable drawable;
        if (check) {
            drawable = res.getDrawable(R.drawable.message_selected);
            btn_main_message.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            btn_main_message.setTextColor(res.getColor(R.color.textlight));
        } else {
            drawable = res.getDrawable(R.drawable.message_normal);
            btn_main_message.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            btn_main_message.setTextColor(res.getColor(R.color.texthint));
        }
    }

    /**
     * Like the other three tab painters, this swaps between a selected icon with textlight and a
     * normal icon with texthint. Each initFragment method calls all four so that exactly one tab
     * looks selected.
     */
    private void setCmslistTagBg(boolean check) {
        Drawable drawable;
        if (check) {
            drawable = res.getDrawable(R.drawable.cmslist_selected);
            btn_main_cmslist.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            btn_main_cmslist.setTextColor(res.getColor(R.color.textlight));
        } else {
            drawable = res.getDrawable(R.drawable.cmslist_normal);
            btn_main_cmslist.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            btn_main_cmslist.setTextColor(res.getColor(R.color.texthint));
        }
    }

    private void setZXTagBg(boolean check) {
        Drawable drawable;
        if (check) {
            drawable = res.getDrawable(R.drawable.im_selected);
            btn_main_im.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            btn_main_im.setTextColor(res.getColor(R.color.textlight));
        } else {
            drawable = res.getDrawable(R.drawable.im_normal);
            btn_main_im.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            btn_main_im.setTextColor(res.getColor(R.color.texthint));
        }
    }

    /**
     * Unlike the others, this one also resets the button text to fourth_title in both states.
     */
    private void setSIXTagBg(boolean check) {
        Drawable drawable;
        if (check) {
            drawable = res.getDrawable(R.drawable.my_selected);
            btn_main_my.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            btn_main_my.setText(R.string.fourth_title);
            btn_main_my.setTextColor(res.getColor(R.color.textlight));
        } else {
            drawable = res.getDrawable(R.drawable.my_normal);
            btn_main_my.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            btn_main_my.setText(R.string.fourth_title);
            btn_main_my.setTextColor(res.getColor(R.color.texthint));
        }
    }

    /**
     * Shows the cmslist web tab. On first use the URL, title, typeID and pass_isHome are written
     * onto the activity's own intent just before the WebViewFragment is created. The message tab
     * writes the same keys, so the intent holds whichever was written last. Later visits call
     * refreshWeb to reload the URL.
     */
    private void initFragmentCmslist() {
        getSettings();
        index = 0;
        FragmentTransaction ft = fm.beginTransaction();

        if (fragment_cmslist == null) {
            getIntent().putExtra("gotoURL", GlobalPamas.Cmslist_URL);
            getIntent().putExtra("title", "公告");
            getIntent().putExtra("typeID", 101);
            getIntent().putExtra("pass_isHome", true);
            fragment_cmslist = new WebViewFragment();
            ft.add(R.id.fl_main, fragment_cmslist);
        } else {
            fragment_cmslist.refreshWeb(GlobalPamas.Cmslist_URL);
        }
        // hideFragment hides every fragment created so far, this one included; the show that
        // follows in the same transaction leaves it visible.
        hideFragment(ft);
        ft.show(fragment_cmslist);
        ft.commit();
        setCmslistTagBg(true);
        setMessageTagBg(false);
        setZXTagBg(false);
        setSIXTagBg(false);

    }

    /**
     * Same flow as initFragmentCmslist, with the message URL and index 1. This is the default tab
     * chosen by initData.
     */
    private void initFragmentMessage() {
        getSettings();
        index = 1;
        FragmentTransaction ft = fm.beginTransaction();

        if (fragment_message == null) {
            getIntent().putExtra("gotoURL", GlobalPamas.Message_URL);
            getIntent().putExtra("title", "待办待阅");
            getIntent().putExtra("typeID", 101);
            getIntent().putExtra("pass_isHome", true);
            fragment_message = new WebViewFragment();
            ft.add(R.id.fl_main, fragment_message);
        } else {
            fragment_message.refreshWeb(GlobalPamas.Message_URL);
        }
        hideFragment(ft);
        ft.show(fragment_message);
        ft.commit();
        setMessageTagBg(true);
        setCmslistTagBg(false);
        setZXTagBg(false);
        setSIXTagBg(false);

    }

    /**
     * The conversation fragment is created once and is only shown on later visits, with no reload.
     */
    private void initFragmentZX() {
        getSettings();
        index = 2;
        FragmentTransaction ft = fm.beginTransaction();
        if (fragmentConversation == null) {
            fragmentConversation = new ConversationFragment();
            ft.add(R.id.fl_main, fragmentConversation);
        }
        hideFragment(ft);
        ft.show(fragmentConversation);
        ft.commit();

        setZXTagBg(true);
        setCmslistTagBg(false);
        setMessageTagBg(false);
        setSIXTagBg(false);
    }


    private void initFragmentMe() {
        getSettings();
        index = 3;
        FragmentTransaction ft = fm.beginTransaction();
        if (fragmentMy == null) {
            fragmentMy = new FragmentMy();
            ft.add(R.id.fl_main, fragmentMy);
        }
        hideFragment(ft);
        ft.show(fragmentMy);
        // The only tab switch using commitAllowingStateLoss, so it does not throw when it runs
        // after the activity state has been saved.
        ft.commitAllowingStateLoss();

        setSIXTagBg(true);
        setCmslistTagBg(false);
        setMessageTagBg(false);
        setZXTagBg(false);
    }

    /**
     * Null checks are needed because each fragment is created only the first time its tab opens.
     */
    private void hideFragment(FragmentTransaction ft) {
        if (fragment_cmslist != null) {
            ft.hide(fragment_cmslist);
        }
        if (fragment_message != null) {
            ft.hide(fragment_message);
        }
        if (fragmentConversation != null) {
            ft.hide(fragmentConversation);
        }
        if (fragmentMy != null) {
            ft.hide(fragmentMy);
        }
    }

    private void init() {
        res = getResources();
        // MessageReceiver is only created here; it is registered in onResume.
        receiver = new MessageReceiver();
        userID = LoginInfo.getCurrentUserID(this);
        saveData("wel", true);
    }

    private void initView() {
        ll_main_cmslist = (LinearLayout) findViewById(R.id.ll_main_cmslist);
        ll_main_message = (LinearLayout) findViewById(R.id.ll_main_message);
        ll_main_im = (RelativeLayout) findViewById(R.id.ll_main_im);
        btn_main_cmslist = (Button) findViewById(R.id.btn_main_cmslist);
        btn_main_message = (Button) findViewById(R.id.btn_main_message);
        btn_main_im = (Button) findViewById(R.id.btn_main_im);
        btn_main_my = (Button) findViewById(R.id.btn_main_my);
        tv_im_unread = (TextView) findViewById(R.id.tv_im_unread);
        ll_main_my = (RelativeLayout) findViewById(R.id.ll_main_my);

        rg_main = (LinearLayout) findViewById(R.id.rg_main);
        // Registers a one-shot layout listener on the tab bar; the height is only known after
        // layout.
        getScrHeight();
        layout_update = (LinearLayout) findViewById(R.id.layout_update);
        // The progress animation starts right away; the update overlay stays visible until the
        // contact task fades it out or a tab click hides it.
        AnimationDrawable animation = (AnimationDrawable) ((ImageView) (findViewById(R.id.iv_update_progress))).getBackground();
        animation.start();
    }

    /**
     * A non-null GlobalPamas.filePaths marks a launch for sharing. It opens the conversation tab
     * and, if the list is non-empty, ShareActivity with the paths; an empty list shows a toast
     * instead. The list is then cleared so it is not handled again. Otherwise SCHEME is cleared,
     * the user's department id is recorded for the shake check, and the message tab opens.
     */
    private void initData() {
        ArrayList<String> filePaths = GlobalPamas.filePaths;
        if (filePaths != null) {
            initFragmentZX();
            if (filePaths.size() > 0) {
                Intent intent = new Intent(this, ShareActivity.class);
                intent.putStringArrayListExtra("shareInfoIntent", filePaths);
                startActivity(intent);
            } else {
                Toast.makeText(this.app, getString(R.string.htmlview_sign_defeat), Toast.LENGTH_SHORT)
                        .show();
            }
            GlobalPamas.filePaths = null;
        } else {
            GlobalPamas.SCHEME = null;
            Contact contact = new ContactDao(this).queryUserIdData(userID);
            if (contact != null) {
                GlobalPamas.userDeptID = contact.dept_id;
            }
            initFragmentMessage();
        }
    }

    /**
     * 获得Intent数据
     */

    public void getIntentData() {
        // When the launch came from a notification, the saved int under that tag is reset to 0 and
        // isNotification is set.
        String key = getIntent().getStringExtra("Notification_TAG");
        Log.log(TAG, "通知栏跳转过来" + key);
        if (key != null) {
            int i = 0;
            saveData(key, i);
            i = getSaveIntData(key, i);
            isNotification = true;
        } else {
            isNotification = false;
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        ll_main_cmslist.setOnClickListener(this);
        ll_main_im.setOnClickListener(this);
        ll_main_message.setOnClickListener(this);
        ll_main_my.setOnClickListener(this);
    }

    private long preMillis = 0;
    private int preMainRes = 0;

    /**
     * Debounces tab taps: the same tab within 1000 ms or a different tab within 400 ms is ignored.
     * With a tap on A at 0 ms, a tap on B at 300 ms is dropped, B at 450 ms is accepted, and A
     * again at 900 ms is dropped. Any accepted tap hides the update overlay. The time and id are
     * stored after the switch.
     */
    @Override
    public void onClick(View v) {
        long currentMillis = SystemClock.elapsedRealtime();
        if (preMainRes == v.getId()) {
            if (currentMillis - preMillis < 1000) {
                return;
            }
        } else {
            if (currentMillis - preMillis < 400) {
                return;
            }
        }
        layout_update.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.ll_main_im:
                initFragmentZX();
                break;
            case R.id.ll_main_cmslist:
                initFragmentCmslist();
                break;
            case R.id.ll_main_message:
                initFragmentMessage();
                break;
            case R.id.ll_main_my:
                initFragmentMe();

                break;
            default:
                break;
        }
        preMainRes = v.getId();
        preMillis = SystemClock.elapsedRealtime();
    }

    /**
     * The listener removes itself before reading the height, so GlobalPamas.bg_heignt is stored
     * once. Below SDK 16 the older removal method is used.
     */
    private void getScrHeight() {
        rg_main.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        // 防止调用多次
                        if (Utils.getAndroidSDKVersion() < 16) {
                            rg_main.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        } else {
                            rg_main.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        GlobalPamas.bg_heignt = rg_main.getHeight();
                        rg_main.invalidate();
                    }
                });
    }

    /**
     * 消息监听
     */
    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (index == 0) {

                initFragmentCmslist();
            }
        }
    }

    /**
     * Recomputes the unread label and badge from IMManager, using the same 0 / "99+" rules as
     * ContactReceiver but without saving the count. It registers MessageReceiver on every resume,
     * which must stay paired with the unregister in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int unReadCount = mIMmanager.getUnReadCount(app);
        if (unReadCount == 0) {
            tv_im_unread.setVisibility(View.GONE);
            Utils.setBadgeNum(app, 0);
        } else {
            if (unReadCount > 99) {
                tv_im_unread.setText("99+");
            } else {
                tv_im_unread.setText(unReadCount + "");
            }
            tv_im_unread.setVisibility(View.VISIBLE);
            Utils.setBadgeNum(app, unReadCount);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_message_receiver");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        if (sensorManager != null) {
            sensorManager.registerListener(sensorEventListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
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
     * The back key always opens the exit dialog and consumes the event, so this screen is never
     * closed directly by back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the last common-update time saved for this user, or the fixed default string, to
     * getUpdateCommon. On success the new time is saved and each entry from commonDao.oldCommon is
     * posted. Every successful post updates that row through updateDate. Error callbacks only
     * defer to the superclass.
     */
    public void getCommon() {
        commonDao = new CommonDao(this);
        commonDao.queryLoginBool();
        String update_common_time = getSaveStringData("value" + userID, "20150129181818");

        new ContactsCommonLogic(this) {

            @Override
            public void requestUpdateOk(String update_common_time) {
                super.requestUpdateOk(update_common_time);
                saveData("value" + userID, update_common_time);
                List<Common> list = new ArrayList<Common>();
                list = commonDao.oldCommon();
                if (list != null) {
                    for (Common common : list) {
                        postCommon(common);
                    }
                }
            }

            @Override
            public void requestUpdateError(RequestBaseResult result) {
                super.requestUpdateError(result);
            }

            @Override
            public void requestPostError(RequestBaseResult result) {
                super.requestPostError(result);
            }

            @Override
            public void requestPostOk(Common common) {
                super.requestPostOk(common);
                commonDao.updateDate(common);
            }
        }.getUpdateCommon(update_common_time);

    }

    /**
     * APP主页显示拨号提示框
     *
     * @param Mobile
     */
    public void showDialogPhone(final String Mobile) {
        showAlertDialog(false, null, getString(R.string.text_boda) + "\uFF1A" + Mobile,
                new String[]{getString(R.string.text_cancel),
                        getString(R.string.text_ok)},
                new CustomAlertDialog.DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {
                    }

                    @Override
                    public void negativeButtonClick() {

                    }

                    @Override
                    public void neutralButtonClick() {
                        // Without CALL_PHONE the permission is requested under code 1 and nothing
                        // is dialed. onRequestPermissionsResult has no branch for code 1, so the
                        // user has to tap again once it is granted.
                        if (ActivityCompat.checkSelfPermission(ParMainActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ParMainActivity.this,
                                    new String[]{Manifest.permission.CALL_PHONE},
                                    1);
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + Mobile);
                        intent.setData(data);
                        startActivity(intent);

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 在onDestory方法中取消注册
    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up: the ContactReceiver registration, the IM login (failures
        // are caught and printed), image loads tagged IMTAG and the account-check timer.
        super.onDestroy();
        unregisterReceiver(contactReceiver);
        try {
            IMManager.getInstance().imLogout(Constants.loginInfo.userName, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageDownloadLogic.cancelRequest(IMTAG);
        stopSyncCalendarTimer();
    }

    /**
     * Runs the SettingLogic request. On success it asks the conversation fragment to log in, but
     * only if that tab has been opened; errors go through dealErrorMsg with the text_tishi title.
     */
    public void isLogin() {
        new SettingLogic() {

            @Override
            public void updateUIBySucess(SettingsResult result) {
                if (fragmentConversation != null) {
                    fragmentConversation.login_app(null);
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                dealErrorMsg(getString(R.string.text_tishi), result, false);
            }
        }.get();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For storage the settings prompt appears only on API 23+ when the first result is a
        // denial and no rationale should be shown, which is the state after the user chose not to
        // be asked again. An ordinary denial shows nothing.
        if (requestCode == REQUEST_CODE_PERMISSION_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                askForPermission("请允许移动办公访问内部存储");
            }
        } else if (requestCode == REQUEST_CODE_PERMISSION_ZX) {
            // Any denial in the phone/camera/audio batch shows the settings prompt. Otherwise the
            // IM manager and its language are set up again, now with the permissions in place.
            if (!hasAllPermissionsGranted(grantResults)) {
                askForPermission("应用缺少必要的权限！请在应用详情页面点击\"权限\"，打开所需要的权限。");
            } else {
                mIMmanager = IMManager.getInstance();
                mIMmanager.initIMManager(this, Constants.loginInfo.userName, "", ParMainActivity.class);
                setIMLanguage();
            }
        }
    }

    /**
     * An empty results array, as delivered when a request is interrupted, counts as all granted
     * because the loop finds no denial.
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
     * The neutral callback opens this app's details page in system settings through a package:
     * URI, where the user can grant permissions by hand.
     */
    private void askForPermission(String tip) {
        showAlertDialog(false, getString(R.string.text_tishi), tip,
                new String[]{getString(R.string.text_cancel), "去设置"}, new CustomAlertDialog.DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {

                    }

                    @Override
                    public void negativeButtonClick() {
                    }

                    @Override
                    public void neutralButtonClick() {
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
    }

    private Timer syncCalendarTimer;

    /**
     * Cancels any earlier timer so that only one schedule exists. The first check runs after
     * 900000 ms (15 minutes) and then every 15 minutes, on the Timer's own thread rather than the
     * main thread.
     */
    private void startSyncCalendarTimer() {
        if (syncCalendarTimer != null) {
            syncCalendarTimer.cancel();
        }
        syncCalendarTimer = new Timer();
        TimerTask checkTask = new TimerTask() {
            public void run() {
                new MyAccountManager().checkSystemAccount(ParMainActivity.this);
            }
        };
        syncCalendarTimer.schedule(checkTask, 900000, 900000);
    }

    /**
     * Only cancels the timer; the field keeps the cancelled instance.
     */
    private void stopSyncCalendarTimer() {
        if (syncCalendarTimer != null) {
            syncCalendarTimer.cancel();
        }
    }

    /**
     * Runs the contact search for GlobalPamas.key off the main thread and stops at the first
     * result whose id matches. It clears that position in map_search and, if the row is on screen,
     * sends the row's add icon to handler2. Position 12 with first visible row 10 means child 2; a
     * row scrolled off screen gives null and no message.
     */
    class SerchThread extends Thread {
        private int id;

        public SerchThread(int id) {
            this.id = id;
        }

        @Override
        public void run() {
            super.run();
            ContactDao contactDao = new ContactDao(ParMainActivity.this);
            List<Contact> contacts = contactDao.getContactSearchResultPerson(GlobalPamas.key);
            for (int i = 0; i < contacts.size(); i++) {
                if (id == contacts.get(i).id) {
                    GlobalPamas.map_search.put(i, false);
                    final int position = i;
                    View itemView = GlobalPamas.Lv_search.getChildAt(position - GlobalPamas.Lv_search.getFirstVisiblePosition());
                    if (null != itemView) {
                        ImageView iv_add_contact = (ImageView) itemView.findViewById(R.id.iv_add_contact);
                        Message msg = handler2.obtainMessage();
                        msg.obj = iv_add_contact;
                        handler2.sendMessage(msg);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Created during activity construction on the main thread, so its callback runs there and can
     * safely change the icon that SerchThread sends.
     */
    Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ImageView iv = (ImageView) msg.obj;
            if (iv != null) {
                iv.setImageResource(R.drawable.bt_choose_f);
            }
            return true;
        }
    });

    /**
     * Samples closer than 50 ms to the last accepted one are dropped, and that time is only
     * updated for accepted samples.
     */
    private static final int UPTATE_INTERVAL_TIME = 50;
    private long lastUpdateTime;
    private float lastX;
    private float lastY;
    private float lastZ;

    int medumValue = 16;
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            long currentUpdateTime = System.currentTimeMillis();
            long timeInterval = currentUpdateTime - lastUpdateTime;
            if (timeInterval < UPTATE_INTERVAL_TIME) {
                return;
            }
            lastUpdateTime = currentUpdateTime;
            // 传感器信息改变时执行该方法
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;
            lastX = x;
            lastY = y;
            lastZ = z;
            if (!(Math.abs(deltaX) > 15 || Math.abs(deltaY) > 15)) {
                return;
            }
            Log.log(TAG, "SamLee" + deltaX + "@@@" + deltaY + "@@@" + deltaZ);
            if (index != 2 || GlobalPamas.is_search_on || GlobalPamas.changeId == 1 || GlobalPamas.deptID == GlobalPamas.userDeptID) {
                return;
            }
            GlobalPamas.scroll_position = 0;
            vibrator.vibrate(500);
            Message msg = new Message();
            msg.what = SENSOR_SHAKE;
            handler.sendMessage(msg);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Returns true for every message, SENSOR_SHAKE included, so each one is treated as handled
     * here.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            }
            return true;
        }
    });

    private void connectHMS() {
    }

}
