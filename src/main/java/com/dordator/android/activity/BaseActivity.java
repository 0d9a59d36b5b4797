/*
 * Base screen for the app's activities: on creation it prepares the download folder, drops the
 * title bar, applies the saved language, registers itself with the application object and restores
 * the login record from saved state. It then gives subclasses shared helpers: header widgets,
 * throttled click dispatch, dialing and messaging intents, a family of non-cancelable custom
 * dialogs, one SharedPreferences file, and meeting and download entry points. Login state is held
 * in three places: the static Constants.loginInfo, the stored flag sp_is_login_out and the login
 * table. relogin marks the user logged out and sets the flag, and a later onResume of any screen
 * with isNeedLogin then finishes it. Session-ending server errors in dealErrorMsg lead into
 * relogin.
 */
package com.dordator.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.Logic.LogoutLogic;
import com.dordator.android.Logic.ZoomMeetingLogic;
import com.dordator.android.R;
import com.dordator.android.account.MyAccountManager;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.model.response.ZoomMeetingResult;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Downloader;
import com.dordator.android.utility.HttpUtils;
import com.dordator.android.utility.Log;
import com.dordator.android.view.CustomAlertDialog;
import com.mirero.ecloud.manager.IMManager;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses must call super.onCreate before setContentView, because requestWindowFeature here is
 * only accepted before content is added. Header helpers look up fixed view ids, so they also need
 * a layout that contains those ids.
 */
public class BaseActivity extends Activity {

    /**
     * Shared application object, set in onCreate. finish and relogin use it to keep the list of
     * open activities in step.
     */
    public HuaXiaMOAApplication app;
    protected LinearLayout btn_back;
    private Button btn_right;
    public TextView tv_left;
    public TextView tv_right;
    private TextView tv_title;
    public final String TAG = "BaseActivity";
    /**
     * Time in milliseconds of the last click that isDoubleClick let through; 0 until the first
     * click.
     */
    private long preClickTime = 0;
    /**
     * View id of the last accepted click, compared with the next id in isDoubleClick.
     */
    private int preClickViewId;
    /**
     * The dialog that dismissDialog can close. It is written by every showWaitDialog overload and
     * by showConfirmDialog(String, listener). Dialogs from showAlertDialog are never stored here.
     */
    public CustomAlertDialog waitDialog;

    /**
     * 为true时，onResume中检测到已登出则关闭当前页面
     */
    protected boolean isNeedLogin = true;
    /**
     * Set afresh by each downloaderAllzip call on its worker thread, so two downloads running at
     * once share this one field.
     */
    private Downloader loader;

    /**
     * Order matters: the language is applied before the error strings are read with getString, so
     * GlobalPamas gets them in the chosen language. The login record is restored before any
     * subclass code reads Constants.loginInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        File all_file = new File(Constants.PATH_ALLZIP_DIR);
        // The return value is ignored; when the folder already exists nothing changes.
        // downloaderAllzip later writes into this folder.
        all_file.mkdirs();//创建文件夹

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setLanguage();

        app = HuaXiaMOAApplication.applicationContext;
        app.addActivity(this);

        // After the process is recreated the static Constants.loginInfo may be empty. The copy
        // written by onSaveInstanceState under "loginInfo" puts it back.
        if (savedInstanceState != null) {
            Constants.loginInfo = (LoginInfo) savedInstanceState.get("loginInfo");
        }
        GlobalPamas.HTTP_ERROR_NETWORK = getString(R.string.text_ERROR_NETWORK);
        GlobalPamas.HTTP_ERROR_SERVER_RETURN = getString(R.string.text_ERROR_SERVER_RETURN);
        // When this flag is set, FLAG_SECURE keeps the window out of screenshots and non-secure
        // displays.
        if (GlobalPamas.ZX_LCCB) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);  //防截屏
        }

    }

    /**
     * Starts or joins a meeting from a link's query parameters. Only action "start" takes the
     * start path, which also reads uid and token. Any other action, including a missing one
     * (null), joins. The display name is all_name of the contact whose id is
     * Constants.loginInfo.userID, so a login record must be present.
     */
    public void zoomMeeting(Uri uri) {
        String _action = uri.getQueryParameter("action");
        String _meeting_id = uri.getQueryParameter("id");
        ContactDao cdDao = new ContactDao(getApplicationContext());
        String _current_user_alias = cdDao.queryUserIdData(Constants.loginInfo.userID).all_name;
        Log.log(TAG, "ZOOM会议action=" + _action + ",id=" + _meeting_id + ",userName=" + _current_user_alias);
        if("start".equals(_action)){
            String _uid = uri.getQueryParameter("uid");
            String _token = uri.getQueryParameter("token");
            startMeeting(_uid, _token, _meeting_id, _current_user_alias, "");
        }else{
            joinMeeting(_meeting_id, _current_user_alias, "", "");
        }
    }

    /**
     * Joins the user ids with commas, for example ["a","b","c"] gives "a,b,c"; an empty list gives
     * "". A wait dialog is shown before the request. Both the success callback and the error
     * callback close it with dismissDialog before doing anything else.
     */
    public void createMeeting(List<String> meeting_users, final String zxId) {
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<meeting_users.size();i++){
            sb.append(meeting_users.get(i));
            if(i != meeting_users.size() -1){
                sb.append(",");
            }
        }
        showWaitDialog(getApplicationContext().getString(R.string.zoom_createing));
        new ZoomMeetingLogic() {
            @Override
            public void createMeetingSucess(final ZoomMeetingResult response) {
                super.createMeetingSucess(response);
                BaseActivity.this.dismissDialog();

                // The meeting links are sent to the chat given by zxId only when zxId is
                // non-empty. If both links are empty the built text is "", and no message is sent.
                if (!TextUtils.isEmpty(zxId) && response != null) {
                    StringBuffer sbf = new StringBuffer();
                    if (!TextUtils.isEmpty(response.joinUrl)) {
                        sbf.append("PC端会议链接：" + response.joinUrl);
                    }
                    if (!TextUtils.isEmpty(response.appJoin)) {
                        sbf.append("\n移动端会议链接：" + response.appJoin);
                    }
                    if (!TextUtils.isEmpty(sbf.toString())) {
                        IMManager.getInstance().sendMsg(zxId, sbf.toString());
                    }
                }
                // In the two-label dialogs of this class, the action for the first label sits in
                // positiveButtonClick and the one for the second in neutralButtonClick. Here
                // "later" shows a toast and closes the screen, and "OK" starts the meeting with
                // the returned uid, token and id, then closes the screen.
                BaseActivity.this.showAlertDialog(false, "" , getApplicationContext().getString(R.string.zoom_isJoin), new String[]{getApplicationContext().getString(R.string.zoom_Later),getApplicationContext().getString(R.string.zoom_OK)},
                        new CustomAlertDialog.DialogButtonClickListener() {
                            @Override
                            public void positiveButtonClick() {
                                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.toast_zoom_Later), Toast.LENGTH_SHORT).show();
                                BaseActivity.this.finish();
                            }

                            @Override
                            public void negativeButtonClick() {
                            }

                            @Override
                            public void neutralButtonClick() {
                                ContactDao cdDao = new ContactDao(getApplicationContext());
                                String userName = cdDao.queryUserIdData(Constants.loginInfo.userID).all_name;
                                BaseActivity.this.startMeeting(response.uid,response.token,response.meeting_id,userName, "");
                                BaseActivity.this.finish();
                            }
                        });

            }

            // On failure the server result goes to dealErrorMsg with an empty title and isFinish
            // false, so the screen stays open unless the error code forces a new login.
            @Override
            public void createMeetingError(RequestBaseResult responseError) {
                super.createMeetingError(responseError);
                BaseActivity.this.dismissDialog();
                BaseActivity.this.dealErrorMsg("", responseError, false);
            }
        }.createMeeting(Constants.loginInfo.userName,sb.toString());
    }

    /**
     * Empty in this class. zoomMeeting's join path calls it, so whatever it does comes from an
     * override.
     */
    public void joinMeeting(String meet_id,String userName,String meet_psw,String zxId){

    }

    /**
     * Empty in this class. zoomMeeting's start path and the create-meeting dialog both call it.
     */
    public void startMeeting(String uid,String token,String meet_id,String userName,String meet_psw){

    }

    /**
     * Stored value "Language": 0 follows the system locale, 1 forces Chinese and 2 forces English.
     * GlobalPamas.language becomes 1 for English and 0 otherwise. In case 0 it is 1 only when the
     * current language code contains "en". Any other stored value matches no case, so the
     * configuration is reapplied unchanged and GlobalPamas.language keeps its old value.
     */
    private void setLanguage() {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();

        switch (getSaveIntData("Language", 0)) {
            case 0:
                if (getResources().getConfiguration().locale.getLanguage().contains(
                        "en")) {
                    GlobalPamas.language = 1;
                } else {
                    GlobalPamas.language = 0;
                }
                configuration.locale = Locale.getDefault();
                break;
            case 1:
                configuration.locale = Locale.CHINA;
                GlobalPamas.language = 0;

                break;
            case 2:
                configuration.locale = Locale.ENGLISH;
                GlobalPamas.language = 1;
                break;
        }

        // Writing the configuration into the base context's resources makes later getString and
        // layout inflation in this activity use the chosen locale.
        getBaseContext().getResources().updateConfiguration(configuration, null);

    }

    /**
     * Pairs with the restore in onCreate. The login record must be Serializable for
     * putSerializable.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("loginInfo", Constants.loginInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * The activity is taken off the application's list right after the platform finish call. Each
     * finish path in this class goes through this override, so the list stays in step.
     */
    @Override
    public void finish() {
        super.finish();
        app.removeActivity(this);
    }

    /**
     * The flag is checked before super.onResume, so a screen reached after relogin closes at once.
     * Screens that set isNeedLogin to false, such as login pages, stay open.
     */
    @Override
    protected void onResume() {
        if (isNeedLogin) {
            if (getSaveBooleanData("sp_is_login_out", false)) {
                finish();
            }
        }
        super.onResume();
    }

    /**
     * Reports a successful form submission with result code 2. If intent_from is anything but -1,
     * the result is set at once and a dialog closes the screen on OK. If intent_from is -1, the
     * result is set only when OK is pressed, and it carries last_url under "current".
     */
    @SuppressWarnings("Duplicates")
    public void oaSubmitSuccess(final String current_url, final String last_url, int intent_from) {
        Log.log(TAG, "我是判段url包含oasubmitsuccess成功了");
        if (intent_from != -1) {
            setResult(2);
            showConfirmFinishDialog(getString(R.string.text_oa_submitsuccess));
        } else {
            showAlertDialog(false, null, getString(R.string.text_oa_submitsuccess),
                    new String[]{getString(R.string.text_ok)},
                    new CustomAlertDialog.DialogButtonClickListener() {
                        @Override
                        public void positiveButtonClick() {
                            Intent intent = new Intent();
                            intent.putExtra("current", last_url);
                            setResult(2, intent);
                            finish();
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

    /**
     * Takes the text after the last "/" as the number and removes dashes. For example
     * "x/call/010-8888-6666" gives "01088886666". A string without "/" is used whole. The call is
     * placed only from the dialog's second (OK) button.
     */
    public void phoneCall(String current_url) {
        final String tel = current_url.substring(current_url.lastIndexOf("/") + 1).replace("-", "");
        showAlertDialog(false, null,getApplicationContext().getString(R.string.text_boda) + ":" + tel,
                new String[]{getApplicationContext().getString(R.string.text_cancel), getApplicationContext().getString(R.string.text_ok)},
                new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                    }

                    @Override
                    public void negativeButtonClick() {
                    }

                    @Override
                    public void neutralButtonClick() {
                        gotoCALL(tel);
                    }
                });
    }

    /**
     * A null or blank string leaves the field as it was. Otherwise the trimmed text is set and the
     * cursor moves to its end; for example "  abc " gives "abc" with the cursor at 3.
     */
    protected void setEditText(EditText et, String str) {

        if (str == null) {
            return;
        }
        str = str.trim();
        if ("".equals(str)) {
            return;
        }
        et.setText(str);
        Editable etable = et.getText();
        Selection.setSelection(etable, etable.length());
    }

    /**
     * r must not be null. Codes 100000, 100001, 100005 and 100008 show the server message, and OK
     * forces a new login. Every other code shows a plain or a screen-closing dialog, chosen by
     * isFinish.
     */
    public void dealErrorMsg(String title, RequestBaseResult r, final boolean isFinish) {
        switch (r.error) {
            case 100000:
            case 100001:
            case 100005:
            case 100008:
                String msg = r.msg;
                showAlertDialog(false, getString(R.string.text_tishi), msg,
                        new String[]{getString(R.string.text_ok)},
                        new CustomAlertDialog.DialogButtonClickListener() {
                            @Override
                            public void positiveButtonClick() {
                                // The IM logout is skipped when COMPANY is "1". Account removal
                                // runs only for "1", "2" or "3". Each step has its own try/catch,
                                // so a failure in either still reaches relogin.
                                if (!GlobalPamas.COMPANY.equals("1")) {
                                    try {
                                        IMManager.getInstance().imLogout(
                                                Constants.loginInfo.userName, true);
                                        app.getLoginInfo().setUserid(0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (GlobalPamas.COMPANY.equals("1") || GlobalPamas.COMPANY.equals("2") || GlobalPamas.COMPANY.equals("3")) {
                                    try {
                                        new MyAccountManager().removeAccounts(BaseActivity.this);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                relogin();
                            }

                            @Override
                            public void negativeButtonClick() {
                            }

                            @Override
                            public void neutralButtonClick() {
                            }
                        });
                break;
            default:
                // An HTTP 500 replaces the server text with a fixed local message before the
                // dialog is built.
                if (r.httpCode == 500) {
                    r.msg = getApplicationContext().getString(R.string.text_httpCode_500);
                }
                if (!TextUtils.isEmpty(title)) {
                    if (isFinish)
                        showConfirmFinishDialog(r.msg);
                    else
                        showConfirmDialog(title, r.msg);
                } else {
                    if (isFinish)
                        showConfirmFinishDialog(r.msg);
                    else
                        showConfirmDialog(title, r.msg);
                }
                break;
        }

    }

    /**
     * The view is looked up on each call. The layout must contain head_tv_title, or setText throws
     * on a null view.
     */
    public void setHeadTitle(String title) {

        tv_title = findViewById(R.id.head_tv_title);
        tv_title.setText(title);
    }


    /**
     * The back control finishes the screen with no result code set; the overload below sets one
     * first.
     */
    public void setHeadBackBtn() {
        btn_back = findViewById(R.id.head_bt_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    /**
     * resultCode is set just before finish, so the caller's onActivityResult receives it.
     */
    public void setHeadBackBtn(final int resultCode) {
        btn_back = findViewById(R.id.head_bt_back);
        btn_back.setVisibility(View.VISIBLE);

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setResult(resultCode);
                finish();
            }
        });
    }

    /**
     * tv_left stays null until this runs, so subclasses that read it directly must call this
     * first.
     */
    public void setHeadLeft(String text) {
        tv_left = findViewById(R.id.head_tv_left);

        tv_left.setVisibility(View.VISIBLE);
        tv_left.setText(text);
    }

    public void setHeadRightBtn() {
        btn_right = findViewById(R.id.head_bt_right);
        btn_right.setVisibility(View.VISIBLE);
    }

    public void setHeadRightText(String text) {
        tv_right = findViewById(R.id.head_tv_right);

        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(text);
    }

    /**
     * Hook for subclasses. It is called with the view id only after the click passed the
     * double-click check in onClick(View).
     */
    protected void onClick(int id) {

    }

    /**
     * Clicks within 500 ms on the same view are dropped before dispatch to onClick(int).
     */
    public void onClick(View v) {
        boolean isContinue = isDoubleClick(v.getId());
        if (isContinue)
            return;

        int id = v.getId();
        onClick(id);
    }

    /**
     * A click is a repeat only when the view is the same and less than 500 ms has passed since the
     * last accepted click. A repeat does not update the stored time. So clicks at 1000, 1300 and
     * 1600 ms on one view give false, true, false: 1600 minus 1000 is 600. A click on a different
     * view is always accepted and resets both fields.
     */
    protected final boolean isDoubleClick(int viewId) {

        long time = System.currentTimeMillis();
        if (preClickViewId == viewId && time - preClickTime < 500) {
            return true;
        }
        preClickTime = time;
        preClickViewId = viewId;
        return false;
    }

    /**
     * Any exception is caught and printed, so a call with no keyboard shown has no visible effect.
     */
    protected final void hideKeyboard() {
        try {
            InputMethodManager inputMethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethod.isActive()) {
                // With no focused view,
                // getCurrentFocus returns null, the exception is caught, and nothing happens.
                inputMethod.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打电话
     */
    protected void gotoCALL(String phone) {

        // Without the CALL_PHONE grant the method asks for it with request code 1 and returns
        // without dialing. The call is not placed by this method after the grant.
        if (ActivityCompat.checkSelfPermission(this, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CALL_PHONE"}, 1);
            return;
        }

        Intent i = new Intent(Intent.ACTION_CALL);
        i.setData(Uri.parse("tel:" + phone));
        startActivity(i);

    }

    /**
     * 打开短信app
     */
    protected void gotoSMS(String phone) {
        // ACTION_SENDTO with an smsto: URI opens a messaging app with the recipient filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + phone));

        startActivity(intent);
    }

    protected void gotoSMS(String phone, String sms_body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", sms_body);

        startActivity(intent);
    }

    protected void gotoMMS(String address, String subject, String sms_body, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra("address", address);// "address"发送彩信的号码
        intent.putExtra("compose_mode", false);
        intent.putExtra("exit_on_sent", true);
        intent.putExtra("subject", subject);
        intent.putExtra("sms_body", sms_body);// "sms_body"在编辑框里显示的彩信内容
        intent.putExtra(Intent.EXTRA_STREAM, uri);// 将图片加入到“附件”里
        intent.setType("image/*");

        startActivity(intent);
    }

    /**
     * Uses the platform AlertDialog rather than CustomAlertDialog. The listener gets the index of
     * the item tapped in data.
     */
    protected final void showListDialog(String title, String[] data,
                                        DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setItems(data, listener);
        builder.create().show();
    }

    /**
     * Same as showWaitDialog(String) with the standard loading text.
     */
    protected final CustomAlertDialog showWaitDialog() {
        return showWaitDialog(getApplicationContext().getString(R.string.text_loading));
    }

    /**
     * The builder is made first, then the old stored dialog is closed, then the new one is stored
     * and shown. Nothing is shown while the activity is finishing, but the dialog is still stored
     * and returned.
     */
    public final CustomAlertDialog showWaitDialog(String message) {
        CustomAlertDialog.Builder alertDialogBuilder = createAlertDialog(true, "",
                message, null, null);
        dismissDialog();
        waitDialog = alertDialogBuilder.createDialog();
        if (!isFinishing() && !waitDialog.isShowing()) {
            waitDialog.show();
        }
        return waitDialog;
    }

    /**
     * Like showWaitDialog(String), except the loading indicator can be turned off with isLoading.
     */
    protected final CustomAlertDialog showWaitDialog(Boolean isLoading, String message) {
        CustomAlertDialog.Builder alertDialogBuilder = createAlertDialog(isLoading, "",
                message, null, null);
        dismissDialog();
        waitDialog = alertDialogBuilder.createDialog();
        if (!isFinishing() && !waitDialog.isShowing()) {
            waitDialog.show();
        }
        return waitDialog;
    }

    /**
     * Loading dialog with a single cancel button; see the two-argument overload.
     */
    protected final CustomAlertDialog showWaitDialog(DialogInterface.OnClickListener listener) {
        return showWaitDialog(getApplicationContext().getString(R.string.text_loading), listener);
    }

    /**
     * The cancel button is the single label, so its action is in positiveButtonClick. It passes
     * the waitDialog field as it is at click time, with which equal to 0, to listener. A null
     * listener makes the button do nothing here.
     */
    public final CustomAlertDialog showWaitDialog(String message, final DialogInterface.OnClickListener listener) {
        CustomAlertDialog.Builder alertDialogBuilder = createAlertDialog(true, "",
                message, new String[]{getApplicationContext().getString(R.string.text_cancel)},
                new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                        if (listener != null) {
                            listener.onClick(waitDialog, 0);
                        }
                    }

                    @Override
                    public void negativeButtonClick() {

                    }

                    @Override
                    public void neutralButtonClick() {

                    }
                });
        dismissDialog();
        waitDialog = alertDialogBuilder.createDialog();
        if (!isFinishing() && !waitDialog.isShowing()) {
            waitDialog.show();
        }
        return waitDialog;
    }

    public final void dismissDialog() {
        // Only the dialog last stored in waitDialog is closed. Every showWaitDialog call closes
        // the one it replaces first; showConfirmDialog(String, listener) replaces that field too.
        // Nothing is dismissed once the activity is finishing.
        if (waitDialog != null && waitDialog.isShowing() && !isFinishing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * Single OK button that only closes the dialog; title may be empty.
     */
    public final void showConfirmDialog(String title, String message) {
        showAlertDialog(false, title, message, new String[]{getApplicationContext().getString(R.string.text_ok)},
                new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                    }

                    @Override
                    public void negativeButtonClick() {
                    }

                    @Override
                    public void neutralButtonClick() {

                    }
                });
    }

    /**
     * This dialog replaces waitDialog without closing the dialog stored before it. The second (OK)
     * label calls listener with the waitDialog field as it is at click time. That is this dialog
     * unless a later showWaitDialog or showConfirmDialog call has replaced it.
     */
    protected final CustomAlertDialog showConfirmDialog(String message, final DialogInterface.OnClickListener listener) {
        CustomAlertDialog.Builder alertDialogBuilder = createAlertDialog(false, getApplicationContext().getString(R.string.text_tishi),
                message, new String[]{getApplicationContext().getString(R.string.text_cancel), getApplicationContext().getString(R.string.text_ok)},
                new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                    }

                    @Override
                    public void negativeButtonClick() {
                    }

                    @Override
                    public void neutralButtonClick() {
                        if (listener != null) {
                            listener.onClick(waitDialog, 0);
                        }
                    }
                });
        waitDialog = alertDialogBuilder.createDialog();
        if (!isFinishing() && !waitDialog.isShowing()) {
            waitDialog.show();
        }
        return waitDialog;
    }

    /**
     * Two labels, and both callbacks are empty, so either button only closes the dialog.
     */
    protected final void showConfirmCallDialog(String message) {
        showAlertDialog(false, null, message,
                new String[]{getApplicationContext().getString(R.string.text_cancel),
                        getApplicationContext().getString(R.string.text_ok)},
                new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                    }

                    @Override
                    public void negativeButtonClick() {
                    }

                    @Override
                    public void neutralButtonClick() {
                    }
                });
    }

    /**
     * OK finishes the screen without setting a result.
     */
    protected final void showConfirmFinishDialog(String message) {
        showAlertDialog(false, null, message, new String[]{getApplicationContext().getString(R.string.text_ok)},
                new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                        finish();
                    }

                    @Override
                    public void negativeButtonClick() {
                    }

                    @Override
                    public void neutralButtonClick() {

                    }
                });
    }

    /**
     * With code -1, OK hands control to SplashActivity.toMainOrLogin only when context is that
     * activity. For any other context it does nothing more. Any other code finishes this screen.
     */
    protected final void showConfirmFinishDialog(final int code, String message, final Context context) {
        showAlertDialog(false, null, message, new String[]{getApplicationContext().getString(R.string.text_ok)},
                new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                        if (code == -1) {
                            if (context instanceof SplashActivity) {
                                ((SplashActivity) context).toMainOrLogin();
                            }
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void negativeButtonClick() {
                    }

                    @Override
                    public void neutralButtonClick() {
                    }
                });
    }

    /**
     * OK sets resultCode and then finishes the screen.
     */
    protected final void showConfirmFinishDialog(String message, final int resultCode) {
        showAlertDialog(false, null, message, new String[]{getApplicationContext().getString(R.string.text_ok)},
                new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                        setResult(resultCode);
                        finish();
                    }

                    @Override
                    public void negativeButtonClick() {
                    }

                    @Override
                    public void neutralButtonClick() {
                    }
                });
    }

    public final void showConfirmDialog(String message) {
        showAlertDialog(false, null, message, new String[]{getApplicationContext().getString(R.string.text_ok)},
                new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                    }

                    @Override
                    public void negativeButtonClick() {
                    }

                    @Override
                    public void neutralButtonClick() {
                    }
                });
    }

    /**
     * The message is the quit text followed by the app name in angle brackets and a question mark.
     * The second (OK) label logs out of IM unless COMPANY is "1", ignoring any exception, then
     * runs the normal back action.
     */
    protected final void showExitDialog() {
        showAlertDialog(false, null,
                getString(R.string.text_is_quit) + "<"
                        + getString(R.string.app_name) + ">？", new String[]{
                        getString(R.string.text_cancel),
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
                        if (!GlobalPamas.COMPANY.equals("1")) {
                            try {
                                IMManager.getInstance().imLogout(
                                        Constants.loginInfo.userName, true);
                            } catch (Exception e) {

                            }

                        }
                        onBackPressed();
                    }
                });
    }

    /**
     * The dialog is not kept in waitDialog, so only its buttons can close it: setCancelable(false)
     * blocks the back key. It is not shown once the activity is finishing.
     */
    public final void showAlertDialog(boolean isLoading, String title, String message,
                                      final String[] buttonText, final CustomAlertDialog.DialogButtonClickListener callback) {
        CustomAlertDialog.Builder alertDialogBuilder = createAlertDialog(isLoading, title,
                message, buttonText, callback);
        CustomAlertDialog alertDialog = alertDialogBuilder.createDialog();
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Shared builder setup. Every dialog made here is non-cancelable, and buttonText and callback
     * may be null, as the loading dialogs pass.
     */
    private CustomAlertDialog.Builder createAlertDialog(boolean isLoading, String title,
                                                        String message, final String[] buttonText,
                                                        final CustomAlertDialog.DialogButtonClickListener callback) {
        CustomAlertDialog.Builder alertDialogBuilder = new CustomAlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setIsLoading(isLoading);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.addButton(buttonText, callback);
        return alertDialogBuilder;
    }

    /**
     * Like showAlertDialog, but the buttons come from addETButton with isHaveET, and the callback
     * is the edit-text listener type.
     */
    protected final void createETAlertDialog(boolean isLoading, boolean isHaveET,
                                             String title, String message,
                                             final String[] buttonText,
                                             final CustomAlertDialog.DialogETButtonClickListener callback) {
        CustomAlertDialog.Builder alertDialogBuilder = new CustomAlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setIsLoading(isLoading);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.addETButton(isHaveET, buttonText, callback);

        CustomAlertDialog alertDialog = alertDialogBuilder.createDialog();
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Every saveData and getSave method uses this one private file. Keys such as "Language" and
     * "sp_is_login_out" are shared by every activity.
     */
    public final SharedPreferences getSP() {
        return getSharedPreferences("huaxiaSP", MODE_PRIVATE);
    }

    public final void saveData(String key, String value) {
        // commit writes synchronously; its success value is ignored here and in the other saveData
        // overloads.
        getSP().edit().putString(key, value).commit();
    }

    public final void saveData(String key, int value) {
        getSP().edit().putInt(key, value).commit();
    }

    public final void saveData(String key, boolean value) {
        getSP().edit().putBoolean(key, value).commit();
    }

    public final void saveData(String key, float value) {
        getSP().edit().putFloat(key, value).commit();
    }

    public final void saveData(String key, long value) {
        getSP().edit().putLong(key, value).commit();
    }

    public final String getSaveStringData(String key, String defValue) {
        return getSP().getString(key, defValue);
    }

    public final int getSaveIntData(String key, int defValue) {
        return getSP().getInt(key, defValue);
    }

    public final boolean getSaveBooleanData(String key, boolean defValue) {
        return getSP().getBoolean(key, defValue);
    }

    public final float getSaveFloatData(String key, float defValue) {
        return getSP().getFloat(key, defValue);
    }

    public final long getSaveLongData(String key, long defValue) {
        return getSP().getLong(key, defValue);
    }

    /**
     * Picks the login screen by COMPANY: "4" uses ParLoginActivity and every other value uses
     * LoginActivity. If this screen is already that login screen it returns at once and nothing is
     * cleared. Otherwise cookies are cleared and the logout flag is stored before the stored user
     * is marked logged out. The login screen then starts with that user, and all tracked
     * activities are finished.
     */
    public void relogin() {

        if (GlobalPamas.COMPANY.equals("4")) {
            if (this instanceof ParLoginActivity) {
                return;
            }

            HttpUtils.clearCookie();
            saveData("sp_is_login_out", true);
            LoginDao ldDao = new LoginDao(this);
            LoginInfo loginInfo = ldDao.getCurrentUser();
            // 将登陆信息的用户设为已登出
            clearLoginInfo(loginInfo);
            Intent intent = new Intent(this, ParLoginActivity.class);
            intent.putExtra("LoginUser", loginInfo);
            startActivity(intent);
            app.finishAllActivity();

        } else {
            if (this instanceof LoginActivity) {
                return;
            }

            HttpUtils.clearCookie();
            saveData("sp_is_login_out", true);
            LoginDao ldDao = new LoginDao(this);
            LoginInfo loginInfo = ldDao.getCurrentUser();
            // 将登陆信息的用户设为已登出
            clearLoginInfo(loginInfo);
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("LoginUser", loginInfo);
            startActivity(intent);
            app.finishAllActivity();
        }

    }

    /**
     * A null record, meaning no stored current user, leaves both the table and Constants.loginInfo
     * unchanged. Otherwise tokens and cookies are blanked, isCurrentUser becomes 0, the row is
     * updated and the static record is pointed at it.
     */
    private void clearLoginInfo(LoginInfo loginInfo) {
        if (loginInfo != null) {
            loginInfo.isCurrentUser = 0;
            loginInfo.token = "";
            loginInfo.tokenExpire = "";
            loginInfo.cookie = "";
            loginInfo.cookieExpire = "";
            new LoginDao(this).update(loginInfo);
            Constants.loginInfo = loginInfo;
        }
    }

    /**
     * The logout call is skipped when Constants.isMoni is true.
     */
    public void userQuit() {
        if (!Constants.isMoni) {
            new LogoutLogic(getBaseContext()).userBack();
        }
    }


    /**
     * Unlike relogin, this clears no cookies, stores no logout flag and leaves the stored user as
     * current. It passes that user to LoginActivity and finishes all tracked activities.
     */
    protected void intentToLogin() {
        dismissDialog();
        Intent it = new Intent(this, LoginActivity.class);
        LoginDao loginDao = new LoginDao(this);
        LoginInfo loginInfo = loginDao.getCurrentUser();
        it.putExtra("LoginUser", loginInfo);
        startActivity(it);
        app.finishAllActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * The download runs on a new thread and reports through mHandler with the four message codes
     * given to setHandler. An exception thrown here sends code 3. The file path is PATH_ALLZIP_DIR
     * with zipName appended directly, so zipName must fit how that constant ends.
     */
    public void downloaderAllzip(final Handler mHandler, final String zipName) {
        new Thread() {
            @Override
            public void run() {
                try {
                    loader = new Downloader();
                    loader.setHandler(mHandler, 0, 1, 2, 3);
                    loader.download(BaseActivity.this,
                            Constants.PATH_ALLZIP_DIR + zipName, GlobalPamas.ALLDOWNLOAD_URL);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(3);
                }
            }
        }.start();

    }
}
