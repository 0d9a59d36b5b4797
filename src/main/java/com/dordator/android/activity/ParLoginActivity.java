/*
 * Runs the login screen: it collects a user name and password, checks them, and sends them to
 * LoginLogic (or calls simulate with only the name when Constants.isMoni is set). On success it
 * saves the login record, clears the current-user flag on other stored logins, and fetches the
 * profile. It then asks the server whether contacts need a full archive or an incremental update.
 * Worker threads report progress and completion to mHandler, and most of its end states open
 * ParMainActivity. The shared info record is replaced while the user types, filled by validate and
 * saveLoginInfo, and then published as Constants.loginInfo; zipName is passed from the version
 * callback to the unzip runnable.
 */
package com.dordator.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.Logic.ContactAllLogic;
import com.dordator.android.Logic.DesktopLogic;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.Logic.LoginLogic;
import com.dordator.android.Logic.MyProfileLogic;
import com.dordator.android.Logic.SettingLogic;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.DeptDao;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.model.ContactsJsonParseEntity;
import com.dordator.android.model.GestureLockEntity;
import com.dordator.android.model.MyProfileEntity;
import com.dordator.android.model.response.LoginResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.model.response.SettingsResult;
import com.dordator.android.utility.BitmapCache;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Log;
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
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ParLoginActivity extends BaseActivity {
    private EditText et_username;
    private EditText et_password;
    private CheckBox isAutoLogin;
    private ImageView mImageView;
    /**
     * Login record being edited. getIntentData or checkExist replace it, validate copies the typed
     * name and password into it, and saveLoginInfo completes it with server data.
     */
    private LoginInfo info;
    /**
     * Only set when an avatar has to be downloaded; onDestroy releases it if present.
     */
    private BitmapCache cache;
    private LoginDao loginDao;
    private LinearLayout layout_input;
    private LinearLayout usernameDelete;
    private LinearLayout passwordDelete;
    /**
     * Archive file name returned by versionnumSucess; ziprunnable reads it on a worker thread to
     * build the path under Constants.PATH_ALLZIP_DIR.
     */
    public String zipName;
    public final String TAG = "ParLoginActivity";
    private ImageDownloadLogic idLogic;
    private SettingLogic sLogic;
    private MyProfileLogic mProfileLogic;
    private DesktopLogic workPlatformLogic;
    /**
     * Kept from the login success callback so showDeclarationDialog can pass it to saveLoginInfo
     * and modifiedOtherLoginInfo.
     */
    private LoginResult loginResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_par_login);
        loginDao = new LoginDao(this);
        layout_input = (LinearLayout) findViewById(R.id.layout_input);
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        isAutoLogin = (CheckBox) findViewById(R.id.cb_auto_login);
        mImageView = (ImageView) findViewById(R.id.image_head);
        usernameDelete = (LinearLayout) findViewById(R.id.iv_username);
        passwordDelete = (LinearLayout) findViewById(R.id.iv_password);
        // In isMoni mode the password and auto-login fields are hidden; validate then skips the
        // password check and login calls simulate instead of login.
        if (Constants.isMoni) {
            et_password.setVisibility(View.INVISIBLE);
            isAutoLogin.setVisibility(View.INVISIBLE);
        }
        TextView mpolicy_tv = (TextView) findViewById(R.id.tv_policy);
        mpolicy_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParLoginActivity.this, HtmlViewActivity.class);
                intent.putExtra("gotoURL", GlobalPamas.POLICY_URL);
                intent.putExtra("moduleName", "隐私政策");
                intent.putExtra("isgetsetting", false);
                startActivity(intent);
            }
        });

        setUserNamePasswordListener();
        getIntentData();

        // Resets per-session flags before any login: it enables all switches, removes the stored
        // gesture lock secret so a previous user's lock is not reused, and sets the launcher badge
        // to 0.
        saveData("all_switch", true);
        saveData("all_gesturelock", false);
        getSP().edit().remove("gesturelock").commit();
        isNeedLogin = false;
        Utils.setBadgeNum(getApplicationContext(), 0);
        if (GlobalPamas.SCHEME != null) {
            final Uri uri = GlobalPamas.SCHEME;
            String path = uri.getPath();
            // Lower-casing first means a deep link with path "/Zoom" or "/ZOOM" also opens the
            // meeting-name prompt; any other path ignores the scheme.
            if (path != null && path.toLowerCase().equals("/zoom")) {
                createETAlertDialog(false, true,getString(R.string.text_joinMeeting),
                        getString(R.string.text_etMeetingName), new String[]{getString(R.string.text_cancel), getString(R.string.text_ok)},
                        new CustomAlertDialog.DialogETButtonClickListener() {
                            @Override
                            public void etnegativeButtonClick(String etTxt) {
                                selectmeeting(uri, etTxt);
                            }

                            @Override
                            public void etpositiveButtonClick(String etTxt) {

                            }

                            @Override
                            public void etneutralButtonClick(String etTxt) {
                                selectmeeting(uri, etTxt);
                            }
                        });
            }
        }
        // Runs after the layout and listeners are set up, so the permission prompt appears over a
        // ready screen.
        checkMyPermission();

    }

    /**
     * 检查动态权限
     */
    private void checkMyPermission(){
        // Requests both permissions together, with request code 1, when either one is missing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
                String[] permissionss = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
                // 没有权限，申请权限。
                ActivityCompat.requestPermissions(this, permissionss, 1);
            }
    }
    /**
     * Reads action and id from the deep-link query. Only action "start" calls startMeeting, also
     * passing uid and token. Any other value, or no action, joins instead; for example
     * "?action=join&id=123" gives joinMeeting("123", name, "", ""). SCHEME is cleared at the end
     * so the same link is not handled twice.
     */
    public void selectmeeting(Uri uri, String etTxt) {
        String action = uri.getQueryParameter("action");
        String zoomid = uri.getQueryParameter("id");
        com.dordator.android.utility.Log.log(TAG, "ZOOM会议action=" + action + ",id=" + zoomid);
        if ("start".equals(action)) {
            startMeeting(uri.getQueryParameter("uid"), uri.getQueryParameter("token"), zoomid, etTxt, "");
        } else {
            joinMeeting(zoomid, etTxt, "", "");
        }
        GlobalPamas.SCHEME = null;
    }

    /**
     * While a field has focus, its clear button is shown only if the field has text; losing focus
     * always hides it. The name watcher also calls checkExist, so the avatar follows the typed
     * name.
     */
    public void setUserNamePasswordListener() {
        et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (et_username.getText().toString().length() > 0) {
                        usernameDelete.setVisibility(View.VISIBLE);
                    }
                    et_username.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (et_username.getText().toString().length() > 0) {
                                usernameDelete.setVisibility(View.VISIBLE);
                            } else {
                                usernameDelete.setVisibility(View.GONE);
                            }
                            // Each edit looks up a stored login by the trimmed name and replaces
                            // info with it, or with an empty record if none matches.
                            checkExist(et_username.getText().toString().trim());
                        }
                    });
                } else {
                    usernameDelete.setVisibility(View.GONE);
                }
            }
        });
        et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (et_password.getText().toString().length() > 0) {
                        passwordDelete.setVisibility(View.VISIBLE);
                    }
                    et_password.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (et_password.getText().toString().length() > 0) {
                                passwordDelete.setVisibility(View.VISIBLE);
                            } else {
                                passwordDelete.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    passwordDelete.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A LoginInfo passed as the "LoginUser" extra pre-fills the name and avatar. Without it, info
     * starts empty so validate can still write into it.
     */
    public void getIntentData() {
        info = (LoginInfo) getIntent().getSerializableExtra("LoginUser");
        Log.log(TAG, "登录者信息" + info);
        if (info == null) {
            info = new LoginInfo();
        } else {
            et_username.setText(info.userName);
            loadHeadIcon(false, info.userIcon);
        }
    }

    /**
     * An unknown name gets a fresh record and the default avatar. A known name loads its avatar
     * with hasNext false, so no settings request follows.
     */
    public void checkExist(String newName) {
        info = loginDao.getLoginUser(newName);
        if (info == null) {
            info = new LoginInfo();
            mImageView.setImageResource(R.drawable.moren);
        } else {
            loadHeadIcon(false, info.userIcon);
        }
    }

    @Override
    protected void onClick(int id) {
        switch (id) {
            case R.id.bt_login:
                if (validate()) {
                    login();
                }
                break;
            case R.id.iv_username:
                if (et_username != null)
                    et_username.setText("");
                break;
            case R.id.iv_password:
                if (et_password != null)
                    et_password.setText("");
                break;
            case R.id.tv_register:
                Intent intent = new Intent(this, HtmlViewActivity.class);
                // When language is 1, "/en" is appended to HELP_URL; any other value opens the
                // plain URL.
                if(GlobalPamas.language == 1){
                    intent.putExtra("gotoURL", GlobalPamas.HELP_URL+"/en");
                } else {
                    intent.putExtra("gotoURL", GlobalPamas.HELP_URL);
                }
                intent.putExtra("moduleName",getString(R.string.text_help));
                intent.putExtra("help", true);
                intent.putExtra("isgetsetting", false);
                startActivity(intent);
                break;
        }
    }

    //数据校验
    private boolean validate() {
        String username = et_username.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            showConfirmDialog(getString(R.string.login_etDia_title), getString(R.string.login_et_user));
            et_username.requestFocus();
            return false;
        }
        // This must run before info.userName is overwritten below. userQuit is called only when a
        // previous name exists and differs from the typed one.
        if (info.userName != null && !username.equals(info.userName)) {
            userQuit();
        }
        info.userName = username;
        if (!Constants.isMoni) {
            String password = et_password.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                showConfirmDialog(getString(R.string.login_etDia_title), getString(R.string.login_et_pwd));
                et_password.requestFocus();
                return false;
            }
            info.userPWD = password;
        }
        return true;
    }

    //登录
    private void login() {

        LoginLogic mLoginLogic = new LoginLogic() {
            @Override
            public void updateUIBySucess(LoginResult result) {
                loginResult = result;
                showDeclarationDialog(loginResult.user_id);
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                dismissDialog();
                dealErrorMsg(getString(R.string.login_dia_error), result, false);
            }
        };
        // The wait dialog is shown before the request; error callbacks or the handler's end states
        // dismiss it.
        showWaitDialog(getString(R.string.login_dia_loading));
        if (Constants.isMoni) {
            info.isAutoLogin = 0;
            mLoginLogic.simulate(info.userName);
        } else {
            info.isAutoLogin = isAutoLogin.isChecked() ? 1 : 0;
            mLoginLogic.login(info);
        }
    }

    /**
     * The comparison is on strings. The default "0" makes the first login for a user store the
     * current message time, and later logins update it only when the new string sorts after the
     * stored one. The stored time is keyed per user id.
     */
    private void showDeclarationDialog(int userID) {
        String lastTime = getSaveStringData("msg_push_time" + userID, "0");
        String nowTime = Utils.getMessageTime();
        if (lastTime.compareTo(nowTime) < 0) {
            saveData("msg_push_time" + userID, nowTime);
        }
        // saveLoginInfo must run first: it sets Constants.loginInfo, which intoMainActivity reads
        // when the contact sync ends.
        saveLoginInfo(loginResult);
        modifiedOtherLoginInfo(loginResult);
        getProfile();
        isAll();
    }

    //获取profile信息
    private void getProfile() {
        // isOpenHx equal to 1 stores true, and any other value stores false. Further steps run
        // only when rn is "1". With an avatar, loadHeadIcon(true) fetches settings after the
        // image; without one, getDashboard is called directly.
        mProfileLogic = new MyProfileLogic(this) {
            @Override
            public void updateUIBySucess(MyProfileEntity result) {

                if(result.isOpenHx == 1){
                    saveData("is_open_hxIM",true);
                }else{
                    saveData("is_open_hxIM",false);
                }
                if (result != null && result.rn != null && result.rn.equals("1")) {
                    GestureLockEntity gestureLock = new GestureLockEntity();
                    // Sets gesturelock_time to -1 on every successful profile, whether or not a
                    // gesture lock follows.
                    saveData("gesturelock_time", -1L);
                    if (result.gesture != null) {
                        gestureLock = result.gesture;
                        saveData("gesturelock", gestureLock.secret_key);
                        // The whole gesture entity is saved as JSON under module_list_lock, and
                        // its secret key separately under gesturelock.
                        saveData("module_list_lock", new Gson().toJson(gestureLock));
                    } else {
                        getSP().edit().remove("gesturelock").commit();
                        getSP().edit().remove("module_list_lock").commit();
                    }
                    saveData("sp_is_login_out", false);
                    if (result.avatar != null && !result.avatar.trim().equals("")) {
                        loadHeadIcon(true, result.avatar);
                    } else {
                        getDashboard();
                    }
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                dismissDialog();
                dealErrorMsg(getString(R.string.login_dia_profile_error), result, false);
            }
        };
        mProfileLogic.profile();
    }

    //加载头像，本地没有缓存时下载并保存；hasNext为true时继续获取设置
    public void loadHeadIcon(final boolean hasNext, final String fileName) {
        final String path = Constants.CACHE_STORE_PATH + fileName;
        File file = new File(path);
        final boolean cacheable = isInsideDir(new File(Constants.CACHE_STORE_PATH), file);
        if (!cacheable || !file.exists()) {
            File dir = new File(Constants.CACHE_STORE_PATH);
            if (!dir.exists() || !dir.isDirectory()) {
                // mkdir creates only the last directory level, so the parent of CACHE_STORE_PATH
                // has to exist already.
                dir.mkdir();
            }
            cache = BitmapCache.getInstance();
            idLogic = new ImageDownloadLogic(cache) {
                @Override
                public void UpdateUIBySucess(Bitmap result) {
                    if (result != null) {
                        // The rounded copy (radius 100) is displayed, but the unrounded bitmap is
                        // the one saved, so later loads round it again.
                        Bitmap roundBitmap = ImageUtils.toRoundCorner(getApplicationContext(), result, 100);
                        mImageView.setImageBitmap(roundBitmap);
                        if (cacheable) {
                            try {
                                ImageUtils.copyImage(result, path);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Both the success and error paths continue to getDashboard when hasNext is
                    // set, so a failed avatar download does not stop the login chain.
                    if (hasNext) {
                        getDashboard();
                    }
                }

                @Override
                public void UpdateUIByError(VolleyError result) {
                    if (hasNext) {
                        getDashboard();
                    }
                }
            };
            idLogic.downloadImage(fileName);
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(Constants.CACHE_STORE_PATH + fileName);
            bitmap = ImageUtils.toRoundCorner(getApplicationContext(), bitmap, 100);
            mImageView.setImageBitmap(bitmap);
            if (hasNext) {
                getDashboard();
            }
        }
    }


    /**
     * The separator is appended so that a sibling such as "/cache2/a" does not count as inside
     * "/cache". Canonical paths resolve ".." and symbolic links before the prefix test, and an
     * IOException returns false, which marks the file as not cacheable.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Called after the avatar step; it only forwards to getSettings.
     */
    public void getDashboard() {
        getSettings();
    }

    //获取Settings信息
    public void getSettings() {
        sLogic = new SettingLogic() {
            @Override
            public void updateUIBySucess(SettingsResult result) {
                Log.log(TAG, "获取设置的数据" + result);
                if (result != null) {
                    result.rn.equals("1");
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                dismissDialog();
                dealErrorMsg(getString(R.string.login_dia_set_error), result, false);
            }
        };
        sLogic.get();
    }

    /**
     * The handler is created in a field initializer, so it is bound to the thread that builds the
     * activity. Messages from ziprunnable, UpdateContactDeptThread and the DAO import calls are
     * therefore handled there. 102 opens a progress dialog at 0%, 103 updates it from arg1, 2
     * starts the unzip thread, and 106 follows a finished import. 2001, 2002, 3, 104 and 105 all
     * open the main screen, while 0 and 1 are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 102:
                    dismissDialog();
                    // The progress text is the upload label plus the percentage, for example label
                    // + "0%", and case 103 then changes it to label + "45%" when arg1 is 45.
                    showWaitDialog(getString(R.string.text_up_loading) + "0%");
                    waitDialog.startAnim();
                    break;
                case 103:
                    int progress = msg.arg1;

                    // The null check is needed because updatedContactorsData sets waitDialog to
                    // null; progress messages are then skipped.
                    if(waitDialog != null){
                        waitDialog.updateMessage(getString(R.string.text_up_loading) + progress + "%");
                    }
                    break;
                case 0:
                    break;
                case 1:
                    break;
                case 2001:
                    intoMainActivity();
                    break;
                case 2002:
                    intoMainActivity();
                    break;
                case 2:
                    new Thread(ziprunnable).start();
                    break;
                case 3:
                    dismissDialog();
                    intoMainActivity();
                    break;
                case 106:
                    dismissDialog();
                    waitDialog.dismiss();
                    // Storing 0 means the next isAll no longer matches version 12, so it takes the
                    // count-based path unless the server returns "-1".
                    saveData("SQLiteDatabase", 0);
                    new UpdateContactDeptThread(getApplicationContext(), mHandler).start();
                    break;
                case 104://更新通讯录zip解压失败
                	dismissDialog();
                	intoMainActivity();
                	break;
                case 105:
                    dismissDialog();
                    intoMainActivity();
                    break;
            }
        }
    };

    /**
     * Sends the saved update_contact_time, or DEFALUT_TIME on first run. A stored version of 12,
     * or a server result of "-1", asks for the archive version. Otherwise the result is read as a
     * count: "1500" shows the progress dialog and then starts the update thread, while a
     * non-numeric result becomes 0 and starts the thread without the dialog.
     */
    public void isAll() {
        final int dbVer = getSaveIntData("SQLiteDatabase", 0);
        ContactAllLogic allLogic = new ContactAllLogic() {
            @Override
            public void isAllSucess(String result) {
                if(dbVer == 12){
                    versionnum();
                }else{
                        if(result.equals("-1")){
                            versionnum();
                        }else{
                            int count = 0;
                            try{
                                count = Integer.parseInt(result);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            if(count > 1000){
                                mHandler.sendEmptyMessage(102);
                            }
                            new UpdateContactDeptThread(getApplicationContext(), mHandler).start();
                        }
                }
            }

            @Override
            public void isAllError(RequestBaseResult result) {
                dismissDialog();
                dealErrorMsg(getString(R.string.text_tishi), result, false);
            }

            @Override
            public void versionnumSucess(String result) {
                // zipName must be set before downloaderAllzip, because ziprunnable builds its path
                // from this field.
                zipName = result;
                if(dbVer == 12){
                    Utils.deleteFile(Constants.PATH_ALLZIP_DIR);
                    downloaderAllzip(mHandler, result);
                }else{
                    // If the archive already exists, it skips the download and starts the update
                    // thread; otherwise the archive directory is deleted and the archive is
                    // downloaded again.
                    File mFile = new File(Constants.PATH_ALLZIP_DIR + zipName);
                    if (mFile.exists() && mFile.isFile()) {
                           updatedContactorsData();
                    } else {
                        Utils.deleteFile(Constants.PATH_ALLZIP_DIR);
                        downloaderAllzip(mHandler, result);
                    }
                }
            }

            @Override
            public void versionnumError(RequestBaseResult result) {
                dismissDialog();
                dealErrorMsg(getString(R.string.text_tishi), result, false);
            }
        };
        allLogic.isAll(getSaveStringData("update_contact_time", GlobalPamas.DEFALUT_TIME));
    }

    /**
     * Clearing waitDialog makes the handler's progress case skip updates for this run.
     */
    public void updatedContactorsData() {
        waitDialog = null;
        new UpdateContactDeptThread(ParLoginActivity.this, mHandler).start();
    }

    /**
     * Progress offsets for the import. Departments count from 0, contacts from zipdepts, and both
     * against zipcoun; for example 300 depts and 2000 persons give a total of 2300, with contacts
     * starting at 300.
     */
    private int zippersons = 0;
    private int zipdepts = 0;
    private int zipcoun = 0;
    // 解压通讯录zip，重建联系人和部门表并导入数据
    Runnable ziprunnable = new Runnable() {
        @Override
        public void run() {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            String zipPath = Constants.PATH_ALLZIP_DIR + zipName;
            ZipFile zipFile = null;
            ZipInputStream zis = null;
            try {
                zipFile = new ZipFile(zipPath);
                InputStream is = new BufferedInputStream(new FileInputStream(zipPath));
                zis = new ZipInputStream(is);
                ZipEntry zipEntry = null;
                while ((zipEntry = zis.getNextEntry()) != null) {
                    if (zipEntry.isDirectory()) {

                    } else {
                        InputStream inputStream = zipFile.getInputStream(zipEntry);
                        byte[] buff = new byte[1024];
                        int read = -1;
                        while ((read = inputStream.read(buff)) != -1) {
                            bos.write(buff, 0, read);
                            bos.flush();
                        }
                        inputStream.close();
                    }
                }
                zis.closeEntry();
                // Bytes from every file entry are joined into one buffer, so the parse only
                // succeeds when the joined UTF-8 text forms a single JSON document.
                String result = new String(bos.toByteArray(), "utf-8");
                bos.close();

                ContactsJsonParseEntity jsonParse = new Gson().fromJson(result, ContactsJsonParseEntity.class);
                // This check runs before any table is dropped, so empty or partial data leaves the
                // existing contacts intact and ends in message 104.
                if (jsonParse == null || jsonParse.persons == null || jsonParse.depts == null) {
                    throw new IOException("empty contacts data");
                }
                
                DatabaseHelper mHelper = DatabaseHelper.getInstance();
                // If no helper exists yet, one is created from the application context.
                if(mHelper == null){
                	mHelper = DatabaseHelper.getInstance(getApplicationContext());
                }
                // Both tables are dropped, with errors ignored, and recreated empty before the
                // import, so the archive replaces all contacts and departments.
                TableUtils.dropTable(mHelper.getConnectionSource(), Contact.class, true);
                TableUtils.dropTable(mHelper.getConnectionSource(), Dept.class, true);
                TableUtils.createTableIfNotExists(mHelper.getConnectionSource(), Contact.class);
                TableUtils.createTableIfNotExists(mHelper.getConnectionSource(), Dept.class);
                zippersons = jsonParse.persons.size();
                zipdepts = jsonParse.depts.size();
                zipcoun = zippersons + zipdepts;
                mHandler.sendEmptyMessage(102);
                ContactDao contactDao = new ContactDao(ParLoginActivity.this);
                DeptDao deptDao = new DeptDao(ParLoginActivity.this);
                // Departments are inserted before contacts; both calls receive mHandler so they
                // can report progress against zipcoun.
                deptDao.addDept2(jsonParse.depts,0,zipcoun,mHandler);
                contactDao.addContact2(jsonParse.persons, zipdepts, zipcoun,mHandler);

                // The sync time is saved only after both inserts return, so a failure keeps the
                // old time for the next isAll.
                saveData("update_contact_time", jsonParse.time);
                Message msg = mHandler.obtainMessage();
                msg.what = 106;
                mHandler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = mHandler.obtainMessage();
                msg.what = 104;
                mHandler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                try {
                    if (zis != null) zis.close();
                } catch (IOException ce) {
                    ce.printStackTrace();
                }
                try {
                    if (zipFile != null) zipFile.close();
                } catch (IOException ce) {
                    ce.printStackTrace();
                }
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down on the background hides the keyboard, but only when some view has focus and
        // a window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 隐藏软件盘
            if (ParLoginActivity.this.getCurrentFocus() != null && ParLoginActivity.this.getCurrentFocus().getWindowToken() != null) {
                hideKeyboard();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        if (cache != null) {
            cache.release();
        }
        super.onDestroy();
    }

    /**
     * Resets global list and scroll positions, the unread count and the logout flag. It starts the
     * IM manager with the name in Constants.loginInfo, then finishes so Back does not return to
     * login.
     */
    private void intoMainActivity() {
        GlobalPamas.deptID = 0;
        GlobalPamas.changeId = 0;
        GlobalPamas.click_position = -1;
        GlobalPamas.scroll_right_position = 0;
        GlobalPamas.scroll_position = 0;
        saveData("unReadCount", 0);
        // 退出登录的标记
        saveData("sp_is_login_out", false);

        IMManager.getInstance().initIMManager(this, Constants.loginInfo.userName, "", ParMainActivity.class);

        startActivity(new Intent(ParLoginActivity.this, ParMainActivity.class));
        finish();

    }



    /**
     * 保存登录信息
     */
    public void saveLoginInfo(LoginResult result) {
        StringBuffer cookiesbuffer = new StringBuffer();
        if (result.cookie != null) {
            for (int i = 0; i < result.cookie.size(); i++) {
                cookiesbuffer.append(result.cookie.get(i).key + "=" + result.cookie.get(i).value);
                cookiesbuffer.append(";");
            }
        }
        info.userID = result.user_id;
        info.userName = result.username;
        info.token = result.access_token;
        info.tokenExpire = result.token_expires_in;
        info.cookie = cookiesbuffer.toString();
        info.cookieExpire = result.cookie_expires_in;
        info.isCurrentUser = 1;
        Constants.loginInfo = info;
        loginDao.createOrupdate(info);
    }

    /**
     * 修改其它登录信息的iscurrentuser字段
     */
    public void modifiedOtherLoginInfo(LoginResult result) {
        List<LoginInfo> list = loginDao.getOtherLoginUser(result.user_id);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                LoginInfo otherInfo = list.get(i);
                otherInfo.isCurrentUser = 0;
                loginDao.update(otherInfo);
                Log.log(TAG, "修改其他登录信息中的iscurrentUser" + list.get(i).userID);
            }
        } else {
            Log.e(TAG, "修改其他登录信息中的iscurrentUser");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the wait dialog showing only calls dismissDialog; otherwise the activity
        // finishes. The method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (waitDialog != null && waitDialog.isShowing()) {
                dismissDialog();
            } else {
                finish();
            }
        }
        return false;
    }
}
