/*
 * Runs as a consumer thread fed by syncEmployee. syncEmployee appends each downloaded page to
 * queue and wakes run, which drains pages in arrival order into one list under the queue lock.
 * After the loop, the list is written in one call. The timestamp is saved only when the flagged
 * last page ended the loop. The completion callback fires in either case.
 */
package com.mirero.ecloud.service;

import android.content.SharedPreferences;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.model.ChangeEmployee;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Same hand-off as DeptSync for the pages of changed employees (Out0041). The pages are gathered
 * until the last one is flagged, or until none arrives for 40 seconds, then written with one
 * OrganizationDAO.updateEmployees call. The employee timestamp is stored only if the last page
 * was seen.
 */
public class ChangeEmployeeSync extends Thread {
    /**
     * Pages not yet drained. Its monitor also guards isRunning in syncEmployee and inside the
     * loop.
     */
    private Vector<ArrayList<ChangeEmployee>> queue = new Vector<ArrayList<ChangeEmployee>>();
    private SynsCompleteCallback completeCallback;
    private int utimestamp;
    private SharedPreferences sharedPreferences;
    /**
     * Stays true until a page flagged as last arrives. After the loop it tells a complete download
     * apart from a 40-second timeout.
     */
    private boolean isRunning = true;

    public ChangeEmployeeSync(int utimestamp, SharedPreferences sharedPreferences) {
        super();
        this.utimestamp = utimestamp;
        this.sharedPreferences = sharedPreferences;
    }

    public void setCompleteCallback(SynsCompleteCallback completeCallback) {
        this.completeCallback = completeCallback;
    }

    @Override
    public void run() {
        DBLog.writeLoseMesage("人员变更同步线程开始");
        ArrayList<ChangeEmployee> employees = new ArrayList<ChangeEmployee>();
        long startTime = System.currentTimeMillis();
        int currentCount = 0;
        while (true) {
            synchronized (queue) {
                // Pages queued before the last flag are still drained. The loop stops here only
                // when the queue is empty and isRunning is false.
                if (queue.isEmpty()) {
                    if (!isRunning) {
                        break;
                    } else {
                        try {
                            queue.wait(40 * 1000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                if (!queue.isEmpty()) {
                    ArrayList<ChangeEmployee> tempList = queue.remove(0);
                    if (tempList != null) {
                        employees.addAll(tempList);
                    }
                    currentCount++;
                } else {
                    // Reached when a wait, timed out or interrupted, leaves the queue empty. For
                    // example, pages 1 and 2 arrive and page 3 never does. Forty seconds later the
                    // two pages are saved, isRunning is still true, and the timestamp is not
                    // stored.
                    break;
                }
            }
        }
        DBLog.writeLoseMesage("人员变更同步下载结束");
        OrganizationDAO organizationDAO = OrganizationDAO.getInstance();
        organizationDAO.updateEmployees(employees);
        // True only if the flagged last page was queued. The next sync then starts from the new
        // timestamp; otherwise it starts from the old one.
        if (!isRunning) {
            ECloudApp.i().getCompanyInfo().setuupdatetme(utimestamp);
            organizationDAO.saveCompanyInfo();
        }

        if (completeCallback != null) {
            completeCallback.onSynsComplete();
        }
        DBLog.writeLoseMesage("人员变更同步线程结束，total pages=" + currentCount + "，用时:" + ((System.currentTimeMillis() - startTime) / 1000) + "秒");
        isRunning = false;
    }

    /**
     * Pass isEnd only with the last page.
     */
    public void syncEmployee(ArrayList<ChangeEmployee> employeeList, boolean isEnd) {
        synchronized (queue) {
            if (isEnd) {
                isRunning = false;
            }
            queue.add(employeeList);
            queue.notifyAll();
        }
    }
}
