/*
 * Base fragment that gives subclasses shared helpers. It saves and restores the static
 * Constants.loginInfo across state loss, shows and hides the soft keyboard, and builds dialogs
 * through one CustomAlertDialog builder path, tracking a single wait dialog in waitDialog.
 * dealErrorMsg routes session-expiry error codes to a dialog whose OK button tears down IM and
 * account state and then calls relogin, which clears the stored session and opens the login
 * screen. Small wrappers read and write the private "huaxiaSP" preferences file, and onDetach
 * nulls the child fragment manager by reflection.
 */
package com.dordator.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.R;
import com.dordator.android.account.MyAccountManager;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.HttpUtils;
import com.dordator.android.view.CustomAlertDialog;
import com.mirero.ecloud.manager.IMManager;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {
    /** 等待滚动框 */
    private CustomAlertDialog waitDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-null bundle means the fragment is being recreated, so the login info written by
        // onSaveInstanceState is copied back into the static Constants.loginInfo, replacing
        // whatever it holds.
        if (savedInstanceState!=null){
            Constants.loginInfo = (LoginInfo) savedInstanceState.get("loginInfo");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with onCreateView: the same "loginInfo" key carries the static login info through
        // the saved bundle.
        outState.putSerializable("loginInfo", Constants.loginInfo);
    }


    /**
     * 隐藏键盘
     * @param view
     */
    protected void hideInput(View view){
        // Any exception raised while getting the service or hiding the keyboard is printed and
        // swallowed.
        try {
            InputMethodManager inputManager =
                    (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager.isActive()){
            inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 显示出键盘
     * @param view
     */
    protected void showInput(View view){
        // The view is made focusable and given focus first, because showSoftInput acts on the view
        // that currently has focus.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
    /**
     * Ends the session. It clears HTTP cookies, records sp_is_login_out as true, and blanks the
     * current user's tokens. It then opens the login screen that matches the company setting and
     * finishes the host activity.
     */
    public void relogin(){
        //清空cookie
        HttpUtils.clearCookie();
        saveData("sp_is_login_out",true);
        // The user is read before clearing, so the extra put below carries this same object with
        // isCurrentUser 0 and empty token and cookie fields. If no user is returned,
        // clearLoginInfo does nothing and null is passed as the extra.
        LoginInfo user = new LoginDao(getActivity()).getCurrentUser();
        clearLoginInfo(user);
        Intent intent;
        // COMPANY "4" selects ParLoginActivity; any other value selects LoginActivity.
        if(GlobalPamas.COMPANY.equals("4")){
            intent= new Intent(getActivity(),ParLoginActivity.class);
        }else{
            intent= new Intent(getActivity(),LoginActivity.class);
        }
        intent.putExtra("LoginUser",user);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * 清空用户登录信息
     *
     * @param user
     */
    private void clearLoginInfo(LoginInfo user) {
        // A null user leaves both the database and Constants.loginInfo untouched.
        if (user != null) {
            // The same cleared object is written to the database and assigned to the static field,
            // so both hold identical values.
            user.isCurrentUser = 0;


            user.token = "";
            user.tokenExpire = "";
            user.cookie = "";
            user.cookieExpire = "";
            // 更新到数据库
             new LoginDao(getActivity()).update(user);
            // 更新到内存
            Constants.loginInfo = user;
        }
    }

    /**
     * 错误信息处理
     *
     * @param alert 提示
     * @param result 错误结果
     * @param finishActivity 是否关闭界面
     */
    protected void dealErrorMsg(String alert, RequestBaseResult result, boolean finishActivity) {
        // Codes 100000, 100001, 100005 and 100008 all fall through to one session-expiry dialog;
        // every other code goes to the default branch.
        switch (result.error) {
            case 100000://安卓login
            case 100001://安卓app请求错误
            case 100005://登陆时获取的cookie和token已过期，请重新登陆
            case 100008://cookie已过期

                showAlertDialog(false, getString(R.string.text_tishi), result.msg, new String[]{getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                        // Teardown depends on GlobalPamas.COMPANY. "1" only removes accounts, "2"
                        // and "3" log out of IM and remove accounts, and any other value such as
                        // "4" only logs out of IM. Exceptions in either step are printed, so
                        // relogin still runs.
                        if(!GlobalPamas.COMPANY.equals("1")){
                            try {
                                //退出时注销im
                                IMManager.getInstance().imLogout(Constants.loginInfo.userName, true);
                                ((HuaXiaMOAApplication)getActivity().getApplication()).getLoginInfo().setUserid(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        if(GlobalPamas.COMPANY.equals("1")||GlobalPamas.COMPANY.equals("2")||GlobalPamas.COMPANY.equals("3")){
                            try {
                                //退出时移除账户
                                MyAccountManager myAccountManager=new MyAccountManager();
                                myAccountManager.removeAccounts(getActivity());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        //退出系统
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
                // An HTTP 500 replaces the server's message with a local string before it is
                // shown.
                if(result.httpCode==500 ){
                    result.msg=getActivity().getString(R.string.text_httpCode_500);
                }
                // When finishActivity is true the alert text is not used. It only becomes the
                // dialog title when the screen stays open: alert "Save" with finishActivity false
                // shows title "Save" over result.msg, while an empty alert gives the default
                // title.
                if (!TextUtils.isEmpty(alert)) {
                    String message = result.msg;
                    if (finishActivity) {
                        showConfirmFinishDialog(message);
                    } else {
                        showConfirmDialog(alert, message);
                    }
                } else {
                    String message = result.msg;
                    if (finishActivity) {
                        showConfirmFinishDialog(message);
                    } else {
                        showConfirmDialog(message);
                    }
                }
                break;
        }
    }

    /** 显示普通列表对话框 */
    protected final void showListDialog(String title, String[] items, DialogInterface.OnClickListener listener) {
        // Uses the platform AlertDialog rather than CustomAlertDialog; a tap on an item reaches
        // the listener with that item's index.
        new AlertDialog.Builder(getActivity()).setTitle(title).setItems(items, listener).create().show();
    }

    /**
     * 显示等待滚动框
     *
     * @return Dialog对象
     */
    protected final CustomAlertDialog showWaitDialog() {
        return showWaitDialog(getString(R.string.text_msg_loading));
    }



    /**
     * 显示加载中对话框
     *
     * @param message 显示消息
     * @return Dialog对象
     */
    protected final CustomAlertDialog showWaitDialog(String message) {
        // The builder is made with isLoading true and no buttons. Any showing wait dialog is
        // dismissed before the new one replaces the field, so only one is tracked at a time.
        CustomAlertDialog.Builder builder = createAlertDialog(true, "", message, null, null);
        dismissDialog();
        waitDialog = builder.createDialog();

        // Showing is skipped when the host activity is finishing, but the dialog is still stored
        // and returned.
        if (!getActivity().isFinishing() && !waitDialog.isShowing())
            waitDialog.show();

        return waitDialog;
    }

    /**
     * 显示加载中对话框
     *
     * @return Dialog对象
     */
    protected final CustomAlertDialog showWaitDialog(DialogInterface.OnClickListener listener) {
        return showWaitDialog(getString(R.string.text_msg_loading), listener);
    }

    /**
     * 显示加载中对话框
     *
     * @param message 显示消息
     * @param listener 监听
     * @return Dialog对象
     */
    protected final CustomAlertDialog showWaitDialog(String message, final DialogInterface.OnClickListener listener) {
        // The positive callback of the single cancel button forwards to the caller's listener,
        // passing the wait dialog and which 0. A null listener makes the button trigger nothing
        // extra.
        CustomAlertDialog.Builder builder = createAlertDialog(true, "", message, new String[]{getString(R.string.text_cancel)}, new CustomAlertDialog.DialogButtonClickListener() {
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
        waitDialog = builder.createDialog();
        if (!getActivity().isFinishing() && !waitDialog.isShowing())
            waitDialog.show();
        return waitDialog;
    }

    /**
     * 隐藏等待滚动框
     */
    protected final void dismissDialog() {
        // Only a dialog that is showing is dismissed and released. A created but unshown one stays
        // in the field until the next showWaitDialog replaces it.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    /**
     * 显示确认提示对话框
     *
     * @param message 显示信息
     */
    protected final void showConfirmDialog(String message) {
        // A single OK button whose callbacks are all empty, so pressing it triggers no action
        // here.
        showAlertDialog(false, getString(R.string.text_tishi), message, new String[]{getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void negativeButtonClick() {
            }

            @Override
            public void neutralButtonClick() {

            }

            @Override
            public void positiveButtonClick() {

            }
        });
    }

    /**
     * 显示确认提示对话框
     *
     * @param title 标题
     * @param message 显示信息
     */
    protected final void showConfirmDialog(String title, String message) {
        // Same as the one-argument version, but the caller supplies the title.
        showAlertDialog(false, title, message, new String[]{getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void negativeButtonClick() {
            }

            @Override
            public void neutralButtonClick() {

            }

            @Override
            public void positiveButtonClick() {

            }
        });
    }
    public void phoneCall(String server_service_url){
        // The number is the text after the last "/" with hyphens removed, so
        // "service/400-123-4567" becomes "4001234567". With no "/", lastIndexOf gives -1, so the
        // whole string is used.
        final String tel = server_service_url.substring(server_service_url.lastIndexOf("/") + 1).replace("-","");
        // With the cancel and OK pair, the dial action is attached to neutralButtonClick, the same
        // slot showExitDialog uses for its confirm action.
        showAlertDialog(false,null,getActivity().getString(R.string.text_boda)+ ":" + tel,new String[]{getActivity().getString(R.string.text_cancel),getActivity().getString(R.string.text_ok)},new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void neutralButtonClick() {
                gotoCALL(tel);
            }

            @Override
            public void negativeButtonClick() {
            }

            @Override
            public void positiveButtonClick() {

            }
        });

    }

    /**
     * 拨号
     * @param tel
     */
    protected void gotoCALL(String tel) {
        // ACTION_CALL places the call directly without the dialer screen, so it needs the
        // CALL_PHONE permission; without it startActivity throws a SecurityException.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + tel);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * 显示确认提示对话框
     */
    protected final void showConfirmFinishDialog(String message) {
        showAlertDialog(false,
                getString(R.string.text_tishi), message,
                new String[]{getString(R.string.text_ok)},
                new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                        // OK closes the host activity, not only the dialog.
                        getActivity().finish();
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
     * 显示确认退出对话框
     */
    protected final void showExitDialog() {
        showAlertDialog(false,
                getString(R.string.text_tishi),
                getString(R.string.text_is_quit)+ "<" + getString(R.string.app_name) + ">？",
                new String[]{getString(R.string.text_cancel), getString(R.string.text_ok)},
                new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void neutralButtonClick() {
                        // Confirming exits by delegating to the host activity's back handling.
                        getActivity().onBackPressed();
                    }

                    @Override
                    public void negativeButtonClick() {
                    }

                    @Override
                    public void positiveButtonClick() {

                    }
                });
    }

    /**
     * 显示基础对话框
     *
     * @param title         标题
     * @param message       显示消息内容
     * @param buttonText    按钮
     * @param listener      监听
     */
    protected final void showAlertDialog(boolean isLoading, String title, String message, String[] buttonText, CustomAlertDialog.DialogButtonClickListener listener) {
        // Each call builds and shows a new dialog. Unlike a wait dialog it is not stored, so
        // dismissDialog cannot close it.
        createAlertDialog(isLoading, title, message, buttonText, listener).createDialog().show();
    }

    /**
     * 创建基础对话框
     *
     * @param title         标题
     * @param message       显示消息内容
     * @param buttonText    按钮
     * @param listener      监听
     */
    private CustomAlertDialog.Builder createAlertDialog(boolean isLoading, String title, String message, String[] buttonText, CustomAlertDialog.DialogButtonClickListener listener) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setIsLoading(isLoading);
        // Every dialog built here is set non-cancelable; the public helpers differ only in the
        // arguments they pass.
        builder.setCancelable(false);
        builder.addButton(buttonText, listener);
        return builder;
    }

    public final SharedPreferences getSP() {
        // Opens the file through the application context, so these helpers do not depend on the
        // fragment being attached.
        return HuaXiaMOAApplication.getAppContext().getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE);
    }

    public final void saveData(String key, String value) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored;
        // the other saveData overloads behave the same way.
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

    public final String getSaveStringData(String key, String value) {
        // The second argument is the default returned when the key is absent; the other getters
        // follow the same rule.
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

    @Override
    public void onDetach() {
        super.onDetach();
        //通过反射清空子Fragment管理器
        try {
            // mChildFragmentManager is a private field of the support Fragment, and nulling it
            // drops the detached child manager from this instance. Either reflection failure is
            // rethrown as a RuntimeException, so onDetach fails if the field cannot be found or
            // set.
            Field declaredField = Fragment.class.getDeclaredField("mChildFragmentManager");
            declaredField.setAccessible(true);
            declaredField.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }



}
