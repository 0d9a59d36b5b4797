/*
 * Builds the settings screen: it shows or hides rows by the configured company code, routes every
 * row tap through one shared click listener, and hosts a right-hand drawer for message-alert
 * settings. Long jobs run on background threads and report back through mHandler using integer
 * what codes; the handler switches dialogs and starts follow-up work on the main thread. Updating
 * contacts is a chain: isAll checks the server version, then the zip is either downloaded or
 * reused locally, ziprunnable rebuilds the Contact and Dept tables from it, and message 106 then
 * starts UpdateContactDeptThread. The two toggles flip their flag and icon before the change is
 * sent, so the flag always holds the state being requested.
 */
package com.dordator.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.Logic.ContactAllLogic;
import com.dordator.android.Logic.MyProfileUpdateLogic;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.DeptDao;
import com.dordator.android.dbDao.MessageOperateDao;
import com.dordator.android.dbDao.UnreadMessageOperateDao;
import com.dordator.android.fragment.FragmentSlidingRightSetting;
import com.dordator.android.model.ContactsJsonParseEntity;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.HttpUtils;
import com.dordator.android.utility.UpdateContactDeptThread;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.CustomAlertDialog;
import com.google.gson.Gson;
import com.j256.ormlite.table.TableUtils;
import com.mirero.ecloud.manager.IMManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * @Description: 设置界面
 */
@SuppressLint("RtlHardcoded")
public class MySetActivity extends BaseFragmentActivity {

    private LinearLayout l_back;
    private LinearLayout messageBtn;

    private LinearLayout clearAll;
    private LinearLayout clearFile;
    private LinearLayout safetyset;
    private LinearLayout language;
    private LinearLayout updateAddress;
    private LinearLayout set_font_scale;
    private LinearLayout changePassword;

    // 信息同步开关
    private RelativeLayout zx_synchronization;
    private ImageView synchronization_lock;
    /**
     * Mirrors IMManager.getMsgSys() == 1 at startup; the click handler flips it and the icon
     * together before calling setMsgSys.
     */
    private boolean is_synchronization = false;

    // 华信IM
    private RelativeLayout hx_im_open;
    private ImageView hx_im_lock;
    /**
     * Loaded from saved data under "is_open_hxIM" and flipped before setHXIM runs, so the success
     * callback saves the new value and the error callback has to flip it back.
     */
    private boolean is_open_hxIM = false;
    private LinearLayout clearZX;  //清除缓存

    /**
     * Created anew by open() on each open and read by onDrawerClosed to refresh its settings.
     */
    private FragmentSlidingRightSetting settingFragment;
    private DrawerLayout dl_setting;

    /**
     * The company code decides the layout: "5" hides five rows and leaves them without listeners;
     * "1" shows only the IM switch; any other code shows the sync-switch setup, and code "2" also
     * hides the clear-sync-cache row. A row that stays hidden gets no listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        // 设置头部
        isNeedLogin = false;
        ((TextView) findViewById(R.id.head_tv_title)).setText(getString(R.string.setting_title));
        l_back = ((LinearLayout) findViewById(R.id.head_bt_back));
        l_back.setVisibility(View.VISIBLE);
        l_back.setOnClickListener(clickListener);

        messageBtn = (LinearLayout) findViewById(R.id.messageBtn);
        zx_synchronization = (RelativeLayout) findViewById(R.id.zx_synchronization);
        hx_im_open = (RelativeLayout) findViewById(R.id.hx_im_open);
        clearAll = (LinearLayout) findViewById(R.id.clearAll);
        clearZX = (LinearLayout) findViewById(R.id.clearZX);
        clearFile = (LinearLayout) findViewById(R.id.clearFile);
        updateAddress = (LinearLayout) findViewById(R.id.updateAddress);
        safetyset = (LinearLayout) findViewById(R.id.safetyset);
        language = (LinearLayout) findViewById(R.id.language);
        changePassword = (LinearLayout) findViewById(R.id.change_pwd);
        set_font_scale = (LinearLayout) findViewById(R.id.set_font_scale);
        set_font_scale.setOnClickListener(clickListener);
        String pwdUrl = HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().getChangePwdUrl();
        // endsWith is called on the literal, so the row is hidden when the configured URL is "-1"
        // or a suffix of it. Otherwise the row is shown and opens that URL.
        if ("-1".endsWith(pwdUrl)) {
            changePassword.setVisibility(View.GONE);
        } else {
            changePassword.setVisibility(View.VISIBLE);
            changePassword.setOnClickListener(clickListener);
        }

        if (GlobalPamas.COMPANY.equals("5")) {
            messageBtn.setVisibility(View.GONE);
            clearAll.setVisibility(View.GONE);
            clearFile.setVisibility(View.GONE);
            safetyset.setVisibility(View.GONE);
            language.setVisibility(View.GONE);
        } else {

            messageBtn.setOnClickListener(clickListener);
            clearAll.setOnClickListener(clickListener);
            clearFile.setOnClickListener(clickListener);
            safetyset.setOnClickListener(clickListener);
            language.setOnClickListener(clickListener);
        }
        // 读取华信IM是否启用 是：显示我的启用/没启用UI
        if (GlobalPamas.COMPANY.equals("1")) {
            hx_im_open.setVisibility(View.VISIBLE);
            zx_synchronization.setVisibility(View.GONE);
            clearZX.setVisibility(View.GONE);
            hx_im_lock = (ImageView) findViewById(R.id.hx_im_lock);
            is_open_hxIM = getSaveBooleanData("is_open_hxIM", false);
            if (is_open_hxIM)
                hx_im_lock.setBackgroundResource(R.drawable.switch_on);
            else
                hx_im_lock.setBackgroundResource(R.drawable.switch_off);
            hx_im_lock.setOnClickListener(clickListener);
        } else {
            if (GlobalPamas.COMPANY.equals("2")) {
                clearZX.setVisibility(View.GONE);
            }else {
                clearZX.setOnClickListener(clickListener);
            }
            hx_im_open.setVisibility(View.GONE);
            zx_synchronization.setVisibility(View.GONE);
            // The sync switch is wired here even though zx_synchronization is hidden on this
            // branch.
            is_synchronization = (IMManager.getInstance().getMsgSys() == 1) ? true:false;
            synchronization_lock = (ImageView) findViewById(R.id.synchronization_lock);
            if (is_synchronization)
                synchronization_lock.setBackgroundResource(R.drawable.switch_on);
            else
                synchronization_lock.setBackgroundResource(R.drawable.switch_off);
            synchronization_lock.setOnClickListener(clickListener);
        }
        updateAddress.setOnClickListener(clickListener);

        dl_setting = (DrawerLayout) findViewById(R.id.dl_setting);
        // With the drawer locked closed, swiping cannot open it. Only open() opens it, and open()
        // sets settingFragment first.
        dl_setting.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); // 锁定菜单滑动
        // 监听打开状态
        dl_setting.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Lets the drawer's fragment apply or refresh its settings once the drawer is
                // dismissed.
                settingFragment.updateSetting();
            }
        });

    }

    /**
     * One listener serves every row, the back button and both switch images, dispatching on the
     * view id. Rows that onCreate leaves hidden never have it set.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.messageBtn: // 消息提醒
                    open();
                    break;
                case R.id.clearAll: // 清空缓存
                    // The work runs only in neutralButtonClick; the other two callbacks do
                    // nothing. The wait dialog is shown after the thread starts, but it is
                    // dismissed only by the runAll message, which the main looper handles after
                    // this click returns.
                    showAlertDialog(false, null, getString(R.string.setting_dia_clearAll), new String[]{getString(R.string.text_no), getString(R.string.text_yes)}, new CustomAlertDialog.DialogButtonClickListener() {
                        @Override
                        public void positiveButtonClick() {
                        }

                        @Override
                        public void neutralButtonClick() {
                            new Thread(runnableAll).start();
                            showWaitDialog(getString(R.string.setting_dia_clearAll_loading));
                        }

                        @Override
                        public void negativeButtonClick() {
                        }
                    });

                    break;
                case R.id.clearFile: // 清除附件
                    // Same pattern as clearAll, but the thread deletes only the per-user download
                    // folder and reports with runFile.
                    showAlertDialog(false, null, getString(R.string.setting_dia_clearFile), new String[]{getString(R.string.text_no), getString(R.string.text_yes)}, new CustomAlertDialog.DialogButtonClickListener() {
                        @Override
                        public void positiveButtonClick() {
                        }

                        @Override
                        public void neutralButtonClick() {
                            new Thread(runnableFile).start();
                            showWaitDialog(getString(R.string.setting_dia_clearFile_loading));
                        }

                        @Override
                        public void negativeButtonClick() {
                        }
                    });
                    break;
                case R.id.head_bt_back:
                    finish();
                    break;
                case R.id.synchronization_lock: // 信息同步开关监听
                    // Takes effect at once: the icon, the flag and IMManager are changed together,
                    // with no server round trip and nothing to roll back.
                    if (is_synchronization) {
                        synchronization_lock.setBackgroundResource(R.drawable.switch_off);
                        is_synchronization = false;
                        IMManager.getInstance().setMsgSys("0");
                    } else {
                        synchronization_lock.setBackgroundResource(R.drawable.switch_on);
                        is_synchronization = true;
                        IMManager.getInstance().setMsgSys("1");
                    }
                    break;
                case R.id.hx_im_lock: // 开启/关闭华信IM开关监听

                    // Optimistic toggle: the UI changes first and setHXIM sends 0 or 1; if the
                    // request fails, updateUIByError restores the previous icon and flag.
                    if (is_open_hxIM) {
                        hx_im_lock.setBackgroundResource(R.drawable.switch_off);
                        is_open_hxIM = false;
                        // 0没启用 1 启用
                        setHXIM(0);
                    } else {
                        hx_im_lock.setBackgroundResource(R.drawable.switch_on);
                        is_open_hxIM = true;
                        // 0没启用 1 启用
                        setHXIM(1);

                    }

                    break;
                case R.id.updateAddress: // 更新通讯录
                    isAll();
                    break;
                case R.id.change_pwd:
                    //修改密码
                    String toUrl = HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().getChangePwdUrl();
                    // The URL is read again at click time rather than taken from onCreate.
                    // HtmlViewActivity receives it with typeID 101 and the collect flag set.
                    Intent intent = new Intent(MySetActivity.this, HtmlViewActivity.class);
                    intent.putExtra("gotoURL", toUrl);
                    intent.putExtra("typeID", 101);
                    intent.putExtra("boolean_collect", true);
                    startActivity(intent);
                    break;
                case R.id.language:
                    Intent language = new Intent(MySetActivity.this, LanguageActivity.class);
                    startActivity(language);
                    break;
                case R.id.clearZX: //清除华信信息同步缓存
                    // Clears the IM buffers directly on the click thread and confirms with a
                    // toast; no dialog or handler message is involved.
                    IMManager.getInstance().CleanIMBuffer(true, true);
                    Toast.makeText(getApplicationContext(), "华信缓存已清除", Toast.LENGTH_LONG).show();
                    break;
                case R.id.safetyset:
                    Intent safetyset = new Intent(MySetActivity.this, SafetySetActivity.class);
                    startActivity(safetyset);
                    break;
                case R.id.set_font_scale:
                    Intent set_font = new Intent(MySetActivity.this, SetFontActivity.class);
                    startActivity(set_font);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows a blank wait dialog and posts the enable flag through MyProfileUpdateLogic. Each
     * callback dismisses the dialog: the error path reverts the switch and reports a save failure,
     * and the success path keeps it.
     */
    private void setHXIM(int openOrClose) {
        showWaitDialog("");
        new MyProfileUpdateLogic(getApplicationContext()) {

            @Override
            public void updateUIByError(RequestBaseResult requestBaseResult) {
                dismissDialog();
                // Runs after the click handler has already flipped is_open_hxIM, so this inverts
                // it back. For example, turning the switch on sets it to true, and a failure here
                // sets it to false with the off icon.
                if (is_open_hxIM) {
                    hx_im_lock.setBackgroundResource(R.drawable.switch_off);
                    is_open_hxIM = false;

                } else {
                    hx_im_lock.setBackgroundResource(R.drawable.switch_on);
                    is_open_hxIM = true;

                }
                dealErrorMsg(getString(R.string.toast_save_failed), requestBaseResult, false);
            }

            @Override
            public void updateHXIM(String hxHm) {
                super.updateHXIM(hxHm);
                dismissDialog();
                // The state is saved only after the server accepts it, so an app restart reloads
                // the last value the server confirmed.
                saveData("is_open_hxIM", is_open_hxIM);

                Intent intent = new Intent();
                // Broadcasts the change so receivers listening for "com.hx.im.isopen" can react.
                intent.setAction("com.hx.im.isopen");
                sendBroadcast(intent);
            }

        }.setHXIMopen(openOrClose);

    }

    /**
     * A new fragment replaces whatever is in ll_work_right each time, so the drawer never shows
     * settings left over from an earlier open.
     */
    public void open() {
        settingFragment = new FragmentSlidingRightSetting();
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_work_right, settingFragment).commit();
        dl_setting.openDrawer(Gravity.RIGHT);
    }

    public void close() {
        dl_setting.closeDrawer(Gravity.RIGHT);
    }

    /**
     * Depth-first delete: children are emptied before their own delete(), because a directory is
     * removed only once it is empty. The dir passed in is emptied but not itself deleted. A null,
     * missing or non-directory argument does nothing.
     */
    private void deleteCache(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            for (File item : dir.listFiles()) {
                deleteCache(item);
                item.delete();
            }
        }
    }

    /**
     * 删除所有本地推送提醒的内容
     */
    public void deleteNotification() {
        // Both the message table and the unread-message table are cleared, each through its own
        // DAO built on the Application context.
        MessageOperateDao messageOperateDao = new MessageOperateDao(this.getApplication());
        messageOperateDao.deleteNotidication();
        UnreadMessageOperateDao unreadMessageOperateDao = new UnreadMessageOperateDao(this.getApplication());
        unreadMessageOperateDao.deleteNotidication();

    }

    /**
     * 删除缓存文件
     */
    private void deleteFile() {
        // The user name is appended to the cache path as is, so each user's attachments live in
        // their own subfolder, and only the current user's folder is cleared.
        File dir = new File(HttpUtils.getCacheFileDir(MySetActivity.this) + Constants.loginInfo.userName);
        deleteCache(dir);
    }

    /**
     * 更新通讯录
     */
    public void updatedContactorsData() {
        // Starts the same thread that message 106 starts, but reuses the visible wait dialog
        // instead of opening a new one.
        waitDialog.startAnim();
        UpdateContactDeptThread task = new UpdateContactDeptThread(this, mHandler);
        task.start();
    }


    /**
     * The wait dialog opens before versionnum() and stays up through download, unzip and import.
     * Messages 3, 104 and 105 close it, as does versionnumError.
     */
    public void isAll() {
        ContactAllLogic logic = new ContactAllLogic() {

            @Override
            public void versionnumSucess(String zipversion) {
                // Stored on the activity because ziprunnable, which may run later after a
                // download, builds the zip path from it.
                zipName = zipversion;
                File zipfile = new File(Constants.PATH_ALLZIP_DIR + zipName);
                // Any file for another version is cleared before downloading, so the folder holds
                // at most the current zip. If this version is already present, it is imported
                // without downloading again.
                if (!zipfile.exists() || !zipfile.isFile()) {
                    // 本地没有该版本的压缩包：先清空目录再下载
                    Utils.deleteFile(Constants.PATH_ALLZIP_DIR);
                    downloaderAllzip(mHandler, zipversion);
                } else {
                    new Thread(ziprunnable).start();
                }
            }

            @Override
            public void versionnumError(RequestBaseResult requestBaseResult) {
                dismissDialog();
                dealErrorMsg(getString(R.string.text_tishi),
                        requestBaseResult, false);
            }

        };
        showWaitDialog(getString(R.string.text_check_loading));
        logic.versionnum();
    }

    /**
     * Counts from the last import, set by ziprunnable before the table writes. zipcoun is persons
     * plus depts, e.g. 30 depts and 200 persons give 230.
     */
    private int zippersons = 0;
    private int zipdepts = 0;
    private int zipcoun = 0;

    /**
     * Runs off the main thread, either straight from versionnumSucess or after download message 2.
     * Every step reports back as message 106 on success or 104 on any exception, including JSON
     * with no persons or depts list.
     */
    Runnable ziprunnable = new Runnable() {
        @Override
        public void run() {
            String result = "";
            ZipFile zipFile = null;
            ZipInputStream zin = null;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            String filename = Constants.PATH_ALLZIP_DIR + zipName;
            try {
                // The zip is opened twice: ZipInputStream lists the entries, and ZipFile reads
                // each entry's bytes by name.
                zipFile = new ZipFile(filename);
                InputStream in = new BufferedInputStream(new FileInputStream(filename));
                zin = new ZipInputStream(in);
                ZipEntry zipEntry;
                // The bytes of every file entry are appended to one buffer, so the archive is
                // expected to yield a single JSON document. Two files would be concatenated and
                // then fail to parse, which leads to 104.
                while ((zipEntry = zin.getNextEntry()) != null) {
                    if (zipEntry.isDirectory()) {
                        // 文件夹
                    } else {
                        // 文件
                        InputStream inputStream = zipFile.getInputStream(zipEntry);
                        byte[] buffer = new byte[1024];
                        int b;
                        while ((b = inputStream.read(buffer)) != -1) {
                            byteArrayOutputStream.write(buffer, 0, b);
                            byteArrayOutputStream.flush();
                        }
                        inputStream.close();
                    }
                }
                zin.closeEntry();
                // Decoded as UTF-8 before Gson parses the text into persons, depts and a time
                // stamp.
                result = new String(byteArrayOutputStream.toByteArray(), "utf-8");
                byteArrayOutputStream.close();
                Gson gson = new Gson();
                ContactsJsonParseEntity mjData = gson.fromJson(result, ContactsJsonParseEntity.class);
                if (mjData == null || mjData.persons == null || mjData.depts == null) {
                    throw new Exception("empty contacts data");
                }
                // Falls back to building the helper from the Application context when no instance
                // exists yet on this thread's path.
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
                if (databaseHelper == null)
                    databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
                // 先删表再建表，保证每个字段能创建成功
                TableUtils.dropTable(databaseHelper.getConnectionSource(), Contact.class,
                        true);
                TableUtils.dropTable(databaseHelper.getConnectionSource(),
                        Dept.class, true);
                // Dropping and recreating the tables means the import replaces the whole contact
                // and dept data set, rather than merging into existing rows.
                TableUtils.createTableIfNotExists(
                        databaseHelper.getConnectionSource(), Contact.class);
                TableUtils.createTableIfNotExists(
                        databaseHelper.getConnectionSource(), Dept.class);
                zippersons = mjData.persons.size();
                zipdepts = mjData.depts.size();
                zipcoun = zippersons + zipdepts;
                ContactDao contactDao = new ContactDao(getApplicationContext());
                DeptDao deptDao = new DeptDao(getApplicationContext());
                // Depts are passed start 0 and contacts start zipdepts, both with the combined
                // total and mHandler. With 30 depts and 200 persons, that is 0 of 230 and then 30
                // of 230.
                deptDao.addDept2(mjData.depts, 0, zipcoun, mHandler);
                contactDao.addContact2(mjData.persons, zipdepts, zipcoun, mHandler);
                // Saved only after both inserts return, so a failed import keeps the earlier
                // update time.
                saveData("update_contact_time", mjData.time);
                // 106 goes to the main thread, which starts the follow-up contact/dept sync.
                Message msgDone = mHandler.obtainMessage();
                msgDone.what = 106;
                mHandler.sendMessage(msgDone);
            } catch (Exception e) {
                Message msgError = mHandler.obtainMessage();
                msgError.what = 104;
                mHandler.sendMessage(msgError);
                e.printStackTrace();
            } finally {
                // The two streams are closed separately, so a failure closing one still lets the
                // other close.
                try {
                    if (zin != null)
                        zin.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (zipFile != null)
                        zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * Set by versionnumSucess; read by ziprunnable to find the zip under PATH_ALLZIP_DIR.
     */
    public String zipName;

    /**
     * Created on the main thread, so each case runs on the UI thread even when the message comes
     * from ziprunnable, the clear threads or UpdateContactDeptThread.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 显示当前下载进度
                case 103: {
                    // arg1 is used as a percentage and appended after the loading text, e.g. 45
                    // shows as the text followed by "45%".
                    int progress = msg.arg1;
                    waitDialog
                            .updateMessage(getString(R.string.text_up_loading) + progress + "%");
                }
                break;
                // 下载完成
                case 2: {
                    // Once the download finishes, the same import path runs as when the zip was
                    // already present.
                    new Thread(ziprunnable).start();
                }
                break;
                // 下载失败
                case 3: {
                    // Both the shared waitDialog and the base-class dialog are dismissed before
                    // the retry prompt is shown.
                    waitDialog.dismiss();
                    dismissDialog();
                    showConfirmDialog(getString(R.string.setting_dia_updateAddress_error));
                }
                break;
                case 104:// 解析或写入数据库的过程中发生异常，
                    // 显示dialog提示用户重试
                    waitDialog.dismiss();
                    dismissDialog();
                    showConfirmDialog(getString(R.string.setting_dia_updateAddress_error));
                    break;
                case 105:// 更新成功
                    waitDialog.dismiss();
                    dismissDialog();
                    showConfirmDialog(getString(R.string.setting_dia_updateAddress_ok));
                    break;

                // Closes the import dialog, starts the follow-up contact/dept update with the
                // Application context, then opens a fresh loading dialog for it.
                case 106:
                    waitDialog.dismiss();
                    dismissDialog();
                    UpdateContactDeptThread task = new UpdateContactDeptThread(
                            getApplicationContext(), mHandler);
                    task.start();
                    showWaitDialog(getString(R.string.text_msg_loading));
                    break;
                // runAll and runFile are constant final fields, so they can serve as case labels
                // here.
                case runAll: // 清空缓存完成
                    dismissDialog();
                    showConfirmDialog(getString(R.string.setting_dia_clear_ok));
                    break;
                case runFile: // 清除附件完成
                    dismissDialog();
                    showConfirmDialog(getString(R.string.setting_dia_clear_ok));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The what codes for the two clear-done cases in mHandler.
     */
    private final int runAll = 1000;
    private final int runFile = 1001;
    /**
     * Empties the app cache directory and the stored notifications, then signals runAll so the
     * dialog is closed on the main thread.
     */
    Runnable runnableAll = new Runnable() {
        @Override
        public void run() {
            deleteCache(getCacheDir());
            deleteNotification();
            mHandler.sendEmptyMessage(runAll);
        }
    };

    /**
     * Clears only the current user's attachment folder through deleteFile, then signals runFile.
     */
    Runnable runnableFile = new Runnable() {
        @Override
        public void run() {
            deleteFile();
            mHandler.sendEmptyMessage(runFile);
        }
    };

    /**
     * Back closes an open drawer rather than leaving the screen. Otherwise it finishes. In both
     * cases the key is consumed by returning true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dl_setting.isDrawerOpen(Gravity.RIGHT)) {
                close();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resets font scale to 1 in the base context's resources, so scaled text matches the display
     * density.
     */
    private void initFontScale() {
        Configuration configuration = this.getResources()
                .getConfiguration(); // 获取设置对象
        configuration.fontScale = 1;
        // 更新资源配置
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // With fontScale 1, scaledDensity equals density; for example, density 2.0 gives
        // scaledDensity 2.0.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        MySetActivity.this.getBaseContext().getResources()
                .updateConfiguration(configuration, metrics);// 设置缩放比例
    }

}
