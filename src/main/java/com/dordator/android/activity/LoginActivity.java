/*
 * Drives the sign-in screen. It collects a username, a password and, when GlobalPamas.ZX_LCCB is
 * set, a locally drawn numeric code, checks them and submits them through LoginLogic. A successful
 * login stores the account as the current LoginInfo and then starts three independent request
 * chains: profile, then avatar, desktop and settings; job-level limits; and contact sync. Contact
 * sync either runs an incremental update thread or unpacks a full zip package into freshly
 * recreated Contact and Dept tables on a background thread. Background work reports through
 * numeric mHandler messages, which drive the progress dialog and the final jump to MainActivity.
 */
package com.dordator.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.Logic.AppConfigLogic;
import com.dordator.android.Logic.CheckVersionLogic;
import com.dordator.android.Logic.ContactAllLogic;
import com.dordator.android.Logic.DesktopLogic;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.Logic.LevelAuthLogic;
import com.dordator.android.Logic.LoginLogic;
import com.dordator.android.Logic.MessagesLogic;
import com.dordator.android.Logic.MyProfileLogic;
import com.dordator.android.Logic.SettingLogic;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.db.DatabaseHelper;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.DeptDao;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.model.ContactsJsonParseEntity;
import com.dordator.android.model.GestureLockEntity;
import com.dordator.android.model.MyProfileEntity;
import com.dordator.android.model.response.CheckVersionResult;
import com.dordator.android.model.response.LevelAuthResult;
import com.dordator.android.model.response.LoginResult;
import com.dordator.android.model.response.MessagesResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.model.response.SettingsResult;
import com.dordator.android.utility.BitmapCache;
import com.dordator.android.utility.CheckRootUtil;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.DisplayUtil;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.MessageUtil;
import com.dordator.android.utility.UpdateContactDeptThread;
import com.dordator.android.utility.Utils;
import com.dordator.android.utility.ValcodeManager;
import com.dordator.android.view.CustomAlertDialog;
import com.google.gson.Gson;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.j256.ormlite.table.TableUtils;
import com.mirero.ecloud.manager.IMManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Preference helpers (saveData, getSave*Data, getSP), waitDialog, the dialog helpers, the
 * onClick(int) routing and the meeting calls all come from the superclasses.
 */
public class LoginActivity extends BaseActivity {

    private CheckBox isAutoLogin;
    private EditText et_username;
    private EditText et_password;
    private EditText et_valcode;
    private LinearLayout passwordDelete;
    private LinearLayout usernameDelete;//用户删除
    private MyProfileLogic mProfileLogic;
    private LinearLayout layout_input;
    private DesktopLogic workPlatformLogic;
    private SettingLogic sLogic;
    /**
     * Set in the login success callback just before showDeclarationDialog runs, which reads it for
     * saveLoginInfo and modifiedOtherLoginInfo.
     */
    private LoginResult loginResult;
    private ImageView mImageView;
    private BitmapCache cache;
    private ImageDownloadLogic idLogic;
    private RelativeLayout layout_valcode;
    private ImageView iv_valcode;
    private LoginDao loginDao;
    /**
     * Working record for the account being signed in. It is seeded from the intent or the local
     * store, filled in by validate and login, and then completed and persisted by saveLoginInfo.
     */
    private LoginInfo info;
    private TextView tv_change_pwd;

    /**
     * Builds the screen, resets the gesture-lock preferences, handles a pending meeting link and
     * starts the config and push-token work; the login itself only begins when the login button is
     * tapped.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // COMPANY "1" selects one layout and every other value selects the second; both layouts
        // must contain every view id looked up below.
        if (GlobalPamas.COMPANY.equals("1")) {
            this.setContentView(R.layout.activity_login);
        } else {
            this.setContentView(R.layout.activity_login2);
        }
        loginDao = new LoginDao(this);
        layout_input = findViewById(R.id.layout_input);
        et_username = this.findViewById(R.id.et_username);
        et_password = this.findViewById(R.id.et_password);
        isAutoLogin = findViewById(R.id.cb_auto_login);
        mImageView = findViewById(R.id.image_head);
        usernameDelete = findViewById(R.id.iv_username);
        passwordDelete = findViewById(R.id.iv_password);

        TextView tv_policy = findViewById(R.id.tv_policy);
        tv_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gotoURL = GlobalPamas.POLICY_URL;
                Intent intent = new Intent(LoginActivity.this, HtmlViewActivity.class);
                intent.putExtra("gotoURL", gotoURL);
                intent.putExtra("moduleName", "隐私政策");
                intent.putExtra("isgetsetting", false);
                LoginActivity.this.startActivity(intent);
            }
        });
        // In isMoni mode the password field is hidden, validate skips the password check, and
        // login calls simulate with only the username.
        if (Constants.isMoni) {
            et_password.setVisibility(View.INVISIBLE);
            isAutoLogin.setVisibility(View.INVISIBLE);
        }

        tv_change_pwd = findViewById(R.id.tv_change_pwd);
        this.setUserNamePasswordListener();
        this.getIntentData();
        // These preference writes and the gesturelock removal run every time this screen is
        // created, so each visit starts with gesture lock off.
        saveData("wel", true);

        this.saveData("all_switch", true);
        this.saveData("all_gesturelock", false);
        this.getSP().edit().remove("gesturelock").commit();

        isNeedLogin = false;

        Utils.setBadgeNum(getApplicationContext(), 0);//角标清0

        // A pending scheme Uri is handled only when its path equals "/zoom", compared
        // case-insensitively; the meeting name comes from the dialog input.
        if (GlobalPamas.SCHEME != null) {
            final Uri uri = GlobalPamas.SCHEME;
            String path = uri.getPath();
            if (path != null && path.toLowerCase().equals("/zoom")) {
                //这里需要弹输入框输入会议名
                createETAlertDialog(false, true, getString(R.string.text_joinMeeting), getString(R.string.text_etMeetingName),
                        new String[]{getString(R.string.text_cancel), getString(R.string.text_ok)}, new CustomAlertDialog.DialogETButtonClickListener() {
                            // The neutral and negative callbacks both pass the entered text to
                            // selectmeeting; the positive callback does nothing.
                            @Override
                            public void etneutralButtonClick(String contentVal) {
                                selectmeeting(uri, contentVal);
                            }

                            @Override
                            public void etnegativeButtonClick(String contentVal) {
                                selectmeeting(uri, contentVal);
                            }

                            @Override
                            public void etpositiveButtonClick(String contentVal) {

                            }
                        });
            }
        }
        // With ZX_LCCB the code row is shown and a code is drawn at once, and the device is
        // checked for root files.
        if (GlobalPamas.ZX_LCCB) {
            showValcode();
            checkRoot();
        }
        // Runs once with the config cached before the request below; it runs again after the
        // request succeeds, so the link can change after the screen appears.
        try {
            updateChangePwdView();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            getAppConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Started last and not awaited; its result is only logged.
        deleteToken();
    }

    public final String TAG = "LoginActivity";

    /**
     * 清除应用appId对应的token
     */
    private void deleteToken() {
        // Runs on its own thread because HmsInstanceId.deleteToken is a blocking call; an
        // ApiException is logged and otherwise ignored.
        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = GlobalPamas.hw_appId;
                    String token = "HCM";
                    HmsInstanceId.getInstance(getApplicationContext()).deleteToken(appId, token);
                    Log.i(TAG, "token deleted successfully");
                } catch (ApiException e) {
                    Log.e(TAG, "deleteToken failed." + e);
                }
            }
        }.start();
    }


    private void getAppConfig() throws Exception {
        // Fetches the app config anonymously; only success has extra work here, and errors fall
        // through to the superclass handler.
        new AppConfigLogic() {
            @Override
            public void updateUIBySucess(String json) {
                // Runs after the superclass handler, so the link visibility reflects the runtime
                // config as it stands once that handler returns.
                super.updateUIBySucess(json);
                try {
                    updateChangePwdView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult error) {
                super.updateUIByError(error);
            }
        }.getAppConfig();

    }


    /**
     * Shows or hides the change-password link from the runtime config; both callers wrap it in
     * try/catch, so an exception here (for example a null URL) leaves the visibility unchanged.
     */
    private void updateChangePwdView() {
        String changePwdUrl = HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().getChangePwdUrl();
        // The test is endsWith on the literal, so the link is hidden when the URL is any suffix of
        // "-1", such as "-1" itself.
        if ("-1".endsWith(changePwdUrl)) {
            tv_change_pwd.setVisibility(View.INVISIBLE);
        } else {
            tv_change_pwd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog only warns and login is not blocked; either of the two CheckRootUtil probes
     * finding a match triggers it.
     */
    private void checkRoot() {
        boolean root = CheckRootUtil.checkSuFile();
        if (root || CheckRootUtil.checkRootFile()) {
            showConfirmDialog("检测到手机已Root，交易环境可能存在风险。");
        }
    }

    /**
     * Only called when ZX_LCCB is set, so et_valcode and iv_valcode stay null otherwise; validate
     * reads et_valcode only under the same flag.
     */
    private void showValcode() {
        layout_valcode = findViewById(R.id.layout_valcode);
        layout_valcode.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_input.getLayoutParams();
        // Shrinks the input column's layout weight to 0.85 so the code image fits beside it in the
        // same row.
        params.weight = 0.85f;
        layout_input.setLayoutParams(params);
        et_valcode = findViewById(R.id.et_valcode);
        iv_valcode = findViewById(R.id.iv_valcode);
        iv_valcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshValCode();

            }
        });
        createValcode();
    }

    /**
     * Draws a new code only after a CheckVersionLogic request succeeds. If that request fails, a
     * dialog is shown instead and the old code, with its expiry, stays in place.
     */
    private void refreshValCode() {
        new CheckVersionLogic() {
            @Override
            public void updateUIBySucess(CheckVersionResult result) {
                createValcode();
            }

            @Override
            public void updateUIByError(RequestBaseResult error) {
                showConfirmFinishDialog(error.error, "获取验证码失败", LoginActivity.this);
            }
        }.check();

    }

    /**
     * 生成验证码
     */
    private void createValcode() {
        // Sizes are converted from dp to pixels so the code image is 100×40 dp with 18 dp digits
        // on any screen density.
        int dp18 = DisplayUtil.dip2px(this, 18);
        int dp100 = DisplayUtil.dip2px(this, 100);
        int dp40 = DisplayUtil.dip2px(this, 40);
        int dp5 = DisplayUtil.dip2px(LoginActivity.this, 5);
        int dp20 = DisplayUtil.dip2px(LoginActivity.this, 20);

        //纯数字验证码
        ValcodeManager.build()
                .backColor(0xEEEEEE)//设置背景
                .codeLength(4)//设置验证码长度
                .fontSize(dp18)//设置字体大小
                .lineNumber(2)//设置杂质线数目
                .size(dp100, dp40)//设置验证码的宽度和高度
                .padding(dp5, dp20, dp20, dp20)//设置内边距
                .type(ValcodeManager.TYPE.NUMBER)
                .into(iv_valcode);
    }

    //根据scheme参数发起或加入ZOOM会议
    public void selectmeeting(Uri uri, String meetingName) {
        // The id, and for "start" also uid and token, are read from the link's query string; a
        // missing parameter is passed on as null.
        String action = uri.getQueryParameter("action");
        String id = uri.getQueryParameter("id");
        Log.log(TAG, "ZOOM会议action=" + action + ",id=" + id);
        // Only action "start" starts a meeting; any other value, including a missing action, joins
        // meeting id instead.
        if ("start".equals(action)) {
            startMeeting(uri.getQueryParameter("uid"), uri.getQueryParameter("token"), id, meetingName, "");
        } else {
            joinMeeting(id, meetingName, "", "");
        }
        // Cleared after use so the same link is not handled again the next time the login screen
        // is created.
        GlobalPamas.SCHEME = null;
    }

    /**
     * 账号，密码监听
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setUserNamePasswordListener() {
        // The delete icon for each field is shown only while the field has focus and text; losing
        // focus always hides it.
        et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onFocusChange(View v, boolean hasFucus) {
                if (hasFucus) {
                    if (et_username.getText().toString().length() > 0) {
                        usernameDelete.setVisibility(View.VISIBLE);
                    }
                    et_username.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                                  int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (et_username.getText().toString().length() > 0) {
                                usernameDelete.setVisibility(View.VISIBLE);
                            } else {
                                usernameDelete.setVisibility(View.GONE);
                            }
                            // Every username edit looks the name up in the local login store, so
                            // the avatar follows the typed name.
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
            public void onFocusChange(View v, boolean hasFucus) {
                if (hasFucus) {
                    if (et_password.getText().toString().length() > 0) {
                        passwordDelete.setVisibility(View.VISIBLE);
                    }
                    et_password.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                                  int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {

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
     * 获取intent的传值
     */
    public void getIntentData() {
        // A "LoginUser" extra pre-fills the username and shows the cached avatar; without it an
        // empty LoginInfo is used, so info is never null afterwards.
        info = (LoginInfo) getIntent().getSerializableExtra("LoginUser");
        Log.log(TAG, "登录者信息" + info);
        if (info == null) {
            info = new LoginInfo();
        } else {
            et_username.setText(info.userName);
            loadHeadIcon(false, info.userIcon);
        }
    }

    public void checkExist(String userName) {
        // Replaces info with the stored record for this name, or with a new empty one and the
        // default avatar when none exists. hasNext false shows the avatar without starting the
        // dashboard chain.
        info = loginDao.getLoginUser(userName);
        if (info == null) {
            info = new LoginInfo();
            mImageView.setImageResource(R.drawable.moren);
        } else {
            loadHeadIcon(false, info.userIcon);
        }
    }

    @Override
    protected void onClick(int viewID) {
        // The login button proceeds only when validate passes; the two delete icons clear their
        // fields, and the two links open HtmlViewActivity.
        switch (viewID) {
            case R.id.bt_login:
                if (validate()) {
                    this.login();
                }
                break;
            case R.id.iv_username:
                if (et_username != null) {
                    et_username.setText("");
                }
                break;

            case R.id.iv_password:
                if (et_password != null) {
                    et_password.setText("");
                }
                break;

            case R.id.tv_register:
                // 跳转到使用指引列表
                Intent helpIntent = new Intent(LoginActivity.this, HtmlViewActivity.class);
                // Language 1 appends "/en" to the help URL; every other value uses the base URL.
                if (GlobalPamas.language == 1) {
                    helpIntent.putExtra("gotoURL", GlobalPamas.HELP_URL + "/en");
                } else {
                    helpIntent.putExtra("gotoURL", GlobalPamas.HELP_URL);
                }
                helpIntent.putExtra("moduleName", getString(R.string.text_help));
                helpIntent.putExtra("help", true);
                helpIntent.putExtra("isgetsetting", false);
                startActivity(helpIntent);
                break;
            case R.id.tv_change_pwd:
                // The URL is read again at click time, so it reflects any config update that
                // arrived after the screen opened.
                String changePwdUrl = HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().getChangePwdUrl();
                // 跳转到修改密码页面
                Intent changePwdIntent = new Intent(LoginActivity.this, HtmlViewActivity.class);
                changePwdIntent.putExtra("gotoURL", changePwdUrl);
                changePwdIntent.putExtra("typeID", 101);
                changePwdIntent.putExtra("isgetsetting", false);
                startActivity(changePwdIntent);
                break;


        }
    }

    /**
     * 表单验证
     **/
    private boolean validate() {
        // The username is trimmed. Validation stops at the first failure, shows a dialog and
        // focuses the offending field.
        String username = et_username.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            showConfirmDialog(getString(R.string.login_etDia_title), getString(R.string.login_et_user));
            et_username.requestFocus();
            return false;
        }
        //用户名与之前不一致时视为更换用户
        if (info.userName != null && !username.equals(info.userName)) {
            // This runs only when info already holds a name (from the intent or checkExist), so a
            // first entry with no stored user never calls userQuit.
            userQuit();//更换用户要清除痕迹
        }
        info.userName = username;

        if (!Constants.isMoni) {
            String password = et_password.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                showConfirmDialog(getString(R.string.login_etDia_title), getString(R.string.login_et_pwd));
                et_password.requestFocus();
                return false;
            }
            // The trimmed password is stored on info here, and LoginLogic.login receives it
            // through info.
            info.userPWD = password;
        }

        if (GlobalPamas.ZX_LCCB) {
            String valcode = et_valcode.getText().toString();
            if (TextUtils.isEmpty(valcode)) {
                showConfirmDialog(getString(R.string.login_etDia_title), getString(R.string.login_et_valcode));
                et_valcode.requestFocus();
                return false;
            }
            // The expiry and the expected code are read back through ValcodeManager.build(), the
            // same entry point createValcode used. An expired code is rejected and replaced by a
            // new one.
            long time = ValcodeManager.build().getExpireTimeLong();
            long nowTime = System.currentTimeMillis();
            if (nowTime > time) {
                showConfirmDialog(getString(R.string.text_tishi), "验证码已过期");
                refreshValCode();
                return false;
            }

            // Exact, untrimmed comparison: with code "0427", the input "0427 " fails.
            String realValcode = ValcodeManager.build().getCode();
            if (!realValcode.equals(valcode)) {
                showConfirmDialog(getString(R.string.text_tishi), "验证码输入错误");
                return false;
            }

        }
        return true;
    }

    /**
     * 登录
     */
    private void login() {
        // Success hands off to showDeclarationDialog with the wait dialog still open. Failure
        // closes the dialog and, under ZX_LCCB, draws a new code so a used code is not reused.
        LoginLogic loginLogic = new LoginLogic() {
            @Override
            public void updateUIBySucess(LoginResult loginResult) {
                //登录的成功的结果
                LoginActivity.this.loginResult = loginResult;
                showDeclarationDialog(loginResult.user_id);
            }

            @Override
            public void updateUIByError(RequestBaseResult error) {
                dismissDialog();
                dealErrorMsg(getString(R.string.login_dia_error), error, false);
                if (GlobalPamas.ZX_LCCB) {
                    refreshValCode();
                }
            }
        };
        // The wait dialog stays up across the whole post-login chain and is closed by error
        // callbacks or by the handler messages.
        showWaitDialog(getString(R.string.login_dia_loading));
        if (Constants.isMoni) {
            info.isAutoLogin = 0;
            loginLogic.simulate(info.userName);
        } else {
            // The checkbox becomes 1 or 0 on info, which is later saved with the account by
            // saveLoginInfo.
            info.isAutoLogin = isAutoLogin.isChecked() ? 1 : 0;
            loginLogic.login(info);
        }
    }

    /**
     * Runs after a successful login. It records the push time, stores the login, marks other
     * accounts as not current, then starts the profile, job-level and contact requests.
     */
    private void showDeclarationDialog(int userID) {
        //前一次消息推送的时间
        String last_msg_push_time = getSaveStringData("msg_push_time" + userID, "0");
        //本次消息推送的时间
        String time = Utils.getMessageTime();

        //本次时间较新时保存
        if (last_msg_push_time.compareTo(time) < 0) {
            // String compareTo is lexicographic, so the stored time is only replaced by a
            // later-sorting string; the default "0" sorts before any longer string that starts
            // with a digit.
            saveData("msg_push_time" + userID, time);
        }
        // saveLoginInfo must run first because it sets Constants.loginInfo, which getLevelAuth
        // reads for its preference keys.
        saveLoginInfo(loginResult);
        modifiedOtherLoginInfo(loginResult);
        // The three calls below start their requests without waiting for each other; their
        // callbacks can finish in any order.
        getProfile();
        getLevelAuth();
        isAll();
    }


    /**
     * The profile chain continues (avatar, then dashboard, then settings) only when the response
     * has rn "1"; other rn values end the chain silently.
     */
    private void getProfile() {
        mProfileLogic = new MyProfileLogic(this) {

            @Override
            public void updateUIBySucess(MyProfileEntity result) {
                // Stores the IM switch for later screens: 1 means on and any other value means
                // off.
                if (result.isOpenHx == 1) {
                    saveData("is_open_hxIM", true);
                } else {
                    saveData("is_open_hxIM", false);
                }

                if (result != null && result.rn != null && result.rn.equals("1")) {
                    GestureLockEntity putEntity = new GestureLockEntity();
                    // A gesturelock_time of -1 is written on every successful profile, whether or
                    // not a gesture is configured.
                    saveData("gesturelock_time", -1L);
                    if (result.gesture != null) {
                        GestureLockEntity getEntity = result.gesture;
                        // When the profile carries a gesture, its secret key and the whole entity
                        // as JSON are stored; otherwise both keys are removed.
                        saveData("gesturelock", getEntity.secret_key);
                        String data = new Gson().toJson(getEntity);
                        saveData("module_list_lock", data);
                    } else {
                        getSP().edit().remove("gesturelock").commit();
                        getSP().edit().remove("module_list_lock").commit();
                    }
                    saveData("sp_is_login_out", false);//用户没有退出

                    // A non-blank avatar is downloaded or loaded first and then continues to
                    // getDashboard; a blank one goes straight to getDashboard.
                    if (result.avatar != null && !result.avatar.trim().equals("")) {
                        loadHeadIcon(true, result.avatar);
                    } else {
                        getDashboard();
                    }
                }

            }

            @Override
            public void updateUIByError(RequestBaseResult error) {
                dismissDialog();
                dealErrorMsg(getString(R.string.login_dia_profile_error), error, false);
            }
        };
        mProfileLogic.profile();
    }

    public void loadHeadIcon(final boolean hasNext, final String iconUrl) {
        // The icon URL string is appended directly to the cache directory path to form the local
        // file name.
        final String path = Constants.CACHE_STORE_PATH + iconUrl;
        File file = new File(path);
        if (!file.exists()) {
            File cachePath = new File(Constants.CACHE_STORE_PATH);
            if (!cachePath.exists() || !cachePath.isDirectory()) {
                // mkdir creates only the last directory level, so the parent of CACHE_STORE_PATH
                // must already exist for the copy below to succeed.
                cachePath.mkdir();
            }
            cache = BitmapCache.getInstance();
            idLogic = new ImageDownloadLogic(cache) {
                @Override
                public void UpdateUIBySucess(Bitmap bitmap) {
                    if (bitmap != null) {
                        // Corners are rounded with radius 100 before display, and the unrounded
                        // bitmap is what gets saved to the cache path.
                        Bitmap roundBitmap = ImageUtils.toRoundCorner(getApplicationContext(), bitmap, 100);
                        mImageView.setImageBitmap(roundBitmap);
                        try {
                            ImageUtils.copyImage(bitmap, path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // With hasNext, the chain continues on both success and download failure, so a
                    // missing avatar never stalls the login.
                    if (hasNext) {
                        getDashboard();
                    }
                }

                @Override
                public void UpdateUIByError(VolleyError error) {
                    if (hasNext) {
                        getDashboard();
                    }
                }
            };
            idLogic.downloadImage(iconUrl);
        } else {
            // Cached case: the file is decoded and rounded on the calling thread, with no
            // download.
            Bitmap map = BitmapFactory.decodeFile(Constants.CACHE_STORE_PATH + iconUrl);
            Bitmap roundBitmap = ImageUtils.toRoundCorner(getApplicationContext(), map, 100);
            mImageView.setImageBitmap(roundBitmap);
            if (hasNext) {
                getDashboard();
            }
        }

    }

    /**
     * When GlobalPamas.isRequestDeskTop is set, the stored desktop rows are deleted before a fresh
     * copy is fetched; settings follow only on a non-empty response.
     */
    public void getDashboard() {
        if (GlobalPamas.isRequestDeskTop) {
            new DesktopDao(app).delete();
            workPlatformLogic = new DesktopLogic() {

                @Override
                public void updateUIBySucess(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        getSettings();
                    }
                }

                @Override
                public void updateUIByError(RequestBaseResult error) {
                    dismissDialog();
                    dealErrorMsg(getString(R.string.login_dia_work_error), error, false);
                }
            };
            workPlatformLogic.workPlatform(this);
        } else {
            getSettings();
        }

    }

    /**
     * Last step of the profile chain. Success only logs the result; failure closes the wait dialog
     * and shows the error.
     */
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
            public void updateUIByError(RequestBaseResult error) {
                dismissDialog();
                dealErrorMsg(getString(R.string.login_dia_set_error), error, false);
            }
        };
        sLogic.get();
    }


    public void getLevelAuth() {
        new LevelAuthLogic() {

            @Override
            public void getLevelAuthSucess(LevelAuthResult result) {
                Log.log(TAG, "获取职级限制" + result);
                // The limits are saved under keys built from the user id, such as "42lvmax" and
                // "42lvmin" for user 42, and are also mirrored into GlobalPamas.
                saveData(Constants.loginInfo.userID + "lvmax", result.max);
                saveData(Constants.loginInfo.userID + "lvmin", result.min);
                GlobalPamas.level_Max = result.max;
                GlobalPamas.level_Min = result.min;
            }

            @Override
            public void getLevelAuthError(RequestBaseResult error) {
                dismissDialog();
                dealErrorMsg(getString(R.string.text_tishi), error, false);
            }

        }.getLevelAuth();

    }

    public void isAll() {
        // A saved database marker of 12 forces a full contact package. Message 106 resets the
        // marker to 0 after a full import.
        final int dbVer = getSaveIntData("SQLiteDatabase", 0);
        new ContactAllLogic() {
            @Override
            public void isAllSucess(String checkresult) {
                // A marker of 12 or a server answer of "-1" takes the full-package route via
                // versionnum(); any other answer counts changed records for an incremental update.
                if (dbVer == 12) {
                    versionnum();
                } else if (checkresult.equals("-1")) {
                    versionnum();
                } else {
                    int changenum = 0;
                    try {
                        // A non-numeric answer leaves changenum at 0, so no progress dialog
                        // appears, but the incremental thread still starts.
                        changenum = Integer.parseInt(checkresult);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Above 1000 changes the progress dialog is shown first: "2500" shows it and
                    // "800" does not.
                    if (changenum > 1000) {
                        mHandler.sendEmptyMessage(102);
                    }
                    new UpdateContactDeptThread(getApplicationContext(), mHandler).start();
                }

            }

            @Override
            public void isAllError(RequestBaseResult error) {
                dismissDialog();
                dealErrorMsg(getString(R.string.text_tishi), error, false);
            }

            @Override
            public void versionnumSucess(String versionnum) {
                // zipName must be set before ziprunnable runs, because the runnable builds its
                // file path from it.
                zipName = versionnum;
                // Marker 12 always clears the zip directory and downloads again; otherwise an
                // existing file with this version name skips the download.
                if (dbVer == 12) {
                    Utils.deleteFile(Constants.PATH_ALLZIP_DIR);
                    downloaderAllzip(mHandler, versionnum);
                } else {
                    File file = new File(Constants.PATH_ALLZIP_DIR + zipName);
                    // An already-present package does not go through ziprunnable; the incremental
                    // update thread runs instead.
                    if (file.exists() && file.isFile()) {
                        updatedContactorsData();
                    } else {
                        Utils.deleteFile(Constants.PATH_ALLZIP_DIR);
                        downloaderAllzip(mHandler, versionnum);
                    }
                }

            }

            @Override
            public void versionnumError(RequestBaseResult error) {
                dismissDialog();
                dealErrorMsg(getString(R.string.text_tishi), error, false);
            }
        }.isAll(getSaveStringData("update_contact_time", GlobalPamas.DEFALUT_TIME));
    }

    public void updatedContactorsData() {
        //更新联系人的信息
        waitDialog = null;
        new UpdateContactDeptThread(this, mHandler).start();
    }

    /********************************* 压缩包 ***************************/

    private int zippersons = 0;
    /**
     * zipdepts and zipcoun hold the department count and the combined count of the package being
     * imported, set by ziprunnable before the DAO calls.
     */
    private int zipdepts = 0;
    private int zipcoun = 0;
    /**
     * Holds the package version, which is also its file name in PATH_ALLZIP_DIR.
     */
    public String zipName;//全量更新zip版本号

    /**
     * 解析文件
     */
    Runnable ziprunnable = new Runnable() {
        // Runs on a worker thread started by handler message 2. It replaces the contact and
        // department tables with the package contents and reports by message: 102 at start, 106
        // when done, 104 on any failure.
        @Override
        public void run() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            String zippath = Constants.PATH_ALLZIP_DIR + zipName;
            ContactsJsonParseEntity userJsonEntity = null;
            ZipFile zip = null;
            ZipInputStream zis = null;
            try {

                zip = new ZipFile(zippath);//这个是zip的包
                InputStream inputStream;
                //1、打开一个数据流，读入解析
                FileInputStream fis = new FileInputStream(zippath);
                BufferedInputStream bis = new BufferedInputStream(fis);
                zis = new ZipInputStream(bis);
                ZipEntry entry;

                // The ZipInputStream only walks the entries; each entry's bytes are read through
                // the ZipFile, and all non-directory entries are appended in order to one buffer.
                while ((entry = zis.getNextEntry()) != null) {

                    if (!entry.isDirectory()) {
                        //获取文件输入
                        inputStream = zip.getInputStream(entry);
                        int len;
                        byte[] bffer = new byte[1024];
                        //写入输出函数
                        while ((len = inputStream.read(bffer)) != -1) {
                            baos.write(bffer, 0, len);
                            baos.flush();
                        }
                        inputStream.close();
                    }
                }

                zis.closeEntry();
                // The joined bytes are decoded as UTF-8 and parsed as a single
                // ContactsJsonParseEntity.
                String allMsg = new String(baos.toByteArray(), "utf-8");
                baos.close();
                Gson gson = new Gson();
                userJsonEntity = gson.fromJson(allMsg, ContactsJsonParseEntity.class);
                // Missing persons or depts throw into the catch, which sends 104, before any table
                // is dropped, so the old contacts survive a bad package.
                if (userJsonEntity == null || userJsonEntity.persons == null || userJsonEntity.depts == null) {
                    throw new Exception("empty contacts data");
                }

                // Falls back to creating the helper with the application context when no instance
                // exists yet.
                DatabaseHelper helper = DatabaseHelper.getInstance();
                if (helper == null) {
                    helper = DatabaseHelper.getInstance(getApplicationContext());
                }
                // Both tables are dropped and recreated, so every row comes from this package.
                TableUtils.dropTable(helper.getConnectionSource(), Contact.class, true);
                TableUtils.dropTable(helper.getConnectionSource(), Dept.class, true);
                TableUtils.createTableIfNotExists(helper.getConnectionSource(), Contact.class);
                TableUtils.createTableIfNotExists(helper.getConnectionSource(), Dept.class);

                // For example, 300 departments and 5000 persons give zipcoun 5300.
                zippersons = userJsonEntity.persons.size();
                zipdepts = userJsonEntity.depts.size();
                zipcoun = zippersons + zipdepts;
                // Opens the progress dialog at 0% on the main thread before the inserts begin.
                mHandler.sendEmptyMessage(102);

                ContactDao contactDao = new ContactDao(LoginActivity.this);
                DeptDao deptDao = new DeptDao(LoginActivity.this);
                // Departments are given start offset 0 and persons start offset zipdepts (300 in
                // the example), each with total zipcoun and mHandler.
                deptDao.addDept2(userJsonEntity.depts, 0, zipcoun, mHandler);
                contactDao.addContact2(userJsonEntity.persons, zipdepts, zipcoun, mHandler);

                // The package time is saved only after both inserts return, so the next
                // incremental check starts from it.
                saveData("update_contact_time", userJsonEntity.time);
                Message msg = mHandler.obtainMessage();
                msg.what = 106;
                mHandler.sendMessage(msg);

            } catch (Exception e) {

                // Any failure, including parse, database or IO errors, still ends in message 104,
                // which enters the main screen.
                Message msg = mHandler.obtainMessage();
                msg.what = 104;
                mHandler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                // Closing the ZipInputStream also closes the buffered and file streams beneath it;
                // the ZipFile is closed separately.
                try {
                    if (zis != null) {
                        zis.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (zip != null) {
                        zip.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 更新dialog
     */
    Handler mHandler = new Handler() {
        // Runs on the main thread and turns background progress into UI changes. Codes 3, 104,
        // 105, 2001 and 2002 all lead to intoMainActivity.
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Code 0 falls through to 1, and both do nothing.
                case 0:

                case 1:
                    break;
                case 2:
                    // The zip import runs on a new thread so database work stays off the main
                    // thread.
                    new Thread(ziprunnable).start();
                    break;
                case 3:
                    dismissDialog();
                    intoMainActivity();
                    break;
                // Replaces any open dialog with an animated progress dialog starting at 0%.
                case 102:
                    //全量更新同步修改界面
                    dismissDialog();
                    showWaitDialog(getString(R.string.text_up_loading) + "0%");
                    waitDialog.startAnim();
                    break;
                case 103:
                    //全量更新同步修改界面

                    int progress = msg.arg1;
                    // arg1 carries the percentage; the update is skipped while no dialog exists.
                    if (waitDialog != null) {
                        waitDialog.updateMessage(getString(R.string.text_up_loading) + progress + "%");
                    }
                    break;
                case 104:
                    dismissDialog();
                    intoMainActivity();
                    break;
                case 105:
                    dismissDialog();
                    intoMainActivity();
                    break;
                // After a full import the marker is reset to 0, and an incremental update runs to
                // bring the contacts current.
                case 106:
                    dismissDialog();
                    waitDialog.dismiss();
                    saveData("SQLiteDatabase", 0);
                    new UpdateContactDeptThread(LoginActivity.this.getApplicationContext(), mHandler).start();
                    break;
                // 2001 and 2002 are the codes passed to MessageUtil.saveMessage in isALlToDo; both
                // continue to the main screen.
                case 2001:
                    intoMainActivity();
                    break;
                case 2002:
                    intoMainActivity();
                    break;

            }
        }
    };


    //点击空白区域关闭输入法
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no child view consumes reaches this method, so tapping empty space on
        // ACTION_DOWN hides the keyboard when a focused view is attached to a window.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                hideKeyboard();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // cache is only assigned when loadHeadIcon starts a download, so it is released only in
        // that case.
        if (cache != null) {
            cache.release();
        }

        super.onDestroy();
    }

    private void isALlToDo() {
        //获取全部待办消息
        if (getSaveBooleanData("isAllToDo", true)) {
            new MessagesLogic() {
                @Override
                public void updateUIBySucess(MessagesResult result) {
                    MessageUtil.saveMessage(getApplicationContext(), result
                            , mHandler
                            , 2001, 2002);
                }

                @Override
                public void updateUIByError(RequestBaseResult error) {
                    intoMainActivity();
                }

            }.getAllToDo();
        } else {
            intoMainActivity();
        }
    }

    /**
     * 进入主界面
     */
    private void intoMainActivity() {
        // The navigation state in GlobalPamas is reset so the main screen opens at its first
        // department, list position and scroll offsets.
        checkMyPermission();
        GlobalPamas.deptID = 0;
        GlobalPamas.changeId = 0;
        GlobalPamas.click_position = -1;
        GlobalPamas.scroll_right_position = 0;
        GlobalPamas.scroll_position = 0;
        //跳转前unReadCount置0
        saveData("unReadCount", 0);
        saveData("sp_is_login_out", false);//登录成功后用户没有退出


        // For COMPANY values other than "1", IMManager is initialised with the current user name
        // from Constants.loginInfo before leaving.
        if (!GlobalPamas.COMPANY.equals("1")) {
            IMManager.getInstance().initIMManager(LoginActivity.this, Constants.loginInfo.userName, "", MainActivity.class);
        }
        final Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        // finish removes the login screen, so Back from MainActivity does not return here.
        finish();

    }

    /**
     * 保存用户登录的信息
     */
    public void saveLoginInfo(LoginResult loginResult) {
        // Cookies are joined as "key=value;" pairs with a trailing semicolon, for example
        // "a=1;b=2;"; a null list gives an empty string.
        StringBuffer cookie = new StringBuffer();

        if (loginResult.cookie != null) {
            for (int i = 0; i < loginResult.cookie.size(); i++) {
                cookie.append(loginResult.cookie.get(i).key + "=" + loginResult.cookie.get(i).value);
                cookie.append(";");
            }
        }

        info.userID = loginResult.user_id;
        info.userName = loginResult.username;
        info.token = loginResult.access_token;
        info.tokenExpire = loginResult.token_expires_in;
        info.cookie = cookie.toString();
        info.cookieExpire = loginResult.cookie_expires_in;
        // The account is marked current, published as Constants.loginInfo for other code, and
        // written to the login store.
        info.isCurrentUser = 1;
        Constants.loginInfo = info;
        loginDao.createOrupdate(info);
    }

    public void modifiedOtherLoginInfo(LoginResult loginResult) {
        // Every other stored account is set to isCurrentUser 0, so only this user stays marked
        // current; a null list is only logged.
        List<LoginInfo> users = loginDao.getOtherLoginUser(loginResult.user_id);
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                LoginInfo userInfo = users.get(i);
                userInfo.isCurrentUser = 0;
                loginDao.update(userInfo);
                Log.log(TAG, "修改其他登录信息中的iscurrentUser" + users.get(i).userID);
            }
        } else {
            Log.e(TAG, "修改其他登录信息中的iscurrentUser");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first closes a visible wait dialog and finishes the screen only when no dialog is
        // showing. The method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (waitDialog != null && waitDialog.isShowing()) {
                dismissDialog();
            } else {
                finish();
            }
        }
        return false;
    }

    private void checkMyPermission() {
        // Checks thirteen runtime permissions; when any one is missing it builds an array of the
        // same thirteen permissions.
        if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            String[] permission = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE,
                    Manifest.permission.WRITE_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG};
        }

    }

}
