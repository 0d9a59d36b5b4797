/*
 * Serves as a shared base for fragment activities. On creation it applies the saved language
 * choice, registers with the application object, restores the static login info after a restart
 * and, under one flag, blocks screenshots. Subclasses reuse its helpers for custom alert and wait
 * dialogs, typed reads and writes in the "huaxiaSP" preferences file, click debouncing, phone
 * calls and meeting creation. Server errors go to dealErrorMsg, which for session codes logs out
 * and leads to relogin. relogin writes the "sp_is_login_out" flag that onResume checks, so any
 * activity with isNeedLogin set finishes itself when it next resumes.
 */
package com.dordator.android.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.Logic.SettingLogic;
import com.dordator.android.Logic.ZoomMeetingLogic;
import com.dordator.android.R;
import com.dordator.android.account.MyAccountManager;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.model.response.SettingsResult;
import com.dordator.android.model.response.ZoomMeetingResult;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Downloader;
import com.dordator.android.utility.HttpUtils;
import com.dordator.android.utility.Log;
import com.dordator.android.view.CustomAlertDialog;
import com.dordator.android.view.CustomAlertDialog.Builder;
import com.dordator.android.view.CustomAlertDialog.DialogButtonClickListener;
import com.mirero.ecloud.manager.IMManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseFragmentActivity extends FragmentActivity {

    public final String TAG = "BaseFragmentActivity";
    /**
     * When true, which is the default, onResume finishes the activity once the "sp_is_login_out"
     * flag is set; a subclass that must stay open after logout sets it to false.
     */
    protected boolean isNeedLogin = true;
    public HuaXiaMOAApplication app;
    /**
     * One slot shared by every showWaitDialog overload and by dismissDialog; each new wait dialog
     * replaces the reference, so dismissDialog reaches only the most recent one.
     */
    public CustomAlertDialog waitDialog;
    protected LinearLayout btn_back;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any content view is set, so subclasses must call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The locale is applied before subclasses inflate layouts, so their resources resolve in
        // the chosen language.
        setLanguage();//加入多国语言
        app = HuaXiaMOAApplication.applicationContext;
        // Pairs with removeActivity in finish, keeping the application's activity list in step
        // with open activities.
        app.addActivity(this);

        // After the process is recreated the static Constants.loginInfo is reset; the copy that
        // onSaveInstanceState stored under "loginInfo" puts it back, so later reads of userID or
        // userName still find a value.
        if (null != savedInstanceState) {
            Constants.loginInfo = (LoginInfo) savedInstanceState.get("loginInfo");
        }
        // The error texts are copied into static fields on every creation, so code outside
        // activities reads them in the language just applied.
        GlobalPamas.HTTP_ERROR_NETWORK = getString(R.string.text_ERROR_NETWORK);
        GlobalPamas.HTTP_ERROR_SERVER_RETURN = getString(R.string.text_ERROR_SERVER_RETURN);
        // FLAG_SECURE keeps this window out of screenshots and non-secure displays while the
        // ZX_LCCB flag is on.
        if (GlobalPamas.ZX_LCCB) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * zoom会议，id,开始会议，加入会议
     */
    public void zoomMeeting(Uri uri) {
        // Reads "action" and "id" from the URI query, and "uid" and "token" only for a start. The
        // display name comes from the contact record of the logged-in user, so Constants.loginInfo
        // must be set and that contact must exist.
        String action = uri.getQueryParameter("action");
        String id = uri.getQueryParameter("id");
        String username = new ContactDao(getApplicationContext()).queryUserIdData(Constants.loginInfo.userID).all_name;

        Log.log(TAG, "ZOOM会议action=" + action + ",id=" + id + ",userName=" + username);

        // Any action other than "start", including a missing one, falls through to joining the
        // meeting.
        if ("start".equals(action)) {
            startMeeting(uri.getQueryParameter("uid"), uri.getQueryParameter("token"), id, username, "");
        } else {
            joinMeeting(id, username, "", "");
        }
    }

    /**
     * 加载语言包
     */
    private void setLanguage() {
        Configuration config = getResources().getConfiguration();
        // The saved "Language" value picks the locale: 1 forces Chinese and sets
        // GlobalPamas.language to 0, 2 forces English and sets it to 1, and 0 (also the default
        // when nothing is saved) follows the device. For example, a stored 2 gives Locale.ENGLISH
        // and language 1. Any other value leaves both the configuration and GlobalPamas.language
        // as they were.
        switch (getSaveIntData("Language", 0)) {
            case 1:

                GlobalPamas.language = 0;
                config.locale = Locale.CHINA;
                break;
            case 2:

                GlobalPamas.language = 1;
                config.locale = Locale.ENGLISH;
                break;
            case 0:
                // Device mode sets language 1 when the current locale's language contains "en" and
                // 0 for everything else.
                if (getResources().getConfiguration().locale.getLanguage().contains("en")) {
                    GlobalPamas.language = 1;
                } else {
                    GlobalPamas.language = 0;
                }
                config.locale = Locale.getDefault();
                break;
            default:
                break;
        }
        // Pushes the chosen locale into the base context's resources; passing null for the metrics
        // keeps the current display metrics.
        getBaseContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Empty here; zoomMeeting and createMeeting call it, so a subclass must override it for a join
     * to take effect.
     */
    public void joinMeeting(String meetingId, String joinusername, String type, String password) {

    }

    /**
     * Empty hook like joinMeeting; subclasses override it to start a meeting with the uid and
     * token returned by the server.
     */
    public void startMeeting(String userId, String token, String meetingId, String startusername, String type) {

    }

    protected void onSaveInstanceState(Bundle outState) {
        // Stores the login info as a Serializable under the same "loginInfo" key that onCreate
        // reads back.
        outState.putSerializable("loginInfo", Constants.loginInfo);
        super.onSaveInstanceState(outState);
    }

    public void createMeeting(List<String> meetingInvites, final String sessionId) {
        // Joins the invitee IDs with commas and adds no trailing comma: ["a","b","c"] becomes
        // "a,b,c", and an empty list gives "".
        StringBuffer sbchatids = new StringBuffer();
        for (int i = 0; i < meetingInvites.size(); i++) {
            sbchatids.append(meetingInvites.get(i));
            if (i != meetingInvites.size() - 1) {
                sbchatids.append(",");
            }
        }

        // The wait dialog stays up until one of the two callbacks below calls dismissDialog.
        showWaitDialog(getApplicationContext().getString(R.string.zoom_createing));
        ZoomMeetingLogic zoomMeetingLogic = new ZoomMeetingLogic() {
            @Override
            public void createMeetingSucess(final ZoomMeetingResult mResponse) {
                super.createMeetingSucess(mResponse);
                dismissDialog();
                // Links are posted to the chat only when a sessionId was given and a response
                // arrived. Each link line is added only if it is non-empty, and nothing is sent
                // when both are empty.
                if (!TextUtils.isEmpty(sessionId) && mResponse != null) {

                    StringBuffer sb = new StringBuffer();
                    if (!TextUtils.isEmpty(mResponse.joinUrl)) {
                        sb.append("PC端会议链接：" + mResponse.joinUrl);
                    }
                    if (!TextUtils.isEmpty(mResponse.appJoin)) {
                        sb.append("\n移动端会议链接：" + mResponse.appJoin);
                    }
                    if (!TextUtils.isEmpty(sb.toString())) {

                        IMManager.getInstance().sendMsg(sessionId, sb.toString());
                    }

                }

                // In these two-button dialogs the first title's action runs in positiveButtonClick
                // and the second's in neutralButtonClick, as the Later toast here shows. Choosing
                // Later closes the activity, while OK starts the meeting with the returned uid,
                // token and meeting_id and then closes it.
                showAlertDialog(false, "", getApplicationContext().getString(R.string.zoom_isJoin), new String[]{getApplicationContext().getString(R.string.zoom_Later), getApplicationContext().getString(R.string.zoom_OK)}, new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.toast_zoom_Later), Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void negativeButtonClick() {
                    }

                    @Override
                    public void neutralButtonClick() {
                        ContactDao dao = new ContactDao(getApplicationContext());
                        String username = dao.queryUserIdData(Constants.loginInfo.userID).all_name;
                        startMeeting(mResponse.uid, mResponse.token, mResponse.meeting_id, username, "");
                        finish();
                    }
                });
            }

            @Override
            public void createMeetingError(RequestBaseResult mErrorResponse) {
                super.createMeetingError(mErrorResponse);
                dismissDialog();
                // Errors are shown without a title and without closing the activity.
                dealErrorMsg("", mErrorResponse, false);
            }
        };
        // The request carries the login user name and the joined invitee string built above.
        zoomMeetingLogic.createMeeting(Constants.loginInfo.userName, sbchatids.toString());
    }

    @Override
    public void finish() {
        super.finish();
        // Removing the activity after the framework finish keeps the application's list matching
        // the registration made in onCreate.
        app.removeActivity(this);
    }

    public void setHeadTitle(String title) {
        // The layout that holds head_tv_title must already be set; otherwise findViewById returns
        // null and setText throws.
        tv_title = (TextView) findViewById(R.id.head_tv_title);
        tv_title.setText(title);
    }

    public void setHeadBackBtn() {
        // Makes the header back container visible and has it finish the activity on tap.
        btn_back = (LinearLayout) findViewById(R.id.head_bt_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Matches the signature used by layout onClick attributes. It drops a repeated tap on the same
     * view and forwards the view ID to the onClick(int) hook that subclasses override.
     */
    public void onClick(View v) {
        if (isDoubleClick(v.getId())) {
            return;
        }
        onClick(v.getId());
    }

    protected void onClick(int viewId) {
    }

    private int preClickViewId;
    private long preClickTime = 0;

    /**
     * The stored time changes only on accepted clicks. Example: taps on view 7 at 1000 ms and 1300
     * ms make the second a double (300 < 500), and a third at 1550 ms is accepted (550 ≥ 500). A
     * tap on a different view is accepted at once and becomes the new reference.
     */
    protected final boolean isDoubleClick(int viewId) {
        long endTime = System.currentTimeMillis();
        if (preClickViewId == viewId && endTime - preClickTime < 500) {
            return true;
        }
        preClickTime = endTime;
        preClickViewId = viewId;
        return false;
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume. finish only requests closing, so the rest of onResume still
        // runs this time.
        if (isNeedLogin && getSaveBooleanData("sp_is_login_out", false)) {
            finish();
        }
        super.onResume();
    }

    public final void showConfirmDialog(String title, String message) {
        // A single OK button with no action attached; the title is passed on as given.
        showAlertDialog(false, title, message, new String[]{getString(R.string.text_ok)}, new DialogButtonClickListener() {

            @Override
            public void positiveButtonClick() {

            }

            @Override
            public void neutralButtonClick() {

            }

            @Override
            public void negativeButtonClick() {

            }
        });
    }

    public boolean cpmpare(String earlyTime, String lateTime) {
        // Only characters 6 and 7 of each string, the day part per the inline comments, are
        // compared. It returns true when they differ: "05" against "12" gives true, while equal
        // digits give false whatever the rest holds. Strings shorter than eight characters throw
        // StringIndexOutOfBoundsException, and non-digits there throw NumberFormatException.
        String startDay = earlyTime.substring(6, 8);//开始时间号数
        String endDay = lateTime.substring(6, 8);//结束时间号数
        if (Integer.parseInt(startDay) == Integer.parseInt(endDay)) {
            return false;
        } else {
            return true;
        }
    }

    public void dealErrorMsg(String title, RequestBaseResult errorResponse, boolean isFinish) {

        // Codes 100000, 100001, 100005 and 100008 are treated as a lost session and end in
        // relogin; every other code only shows the message.
        switch (errorResponse.error) {
            case 100000:
            case 100001:
            case 100005:
            case 100008:
                // For any COMPANY except "1", it logs out of messaging and sets the app's login
                // user ID to 0. Failures are printed and ignored, so the dialog still appears.
                if (!GlobalPamas.COMPANY.equals("1")) {
                    try {
                        IMManager.getInstance().imLogout(Constants.loginInfo.userName, true);
                        app.getLoginInfo().setUserid(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Account removal runs for "1", "2" and "3". So "1" only removes accounts, "2" and
                // "3" do both steps, and any other value only logs out.
                if (GlobalPamas.COMPANY.equals("1") || GlobalPamas.COMPANY.equals("2") || GlobalPamas.COMPANY.equals("3")) {
                    try {
                        new MyAccountManager().removeAccounts(this);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showAlertDialog(false, getString(R.string.text_tishi), errorResponse.msg, new String[]{getString(R.string.text_ok)}, new DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {
                        // OK leads straight to relogin, which clears the stored session.
                        relogin();
                    }

                    @Override
                    public void neutralButtonClick() {

                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                });
                break;
            default:
                // An HTTP 500 replaces the server message with a fixed local text before it is
                // shown.
                if (errorResponse.httpCode == 500) {
                    errorResponse.msg = getApplicationContext().getString(R.string.text_httpCode_500);
                }
                // Whether or not a title is given, isFinish alone chooses between a dialog whose
                // OK closes the activity and a plain confirm dialog.
                if (!TextUtils.isEmpty(title)) {
                    if (isFinish) {
                        showConfirmFinishDialog(errorResponse.msg);
                    } else {
                        showConfirmDialog(title, errorResponse.msg);
                    }

                } else {
                    if (isFinish) {
                        showConfirmFinishDialog(errorResponse.msg);
                    } else {
                        showConfirmDialog(title, errorResponse.msg);
                    }

                }
                break;
        }
    }

    public void relogin() {
        // Cookies are cleared and the logout flag is written before the login screen opens, so
        // other open activities that check the flag finish when they resume.
        HttpUtils.clearCookie();
        saveData("sp_is_login_out", true);
        LoginDao loginDao = new LoginDao(this);
        // getCurrentUser may return null; clearLoginInfo then does nothing and the extra carries
        // null.
        LoginInfo loginUser = loginDao.getCurrentUser();
        clearLoginInfo(loginUser);
        Intent i;
        // COMPANY "4" opens ParLoginActivity; every other value opens LoginActivity.
        if (GlobalPamas.COMPANY.equals("4")) {
            i = new Intent(this, ParLoginActivity.class);
        } else
            i = new Intent(this, LoginActivity.class);
        i.putExtra("LoginUser", loginUser);
        startActivity(i);
        // Only this activity closes; reloginAndFinishAll is the variant that closes every
        // registered one.
        finish();
    }

    public void reloginAndFinishAll() {
        HttpUtils.clearCookie();
        saveData("sp_is_login_out", true);
        LoginDao loginDao = new LoginDao(this);
        LoginInfo loginUser = loginDao.getCurrentUser();
        clearLoginInfo(loginUser);
        Intent i;
        if (GlobalPamas.COMPANY.equals("4")) {
            i = new Intent(this, ParLoginActivity.class);
        } else {
            i = new Intent(this, LoginActivity.class);
        }
        i.putExtra("LoginUser", loginUser);
        startActivity(i);
        // Matches relogin step for step, but asks the application to finish all registered
        // activities instead of only this one.
        app.finishAllActivity();
    }

    private void clearLoginInfo(LoginInfo loginInfo) {
        // Blanks the token and cookie, marks the user as not current and saves the record. It also
        // makes the record the static Constants.loginInfo, so later reads see no session; a null
        // user leaves everything untouched.
        if (loginInfo != null) {
            loginInfo.isCurrentUser = 0;
            loginInfo.token = "";
            loginInfo.tokenExpire = "";
            loginInfo.cookie = "";
            loginInfo.cookieExpire = "";
            LoginDao loginDao = new LoginDao(this);
            loginDao.update(loginInfo);
            Constants.loginInfo = loginInfo;
        }
    }

    protected final void showListDialog(String title, String[] values,
                                        DialogInterface.OnClickListener ls) {
        // Uses the platform AlertDialog rather than CustomAlertDialog; ls receives the index of
        // the tapped item.
        Dialog dialog = new AlertDialog.Builder(this).setTitle(title)
                .setItems(values, ls).create();
        dialog.show();
    }

    protected final CustomAlertDialog showWaitDialog() {
        // Uses the default loading text.
        return showWaitDialog(getString(R.string.text_msg_loading));
    }

    /**
     * Each call closes the dialog it replaces, then builds a new one in waitDialog. Showing is
     * skipped while the activity is finishing.
     */
    public final CustomAlertDialog showWaitDialog(String message) {
        dismissDialog();
        // Built as a loading dialog with no buttons and not cancelable, so dismissDialog is the
        // way this class closes it.
        waitDialog = createAlertDialog(true, "", message, null, null).createDialog();
        if (!isFinishing() && !waitDialog.isShowing()) {
            waitDialog.show();
        }
        return waitDialog;
    }

    protected final CustomAlertDialog showWaitDialog(final DialogInterface.OnClickListener ls) {
        return showWaitDialog(getString(R.string.text_msg_loading), ls);
    }

    public final CustomAlertDialog showWaitDialog(String message, final DialogInterface.OnClickListener ls) {
        dismissDialog();
        // The single cancel button calls ls with the dialog and 0. waitDialog is read at click
        // time, so if a newer wait dialog has replaced it, ls receives the newer one.
        waitDialog = createAlertDialog(true, "", message, new String[]{getString(R.string.text_cancel)}, new DialogButtonClickListener() {

            @Override
            public void positiveButtonClick() {
                if (ls != null) {
                    ls.onClick(waitDialog, 0);
                }
            }

            @Override
            public void neutralButtonClick() {
            }

            @Override
            public void negativeButtonClick() {
            }
        }).createDialog();
        if (!isFinishing() && !waitDialog.isShowing()) {
            waitDialog.show();
        }
        return waitDialog;
    }

    public final void dismissDialog() {
        // Skipped while the activity is finishing, and the reference is not cleared after
        // dismissal.
        if (waitDialog != null && waitDialog.isShowing() && !isFinishing()) {
            waitDialog.dismiss();
        }
    }

    public final void showConfirmDialog(String message) {
        // Same as the two-argument form, but passes a null title instead of a given one.
        showAlertDialog(false, null, message, new String[]{getString(R.string.text_ok)}, new DialogButtonClickListener() {

            @Override
            public void positiveButtonClick() {

            }

            @Override
            public void neutralButtonClick() {

            }

            @Override
            public void negativeButtonClick() {

            }
        });
    }

    protected final void showConfirmCallDialog(String message) {
        // Two buttons with no action on either, so the dialog only shows its message.
        showAlertDialog(false, null, message, new String[]{getString(R.string.text_cancel), getString(R.string.text_ok)},
                new DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {

                    }

                    @Override
                    public void neutralButtonClick() {

                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                });
    }

    protected final void showConfirmFinishDialog(String message) {
        showAlertDialog(false, null, message, new String[]{getString(R.string.text_ok)},
                new DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {
                        // OK closes the activity after the message is read.
                        finish();
                    }

                    @Override
                    public void neutralButtonClick() {

                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                });
    }

    protected final void showExitDialog() {
        // The message is the quit prompt with the app name wrapped in angle brackets.
        showAlertDialog(false, null, getString(R.string.text_is_quit) + "<" + getString(R.string.app_name2) + ">？",
                new String[]{getString(R.string.text_cancel), getString(R.string.text_ok)},
                new DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {

                    }

                    @Override
                    public void neutralButtonClick() {
                        // Confirming resets the shared department, position and selection state in
                        // GlobalPamas to starting values with fresh empty lists.
                        GlobalPamas.deptID = 0;
                        GlobalPamas.changeId = 0;
                        GlobalPamas.click_position = -1;
                        GlobalPamas.scroll_right_position = 0;
                        GlobalPamas.names = null;
                        GlobalPamas.ids = null;
                        GlobalPamas.userNames = null;
                        GlobalPamas.names = new ArrayList<>();
                        GlobalPamas.userNames = new ArrayList<>();
                        GlobalPamas.ids = new ArrayList<>();
                        // 退出即时通讯登录
                        if (!GlobalPamas.COMPANY.equals("1")) {
                            try {
                                IMManager.getInstance().imLogout(Constants.loginInfo.userName, true);
                            } catch (Exception e) {
                            }
                        }
                        app.finishAllActivity();
                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                });
    }

    public final void showAlertDialog(boolean isLoading, String title,
                                      String message, String[] btnTitles, DialogButtonClickListener ls) {
        // Unlike showWaitDialog, the dialog is shown without an isFinishing check and is not kept
        // in a field.
        createAlertDialog(isLoading, title, message, btnTitles, ls)
                .createDialog().show();
    }

    private Builder createAlertDialog(boolean isLoading,
                                      String title, String message, String[] btnTitles, DialogButtonClickListener ls) {
        // Every dialog built here is set not cancelable.
        Builder builder = new Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setIsLoading(isLoading);
        builder.setCancelable(false);
        builder.addButton(btnTitles, ls);
        return builder;
    }

    public final SharedPreferences getSP() {
        // Private preferences file used by all saveData and getSave methods, including the
        // "Language" and "sp_is_login_out" keys.
        return this.getSharedPreferences("huaxiaSP", MODE_PRIVATE);
    }

    /**
     * 保存string
     */
    public final void saveData(String key, String value) {
        // commit writes synchronously on the calling thread and its result is ignored. Each save
        // opens its own editor, so several values are written one at a time.
        getSP().edit().putString(key, value).commit();
    }

    /**
     * 保存int
     */
    public final void saveData(String key, int value) {
        getSP().edit().putInt(key, value).commit();
    }

    /**
     * 保存boolean
     */
    public final void saveData(String key, boolean value) {
        getSP().edit().putBoolean(key, value).commit();
    }

    /**
     * 保存float
     */
    public final void saveData(String key, float value) {
        getSP().edit().putFloat(key, value).commit();
    }

    /**
     * 保存Long
     */
    public final void saveData(String key, long value) {
        getSP().edit().putLong(key, value).commit();
    }

    /**
     * 得到string
     */
    public final String getSaveStringData(String key, String value) {
        // The second argument is returned when the key is absent. Each getter throws
        // ClassCastException if the key holds a different type.
        return getSP().getString(key, value);
    }

    public final int getSaveIntData(String key, int value) {
        return getSP().getInt(key, value);
    }

    public final boolean getSaveBooleanData(String key, boolean value) {
        return getSP().getBoolean(key, value);
    }

    public final float getSaveFloatData(String key, float value) {
        return getSP().getFloat(key, value);
    }

    public final long getSaveLongData(String key, long value) {
        return getSP().getLong(key, value);
    }

    /**
     * 跳转到登录页并关闭当前页
     *
     * @param cListener context
     */
    public void quitActivity(Context cListener) {
        // cListener is used only as the Intent's context. It opens LoginActivity for every COMPANY
        // and does not clear the login state, unlike relogin.
        Intent intent = new Intent(cListener, LoginActivity.class);

        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Delegates only; registration is undone in finish rather than here.
        super.onDestroy();
    }

    public void downloaderAllzip(final Handler mHandler, final String filename) {
        // 下载资源
        new Thread() {

            // Runs on a new thread. Downloader reports through mHandler using the what codes
            // passed to setHandler, and an exception sends 3, the last of those codes.
            public void run() {
                try {
                    Downloader loader = new Downloader();
                    loader.setHandler(mHandler, 0, 1, 2, 3);
                    // The file goes to Constants.PATH_ALLZIP_DIR plus filename and is fetched from
                    // GlobalPamas.ALLDOWNLOAD_URL.
                    loader.download(BaseFragmentActivity.this, Constants.PATH_ALLZIP_DIR + filename, GlobalPamas.ALLDOWNLOAD_URL);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(3);
                }
            }
        }.start();
    }

    /**
     * 获取全局设置
     */
    public void getSettings() {
        SettingLogic settingLogic = new SettingLogic() {

            @Override
            public void updateUIBySucess(SettingsResult response) {

            }

            @Override
            public void updateUIByError(RequestBaseResult errorResponse) {
                // Errors show with the hint title and leave the activity open.
                dealErrorMsg(getString(R.string.text_tishi), errorResponse, false);
            }
        };
        settingLogic.get();
    }

    /**
     * 拨打电话
     */
    public void phoneCall(String data) {
        // Keeps the text after the last '/' and removes hyphens: "call/12-34-56" becomes "123456".
        // Without a '/', lastIndexOf returns -1 and the whole string is used.
        final String tel = data.substring(data.lastIndexOf("/") + 1).replace("-", "");
        showAlertDialog(false, null, (getApplicationContext().getString(R.string.text_boda) + ":" + tel),
                new String[]{getApplicationContext().getString(R.string.text_cancel),
                        getApplicationContext().getString(R.string.text_ok)},
                new DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {

                    }

                    @Override
                    public void neutralButtonClick() {
                        // Only the second button, the confirming one, dials.
                        gotoCALL(tel);
                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                });
    }

    protected void gotoCALL(final String tel) {
        // Without CALL_PHONE it requests the permission with request code 1 and does not dial. The
        // number is not kept, so dialing happens only on a later call once the permission is
        // granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.CALL_PHONE};
            int check_code = 1;
            ActivityCompat.requestPermissions(this, permissions,
                    check_code);
        } else {
            // ACTION_CALL dials directly without the dialer's confirmation, which is why
            // CALL_PHONE is checked first.
            Intent intent = new Intent(Intent.ACTION_CALL);//调用打电话的程序
            intent.setData(Uri.parse("tel:" + tel));//设置拨打的电话号码
            startActivity(intent);//拨打电话
        }
    }

    public void oaSubmitSuccess(String url, final String oaUrl, final int requstCode) {
        Log.log(TAG, "我是判段url包含oasubmitsuccess成功了");
        // Any code other than -1 sets result 2 at once and shows a dialog whose OK closes the
        // activity.
        if (requstCode != -1) {
            //OA提交成功，关闭当前页
            setResult(2);
            showConfirmFinishDialog(getString(R.string.text_oa_submitsuccess));
        } else {
            //OA提交成功，带回当前地址后关闭
            showAlertDialog(false, null, getString(R.string.text_oa_submitsuccess), new String[]{getString(R.string.text_ok)},
                    new DialogButtonClickListener() {

                        @Override
                        public void positiveButtonClick() {
                            // For -1, result 2 is set only when OK is tapped, and it carries oaUrl
                            // under "current".
                            Intent backData = new Intent();
                            backData.putExtra("current", oaUrl);
                            setResult(2, backData);
                            finish();
                        }

                        @Override
                        public void neutralButtonClick() {

                        }

                        @Override
                        public void negativeButtonClick() {

                        }
                    });
        }
    }

    protected final void hideKeyboard() {
        try {
            InputMethodManager im = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus may be null when nothing has focus; the resulting exception is
            // caught and printed, so the call does nothing.
            if (im.isActive())
                im.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
