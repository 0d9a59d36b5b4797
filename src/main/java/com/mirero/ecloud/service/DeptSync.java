/*
 * Collects department pages on a background thread and saves them in one call once the last page
 * has arrived. Producers call syncDept with each page, and run takes pages off the shared queue
 * under its lock and appends them to one list. When the queue is empty and the end flag is set, or
 * 40 seconds pass without a page, it saves the list via OrganizationDAO. Only if the end flag was
 * set does it also record the department timestamp, and then it calls the completion callback.
 */
package com.mirero.ecloud.service;

import android.content.SharedPreferences;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.model.DeptInfo;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.Vector;

public class DeptSync extends Thread {
    /**
     * Pages waiting to be merged. The Vector is also the monitor that syncDept and run synchronize
     * and wait on.
     */
    private Vector<ArrayList<DeptInfo>> queue = new Vector<ArrayList<DeptInfo>>();
    private SynsCompleteCallback completeCallback;
    private int companyid = 0;
    private int dtimestamp = 0;
    private SharedPreferences sharedPreferences;
    /**
     * Starts true and is set false by syncDept with the last page; run reads it both to decide
     * when to stop and whether to store dtimestamp.
     */
    private boolean isRunning = true;

    public DeptSync(int companyid, int dtimestamp, SharedPreferences sharedPreferences) {
        super();
        this.companyid = companyid;
        this.dtimestamp = dtimestamp;
        this.sharedPreferences = sharedPreferences;
    }

    public void setCompleteCallback(SynsCompleteCallback completeCallback) {
        this.completeCallback = completeCallback;
    }

    @Override
    public void run() {
        DBLog.writeLoseMesage("部门同步线程开始");
        ArrayList<DeptInfo> deptInfoList = new ArrayList<DeptInfo>();
        long startTime = System.currentTimeMillis();
        OrganizationDAO organizationDAO = OrganizationDAO.getInstance();
        int currentCount = 0;
        while (true) {
            ArrayList<DeptInfo> tempList = null;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    if (!isRunning) {
                        break;
                    } else {
                        try {
                            // Waits up to 40 seconds for syncDept's notifyAll. A wakeup with
                            // nothing queued falls to the break below and ends the sync even if
                            // the last page never came.
                            queue.wait(40 * 1000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                if (!queue.isEmpty()) {
                	tempList = queue.remove(0);
                	if (tempList != null) {
                        deptInfoList.addAll(tempList);
                    }
                    currentCount++;

                } else {
                    break;
                }
            }

        }
        DBLog.writeLoseMesage("部门同步下载结束");
        organizationDAO.saveDept(deptInfoList, companyid);
        // isRunning is still true here only after a 40-second wait with no page; then the pages
        // gathered so far are saved but the timestamp is not advanced.
        if (!isRunning) {
            ECloudApp.i().getCompanyInfo().setdupdatetime(dtimestamp);
            organizationDAO.saveCompanyInfo();

        }

        if (completeCallback != null) {
            completeCallback.onSynsComplete();
        }

        System.out.println("部门同步线程结束");
        DBLog.writeLoseMesage("部门同步线程结束，total pages=" + currentCount + "，用时:" + ((System.currentTimeMillis() - startTime) / 1000) + "秒");
        isRunning = false;
    }

    /**
     * Pass isEnd only with the last page (it may come before the thread is running).
     */
    public void syncDept(ArrayList<DeptInfo> deptInfoList, boolean isEnd) {

        synchronized (queue) {
            if (isEnd) {
                isRunning = false;
            }
            queue.add(deptInfoList);
            queue.notifyAll();
        }
    }
}
