/*
 * Collects pages of hidden departments passed to syncHideDept and writes them all in one
 * OrganizationDAO.updateHideDeptIsShow call once the last page is in. run drains the queue in
 * order, appending each page to one list. It stops when the queue is empty after isEnd has cleared
 * isRunning, or when 40 seconds pass with no page. It then calls the completion callback if one is
 * set.
 */
package com.mirero.ecloud.service;

import android.content.SharedPreferences;

import com.mirero.ecloud.model.DeptInfo;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 隐藏部门同步
 */
public class hideDeptSync extends Thread {
	
	private SharedPreferences sharedPreferences;
    private Vector<ArrayList<DeptInfo>> queue;
    private boolean isRunning = true;
    private SynsCompleteCallback completeCallback;
    private int companyid=0;
    private int dtimestamp=0;

    public hideDeptSync(int companyid,int dtimestamp,SharedPreferences sharedPreferences) {
        this.queue = new Vector<ArrayList<DeptInfo>>();
        this.companyid = companyid;
        this.dtimestamp = dtimestamp;
        this.sharedPreferences = sharedPreferences;
    }
    
    public void setCompleteCallback(SynsCompleteCallback completeCallback){
    	this.completeCallback = completeCallback;
    }

    @Override
    public void run() {
    	System.out.println("隐藏部门同步线程开始");
        DBLog.write_V39_Mesage("隐藏部门同步线程开始");
        ArrayList<DeptInfo> hideDeptList=new ArrayList<DeptInfo>();
        long start_V39 = System.currentTimeMillis();
        OrganizationDAO dao = OrganizationDAO.getInstance();
        int count=0;
        ArrayList<DeptInfo> queueTemp;
        while (true) {
            
            queueTemp = null;
            synchronized (queue) {

                if (queue.isEmpty()) {
                    if (!isRunning)
                        break;
                    else {
                        try {
                            // A 40 s wait with no new page ends the sync below with whatever pages
                            // have arrived, even if isEnd never came.
                            queue.wait(40 * 1000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                
                if (!queue.isEmpty()) {
                    if (!queue.isEmpty()) {
                    	queueTemp = queue.remove(0);
                    	if(queueTemp != null){
                    		hideDeptList.addAll(queueTemp);
                    	}
                    }
                    // Counts pages taken, null ones included, for the closing log line.
                    count++;
                }else{
                	break;
                }
            }
        }
            
        DBLog.write_V39_Mesage("隐藏部门同步下载结束");
        System.out.println("隐藏部门同步下载结束");
        dao.updateHideDeptIsShow(hideDeptList);
        if(this.completeCallback != null){
        	this.completeCallback.onSysnHideComplete();
        }
        DBLog.write_V39_Mesage("隐藏部门同步线程结束，total pages=" + count
                + "，用时:" + (System.currentTimeMillis() - start_V39) / 1000
                + "秒");
        System.out.println("隐藏部门同步线程结束");
        this.isRunning = false;
    }

    /**
     * Pass isEnd only with the last page (it may come before the thread is running).
     */
    public void syncHideDept(ArrayList<DeptInfo> deptList, boolean isEnd) {
        synchronized (queue) {
            if (isEnd) {
                // Cleared before the page is added, and the thread stops only on an empty queue,
                // so this page and any still queued are drained first.
                isRunning = false;
            }
            queue.add(deptList);
            queue.notifyAll();
        }
    }
}
