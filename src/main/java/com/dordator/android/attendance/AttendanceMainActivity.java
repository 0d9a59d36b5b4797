/*
 * Hosts the attendance screen with two tabs: a sign-in fragment and a web page showing statistics.
 * On creation it first runs virtual-environment and emulator checks. If either flags the device,
 * it shows a dialog, uploads today's log file in the background and skips the rest of setup.
 * Otherwise it puts the statistics URL, title and type on its own intent, adds the sign-in
 * fragment, and checks the installed version against a minimum read from the local desktop table.
 * curFragmentIndex records the visible tab and decides what both back paths do.
 */
package com.dordator.android.attendance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.LogManager.LogManager;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragmentActivity;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.utility.AttendanceFileUpload;
import com.dordator.android.utility.CheckEmulator;
import com.dordator.android.utility.CheckVirtual;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.CustomAlertDialog.DialogButtonClickListener;
import com.dordator.android.webview.WebViewFragment;

import java.util.List;

import org.json.JSONObject;

public class AttendanceMainActivity extends BaseFragmentActivity implements OnClickListener {

    private String TAG = "AttendanceMainActivity";
    private LinearLayout layout_sign_in, layout_statistics;
    private ImageView iv_tab_sign_in, iv_tab_statistics;
    private TextView tv_tab_sign_in, tv_tab_statistics;

    /**
     * Both fragments are created in onCreate only when the device checks pass.
     */
    SignInFragment signInFragment;
    WebViewFragment webViewFragment;
    /**
     * The web fragment is added to the container on the first switch to statistics; this flag
     * keeps later switches from adding it again.
     */
    boolean hasAddWebFragment;

    int curFragmentIndex;//0:签到，1:统计

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化定位
        SDKInitializer.initialize(getApplicationContext());

        setContentView(R.layout.activity_attendance_main);
        layout_sign_in = (LinearLayout) findViewById(R.id.layout_sign_in);
        layout_statistics = (LinearLayout) findViewById(R.id.layout_statistics);

        iv_tab_sign_in = (ImageView) findViewById(R.id.iv_tab_sign_in);
        iv_tab_statistics = (ImageView) findViewById(R.id.iv_tab_statistics);

        tv_tab_sign_in = (TextView) findViewById(R.id.tv_tab_sign_in);
        tv_tab_statistics = (TextView) findViewById(R.id.tv_tab_statistics);

        layout_sign_in.setOnClickListener(this);
        layout_statistics.setOnClickListener(this);

        // A flagged device stops setup here, before any fragment or the back button listener is
        // created; the dialog's button then relogs in and closes all screens.
        if (isVirtualOrEmulator()) {
            uploadLog();
            return;
        }

        // These extras go onto the activity's own intent before the web fragment is created,
        // carrying the statistics URL, its title and a type id of 101.
        String attendanceURL = HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().ATTENDANCE_STATISTICS;
        getIntent().putExtra("gotoURL", attendanceURL);
        getIntent().putExtra("title", "考勤打卡统计");
        getIntent().putExtra("typeID", 101);

        signInFragment = new SignInFragment();
        webViewFragment = new WebViewFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction tx = fragmentManager.beginTransaction();
        // Only the sign-in fragment is added now; the web fragment waits until the statistics tab
        // is first opened.
        tx.add(R.id.fragment, signInFragment);
        tx.commit();

        curFragmentIndex = 0;

        LinearLayout back = (LinearLayout) findViewById(R.id.main_bt_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the sign-in tab, back closes the screen; on statistics it returns to sign-in
                // instead.
                if (curFragmentIndex == 0) {
                    finish();
                } else if (curFragmentIndex == 1) {
                    showSignInFragment();
                }
            }
        });

        isNeedLogin = false;

        // Runs last, so a too-low version dialog appears over an already built screen.
        checkVersion();
    }

    /**
     * Uses only the first attendance desktop record. A minimum of "*" skips the check. Otherwise a
     * version below the minimum shows a dialog whose positive button finishes the activity and
     * whose neutral button opens the download page and then finishes.
     */
    private void checkVersion() {
        DesktopDao desktopDao = new DesktopDao(this);
        List<Desktop> desktops = desktopDao.getAttendanceDesk();

        // With no attendance record there is nothing to compare against, so no check runs.
        if (desktops == null || desktops.size() == 0) {
            return;
        } else {
            final Desktop desktop = desktops.get(0);
            String lowest_verison = desktop.lowest_version;
            if (lowest_verison.equals("*")) {//不需要升级
                return;
            } else {
                try {
                    boolean versionTooLow = compareLowestVersion(desktop.lowest_version);
                    if (versionTooLow) {
                        showAlertDialog(false, null, getString(R.string.version_too_low), new String[]{
                                        getString(R.string.text_cancel), getString(R.string.text_update_go)},
                                new DialogButtonClickListener() {

                                    @Override
                                    public void positiveButtonClick() {
                                        finish();
                                    }

                                    @Override
                                    public void neutralButtonClick() {
                                        Uri uri = Uri.parse(GlobalPamas.DOWNLOAD_PAGE_URL);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public void negativeButtonClick() {
                                    }
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showAlertDialog(false, null, getString(R.string.version_too_low), new String[]{getString(R.string.text_cancel), getString(R.string.text_update_go)},
                            new DialogButtonClickListener() {

                                @Override
                                public void positiveButtonClick() {
                                    finish();
                                }

                                @Override
                                public void neutralButtonClick() {
                                    Uri uri = Uri.parse(GlobalPamas.DOWNLOAD_PAGE_URL);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                    finish();
                                }

                                @Override
                                public void negativeButtonClick() {
                                }
                            });
                }
            }
        }
    }

    /**
     * 如果当前的版本低于服务器端限制的版本，就返回true
     *
     * @param lowest_version 服务器端限制的版本
     * @return 当前版本低于限制版本时返回true
     */
    public boolean compareLowestVersion(String lowest_version) throws Exception {

        // The dot is escaped because split takes a regular expression, in which a bare dot matches
        // any character.
        String[] lowestParts = lowest_version.split("\\.");
        // The installed version name is split the same way, so both versions must be dot-separated
        // integers.
        String currVersion = Utils.getVersionName();
        String[] currentParts = currVersion.split("\\.");
        // Walks both versions' parts in order, and the first part that differs decides.
        // With minimum 2.3.1, current 2.4.0 gives false, 2.2.9 gives true, and 2.3.1 gives false.
        // A part missing from the shorter version counts as 0.
        for (int i = 0; i < Math.max(lowestParts.length, currentParts.length); i++) {
            int lowestPart = i < lowestParts.length ? Integer.parseInt(lowestParts[i]) : 0;
            int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
            if (currentPart == lowestPart) {//继续判断下一位
                continue;
            } else {
                if (currentPart > lowestPart) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the upload of today's log file from LogManager on a background thread; onPostExecute
     * only calls super, so the outcome is not acted on.
     */
    @SuppressLint("StaticFieldLeak")
    private void uploadLog() {

        new AsyncTask<Void, Void, Boolean>() {

            String info;

            @Override
            protected Boolean doInBackground(Void... voids) {
                AttendanceFileUpload fileUpload = new AttendanceFileUpload();
                try {
                    String filePath = LogManager.getInstance().getTodayFilePath();
                    String fileName = LogManager.getInstance().getTodayFileName();
                    // The remote name joins the login user name and today's file name with a dash,
                    // so user u1 and file a.log give u1-a.log.
                    String spaceid = Constants.loginInfo.userName + "-" + fileName;
                    String result = fileUpload.upload2(filePath, spaceid);
                    JSONObject jsonObject = new JSONObject(result);
                    String error = jsonObject.optString("error");
                    // Returns true only when the response's error field is the string "true";
                    // otherwise the info field is kept in info. optString gives an empty string
                    // for a missing key, which also ends as false.
                    if ("true".equals(error)) {
                        return true;
                    } else {
                        info = jsonObject.optString("info");
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed upload or an unparseable response also ends as false.
                    info = "上传异常";
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

            }
        }.execute();
    }

    /**
     * Returns true when either check reports a nonzero code. The emulator check runs only when the
     * virtual check returns 0, so at most one dialog is shown, and its text includes the code that
     * triggered it.
     */
    private boolean isVirtualOrEmulator() {
        int resultCode = CheckVirtual.isRunInVirtual(this);
        if (resultCode != 0) {
            showAlertDialog(false, null, "检测到异常(" + resultCode + ")，建议您重试。", new String[]{"确定"}, new DialogButtonClickListener() {
                @Override
                public void positiveButtonClick() {
                    // The dialog's only button relogs in and closes all activities.
                    reloginAndFinishAll();
                }

                @Override
                public void negativeButtonClick() {

                }

                @Override
                public void neutralButtonClick() {

                }
            });
            return true;
        } else {
            int emulatorCode = CheckEmulator.isEmulator(this);
            if (emulatorCode != 0) {
                showAlertDialog(false, null, "检测到异常(" + emulatorCode + ")，建议您重试。", new String[]{"确定"}, new DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                        reloginAndFinishAll();
                    }

                    @Override
                    public void negativeButtonClick() {

                    }

                    @Override
                    public void neutralButtonClick() {

                    }
                });
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Handles tab clicks from the two bottom layouts; any other view is ignored.
        switch (view.getId()) {
            case R.id.layout_sign_in:
                showSignInFragment();
                break;
            case R.id.layout_statistics:
                showStatisticsFragment();
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the sign-in tab, greys out the statistics tab, and in one transaction hides the
     * web fragment and shows the sign-in one.
     */
    private void showSignInFragment() {
        curFragmentIndex = 0;

        iv_tab_sign_in.setImageResource(R.drawable.attendance_tab_sign_in);
        tv_tab_sign_in.setTextColor(getResources().getColor(R.color.attendance_blue));

        iv_tab_statistics.setImageResource(R.drawable.attendance_tab_statistics_disable);
        tv_tab_statistics.setTextColor(getResources().getColor(R.color.attendance_tab_disable));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction tx = fragmentManager.beginTransaction();
        tx.hide(webViewFragment);
        tx.show(signInFragment);
        tx.commit();

    }

    private void showStatisticsFragment() {
        curFragmentIndex = 1;

        iv_tab_sign_in.setImageResource(R.drawable.attendance_tab_sign_in_disable);
        tv_tab_sign_in.setTextColor(getResources().getColor(R.color.attendance_tab_disable));

        iv_tab_statistics.setImageResource(R.drawable.attendance_tab_statistics);
        tv_tab_statistics.setTextColor(getResources().getColor(R.color.attendance_blue));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction tx = fragmentManager.beginTransaction();


        // The add and the hide/show happen in the same transaction, so the web fragment appears on
        // first use without a separate commit.
        if (!hasAddWebFragment) {
            tx.add(R.id.fragment, webViewFragment);
            hasAddWebFragment = true;
        }

        tx.hide(signInFragment);
        tx.show(webViewFragment);
        tx.commit();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the on-screen back button: it closes the screen from the sign-in tab and
        // returns to sign-in from statistics. Other keys get no handling here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (curFragmentIndex == 0) {
                finish();
            } else if (curFragmentIndex == 1) {
                showSignInFragment();
            }
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the sign-in fragment as well.
        signInFragment.onActivityResult(requestCode, resultCode, data);
    }
}
