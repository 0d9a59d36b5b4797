package com.mirero.ecloud.service;

import android.content.SharedPreferences;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.model.DeptInfo;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.DBLog;

import java.util.ArrayList;

/**
 * Gathers department pages handed in by syncDept from another thread. It writes them all with one
 * saveDept call once the last page is flagged, or once no page arrives for 40 seconds.
 */
public class DeptSync extends Thread {
    private PageQueue<ArrayList<DeptInfo>> pages = new PageQueue<ArrayList<DeptInfo>>();
    private SynsCompleteCallback completeCallback;
    private int companyid = 0;
    private int dtimestamp = 0;
    private SharedPreferences sharedPreferences;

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
        for (ArrayList<DeptInfo> tempList : pages.takeAll()) {
            // A null page still counts toward currentCount but adds no rows.
            if (tempList != null) {
                deptInfoList.addAll(tempList);
            }
            currentCount++;
        }
        DBLog.writeLoseMesage("部门同步下载结束");
        organizationDAO.saveDept(deptInfoList, companyid);
        // The department update time advances only when the end page was seen. After a timeout the
        // pages collected so far are still saved, but the stored timestamp keeps its old value.
        if (pages.endSeen()) {
            ECloudApp.i().getCompanyInfo().setdupdatetime(dtimestamp);
            organizationDAO.saveCompanyInfo();

        }

        if (completeCallback != null) {
            completeCallback.onSynsComplete();
        }

        System.out.println("部门同步线程结束");
        DBLog.writeLoseMesage("部门同步线程结束，total pages=" + currentCount + "，用时:" + ((System.currentTimeMillis() - startTime) / 1000) + "秒");
    }

    /**
     * Pass isEnd only with the last page (it may come before the thread is running).
     */
    public void syncDept(ArrayList<DeptInfo> deptInfoList, boolean isEnd) {
        pages.add(deptInfoList, isEnd);
    }
}
