/*
 * Runs once per process to set up shared state, and then keeps track of open activities. Before
 * onCreate, attachBaseContext installs MultiDex. onCreate then stores the static self reference,
 * creates the global Volley queue and the attendance and app-config runtime data, starts logging,
 * starts the Baidu map SDK unless GlobalPamas.ZX_LCCB is set, and starts the X5 web core.
 * Activities push themselves with addActivity and pop with removeActivity, which keeps an ordered
 * list. The finish methods walk that list from newest to oldest and finish a chosen range.
 */
package com.dordator.android.app;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.baidu.mapapi.SDKInitializer;
import com.dordator.android.LogManager.CommonLogManager;
import com.dordator.android.LogManager.LogManager;
import com.dordator.android.attendance.AttendanceRuntimeData;
import com.dordator.android.utility.DeptPermissionManager;
import com.dordator.android.utility.Log;
import com.tencent.smtt.sdk.QbSdk;
import com.mirero.ecloud.ECloudApp;

import java.util.ArrayList;

public class HuaXiaMOAApplication extends ECloudApp {
    public final String TAG = "HuaXiaMOAApplication";

    /**
     * Entries are kept in call order of addActivity, so index 0 is the oldest and the last index
     * is the newest tracked activity.
     */
    public ArrayList<Activity> acts;
    /**
     * Assigned only inside init(), so it is null until onCreate has run; other classes read the
     * instance through it.
     */
    public static HuaXiaMOAApplication applicationContext;

    private AttendanceRuntimeData attendanceRuntimeData;
    private AppConfigRuntimeData appConfigRuntimeData;

    /**
     * Never assigned in this class, so it stays null until setDeptPermissionManager is called.
     */
    private DeptPermissionManager deptPermissionManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // init() runs first so applicationContext and the Volley queue already exist when the SDKs
        // below start.
        init();
        LogManager.init(this);
        CommonLogManager.init(this);
        // The Baidu map SDK is started only when the ZX_LCCB flag is false.
        if(!GlobalPamas.ZX_LCCB){ //百度地图SDK
            SDKInitializer.initialize(this);
        }
        // X5 setup finishes asynchronously, so the download settings in onViewInitFinished apply
        // only after the core reports back.
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished()
            {
            }
            /**
             * 预初始化结束
             * @param isX5 是否使用X5内核
             */
            @Override
            public void onViewInitFinished(boolean isX5) {
                QbSdk.setDownloadWithoutWifi(true); //非WiFi条件下允许下载X5内核
                QbSdk.disAllowThirdAppDownload();//禁止三方应用下载内核
                Log.log(TAG, "PreInitCallback...onViewInitFinished..." + isX5);
            }
        });
    }

    private void init() {
        acts = new ArrayList<Activity>();
        applicationContext = this;
        // Until this line runs, HuaXiaMOAVolley.getRequestQueue throws IllegalStateException.
        HuaXiaMOAVolley.init(applicationContext);
        attendanceRuntimeData = new AttendanceRuntimeData();
        appConfigRuntimeData = new AppConfigRuntimeData(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex初始化
        MultiDex.install(this);
    }

    /**
     * Returns null if called before onCreate.
     */
    public static Context getAppContext() {
        return HuaXiaMOAApplication.applicationContext;
    }

    public void addActivity(Activity activity) {
        // No duplicate check: adding the same activity twice stores it twice, and each
        // removeActivity call drops only its first occurrence.
        this.acts.add(activity);
        Log.log(TAG, "Activity进栈" + acts.size());
    }

    public void removeActivity(Activity activity) {
        // Removing an activity that was never added does nothing and logs nothing.
        if (this.acts.contains(activity)) {
            Log.log(TAG, "Activity栈内" + acts.size());
            this.acts.remove(activity);
            Log.log(TAG, "Activity出栈" + acts.size());
        }
    }

    /**
     * Activities are finished but not taken out of acts here; an entry leaves the list only
     * through removeActivity.
     */
    public void finishAllActivity() {
        for (int i = acts.size() - 1; i >= 0; i--) {
            Activity act = acts.get(i);
            if (act != null) {
                act.finish();
            }
        }
    }

    public void finishWebActivity() {
        // Keeps the two oldest entries, indices 0 and 1; with 5 entries it finishes indices 4, 3
        // and 2.
        for (int i = acts.size() - 1; i >= 2; i--) {
            Activity act = acts.get(i);
            if (act != null) {
                act.finish();
            }
        }
    }

    public void finishWebActivityForCount(int count) {
        // Finishes the newest count entries. With size 5 and count 2, countMax is 2 and indices 4
        // and 3 are finished. With count 4 (size-1), indices 4 to 1 are finished. When count
        // exceeds size-1, the method falls back to finishWebActivity, which keeps two entries.
        int countMax = acts.size() - 1 - count;
        if (count > acts.size() - 1) {
            finishWebActivity();
        } else {
            for (int i = acts.size() - 1; i > countMax; i--) {
                Activity act = acts.get(i);
                if (act != null) {
                    act.finish();
                }
            }
        }
    }

    public void finishNoMainActivity() {
        Log.log(TAG, "关掉所有非MainActivity");
        for (int i = acts.size() - 1; i >= 0; i--) {
            // Skips the last index, so the newest entry survives and every older one is finished;
            // with size 3, indices 1 and 0 are finished.
            if (i != acts.size() - 1) {
                Activity act = acts.get(i);
                if (act != null) {
                    act.finish();
                }
            }
        }
    }

    public AttendanceRuntimeData getAttendanceRuntimeData() {
        return attendanceRuntimeData;
    }

    public void setAttendanceRuntimeData(AttendanceRuntimeData attendanceRuntimeData) {
        this.attendanceRuntimeData = attendanceRuntimeData;
    }

    public AppConfigRuntimeData getAppConfigRuntimeData() {
        return appConfigRuntimeData;
    }

    public void setAppConfigRuntimeData(AppConfigRuntimeData appConfigRuntimeData) {
        this.appConfigRuntimeData = appConfigRuntimeData;
    }

    public DeptPermissionManager getDeptPermissionManager() {
        return deptPermissionManager;
    }

    public void setDeptPermissionManager(DeptPermissionManager deptPermissionManager) {
        this.deptPermissionManager = deptPermissionManager;
    }
}
