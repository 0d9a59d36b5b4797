/*
 * Gathers pages of user-to-department relations on a background thread and applies them to the
 * local database in a single transaction once the last page arrives. syncEmployeeDept adds a page
 * to a shared queue and wakes run. run merges pages until the end flag is set with an empty queue,
 * or until 40 seconds pass without a page. Before writing, it marks download step 3 on the app and
 * broadcasts that step with the relation count. After writing, it stores the relation timestamp
 * only if the end flag was set, then calls the completion callback.
 */
package com.mirero.ecloud.service;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.model.UserDept;
import com.mirero.ecloud.store.DatabaseHelper;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import opensource.jpinyin.PinyinHelper;

public final class EmployeeDeptSync extends Thread {
    private Vector<ArrayList<UserDept>> queue = new Vector<ArrayList<UserDept>>();
    private SynsCompleteCallback completeCallback;
    /**
     * Stored as the company's relation update time only when the sync ends through the end flag,
     * not after a timeout.
     */
    private int dutimestamp;
    private int mUserId;
    private int companyid;
    private boolean isRunning = true;
    private SharedPreferences sharedPreferences;
    private DatabaseHelper helper;
    private PinyinHelper pinyinHelper;

    public EmployeeDeptSync(int userId, int companyid, int dutimestamp, SharedPreferences sharedPreferences) {
        super();
        this.mUserId = userId;
        this.companyid = companyid;
        this.sharedPreferences = sharedPreferences;
        this.dutimestamp = dutimestamp;
        helper = DatabaseHelper.getInstance(ECloudApp.i());
    }

    public void setCompleteCallback(SynsCompleteCallback completeCallback) {
        this.completeCallback = completeCallback;
    }

    @Override
    public void run() {
        DBLog.writeLoseMesage("员工与部门关系同步线程开始");
        OrganizationDAO organizationDAO = null;
        ArrayList<UserDept> userDeptInfoList = new ArrayList<UserDept>();
        long startTime = System.currentTimeMillis();
        int currentCount = 0;
        while (true) {
            ArrayList<UserDept> tempList = null;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    if (!isRunning) {
                        break;
                    } else {
                        try {
                            // Waits up to 40 seconds for syncEmployeeDept's notifyAll; if nothing
                            // was queued by then, the break below ends the loop with what has
                            // arrived so far.
                            queue.wait(40 * 1000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                if (!queue.isEmpty()) {
                    tempList = queue.remove(0);
                } else {
                    break;
                }
            }
            if (tempList != null) {
                userDeptInfoList.addAll(tempList);
            }
            System.out.println(currentCount);
            currentCount++;
        }
        DBLog.writeLoseMesage("员工与部门关系同步下载结束");
        ECloudApp app = ECloudApp.i();
        // Step 3 is set and broadcast before saveUserDepts runs, so listeners receive the relation
        // count while the rows are still being written.
        app.SetOrgDownloadStep(3);
        Intent intent = new Intent();
        intent.setAction("com.mirero.ecloud.im.download.step");
        intent.putExtra("step", 3);
        intent.putExtra("listsize", userDeptInfoList.size());
        app.sendBroadcast(intent);
        saveUserDepts(userDeptInfoList);

        // isRunning is still true when the loop ended on a 40-second timeout; in that case the
        // relations are saved but dutimestamp is not recorded.
        if (!isRunning) {
            ECloudApp.i().getCompanyInfo().setduupdatetime(dutimestamp);
            organizationDAO = OrganizationDAO.getInstance();
            organizationDAO.saveCompanyInfo();
        }

        if (completeCallback != null) {
            completeCallback.onSynsComplete();
        }
        // saveUserDepts has already emptied this list entry by entry. Nulling it and calling
        // System.gc and runFinalization asks the runtime to reclaim the page data before the final
        // log lines.
        userDeptInfoList = null;
        if (pinyinHelper != null) {
            pinyinHelper = null;
        }
        System.gc();
        System.runFinalization();
        Log.i("ecloud", "员工与部门关系同步线程结束，total pages=" + currentCount);
        DBLog.writeLoseMesage("员工与部门关系同步线程结束，total pages=" + currentCount + "，用时:" + ((System.currentTimeMillis() - startTime) / 1000) + "秒");
    }

    /**
     * The flag is set under the queue lock in the same step as the final page is added. run still
     * drains that page before stopping, because it only breaks on an empty queue.
     */
    public void syncEmployeeDept(ArrayList<UserDept> userDeptInfoList, boolean isEnd) {

        synchronized (queue) {
            if (isEnd) {
                isRunning = false;
            }
            queue.add(userDeptInfoList);
            queue.notifyAll();
        }
    }

    /**
     * 保存员工与部门的关系
     *
     * @param deptUserList
     */
    private void saveUserDepts(ArrayList<UserDept> deptUserList) {
        SQLiteDatabase db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
        // All relation and user writes share one transaction. If any statement throws,
        // endTransaction runs without setTransactionSuccessful and every change from this batch is
        // rolled back.
        db.beginTransaction();
        try {
        // The two argument arrays are reused for every row, which works because execSQL binds
        // their current values at each call.
        Object[] args = new Object[7];
        Object[] deptArgs = new Object[5];
        for (Iterator<UserDept> iterator = deptUserList.iterator(); iterator.hasNext(); ) {
            UserDept userDept = iterator.next();
            deptArgs[0] = userDept.getDeptid();
            deptArgs[1] = userDept.getUserid();
            deptArgs[2] = userDept.getRankid();
            deptArgs[3] = userDept.getWorkid();
            deptArgs[4] = userDept.getAreaid();
            // update types 1 and 2 write the relation, any other type deletes it
            if (userDept.getUpdatetype() == 1 || userDept.getUpdatetype() == 2) {
                // replace into overwrites a row that conflicts with this one on a unique key
                // instead of failing, so a repeated relation simply takes the new rank, work and
                // region.
                db.execSQL("replace into im_dept_user(deptid,user_id,rank_id,work_id,region_id) values(?,?,?,?,?)", deptArgs);
                args[0] = userDept.getUserid();
                args[1] = userDept.getUsercode();
                args[2] = userDept.getUsername();
                args[3] = userDept.getLogourl();
                args[4] = companyid;
                args[5] = userDept.getSex();
                args[6] = userDept.getUsernameEn();

                ContentValues values = new ContentValues();
                values.put("usercode", userDept.getUsercode());
                values.put("username", userDept.getUsername());
                values.put("sex", userDept.getSex());
                values.put("username_en", userDept.getUsernameEn());
                // The update first refreshes usercode, username, sex and username_en on an
                // existing user row. The insert or ignore that follows adds the full row with
                // album and enterpriseid, and it is skipped when it conflicts with an existing
                // row, so an existing user keeps its album and enterpriseid.
                db.update("im_user", values, "user_id=?", new String[]{String.valueOf(userDept.getUserid())});
                db.execSQL("insert or ignore into im_user(user_id,usercode,username,album,enterpriseid,sex,username_en) values(?,?,?,?,?,?,?)", args);

            } else {
                // Any other update type, for example 0 or 3, removes only the pair for this deptid
                // and user_id; the im_user row is left in place.
                db.execSQL("delete from im_dept_user where deptid=? and user_id=?", new Object[]{userDept.getDeptid(), userDept.getUserid()});
            }

            userDept = null;
            // Removing each entry after it is written leaves the caller's list empty once the loop
            // finishes.
            iterator.remove();
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
